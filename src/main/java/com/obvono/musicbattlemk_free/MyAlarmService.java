/*
 * Runs as a started service launched by the alarm. Each start spawns a thread that posts a
 * notification in the device language saying income is full. The thread then waits about five
 * seconds and stops the service. Tapping the notification opens Intro and removes it.
 */
package com.obvono.musicbattlemk_free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Locale;

public class MyAlarmService extends Service{

	static final String ACTION = "NotifyServiceAction";
	static final String STOP_SERVICE = "";
	static final int RQS_STOP_SERVICE = 1;
	/**
	 * A fixed id makes each new notification replace the previous one instead of stacking.
	 */
	final int NOTI_ID=7;
	
	private NotificationManager notificationManager;
	private Notification myNotification;
 	Thread thread = null;
 	
	@Override
	public void onCreate() {
		
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	
	
	private void notificationShow(String content){
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		//Notification 객체 생성.
		long whenTo=System.currentTimeMillis();
		String title;
		Locale systemLocale = getResources().getConfiguration().locale;

		// Korean text for language "ko", English for every other language.
		if(systemLocale.getLanguage().equals("ko")){
			title = "오투잼 히어로";
		}else{
			title = "O2Jam Hero";
		}
		

		// Legacy constructor taking icon, ticker text and the time shown.
		myNotification = new Notification(R.drawable.appicon, title, whenTo);

		Intent myIntent = new Intent(this, Intro.class);
 
		/* 인텐트를 생성하고 Intro를 실행 시킬수 있게 설정. */
		PendingIntent pendingIntent = PendingIntent.getActivity(getBaseContext(), 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		//소리설정
		myNotification.defaults |= Notification.DEFAULT_SOUND;

		//클릭하면 자동으로 삭제
		myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Sets title, text and the tap action. FLAG_CANCEL_CURRENT above makes each call replace
		// the earlier PendingIntent for Intro.
		myNotification.setLatestEventInfo(getApplicationContext(), title, content, pendingIntent);

		// 등록
		notificationManager.notify(NOTI_ID, myNotification);
		
	}
	
	public void wakeScreen(){
		PushWakeLock.acquireWakeLock(getApplicationContext());
	}
	
	/**
	 * Opens PushPopup with the screenFlag and sndMsg extras by sending a one-shot PendingIntent.
	 * If it has been cancelled, the exception is only printed.
	 */
	public void showDialog(boolean flag, String sndMsg){

		 PendingIntent sender = PendingIntent.getActivity(getApplicationContext(),
		    	     0,new Intent(this, PushPopup.class).putExtra("screenFlag",flag).
		    	     putExtra("sndMsg",sndMsg),PendingIntent.FLAG_ONE_SHOT);
		    try {
				sender.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		    
		    
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// A new thread starts on every start command; the field keeps only the latest one.
		thread = new Thread(new Runnable(){

			public void run() {
				showContent();
				// wait(종료시간까지 대기) 구현
				final long endTime = System.currentTimeMillis()+5000;
				while(System.currentTimeMillis()<endTime) {
					synchronized (mBinder) {
						try { 
							// The loop re-waits for the remaining time after an early wakeup or
							// interrupt. Math.max keeps the timeout at least 1, since wait(0)
							// would block with no limit.
							mBinder.wait(Math.max(1, endTime-System.currentTimeMillis()));
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}
				}
				// stopSelf without an id stops the service regardless of later pending starts.
				stopSelf();
			}	
		});
		thread.start();
		
		return START_STICKY;
	}
	
	/**
	 * Also serves as the monitor object for the timed wait above.
	 */
	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}

	};
	
	

	private void showContent() {
		String message;
		Locale systemLocale = getResources().getConfiguration().locale;
		String strLanguage = systemLocale.getLanguage();
		if(strLanguage.equals("ko")){
			message ="수입이 가득 찼어요! 더이상 수입이 발생하지 않아요.";
		}else{
			message = "Your income has been maxed out! There will be no additional income.";
		}
		notificationShow(message);	
	}
	

}
