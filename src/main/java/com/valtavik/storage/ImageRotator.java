/*
 * Corrects a decoded photo's orientation: rotateBitmap asks getExifRotation for the angle stored
 * in the image file's EXIF Orientation tag and, when it is non-zero, draws a rotated copy through
 * a Matrix. getExifRotation reaches android.media.ExifInterface only through reflection. Both
 * methods skip the EXIF step on ECLAIR and earlier, returning the bitmap untouched. Failures are
 * printed rather than thrown and count as no rotation.
 */
package com.valtavik.storage;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ImageRotator {

	public static Bitmap rotateBitmap(Bitmap originBitmap, String originImagePath) {
	    Bitmap bitmap = originBitmap;
	    try {
	        // A null or recycled input yields null rather than an exception, so callers must check
	        // the result.
	        if (originBitmap == null || originBitmap.isRecycled()) {
	            bitmap = null;
	        } else {
	            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR) {
	                int exifRotation = 0;
	                // An empty path skips the EXIF lookup and leaves the angle at 0, so the
	                // original bitmap comes back unchanged.
	                if (originImagePath.length() > 0)
	                    exifRotation = getExifRotation(originImagePath);
	                if (exifRotation > 0) {
	                    Matrix matrix = new Matrix();
	                    matrix.setRotate(exifRotation);
	                    // Example: Orientation 6 gives 90, so a 4000x3000 bitmap comes back as a
	                    // new 3000x4000 bitmap. Filtering is off, and originBitmap is not recycled
	                    // here, so the caller holds both.
	                    bitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), 
	                            originBitmap.getHeight(),
	                        matrix, false);
	                } else {
	                    bitmap = originBitmap;
	                }
	            } else {
	                bitmap = originBitmap;
	            }
	        }
	    } catch (VerifyError e) {
	        // The bitmap value reached so far is returned, which is originBitmap unless the
	        // rotation had already completed.
	        e.printStackTrace();
	    }
		return bitmap;
	}

    /**
     * Get exif rotation. Access jpg's tag to determine the picture taken. In
     * some mobile phone, set orientation parameters for the system, we need to
     * according to its data to create a new bitmap which rotated.
     * 
     * @param imagePath
     * @return exif rotation
     */
    private static int getExifRotation(String imagePath) {
        int degree = 0;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) {
            return 0;
        }
        try {
            // The class is looked up by name, so when it is absent the ClassNotFoundException
            // branch runs and the angle stays 0.
            Class exifInterfaceClass = Class.forName("android.media.ExifInterface");
            if (exifInterfaceClass != null) {
                Constructor exifInterfaceConstructor = exifInterfaceClass.getConstructor(new Class[] {
                    String.class
                });
                if (exifInterfaceConstructor != null) {
                    // The constructor reads the file; if reading fails, the error arrives wrapped
                    // in an InvocationTargetException and the angle stays 0.
                    Object exif = exifInterfaceConstructor.newInstance(imagePath);
                    if (exif != null) {
                        Method getAttribute = exif.getClass()
                                .getMethod("getAttribute", new Class[] {
                                    String.class
                                });
                        if (getAttribute != null) {
                            String orientation = (String) getAttribute.invoke(exif,
                                    "Orientation");
                            if (orientation != null) {
                                // Only the EXIF values 3, 6 and 8 map to the clockwise angles 180,
                                // 90 and 270; any other value, or a missing tag, leaves 0.
                                if (orientation.equals("3"))
                                {
                                    degree = 180;
                                } else if (orientation.equals("6"))
                                {
                                    degree = 90;
                                } else if (orientation.equals("8"))
                                {
                                    degree = 270;
                                }
                            }

                        }

                    }
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
