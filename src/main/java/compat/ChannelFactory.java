/*
 * Wraps the NotificationChannel constructor in one static call, kept apart from the
 * version-checked code that calls it.
 */
package compat;

import android.app.NotificationChannel;

/**
 * Builds notification channels, which exist from API 26 on; callers check the version first.
 */
public abstract class ChannelFactory {
    public static NotificationChannel createChannel(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
