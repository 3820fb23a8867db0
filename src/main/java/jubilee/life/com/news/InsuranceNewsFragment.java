package jubilee.life.com.news;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import c.a.a.o;
import c.a.a.t;
import c.a.a.v.l;

import com.facebook.shimmer.ShimmerFrameLayout;

import json.support.JsonArrayWrapper;
import json.support.JsonObjectWrapper;

import jubilee.life.com.R;
import jubilee.life.com.adapter.news.InsuranceNewsAdapter;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.model.InsuranceNewsItem;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.common.AppState;
import jubilee.life.com.storage.CallbackHelper;
import jubilee.life.com.utils.NetworkUtils;

/**
 * Parses a top-level JSON array into the shared AppState.insuranceNews list and shows hideLayout
 * when it holds no items.
 */
public class InsuranceNewsFragment extends Fragment {

    View rootView;
    ListView listView;
    InsuranceNewsAdapter adapter;
    ShimmerFrameLayout shimmerLayout;
    LinearLayout hideLayout;

    CallbackHelper cache;


    void initViews(){
        // Reset every time a view is created.
        AppState.cachedDataAvailable=false;
        listView = (ListView)rootView.findViewById(R.id.listView);
        hideLayout = (LinearLayout)rootView.findViewById(R.id.linearlayoutToHide);
        shimmerLayout =(ShimmerFrameLayout)rootView.findViewById(R.id.shimmer_view_container);
        try {
            cache = new CallbackHelper(e1());
        }catch (Exception e){
           Log.d("TAG", "initView: "+e);
        }
    }

    void fetchInsuranceNews() {

        l request = new l(0, ApiUrls.baseUrl + ApiUrls.insuranceNewsPath,
                new o.b_2<String>() {
                    @Override
                    public void a(String response) {

                        try {
                            JsonArrayWrapper root = new JsonArrayWrapper(response);
                            if(root.length()>0){
                                // Only a non-empty reply is cached, so an empty array keeps the
                                // earlier cache.
                                cache.saveData(e1(),AppState.insuranceNewsCacheKey,response);
                            }
                            // Items are appended without clearing. loadNews calls this only while
                            // the list is empty.
                            for (int i = 0; i < root.length(); i++)
                            {
                                    JsonObjectWrapper col = root.getObject(i);
                                    InsuranceNewsItem item = new InsuranceNewsItem();
                                    item.id = col.getString("ID");
                                    item.thumbImage = col.getString("thumb_image");
                                    String temp = col.getString("content");
                                    item.title = col.getString("title");


                                    AppState.insuranceNews.add(item);

                            }
                            // Marked loaded only when at least one item was parsed, so an empty
                            // reply lets the next view fetch again.
                            if(AppState.insuranceNews.size()>0){
                                AppState.insuranceNewsLoaded = true;
                                adapter = new InsuranceNewsAdapter(e1(), R.layout.insurance_news_item_layout, AppState.insuranceNews);
                                listView.setAdapter(adapter);
                                shimmerLayout.d();
                                shimmerLayout.setVisibility(View.GONE);
                            }else{
                                hideLayout.setVisibility(View.VISIBLE);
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

    void loadNews(){
        // Online and not yet loaded, with items already held: neither branch runs and the list is
        // left unbound.
        if(NetworkUtils.isNetworkAvailable(e1()) && !AppState.insuranceNewsLoaded){
            if (AppState.insuranceNews.size() <= 0)
                fetchInsuranceNews();
        }else{
            showCachedNews();
        }
    }

    void showCachedNews(){
        String data = cache.getData(e1(), AppState.insuranceNewsCacheKey);
        try {
            // Clearing first keeps repeated views from duplicating items in the shared list.
            AppState.insuranceNews.clear();
            // With no cached data neither the list nor hideLayout is shown.
            if(data!=null){
                JsonArrayWrapper root = new JsonArrayWrapper(data);
                for(int i=0;i<root.length();i++){
                    JsonObjectWrapper col = root.getObject(i);
                    InsuranceNewsItem item = new InsuranceNewsItem();
                    item.id = col.getString("ID");
                    item.thumbImage = col.getString("thumb_image");
                    String temp = col.getString("content");
                    item.title = col.getString("title");
                    AppState.insuranceNews.add(item);
                }
                if(AppState.insuranceNews.size()>0){
                    adapter = new InsuranceNewsAdapter(e1(), R.layout.insurance_news_item_layout, AppState.insuranceNews);
                    listView.setAdapter(adapter);
                    shimmerLayout.d();
                    shimmerLayout.setVisibility(View.GONE);
                }
                else{
                    // Reached when the cache holds an empty array.
                    hideLayout.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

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
        rootView = inflater.inflate(R.layout.fragment_insurance_news, container, false);
        initViews();
        loadNews();
        return rootView;
    }


}
