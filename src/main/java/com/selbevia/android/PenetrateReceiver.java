/*
 * Broadcast receiver whose onReceive has an empty body, so received intents cause no action.
 */
package com.selbevia.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PenetrateReceiver extends BroadcastReceiver {
    public PenetrateReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
