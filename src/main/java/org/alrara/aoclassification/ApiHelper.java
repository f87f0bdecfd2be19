/*
 * Holds static wrappers for calls that exist only from Android O onward, each marked @RequiresApi,
 * so callers can use them behind their own SDK version check without lint errors.
 */
package org.alrara.aoclassification;

import android.app.NotificationChannel;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import org.alrara.aoclassification.ui.helpers.TimeoutActivity;

public final class ApiHelper {

    /**
     * Only static helpers; never instantiated.
     */
    private ApiHelper() {

    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    @RequiresApi(Build.VERSION_CODES.O)
    public static ComponentName startForegroundService(TimeoutActivity activity, Intent intent) {
        return activity.startForegroundService(intent);
    }
}
