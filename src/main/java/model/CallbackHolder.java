/*
 * Stores up to three popup button callbacks. The two-argument setter clears the third, so one left
 * over from an earlier popup is not kept.
 */
package model;

import java.util.concurrent.Callable;

/**
 * Holds the callbacks of one popup's buttons until one of them has run.
 */
public class CallbackHolder {
    /**
     * These fields are public and may be null. After clear(), or a setter call that leaves one
     * out, that callback is null.
     */
    public Callable firstCallback;
    public Callable secondCallback;
    public Callable thirdCallback;

    public void setCallbacks(Callable first, Callable second) {
        setCallbacks(first, second, null);
    }

    public void setCallbacks(Callable first, Callable second, Callable third) {
        firstCallback = first;
        secondCallback = second;
        thirdCallback = third;
    }

    /**
     * Drops every callback, so closing the popup after a button ran calls nothing more.
     */
    public void clear() {
        setCallbacks(null, null, null);
    }
}
