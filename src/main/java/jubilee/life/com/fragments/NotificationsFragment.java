/*
 * Shows a list of notifications, loaded from the server when the network is up and they have not
 * yet been loaded this session, and otherwise from a locally cached copy of the last good server
 * reply. onCreateView calls initViews before setupListeners, because the loaders and listeners use
 * the list, views and cache created there. fetchNotifications and loadCachedNotifications parse
 * the same JSON array shape into the shared notifications list, then hand it to a new
 * NotificationAdapter and hide the shimmer placeholder. AppState carries state across screens: the
 * loaded flag, the cache key, and the title and URL a tapped item passes on to WebViewActivity.
 */
package jubilee.life.com.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import jubilee.life.com.R;
import jubilee.life.com.WebViewActivity;
import jubilee.life.com.adapter.NotificationAdapter;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.NotificationItem;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.storage.CallbackHelper;
import jubilee.life.com.utils.NetworkUtils;

/**
 * A simple {@link Fragment} subclass.
 */
public class NotificationsFragment extends Fragment {

    /**
     * The inflated layout; initViews finds every child view through it, so it has to be set before
     * initViews runs.
     */
    View rootView;

    ListView listView;
    /**
     * Shared by both loaders and the click listener; since the adapter is built on this same list,
     * a clicked position indexes straight into it.
     */
    List<NotificationItem> notifications;
    NotificationAdapter adapter;

    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stays null if the CallbackHelper constructor throws in initViews, because that failure is
     * only logged.
     */
    private CallbackHelper cache;
    /**
     * Placeholder animation that runs until a loader or the error listener hides it.
     */
    private ShimmerFrameLayout shimmerLayout;

    public NotificationsFragment() {

    }


    /**
     * With the network available and AppState.notificationsLoaded still false it fetches; offline,
     * or once a fetch has filled the list this session, it shows the cached reply instead. For
     * example, reopening this screen after a successful fetch shows the cached copy without
     * sending a request.
     */
    private void setupListeners(){
        if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity())) && !AppState.notificationsLoaded) {
            fetchNotifications();
        } else {
            loadCachedNotifications();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Title and URL go through AppState rather than the Intent; the URL is the base
                // URL plus the page path with the tapped item's id appended.
                AppState.openedFromNotification = true;
                AppState.selectedTitle = notifications.get(position).title;
                AppState.selectedUrl = ApiUrls.baseUrl + ApiUrls.pagePath + notifications.get(position).id;
                Objects.requireNonNull(getActivity()).startActivity(new Intent(getContext(), WebViewActivity.class));
                getActivity().overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
            }
        });

        // Refresh notifications on pull down swipe
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                refreshNotifications();
            }
        });
    }

    /**
     * Creates the empty list and finds the views; setupListeners depends on all of these, so this
     * must run first.
     */
    private void initViews(){
        notifications = new ArrayList<>();

        listView = rootView.findViewById(R.id.listViewNotification);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        shimmerLayout = rootView.findViewById(R.id.shimmer_view_container);


        try{
            // requireContext throws when the fragment is not attached; the catch lets onCreateView
            // carry on with cache left null.
            cache = new CallbackHelper(requireContext());
        }catch (Exception e){
            Log.d("TAG", "initView: "+e);
        }
    }


    private void refreshNotifications()
    {
        // The Handler is bound to the calling thread's looper; the refresh listener is called on
        // the UI thread, so run() also executes there, on a later message.
        final Handler handler = new Handler();

        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Offline, a refresh only shows a toast and leaves the current list untouched.
                if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(requireContext()))){
                    fetchNotifications();
                }else{
                    Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                }

                // The spinner stops as soon as the request is queued, not when the reply arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    // fetches the latest notifications from the server and caches the response
    private void fetchNotifications() {

        // GET of the base URL plus the notifications path; Volley delivers both listeners on the
        // main thread, so they can touch views directly.
        StringRequest request = new StringRequest(Request.Method.GET, ApiUrls.baseUrl + ApiUrls.notificationsPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // request successful
                            if (response != null && response.equalsIgnoreCase("0")) { // no notifications
                                // A plain "0" body means there are no notifications; it is not
                                // cached, and the list and adapter stay as they were.
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);

                                Toast.makeText(requireContext(), "No new notifications", Toast.LENGTH_SHORT).show();
                            } else {
                                System.out.println("Notification " + response);

                                // parse json array of notifications
                                JSONArray array = new JSONArray(response);

                                // clear notifications if already present in the list
                                if (notifications.size() > 0) {
                                    notifications.clear();
                                }

                                // parse objects
                                for (int i = 0; i < array.length(); i++) {
                                    // AppState.notificationsLoaded is set inside this loop, so an
                                    // empty array "[]" leaves it false and the next visit fetches
                                    // again.
                                    JSONObject object = array.getJSONObject(i);

                                    NotificationItem item = new NotificationItem();
                                    // getString throws if a key is missing, which jumps to the
                                    // catch; the list may then hold the items parsed before the
                                    // bad one until loadCachedNotifications clears it.
                                    item.id = object.getString("ID");
                                    item.content = object.getString("content");
                                    item.title = object.getString("title");
                                    item.thumbImage = object.getString("thumb_image");

                                    // add notification to the list
                                    notifications.add(item);

                                    // set notifications loaded to true
                                    AppState.notificationsLoaded = true;
                                }

                                // Any other non-empty reply is cached once it has parsed, so a
                                // reply that fails to parse keeps the last good cached copy.
                                if (!response.isEmpty()){
                                    // Stored under the same key that loadCachedNotifications
                                    // reads, so the raw reply can be parsed again when offline.
                                    cache.saveData(Objects.requireNonNull(getActivity()), AppState.notificationsCacheKey, response);
                                }

                                // assign adapter to listview
                                adapter = new NotificationAdapter(Objects.requireNonNull(getContext()), R.layout.notification_listview_item, notifications);
                                // A new adapter is built on every load instead of notifying the
                                // old one.
                                listView.setAdapter(adapter);

                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);

                            }
                        } catch (Exception e) {
                            // Parse errors are logged, and the last good cached copy is shown.
                            e.printStackTrace();
                            // isAdded guards the fallback, since loadCachedNotifications calls
                            // requireNonNull on getActivity and would throw once the fragment is
                            // detached.
                            if (isAdded()) loadCachedNotifications();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // request error occurred
                shimmerLayout.stopShimmer();
                // A network error only hides the placeholder; the list keeps whatever it held,
                // which is nothing on a first load.
                shimmerLayout.setVisibility(View.GONE);
                System.out.println("== Error : " + error);
            }
        });

        // Adding request to request queue
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    private void loadCachedNotifications(){
        // When nothing is cached, the method does nothing, so the placeholder keeps animating.
        String cachedJson = cache.getData(Objects.requireNonNull(getActivity()), AppState.notificationsCacheKey);

        if (cachedJson != null){
            try{
                // parse json array of notifications

                JSONArray array = new JSONArray(cachedJson);

                // clear notifications if already present in the list
                if (notifications.size() > 0) {
                    // Clearing matters when this runs after a failed fetch parse that already
                    // added some items.
                    notifications.clear();
                }

                // parse objects
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);

                    NotificationItem item = new NotificationItem();
                    item.id = object.getString("ID");
                    item.content = object.getString("content");
                    item.title = object.getString("title");
                    item.thumbImage = object.getString("thumb_image");

                    // add notification to the list
                    notifications.add(item);

                }

                // assign adapter to listview
                adapter = new NotificationAdapter(Objects.requireNonNull(getContext()), R.layout.notification_listview_item, notifications);
                listView.setAdapter(adapter);

                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);

            }catch (Exception e){
                try{
                    e.printStackTrace();
                }catch (Exception f){
                    f.printStackTrace();
                }
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                // Reached when the cached text is not valid JSON or lacks a key; the placeholder
                // is hidden and the list may keep items added before the failure.
                Toast.makeText(getActivity(), "Unable to load data please try again.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // Restarts the animation on every resume; if a loader has already set the layout to GONE,
        // it stays hidden.
        shimmerLayout.startShimmer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        // Order matters: the views and list must exist before setupListeners starts a load.
        initViews();
        setupListeners();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the animation before the view hierarchy is released.
        shimmerLayout.stopShimmer();
        super.onDestroyView();
    }
}
