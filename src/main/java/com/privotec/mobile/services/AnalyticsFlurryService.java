/*
 * Forwards analytics calls to the Flurry agent: start opens a session for an app id, the log
 * methods record named events with string parameters as plain or timed events, endTimedEvent
 * closes a timed event by name, and stop ends the session. Every method except stop catches any
 * exception and only prints its stack trace, so a failing Flurry call never reaches the caller.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsFlurryService extends IAnalyticsInterface
{
    public void start(final String appId, Activity activity)
    {
        try
        {
            FlurryAgent.setLogEvents(true);
            // Uses the application context, not the activity itself; a null activity throws here
            // and is caught below, so no session is opened.
            FlurryAgent.onStartSession(activity.getApplicationContext(), appId);
            FlurryAgent.setLogEvents(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void logEvent(final String log,boolean timed)
    {
        try
        {
            FlurryAgent.logEvent(log,timed);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void logEventWithParam(final String log,final String key,final String value,boolean timed)
    {
        try {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        FlurryAgent.logEvent(log, map, timed);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void logEventWithParams(final String log, final String key, final String value, boolean timed) {
    	// Split into lists
    	try {

    		// Keys and values arrive as comma-separated strings paired by position, e.g. key "a,b"
    		// with value "1,2" gives {a=1, b=2}; extra value entries beyond the keys are ignored.
    		List<String> keys = Arrays.asList(key.split(","));
    		List<String> values = Arrays.asList(value.split(","));
    		
    		// Build Map
    		Map <String,String> paramsMap = new HashMap<String,String>();
    		// At most the first 10 pairs are sent. If key has more entries than value, values.get
    		// throws, e.g. key "a,b,c" with value "1,2" fails at i=2 and nothing is logged. A
    		// repeated key keeps its last value.
    		for (int i=0; i<keys.size() && i<10; i++) {
    			paramsMap.put(keys.get(i), values.get(i));
    		}
    		FlurryAgent.logEvent(log, paramsMap, timed);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public void logEventWithParam2(final String log,final String key,final String value,final String key2,final String value2,boolean timed)
    {
        try {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        // If key2 equals key, this put replaces value, so the event carries one parameter instead
        // of two.
        map.put(key2, value2);
        FlurryAgent.logEvent(log, map, timed);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void logEventWithParam3(final String log,final String key,final String value,final String key2,final String value2,final String key3,final String value3,boolean timed)
    {
        try {
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        map.put(key2, value2);
        map.put(key3, value3);
        FlurryAgent.logEvent(log, map, timed);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void endTimedEvent(final String log)
    {
        try {
        FlurryAgent.endTimedEvent(log);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    public void stop(Activity activity)
    {
        // Not wrapped in try like the other methods, so an exception from ending the session
        // reaches the caller.
        FlurryAgent.onEndSession(activity.getApplicationContext());
    }
}
