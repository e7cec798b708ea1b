/*
 * Downloads remote resources on a background worker thread and writes them to local files. Each
 * outcome is reported to native code through S3ServiceWrapperJni as fileLoaded, fileDoesntExist or
 * fileNotReachable. Guice injects the services and then calls internalInit, which builds the S3
 * client from configured keys and an endpoint and starts the worker. loadRemoteResource queues a
 * resource/path pair and wakes the worker. The worker fetches each key either through a CloudFront
 * domain by URL or from the S3 bucket, depending on configuration. A sentinel byte array lets
 * request return "object does not exist" through the same byte[] result.
 */
package com.privotec.mobile.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.privotec.mobile.core.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.io.FileUtils;
import org.cocos2dx.lib.Cocos2dxActivity;

@Singleton
public class S3Service {
	/**
	 * This sentinel is compared by content in runRequest, so a downloaded file whose bytes equal
	 * these is also treated as missing.
	 */
	static byte[] fileDoesNotExists =  { 52, 48, 52  };
    @Inject
    private ApplicationService applicationService;
	@Inject
	ConfigurationService configurationService;
	AmazonS3Client s3Service;
	/**
	 * True only when both keys are non-empty and an endpoint is configured. While false, every
	 * queued request is answered with fileNotReachable.
	 */
	boolean m_validConfiguration = false;
	/**
	 * Its monitor is used only for the worker's wait and notify. m_Queue's own monitor guards add
	 * and poll.
	 */
	SyncronizeObj m_Sync = new SyncronizeObj();
	Queue<requestData> m_Queue = new LinkedList<requestData>();
	
	@Inject
	public void internalInit() {
		try {
			String accessKey = configurationService.getAwsAccessKey();
			String secretKey = configurationService.getAwsSecretKey();		
			// A null key throws here and lands in the catch, which leaves m_validConfiguration
			// false.
			if (!accessKey.isEmpty() && !secretKey.isEmpty()) {		
				AWSCredentials credentials = new BasicAWSCredentials(accessKey, secretKey);
				s3Service = new AmazonS3Client(credentials);

				String endPoint = configurationService.getS3Endpoint();
				if (endPoint != null){
					s3Service.setEndpoint(endPoint);
					m_validConfiguration = true;
				}
			}
		} 
		catch (Exception Ex) {
			if (Cocos2dxActivity.LOG_ENABLE) System.out.println("S3Service::internalInit (Exception) - " + Ex.getMessage());
		}
		
		// The worker starts even when configuration failed, so queued requests still get a
		// fileNotReachable answer.
		executeThread();		
	}
	
	// Adds the common prefixes of the bucket's keys that start with prefix to output
	public void listObjectsInBucket(String prefix, String delimiter, List<String> output) {
		try {
			ListObjectsRequest request = new ListObjectsRequest();
			request.setBucketName(configurationService.getS3BucketName());
			request.setDelimiter(delimiter);
			request.setPrefix(prefix);
			// Errors are only printed, and output is left unchanged. An uninitialised client ends
			// in the generic catch.
			ObjectListing response = s3Service.listObjects(request);
			output.addAll(response.getCommonPrefixes());
		
		} catch (AmazonServiceException ex) {
			ex.printStackTrace();
		} catch (AmazonClientException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void remoteConfigurationUpdateDone() {
		S3ServiceWrapperJni s3wrapperJni = new S3ServiceWrapperJni();
		s3wrapperJni.notifyWrapper("remoteConfigUpdateDone", "");
	}
		
	private class requestData {
		public requestData(String resource, String path) {
			m_Resource = resource;
			m_Path = path;
		}
		
		String m_Resource;
		String m_Path;
	}
	
	private class SyncronizeObj {
		 public void doNotify ( ) {
		   synchronized (this)  {
		     notify ( );
		   }
		}
	
		// The queue is checked again under this lock, so a notify sent after the worker's first
		// check is not lost.
		public void doWait ( ) {
		    synchronized (this) {
		       try {
		         // A spurious wakeup or interrupt just returns to the worker loop, which checks
		         // the queue again.
		         if (m_Queue.isEmpty()) wait ( );
		        } catch (InterruptedException e) { } 
		     }
		}
	}
	
	void executeThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// There is no stop condition, so the worker runs for the life of the process.
				while (true) {
					if (m_Queue.isEmpty()) {
						m_Sync.doWait();					
					} else {
						requestData data;
						synchronized (m_Queue) {
							// poll returns null on an empty queue, and the null check below skips
							// that case.
							data = m_Queue.poll();										
						}
						
						if (data != null) {
							// Network availability is checked per request, so requests taken while
							// offline are answered with fileNotReachable, not retried.
							if (m_validConfiguration && hasNetwork()){
								runRequest(data.m_Resource, data.m_Path);					    			
							} else {
								S3ServiceWrapperJni s3wrapperJni = new S3ServiceWrapperJni();
								s3wrapperJni.notifyWrapper("fileNotReachable", data.m_Resource);
							}
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Returns the domain only when s3CloudFrontEnabled is "yes" (in any case) and
	 * s3CloudFrontDomain is non-empty. Otherwise it returns null, which selects the S3 path in
	 * request.
	 */
	String getCloudFrontDomain(){
		/** Get CloudFront ennablement flag **/
		/** yes - mean S3Client needs to download files via CloudFront **/
		/** in other case s3Server should be used **/
		String cloudFrontEnabled = configurationService.get("s3CloudFrontEnabled");
		String cloudFrontDomain = null;
		if (cloudFrontEnabled != null && !cloudFrontEnabled.isEmpty() && cloudFrontEnabled.equalsIgnoreCase("yes")){
			cloudFrontDomain = configurationService.get("s3CloudFrontDomain");
			if (cloudFrontDomain == null || cloudFrontDomain.isEmpty())
				cloudFrontDomain = null;
		}
		
		return cloudFrontDomain;
	}
	
	/**
	 * Returns the object's bytes, the fileDoesNotExists sentinel for a missing object, or null for
	 * any other failure.
	 */
	byte[] request(String key) {
		
		byte[] respond = null;		
		
		String cloudFrontDomain = getCloudFrontDomain();
		if (cloudFrontDomain != null){
			String url = cloudFrontDomain;
		    try {
		    	// The URL is the domain plus the key, with one slash inserted only if the domain
		    	// lacks one. For example, domain d and key a/b.png give d/a/b.png.
		    	if (!url.endsWith("/"))
		    		url+="/";
		    	url+=key;
		                       
			    URL myFileURL= new URL(url);      
			    
			      
			    InputStream response = myFileURL.openStream();
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); 
		        IOUtils.copy(response, outputStream);
		        respond = outputStream.toByteArray();
		    } catch (FileNotFoundException Ex) {
		    	String errorCode = Ex.getMessage();
				if (errorCode != null) {
					if (Cocos2dxActivity.LOG_ENABLE) System.out.println("S3Service::request (FileNotFoundException) - " + errorCode);
				}
				respond = fileDoesNotExists;
		    }
		    catch (Exception Ex) {
				String errorCode = Ex.getMessage();
				if (errorCode != null) {
					if (Cocos2dxActivity.LOG_ENABLE) System.out.println("S3Service::request (Exception) - " + errorCode);
				}
			}
		}
		else {
			String bucket = configurationService.getS3BucketName();
			GetObjectRequest request = new GetObjectRequest(bucket, key);
			try {
				S3Object response = s3Service.getObject(request);
				if (response != null) {
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); 
			        IOUtils.copy(response.getObjectContent(), outputStream);
			        respond = outputStream.toByteArray();
				}
			} catch (AmazonServiceException Ex) {
				String errorCode = Ex.getErrorCode();
				if (errorCode != null) {
					if (Cocos2dxActivity.LOG_ENABLE) System.out.println("S3Service::request (AmazonServiceException) - " + errorCode);
				}
				
				// The S3 path treats AccessDenied as a missing object, since that code is what
				// S3 returns for absent keys without list permission, and NoSuchKey with it.
				if (errorCode != null && (errorCode.equals("AccessDenied") || errorCode.equals("NoSuchKey"))) {
					respond = fileDoesNotExists;
				}
			} catch (AmazonClientException Ex) {
				String errorCode = Ex.getMessage();
				if (errorCode != null) {
					if (Cocos2dxActivity.LOG_ENABLE) System.out.println("S3Service::request (AmazonClientException) - " + errorCode);
				}
			} catch (Exception Ex) {
				String errorCode = Ex.getMessage();
				if (errorCode != null) {
					if (Cocos2dxActivity.LOG_ENABLE) System.out.println("S3Service::request (Exception) - " + errorCode);
				}
			}
		}
			
		return respond;
	}
	
	/**
	 * Callable from any thread and returns at once. The outcome arrives later as a wrapper
	 * notification for this resource.
	 */
	public void loadRemoteResource(String resource, String path) {
		synchronized (m_Queue) {
			m_Queue.add(new requestData(resource, path));
		}
	
		m_Sync.doNotify();
	}
	
	private void runRequest(String resource, String path) {
		byte[] response = request(resource);
		if (Cocos2dxActivity.LOG_ENABLE)
			System.out.println("loadRemoteResource: " + resource);
		// Both a null and an empty result count as unreachable.
		if (response != null && response.length > 0) {
			if (Arrays.equals(response, fileDoesNotExists)) {
				updateFileDoesNotExist(resource);
			} else {
			
			File file = new File(path);
			// Missing parent directories are created before the write.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			
		    try {
		    	FileUtils.writeByteArrayToFile(file, response);
				
				// fileLoaded is sent only after a successful write; an IOException is reported as
				// fileNotReachable.
				configurationService.fileLoaded(resource);
				new S3ServiceWrapperJni().notifyWrapper("fileLoaded", resource);
			} catch (IOException e) {
				e.printStackTrace();
				new S3ServiceWrapperJni().notifyWrapper("fileNotReachable", resource);
			}
		    }
		} else {
			S3ServiceWrapperJni s3wrapperJni = new S3ServiceWrapperJni();
	    	s3wrapperJni.notifyWrapper("fileNotReachable", resource);
		}	
	}
	
	private void updateFileDoesNotExist(String resource){
		configurationService.fileDoesNotExists(resource);
		new S3ServiceWrapperJni().notifyWrapper("fileDoesntExist", resource);
	}
	
	 /**
	  * Only checks that an active network exists; it does not check whether that network is
	  * connected.
	  */
	 public boolean hasNetwork() {
		 ConnectivityManager connectivityManager = (ConnectivityManager) applicationService.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	     NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	     return activeNetworkInfo != null;
	 }
}
