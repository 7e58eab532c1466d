/*
 * Central static access point for fonts, small app-private text files, asset checks and bitmaps.
 * Each font is created from an asset path looked up through SSActivity.string on its first request
 * and then cached in a static field, so later calls return the same Typeface. Text files live
 * under the application's data directory: getFile maps a relative path onto it and creates missing
 * folders, and both getFileContents and writeToFile go through it. Bitmaps are read from an
 * absolute file path or from the game's assets, with size-based sampling applied only below API
 * level 21, while loadBitmap hands URL images to Universal Image Loader.
 */
package managers;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.soldarix.sslib.R;

import common.BitmapUtil;
import common.F;

import engine.SSActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceManager {

	/**
	 * Lazily filled font cache; each field stays null until its getter first runs and is then
	 * reused for the life of the process.
	 */
	private static Typeface arialBlackFont = null;
	private static Typeface customFont = null;
	private static Typeface customFontBold = null;
	private static Typeface customSerifFont = null;
	private static Typeface customSerifFontBold = null;
	private static Typeface customLabelFont = null;

	
	/**
	 * Only requests a garbage collection; the cached font fields are not nulled, so those fonts
	 * stay referenced.
	 */
	public static void clear() {

		System.gc();
	}
	
	
	public static Typeface getArialBlackFont() {

		if (arialBlackFont == null) {
			// The key resolves to an asset path through SSActivity.string, and the same pattern
			// repeats in each font getter below.
			arialBlackFont = Typeface.createFromAsset(SSActivity.instance.getAssets(), SSActivity.string("FONT_ARIALBLACK_LOCATION"));
		}
		return arialBlackFont;
	}
	

	public static Typeface getFont() {

		if(customFont == null) {
			customFont = Typeface.createFromAsset(SSActivity.instance.getAssets(), SSActivity.string("FONT_DEFAULT_LOCATION"));
		}
		return customFont;
	}

	
	public static Typeface getBoldFont() {

		if(customFontBold == null) {
			customFontBold = Typeface.createFromAsset(SSActivity.instance.getAssets(), SSActivity.string("FONT_BOLD_LOCATION"));
		}
		return customFontBold;
	}	

	
	public static Typeface getSerifFont() {

		if(customSerifFont == null) {
			customSerifFont = Typeface.createFromAsset(SSActivity.instance.getAssets(), SSActivity.string("FONT_SERIF_LOCATION"));
		}
		return customSerifFont;
	}

	
	public static Typeface getSerifBoldFont() {

		if(customSerifFontBold == null) {
			customSerifFontBold = Typeface.createFromAsset(SSActivity.instance.getAssets(), SSActivity.string("FONT_SERIF_BOLD_LOCATION"));
		}
		return customSerifFontBold;
	}

	
	public static Typeface getLabelFont() {

		if(customLabelFont == null) {
			customLabelFont = Typeface.createFromAsset(SSActivity.instance.getAssets(), SSActivity.string("FONT_LABEL_LOCATION"));
		}
		return customLabelFont;
	}	
		
	
	/**
	 * Maps a relative path onto the app's data directory and creates any missing parent folders as
	 * a side effect, even when the caller only reads. For example "/saves/slot1.txt" loses its
	 * leading slash, the directory <dataDir>/saves/ is created by mkdirs, and the returned File is
	 * slot1.txt inside it.
	 */
	private static File getFile(String filepath) {
		
		String filesDir = SSActivity.instance.getApplicationInfo().dataDir.toString();		
		// Strips every leading slash so an absolute-looking path is still placed under the data
		// directory.
		while (filepath.startsWith("/")) {
			filepath = filepath.substring(1);
		}
		String fileDir = filesDir + "/";
		String[] pathElement = filepath.split("\\/");
		// The last segment is the file name; all earlier segments become nested directories.
		String filename = pathElement[pathElement.length-1];
		for (int i=0; i<pathElement.length-1; i++) {
			fileDir = fileDir + pathElement[i] + "/"; 
		}
		
		File fileToWriteTo = new File(fileDir);
		fileToWriteTo.mkdirs();
		fileToWriteTo	 = new File(fileToWriteTo, filename);
		
		return fileToWriteTo;
	}
	
	
	/**
	 * Returns the whole file as a String, or null when the file does not exist or reading throws;
	 * errors are printed, not propagated.
	 */
	public static String getFileContents(String filepath) {
		
		File file = getFile(filepath);
		String ret = null;

		if (file.exists()) {
			FileInputStream fin = null;
			
			try {
				fin = new FileInputStream(file);
				ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
		        // Copies in 1024-byte chunks until read returns -1, collecting the entire file in
		        // memory before converting it.
		        byte[] buffer = new byte[1024];
		        int count;
		        while ((count = fin.read(buffer)) != -1) {
		            fileContent.write(buffer, 0, count);
		        }
		        // Decodes with the platform default charset, matching the getBytes() call in
		        // writeToFile.
		        ret = new String(fileContent.toByteArray());
		        
			} catch (Exception e) {
				e.printStackTrace();
				
			} finally {
				if (fin != null) {
					try {
						fin.close();
						
					} catch (Exception e) {
						
					}
				}
			}
		}
		
		return ret;
	}


	/**
	 * Replaces the file's content with the string encoded in the platform default charset; write
	 * errors are only printed, so the caller receives no failure signal.
	 */
	public static void writeToFile(String filepath, String content) {
		
		File file = getFile(filepath);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		
		try {
			fos = new FileOutputStream(file);
			fos.write(content.getBytes());
			fos.flush();
			
		} catch (Exception e) {
			e.printStackTrace();
			
		} finally {
			if (fos != null) {
				try {
					fos.close();
					
				} catch (Exception e) {
					
				}
			}
		}				
	}
	
	
	/**
	 * Returns true only when the asset opens and yields at least one byte, so a missing asset, a
	 * zero-length asset or any exception all give false.
	 */
	public static boolean assetExists(String pathToFile) {
		
		try {
			AssetManager mngr = SSActivity.game.getAssetManager();
			InputStream is = mngr.open(pathToFile);
			try {
				if (is.read() >= 0) {
					return true;
				}
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
	

	public static Bitmap getAlphaBitmapUnscaled(String file) {

		return BitmapUtil.getAlphaBitmapFromAsset(file);
	}
	

	public static Bitmap getBitmapUnscaled(String file) {
		
		return BitmapUtil.getBitmapFromAsset(file);
	}
	
	
	/**
	 * Always takes the non-alpha path of decodeSampledBitmap.
	 */
	public static Bitmap getBitmap(String file, int width, int height) {
		return decodeSampledBitmap(false, file, width, height);
	}
	

		
	/**
	 * Decode a bitmap from an absolute file path or from the assets, sampled down to the requested width and height
	 * on older devices
	 * 
	 * @param useAlpha
	 * 			When true, nothing is decoded and null is returned
	 * @param filename
	 * 			Absolute file path (starting with "/") or asset path of the image
	 * @param reqWidth
	 * 			The requested width of the resulting bitmap
	 * @param reqHeight
	 * 			The requested height of the resulting bitmap
	 * @return The decoded bitmap, or null if it could not be decoded
	 */
	private static Bitmap decodeSampledBitmap(boolean useAlpha, String filename, int reqWidth, int reqHeight) {

		Bitmap bmp = null;

		if (!useAlpha) {
		    // On API 21 and later the image is decoded at full size, and reqWidth and reqHeight
		    // are not used.
		    if (Build.VERSION.SDK_INT >= 21) {
				InputStream is = null;
				try {
			    	// A leading slash selects the filesystem; anything else is opened as an asset
			    	// path.
			    	if (filename.startsWith("/")) {
			    		 is = new FileInputStream(filename);
			    	} else {
				    	AssetManager mngr = SSActivity.game.getAssetManager();
			    		is = mngr.open(filename);
			    	}
			        bmp = BitmapFactory.decodeStream(is);
			        
		        } catch (IOException e) {
		        	e.printStackTrace();
		        	
		        } finally {
		        	if (is != null) {
		        		try {
		        			is.close();
		        		} catch (Exception e) {
		        			
		        		}
		        	}
		        }

		    } else {
		    	InputStream is = null;
		        final BitmapFactory.Options options = new BitmapFactory.Options();
		        // The first pass reads only the dimensions into outWidth and outHeight, without
		        // allocating pixels.
		        options.inJustDecodeBounds = true;
		        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		        try {
			    	if (filename.startsWith("/")) {
			    		 is = new FileInputStream(filename);
			    	} else {
				    	AssetManager mngr = SSActivity.game.getAssetManager();
			    		is = mngr.open(filename);
			    	}
		            BitmapFactory.decodeStream(is, null, options);                
		            // The bounds pass consumed the stream, so it is closed and reopened from the
		            // same source before the real decode.
		            is.close();
		            is = filename.startsWith("/") ? new FileInputStream(filename) : SSActivity.game.getAssetManager().open(filename);
		            // The sample size has to be computed after the bounds pass and before
		            // inJustDecodeBounds is cleared.
		            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		            options.inJustDecodeBounds = false;
			        options.inPurgeable = true;
		            bmp = BitmapFactory.decodeStream(is, null, options);
		        	// A null result does not throw, so it is reported separately to F.debug along
		        	// with the file name.
		        	if (bmp == null) {
			        	F.debug("Bitmap == null", filename);
			        }
		            
		        } catch (Exception ioe) {
		        	ioe.printStackTrace();
		        	
		        } finally {
		        	if (is != null) {
	        			try {
	        				is.close();
	        			} catch (IOException ioex) {
	        			}
		        	}
		        }
		    }
		}
		return bmp;
	}
	

	/**
	 * Calculate a sample size value based on the target width and height
	 * 
	 * @param options
	 * 			The original bitmap's width and height
	 * @param targetWidth
	 * 			The targeted width
	 * @param targetHeight
	 * 			The targeted height
	 * @return A sample size value based on the ratio of the smaller raw dimension to its target
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int targetWidth, int targetHeight) {

        // get raw height and width
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        // Stays 1, meaning no down-sampling, when both raw dimensions fit within the target.
        int inSampleSize = 1;
        // see if sampling is necessary
        if (rawHeight > targetHeight || rawWidth > targetWidth) {
            // base the sample on the smaller dimension
            if (rawWidth > rawHeight) {
                // Example: a 1000x800 image with a 400x300 target is wider than tall, so 800/300 =
                // 2.67, which rounds to 3.
                inSampleSize = Math.round((float) rawHeight / (float) targetHeight);
            } else {
                inSampleSize = Math.round((float) rawWidth / (float) targetWidth);
            }
        }
        return inSampleSize;
    }
	
	/**
	 * Universal Image Loader fetches and sets the image asynchronously. The transparent drawable
	 * is shown while loading, for an empty URL and on failure, and results are cached both in
	 * memory and on disk.
	 */
	public static void loadBitmap(String url, ImageView imageView) {
	
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.transparent)
			.showImageOnFail(R.drawable.transparent)
			.showStubImage(R.drawable.transparent)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
			ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
