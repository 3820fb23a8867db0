/*
 * Shows a list of entertainment news articles, fetched from the network or read back from a local
 * cache. When the view is created, initViews binds the list, the shimmer placeholder and the cache
 * helper, and then loadNews picks a source. A successful fetch stores the raw JSON under
 * AppState.entertainmentNewsCacheKey, fills the shared AppState.entertainmentNews list and sets
 * AppState.entertainmentNewsLoaded. Because that flag and list live in AppState, later instances
 * of this fragment read from the cache instead of fetching again. Either path ends by binding an
 * adapter over the shared list and hiding the shimmer.
 */
package jubilee.life.com.news;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.facebook.shimmer.ShimmerFrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import jubilee.life.com.R;
import jubilee.life.com.adapter.news.EntertainmentNewsAdapter;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.model.EntertainmentNewsItem;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.common.AppState;
import jubilee.life.com.storage.CallbackHelper;
import jubilee.life.com.utils.NetworkUtils;

public class EntertainmentNewsFragment extends Fragment {

    View rootView;
    ListView listView;

    ShimmerFrameLayout shimmerLayout;

    CallbackHelper cache;


    /**
     * Must run before loadNews, because every loading path uses listView, shimmerLayout and cache.
     */
    void initViews(){
        listView = rootView.findViewById(R.id.listView);
        shimmerLayout = rootView.findViewById(R.id.shimmer_view_container);
        try {
            cache = new CallbackHelper(requireActivity());
        }catch (Exception e){
           Log.d("TAG", "initView: "+e);
        }
    }

    void loadNews(){
        // Once a fetch has succeeded the flag stays true, so from then on the cache is read even
        // when the network is available.
        if(NetworkUtils.isNetworkAvailable(requireActivity()) && !AppState.entertainmentNewsLoaded){
            fetchEntertainmentNews();
        }else{
            loadCachedNews();
        }
    }

    void loadCachedNews(){
        // When nothing is stored, data is null: the list is emptied, no adapter is set and the
        // shimmer keeps running.
        String data = cache.getData(requireActivity(), AppState.entertainmentNewsCacheKey);
        try {
            // Cleared first so that the shared list holds only the cached articles, not these
            // added on top of earlier ones.
            AppState.entertainmentNews.clear();
            if (data != null) {
                JSONObject root = new JSONObject(data);
                // A missing "articles" array or a missing field in any article throws, which lands
                // in the catch with the list only partly filled and the shimmer still showing.
                JSONArray articlesArray = root.getJSONArray("articles");
                for (int i = 0; i < articlesArray.length(); i++) {
                    JSONObject article = articlesArray.getJSONObject(i);
                    EntertainmentNewsItem item = new EntertainmentNewsItem();

                    item.author = article.getString("author");
                    item.title = article.getString("title");
                    item.description = article.getString("description");
                    item.url = article.getString("url");

                    item.publishedAt = article.getString("publishedAt");
                    item.imageUrl = article.getString("urlToImage");
                    AppState.entertainmentNews.add(item);

                }
                EntertainmentNewsAdapter adapter = new EntertainmentNewsAdapter(requireActivity(), R.layout.entertainment_news_item, AppState.entertainmentNews);
                listView.setAdapter(adapter);
                // The shimmer is the loading placeholder; it is stopped and removed only once real
                // rows are bound.
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void fetchEntertainmentNews() {

        // On error the flag stays false, nothing is cached, and the cached list is shown.
        StringRequest request = new StringRequest(Request.Method.GET, ApiUrls.entertainmentNewsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                System.out.println("Entertainment News : "+response);
                try {

                    JSONObject root = new JSONObject(response);
                    // Only a reply whose status is "ok" is used; any other status leaves the views
                    // as they were.
                    if(root.getString("status").equals("ok")){

                        // The raw reply is saved before parsing, so the cache holds the same JSON
                        // that loadCachedNews parses back.
                        cache.saveData(requireActivity(),AppState.entertainmentNewsCacheKey,response);

                        JSONArray articles = root.getJSONArray("articles");
                        AppState.entertainmentNews.clear();
                        for (int i = 0; i < articles.length(); i++){

                            JSONObject article = articles.getJSONObject(i);
                            EntertainmentNewsItem item = new EntertainmentNewsItem();

                            item.author = article.getString("author");
                            item.title = article.getString("title");
                            item.description = article.getString("description");
                            item.url = article.getString("url");

                            item.publishedAt = article.getString("publishedAt");
                            item.imageUrl = article.getString("urlToImage");


                            // keep only the date part before "T"
                            String arr[] = item.publishedAt.split("T");
                            // For example, "2021-03-04T10:15:00Z" splits into "2021-03-04" and
                            // "10:15:00Z", and arr[0] keeps the date. A value with no "T" is left
                            // whole.
                            item.publishedAt = arr[0];
                            AppState.entertainmentNews.add(item);

                        }

                        // Set only after every article has parsed, so a parse error part way
                        // through leaves the flag false and the next load fetches again.
                        AppState.entertainmentNewsLoaded = true;

                        EntertainmentNewsAdapter adapter = new EntertainmentNewsAdapter(requireActivity(),R.layout.entertainment_news_item, AppState.entertainmentNews);
                        listView.setAdapter(adapter);
                        shimmerLayout.stopShimmer();
                        shimmerLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply can arrive after the fragment is detached, and requireActivity inside
                // loadCachedNews would then throw.
                if (isAdded()) loadCachedNews();
            }
        });

        // Volley sends the request asynchronously, so onCreateView returns while the shimmer is
        // still showing.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);

    }

    @Override
    public void onPause() {
        // Stops the placeholder animation while the fragment is not visible.
        shimmerLayout.stopShimmer();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shimmer is stopped again on resume, so it does not animate after the fragment comes
        // back.
        shimmerLayout.stopShimmer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_entertainment_news, container, false);
        initViews();
        loadNews();
        return rootView;
    }


}
