/*
 * Reads and writes images on external storage, in a folder the caller names at the storage root:
 * finished images go straight into it with timestamped names, and working copies go into its
 * hidden .temp subfolder. isSdCardMounted guards the write paths and posts a toast Runnable
 * through the optional Handler when storage is absent; save failures post error toasts the same
 * way. loadOriginImage uses the temp methods as a cache, trying origin.png first and decoding from
 * the Uri and rewriting origin.png only on a miss.
 */
package com.valtavik.storage;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;

import com.valtavik.imagefilter.BitmapUtils;
import com.valtavik.sketch.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageStorage {
	public static void clearTempDir(Context context, Handler mHandler, String folderName) {
        if (isSdCardMounted(context, mHandler)) {
            String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            String dir = sdcard + "/" + folderName + "/.temp";
			File tempDir = new File(dir);
			if (tempDir.exists()) {
				File[] files = tempDir.listFiles();
				// Only entries directly inside .temp are deleted; File.delete fails on a non-empty
				// subdirectory, and failed deletes are ignored.
				for (int i  = 0; i < files.length; i++) {
					File file = files[i];
					file.delete();
				}
			}
        }
	}

	public static boolean isSdCardMounted(Context context, Handler mHandler) {
	    String sdcard_mounted = Environment.MEDIA_MOUNTED;
	    String sdcard_state = Environment.getExternalStorageState();
	    boolean isSdcardMounted = sdcard_state.equals(sdcard_mounted);
	    // Checking the state has a side effect: a missing card posts NoSdCardToast to the Handler,
	    // or stays silent when the Handler is null.
	    if (!isSdcardMounted) {
	        // error, no sdcard mounted
	        if (mHandler != null) {
	            mHandler.post(new NoSdCardToast(context));
	        }
	    }
	    return isSdcardMounted;
	}
	
	public static Uri saveImage(Context context, Handler mHandler, Bitmap src, String folderName, Bitmap.CompressFormat format) {
		if (!isSdCardMounted(context, mHandler)) {
		    return null;
		}

		Uri uri = null;
		FileOutputStream fos = null;
		try {
			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			String dir = sdcard + "/" + folderName + "/";
			File file = new File(dir);
			if (!file.exists()) {
				// mkdir creates only one level, unlike the mkdirs used for the temp folder.
				file.mkdir();
			}
			String fileName = "SketchGuru_";
			// Example: a JPEG becomes SketchGuru_ plus the 14-digit timestamp plus .jpg, and any
			// other format gets .png. Two saves in the same second get the same name, so the later
			// one replaces the earlier file.
			String t = DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString();
			fileName += t;
			if( format == Bitmap.CompressFormat.JPEG ) {
				fileName +=  ".jpg";
			} else {
				fileName +=  ".png";
			}
			
			file = new File(dir + fileName);
			fos = new FileOutputStream(file);
			src.compress(format, 100, fos);
			fos.flush();
			fos.close();
			// The Uri is set only after the stream closes, so any exception leaves the result
			// null.
			uri = Uri.fromFile(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			String errorMessage = e1.getMessage();
			// Only IOException reaches the user as a toast; FileNotFoundException, raised when the
			// file can't be opened, is caught first and only printed.
			if (mHandler != null) {
			    mHandler.post(new SaveErrorToast(context, errorMessage));
			}
		} finally {
			if (fos != null) {
				try {
					// On the success path the stream is already closed, and closing it again has
					// no effect.
					fos.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return uri;
	}
	
	public static boolean saveTempImage(Context context, Handler mHandler, Bitmap bitmap, String folderName, String fileName) {
		long startTime = System.currentTimeMillis();
		boolean isSaveSucceeded = false;
		FileOutputStream fos = null;
		try {
			File file = null;
			// If storage is not mounted, file stays null and the FileOutputStream constructor
			// throws NullPointerException, which the catch below turns into a false result.
			if (isSdCardMounted(context, mHandler)) {
	            String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
	            String dir = sdcard + "/" + folderName + "/.temp";
				File path = new File(dir);
				if (path.exists() == false) {
					path.mkdirs();
				}
				file = new File(dir, fileName);
				if (file.exists()) {
					file.delete();
				}
			}
			fos = new FileOutputStream(file);
			// Temp images are always PNG, whatever extension fileName carries, and any earlier
			// copy was deleted above.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			isSaveSucceeded = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
			String errorMessage = e1.getMessage();
			if (mHandler != null) {
			    mHandler.post(new TempSaveErrorToast(context, errorMessage));
			}
		} catch (NullPointerException e1) {
		    e1.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		long endTime = System.currentTimeMillis();
		Log.d("AppUtils", "save temp image " + fileName + " time=" + (endTime - startTime));
		
		return isSaveSucceeded;
	}
	
	public static Bitmap loadTempImage(String folderName, String fileName, int minSideLength) {
		Bitmap bitmap = null;
		long startTime = System.currentTimeMillis();
		FileInputStream fis = null;
		try {
			String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
			String path = sdcard + "/" + folderName + "/.temp/" + fileName;
			// Loading checks no mount state; a missing file or missing storage simply leaves the
			// result null.
			boolean fileExists = (new File(path)).exists();
			if (fileExists) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// The first pass decodes bounds only, filling outWidth and outHeight without
				// allocating pixels, so a size mismatch costs no full decode.
				opt.inJustDecodeBounds = true;
				
				fis = new FileInputStream(path);
				BitmapFactory.decodeStream(fis, null, opt);
				fis.close();
				
				// The cached file is used only if its shorter side equals minSideLength exactly,
				// or when -1 accepts any size. For example, a 600x800 file matches 600 but not
				// 720, and in the second case null is returned.
				if (Math.min(opt.outHeight, opt.outWidth) == minSideLength
						|| minSideLength == -1) {
					fis = new FileInputStream(path);
					bitmap = BitmapFactory.decodeStream(fis);
					fis.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Returning from a catch skips the timing log, though finally still closes the stream.
			return bitmap;
		}
		catch (Exception e) {
			e.printStackTrace();
			return bitmap;
		}
		finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		long endTime = System.currentTimeMillis();
		Log.d("AppUtils", "load temp image " + fileName + " time=" + (endTime - startTime));
		
		return bitmap;
	}

	public static String getVersionName(Context context) {
		String version = "";
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = packInfo.versionName;
			// A missing or empty versionName and any lookup failure all yield an empty string,
			// never null.
			if (version == null || version.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
			version = "";
		}
		return version;
	}
	
    public static String getPathFromUri(Context context, Uri uri) {
        String result = null;
        if (uri == null) {
            result = null;
        } else {
            String scheme = uri.getScheme();
            // A file Uri carries the path directly; any other scheme is resolved by querying the
            // content resolver for the DATA column of the first row.
            if (scheme.equals("file")) {
                result = uri.getPath();
            } else {
                Cursor cursor = null;
                try {
                    String filePathColumns[] = 
                        {MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media._ID, 
                        MediaStore.Images.Media.TITLE, 
                        MediaStore.Images.Media.DISPLAY_NAME};
                    cursor = context.getContentResolver().query(uri, filePathColumns, null, null, null);
                    // A null cursor, a missing column or an empty result all throw inside the try
                    // and leave result null.
                    int _data = cursor.getColumnIndexOrThrow(filePathColumns[0]);
                    cursor.moveToFirst();
                    result = cursor.getString(_data);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) cursor.close();
                }
            }
        }
        return result;
    }
    
    public static Bitmap loadOriginImage(Activity activity, Handler mHandler, Uri uri, int minSideLength) {
        // origin.png in the temp folder named after the app serves as a cache of the decoded
        // original at the requested minSideLength.
        Bitmap origin = loadTempImage(activity.getString(R.string.app_name), "origin.png", minSideLength);
        if (origin == null) {
            origin = BitmapUtils.decodeSampledBitmap(activity, uri, minSideLength, true);
            // A failed temp save is ignored and the decoded bitmap is still returned; a null
            // bitmap makes the save fail inside its NullPointerException catch.
            saveTempImage(activity, mHandler, origin, activity.getString(R.string.app_name), "origin.png");
        }
        if (origin == null && mHandler != null) {
            mHandler.post(new OpenFileErrorToast(activity));
        }
        if (origin != null) {
            Log.d("SketchEdit", "minSideLenght = " + minSideLength + ", width * height = " + origin.getWidth() + " * " + origin.getHeight());
        }
        return origin;
    }
}
