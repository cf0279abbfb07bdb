package android.os;

/**
 * Shadows android-all's Build on the plain test class path only (Robolectric's sandbox loads the real one
 * from android-all first). Code that asks the system class loader whether it runs on Android, such as
 * RxJava 1's PlatformDependent, otherwise hits Build's static initializer, which needs a native method.
 */
public class Build {
    public static class VERSION {
        public static final int SDK_INT = Integer.getInteger("android.stub.sdk", 0);
    }
}
