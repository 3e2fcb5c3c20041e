/*
 * Toggles the activity's detection flag and swaps the autoImage background to match. When
 * detection was on, it shows the play icon and turns detection off; otherwise it shows the pause
 * icon and turns it on. The flag and the view are fields of the activity, so this runnable changes
 * the activity's live state.
 */
package com.torlevio.activity;

import android.os.Build;

import androidx.core.content.ContextCompat;

import com.torlevio.R;

class PlayPauseToggleTask implements Runnable {
    final PreviewActivity activity;

    PlayPauseToggleTask(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.detectEnabled) {
            // setBackground exists from API 16; older versions fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.autoImage.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_play_circle_outline_black_24dp));
            } else {
                activity.autoImage.setBackgroundDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_play_circle_outline_black_24dp));
            }
            activity.detectEnabled = false;
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                activity.autoImage.setBackground(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_pause_circle_outline_black_24dp));
            } else {
                activity.autoImage.setBackgroundDrawable(ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.ic_pause_circle_outline_black_24dp));
            }
            activity.detectEnabled = true;
        }
    }
}
