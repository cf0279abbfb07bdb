package cn.jpush.android.ac;

/**
 * Push SDK stand-in: calls a public method by name through reflection.
 */
public class j {
    public static Object a(Object target, String method, Class<?>[] types, Object[] args) throws Exception {
        return target.getClass().getMethod(method, types).invoke(target, args);
    }
}
