package etc.tool;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends androidx.collection.LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    /**
     * Creates a cache whose size is measured in bitmap bytes.
     * 
     * @param maxSize
     *            the maximum size of the cache in bytes.
     */
    public BitmapLruCache(int maxSize) {
        // maxSize is in the same units that r returns, bytes.
        super(maxSize);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
    	put(url, bitmap);
    }

    // Returns the size of the bitmap in bytes.
    // This measurement is used to estimate how much space is left in the memory cache.
    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bytes per row times rows: a 100×50 ARGB_8888 bitmap has 400-byte rows and costs 20,000.
        return value.getRowBytes() * value.getHeight();
    }

}
