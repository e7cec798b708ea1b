/*
 * Sends analytics to Google Analytics through a Tracker obtained in start, which must run before
 * any untimed call uses mTracker. Untimed calls send one event hit per key/value pair at once.
 * Timed calls instead store each pair with its start time in hashMap under the event name, and
 * endTimedEvent later turns every stored pair into a timing hit and drops the entry. stop does
 * nothing, so pending timed events stay in the map.
 */
package com.privotec.mobile.services;

import android.app.Activity;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AnalyticsGoogleService extends IAnalyticsInterface
{
    private Tracker mTracker;
    private GoogleAnalytics mInstance;
    /**
     * Pending timed events by name; one entry per parameter pair, with null key and value for an
     * event without parameters.
     */
    private HashMap<String, List<eventData>> hashMap = new HashMap<String, List<eventData>>();
    
    public void start(final String appId, Activity activity)
    {        
        mInstance = GoogleAnalytics.getInstance(activity);                
        mTracker = mInstance.getTracker(appId);
    }
    
    public void logEvent(final String log,boolean timed)
    {
        if (timed)
        {
            // Starting a timed event again under the same name discards the earlier start, so only
            // the latest start is measured.
            hashMap.remove(log);
            List<eventData> data = new ArrayList<eventData>();
            data.add(new eventData(null, null, System.currentTimeMillis()));
            hashMap.put(log, data);
        }
        else
        {
            // Untimed events go out immediately with the event name as category and value 1.
            mTracker.sendEvent(log, null, null, 1L);
        }
    }
    
    public void logEventWithParam(final String log,final String key,final String value,boolean timed)
    {
        if (timed)
        {
            hashMap.remove(log);
            List<eventData> data = new ArrayList<eventData>();
            data.add(new eventData(key, value, System.currentTimeMillis()));
            hashMap.put(log, data);
        }
        else
        {
            mTracker.sendEvent(log, key, value, 1L);
        }
    }
    
    public void logEventWithParams(final String log,final String key,final String value,boolean timed)
    {
		List<String> keys = Arrays.asList(key.split(","));
		List<String> values = Arrays.asList(value.split(","));
		if (timed)
        {
            hashMap.remove(log);
            List<eventData> data = new ArrayList<eventData>();
            // Unlike the Flurry variant there is no 10-pair cap and no try block: key "a,b,c" with
            // value "1,2" throws at i=2 after the old entry was removed and before the new list is
            // stored.
            for (int i=0; i<keys.size(); i++) {
            	data.add(new eventData(keys.get(i), values.get(i), System.currentTimeMillis()));
            }
            hashMap.put(log, data);
        }
        else
        {
        	// Pairs before a missing value have already been sent when the exception escapes.
        	for (int i=0; i<keys.size(); i++) {
        		mTracker.sendEvent(log, keys.get(i), values.get(i), 1L);
        	}
        }
    }
    
    public void logEventWithParam2(final String log,final String key,final String value,final String key2,final String value2,boolean timed)
    {
        if (timed)
        {
            hashMap.remove(log);
            List<eventData> data = new ArrayList<eventData>();
            data.add(new eventData(key, value, System.currentTimeMillis()));
            data.add(new eventData(key2, value2, System.currentTimeMillis()));
            hashMap.put(log, data);
        }
        else
        {
            mTracker.sendEvent(log, key, value, 1L);
            // Only the first hit of a multi-pair event carries value 1 and the rest 0, so the
            // summed value counts each call once.
            mTracker.sendEvent(log, key2, value2, 0L);
        }
    }
    
    public void logEventWithParam3(final String log,final String key,final String value,final String key2,final String value2,final String key3,final String value3,boolean timed)
    {
        if (timed)
        {
            hashMap.remove(log);
            List<eventData> data = new ArrayList<eventData>();
            data.add(new eventData(key, value, System.currentTimeMillis()));
            data.add(new eventData(key2, value2, System.currentTimeMillis()));
            data.add(new eventData(key3, value3, System.currentTimeMillis()));
            hashMap.put(log, data);
        }
        else
        {
            mTracker.sendEvent(log, key, value, 1L);
            mTracker.sendEvent(log, key2, value2, 0L);
            mTracker.sendEvent(log, key3, value3, 0L);
        }
    }
    
    public void endTimedEvent(final String log)
    {
        long endTime = System.currentTimeMillis();
        List<eventData> data = hashMap.get(log);
        if (data!=null)
        {
            for (int i=0;i<data.size();i++)
            {
                // Elapsed time is end minus the stored start, e.g. started at 10000 ms and ended
                // at 13500 ms gives 3500 ms; each pair becomes its own timing hit named by its key
                // and labelled by its value.
                mTracker.sendTiming(log, endTime - data.get(i).m_startTime, data.get(i).m_key, data.get(i).m_value);
            }
        }
        
        // Runs even with no entry, so ending an unknown or already ended event sends nothing.
        hashMap.remove(log);
    }
    
    public void stop(Activity activity)
    {
    }
}
