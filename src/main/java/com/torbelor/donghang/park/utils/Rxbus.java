package com.torbelor.donghang.park.utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * 按消息码分发的事件总线，每个订阅者都会收到
 */
public class Rxbus {
    private static volatile Rxbus instance;
    private final Subject<Object[], Object[]> bus = new SerializedSubject<>(PublishSubject.<Object[]>create());

    public static Rxbus getInstance() {
        if (instance == null) {
            synchronized (Rxbus.class) {
                if (instance == null) {
                    instance = new Rxbus();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("rawtypes")
    public Observable register(final int code) {
        return bus.filter(event -> (int) event[0] == code).map(event -> event[1]);
    }

    public void post(int code, Object obj) {
        bus.onNext(new Object[]{code, obj});
    }
}
