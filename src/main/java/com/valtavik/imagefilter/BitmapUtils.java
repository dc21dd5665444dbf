/*
 * Static bitmap helpers for loading, blending and recolouring images. decodeSampledBitmap reads a
 * content Uri twice: first for bounds only, then for pixels at a sample size from
 * computeSampleSize. It then corrects orientation through ImageRotator and can rescale so the
 * shorter side meets the target. compositeBitmap, drawResourceCover and fillWhiteAlpha paint onto
 * the bitmap passed in. hueRotate and saturate return a new ARGB_8888 bitmap and recycle their
 * input, so callers must drop the old reference.
 */
package com.valtavik.imagefilter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.FloatMath;

import com.valtavik.storage.ImageRotator;
import com.valtavik.storage.ImageStorage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {
    
	/**
	 * Takes the smaller of floor(width/target) and floor(height/target) and raises it to at least
	 * 1. Above 8 it is rounded up to a multiple of 8, otherwise up to a power of two. For
	 * 4000x3000 and target 500, min(8, 6) = 6 becomes 8; for target 300, min(13, 10) = 10 becomes
	 * 16.
	 */
	private static int computeSampleSize(BitmapFactory.Options options,
            int targetSize) 
    {
		double w = options.outWidth;
        double h = options.outHeight;
        
        int minSize;
        // A target of -1 sets 128 here, but the else branch below always replaces it with 1, so -1
        // decodes at full size.
        if(targetSize == -1) minSize = 128;
        else minSize = (int)Math.min(Math.floor(w / targetSize), Math.floor(h / targetSize));
        if(minSize <= 0)
        {
        	minSize = 1;
        }
        else
        {
        	if(targetSize == -1) minSize = 1;
        }
    	if(minSize > 8)
    		minSize = ((minSize + 7) / 8) * 8;
    	else
    	{
    		// smallest power of two not below minSize
    		int sampleSize;
    		for(sampleSize = 1; sampleSize < minSize; sampleSize <<= 1);
    		minSize = sampleSize;
    	}

    	return minSize;
    }
	
	/**
	 * Returns null when photoUri is null or when opening or reading either stream throws.
	 */
	public static Bitmap decodeSampledBitmap(Context context, Uri photoUri, int targetSize, boolean restrict) 
	{
		Bitmap bitmap = null;
		if(photoUri != null)
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			InputStream stream = null;
			// Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the
			// sample size can be chosen before the real decode.
			options.inJustDecodeBounds = true;
			try
			{
				stream = context.getContentResolver().openInputStream(photoUri);
				BitmapFactory.decodeStream(stream, null, options);
				stream.close();
			}
			catch (FileNotFoundException e){e.printStackTrace(); return null;}
			catch (IOException e){e.printStackTrace(); return null;}
			catch (NullPointerException e){e.printStackTrace(); return null;}
			finally
			{
			        if (stream != null)
						try
						{
							stream.close();
						}
						catch(Exception e){e.printStackTrace();}
			}

			// Must be cleared before the second decode, or that decode would again return no
			// pixels.
			options.inJustDecodeBounds = false;
            options.inSampleSize = computeSampleSize(options, targetSize);
            
            // With restrict, when the sample would shrink the shorter side below the target, the
            // sample is lowered by one. A 3000-pixel shorter side with sample 8 gives 375 < 500,
            // so the sample becomes 7.
            if(restrict && Math.min(options.outHeight, options.outWidth) > targetSize)
            	if(Math.min(options.outHeight, options.outWidth) / options.inSampleSize < targetSize)
            		if(targetSize != -1)
            		{
            			if(options.inSampleSize > 1)
            				--options.inSampleSize;
            		}

	        try
	        {
				// The bounds pass consumed the first stream, so the Uri is opened again.
				stream = context.getContentResolver().openInputStream(photoUri);
				bitmap = BitmapFactory.decodeStream(stream, null, options);
				stream.close();
			}
			catch (FileNotFoundException e){e.printStackTrace(); return null;}
			catch (IOException e){e.printStackTrace(); return null;}
			catch (NullPointerException e){e.printStackTrace(); return null;}
			finally
			{
			        if (stream != null)
						try
						{
							stream.close();
						}
						catch(Exception e){e.printStackTrace();}
			}

			String sourcePath = ImageStorage.getPathFromUri(context, photoUri);
			if(sourcePath != null)
			{
				bitmap = ImageRotator.rotateBitmap(bitmap, sourcePath);
			}

			if(targetSize != -1)
			{
				if(restrict)
				if(bitmap != null)
				{
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();
					int minSize = Math.min(w, h);
					// Scales so the shorter side lands on the target and keeps the aspect ratio:
					// 600x800 with target 500 gives factor 1.2 and 500x666.
					if(minSize > targetSize)
					{
						double temp = 1.0 * minSize / targetSize; 
						w = (int)Math.floor(w / temp);
						h = (int)Math.floor(h / temp);
						bitmap = Bitmap.createScaledBitmap(bitmap, w , h, true);
					}
				}
			}
		}
        return bitmap;
	}
	
	/**
	 * Stretches all of srcBitmap over the whole of coverBitmap, blending with mode; coverBitmap is
	 * changed in place and must be mutable.
	 */
	public static void compositeBitmap(Bitmap srcBitmap, Bitmap coverBitmap, PorterDuff.Mode mode) 
	{
		Canvas c = new Canvas();
        c.setBitmap(coverBitmap);
        
        Paint paint = new Paint();
        
        PorterDuffXfermode xfer = new PorterDuffXfermode(mode);
        paint.setXfermode(xfer);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        Rect dst = new Rect(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight());
        Rect src = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        c.drawBitmap(srcBitmap, src, dst, paint);
    }
	
	public static void drawResourceCover(Context context, Bitmap coverBitmap, int resourceId, PorterDuff.Mode mode) 
	{	
		Canvas c = new Canvas();
        c.setBitmap(coverBitmap);

        Paint paint = new Paint();
        
        PorterDuffXfermode xfer = new PorterDuffXfermode(mode);
        paint.setXfermode(xfer);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        
        InputStream ins = context.getResources().openRawResource(resourceId);
        Bitmap srcBitmap = BitmapFactory.decodeStream(ins);
        try 
        {
			ins.close();
		} catch (IOException e) {e.printStackTrace();}
        
        Rect dst = new Rect(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight());
        
        if(coverBitmap.getWidth() > coverBitmap.getHeight())
        {
        	Matrix m = new Matrix();
        	m.postRotate(90);
        	srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), m, true);
        }
        
        // -- dimension fill check
        
        int destWidth = coverBitmap.getWidth();
        int destHeight = coverBitmap.getHeight();
        
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        
        float ratio1 = 1.0f * destWidth / srcWidth;
        float ratio2 = 1.0f * destHeight / srcHeight;
        
        // The larger ratio makes the resource cover the whole target and crops the overflow
        // evenly. A 1000x500 cover turns a 400x600 resource into 600x400, which gives ratio 1.667,
        // size 1000x667 and top -83, so about 83 rows are cut at top and bottom.
        float max = Math.max(ratio1, ratio2);
        
        float scaledWidth = srcWidth * max;
        float scaledHeight = srcHeight * max;
        
        float left = 0;
        float top = 0;
        
        left = (destWidth - scaledWidth) / 2f;
        top = (destHeight - scaledHeight) / 2f;

        float right = scaledWidth + left;
        float bottom = scaledHeight + top;
        
        RectF rectf = new RectF(left, top, right, bottom);
        
        // The fitted resource is first drawn plainly into a cover-sized temporary, so only the
        // final draw applies the Porter-Duff mode.
        Bitmap temp = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_8888);
              
        Canvas c2 = new Canvas(temp);
        
        // The scaling draw below uses a null paint, so this filter supplies its anti-aliasing and
        // bitmap filtering.
        c2.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        
        c2.drawBitmap(srcBitmap, null, rectf, null);
         
        c.drawBitmap(temp, new Rect(0, 0, temp.getWidth(), temp.getHeight()) , dst, paint);
        
        temp.recycle();
        System.gc();
    
    }
	
	/**
	 * Divides both sides by scale and floors them: 1000x750 by 2.5 gives 400x300. A scale of 1 or
	 * less returns the same object; otherwise the input is not recycled.
	 */
	public static Bitmap scaleDownBy(Bitmap bitmap, double scale) 
	{
		if(scale <= 1.0)
			return bitmap;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        
        h = (int)Math.floor(h / scale);
        w = (int)Math.floor(w / scale);
        
        bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);

        return bitmap;
	}
	
	public static void fillWhiteAlpha(Bitmap bitmap, float alphaTranslucentPercent) 
	{
		Canvas c = new Canvas();
        c.setBitmap(bitmap);
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        
        // The 0-100 percentage maps onto alpha 0-255 with truncation, so 40 gives 102; the default
        // paint blends the white over the existing pixels.
        paint.setColor(Color.argb((int)(1.0 * alphaTranslucentPercent / 100.0 * 255.0), 255, 255, 255));
        
        Rect dest = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        c.drawRect(dest, paint);
	}
	
	/**
	 * Always shifts hue by a fixed 10 degrees, clamped to -180..180, into a new bitmap and
	 * recycles the input.
	 */
	public static Bitmap hueRotate(Bitmap bitmap) 
	{
		Bitmap bitmapOut = Bitmap.createBitmap(bitmap.getWidth(),
		        bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		ColorMatrix cMatrix = new ColorMatrix();
		float degrees = 10;

	   		degrees = Math.min(180, Math.max(-180, degrees));
	   		setHue(cMatrix, degrees);

       Paint p=new Paint();
       ColorMatrixColorFilter ccf = new ColorMatrixColorFilter(cMatrix);
       p.setColorFilter(ccf);
	    Canvas c = new Canvas(bitmapOut);
	    c.drawBitmap(bitmap,0,0,p);
        
	    bitmap.recycle();
	    
        return bitmapOut;
	}
	
	/**
	 * Converts degrees to radians and post-concatenates a hue rotation onto colorMatrix, leaving
	 * the alpha row and column as identity; zero degrees leaves the matrix untouched.
	 */
	private static void setHue(ColorMatrix colorMatrix, float degrees) {
		degrees = (degrees  / 180) * (float)Math.PI;
	    if(degrees != 0) {
	      float cosval = FloatMath.cos(degrees);
	      float sinval = FloatMath.sin(degrees);

	      float[] mat = new float[] {
	          .213f + cosval * .787f - sinval * .213f, .715f - cosval * .715f - sinval * .715f, .072f - cosval * .072f + sinval * .928f, 0, 0,
	          .213f - cosval * .213f + sinval * .143f, .715f + cosval * .28500003f + sinval * .140f, .072f - cosval * .072f - sinval * .283f, 0, 0,
	          .213f - cosval * .213f - sinval * .787f, .715f - cosval * .715f + sinval * .715f, .072f + cosval * .928f + sinval * .072f, 0, 0,
	          0, 0, 0, 1, 0,
	          0, 0, 0, 0, 1
	      };
	      ColorMatrix tmpMat = new ColorMatrix(mat);
	      colorMatrix.postConcat(tmpMat);
	    }
	}
  
	/**
	 * The saturation factor is (strength + 100) / 200 * 4: -100 gives 0 (grey), -50 gives 1
	 * (unchanged), 0 gives 2 and 100 gives 4. The input is recycled.
	 */
	public static Bitmap saturate(Bitmap bitmap, float strength) 
	{
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap bitmapOut = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapOut);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		ColorMatrix matrix = new ColorMatrix();
		matrix.reset();
		matrix.setSaturation((float)((strength + 100.0d) / 200.0d * 4.0d));
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
		paint.setColorFilter(filter);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		
		bitmap.recycle();
		
		return bitmapOut;
	}
	
	public static Bitmap addWatermark(Bitmap bitmap, Bitmap watermark) {
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(),
			bitmap.getHeight(), bitmap.getConfig());
		result.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0f, 0f, null);
		// The mark's top-left sits 0.9 of its width left of the right edge and 0.8 of its height
		// above the bottom, so its last tenth and fifth are clipped. A 1000x800 image with a
		// 200x100 mark draws it at 820, 720.
		double right = result.getWidth()-watermark.getWidth()*4.5/5;
		double bottom = result.getHeight()-watermark.getHeight()*4.0/5;
		canvas.drawBitmap(watermark, (float) right, (float) bottom, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return result;
	}
	
	
}
