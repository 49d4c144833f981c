/*
 * Synchronized singleton that owns a Volley RequestQueue and an ImageLoader sharing that queue
 * with a BitmapLruCache. The queue is created on demand from the application context.
 * addToRequestQueue goes through getRequestQueue, so the queue exists before anything is added.
 * The first Context passed in is kept in a static field for creating the queue.
 */
package etc.tool;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class RequestManager{ 

    private static RequestManager instance;
    private static Context appContext;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;


    private RequestManager(Context context) {
        // Must be assigned before getRequestQueue runs below, because that method reads appContext
        // while the queue is still null.
        appContext = context;
        requestQueue = getRequestQueue();

        imageLoader = new ImageLoader(requestQueue,
                new BitmapLruCache(3 * 1024 * 1024));

        // Volley's ImageLoader collects responses that arrive within this many milliseconds and
        // delivers them together.
        imageLoader.setBatchedResponseDelay(10);
    }

    public static synchronized RequestManager getInstance(Context context) {

        if (instance == null) {
            instance = new RequestManager(context);
        }

        return instance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        getRequestQueue().add(req);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        return requestQueue;
    }

}
