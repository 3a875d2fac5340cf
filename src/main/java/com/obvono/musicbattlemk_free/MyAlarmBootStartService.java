/*
 * Handles each received broadcast by saving the current time as the screen-off time in the
 * "MusicBattle" preferences and reading back the stored destroy time. It then schedules a wakeup
 * alarm that starts MyAlarmService three days after that destroy time.
 */
package com.obvono.musicbattlemk_free;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class MyAlarmBootStartService extends BroadcastReceiver {

	String INTENT_ACTION = "android.intent.action.BOOT_COMPLETED";
	final String TAG = "BOOT_START_SERVICE"; 

	/**
	 * Millisecond timestamps; the destroy time defaults to 0 when the key was never stored.
	 */
	private long   isOnDestoryTime= 0;
	private long   isScreenOffTime = 0;
	private SharedPreferences _pref;

	@Override
	public void onReceive(Context context, Intent intent) {

		_pref = context.getSharedPreferences("MusicBattle",Context.MODE_PRIVATE);

		isOnDestoryTime=_pref.getLong("isOnDestoryTime", 0);
		String action = intent.getAction();
		if(action.equals(INTENT_ACTION)) { //부팅시
		}
		
		//화면이 꺼진시간 저장
		isScreenOffTime = System.currentTimeMillis();
		// commit writes synchronously, so the new value is stored before the alarm is scheduled.
		SharedPreferences.Editor editor = _pref.edit();
		editor.putLong("isScreenOffTime", isScreenOffTime);
		editor.commit();

		// Request code 0 with FLAG_UPDATE_CURRENT yields an equal PendingIntent each time, so the
		// set call below replaces any earlier pending alarm instead of adding one.
		PendingIntent sender = PendingIntent.
				getService(context, 0, new Intent().setComponent
						(new ComponentName("com.obvono.musicbattlemk_free"
								, "com.obvono.musicbattlemk_free.MyAlarmService")),  
								PendingIntent.FLAG_UPDATE_CURRENT); 
		 
		//앱 종료 후 지난 시간(초)
		long passedSeconds = Math.round((isScreenOffTime-isOnDestoryTime)/1000);
		// Clamps the case where the stored destroy time is later than now.
		if(passedSeconds<0) { 
			passedSeconds=0;
		}
		
		//3일(259200초)에서 지난 시간을 뺀 뒤에 알람
		int setTime =  (int) (259200-passedSeconds);
		// Example: destroyed one day ago, so passedSeconds is 86400 and setTime is 172800. The
		// alarm fires two days from now, three days after the destroy time.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.add(Calendar.SECOND, setTime);
		
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE); 
		// RTC_WAKEUP fires at wall-clock time and wakes the device if it is asleep.
		am.set(AlarmManager.RTC_WAKEUP ,cal.getTimeInMillis() ,sender);

	}



}
