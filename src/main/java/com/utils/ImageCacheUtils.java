/*
 * Downloads an image over HTTP into a per-type folder under the configured external storage path,
 * reporting progress to a Handler, and offers helpers for folder paths and a remote content
 * length. downloadImage first calls prepareCacheDir to build and create the folder, then names the
 * file from id with a .jpg suffix. Types 9, 1 and 3 share a Cached/ subfolder with a .nomedia
 * marker, while type 2 writes straight into the pictures folder. The type is an Integer that is
 * unboxed for comparison, so callers must pass a non-null value.
 */
package com.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.config.AppConfig;
import etc.tool.WallpaperUtils;
import mobi.garlavel.view.DeterminateCircleProgress;

public class ImageCacheUtils {
    /**
     * Returns the saved file path, the existing path for types 9, 1 and 3 when the file is already
     * there, the marker "already saved" for other types with an existing file, "FILE_SAVE_ERROR"
     * when the empty file cannot be created, or null when the download fails.
     */
    public static String downloadImage(Context context, String url, Integer type, String id, Handler handler, DeterminateCircleProgress progressView) {
        WallpaperUtils.logDebug("solrezo", "imageUrl : "+url);
        String strFilePath = prepareCacheDir(context, type, id);

        // The folder path already ends with a slash, so the id is appended directly; for example,
        // type 1 and id 42 give a path ending in Cached/42.jpg.
        strFilePath += id + ".jpg";
        WallpaperUtils.logDebug("solrezo", "PATH : "+strFilePath);
        File theDir = new File(strFilePath);
        // An existing file counts as a cache hit and is not downloaded again.
        if (theDir.exists()) {
            // 이미 받은 파일은 경로를 반환한다.
            if(type == 9) {
                return theDir.getPath();
            } else if(type == 1 || type == 3) {
                return theDir.getPath();
            }

            return "already saved";
        } else {
            theDir.delete();

            try {
                // The empty file is created before any network work, so a path that cannot be
                // written fails fast.
                theDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return "FILE_SAVE_ERROR";
            }
        }

        String savedPath = theDir.getPath();

        WallpaperUtils.logDebug("solrezo", "imageUrl _ : "+url);
        FileOutputStream fos    = null;
        BufferedOutputStream bos = null;
        InputStream is          = null;
        BufferedInputStream bis = null;

        try {
            try {
                URL imgUrl = null;
                HttpURLConnection conn = null;

                imgUrl = new URL(url);
                conn = (HttpURLConnection) imgUrl.openConnection();
                // Twenty-second connect and read timeouts; a stall longer than that throws into
                // the catch below, which removes the partial file and yields null.
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                conn.setUseCaches(false);

                int bufferSize = 1024 * 8;
                // This is -1 when the server sends no length. Only a positive length updates the percent.
                int filesize = conn.getContentLength();
                float percent = 0;
                int current_read = 0;
                // Starting at -1 makes the first chunk always post a message, even at 0 percent.
                int last_percent = -1;

                is = conn.getInputStream();
                bis = new BufferedInputStream(is);
                fos = new FileOutputStream(theDir);
                bos = new BufferedOutputStream(fos);

                byte[] buf = new byte[bufferSize];

                while (true) {
                    int read = bis.read(buf);

                    // read returns -1 at end of stream; with a non-empty buffer it never returns
                    // 0, so this ends the loop only at end of stream.
                    if (read <= 0) {
                        break;
                    }

                    bos.write(buf, 0, read);
                    current_read += read;
                    if (filesize > 0) {
                        // For example, 4,000 of 10,000 bytes gives 40.0; the clamp keeps the value
                        // at 100 when more bytes arrive than declared. With no positive length,
                        // percent stays 0.
                        percent = (float) (((double) current_read / filesize) * 100);

                        if ((int) percent > 100) {
                            percent = 100;
                        }
                    }

                    // A message is skipped only when percent exactly equals the last posted whole
                    // number; a value like 40.5 after 40 still posts, with what truncated to 40.
                    if (last_percent == percent) {
                        continue;
                    }

                    try {
                        final Message msg = new Message();
                        msg.what = (int) percent;
                        // The receiver reads the progress from msg.what.
                        handler.sendMessage(msg);
                        last_percent = (int) percent;
                    } catch (Exception e) {
                        theDir.delete();
                    }

                }

                // Flushing pushes the last buffered bytes to the file before the connection is
                // released.
                bos.flush();
                conn.disconnect();

                // The closing 100 is posted when the byte count matches the declared length
                // exactly, or when no length was declared.
                if (filesize == current_read || filesize < 0) {
                    try {
                        final Message msg = new Message();
                        msg.what = 100;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        theDir.delete();
                    }
                }

                if (type == 2) {
                    WallpaperUtils.logDebug("solrezo", "저장 완료 : "+strFilePath);
                } else {
                    WallpaperUtils.logDebug("solrezo", "디스크 캐시 완료 : "+strFilePath);
                }
            } catch (Exception e) {
                // Removing the partial file keeps the existence check above from treating it as a
                // finished download on the next call.
                theDir.delete();
                e.printStackTrace();
                WallpaperUtils.logError("solrezo", "file Write error");

                savedPath = null;
            } finally {
                // A close failure here escapes to the outer catch, which returns null.
                if (bos != null)
                    bos.close();
                if (fos != null)
                    fos.close();

                if (bis != null)
                    bis.close();
                if (is != null)
                    is.close();

                // Type 2 saves go to the pictures folder, so this step may register the file with
                // MediaStore and request a media scan, depending on the external storage state.
                if (type == 2) {
                    final String externalStatus = Environment.getExternalStorageState();
                    if (!Environment.MEDIA_MOUNTED.equals(externalStatus)) {
                        String url1 = MediaStore.Images.Media.insertImage(context.getContentResolver(), strFilePath, null, null);

                        if (url1 != null) {
                            Uri contentUri = Uri.parse(url1);
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri));
                        }
                        context.getApplicationContext()
                                .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + strFilePath)));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            WallpaperUtils.logError("solrezo", "error exception");
            return null;
        }

        return savedPath;
    }

    /**
     * 월페이픽 디렉토리 경로를 반환 한다.
     */
    public static String getWallPickDir(Context context) {
        // The folder name is appended to the root as is, so the root must end with a path
        // separator.
        String strFilePath = AppConfig.externalStoragePath;
        strFilePath += "WallPick_Solrezo/";

        return strFilePath;
    }

    /**
     * 월페이픽 이미지 디렉토리 디렉토리 경로를 반환 한다.
     */
    public static String getPicturesWallPickDir(Context context) {
        String strFilePath = AppConfig.externalStoragePath;
        strFilePath += "Pictures/WallPick_Solrezo/";

        return strFilePath;
    }

    /**
     * 이미지 사이즈를 구한다.
     */
    public static int getHttpFileSize(String url) {
        // Opens a connection only to read the declared Content-Length, with five-second timeouts.
        WallpaperUtils.logDebug("solrezo", "getHttpFileSize : "+url);
        URL imgUrl = null;
        HttpURLConnection conn = null;

        int nSize = -1;

        try {
            imgUrl = new URL(url);
            conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            nSize = conn.getContentLength();
            conn.disconnect();
            conn = null;

            // Missing (-1) or zero lengths, as well as any exception, all come back as -1.
            if(nSize <= 0) {
                WallpaperUtils.logError("solrezo", "content length zero");
                return -1;
            }

        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return nSize;
    }

    /**
     * 디렉토리를 준비한다.
     */
    public static String prepareCacheDir(Context context, Integer nType, String id) {
        // Types other than 9, 1, 2 and 3 keep this root and get no subfolder or marker file.
        String strFilePath = AppConfig.externalStoragePath;

        if(nType == 9) {
            strFilePath = ImageCacheUtils.getWallPickDir(context);
        } else if(nType == 1 || nType == 3) {
            strFilePath = ImageCacheUtils.getWallPickDir(context);
        } else if(nType == 2) {
            strFilePath = ImageCacheUtils.getPicturesWallPickDir(context);
        }

        // Adds a trailing slash when it is missing; the path must be non-empty for this substring
        // call.
        if(strFilePath != null && strFilePath.substring(strFilePath.length()-1, strFilePath.length() + 0).equals("/") == false) {
            strFilePath += "/";
        }

        if(nType == 9) {
            strFilePath += "Cached/";
        } else if(nType == 1 || nType == 3) {
            strFilePath += "Cached/";
        } else if(nType == 2) {
            // 그대로 pictures 및 WallPick_Solrezo/ 에 저장
        }

        File theDir = new File(strFilePath);
        if (!theDir.exists()) {
            theDir.mkdirs();
        }

        // A .nomedia file tells Android media scanners to skip the cache folder, so cached images
        // stay out of the gallery.
        if (nType == 9 || nType == 1 || nType == 3) {
            // 이미지 폴더의 .nomedia 파일 생성
            File file = new File(strFilePath, ".nomedia");

            if(file.exists() == false) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    // When the file cannot be created, it falls back to creating .nomedia as a
                    // directory.
                    file.mkdirs();
                }
            }
        } else if(nType == 2) {
            // For type 2, any .save entry in the pictures folder is removed.
            File file = new File(strFilePath, ".save");

            if(file.exists()) {
                file.delete();
            }
        }

        return strFilePath;
    }
}
