/*
 * Reacts to connectivity broadcasts. When there is an active network it starts the message
 * service. When there is none it stops that service and cancels any alarm that targets it. Only
 * whether active network info exists is checked, not its type or connected state.
 */
package com.renlelin.android.app.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renlelin.android.app.service.NewMessageService;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager)

		context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

		// The same explicit intent is used to start and to stop, so both calls address one service
		// component.
		Intent push_intent = new Intent(context, NewMessageService.class);

		// 有网络，开启服务；无网络，停止服务并取消定时

		if (activeNetInfo != null) {

			context.startService(push_intent);
			System.out.println("开启服务");

		} else

		{

			context.stopService(push_intent);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

			Intent alarmIntent = new Intent(context, NewMessageService.class);

			// With request code 0 and flags 0, getService returns a PendingIntent that matches any
			// existing one for this component, so cancel removes alarms set with that same intent.
			PendingIntent pendingIntent = PendingIntent.getService(
					context, 0,
					alarmIntent,
					0);

			alarmManager.cancel(pendingIntent);

		}

	}
}
