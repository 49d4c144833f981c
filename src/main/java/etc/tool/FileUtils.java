/*
 * Static file helpers for an Android app: recursive deletion, copying and reading files, choosing
 * external or internal app storage, saving bitmaps as JPEG and videos by copy, and bounding cache
 * directories. Each method that takes a Context to clear, trim, list or log a cache first checks
 * that the cache path has at least 15 characters (more than 15 for clearSavedFiles) before
 * touching it. Methods that remove whole trees delete children before their parent, because
 * File.delete only removes an empty directory. Most failures are logged or swallowed and reported
 * through return values rather than thrown.
 */
package etc.tool;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.config.AppConfig;

import com.utils.ImageCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {


    private static final String TAG = "FileUtils";
    /**
     * Running-total threshold for trimImageCache; once the total reaches it, that file and every
     * later file it sees are deleted.
     */
    private static final long CACHE_LIMIT_LARGE = 15728640; // 15 MB
    /**
     * Same threshold role for trimCachedFiles.
     */
    private static final long CACHE_LIMIT_SMALL = 6291456; // 6 MB

    /**
     * Depth-first delete that removes children before the directory itself. Null or nonexistent
     * input is a no-op, and the results of individual deletes are ignored.
     */
    public static void deleteRecursively(File file) {

        if (file == null) return;
        if (!file.exists()) return;

        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File child : files)
                deleteRecursively(child);
        }

        file.delete();
    }

    public static boolean hasStoragePermission(Context context) {

        // Before API 23 storage permissions are granted at install time; from 23 on, both write
        // and read external-storage permissions must be granted at runtime.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }

        return (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

	/**
	 * Streams src into dst in 8 KB chunks, overwriting dst. The nested try/finally blocks close
	 * the output and then the input even when a read or write throws, and the exception still
	 * propagates.
	 */
	public static void copyFile(File src, File dst) throws IOException {

	    InputStream in = new FileInputStream(src);
	    try {
	        OutputStream out = new FileOutputStream(dst);
	        try {
	            byte[] buf = new byte[8192];
	            int len;
	            while ((len = in.read(buf)) > 0){
	                out.write(buf, 0, len);
	            }
	        } finally {
	            out.close();
	        }
	    } finally {
	        in.close();
	    }
	}
	
	/**
	 * Deletes the regular files directly inside path, then tries to delete the directory;
	 * subdirectories are not descended into. A path naming a file just deletes that file, and an
	 * empty or unlistable directory is deleted at once.
	 */
	public static void clearDirectory(String path) {
		WallpaperUtils.logDebug("aaa", "p1");
		
		File dir = new File(path);
		
        if (dir.isFile()) {
        	dir.delete();
        }
        if (dir.isDirectory() == false) return;
        if (dir.exists() == false) return;
        
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            dir.delete();
            return;
        }
        
        for (int i=0; i < files.length; i++) {
    		WallpaperUtils.logDebug("aaa", "p55555");
        	File f = files[i];
    		// This is a prefix test, so ".nomedia" and any name beginning with it are kept; while
    		// such a file remains, the final dir.delete leaves the directory in place.
    		if (f.getName().startsWith(".nomedia")) {
    			continue;
    		}
    		if (f.isFile()) {
    			f.delete();
    		}
        }
        WallpaperUtils.logDebug("aaa", "p55555");

        // discard directory
        dir.delete();
	}
	
	/**
	 * Recursively deletes dir and everything under it, stopping at the first child that fails and
	 * returning false. For a plain file it just returns the result of deleting that file.
	 */
	public static boolean deleteDirectory(File dir) {
 
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDirectory(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
 
		// The directory is now empty so delete it
		return dir.delete();
	}
	
	/**
	 * Works like deleteDirectory but spares the image_manager_disk_cache folder under the app
	 * cache dir. Reaching that folder returns true so its siblings are still deleted, but its
	 * parent stays non-empty, so the parent's final delete returns false and that result
	 * propagates up.
	 */
	public static boolean deleteCacheDirectory(Context context, File dir) {
		 
		if (dir != null && dir.isDirectory()) {

			File cachesDir = context.getCacheDir();
			File diskCacheDir = new File(cachesDir, "image_manager_disk_cache");
			
			if (diskCacheDir.getPath().equals(dir.getPath())) {
				return true;
			}
			
			// 혹시..경로가 변개될수 있으니.. 검증로직
			if (diskCacheDir.getPath().length() < 15) {
				return false;
			}
			
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteCacheDirectory(context, new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
 
		// The directory is now empty so delete it
		return dir.delete();
	}	

	public static void deleteFile(String path) {
		
		File f = new File(path);
		
		f.delete();
	}
	
	/**
	 * Logs the path and length of every entry under the cache directory through logFileSizes; any
	 * exception ends the call silently.
	 */
	public static void logCacheSizes(Context context) {

        try {

			File dir = context.getCacheDir();
			if (dir.getPath().length() < 15) return;
			
	        if (dir == null || dir.isDirectory() == false){
	            return;
	        }
			logFileSizes(dir);
		} catch (Exception e) {
			return;
		} 
	}
	
	/**
	 * Post-order walk: each child's line is logged before its parent's line.
	 */
	public static boolean logFileSizes(File dir) {
		 
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = logFileSizes(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		
		WallpaperUtils.logDebug("apptool", "cp:" + dir.getPath() + ", size:" + dir.length());
 
		return true;
	}
	
	/**
	 * Uses the external app files dir when shared storage is mounted, and the internal files dir
	 * otherwise.
	 */
	public static File getStorageDirectory(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return context.getExternalFilesDir(null);
		} else {
			return context.getFilesDir();
		}
	}

	/**
	 * Uses the same storage choice as getStorageDirectory and returns the absolute path of strName
	 * inside it.
	 */
	public static String getStoragePath(Context context, String strName) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return new File(context.getExternalFilesDir(null), strName).getAbsolutePath();
		} else {
			return new File(context.getFilesDir().getPath(), strName).getAbsolutePath();
		}
	}

	/**
	 * Returns the byte length of a regular file, or -1 for a directory or a missing path, so an
	 * absent file can be told apart from an empty one (0).
	 */
	public static long getFileSize(String path) {
		File file = new File(path);
        if (file.isFile()) {
            return file.length();
        } else {
            return -1;
        }
	}

	/**
	 * Reads the whole file into an array sized from File.length(). Returns null if the file is
	 * null or missing, or if an exception occurs. read may return fewer bytes than asked, so the
	 * loop advances off until the array is full; a 20000-byte file might arrive as 8192 + 11808.
	 * If the stream ends early, the loop stops and the tail of the array stays zero.
	 */
	public static byte[] readBytes(File transFile) {
		byte[] buffertrans = null;
		
		if (transFile != null && transFile.exists()) {
			try {
				
				FileInputStream finv = new FileInputStream(transFile); 
				
				try {
					buffertrans = new byte[(int) transFile.length()];
					int off = 0;
					while (off < buffertrans.length) {
						int n = finv.read(buffertrans, off, buffertrans.length - off);
						if (n < 0) break;
						off += n;
					}
				} finally {
					finv.close();
				}
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return buffertrans;
	}
	
	/**
	 * Compresses bitmap to filename.jpg and returns its path, "already saved" or
	 * "FILE_SAVE_ERROR". bitmapType 1 uses a hidden cache in the ImageCacheUtils.getWallPickDir
	 * folder plus "Cached/", 2 uses the getPicturesWallPickDir folder, and any other value uses
	 * AppConfig.externalStoragePath. bitmapType is unboxed in each comparison, so it must not be
	 * null.
	 */
	public static String saveBitmap(Context context, String filename, Bitmap bitmap, Integer bitmapType) {

		String dir = AppConfig.externalStoragePath;
		if (bitmapType == 1) {
			dir = ImageCacheUtils.getWallPickDir(context);
		} else if (bitmapType == 2) {
			dir = ImageCacheUtils.getPicturesWallPickDir(context);
		}
		
		if (dir != null) {
			// Makes sure dir ends with "/", because the output path is later built by string
			// concatenation.
			String lastValue1 = dir.substring(dir.length()-1, dir.length()+0);
			if (!lastValue1.equals("/")) {
				dir += "/";
			}
		}
		
		File file = null;
		if (bitmapType == 1) {
			dir += "Cached/"; 
			// 대기
		} else if (bitmapType == 2) {
			// 대기
		}
		
		file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Type 1 needs a ".nomedia" entry in the folder; if creating the file fails, a directory
		// with that name is made instead. Type 2 removes any ".save" entry.
		if (bitmapType == 1) {
			// 1) 가려져야 하는 케쉬
			file = new File(dir, ".nomedia");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					file.mkdirs();
				}
			}
		} else if (bitmapType == 2) {
			// 2) 보여져야 하는 케쉬
			file = new File(dir, ".save");
			if (file.exists()) {
				file.delete();
			}
		}
		
		
		// Strips known extensions, so "clip.mp4" becomes "clip" and the output is "clip.jpg".
		// replace removes every occurrence, not only a trailing one, so "a.jpg.mp4" also becomes
		// "a".
		filename = filename.replace(".jpg", "").replace(".mp4", "").replace(".3gp", "");
		String fileDir = dir + filename + ".jpg";

        WallpaperUtils.logError("apptool", "PATH : " + fileDir);

		// 파일이 존재하는지 검사 
		file = new File(fileDir);
		// An existing file is never overwritten: type 2 returns "already saved", and other types
		// return the existing path.
		if (file.exists()) { 
			// 파일이 존재하는 경우
			if (bitmapType == 2) {
				return "already saved";
			}
			return file.getPath();
		}
		
		// 초기화	
		file.delete(); 
		
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return "FILE_SAVE_ERROR";
		}
		
		// 파일에 담기
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				// JPEG quality 95 on the 0 to 100 scale.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
			} finally {
				out.close();
			}
			
			if (bitmapType == 2) {

				// For type 2, the file is inserted into MediaStore, and a scan broadcast is sent
				// for the returned content URI, only when external storage is not mounted.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), fileDir, null, null);
					if (url != null) {
					    Uri uri =Uri.parse(url);
					    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					}
				}

			}

		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error rather than an Exception, so it needs its own catch to
			// end as FILE_SAVE_ERROR.
			e.printStackTrace();
			WallpaperUtils.logDebug("apptool", "fail save file - OutOfMemory");
			return "FILE_SAVE_ERROR";

			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			WallpaperUtils.logDebug("apptool", "fail save file");
			return "FILE_SAVE_ERROR";
			
		} catch (Exception e) {
			e.printStackTrace();
			WallpaperUtils.logDebug("apptool", "fail save file");
			return "FILE_SAVE_ERROR";

		}
		
		return file.getPath();
	}
	
	// Copies the source file to dir + filename + ".mp4" unless that file already exists
	public static String saveVideo(String srcPath, String dir, String filename) {
		
		// dir is concatenated directly with the file name, so it must end with a separator. mkdir
		// creates only the last level, so dir's parent must already exist.
		filename = filename.replace(".jpg", "").replace(".mp4", "").replace(".3gp", "");
		File dirF = new File(dir);
		File videoFile = new File(dir + filename + ".mp4");
		if (!dirF.exists()) { 
			dirF.mkdir();
		}
		
		// 파일이 이미 존재하는 경우..
		if (videoFile.exists()) {
			// An existing target is returned as it is, without comparing its contents to the
			// source.
			return videoFile.getPath();
		}
		
		try {
			videoFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		File fmtrk = new File(srcPath);
		// The whole source is loaded into memory before writing. A missing or unreadable source
		// gives null, and the empty placeholder just created is removed so that a later call does
		// not return it as a finished copy.
		byte[] byteTarget = FileUtils.readBytes(fmtrk);
		if (byteTarget == null) {
			videoFile.delete();
			return null;
		}

		if (byteTarget != null && fmtrk.exists()) {
			
			try {
				
				  FileOutputStream output = new FileOutputStream(videoFile);
				  try {
				    output.write(byteTarget);
				    output.flush();
				    output.close();
				  } catch (final IOException ioe){
				    ioe.printStackTrace();
				    try {
				      output.close();
				    } catch (IOException ignored) {
				    }
				    return null;
				  }
				  
				 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			    return null;
			}
		}
		return videoFile.getPath();
		
	}
	
	/**
	 * Asks the media scanner to index photo as image/jpeg, with no completion callback.
	 */
	public static void scanMediaFile(Context context, File photo, String path) {

	    MediaScannerConnection.scanFile(context,  
	        new String[]{photo.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
	}
	
	/**
	 * Deletes the entire cache directory, including the directory itself, through deleteDirectory;
	 * any exception ends the call silently.
	 */
	public static void clearCache(Context context) {
		try {
	        File dir = context.getCacheDir();
	        if (dir.getPath().length() < 15) return;
	        
	        if (dir != null && dir.isDirectory()) 
	        {
	        	deleteDirectory(dir);
	        }
		} catch (Exception e) {
			return;
		}    
	}

	/**
	 * Same as clearCache, but goes through deleteCacheDirectory, which keeps
	 * image_manager_disk_cache.
	 */
	public static void clearImageCache(Context context) {
		try {
	        File dir = context.getCacheDir();
	        if (dir.getPath().length() < 15) return;
	        
	        if (dir != null && dir.isDirectory()) {
	        	deleteCacheDirectory(context, dir);
	        }
		} catch (Exception e) {
			return;
		}    
	}
	
	public static void listImageCache(Context context) {
		
        File dir = context.getCacheDir();

        File diskCacheDir = new File(dir, "image_manager_disk_cache");
        if (!diskCacheDir.exists()) return;
        if (diskCacheDir.getPath().length() < 15) return;
        File[] cachedFiles = diskCacheDir.listFiles();

		for (File cached : cachedFiles) {
		}
	}

	/**
	 * Sums file sizes in listFiles order, which is unspecified rather than by age or size. Once
	 * the running total reaches CACHE_LIMIT_LARGE, it deletes that file and every later one. For
	 * files of 10 MB, 6 MB and 2 MB the totals are 10, 16 and 18, so the first file is kept and
	 * the other two are deleted; sizes of deleted files still count toward the total.
	 */
	public static void trimImageCache(Context context) {
		
        File dir = context.getCacheDir();

        File diskCacheDir = new File(dir, "image_manager_disk_cache");
        if (!diskCacheDir.exists()) return;
        if (diskCacheDir.getPath().length() < 15) return ;
        File[] cachedFiles = diskCacheDir.listFiles();
        
		long currentSize = 0;
		for (File cached : cachedFiles) {
			currentSize += cached.length();
			if (currentSize < CACHE_LIMIT_LARGE) continue;
			cached.delete();
		}
	}
	
	/**
	 * Applies the trimImageCache rule with CACHE_LIMIT_SMALL to the
	 * ImageCacheUtils.prepareCacheDir(context, 9, "") folder, and only when storage permission is
	 * held.
	 */
	public static void trimCachedFiles(Context context) {
        if (!hasStoragePermission(context)) return;
		String myCachedPath = ImageCacheUtils.prepareCacheDir(context, 9, "");
		// 검증로직
        if (myCachedPath.length() < 15) return;
        WallpaperUtils.logDebug("apptool", "My Cached Path : " + myCachedPath);
        File dir = new File(myCachedPath);
        if (!dir.exists()) return;

        File[] cachedFiles = dir.listFiles();
        
		long currentSize = 0;
		for (File cached : cachedFiles) {
			currentSize += cached.length();
			if (currentSize < CACHE_LIMIT_SMALL) continue;
			cached.delete();
		}		
	}

	/**
	 * Deletes the regular files directly in the prepareCacheDir folder, except one named exactly
	 * ".nomedia". It needs storage permission and a path longer than 15 characters, so it skips a
	 * 15-character path that trimCachedFiles would accept.
	 */
	public static void clearSavedFiles(Context context) {
        if (!hasStoragePermission(context)) return;
		String myCachedPath = ImageCacheUtils.prepareCacheDir(context, 9, "");
		WallpaperUtils.logDebug("apptool", "My Cached Path : " + myCachedPath);

		if (myCachedPath.length() > 15) {
	        File dir = new File(myCachedPath);
	        if (dir.exists()) {
				if (dir.exists()) 
				{
					File[] files = dir.listFiles();
					for (int i=0; i < files.length; i++) 
					{
					  File f = files[i];

					  WallpaperUtils.logDebug("apptool", "Delete Cached : " + f.getName() + " - " + f.getPath());
					  if (!f.getName().equals(".nomedia") && f.isFile() && f.exists()) {
						  f.delete();
					  }
					}
				}
	        }
		}
		
	}
	
}
