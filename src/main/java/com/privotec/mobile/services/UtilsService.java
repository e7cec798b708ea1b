/*
 * Bitmap helpers plus conversion between Android screen pixels and a fixed 1024x768 or 768x1024
 * design space. getBitmap and getBitmapPixels convert between ARGB int arrays and Bitmaps.
 * transformBitmapData decodes image bytes at reduced size, then scales, center-crops, optionally
 * mirrors, and rotates the image. On each call, the factor methods re-run injection and re-read
 * the display to fill the four size fields, which they then divide.
 */
package com.privotec.mobile.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.privotec.mobile.services.di.DI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

public class UtilsService {
	
	
	public Bitmap getBitmap(int[] data,int width, int height)
	{
		Log.d("getBitmap", "data.length = " + data.length);
		Bitmap result = Bitmap.createBitmap(data, width, height, Bitmap.Config.ARGB_8888);
		return result;
	}
	
	public int[] getBitmapPixels(Bitmap source)
	{
		// One int per pixel, read row by row with a stride equal to the width.
		int[] result = new int[source.getWidth() * source.getHeight()];
		source.getPixels(result, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
		return result;
	}
	
	
	public Bitmap transformBitmapData(
			InputStream imageData,
			Point targetSizeRotated,
			boolean frontFacingCamera,
			int rotation) throws IOException
		{
		
		// Copy image data from the stream to a byte array so we can reuse the data.
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte [bufferSize];
		while (true)
		{
			// Reads until end of stream. The stream is not closed here.
			int len = imageData.read(buffer);
			if (len == -1)
			{
				break;
			}
			
			byteBuffer.write(buffer, 0, len);
		}
		
		
		return transformBitmapData( byteBuffer.toByteArray(), 
									targetSizeRotated, 
									frontFacingCamera, 
									rotation );
	}
	
	
	public Bitmap transformBitmapData(
			byte[] imageData,
			Point targetSizeRotated,
			boolean frontFacingCamera,
			int rotation)
	{
		
		
		// Decode the source image at a quarter of its size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 4 divides each side by four, so a 2048x1536 image decodes to 512x384.
		options.inSampleSize = 4;
		Bitmap sourceImage = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);
		
		Matrix matrix = new Matrix();
		
		Point sourceImageSize = new Point(sourceImage.getWidth(), sourceImage.getHeight()); 
				
		// The rotation is applied only in the final createBitmap, after scaling and cropping, so
		// targetSizeRotated is measured before rotation.
		matrix.postRotate(rotation);

	
		Point scaledSize;
		Point thumbnailPoint;
		// A (0,0) target keeps the decoded size, which the crop below then uses as the target size.
		if (targetSizeRotated.x == 0 && targetSizeRotated.y == 0) {
			scaledSize = new Point(sourceImageSize.x, sourceImageSize.y);
			targetSizeRotated = sourceImageSize;
			thumbnailPoint = new Point(0, 0);
		} else if (sourceImageSize.x == targetSizeRotated.x && sourceImageSize.y == targetSizeRotated.y) { 
			scaledSize = new Point(targetSizeRotated.x, targetSizeRotated.y);
			thumbnailPoint = new Point(0, 0);
		} else {
		
			float xScaleFactor = (float)(targetSizeRotated.x) / sourceImageSize.x;
			float yScaleFactor = (float)(targetSizeRotated.y) / sourceImageSize.y;
			
			// Now cropping a center
			float scaleFactor;
			// The larger factor is used so the scaled image covers the target. For example, source
			// 512x384 and target 300x300 give factors 0.586 and 0.781. Scaling by 0.781 gives
			// 400x300, and since x is the smaller factor, the crop starts at x = (400-300)/2 = 50.
			if (xScaleFactor > yScaleFactor)
				scaleFactor = xScaleFactor;
			else
				scaleFactor = yScaleFactor;
			
			scaledSize = new Point( 
				(int)(sourceImageSize.x * scaleFactor),
				(int)(sourceImageSize.y * scaleFactor));
			
			thumbnailPoint = new Point(0, 0); 
			
			// When the two factors are equal, the image already matches the target shape and no
			// offset is needed.
			if (xScaleFactor > yScaleFactor)
				thumbnailPoint.y = (scaledSize.y - targetSizeRotated.y) / 2;
			
			else if (xScaleFactor < yScaleFactor)
				thumbnailPoint.x = (scaledSize.x - targetSizeRotated.x) / 2;
				
		}
		
		// Images from the front facing camera get a negative width to mirror them.
		if (frontFacingCamera)
			scaledSize.x *= -1;
		
		Bitmap scaledImage = Bitmap.createScaledBitmap(
				sourceImage,
				scaledSize.x,
				scaledSize.y,
				true);
		
		// Crops a target-sized region at thumbnailPoint from the scaled image and applies the
		// rotation matrix with filtering.
		Bitmap transformedImage = Bitmap.createBitmap (
			scaledImage,
			thumbnailPoint.x,
			thumbnailPoint.y,
			targetSizeRotated.x,
			targetSizeRotated.y,
			matrix,
			true);
		
		// Both intermediates are recycled unless the platform handed one back as the result;
		// transformedImage is the caller's to manage.
		if (sourceImage != transformedImage) sourceImage.recycle();
		if (scaledImage != transformedImage) scaledImage.recycle();
		
		return transformedImage;
	}
	
	/**
	 * The design size follows the current screen shape, and a square screen counts as portrait.
	 * The y axis is flipped. For example, on a 1280x800 screen, point (640,200) maps to (512,576).
	 */
	public static PointF androidToCocos( Context applicationContext, PointF point ) {
		DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics();
		
		int designWidth = 0;
		int designHeight = 0;
		if ( metrics.widthPixels > metrics.heightPixels ) {
			designWidth = 1024;
			designHeight = 768;
		} else {
			designWidth = 768;
			designHeight = 1024;
		}
		
		PointF res = new PointF(
				(point.x * designWidth) / metrics.widthPixels,
				((metrics.heightPixels - point.y) * designHeight) / metrics.heightPixels );
		
		return res;
	}
	
	@Inject
	private ConfigurationService mConfigurationService;
	
	private int mDesignWidth;
	private int mDesignHeight;
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * An injection failure is only logged, and mConfigurationService is then used as it stands.
	 */
	private void initializeWidthAndHeight(Context applicationContext) {
		
		try
		{
			Injector injector = DI.createInjector( applicationContext );
			injector.injectMembers( this );
		} catch( Exception e )
		{
			if (Cocos2dxActivity.LOG_ENABLE) 
				System.out.println( "UtilsService - Injector failed." );
		}
		
		
		DisplayMetrics metrics = applicationContext.getResources().getDisplayMetrics();
		
		if ( mConfigurationService.isLandscapeOrientation() ) {
			this.mDesignWidth = 1024;
			this.mDesignHeight = 768;
			// Sides are swapped to match the configured orientation, whatever the current
			// rotation. For example, with a portrait setup and metrics of 1920x1080, the screen
			// width is 1080 and the height is 1920.
			if ( metrics.heightPixels > metrics.widthPixels ) {
				this.mScreenWidth = metrics.heightPixels;
				this.mScreenHeight = metrics.widthPixels;
			} else {
				this.mScreenWidth = metrics.widthPixels;
				this.mScreenHeight = metrics.heightPixels;
			}
		} else {
			this.mDesignWidth = 768;
			this.mDesignHeight = 1024;
			if ( metrics.heightPixels > metrics.widthPixels ) {
				this.mScreenHeight = metrics.heightPixels;
				this.mScreenWidth = metrics.widthPixels;
			} else {
				this.mScreenHeight = metrics.widthPixels;
				this.mScreenWidth = metrics.heightPixels;
			}
		}
	}
	
	public PointF getFactorFromAndroidToCocos( Context applicationContext ) {
		this.initializeWidthAndHeight( applicationContext );
		
		PointF res = new PointF();
		// Float casts avoid integer division. For example, landscape on a 2048x1536 screen gives
		// 0.5 on both axes.
		res.x = (float)this.mDesignWidth / (float)this.mScreenWidth;
		res.y = (float)this.mDesignHeight / (float)this.mScreenHeight;
		return res;
	}
	
	public PointF getFactorFromCocosToAndroid( Context applicationContext ) {
		this.initializeWidthAndHeight( applicationContext );
		
		PointF res = new PointF();
		// Exact inverse of getFactorFromAndroidToCocos. For example, landscape on a 2048x1536
		// screen gives 2.0 on both axes.
		res.x = (float)this.mScreenWidth / (float)this.mDesignWidth;
		res.y = (float)this.mScreenHeight / (float)this.mDesignHeight;
		return res;
	}
}
