package com.privotec.mobile.services;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read from configuration.properties through RepositoryService, so a
 * downloaded copy overrides the bundled one.
 */
@Singleton
public class ConfigurationService {
	public static final String CONFIGURATION_FILE = "configuration.properties";

	private final RepositoryService mRepositoryService;
	/**
	 * volatile because load swaps in a whole new Properties object, so readers on other threads
	 * see either the old set or the new one.
	 */
	private volatile Properties mProperties = new Properties();
	private Activity mMainActivity;

	@Inject
	public ConfigurationService(RepositoryService repositoryService) {
		mRepositoryService = repositoryService;
		load();
	}

	private void load() {
		Properties properties = new Properties();
		// resolveFilename first copies the bundled asset into the files folder when no copy is
		// there yet.
		try (InputStream in = new FileInputStream(mRepositoryService.resolveFilename(CONFIGURATION_FILE))) {
			properties.load(in);
		} catch (IOException e) {
			// A missing or unreadable file leaves an empty set, and every get then returns null.
			System.out.println("ConfigurationService - no " + CONFIGURATION_FILE + ": " + e.getMessage());
		}
		mProperties = properties;
	}

	/** The value of key, or null when it is not set. */
	public String get(String key) {
		return mProperties.getProperty(key);
	}

	public boolean isLandscapeOrientation() {
		return "landscape".equals(get("orientation"));
	}

	public String getAwsAccessKey() {
		return get("awsAccessKey");
	}

	public String getAwsSecretKey() {
		return get("awsSecretKey");
	}

	public String getS3Endpoint() {
		return get("s3Endpoint");
	}

	public String getS3BucketName() {
		return get("s3BucketName");
	}

	public void setMainActivity(Activity activity) {
		mMainActivity = activity;
	}

	public void initAppsflyer() {
		String key = get("appsflyerKey");
		if (key != null) {
			AppsFlyerLib.getInstance().startTracking(mMainActivity.getApplication(), key);
		}
	}

	/** A downloaded configuration takes effect at once. */
	public void fileLoaded(String resource) {
		if (CONFIGURATION_FILE.equals(resource)) {
			load();
		}
	}

	/** A configuration gone from the server drops the downloaded copy: the bundled one is read again. */
	public void fileDoesNotExists(String resource) {
		if (CONFIGURATION_FILE.equals(resource)) {
			// Deleting the copy makes resolveFilename copy the bundled asset again on the next
			// load.
			new File(mRepositoryService.resolveFilename(CONFIGURATION_FILE)).delete();
			load();
		}
	}
}
