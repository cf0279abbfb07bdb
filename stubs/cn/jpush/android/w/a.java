package cn.jpush.android.w;

/**
 * Push SDK stand-in: in-app message timing in ms; f show (slide in), e stay, g dismiss (slide out).
 */
public class a {
    private final long show;
    private final long stay;
    private final long dismiss;

    public a(long show, long stay, long dismiss) {
        this.show = show;
        this.stay = stay;
        this.dismiss = dismiss;
    }

    public long e() {
        return stay;
    }

    public long f() {
        return show;
    }

    public long g() {
        return dismiss;
    }
}
