/*
 * Process-wide event bus where each message is an integer code plus a payload. post pushes the
 * pair into a serialized PublishSubject. register filters that stream by code and hands the
 * payloads to one buffering subscriber.
 */
package com.torbelor.donghang.park.utils;

import rx.Observable;
import rx.Subscription;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;
import rx.subjects.UnicastSubject;

/**
 * 按消息码分发的事件总线，每个订阅者都会收到
 */
public class Rxbus {
    private static volatile Rxbus instance;
    /**
     * Serialized so that post may be called from several threads, such as the download thread.
     */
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

    /**
     * 注册时即开始接收，订阅前发出的消息先缓存，之后交给订阅者；取消订阅即从总线移除
     */
    @SuppressWarnings("rawtypes")
    public Observable register(final int code) {
        // A UnicastSubject accepts a single subscriber and buffers events until that subscriber
        // arrives.
        UnicastSubject<Object> events = UnicastSubject.create();
        Subscription link = bus.filter(event -> (int) event[0] == code).map(event -> event[1]).subscribe(events);
        // Unsubscribing also detaches the filter from the bus.
        return events.doOnUnsubscribe(link::unsubscribe);
    }

    public void post(int code, Object obj) {
        bus.onNext(new Object[]{code, obj});
    }
}
