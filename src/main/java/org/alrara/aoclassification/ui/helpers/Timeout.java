package org.alrara.aoclassification.ui.helpers;

import android.content.Context;

/**
 * Tells whether the user's last interaction, kept in a Cookie, is longer ago than the timeout.
 */
public class Timeout {
    private static final String COOKIE_ID = "lastInteraction";

    private final Cookie cookie;
    private final long timeoutInMillis;

    private Timeout(Context context, long timeoutInSeconds) {
        this.cookie = new Cookie(context, COOKIE_ID);
        this.timeoutInMillis = timeoutInSeconds * 1000L;
    }

    /**
     * All instances share the stored timestamp, so each call may hand out a new one.
     */
    public static Timeout getInstance(Context context, long timeoutInSeconds) {
        return new Timeout(context, timeoutInSeconds);
    }

    /**
     * Records this interaction. Returns true when none was stored before or the previous one is
     * more than the timeout ago.
     */
    public boolean interact() {
        long now = System.currentTimeMillis();
        long last = cookie.read();
        cookie.write(now);
        return last == Cookie.INVALID_TIMESTAMP || now - last > timeoutInMillis;
    }

    public void resetTimeout() {
        cookie.write(System.currentTimeMillis());
    }
}
