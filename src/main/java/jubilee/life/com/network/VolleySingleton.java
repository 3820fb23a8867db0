/*
 * Keeps one Volley request queue for the whole process. getInstance creates the single instance on
 * its first call and is synchronized, so two threads cannot both create it. Later calls ignore
 * their context argument.
 */
package jubilee.life.com.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
    private static VolleySingleton instance;
    private RequestQueue requestQueue;

    private static Context appContext;

    private VolleySingleton(Context context) {

        appContext = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // Builds the queue from the application context so that it does not hold on to an
            // activity.
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());

        }
        return requestQueue;
    }


    public <T> void addToRequestQueue(Request<T> request) {
        // Goes through getRequestQueue, so a queue is created first if none exists yet.
        getRequestQueue().add(request);
    }
}
