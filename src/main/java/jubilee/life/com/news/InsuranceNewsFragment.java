/*
 * Shows a list of insurance news items, fetched from the server as a top-level JSON array or read
 * back from a local cache. initViews binds the views and the cache helper, and loadNews fetches
 * only when the network is available, nothing has loaded yet and the shared AppState.insuranceNews
 * list is empty; in every other case it shows the cache. A non-empty reply is saved under
 * AppState.insuranceNewsCacheKey and parsed into the shared list, and a failed request falls back
 * to the cache. Each path either binds an adapter and hides the shimmer, or reveals hideLayout
 * when there is nothing to list.
 */
package jubilee.life.com.news;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import jubilee.life.com.adapter.news.InsuranceNewsAdapter;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.model.InsuranceNewsItem;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.common.AppState;
import jubilee.life.com.storage.CallbackHelper;
import jubilee.life.com.utils.NetworkUtils;

public class InsuranceNewsFragment extends Fragment {

    View rootView;
    ListView listView;
    /**
     * Rebuilt on each successful load over the shared AppState.insuranceNews list.
     */
    InsuranceNewsAdapter adapter;
    ShimmerFrameLayout shimmerLayout;
    /**
     * The empty-state view, made visible when no items can be shown.
     */
    LinearLayout hideLayout;

    CallbackHelper cache;


    void initViews(){
        // Reset every time the view is created.
        AppState.cachedDataAvailable=false;
        listView = rootView.findViewById(R.id.listView);
        hideLayout = rootView.findViewById(R.id.linearlayoutToHide);
        shimmerLayout = rootView.findViewById(R.id.shimmer_view_container);
        try {
            cache = new CallbackHelper(requireActivity());
        }catch (Exception e){
           Log.d("TAG", "initView: "+e);
        }
    }

    void fetchInsuranceNews() {

        StringRequest request = new StringRequest(Request.Method.GET, ApiUrls.baseUrl + ApiUrls.insuranceNewsPath,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONArray root = new JSONArray(response);
                            // An empty reply is not saved, so it cannot overwrite a list that was
                            // cached earlier.
                            if(root.length()>0){
                                cache.saveData(requireActivity(),AppState.insuranceNewsCacheKey,response);
                            }
                            // The list is not cleared here; loadNews calls this only when
                            // AppState.insuranceNews is empty, so the items are appended to an
                            // empty list.
                            for (int i = 0; i < root.length(); i++)
                            {
                                    JSONObject article = root.getJSONObject(i);
                                    InsuranceNewsItem item = new InsuranceNewsItem();
                                    item.id = article.getString("ID");
                                    item.imageUrl = article.getString("thumb_image");
                                    // The "content" key must exist: getString throws when it is
                                    // missing, which ends the loop in the catch.
                                    String content = article.getString("content");
                                    item.title = article.getString("title");


                                    AppState.insuranceNews.add(item);

                            }
                            // The loaded flag is set only when at least one item parsed; otherwise
                            // the empty state is shown and the next loadNews may fetch again.
                            if(AppState.insuranceNews.size()>0){
                                AppState.insuranceNewsLoaded = true;
                                adapter = new InsuranceNewsAdapter(requireActivity(), R.layout.insurance_news_item_layout, AppState.insuranceNews);
                                listView.setAdapter(adapter);
                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                            }else{
                                hideLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without an answer the cached news is shown instead.
                if (isAdded()) showCachedNews();
            }
        });

        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);

    }

    void loadNews(){
        // Online and not yet loaded, with items already held (read from the cache offline): the
        // cache is shown again.
        if(NetworkUtils.isNetworkAvailable(requireActivity()) && !AppState.insuranceNewsLoaded){
            if (AppState.insuranceNews.size() <= 0)
                fetchInsuranceNews();
            else showCachedNews();
        }else{
            showCachedNews();
        }
    }

    void showCachedNews(){
        String data = cache.getData(requireActivity(), AppState.insuranceNewsCacheKey);
        try {
            // Cleared before reading so the cached items replace what the list held rather than
            // being appended to it.
            AppState.insuranceNews.clear();
            // With no cached data hideLayout is shown.
            if(data!=null){
                // The cache holds the raw array saved by fetchInsuranceNews, so it is parsed with
                // the same keys.
                JSONArray root = new JSONArray(data);
                for(int i=0;i<root.length();i++){
                    JSONObject article = root.getJSONObject(i);
                    InsuranceNewsItem item = new InsuranceNewsItem();
                    item.id = article.getString("ID");
                    item.imageUrl = article.getString("thumb_image");
                    String content = article.getString("content");
                    item.title = article.getString("title");
                    AppState.insuranceNews.add(item);
                }
                if(AppState.insuranceNews.size()>0){
                    adapter = new InsuranceNewsAdapter(requireActivity(), R.layout.insurance_news_item_layout, AppState.insuranceNews);
                    listView.setAdapter(adapter);
                    shimmerLayout.stopShimmer();
                    shimmerLayout.setVisibility(View.GONE);
                }
                else{
                    hideLayout.setVisibility(View.VISIBLE);
                }
            }
            else hideLayout.setVisibility(View.VISIBLE);
        }catch (Exception e){
            e.printStackTrace();
        }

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
        rootView = inflater.inflate(R.layout.fragment_insurance_news, container, false);
        // Views and the cache helper have to exist before loadNews, which uses them on every path.
        initViews();
        loadNews();
        return rootView;
    }


}
