/*
 * Hosts a web-based game in a full-screen WebView, with a native bar of six tab buttons, two
 * notification badges, a looping loading animation and a pool of sound effects. onCreate sorts the
 * screen into one of three size classes and checks for a network. It then builds a login URL that
 * carries an encrypted device-info string. Page script calls back through the interface registered
 * as "Android" to show dialogs, store badge counts, vibrate, copy text, open other apps, change
 * settings, play sounds and start purchases. Finished purchases arrive in mTransactionHandler,
 * which reports an encrypted order string to the server. onDestroy tears down the views, saves the
 * exit time and schedules a service alarm three days ahead.
 */
package com.obvono.musicbattlemk_free;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Main extends Activity implements MediaPlayer.OnCompletionListener{
	private static final String TAG = "BillingService";
	private WebView webView;
	private TextView notiLabel;
	private TextView notiLabel2;
	/**
	 * Host used to build every game URL, and the only host that shouldOverrideUrlLoading keeps
	 * inside the WebView, and then only over https.
	 */
	private String serverDNS = "app-server.example";
	private ClipboardManager clipboard = null;
	private SharedPreferences _pref;
	
	/**
	 * Size class set once in onCreate. 0 is the default, 1 is a screen of exactly 600x1024, 2 is
	 * one at least 700x1200. Every skin switch picks the plain, "x2" or "_lte" drawable from it,
	 * and the badge x offset also uses it.
	 */
	private int type = 0;
	private int WIDTH;
	private int HEIGHT;

	private ImageButton bottomHome;
	private ImageButton bottomScience;
	private ImageButton bottomBattle;		
	private ImageButton bottomUnit;
	private ImageButton bottomBuilding;
	private ImageButton bottomAliance;
	private ImageView backgroundImg;
	private ImageView progressImg;
	private Handler handler;
	private AnimationDrawable mframeAnimation;
	private Handler mHandler;
	private BillingService mBillingService;

	private boolean isSound;
	private boolean isVib;
	private boolean isNoti;
	private boolean isNoti2;	
	private boolean isMobile;
	private boolean isWiFi;
	private boolean isWibro;

	private AbsoluteLayout layout;

	private ImageView bottomBackground;
	private ImageView notiImage;
	private ImageView notiImage2;
	private ImageView homeImage;
	private boolean isFirstLoad = true;
	
    private int sound_effect_alarm;
    private int sound_effect_boss;
    private int sound_effect_boss_attack;
    private int sound_effect_boss_s_attack;
    private int sound_effect_boss_won;
    private int sound_effect_click;
    private int sound_effect_cong;
    private int sound_effect_lost;
    private int sound_effect_master;
    private int sound_effect_prize;
    private int sound_effect_success;
    private int sound_effect_won;
    private int sound_effect_fail;
    
	private int homeImageWidth;
	private int homeImageHeight;
	
	/**
	 * Record the most recent showSoundPlay request; the id is 0 when the file name matched no
	 * loaded effect.
	 */
	private boolean isShowSoundPlay = false;
	private int showSoundPlaySoundId = 0;
	
	/**
	 * Badge counts as strings handed over by page script through showData. "0" means no badge.
	 * Each is reset to "0" when its page (user/main or recruit/main) starts loading.
	 */
	private String noti_data = "0";
	private String noti_data2 = "0";	
	
	/**
	 * onCreate overwrites this and notiBoxSize in each of its three branches before any view is
	 * placed, so these initial values never reach the layout.
	 */
	private int bottomBoxSize = 70; // 위치 최하단 시작, 박스 세로 기준 사이즈	
	private int notiBoxSize = 42;
	
	/**
	 * Dialog ids understood by onCreateDialog; any other id yields a null dialog.
	 */
	final  int nDlgBasic = 100;    
	final  int nDlgPayment = 101;    

	String AppID = "YOUR_APP_ID"; // 주문정보 암호화에 사용 되는 앱ID(설정 값)
	/**
	 * Purchase state. The payment.php call fills paymentData, sendMojo and tid, and
	 * mTransactionHandler later reads tid, sendMojo and phoneNum, so a purchase result relies on
	 * an earlier payment.php call in this activity.
	 */
	private int paymentData = 0;
	private String paymentMoney = "";
	private String PID = "";
	private String sendMojo = "";
	private String order_id = "";
	private String phoneNum = "";
	private String tid;
	private String mac_udid = "";
	TelephonyManager telManager;
	private MCrypt mcrypt;
	private byte[] content;
	private String device_language;
	private int randomServerDNS;
	private PendingIntent pendingIntent;
	private SoundPool soundPool;
	
    /**
     * Builds the whole screen in code. Child order matters because AbsoluteLayout draws later
     * children on top. The web view and bar go first, then the full-screen backgroundImg hides
     * them until the first page finishes, and the spinner is added last so it sits above
     * everything. initSound runs before any page can ask for a sound.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		
    	WIDTH = defaultDisplay.getWidth();		// 화면 가로 사이즈
    	HEIGHT = defaultDisplay.getHeight();	// 화면 세로 사이즈
    	
    	// Example: 600x1024 gives type 1 with a 98 px bar; 720x1280 gives type 2 with 118 px;
    	// 480x800 falls to type 0 with 78 px. A 600-wide screen can never pass the second test, so
    	// the order of the two tests does not change the outcome.
    	if (WIDTH == 600 && HEIGHT == 1024) {
    		type = 1;
    		bottomBoxSize = 98;
    		notiBoxSize = 57;  		
        } else if (WIDTH >= 700 && HEIGHT >= 1200) {
        	type = 2;     		    		
    		bottomBoxSize = 118;        	
    		notiBoxSize = 70;  		        	
    	} else {
    		type = 0;    	

    		bottomBoxSize = 78;
    		notiBoxSize = 47;     		
    	}
    	
    	Drawable f1 = getResources().getDrawable(R.drawable.of_native_loader_progress_01);
    	Drawable f2 = getResources().getDrawable(R.drawable.of_native_loader_progress_02);
    	Drawable f3 = getResources().getDrawable(R.drawable.of_native_loader_progress_03);
    	Drawable f4 = getResources().getDrawable(R.drawable.of_native_loader_progress_04);
    	Drawable f5 = getResources().getDrawable(R.drawable.of_native_loader_progress_05);
    	Drawable f6 = getResources().getDrawable(R.drawable.of_native_loader_progress_06);
    	Drawable f7 = getResources().getDrawable(R.drawable.of_native_loader_progress_07);
    	Drawable f8 = getResources().getDrawable(R.drawable.of_native_loader_progress_08);
    	Drawable f9 = getResources().getDrawable(R.drawable.of_native_loader_progress_09);
    	Drawable f10 = getResources().getDrawable(R.drawable.of_native_loader_progress_10);
    	
    	// Ten frames of 90 ms that repeat, so one cycle lasts 900 ms. onPageStarted starts the
    	// cycle and onPageFinished stops it.
    	int d = 90;
    	mframeAnimation = new AnimationDrawable();
    	mframeAnimation.setOneShot(false);
    	mframeAnimation.addFrame(f1, d);
    	mframeAnimation.addFrame(f2, d);
    	mframeAnimation.addFrame(f3, d);
    	mframeAnimation.addFrame(f4, d);
    	mframeAnimation.addFrame(f5, d);
    	mframeAnimation.addFrame(f6, d);
    	mframeAnimation.addFrame(f7, d);
    	mframeAnimation.addFrame(f8, d);
    	mframeAnimation.addFrame(f9, d);
    	mframeAnimation.addFrame(f10, d);
    	
    	initSound();
    	
    	layout = new AbsoluteLayout(this);
    	setContentView(layout);    	  	              	  		
    	
        // mTransactionHandler is a field initialised when the object is built, so it is already
        // non-null when handed to BillingHelper here.
        startService(new Intent(this, BillingService.class));

        BillingHelper.setCompletedHandler(mTransactionHandler);
        
        clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        // The clipboard is emptied on every launch; copy.php from the page is what fills it later.
        clipboard.setText("");
        _pref = getSharedPreferences("MusicBattle", MODE_PRIVATE);
        
        // Each preference defaults to true, so a first launch has sound, vibration and both badges
        // enabled.
        isSound = _pref.getBoolean("isSound", true);
        isVib = _pref.getBoolean("isVib", true);
        isNoti = _pref.getBoolean("isNoti", true);
        isNoti2 = _pref.getBoolean("isNoti2", true);           
              
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // The mobile entry is null-checked because a device without a radio returns no NetworkInfo
        // for it. WiMAX is read only when present, otherwise isWibro keeps its default false.
        NetworkInfo niMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        isMobile = niMobile != null && niMobile.isConnectedOrConnecting();
        isWiFi =  cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();                
        
        NetworkInfo niWibro = cm.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        
        if(niWibro != null){
            isWibro = niWibro.isConnected();
        }        
                
        // With no connection only the warning is shown. The web view, the bar and the badges are
        // never created, so webView stays null; onResume, onPause and onDestroy check for that.
        if (!isMobile && !isWiFi && !isWibro) 
        {
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        	alertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.dismiss();
                    finish();
        		}
        	});
   		    		
        	alertDialog.setTitle(R.string.dialog_warning);
        	alertDialog.setMessage(R.string.dialog_3g_message);
   		    		
        	alertDialog.show();
        }
        else
        {
        	webViewContent();        	
        	bottomContent();
        }
        
        backgroundImg = new ImageView(this);

        // Covers the full screen and is added after the web view, so it hides the page until
        // onPageFinished makes it invisible.
        layout.addView(backgroundImg, new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT, 0, 0));    
        
    	if (type == 0) {
    		backgroundImg.setBackgroundResource(R.drawable.story_2);    		
        } else { 
        	backgroundImg.setBackgroundResource(R.drawable.story_2x2);    		
    	}

		progressImg = new ImageView(this);
		progressImg.setVisibility(View.INVISIBLE);
		// A 100x100 spinner centred on screen. On 720x1280 it lands at x = (720-100)/2 = 310 and y
		// = (1280-100)/2 = 590.
		layout.addView(progressImg, new AbsoluteLayout.LayoutParams(100, 100, (WIDTH-100)/2, (HEIGHT-100)/2));    
		
		progressImg.setBackgroundDrawable(mframeAnimation);
     }    
    
    /**
     * Creates the web view above the bottom bar and collects device data. If the device id and the
     * Wi-Fi MAC address are both null, it shows the warning, and the JavaScript interface and the
     * WebViewClient are never installed. Otherwise it loads the login URL with the encrypted info
     * string.
     */
    @SuppressLint("JavascriptInterface")
	private void webViewContent()
    {
        webView = new WebView(this);   
        
        // Height leaves room for the bar: on 720x1280 with type 2 the page area is 720x1162.
        layout.addView(webView, new AbsoluteLayout.LayoutParams(WIDTH, HEIGHT - bottomBoxSize, 0, 0));
        webView.setBackgroundColor(Color.rgb(42, 21, 11));
        webView.setHorizontalScrollBarEnabled(false); 
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages sent without a charset are decoded as EUC-KR; caching is off, so every load goes
        // to the server.
        webView.getSettings().setDefaultTextEncodingName("Euc-kr");
        
        telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = telManager.getDeviceId();
        String device_model = Build.DEVICE;
        String device_systemName = "Android OS";
        String device_systemVersion = Build.VERSION.RELEASE;
        phoneNum = telManager.getLine1Number();
    	// Only digits are kept, so "+12-34" becomes "1234". A null or empty number becomes "0",
    	// which the payment branch checks before appending it to the device id.
    	if(phoneNum != null && !phoneNum.equals("")){
    		phoneNum = phoneNum.replaceAll("\\D","");
    	}else{
    		phoneNum = "0";
    	}
	        
        // device_id도 없고 mac_address도 없어서 데이터 전송이 안될경우 경고창 띄운뒤 프로그램 종료
        WifiManager wimanager = (WifiManager)getSystemService(Context.WIFI_SERVICE); 
        String mac_udid = wimanager.getConnectionInfo().getMacAddress();
        if((device_id == null) && (mac_udid == null))
        {	        
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        	alertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.dismiss();
                    finish();
        		}
        	});
   		    		
        	alertDialog.setTitle(R.string.dialog_warning);
        	alertDialog.setMessage(R.string.dialog_3g_message);
   		    		
        	alertDialog.show();
        }
        else{	        			
	        // Colons are stripped, so "aa:bb:cc" becomes "aabbcc"; a null address becomes an empty
	        // string.
	        if(mac_udid != null){
	        	mac_udid = mac_udid.replace(":", "");
	        }else{
	        	mac_udid = "";
	        }

	        // getDisplayLanguage names the language in the device's own language, so a Korean
	        // locale yields "한국어". Only Korean and English map to their codes; any other language,
	        // for example French, is sent as "ja".
	        device_language = Locale.getDefault().getDisplayLanguage();
	        if(device_language.equals("한국어")){
        		device_language = "ko";
	        }else if(device_language.equals("English")){
        		device_language = "en";
	        }else{
	        	device_language = "ja";
	        }

	        String manifest_versionName = "";
	        PackageInfo packageInfo;
	        
			// If the package lookup fails, the version name stays empty and the info string still
			// goes out.
			try {
				packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		        manifest_versionName = packageInfo.versionName;				
			} catch (PackageManager.NameNotFoundException e1) {
				e1.printStackTrace();
			}

	        // The timestamp is formatted in GMT+9 whatever the device time zone is.
	        Date today = new Date(System.currentTimeMillis());
	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        TimeZone timezone = TimeZone.getTimeZone("GMT+9");
	        dateFormat.setTimeZone(timezone);
	        	        	 
	        // Fields are joined with "::", except the device id and phone, which are joined with
	        // "_". The order is id_phone, model, system name, OS version, time, language, package
	        // string, version name, "market", MAC. A null device id is written as the text "null".
	        String str = device_id+"_"+phoneNum+"::"+device_model+"::"+device_systemName+"::"+device_systemVersion+"::"+
	        			 dateFormat.format(today)+"::"+device_language+"::"+"com.obvono.music_battle_and"+"::"+manifest_versionName+"::"+"market"+"::"+mac_udid;
	        
	        // If encryption throws, the empty default is sent as the device parameter.
	        String pro_android_info = "";
	        mcrypt = new MCrypt();
    		try {
    			pro_android_info = MCrypt.bytesToHex(mcrypt.encrypt(str));
    		} catch (Exception e1) {
    			e1.printStackTrace();
    		}
	        // Registered before loadUrl so the login page can already call Android.showData and
	        // the other methods.
	        webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
	        webView.loadUrl("https://"+serverDNS+"/music_battle_and/home/login?device=" + pro_android_info);
	        Log.e("test1", "https://"+serverDNS+"/music_battle_and/home/login");
	        
	       	webView.setWebViewClient(new WebViewClient() {
	       	    				                  		    				
	    	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	    	boolean ret = false;
	    	    	// 게임 서버의 https 주소가 아니면 WebView 대신 외부 앱으로 연다.
	    	    	Uri target = Uri.parse(url);
	    	    	String host = target.getHost();
	    	    	if (host == null || !host.equalsIgnoreCase(serverDNS) || !"https".equals(target.getScheme())) {
	    	    		startOutside(new Intent(Intent.ACTION_VIEW, target));
	    	    		return true;
	    	    	}
	    	        // 첫 로드는 기본 처리, 이후에는 WebView 안에서 직접 로드한다.
	    	    	if(isFirstLoad){
	    	    		isFirstLoad = false;
	    	    	}else{
	    	        	view.loadUrl(url);	    	        		
	    	        	ret = true;
	    	    	}
	    	    	
	    	        return ret;
	    	    }
	  	    	 	    	    
	    	    // Only user/main and recruit/main have an effect here: each clears its own badge
	    	    // and stored count. Every page start, whatever the URL, shows and starts the
	    	    // spinner.
	    	    @Override                
	    	    public void onPageStarted(WebView view, String url, Bitmap favicon) {                
	
	    	    	if (url.contains("user/main"))
	    	    	{
	    	    		isNoti = false;
	    	    		noti_data = "0";
	    	    		notiImage.setVisibility(View.INVISIBLE);
	    	    		notiLabel.setVisibility(View.INVISIBLE);	    	    		
	    	    	}
	    	    	else if (url.contains("play/main"))
	    	    	{
	    	    		
	    	    	}
	    	    	else if (url.contains("battle/main"))
	    	    	{
	    	    		
	    	    	}else if (url.contains("gear/main"))
	    	    	{
	    	    		
	    	    	}else if (url.contains("business/main"))
	    	    	{
	    	    		
	    	    	}else if (url.contains("recruit/main"))
	    	    	{	    	    		
	    	    		isNoti2 = false;
	    	    		noti_data2 = "0";
	    	    		notiImage2.setVisibility(View.INVISIBLE);
	    	    		notiLabel2.setVisibility(View.INVISIBLE);  	    		
	    	    	}
	    	    	else if (url.contains("user/setting"))
	    	    	{
	    	    		
	    	    	}
	    	    	else if (url.contains("sound.php"))
	    	    	{
	    	    		
	    	    	}    
	    	    	mframeAnimation.start();    	    	
	    	    	progressImg.setVisibility(View.VISIBLE);	    	    	
	    	    }            
	    	    	                
	    	    // Every finished page hides the splash image and the spinner and stops the
	    	    // animation. Clearing the history after each load keeps the WebView back stack
	    	    // empty, which matches onBackPressed asking to quit rather than going back.
	    	    @Override                
	    	    public void onPageFinished(WebView view, String url) {                
	    	    

	    	    	if (url.contains("home.php"))
	    	    	{
	    	    		
	    	    	}
	    	    	else if (url.contains("mission.php"))
	    	    	{
	    	    		
	    	    	}
	    	    	else if (url.contains("battle.php"))
	    	    	{
	    	    		
	    	    	}
	    	    	else if (url.contains("unit.php"))
	    	    	{
	    	    		
	    	    	}
	    	    	else if (url.contains("building.php"))
	    	    	{
	    	    		
	    	    	}else if (url.contains("friend.php"))
	    	    	{
	    	    		
	    	    	}
	    	    	else if (url.contains("setting.php"))
	    	    	{
	    	    		
	    	    	}
	    	    	
	                backgroundImg.setVisibility(View.INVISIBLE);
			    	webView.clearHistory(); // 히스토리 지움
	    	    	progressImg.setVisibility(View.INVISIBLE);
	    	    	mframeAnimation.stop();
	    	    }
	    	    	    	    
	    	    // The error is only logged. The spinner stays up until some later page finishes.
	    	    @Override
	    	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	    	Log.e("test1", "onReceivedError");
	    	    }
	        });
        }
    }
    
    /** Opens an address in another app; with none to open it, the address is logged and dropped. */
    private void startOutside(Intent intent) {
    	// Only a missing handler is caught; any other exception from startActivity propagates to
    	// the caller.
    	try {
    		startActivity(intent);
    	} catch (ActivityNotFoundException e) {
    		Log.e("test1", "no activity for " + intent.getData());
    	}
    }

    /**
     * Shows the left badge with the given text unless the stored count is "0". Callers pass
     * noti_data itself, so the tested and displayed values match. It also clears isNoti and, with
     * vibration on, buzzes for 500 ms.
     */
    private void notiVisible(String data)
    {
    	if (noti_data.equals("0"))
    	{
    		
    	}
    	else
    	{
    		isNoti = false;
    		notiImage.setVisibility(View.VISIBLE);
    		notiLabel.setText(data);
    		notiLabel.setVisibility(View.VISIBLE);    			
    		
    		if (isVib)
    		{
    			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    			vibrator.vibrate(500);			    
    		}
    	}    	    	
    }
    
    /**
     * Same as notiVisible for the right-hand badge, driven by noti_data2 and isNoti2.
     */
    private void noti2Visible(String data)
    {
    	if (noti_data2.equals("0"))
    	{
    		
    	}
    	else
    	{
    		isNoti2 = false;
    		notiImage2.setVisibility(View.VISIBLE);
    		notiLabel2.setText(data);
    		notiLabel2.setVisibility(View.VISIBLE);    			
    		
    		if (isVib)
    		{
    			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    			vibrator.vibrate(500);			    
    		}    		
    	}    	    	
    }
    
    /**
     * Lays the bar along the bottom edge: a background strip, six buttons each WIDTH/6 wide, and
     * two badge image/label pairs. Integer division leaves any remainder uncovered, for example
     * 725/6 = 120 px per button, ending at 720. onCreate sets type only to 0, 1 or 2, so each
     * three-way skin switch always picks one drawable.
     */
    private void bottomContent()
    {
    	bottomBackground = new ImageView(this);
    	layout.addView(bottomBackground, new AbsoluteLayout.LayoutParams(WIDTH, bottomBoxSize, 0, HEIGHT - bottomBoxSize));   

    	if (type == 0)
    	{
    		bottomBackground.setBackgroundResource(R.drawable.bottom_back);
    	}
    	else if (type == 1)
    	{
    		bottomBackground.setBackgroundResource(R.drawable.bottom_backx2);
    	}
    	else if (type == 2)
    	{
    		bottomBackground.setBackgroundResource(R.drawable.bottom_back_lte);
    	}
    	
    	bottomHome = new ImageButton(this);
    	bottomHome.setOnClickListener(ClickListener); 	
    	layout.addView(bottomHome, new AbsoluteLayout.LayoutParams(WIDTH / 6, bottomBoxSize, 0, HEIGHT - bottomBoxSize));
    	
    	if (type == 0)
    	{
    		bottomHome.setBackgroundResource(R.drawable.m_01_off);
    	}
    	else if (type == 1)
    	{
    		bottomHome.setBackgroundResource(R.drawable.m_01_offx2);    		
    	}
    	else if (type == 2)
    	{
    		bottomHome.setBackgroundResource(R.drawable.m_01_off_lte);    		
    	}    	 	    
     
    	bottomScience = new ImageButton(this);
    	bottomScience.setOnClickListener(ClickListener);  
    	layout.addView(bottomScience, new AbsoluteLayout.LayoutParams(WIDTH / 6, bottomBoxSize, WIDTH / 6, HEIGHT - bottomBoxSize));
    	
    	if (type == 0)
    	{
    		bottomScience.setBackgroundResource(R.drawable.m_02_off);
    	}
    	else if (type == 1)
    	{
    		bottomScience.setBackgroundResource(R.drawable.m_02_offx2);    		
    	}
    	else if (type == 2)
    	{
    		bottomScience.setBackgroundResource(R.drawable.m_02_off_lte);    		
    	}    	
     	
    	bottomBattle = new ImageButton(this);
    	bottomBattle.setOnClickListener(ClickListener);
    	layout.addView(bottomBattle, new AbsoluteLayout.LayoutParams(WIDTH / 6, bottomBoxSize, WIDTH / 6 * 2, HEIGHT - bottomBoxSize));
    	
    	if (type == 0)
    	{
    		bottomBattle.setBackgroundResource(R.drawable.m_03_off);
    	}
    	else if (type == 1)
    	{
    		bottomBattle.setBackgroundResource(R.drawable.m_03_offx2);    		
    	}
    	else if (type == 2)
    	{
    		bottomBattle.setBackgroundResource(R.drawable.m_03_off_lte);    		
    	}    	
     	
    	bottomUnit = new ImageButton(this);
    	bottomUnit.setOnClickListener(ClickListener);
    	layout.addView(bottomUnit, new AbsoluteLayout.LayoutParams(WIDTH / 6, bottomBoxSize, WIDTH / 6 * 3, HEIGHT - bottomBoxSize));
    	
    	if (type == 0)
    	{
    		bottomUnit.setBackgroundResource(R.drawable.m_04_off);
    	}
    	else if (type == 1)
    	{
    		bottomUnit.setBackgroundResource(R.drawable.m_04_offx2);    		
    	}
    	else if (type == 2)
    	{
    		bottomUnit.setBackgroundResource(R.drawable.m_04_off_lte);    		
    	}    	
     	
    	bottomBuilding = new ImageButton(this);
    	bottomBuilding.setOnClickListener(ClickListener);
    	layout.addView(bottomBuilding, new AbsoluteLayout.LayoutParams(WIDTH / 6, bottomBoxSize, WIDTH / 6 * 4, HEIGHT - bottomBoxSize));
    	
    	if (type == 0)
    	{
    		bottomBuilding.setBackgroundResource(R.drawable.m_05_off);
    	}
    	else if (type == 1)
    	{
    		bottomBuilding.setBackgroundResource(R.drawable.m_05_offx2);    		
    	}
    	else if (type == 2)
    	{
    		bottomBuilding.setBackgroundResource(R.drawable.m_05_off_lte);    		
    	}    	
     	
    	bottomAliance = new ImageButton(this);
    	bottomAliance.setOnClickListener(ClickListener);
    	
    	layout.addView(bottomAliance, new AbsoluteLayout.LayoutParams(WIDTH / 6, bottomBoxSize, WIDTH / 6 * 5, HEIGHT - bottomBoxSize));
    	
    	if (type == 0)
    	{
    		bottomAliance.setBackgroundResource(R.drawable.m_06_off);
    	}
    	else if (type == 1)
    	{
    		bottomAliance.setBackgroundResource(R.drawable.m_06_offx2);    		
    	}
    	else if (type == 2)
    	{
    		bottomAliance.setBackgroundResource(R.drawable.m_06_off_lte);    		
    	}    	
     	
    	notiImage = new ImageView(this);   
    	// Left badge x is notiBoxSize - (type+1)*2, e.g. 70 - 6 = 64 for type 2. Its y is HEIGHT -
    	// 2*notiBoxSize, e.g. 1280 - 140 = 1140, so it rises 22 px above a bar that starts at
    	// 1162.
    	layout.addView(notiImage, new AbsoluteLayout.LayoutParams(notiBoxSize, notiBoxSize, notiBoxSize - (type + 1) * 2, HEIGHT - (notiBoxSize * 2)));
    
    	if (type == 0)
    	{
    		notiImage.setBackgroundResource(R.drawable.notification_badge_01);
    	}
    	else if (type == 1)
    	{
    		notiImage.setBackgroundResource(R.drawable.notification_badge_01x2);    		
    	}
    	else if (type == 2)
    	{
    		notiImage.setBackgroundResource(R.drawable.notification_badge_01_lte);    		
    	}    	
    	
    	notiImage.setVisibility(View.INVISIBLE);
    	
    	notiLabel = new TextView(this);   
    	// The label is added after its badge image and takes the same box, so the centred count
    	// draws on top of the badge.
    	layout.addView(notiLabel, new AbsoluteLayout.LayoutParams(notiBoxSize, notiBoxSize, notiBoxSize - (type + 1) * 2, HEIGHT - (notiBoxSize * 2)));
    	notiLabel.setText("1");
    	notiLabel.setTextColor(Color.WHITE);
    	notiLabel.setGravity(Gravity.CENTER);
    	notiLabel.setVisibility(View.INVISIBLE); 
    	
    	notiImage2 = new ImageView(this);   
    	// The right badge sits flush against the right edge of the screen, level with the left
    	// badge.
    	layout.addView(notiImage2, new AbsoluteLayout.LayoutParams(notiBoxSize, notiBoxSize, WIDTH - notiBoxSize, HEIGHT - (notiBoxSize * 2)));
    	
    	if (type == 0)
    	{
    		notiImage2.setBackgroundResource(R.drawable.notification_badge_01);
    	}
    	else if (type == 1)
    	{
    		notiImage2.setBackgroundResource(R.drawable.notification_badge_01x2);    		
    	}
    	else if (type == 2)
    	{
    		notiImage2.setBackgroundResource(R.drawable.notification_badge_01_lte);    		
    	}    	
    	
    	notiImage2.setVisibility(View.INVISIBLE);	    	
    	
    	notiLabel2 = new TextView(this);   
    	layout.addView(notiLabel2, new AbsoluteLayout.LayoutParams(notiBoxSize, notiBoxSize, WIDTH - notiBoxSize, HEIGHT - (notiBoxSize * 2)));
    	notiLabel2.setText("1");
    	notiLabel2.setTextColor(Color.WHITE);
    	notiLabel2.setGravity(Gravity.CENTER);
    	notiLabel2.setVisibility(View.INVISIBLE); 	    	
    }
    
    /**
     * Resets all six buttons to their "off" skin, so the click handler can then switch exactly one
     * to "on".
     */
    private void bottomButtonAllOff()
    {
    	if (type == 0)
    	{
    		bottomHome.setBackgroundResource(R.drawable.m_01_off);
    		bottomScience.setBackgroundResource(R.drawable.m_02_off);		    			    		
    		bottomBattle.setBackgroundResource(R.drawable.m_03_off);	    		
    		bottomUnit.setBackgroundResource(R.drawable.m_04_off);
    		bottomBuilding.setBackgroundResource(R.drawable.m_05_off);
    		bottomAliance.setBackgroundResource(R.drawable.m_06_off);
    	}
    	else if (type == 1)
    	{
    		bottomHome.setBackgroundResource(R.drawable.m_01_offx2);
    		bottomScience.setBackgroundResource(R.drawable.m_02_offx2);
    		bottomBattle.setBackgroundResource(R.drawable.m_03_offx2);
    		bottomUnit.setBackgroundResource(R.drawable.m_04_offx2);
    		bottomBuilding.setBackgroundResource(R.drawable.m_05_offx2);
    		bottomAliance.setBackgroundResource(R.drawable.m_06_offx2);
    	}
    	else if (type == 2)
    	{
    		bottomHome.setBackgroundResource(R.drawable.m_01_off_lte);
    		bottomScience.setBackgroundResource(R.drawable.m_02_off_lte);
    		bottomBattle.setBackgroundResource(R.drawable.m_03_off_lte);
    		bottomUnit.setBackgroundResource(R.drawable.m_04_off_lte);
    		bottomBuilding.setBackgroundResource(R.drawable.m_05_off_lte);
    		bottomAliance.setBackgroundResource(R.drawable.m_06_off_lte);
    	}    	 	    	
    }    
    
    /**
     * pauseTimers and resumeTimers act on every WebView in the process, not just this one. The
     * null check covers the no-network path, where no web view was built.
     */
    @Override
    protected void onResume() {
        super.onResume();        	
        if(webView != null){
            webView.resumeTimers();
        }
    }    

    @Override
	protected void onPause() {
		super.onPause();
		if(webView != null){
			webView.pauseTimers();
		}		
	}

    /**
     * OK finishes the activity; No only closes the dialog.
     */
    private void messageQuit(){
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    	
    	alertDialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
	    		
    	alertDialog.setTitle(R.string.app_name);
    	alertDialog.setMessage(R.string.quit);
	    		
    	alertDialog.show();
    }
    
    /**
     * Back never navigates within the page; it always offers to quit.
     */
    @Override
    public void onBackPressed(){
		messageQuit();
    }
   
    /**
     * The exit time is stored first, under this exact key spelling, which any reader must match.
     * Views are detached and their fields nulled, the web view is stopped and destroyed, and the
     * sound pool is released. An alarm is then scheduled, session cookies are dropped, and finally
     * the package restart and a GC are requested.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy(); 

    	long isOnDestoryTime = System.currentTimeMillis();
        SharedPreferences.Editor editor = _pref.edit();
        editor.putLong("isOnDestoryTime", isOnDestoryTime);
        
        editor.commit();
        
    	if(mframeAnimation != null){
    		mframeAnimation.stop();
    	}

    	if(backgroundImg != null)
    	{
    		layout.removeView(backgroundImg);
    	}
    	backgroundImg = null; 

    	if(progressImg != null)
    	{
    		layout.removeView(progressImg);
    	}    	
    	progressImg = null; 
    	
    	if(bottomBackground != null)
    	{
    		layout.removeView(bottomBackground);
    	}
    	bottomBackground = null;     	
    	    	    	
    	if(bottomHome != null)
    	{
    		layout.removeView(bottomHome);
    	}
    	bottomHome = null;
    	
    	if(bottomScience != null)
    	{
    		layout.removeView(bottomScience);
    	}
    	bottomScience = null;
    	    	
    	if(bottomBattle != null)
    	{    		
    		layout.removeView(bottomBattle);
    	}
    	bottomBattle = null;
    	
    	if(bottomUnit != null)
    	{    		    		
    		layout.removeView(bottomUnit);
    	}
    	bottomUnit = null;
    	
    	if(bottomBuilding != null)
    	{    		    		    		
    		layout.removeView(bottomBuilding);
    	}
    	bottomBuilding = null;
    	
    	if(bottomAliance != null)
    	{    		    		    		    		
    		layout.removeView(bottomAliance);
    	}
    	bottomAliance = null;
    	
    	if(notiImage != null)
    	{    		    		    		    		    		
    		layout.removeView(notiImage);
    	}
    	notiImage = null;
    	
    	if(notiLabel != null)
    	{    		
    		layout.removeView(notiLabel);
    	}
    	notiLabel = null;
    	
    	if(notiImage2 != null)
    	{    		    		
    		layout.removeView(notiImage2);
    	}
    	
    	notiImage2 = null;
    	
    	if(notiLabel2 != null)
    	{    		    		    		    		    		    		
    		layout.removeView(notiLabel2);
    	}
    	notiLabel2 = null;
    	
    	// The web view is detached from the layout before it is destroyed, and the field is nulled
    	// so no later callback reuses it.
    	if(webView != null){
	        layout.removeView(webView);
        	webView.stopLoading();
	    	webView.clearView();
	    	webView.freeMemory();
	    	webView.clearHistory();
	    	webView.destroy();
    	}
    	webView = null;    	    	    	    	

		if(soundPool != null){
			soundPool.release();
		}
		soundPool = null;
    	
		// getService with the same request code and intent returns an equal PendingIntent, and set
		// replaces any alarm with an equal one. Each exit therefore moves the single alarm to
		// three days after the latest exit.
		AlarmServiceOn();
		
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();			
		
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		am.restartPackage(getPackageName());		
		
    	System.gc();
	}
    
    /**
     * Delay of 60*60*24*3 = 259200 seconds. RTC_WAKEUP fires at that wall-clock time even if the
     * device is asleep, starting MyAlarmService.
     */
    private void AlarmServiceOn() {
    	
		Intent myIntent = new Intent(this, MyAlarmService.class);
		pendingIntent = PendingIntent.getService(this, 0, myIntent, 0);
		
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 60 * 60 * 24 * 3); // 3일

		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
    
    /**
     * Bridge that page script reaches as window.Android. Each method takes plain strings from the
     * page and acts on the activity's fields and views.
     */
    public class JavaScriptInterface {
    	Context mContext;
    	       	
    	JavaScriptInterface(Context c) {
            mContext = c;
        }  	       
        
        public void showToast(String toast) {
        	Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }   
        
        /**
         * A single OK button that only closes the dialog; the title and message come from the
         * page.
         */
        public void showAlert(String title, String message) {
			if(device_language == "en"){
				title = "Sell";
			}
			
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main.this);
	    	alertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();
	    		}
	    	});
	    		
	    	alertDialog.setTitle(title);
	    	alertDialog.setMessage(message);
	    		
	    	alertDialog.show();
        }
             
        /**
         * The tag must be numeric, or parseInt throws before any dialog appears. On OK, the
         * thousands digit picks the page and the remainder is the id: "1025" loads
         * unit.php?disband_id=25, "2007" loads building.php?disband_id=7, and "3001" or "999" does
         * nothing.
         */
        public void showConfirm(String title, String message, String tag) {
        	final int disband_id = Integer.parseInt(tag);
			if(device_language == "en"){
				title = "Sell";
			}
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main.this);
        	alertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.dismiss();	        				
        			if (disband_id / 1000 == 1)
        			{        				
        				webView.loadUrl("https://"+serverDNS+"/music_battle_and/unit.php?disband_id=" + disband_id % 1000);
        			}
        			else if (disband_id / 1000 == 2)
        			{	        				
        				webView.loadUrl("https://"+serverDNS+"/music_battle_and/building.php?disband_id=" + disband_id % 1000);
        			}
        		}
        	});
        	
        	alertDialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.dismiss();
        		}
        	});
	    		
        	alertDialog.setTitle(title);
        	alertDialog.setMessage(message);
	    		
        	alertDialog.show();
        }

        /**
         * OK only closes the dialog; No closes it and then loads the fixed building.php address
         * shown.
         */
        public void showConfirm2(String title, String message) {
			if(device_language == "en"){
				title = "Sell";
			}
        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main.this);
	    	alertDialog.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();	        				
	    		}
	    	});
	    	
	    	alertDialog.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			dialog.dismiss();	
	        		webView.loadUrl("https://"+serverDNS+"/music_battle_and/building.php?disband_id=?123");
	    		}
	    	});
	    		
	    	alertDialog.setTitle(title);
	    	alertDialog.setMessage(message);
	    		
	    	alertDialog.show();
        }        
        
        /**
         * Dispatches on the location string. The tests are separate ifs, but the names differ, so
         * at most one branch runs. Storing noti.php or noti2.php data shows nothing at once; the
         * badge appears on the next tab click through notiVisible or noti2Visible.
         * openURL_purchase.php is accepted and ignored.
         */
        public void showData(String location, String data) {
        	if (location.equals("noti.php"))
        	{
        		noti_data = data;
        	}

        	if (location.equals("noti2.php"))
        	{
        		noti_data2 = data;
        	}      
        	
        	if (location.equals("vib.php"))
        	{
        		if(isVib){
	        		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	        		vibrator.vibrate(500);
        		}
        	}          	
          	
        	if (location.equals("copy.php"))
        	{
	        	clipboard.setText(data);
	        	Toast.makeText(mContext, data, Toast.LENGTH_SHORT).show();              
        	}     
        	
        	if (location.equals("openURL.php"))
        	{
        		Uri uri = Uri.parse(data);
        		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        		startOutside(intent);
        	}           	
        	
        	if (location.equals("openURL_purchase.php"))
        	{
        		
        	}
        	
        	if (location.equals("openURL_mail.php"))
        	{
        		Uri uri = Uri.parse(data);
	     		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);        		
        		startOutside(intent);
        	}         
    	          	
        	// The data must be numeric, or parseInt throws before anything else runs. tid becomes
        	// a 14-digit GMT+9 timestamp, an underscore and the device id, with "_" and the phone
        	// digits appended when a number was found.
        	if (location.equals("payment.php"))
        	{
        		paymentData = Integer.parseInt(data);        
        		
        		String deviceId = telManager.getDeviceId();
    	       	Date today = new Date(System.currentTimeMillis());
    	        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    	        TimeZone timezone = TimeZone.getTimeZone("GMT+9");
    	        dateFormat.setTimeZone(timezone);        			           			                        			               		

    	        if(phoneNum != "0"){
    	        	deviceId += "_"+phoneNum;
    	        }
    	        tid = dateFormat.format(today)+"_"+deviceId;        		

        		// Only the amounts 10, 50, 120, 280, 800 and 1800 map to a product id. Any other
        		// amount leaves the id empty, and it is still passed on to requestPurchase.
        		String PID = "";
        		
				sendMojo = data;
				if (sendMojo.equals("10"))
				{       			
		        	PID = "o2jamhero.item.0010";
				}
				else if (sendMojo.equals("50"))
				{
					PID = "o2jamhero.item.0050";
				}
				else if (sendMojo.equals("120"))
				{
		        	PID = "o2jamhero.item.0120";
				}
				else if (sendMojo.equals("280"))
				{
		        	PID = "o2jamhero.item.0280";
				}
				else if (sendMojo.equals("800"))
				{
		        	PID = "o2jamhero.item.00800";
				}
				else if (sendMojo.equals("1800"))
				{
		        	PID = "o2jamhero.item.1800";
				}
				

				// The purchase result does not return here; it arrives later in
				// mTransactionHandler, which reads tid and sendMojo as set above.
				if (BillingHelper.isBillingSupported()) {
					BillingHelper.requestPurchase(mContext, PID);
					
				} else {
					Log.i(TAG, "Can't purchase on this device");
				}        		      		                	
        	}           	
        }
        
        /**
         * The value must be numeric, or parseInt throws before anything is saved. Zero turns the
         * named flag off and any other number turns it on. An unknown type changes no flag, yet
         * all four are still written, so values that navigation or notiVisible changed also get
         * persisted.
         */
        public void showDataSetting(String type, String value) {
        	int setting_value = Integer.parseInt(value);
        	
        	if (type.equals("is_sound"))
        	{
        		if (setting_value == 0)
        		{
        			isSound = false;        			
        		}
        		else
        		{
        			isSound = true;        			    			        			
        		}
        	}
        	else if (type.equals("is_vib"))
        	{
        		if (setting_value == 0)
        		{
        			isVib = false;        			
        		}
        		else
        		{
        			isVib = true;
        		}
        	}
        	else if (type.equals("is_noti_full"))
        	{
        		if (setting_value == 0)
        		{
        			isNoti = false;        			
        		}
        		else
        		{
        			isNoti = true;        			        			
        		}
        	}   	   
        	else if (type.equals("is_noti_news"))
        	{
        		if (setting_value == 0)
        		{
        			isNoti2 = false;        		
        		}
        		else
        		{
        			isNoti2 = true;        			
        		}
        	}
        	    	        	            	    	    
            SharedPreferences.Editor editor = _pref.edit();
            editor.putBoolean("isSound", isSound);
            editor.putBoolean("isVib", isVib);
            editor.putBoolean("isNoti", isNoti);
            editor.putBoolean("isNoti2", isNoti2);
            
            editor.commit();     	         	
        }             
        
        /**
         * Maps a file name to its loaded pool id; an unknown name leaves 0, and no sound plays.
         * The fail and lost effects also vibrate for 500 ms when vibration is on, even with sound
         * off.
         */
        public void showSoundPlay(String mp3){
        	int soundId = 0;
        	
            if (mp3.equals("effect_alarm.wav")) {
        		soundId = sound_effect_alarm;
        	} else if (mp3.equals("effect_boss_attack.wav")) {
        		soundId = sound_effect_boss_attack;
        	} else if (mp3.equals("effect_boss_s_attack.wav")) {
        		soundId = sound_effect_boss_s_attack;
        	}else if (mp3.equals("effect_boss_won.wav")) {
        		soundId = sound_effect_boss_won;
        	}else if (mp3.equals("effect_boss.wav")) {
        		soundId = sound_effect_boss;
        	}else if (mp3.equals("effect_click.wav")) {
        		soundId = sound_effect_click;
        	}else if (mp3.equals("effect_cong.wav")) {
        		soundId = sound_effect_cong;
        	}else if (mp3.equals("effect_fail.wav")) {
        		soundId = sound_effect_fail;
        	}else if (mp3.equals("effect_lost.wav")) {
        		soundId = sound_effect_lost;
        	}else if (mp3.equals("effect_master.wav")) {
        		soundId = sound_effect_master;
        	}else if (mp3.equals("effect_prize.wav")) {
        		soundId = sound_effect_prize;
        	}else if (mp3.equals("effect_success.wav")) {
        		soundId = sound_effect_success;
        	}else if (mp3.equals("effect_won.wav")) {
        		soundId = sound_effect_won;
        	}
        	
        	if(mp3.equals("effect_fail.wav") || mp3.equals("effect_lost.wav")){
        		if(isVib){
        			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        			vibrator.vibrate(500);
        		}
        	}
        	
			if (soundId!=0 && isSound)
			{
				playSound(soundId);
			}
			
			isShowSoundPlay = true;        			
			showSoundPlaySoundId = soundId;
        }
    }

	
	/**
	 * The pool allows 13 streams, one per effect loaded below. load is asynchronous, so a play
	 * request before loading completes can be silent. Each returned id is non-zero, which
	 * playSound relies on.
	 */
	private void initSound() {
		soundPool = new SoundPool(13, AudioManager.STREAM_MUSIC, 0);
		sound_effect_alarm = soundPool.load(this, R.raw.effect_alarm, 1);
		sound_effect_boss_attack = soundPool.load(this, R.raw.effect_boss_attack, 1);
		sound_effect_boss_s_attack = soundPool.load(this, R.raw.effect_boss_s_attack, 1);
		sound_effect_boss_won = soundPool.load(this, R.raw.effect_boss_won, 1);
		sound_effect_boss = soundPool.load(this, R.raw.effect_boss, 1);
		sound_effect_click = soundPool.load(this, R.raw.effect_click, 1);
	    sound_effect_cong = soundPool.load(this, R.raw.effect_cong, 1);
	    sound_effect_fail = soundPool.load(this, R.raw.effect_fail, 1);
	    sound_effect_lost = soundPool.load(this, R.raw.effect_lost, 1);
	    sound_effect_master = soundPool.load(this, R.raw.effect_master, 1);
	    sound_effect_prize = soundPool.load(this, R.raw.effect_prize, 1);
	    sound_effect_success = soundPool.load(this, R.raw.effect_success, 1);
	    sound_effect_won = soundPool.load(this, R.raw.effect_won, 1);
	    
	}
	
	/**
	 * Plays once at full left and right volume, lowest priority, no loop, normal rate; id 0 is
	 * ignored.
	 */
	public void playSound(int sound) {
		if (sound != 0) {
			soundPool.play(sound, 1, 1, 0, 0, 1);
		}
	}
	
	/**
	 * Builds the dialogs for the two ids above; each has a fixed Korean title and message and an
	 * OK button that only dismisses.
	 */
	public Dialog onCreateDialog(int id)
	{
	   Dialog dlg = null;
	   switch (id)
	   {
	   case nDlgBasic :
	    {
		     AlertDialog.Builder adb0 = new AlertDialog.Builder(this);
	      
		     adb0.setTitle("기본 아이템");
		     adb0.setMessage("기본 아이템 ");

		     adb0.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		    	 public void onClick(DialogInterface dialog, int which) {
		             dialog.dismiss();
		          }
		       });
		       
		     dlg = adb0.create();
	     }
	    break;
	    
	    case nDlgPayment :
	    {
	    	// 아이템 결제
	    	AlertDialog.Builder adb1 = new AlertDialog.Builder(this);
	      
	    	adb1.setTitle("유료 아이템");
	    	adb1.setMessage("유료 아이템 ");
	      
	    	adb1.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		    	 public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
		         }
		    });
	       
	    	dlg = adb1.create();
	    }
	    break;
	   } 
	     return dlg;
	}	

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs on that thread.
	 * It reads BillingHelper.latestPurchase, and a purchased item is reported with
	 * tid::AppID::yyyyMMdd(GMT+9)::market::sendMojo::phoneNum::order_id, encrypted and
	 * hex-encoded, through user/manager. A failed encryption sends an empty product_info. Either
	 * outcome ends in a toast.
	 */
	public Handler mTransactionHandler = new  Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "Transaction complete");
			Log.i(TAG, "Transaction status: "+BillingHelper.latestPurchase.purchaseState);
			Log.i(TAG, "Item purchased is: "+BillingHelper.latestPurchase.productId);
			Log.i(TAG, "Item purchased is: "+BillingHelper.latestPurchase.orderId);
			
		    if (BillingHelper.latestPurchase.isPurchased())
		    {
		       	Date today = new Date(System.currentTimeMillis());
		        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		        TimeZone timezone = TimeZone.getTimeZone("GMT+9");
		        dateFormat.setTimeZone(timezone);        			           			                        			                
		    	
		        order_id = BillingHelper.latestPurchase.orderId;
		        		        
	        	String payment_info = tid+"::"+AppID+"::"+dateFormat.format(today)+"::"+"market"+"::"+sendMojo+"::"+phoneNum+"::"+order_id; 
	    		String pro_payment_info = "";
	    		mcrypt = new MCrypt();
	    		try {
	    			pro_payment_info = MCrypt.bytesToHex( mcrypt.encrypt(payment_info) );
	    		} catch (Exception e) {
	    			e.printStackTrace();
	    		}
	        	
		    	
				webView.loadUrl("https://"+serverDNS+"/music_battle_and/user/manager?product_info=" + pro_payment_info);
        		
				Toast.makeText(getApplicationContext(), "결제 요청 완료", Toast.LENGTH_LONG).show();
		    }
		    else
		    {
		    	Toast.makeText(Main.this, "아이템 구매 실패", Toast.LENGTH_LONG).show();		    	
		    }
		}
	};
        	
	/**
	 * One listener serves all six buttons and tells them apart by identity. Each branch loads its
	 * tab page, resets all skins, lights its own button and refreshes badges. Home refreshes only
	 * the right badge, and the last button only the left, because their pages (user/main,
	 * recruit/main) clear the other badge as loading starts.
	 */
	private View.OnClickListener ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// playSound already ignores id 0; this check adds the user's sound setting.
			if(isSound){
				playSound(sound_effect_click);
			}
			
			webView.clearHistory(); // 히스토리 지움
			
			if(v == bottomHome) {
        		webView.loadUrl("https://"+serverDNS+"/music_battle_and/user/main");
						
				bottomButtonAllOff();				
				
	    		if (type == 0)
	    		{
	    			bottomHome.setBackgroundResource(R.drawable.m_01_on);
	    		}
	    		else if (type == 1)
	    		{
	    			bottomHome.setBackgroundResource(R.drawable.m_01_onx2);		    			
	    		}
	    		else if (type == 2)
	    		{
	    			bottomHome.setBackgroundResource(R.drawable.m_01_on_lte);		    			
	    		}		    		
	    		
	    		noti2Visible(noti_data2);	    		
    	   	} else if (v == bottomScience) {    
    	   		webView.loadUrl("https://"+serverDNS+"/music_battle_and/play/main");
								
				bottomButtonAllOff();				
				
	    		if (type == 0)
	    		{
	    			bottomScience.setBackgroundResource(R.drawable.m_02_on);
	    		}
	    		else if (type == 1)
	    		{
	    			bottomScience.setBackgroundResource(R.drawable.m_02_onx2);		    			
	    		}
	    		else if (type == 2)
	    		{
	    			bottomScience.setBackgroundResource(R.drawable.m_02_on_lte);		    			
	    		}		    		
	    		
	    		notiVisible(noti_data);
	    		noti2Visible(noti_data2);
	    	} else if (v == bottomBattle) {     	
	    		webView.loadUrl("https://"+serverDNS+"/music_battle_and/battle/main");
								
				bottomButtonAllOff();				
				
	    		if (type == 0)
	    		{
	    			bottomBattle.setBackgroundResource(R.drawable.m_03_on);
	    		}
	    		else if (type == 1)
	    		{
	    			bottomBattle.setBackgroundResource(R.drawable.m_03_onx2);		    			
	    		}
	    		else if (type == 2)
	    		{
	    			bottomBattle.setBackgroundResource(R.drawable.m_03_on_lte);		    			
	    		}		    		
	    		
	    		notiVisible(noti_data);
	    		noti2Visible(noti_data2);	    		
	    	} else if (v == bottomUnit) {       		
	    		webView.loadUrl("https://"+serverDNS+"/music_battle_and/gear/main");
								
				bottomButtonAllOff();				
				
	    		if (type == 0)
	    		{
	    			bottomUnit.setBackgroundResource(R.drawable.m_04_on);
	    		}
	    		else if (type == 1)
	    		{
	    			bottomUnit.setBackgroundResource(R.drawable.m_04_onx2);		    			
	    		}
	    		else if (type == 2)
	    		{
	    			bottomUnit.setBackgroundResource(R.drawable.m_04_on_lte);		    			
	    		}		    		
	    		
	    		notiVisible(noti_data);
	    		noti2Visible(noti_data2);	    		
	    	} else if (v == bottomBuilding) {      	
	    		webView.loadUrl("https://"+serverDNS+"/music_battle_and/business/main");
								
				bottomButtonAllOff();				
				
	    		if (type == 0)
	    		{
	    			bottomBuilding.setBackgroundResource(R.drawable.m_05_on);
	    		}
	    		else if (type == 1)
	    		{
	    			bottomBuilding.setBackgroundResource(R.drawable.m_05_onx2);		    			
	    		}
	    		else if (type == 2)
	    		{
	    			bottomBuilding.setBackgroundResource(R.drawable.m_05_on_lte);		    			
	    		}		    		
	    		
	    		notiVisible(noti_data);
	    		noti2Visible(noti_data2);	    		
	    	} else if (v == bottomAliance) {     	
	    		webView.loadUrl("https://"+serverDNS+"/music_battle_and/recruit/main");
								
				bottomButtonAllOff();				
				
	    		if (type == 0)
	    		{
	    			bottomAliance.setBackgroundResource(R.drawable.m_06_on);
	    		}
	    		else if (type == 1)
	    		{
	    			bottomAliance.setBackgroundResource(R.drawable.m_06_onx2);		    			
	    		}
	    		else if (type == 2)
	    		{
	    			bottomAliance.setBackgroundResource(R.drawable.m_06_on_lte);		    			
	    		}		    		
	    		
	    		notiVisible(noti_data);	    		
	    	}
		}
	};	
}
