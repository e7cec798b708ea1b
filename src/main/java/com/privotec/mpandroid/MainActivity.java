/*
 * Hosts the Cocos2d-x game activity: it loads the native libraries, wires dependency-injected
 * platform services to itself in onCreate, and drives them through the Android lifecycle. Values
 * read from configurationService choose the screen orientation, the analytics backend, the
 * interstitial ad network and the Chartboost credentials. The ad overlay layout is built once per
 * instance, either on the first window focus change or at once in onCreate when an earlier
 * instance saved its state. Intents carrying a notification_id, whether they arrive at creation or
 * later through onNewIntent, are forwarded to a LocalNotificationCallback tagged with the path
 * that delivered them. Foreground state tracked in onResume and onPause backs isAppInBackGround.
 */
package com.privotec.mpandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.privotec.mobile.services.AdMobInterstitialAdGeneratorService;
import com.privotec.mobile.services.AnalyticsService;
import com.privotec.mobile.services.AppLauncherService;
import com.privotec.mobile.services.AppRaterService;
import com.privotec.mobile.services.ApplicationService;
import com.privotec.mobile.services.AudioManagerService;
import com.privotec.mobile.services.CameraService;
import com.privotec.mobile.services.ChartboostServiceImpl;
import com.privotec.mobile.services.ConfigurationService;
import com.privotec.mobile.services.CopaHelper;
import com.privotec.mobile.services.EmailComposerService;
import com.privotec.mobile.services.InterstitialAdGeneratorService;
import com.privotec.mobile.services.KeyValueStorage;
import com.privotec.mobile.services.LanguageService;
import com.privotec.mobile.services.LocalNotificationCallback;
import com.privotec.mobile.services.LocalNotificationReceiver;
import com.privotec.mobile.services.LocalNotificationService;
import com.privotec.mobile.services.MoPubInterstitialAdGeneratorService;
import com.privotec.mobile.services.NotificationService;
import com.privotec.mobile.services.UserDataService;
import com.privotec.mobile.services.VideoPlayerService;
import com.privotec.mobile.services.XmlService;
import com.privotec.mobile.services.di.DI;
import com.privotec.mobile.services.webview.WebViewService;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity 
{	
	/**
	 * Request code for the web view activity; onActivityResult sends results with this code to
	 * webViewService instead of the superclass.
	 */
	public static final int WEBVIEW_ACTIVITY_INTENT_REQUESTCODE = 1;
	
	@Inject KeyValueStorage         mKeyValueStorage;
	@Inject LocalNotificationService mLocalNotificationService;
	@Inject InterstitialAdGeneratorService mInterstitialAdGeneratorService;
	@Inject EmailComposerService	mailService;
	@Inject CameraService			cameraService;
	@Inject VideoPlayerService	videoPlayerService;
	@Inject AudioManagerService		audioManagerService;
	@Inject ApplicationService	applicationService;
	@Inject ConfigurationService configurationService;
	@Inject UserDataService 		userDataService;
	@Inject WebViewService			webViewService;
	@Inject AppRaterService 		appRaterService;
	@Inject AnalyticsService 		analyticsService;
	@Inject LanguageService 		languageService;
	@Inject AppLauncherService 		appLauncherService;
	
	@Inject ChartboostServiceImpl 	mChartboostService;
	@Inject NotificationService		notificationService;
	
	/**
	 * Runs once per process when the class is initialized, before the first onCreate, loading the
	 * four libraries in the order listed.
	 */
	static 
	{
        System.loadLibrary("cocos2d");
        System.loadLibrary("lua");
        
        System.loadLibrary("box2d");
        System.loadLibrary("game");
	}
	
	/**
	 * Per-instance guard so that initRelativeLayout builds the layout and starts ads only once,
	 * even though window focus changes many times.
	 */
	private boolean mAdsStarted = false;
	/**
	 * True between onResume and onPause, and read through isAppInBackGround.
	 */
	private boolean mIsForeground = false;
	
	public boolean isForeground()
	{
		return mIsForeground;
	}
	
	/*
	 * handleNotification
	 * 
	 *  if the app was opened by a local notification, we catch it, and send it to the 
	 *  local notification service.
	 */
	public static void handleNotification(Intent i, int owner)
	{
		// Only intents whose extras carry a notification_id are forwarded; extra_params and
		// notification_message may be absent and are then passed on as null. Any exception,
		// including one thrown by the callback, is printed and swallowed, so a malformed intent
		// does not abort onCreate or onNewIntent.
		try
        {
	        if (i != null)
	        {
	        	Bundle bundle = i.getExtras();
	        	if (bundle != null)
	        	{
	        		String notificationId = bundle.getString("notification_id");
	        		if (notificationId != null)
	        		{
		        		String userData       = bundle.getString("extra_params");
		        		String notificationMessage = bundle.getString("notification_message");
		        		
		        		LocalNotificationCallback callbackObject = new LocalNotificationCallback();
		        		callbackObject.notificationTapped(notificationId ,notificationMessage,userData, owner);
	        		}
	        	}
	        }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
	}
	
	@Override
	protected boolean isAppInBackGround()
	{
		return !isForeground();
	}
	
    @Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    	
    	// Owner value 2 marks a notification delivered to an instance that is already running, as
    	// opposed to the 1 passed from onCreate.
    	int INSTANCE_OWNER_RUNNING = 2;
    	handleNotification(intent, INSTANCE_OWNER_RUNNING);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		
		try
		{
		    // The injector is built from the application context rather than from the activity,
		    // and then fills this instance's @Inject fields.
		    Injector injector = DI.createInjector(getApplicationContext());
	        injector.injectMembers(this);
		}
		catch (Exception e)
		{
			if (Cocos2dxActivity.LOG_ENABLE)
			{
				System.out.println("MainActivity - Injector failed.");
			}
		}
		// Every service receives this activity before any later step uses it;
		// LocalNotificationReceiver and XmlService are set through static methods on their
		// classes.
		appLauncherService.setMainActivity(this);
		mailService.setMainActivity(this);
		cameraService.setMainActivity(this);
		audioManagerService.setMainActivity(this);
		webViewService.setMainActivity(this);
		mLocalNotificationService.setMainActivity(this);
		LocalNotificationReceiver.setMainActivity(this);
		XmlService.setMainActivity(this);
		mKeyValueStorage.setMainActivity(this);
		// Reads the renderer of mGLSurfaceView, so it relies on super.onCreate having run first.
		mailService.setScreenShotInterface(mGLSurfaceView.getRenderer());
		
		// Routes the hardware volume keys to the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initAppRater();
		// configurationService gets the activity before initAppsflyer and before any
		// configurationService.get call further down.
		configurationService.setMainActivity(this);
		configurationService.initAppsflyer();
		
		// Analytics starts here so the Device Info event is sent; the start in onStart is then ignored.
		startAnalytics();
		// Device info event: the idiom from the screen diagonal (see getDeviceIdiom), the device
		// model and the OS release string, logged with the final flag false.
		analyticsService.logEventWithParam3(AnalyticsService.FLURRY_EVENT_DEVICE_INFO, AnalyticsService.FLURRY_PARAM_DEVICE_IDIOM,
				   			                                         getDeviceIdiom(),
				   			                                         AnalyticsService.FLURRY_PARAM_DEVICE_MODEL                ,
				   			                                         android.os.Build.MODEL                   , 
				   			                                         AnalyticsService.FLURRY_PARAM_DEVICE_SYSTEM_VERSION       ,
				   			                                         android.os.Build.VERSION.RELEASE         , 
				   			                                         false);             
		
		// start Chartboost
		mChartboostService.onCreate(this, configurationService.get("chartboostId") , configurationService.get("chartboostSignature"));
		
		// Any value other than exactly "landscape", including a missing key, locks the screen to
		// portrait.
		String orientation = configurationService.get("orientation");
		if ((orientation != null) && orientation.equals("landscape"))
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		}
		else
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Runs before the saved-state branch below, so any delegate is already in place before
		// handleAds is called.
		initInterstitialAdGeneratorService();
		
		// mActivityDestroyed is static, so it carries over from the instance that saved its state;
		// the new instance clears it and builds the layout and ads at once instead of waiting for
		// onWindowFocusChanged.
		if (mActivityDestroyed)
		{
			mActivityDestroyed = false;
			initRelativeLayout();
			handleAds();
		}
		
		int INSTANCE_OWNER_NEW = 1;
		// Owner 1 marks the intent that created this instance.
		handleNotification(this.getIntent(), INSTANCE_OWNER_NEW);
	}
	
	private void initInterstitialAdGeneratorService() 
	{
		// Without interstitialAdKey no delegate is set. With it, an adsProvider of exactly "moPub"
		// picks MoPub, and any other value, or none at all, picks AdMob.
		String interstitialAdKey = configurationService.get("interstitialAdKey");
		if (interstitialAdKey != null)
		{
			String adsProvider = configurationService.get("adsProvider");
			if ((adsProvider != null) && adsProvider.equals("moPub"))
			{
				mInterstitialAdGeneratorService.setDelegate(new MoPubInterstitialAdGeneratorService(this, interstitialAdKey));
			}
			else 
			{
				mInterstitialAdGeneratorService.setDelegate(new AdMobInterstitialAdGeneratorService(this, interstitialAdKey));
			}
		}
	}

	private void initAppRater() 
	{
		appRaterService.setMainActivity(this, mHandler, applicationService, configurationService);
	}

	private void startAnalytics()
	{
		analyticsService.setMainActivity(this);
		// Flurry takes precedence: if flurryAppId is set it is started with flag true, otherwise
		// googleAnalyticsId is started with flag false. If neither is configured, analytics is not
		// started, though setMainActivity has still been called.
		String flurryAppId = configurationService.get("flurryAppId");
		String googleAnalyticsId = configurationService.get("googleAnalyticsId");
		if (flurryAppId != null)
		{
			analyticsService.start(flurryAppId, true);
		}
		else if (googleAnalyticsId != null)
		{
			analyticsService.start(googleAnalyticsId, false);
		}
	}
	
	private void stopAnalytics()
	{
		analyticsService.stop();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// chartboost
		mChartboostService.onStart();
		
		// Any open web view is closed each time the activity becomes visible again.
		webViewService.closeWebView();
		
		// analytics
		startAnalytics();
		CopaHelper cp = new CopaHelper();
        cp.writeAnalitics();		
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		mChartboostService.onStop();
		// Stops analytics on every onStop, pairing with the start in onStart, so sessions follow
		// the activity's visibility.
		stopAnalytics();
	}
	
	/**
	 * Static, so the flag outlives this instance and is read by the next onCreate in the same
	 * process.
	 */
	private static boolean mActivityDestroyed = false;
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		mActivityDestroyed = true;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	@Override 
    public void onWindowFocusChanged(boolean hasFocus) 
	{
        super.onWindowFocusChanged(hasFocus);
        // Called on every focus change, whether focus is gained or lost, but initRelativeLayout
        // does its work only the first time for each instance.
        initRelativeLayout();
    }
	
	private void initRelativeLayout()
	{
		// mAdsStarted is set before the work, so a later call during the same instance returns at
		// once. The overlay RelativeLayout fills its parent and is added to mFramelayout before
		// super.initAds runs.
		if (mAdsStarted == false)
		{
			mAdsStarted = true;
			
			initAdGeneratorService();
			mRelativeLayout = new RelativeLayout(this);
			
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mRelativeLayout.setLayoutParams(rlParams);
			
			mFramelayout.addView(mRelativeLayout);
			
			super.initAds();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();		
		mIsForeground = false;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// The interstitial service is resumed before mIsForeground turns true; onPause clears the
		// flag after super.onPause.
		mInterstitialAdGeneratorService.onResume();
		
		mIsForeground = true;
	}
	
	/**
	 * Thresholds in whole inches for getDeviceIdiom: below 6 is a phone, 6 or 7 is a mini tablet,
	 * and 8 and above is a tablet.
	 */
	public static final int MINI_TABLET_INCHES = 8;
	public static final int PHONE_MAX_INCHES = 6;
	private int getScreenInches()
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		// The diagonal in inches comes from each pixel dimension divided by its density. Example:
		// 1080 x 1920 pixels at 440 dpi gives 2.45 and 4.36 inches, and sqrt(6.02 + 19.04) is
		// about 5.01.
		double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		double screenInches = Math.sqrt(x+y);
		
		// The cast truncates, so 5.01 becomes 5 (a phone), and a 7.9 inch diagonal counts as 7 and
		// is reported as a mini tablet rather than a tablet.
		return (int)screenInches;
	}
	
	private String getDeviceIdiom()
	{
		int inches = getScreenInches();
		
		if (inches < PHONE_MAX_INCHES)
		{
			return AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_PHONE;
		}
		else if (inches < MINI_TABLET_INCHES)
		{
			return AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_MINI_TABLET;
		}
		else 
		{
			return AnalyticsService.FLURRY_VALUE_DEVICE_IDIOM_TABLET;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
			// Results for the web view request are consumed here and are not passed to
			// super.onActivityResult.
			case MainActivity.WEBVIEW_ACTIVITY_INTENT_REQUESTCODE:
				webViewService.onWebViewClosed();
				break;
	
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/*
	 * mute alert
	 */
	public void displayMuteAlert(final String title, 
                                 final String text,
                                 final String okButton,
                                 final String helpButton,
                                 final String dontShowAgainButton)
	{
		// dialog creation is wrapped in try/catch so a failure does not crash the app
		final MainActivity activity = this;
		// The dialog is built and shown on the UI thread, so this method can be called from a
		// thread that is not the UI thread.
		activity.runOnUiThread(new Runnable() 
		{  
			@Override
			public void run() 
			{
				try
				{
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
					{
				        @Override
				        public void onClick(DialogInterface dialog, int which) 
				        {
				        	String buttonName = null;
				        	
				            // Only the OK and don't-show-again buttons are set, so any other value
				            // leaves buttonName null and logs nothing. The negative button stores
				            // show_mute_alert as "0" and saves it before logging.
				            switch (which)
				            {
				            	case DialogInterface.BUTTON_POSITIVE:
				            		
				            		buttonName = AnalyticsService.FLURRY_VALUE_MUTE_ALERT_BUTTON_OK;
				                	break;
		
				 
				            	case DialogInterface.BUTTON_NEGATIVE:
				            
				                	userDataService.put("show_mute_alert", "0");
				                	userDataService.save();
				                	
				                	buttonName = AnalyticsService.FLURRY_VALUE_MUTE_ALERT_BUTTON_DONT_SHOW_AGAIN;
				                	break;
				            }
				            
				            if (buttonName != null)
				            {
				            	analyticsService.logEventWithParam(AnalyticsService.FLURRY_EVENT_MUTE_ALERT, 
	   				        		 					 		   AnalyticsService.FLURRY_PARAM_MUTE_ALERT_BUTTON, 
	   				        		 					 		   buttonName, 
   				        		 					 		   false);
				            }
				        }
					};
					
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder
						.setTitle(title)
						.setMessage(text)
						.setPositiveButton(okButton, dialogClickListener)
						.setNegativeButton(dontShowAgainButton, dialogClickListener)
					.show();
				}
				catch (Exception e)
				{
					System.out.println("mainActivity - displayMuteAlert failed: " + e.getMessage());
				}
			}
		});
	}
}
