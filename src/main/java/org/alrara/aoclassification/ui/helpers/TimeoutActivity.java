package org.alrara.aoclassification.ui.helpers;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import org.alrara.aoclassification.helper.EventBus;
import org.alrara.aoclassification.sync.SyncService;

/**
 * Base activity that starts a sync whenever Timeout.interact() returns true. It receives EventBus
 * events only between onResume and onPause.
 */
public class TimeoutActivity extends AppCompatActivity {

    protected void onResume() {
        super.onResume();
        // EventBus for timeout handling
        EventBus.getInstance().register(this);

        // check when user had last interaction
        Timeout timeout = Timeout.getInstance(this, getTimeoutInSeconds());
        if (timeout.interact()) {
            timeout.resetTimeout();
            Handler handler = new Handler();
            Runnable task = new Runnable() {
                public void run() {
                    onTimeout(); // some custom job to do the required operations
                }
            };
            // The sync starts 200 ms after resume, not inside onResume itself.
            handler.postDelayed(task, 200);


        }
    }

    /**
     * Must stay paired with the register call in onResume.
     */
    protected void onPause() {
        super.onPause();
        // EventBus for timeout handling
        EventBus.getInstance().unregister(this);
    }

    /**
     * This method is called on every user interaction.
     * Unfortunately, touching other application's window does not trigger this event.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Timeout timeout = Timeout.getInstance(this, getTimeoutInSeconds());
        if (timeout.interact()) {
            timeout.resetTimeout();
            onTimeout(); // some custom job to do the required operations
        }
    }

    /**
     * Starts the sync service, falling back to a foreground service
     * when a background start is not allowed.
     */
    private void onTimeout() {
        Intent kickOffIntent = new Intent(this, SyncService.class);
        try {
            // startService throws IllegalStateException when a background start is not allowed. On
            // API 26+ this falls back to a foreground service; below that the sync is skipped.
            startService(kickOffIntent);
        } catch (IllegalStateException e) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(kickOffIntent);
            }
        }
    }

    /**
     * Get the timeout after which sync is triggered
     * @return timeout in seconds
     */
    private long getTimeoutInSeconds() {
        // 7200 seconds is two hours.
        return 7200L;
    }

}
