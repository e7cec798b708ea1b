package com.privotec.mobile.services;

/** One parameter of a timed event and the time it started. */
class eventData {
	String m_key;
	String m_value;
	long m_startTime;

	/**
	 * Start time in milliseconds. On end, the timing sent is the current time minus this value.
	 */
	eventData(String key, String value, long startTime) {
		m_key = key;
		m_value = value;
		m_startTime = startTime;
	}
}
