/*
 * Lazily created holder for one Volley RequestQueue and an ImageLoader that caches through a
 * BitmapLruCache. The Context from the first getInstance call builds both, and contexts passed
 * later are ignored.
 */
package etc.tool;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class ImageRequestManager{

    private static ImageRequestManager instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;


    private ImageRequestManager(Context context) {

        requestQueue = Volley.newRequestQueue(context);

        // The cache size argument is 10 * 1024 * 1024 = 10485760; BitmapLruCache decides its unit.
        imageLoader = new ImageLoader(requestQueue,
                new BitmapLruCache(10 * 1024 * 1024));
    }

    public static ImageRequestManager getInstance(Context context) {

        if (instance == null) {
            instance = new ImageRequestManager(context);
        }

        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

}
