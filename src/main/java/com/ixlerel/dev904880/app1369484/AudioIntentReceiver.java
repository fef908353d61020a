/*
 * Broadcast receiver whose onReceive has an empty body, so every intent it receives is ignored.
 */
package com.ixlerel.dev904880.app1369484;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
