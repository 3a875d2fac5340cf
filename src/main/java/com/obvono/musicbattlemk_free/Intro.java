/*
 * Shows a licensed intro sequence before the main screen. onCreate reads the screen size and the
 * sound preference, cancels any MyAlarmService alarm, and starts a license check. An allowed
 * result runs init; any other result shows a dialog that ends the process. Once allowed,
 * startAnimation adds the background, rating badges and fading logo; after 2.5 seconds music_logo
 * starts the frame loop and the effect sound, and 1.5 seconds later music_log_back reveals the
 * first story image, from which two taps open Main. The handler and the player mp are shared
 * across these steps and released in onDestroy.
 */
package com.obvono.musicbattlemk_free;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;

public class Intro extends Activity implements MediaPlayer.OnCompletionListener {

	private ImageView mainBg;
	private ImageView obvono_animation;
	private AnimationDrawable mframeAnimation = null;
	private ImageView music_animation;
	private AnimationDrawable music_mframeAnimation = null;
	private ImageView music_back1;
	private ImageView music_back2;

	private int music_animationWidth;
	private int music_animationHeight;

	private int obvono_animationSize;
	private Handler handler;
	private AbsoluteLayout layout;
	private Context mContext;

	/**
	 * Display size in pixels, read once in onCreate; every view is placed at absolute pixel
	 * positions computed from these two values.
	 */
	private int WIDTH, HEIGHT;
	/**
	 * Selects the resource set: 1 only for exactly 600x1024, 2 for at least 700x1200, otherwise 0;
	 * startAnimation and music_logo branch on it.
	 */
	private int type = 0;
	private SharedPreferences _pref;
	private boolean isSound = true;

	private MediaPlayer mp;
	private static final byte[] SALT = new byte[]{0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0};
	/**
	 * Key handed to LicenseChecker to verify the signed response from the licensing server.
	 */
	private static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAsodh2uSMbNMiRijVedE8a6ZVNJvIF3x50vDY+qCL7Zhg3vgWeNVkdHYIPgelSW7IX/yCPjeC1+/k4nu27/zXWT1q2g8YpKxiBMYLBqqi3e9g0qg3XevKaSYMtoKPK/Wk0h5wDS1GjB/boDEe91Dg4X9jPmzqhqRWCZFQL/HTkiZFDjNVk5U0cxk53/mGrGbVXUYKG/1SuaEzEYlxBzKTySxkpm8jVTKRFHNNvzSRw5mlS+rLcyyVz0VAUaylm6zIAHeH3cI14dK1SP/NNabTHEwaQzr3ZE6ZvC+9PJJ61kFvuy9UH3YJj13gF5i3zd6GvESRLccxfaoO7v6wMgMk5wIDAQAB";

	   /**
	    * Routes the three license outcomes: allow goes to init, while dontAllow and
	    * applicationError both pass their int code to showDlg.
	    */
	   private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
	        public void allow(int reason) {
	        	Log.i("LVL STATUS === ", "Success");
	        	init();
	        }
	        public void dontAllow(int reason) {
	        	Log.i("LVL STATUS === ", "Error");
	        	showDlg(reason);
	        }
	        public void applicationError(int errorCode) {
	        	Log.i("LVL STATUS === ", "Fail : "+errorCode);
	        	showDlg(errorCode);
	        }
	    }  
	   
	/**
	 * Created on the main thread in onCreate; it carries the license result back to that thread,
	 * while handler runs the timed intro steps.
	 */
	private Handler myHandler;
	private LicenseChecker m_Checker;
	private LicenseCheckerCallback m_LicenseCheckerCallback;
	
    private void init(){
    	
    	// The license callback may arrive off the main thread. startAnimation builds and adds
    	// views, so it is posted to the handler created in onCreate on the main thread. After
    	// onDestroy the layout is gone and there is nothing to start.
    	myHandler.post(new Runnable() {
			public void run() {
				
				if (layout != null) {
					startAnimation();
				}
			}
		});
		
	}
    
	/**
	 * Layout, WIDTH, HEIGHT, type, isSound and myHandler are all set before checkAccess, because
	 * the license callback reads them through init and startAnimation.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TapjoyLog.enableLogging(true);			
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		
		layout = new AbsoluteLayout(this);
		setContentView(layout);

		// Cancels any pending alarm for MyAlarmService; see AlarmServiceOff.
		AlarmServiceOff();
		handler = new Handler();
		// Keeps the display awake for as long as this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

		Display currentDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		WIDTH = currentDisplay.getWidth();
		HEIGHT = currentDisplay.getHeight();				
		
		// pick the resource set by screen size
		if(WIDTH ==600 && HEIGHT ==1024){
			type=1;
		}else if(WIDTH >=700 && HEIGHT >=1200){
			type=2;
		}else{
			type = 0;
		}	
		
		_pref = getSharedPreferences("MusicBattle", MODE_PRIVATE);
		isSound = _pref.getBoolean("isSound", true);

		// This first player loads R.raw.zen but is not started in this class; it is released by
		// sound_effect_intro or onDestroy, and the null check covers a failed create.
		mp = MediaPlayer.create(this, R.raw.zen);
         if(mp!=null) {
             mp.setOnCompletionListener(this);
         }		
		myHandler = new Handler();
		mContext=this;
               
                m_LicenseCheckerCallback = new MyLicenseCheckerCallback();
         
                TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
         
                // the intro starts only once the license check allows it
                m_Checker = new LicenseChecker(
                        mContext, new ServerManagedPolicy(this, 
                                new AESObfuscator(SALT, getPackageName(), deviceId)),
                                BASE64_PUBLIC_KEY);
                m_Checker.checkAccess(m_LicenseCheckerCallback);
	}

	/**
	 * Adds views in z-order: background, three badges, logo, frame view, then the two full-screen
	 * story images last so they cover everything once they become visible.
	 */
	private void startAnimation() {

		mainBg = new ImageView(this);
		obvono_animation = new ImageView(this);
		gameRating1 = new ImageView (this);
		gameRating2 = new ImageView (this);
		gameRating3 = new ImageView (this);
		// Across the three types only the logo row aniY and the badge size differ; types 1 and 2
		// use the same x2 drawables.
		if(type ==0 ){
			aniY = 450;
			aniW =378;
			ratingW=90;
			ratingH=105;
			mainBg.setBackgroundResource(R.drawable.intro_bg);
			obvono_animation.setBackgroundResource(R.drawable.intro_logo);
			gameRating1.setBackgroundResource(R.drawable.by12);
			gameRating2.setBackgroundResource(R.drawable.violence);
			gameRating3.setBackgroundResource(R.drawable.gambling);
		}else if(type ==1 ){

			aniY = 568;
			aniW=378;
			ratingW=102;
			ratingH=119;
			mainBg.setBackgroundResource(R.drawable.intro_bgx2);
			obvono_animation.setBackgroundResource(R.drawable.intro_logox2);
			gameRating1.setBackgroundResource(R.drawable.by12x2);
			gameRating2.setBackgroundResource(R.drawable.violencex2);
			gameRating3.setBackgroundResource(R.drawable.gamblingx2);
		}else{
			aniY = 700;
			aniW =378;
			ratingW=102;
			ratingH=119;
			mainBg.setBackgroundResource(R.drawable.intro_bgx2);
			obvono_animation.setBackgroundResource(R.drawable.intro_logox2);
			gameRating1.setBackgroundResource(R.drawable.by12x2);
			gameRating2.setBackgroundResource(R.drawable.violencex2);
			gameRating3.setBackgroundResource(R.drawable.gamblingx2);
		}		
		
		layout.addView(mainBg, new AbsoluteLayout.LayoutParams(
				WIDTH, HEIGHT, 0, 0));
		// Badges end flush at the right edge: for type 0 on a 480-wide screen, ratingW 90 places
		// them at x 210, 300 and 390.
		layout.addView(gameRating1, new AbsoluteLayout.LayoutParams(
				ratingW, ratingH, WIDTH-(ratingW*3), 0));
		layout.addView(gameRating2, new AbsoluteLayout.LayoutParams(
				ratingW, ratingH, WIDTH-(ratingW*2), 0));		
		layout.addView(gameRating3, new AbsoluteLayout.LayoutParams(
				ratingW, ratingH, WIDTH-(ratingW*1), 0));
		Animation fade = AnimationUtils.loadAnimation(this, 
		R.anim.alpha_paid_in );
		obvono_animation.startAnimation(fade );
		
		// The logo is centred horizontally: with aniW 378 on a 720-wide screen it starts at x 171,
		// 54 pixels tall at row aniY.
		layout.addView(obvono_animation, new AbsoluteLayout.LayoutParams(
				aniW, 54, (WIDTH -aniW) /2, aniY));
		// music_logo runs 2500 ms after the logo starts fading in.
		handler.postDelayed(music_logo, 2500);

		Drawable music_frame1 = getResources()
				.getDrawable(R.drawable.intro_music_01);
		Drawable music_frame2 = getResources()
				.getDrawable(R.drawable.intro_music_02);
		Drawable music_frame3 = getResources()
				.getDrawable(R.drawable.intro_music_03);
		Drawable music_frame4 = getResources()
				.getDrawable(R.drawable.intro_music_04);
		Drawable music_frame5 = getResources()
				.getDrawable(R.drawable.intro_music_05);
		Drawable music_frame6 = getResources()
				.getDrawable(R.drawable.intro_music_06);

		// Six frames at 160 ms each make a 960 ms cycle, and setOneShot(false) repeats it until
		// onDestroy stops it.
		int music_frameDuration = 160;

		music_mframeAnimation = new AnimationDrawable();
		music_mframeAnimation.setOneShot(false);
		music_mframeAnimation.addFrame(music_frame1, music_frameDuration);
		music_mframeAnimation.addFrame(music_frame2, music_frameDuration);
		music_mframeAnimation.addFrame(music_frame3, music_frameDuration);
		music_mframeAnimation.addFrame(music_frame4, music_frameDuration);
		music_mframeAnimation.addFrame(music_frame5, music_frameDuration);
		music_mframeAnimation.addFrame(music_frame6, music_frameDuration);

		music_animationWidth = 200;
		music_animationHeight = 180;

		music_animation = new ImageView(this);
		// Added without a drawable; music_logo attaches the frame animation to it later.
		layout.addView(music_animation, new AbsoluteLayout.LayoutParams(
				music_animationWidth, music_animationHeight,
				(WIDTH - music_animationWidth) /2, 0));

		music_back1 = new ImageView(this);
		music_back2 = new ImageView(this);        
		
		if(type ==0 ){
			music_back1.setBackgroundResource(R.drawable.story_1);
			music_back2.setBackgroundResource(R.drawable.story_2);
			
		}else{
			music_back1.setBackgroundResource(R.drawable.story_1x2);
			music_back2.setBackgroundResource(R.drawable.story_2x2);

		}

		layout.addView(music_back1, new AbsoluteLayout.LayoutParams(WIDTH,HEIGHT,
				0, 0));

		layout.addView(music_back2, new AbsoluteLayout.LayoutParams(WIDTH,HEIGHT,
				0, 0));   


		// Both story images share one listener, which tells them apart by reference.
		music_back1.setOnClickListener(ClickListener);  
		music_back2.setOnClickListener(ClickListener);
		// Invisible views take no taps, so neither story image reacts until music_log_back shows
		// the first one.
		music_back1.setVisibility(View.INVISIBLE);
		music_back2.setVisibility(View.INVISIBLE);
	}
	
	 
     /**
      * A tap on story_1 reveals story_2 above it; a tap on story_2 opens Main with no transition
      * and finishes this activity, which triggers onDestroy's cleanup.
      */
     private View.OnClickListener ClickListener = new View.OnClickListener() {

         @Override
         public void onClick(View v) {
           
           if(v == music_back1){             
               music_back2.setVisibility(View.VISIBLE);               
           }else if(v == music_back2){
        	   Intent i = new Intent(Intro.this, Main.class); 
        	   startActivity(i);   
        	   overridePendingTransition(0, 0);
        	   finish();
           } 
             
         }
     }; 
     
	private ImageView gameRating1;
	private ImageView gameRating2;
	private ImageView gameRating3;
	private int ratingW;
	private int ratingH;
	
	private int aniW;
	private int aniY;

	/**
	 * Second timed step: hides the logo and badges, switches the background, starts the frame
	 * loop, plays the intro effect, then queues music_log_back for 1500 ms later.
	 */
	private Runnable music_logo = new Runnable() {
		public void run() {			

			obvono_animation.clearAnimation();
			obvono_animation.setVisibility(View.INVISIBLE);	
			gameRating1.setVisibility(View.INVISIBLE);	
			gameRating2.setVisibility(View.INVISIBLE);	
			gameRating3.setVisibility(View.INVISIBLE);	
			
			if(type ==0 ){
				mainBg.setBackgroundResource(R.drawable.intro_music_back);
			}else{
				mainBg.setBackgroundResource(R.drawable.intro_music_backx2);
			}

			music_animation.setBackgroundDrawable(music_mframeAnimation);
			music_mframeAnimation.start();
			
			 sound_effect_intro();
                              
		handler.postDelayed(music_log_back, 1500);
		}
	};
	

	/**
	 * Last timed step; from here the user can tap through to Main.
	 */
	private Runnable music_log_back = new Runnable() {
		public void run() {

		music_back1.setVisibility(View.VISIBLE);	
		
		}
	};	
	
	
	private void sound_effect_intro() {
			// This releases the player from onCreate and, when sound is on, replaces it with a new
			// player for the effect sound. No completion listener is set on it here, so onCompletion
			// does not fire for this player.
			stopMediaSound();
			if (isSound) {
			mp=MediaPlayer.create(this, R.raw.effect_intro); 
            mp.seekTo(0);
            mp.start(); 
			}
	}
	
	/**
	 * Stops the player only when sound is on and keeps it rather than releasing it, so onDestroy
	 * still releases it.
	 */
	@Override
	protected void onPause() {    	
		super.onPause();    	
		if (mp != null&&isSound) {    	
		if (mp.isPlaying()) {    	
		mp.stop();    	
		}    	
		}    	
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();			
		// Pending steps are removed first so music_logo and music_log_back cannot run against the
		// views nulled below.
		if (music_logo != null) {
			handler.removeCallbacks(music_logo);
		}
		if (music_log_back != null) {
			handler.removeCallbacks(music_log_back);	
		}	
		
		if (mframeAnimation != null) {
			mframeAnimation.stop();			
		}			
		if (music_mframeAnimation != null) {
			music_mframeAnimation.stop();			
		}
				
		// These null checks cover destruction before the license allowed, when startAnimation
		// never created any views.
		if (mainBg != null) {
			layout.removeView(mainBg);
		}
		mainBg = null;
		
		if (obvono_animation != null) {
			layout.removeView(obvono_animation);
		}
		obvono_animation = null;
		
		if (music_animation != null) {
			layout.removeView(music_animation);
		}	
		music_animation = null; 
		
		if (music_back1 != null) {
			layout.removeView(music_back1);
		}
		music_back1 = null;
		
		if (music_back2 != null) {
			layout.removeView(music_back2);
		}
		music_back2 = null;
		
		// With layout null, a license result that arrives late still posts init, but init then
		// skips startAnimation.
		layout = null;
		stopMediaSound();
		// Lets the license checker release its connection to the licensing service.
		m_Checker.onDestroy();
	}
	

	/**
	 * Empty override, so back is ignored during the intro; leaving goes through the story taps or
	 * the license dialog.
	 */
	@Override	
	public void onBackPressed() {
	}

    /**
     * Stops, unhooks and releases mp, then nulls it so later calls do nothing; an exception from
     * any of these calls is caught and dropped.
     */
    public void stopMediaSound(){
        try {
            if (mp != null){
            	mp.stop();
            	mp.setOnCompletionListener(null);
            	mp.release();
            	mp = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fires only for the onCreate player, the only one given this listener, and releases it once
     * its playback ends.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopMediaSound();
    }
       
    /**
     * Shows the result code and a message; pressing OK kills this process, so the intro never
     * continues after a refused or failed license check.
     */
    private void showDlg(int ret) {
        String message = getResultText(ret);
        if(message.equals(""))
            message = "ARM 설치 실패";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Market Protection Result");
        builder.setMessage( "결과값 : " + ret + "\n" +"메시지 : " + message );
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                android.os.Process.killProcess(android.os.Process.myPid());
                finish();
            }
        });
        AlertDialog alertDlg = builder.create();
        alertDlg.show();
    }    
    private String getResultText(int ret) {
        return ""; 
    }   
    
    private PendingIntent pendingIntent;           

     /**
      * Builds a PendingIntent for MyAlarmService with request code 0, so AlarmManager.cancel
      * removes any alarm that was set with a matching intent.
      */
     private void AlarmServiceOff() {                   
        Intent myIntent = new Intent(this, MyAlarmService.class);           
        pendingIntent = PendingIntent.getService(this, 0, myIntent, 0);           
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
      
	}
      
}
