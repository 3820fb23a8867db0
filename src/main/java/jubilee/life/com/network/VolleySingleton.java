package jubilee.life.com.network;

import android.content.Context;

import c.a.a.m;
import c.a.a.n;

/**
 * One request queue per process, built on first use.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private n requestQueue;

    private static Context appContext;

    private VolleySingleton(Context context) {

        appContext = context;
        requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore the
     * context argument.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public n getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = c.a.a.v.m.a(appContext.getApplicationContext());

        }
        return requestQueue;
    }


    public <T> void addToRequestQueue(m<T> request) {
        getRequestQueue().a(request);
    }
}
