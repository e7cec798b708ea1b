/*
 * Guice-managed singleton that chooses one analytics backend at the first start call: the Flurry
 * implementation when initFlurry is true, otherwise the Google Analytics one. setMainActivity has
 * to come before start, because the stored activity is handed to the backend's start and stop.
 * Every logging call is forwarded unchanged while a backend exists and silently dropped before
 * start or after stop, and stop clears the backend so a later start can choose again.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class AnalyticsService
{
	// Flurry params & events
	public static String FLURRY_PARAM_PAGE_NUMBER = "Page Number";
	public static String FLURRY_EVENT_OWN_ADS_BUTTON_CLICKED = "Own Ads Button Clicked";
    public static String FLURRY_EVENT_TIMEZONE = "TimeZone";
    public static String FLURRY_EVENT_TIMEZONE_US = "TimeZoneUS";
    public static String FLURRY_PARAM_AD_IMAGE_NAME = "Ad Image Name";
    public static String FLURRY_PARAM_ZONE = "Zone";
    public static String FLURRY_EVENT_APPLICATION_SHELF_APP_STORE = "Application Shelf - Open App Store";
    public static String FLURRY_EVENT_APPLICATION_SHELF_INSTALLED = "Application Shelf - Open Installed App";
    public static String FLURRY_PARAM_APP_NUMBER = "App Number";
    public static String FLURRY_PARAM_APP_NAME = "App Name";
    public static String FLURRY_EVENT_TOTAL_INAPP_PURCHASE = "Total In-App Purchase";
    public static String FLURRY_EVENT_INAPP_PURCHASE_PREFIX = "In-App Purchase";
    public static String FLURRY_PARAM_INAPP_ACTION = "Action";
    public static String FLURRY_PARAM_NUM_SESSION_ACTIVATION = "Number of session from activation";
    public static String FLURRY_PARAM_SESSION_DURATION = "Session duration";
    public static String FLURRY_EVENT_APP_RATER_GOOGLE = "App Rater Google Play";
    public static String FLURRY_EVENT_APP_RATER_AMAZON = "App Rater Amzon";
    public static String FLURRY_VALUE_CANCELED_NO_INTERNET = "Canceled - no Internet connection";
   	public static String FLURRY_VALUE_PURCHASE_COMPLETED_AFTER_PURCHASE = "Purchase completed successfully - after purchase request";
    public static String FLURRY_VALUE_PURCHASE_COMPLETED_SUCCESSFUL = "Purchase completed successfully";
    public static String FLURRY_VALUE_PURCHASE_COMPLETED_ALREADY_ENTITLED = "Purchase already entitled";
    public static String FLURRY_VALUE_PURCHASE_INVALID_SKU = "Purchase failed due to invalid SKU";
    public static String FLURRY_VALUE_PURCHASE_FAILED = "Purchase failed";
    public static String FLURRY_VALUE_BILLING_NOT_SUPPORTED = "Google Play billing not supported";
    public static String FLURRY_EVENT_BACK_PRESSED = "Back Pressed";
    public static String FLURRY_PARAM_OPERATION_TYPE = "Operation Type";
    public static String FLURRY_VALUE_SHOW_EXIT_DIALOG = "show exit dialog";
    public static String FLURRY_VALUE_START_BOOKSHELF = "start bookshelf";
    public static String FLURRY_VALUE_HIDE_EXIT_DIALOG = "hide exit dialog";
    public static String FLURRY_EVENT_EXIT_DIALOG_YES = "exit dialog - user pressed yes";
    public static String FLURRY_EVENT_EXIT_DIALOG_NO = "exit dialog - user pressed no";
    public static String FLURRY_EVENT_SCREEN_RESOLUTION = "Screen Resolution";
    public static String FLURRY_PARAM_SCREEN_WIDTH = "Screen width";
    public static String FLURRY_PARAM_SCREEN_HEIGHT = "Screen height";
    public static String FLURRY_EVENT_DEVICE_INFO = "Device Info";
    public static String FLURRY_PARAM_DEVICE_IDIOM = "Device Idiom";
    public static String FLURRY_PARAM_DEVICE_MODEL = "Device Model";
    public static String FLURRY_PARAM_DEVICE_SYSTEM_VERSION = "System Version";
    public static String FLURRY_VALUE_DEVICE_IDIOM_TABLET = "Tablet";
    public static String FLURRY_VALUE_DEVICE_IDIOM_MINI_TABLET = "Mini Tablet";
    public static String FLURRY_VALUE_DEVICE_IDIOM_PHONE = "Phone";
    public static String FLURRY_EVENT_MUTE_ALERT = "Mute Pop-up Button Clicked";
    public static String FLURRY_PARAM_MUTE_ALERT_BUTTON = "Button Name";
    public static String FLURRY_VALUE_MUTE_ALERT_BUTTON_OK = "Ok";
    public static String FLURRY_VALUE_MUTE_ALERT_BUTTON_DONT_SHOW_AGAIN = "Don't Show Again";


    
    @Inject
    ApplicationService applicationService;
    
    /**
     * Set only through setMainActivity; start and stop pass it to the backend, so it must be
     * non-null before start.
     */
    Activity mainActivity;
    
    /**
     * Null until start and again after stop; the logging methods check this before forwarding.
     */
    private IAnalyticsInterface analytics = null;
    
    public void setMainActivity(Activity mainActivityIn) {
    	mainActivity = mainActivityIn;
    }
    
    public void start(final String appId, boolean initFlurry)
    {
        // Only the first call after construction or stop creates a backend; later calls, even with
        // a different appId or initFlurry, are ignored.
        if (analytics==null)
        {
        	if (initFlurry)
        	{
	            analytics = new AnalyticsFlurryService();
        	}
            else
            {
	            analytics = new AnalyticsGoogleService();
            }
            
            // The field is already assigned here, so if the backend's start fails, e.g. Flurry
            // catching an exception from a null activity, later start calls still do nothing until
            // stop.
            analytics.start(appId, mainActivity);
        }
    }
    
    public void logEvent(final String log,boolean timed)
    {
        // Calls made before start or after stop are dropped with no error and no queueing.
        if (analytics!=null)
        {
            analytics.logEvent(log, timed);
        }
    }
    
    public void logEventWithParam(final String log,final String key,final String value,boolean timed)
    {
    	if (analytics!=null)
    	{
    		analytics.logEventWithParam(log, key, value, timed);
    	}
    }
    
    /**
     * key and value are comma-separated lists paired by position; the backends differ, Flurry
     * keeping at most 10 pairs and swallowing errors, Google sending every pair and letting a
     * length mismatch throw to this caller.
     */
    public void logEventWithParams(final String log,final String key,final String value,boolean timed)
    {
    	if (analytics!=null)
    	{
    		analytics.logEventWithParams(log, key, value, timed);
    	}
    }
    
    public void logEventWithParam2(final String log,final String key,final String value,final String key2,final String value2,boolean timed)
    {
        if (analytics!=null)
        {
            analytics.logEventWithParam2(log, key, value, key2, value2, timed);
        }
    }
    
    public void logEventWithParam3(final String log,final String key,final String value,final String key2,final String value2,final String key3,final String value3,boolean timed)
    {
        if (analytics!=null)
        {
            analytics.logEventWithParam3(log, key, value, key2, value2, key3, value3, timed);
        }
    }
    
    /**
     * With the Google backend only an event earlier logged with timed=true under the same name
     * produces hits here.
     */
    public void endTimedEvent(final String log)
    {
        if (analytics!=null)
        {
            analytics.endTimedEvent(log);
        }
    }
    
    public void stop()
    {
    	if (analytics != null)
    	{
    		analytics.stop(mainActivity);
    		// Clearing the field lets a later start pick a backend again, possibly the other one,
    		// with whatever activity is then set.
    		analytics = null;
    	}
    }    
}
