package com.ralretia.cc.uis.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NewMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Stops an ordered broadcast from reaching receivers of lower priority.
        abortBroadcast();
    }
}
