package cn.jpush.android.d;

/**
 * Push SDK stand-in: an in-app message; bb is the URL of its page.
 */
public class d {
    public String bb;
}
