package jubilee.life.com.news;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import c.a.a.o;
import c.a.a.t;
import c.a.a.v.l;

import com.facebook.shimmer.ShimmerFrameLayout;

import json.support.JsonArrayWrapper;
import json.support.JsonObjectWrapper;

import jubilee.life.com.R;
import jubilee.life.com.adapter.news.EntertainmentNewsAdapter;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.model.EntertainmentNewsItem;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.common.AppState;
import jubilee.life.com.storage.CallbackHelper;
import jubilee.life.com.utils.NetworkUtils;

/**
 * Keeps its parsed items in the shared list AppState.entertainmentNews, so they outlive this view
 * and are rebuilt into a new adapter each time the view is created.
 */
public class EntertainmentNewsFragment extends Fragment {

    View rootView;
    ListView listView;

    ShimmerFrameLayout shimmerLayout;

    CallbackHelper cache;


    void initViews(){
        listView = (ListView)rootView.findViewById(R.id.listView);
        shimmerLayout =(ShimmerFrameLayout)rootView.findViewById(R.id.shimmer_view_container);
        try {
            cache = new CallbackHelper(e1());
        }catch (Exception e){
           Log.d("TAG", "initView: "+e);
        }
    }

    void loadNews(){
        // Fetches at most once per process. After a fetch succeeds the flag stays true, so later
        // views read the cache even when online.
        if(NetworkUtils.isNetworkAvailable(e1()) && !AppState.entertainmentNewsLoaded){
            fetchEntertainmentNews();
        }else{
            loadCachedNews();
        }
    }

    /**
     * Cached items keep the full publishedAt value, because only the network path trims it to the
     * date.
     */
    void loadCachedNews(){
        String data = cache.getData(e1(), AppState.entertainmentNewsCacheKey);
        try {
            // Clearing first keeps repeated views from stacking duplicates in the shared list. If
            // nothing is cached, the list stays empty and the adapter is never set.
            AppState.entertainmentNews.clear();
            if (data != null) {
                JsonObjectWrapper root = new JsonObjectWrapper(data);
                JsonArrayWrapper articlesArray = root.getArray("articles");
                for (int i = 0; i < articlesArray.length(); i++) {
                    JsonObjectWrapper col = articlesArray.getObject(i);
                    EntertainmentNewsItem item = new EntertainmentNewsItem();

                    item.author = col.getString("author");
                    item.title = col.getString("title");
                    item.description = col.getString("description");
                    item.url = col.getString("url");

                    item.publishedAt = col.getString("publishedAt");
                    item.imageUrl = col.getString("urlToImage");
                    AppState.entertainmentNews.add(item);

                }
                EntertainmentNewsAdapter adapter = new EntertainmentNewsAdapter(e1(), R.layout.entertainment_news_item, AppState.entertainmentNews);
                listView.setAdapter(adapter);
                shimmerLayout.d();
                shimmerLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    void fetchEntertainmentNews() {

        // On error nothing happens: the flag stays false, nothing is cached, and no list is shown.
        l request = new l(0, ApiUrls.entertainmentNewsUrl, new o.b_2<String>() {
            @Override
            public void a(String response) {

                System.out.println("Entertainment News : "+response);
                try {

                    JsonObjectWrapper root = new JsonObjectWrapper(response);
                    // Any status other than "ok" is ignored, so an earlier cache is not
                    // overwritten.
                    if(root.getString("status").equals("ok")){

                        // The raw response is cached before parsing, so a parse failure later in
                        // this block still leaves it stored.
                        cache.saveData(e1(),AppState.entertainmentNewsCacheKey,response);

                        JsonArrayWrapper articles = root.getArray("articles");
                        for (int i = 0; i < articles.length(); i++){

                            JsonObjectWrapper col = articles.getObject(i);
                            EntertainmentNewsItem item = new EntertainmentNewsItem();

                            item.author = col.getString("author");
                            item.title = col.getString("title");
                            item.description = col.getString("description");
                            item.url = col.getString("url");

                            item.publishedAt = col.getString("publishedAt");
                            item.imageUrl = col.getString("urlToImage");


                            // keep only the date part before "T"
                            String arr[] = item.publishedAt.split("T");
                            // For "yyyy-MM-ddTHH:mm:ssZ" this keeps "yyyy-MM-dd". A value with no
                            // "T" is kept whole.
                            item.publishedAt = arr[0];
                            AppState.entertainmentNews.add(item);

                        }

                        AppState.entertainmentNewsLoaded = true;

                        EntertainmentNewsAdapter adapter = new EntertainmentNewsAdapter(e1(),R.layout.entertainment_news_item, AppState.entertainmentNews);
                        listView.setAdapter(adapter);
                        shimmerLayout.d();
                        shimmerLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new o.a_2() {
            @Override
            public void a(t error) {

            }
        });

        VolleySingleton.getInstance(r()).addToRequestQueue(request);

    }

    @Override
    public void w0() {
        shimmerLayout.d();
        super.w0();
    }

    @Override
    public void B0() {
        super.B0();
        shimmerLayout.d();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_entertainment_news, container, false);
        // loadNews uses cache, listView and shimmerLayout, so initViews must run first.
        initViews();
        loadNews();
        return rootView;
    }


}
