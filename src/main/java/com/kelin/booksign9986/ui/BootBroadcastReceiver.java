/*
 * Starts CheckDataUpdateService for any broadcast delivered here; the intent's action is never
 * checked.
 */
package com.kelin.booksign9986.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kelin.booksign9986.service.CheckDataUpdateService;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context, CheckDataUpdateService.class);
		context.startService(serviceIntent);
	}
}
