/*
 * Shows the benefits covered by the currently open policy in a list, loaded once, the first time
 * the fragment becomes visible. setUserVisibleHint binds the views and calls loadBenefits, which
 * runs showBenefits; that reads the policy's "benefits" array from AppState.policyCache when
 * present, and otherwise starts a BenefitsLoadTask whose background step calls fetchBenefits to
 * POST to the benefits endpoint. A parsed reply refills the shared AppState.benefits list and
 * stores a copy under capitalised keys in AppState.policyDetails, which is then put into
 * policyCache under the current policy number, so later visits are served from the cache. The
 * shimmer view is replaced either by the list or by an empty-state animation and text.
 */
package jubilee.life.com.deposit;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import jubilee.life.com.R;
import jubilee.life.com.adapters.BenefitsCoveredAdapter;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.Benefit;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.utils.NetworkUtils;

public class BenefitsFragment extends Fragment{

    /**
     * Set in onCreateView and read by bindViews, so bindViews only works after the view has been
     * inflated.
     */
    private  View rootView;
    private ListView listView;
    private ShimmerFrameLayout shimmerView;
    private LottieAnimationView animationView;
    private TextView emptyTextView;
    /**
     * Guards the one-time bind and load in setUserVisibleHint; this class never resets it.
     */
    private boolean dataLoaded = false;



    /**
     * Wraps showBenefits so any exception it throws is printed rather than propagated, although
     * showBenefits also catches its own.
     */
    private void loadBenefits(){

        try {
            showBenefits();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Posts policyno and token as parameters. On success it refills AppState.benefits, caches the
     * rows and shows the list. The error callback prints the error and shows it in a toast.
     */
    private void fetchBenefits(final String policyNo) {



        // Volley performs the POST off the calling thread and delivers the listener or error
        // callback later, so this method returns as soon as the request is queued.
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                ApiUrls.benefitsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply for a policy the user has since left is dropped, so it is never
                        // shown or cached under the policy now open.
                        if (!policyNo.equals(AppState.policyNumber)) return;

                        System.out.println(BenefitsFragment.class.getName()+response);
                        // Only the exact text "[]" counts as empty here; an empty array written
                        // any other way is parsed below, yields no rows, and shows an empty list
                        // instead of the empty-state views.
                        if (response == null || response.equals("[]")) {

                            // This branch hides the shimmer without stopping it, leaves
                            // AppState.benefits untouched and caches nothing, so the next
                            // showBenefits call for this policy fetches again.
                            if (getActivity() != null)
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    shimmerView.setVisibility(View.GONE);
                                    animationView.setVisibility(View.VISIBLE);
                                    emptyTextView.setVisibility(View.VISIBLE);
                                }
                            });


                        } else {

                                    // AppState.benefits is shared state, so it is emptied before
                                    // refilling; without this, rows from an earlier policy or load
                                    // would stay in the list.
                                    if (AppState.benefits.size() > 0){
                                        AppState.benefits.clear();
                                    }


                            // Collects the cache copy of each row under the capitalised keys that
                            // showBenefits reads back.
                            final JSONArray benefitsArray = new JSONArray();

                            JSONObject benefitsObject ;
                            try {

                                JSONArray resultsArray = new JSONArray(response);

                                // getJSONObject sits outside the per-row try, so an element that
                                // is not an object raises JSONException and ends the whole loop in
                                // the catch below.
                                for (int i = 0; i < resultsArray.length(); i++) {

                                    benefitsObject = resultsArray.getJSONObject(i);

                                    // A row with a missing key or a non-numeric sum_Assured is
                                    // skipped as a whole: it is neither cached nor added, and the
                                    // other rows are kept.
                                    try {

                                        Benefit benefit = new Benefit();
                                        benefit.description = benefitsObject.getString("benefitDesc");
                                        benefit.terminationDate =  benefitsObject.getString("termination_Date");
                                        benefit.commenceDate = benefitsObject.getString("commence_Date");
                                        // Parses the amount and formats it with grouping and two
                                        // decimals in the default locale; for example "1234.5"
                                        // becomes "1,234.50" under an English locale.
                                        benefit.sumAssured = String.format("%,.2f",Double.parseDouble(benefitsObject.getString("sum_Assured")));


                                        JSONObject cachedBenefit = new JSONObject();
                                        cachedBenefit.put("BenefitDesc",benefitsObject.getString("benefitDesc"));
                                        cachedBenefit.put("Termination_Date",benefitsObject.getString("termination_Date"));
                                        cachedBenefit.put("Commence_Date",benefitsObject.getString("commence_Date"));
                                        // The raw sum text is cached, not the formatted one, so
                                        // showBenefits formats it again on read.
                                        cachedBenefit.put("Sum_Assured",benefitsObject.getString("sum_Assured"));

                                        benefitsArray.put(cachedBenefit);


                                        AppState.benefits.add(benefit);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                // Caching and the view updates run only when getActivity() is non-null.
                                // Otherwise AppState.benefits is filled but nothing is cached or
                                // shown.
                                if (getActivity() != null) {
                                    requireActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Cache the benefits under the current policy number
                                            try {
                                                // policyDetails is a shared object that may already
                                                // hold other keys such as "nominees"; only
                                                // "benefits" is replaced, and the same object is
                                                // then stored under whatever AppState.policyNumber
                                                // is when this runnable runs.
                                                AppState.policyDetails.put("benefits",benefitsArray);
                                                AppState.policyCache.put(AppState.policyNumber,AppState.policyDetails);

                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                            }


                                            shimmerView.stopShimmer();
                                            shimmerView.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);

                                            animationView.setVisibility(View.GONE);
                                            emptyTextView.setVisibility(View.GONE);

                                            // requireNonNull throws if the fragment has lost its
                                            // context by the time the runnable runs.
                                            BenefitsCoveredAdapter benefitsCoveredAdapter = new BenefitsCoveredAdapter(Objects.requireNonNull(getContext()), R.layout.benefits_covered_item, AppState.benefits);
                                            listView.setAdapter(benefitsCoveredAdapter);
                                        }
                                    });

                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                // Reached when the reply is not a JSON array or an element is not
                                // an object; AppState.benefits may already be cleared or partly
                                // filled, and nothing is cached.
                                if (getActivity() == null) return;
                                shimmerView.stopShimmer();
                                Toast.makeText(getActivity(), "Unable to load data please try again.", Toast.LENGTH_SHORT).show();
                            }




                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(BenefitsFragment.class.getName()+error);
                        // Returns early when the fragment is detached, so the views and toast are
                        // only touched while attached.
                        if (getActivity() == null) return;
                        shimmerView.stopShimmer();
                        Toast.makeText(getActivity(), "Unable to load data please try again.", Toast.LENGTH_SHORT).show();

                    }
                }) {
            // Volley calls this when it builds the form body, so the token is read at send time
            // rather than when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("policyno", policyNo);
                stringMap.put("token", AppState.authToken);
                return stringMap;
            }
        };


        // Volley's DefaultRetryPolicy grows the timeout by timeout times multiplier on each retry,
        // so the first attempt waits 60000 ms and the single retry waits 120000 ms before the
        // error callback runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));

        // The queue is obtained through the activity; getActivity() is not checked for null here.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);



    }

    /**
     * Cache-first loader: only a policyCache entry for the current policy that holds a "benefits"
     * array is shown directly; each other branch starts a network load when a connection is
     * available.
     */
    private void showBenefits(){

        try {
            if (!AppState.policyCache.isEmpty())
            {
                if (AppState.policyCache.containsKey(AppState.policyNumber)){

                    JSONObject cachedPolicy = AppState.policyCache.get(AppState.policyNumber);

                    if (cachedPolicy != null){

                        if (cachedPolicy.has("benefits")){

                            try {
                                JSONArray array = cachedPolicy.getJSONArray("benefits");

                                // Cleared before the cached rows are read, so the list reflects
                                // only this policy's cache.
                                if (AppState.benefits.size() > 0){
                                    AppState.benefits.clear();
                                }

                                // The list replaces the shimmer only when the cached array has
                                // rows; a cached empty array falls through to the empty-state
                                // views below.
                                if (array.length() > 0){
                                    shimmerView.stopShimmer();
                                    shimmerView.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);

                                    animationView.setVisibility(View.GONE);
                                    emptyTextView.setVisibility(View.GONE);
                                }

                                for (int i = 0; i < array.length(); i++) {

                                    JSONObject cachedBenefit = array.getJSONObject(i);
                                    // As in fetchBenefits, an unreadable row or non-numeric
                                    // Sum_Assured skips only that row.
                                    try {

                                        Benefit benefit = new Benefit();
                                        benefit.description = cachedBenefit.getString("BenefitDesc");
                                        benefit.terminationDate = cachedBenefit.getString("Termination_Date");
                                        benefit.commenceDate = cachedBenefit.getString("Commence_Date");
                                        benefit.sumAssured = String.format("%,.2f",Double.parseDouble(cachedBenefit.getString("Sum_Assured")));

                                        AppState.benefits.add(benefit);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }



                                BenefitsCoveredAdapter benefitsCoveredAdapter = new BenefitsCoveredAdapter(Objects.requireNonNull(getContext()), R.layout.benefits_covered_item, AppState.benefits);
                                listView.setAdapter(benefitsCoveredAdapter);


                                // Covers an empty cached array, and also the case where every row
                                // failed to parse.
                                if (AppState.benefits.size() == 0){
                                    shimmerView.setVisibility(View.GONE);
                                    animationView.setVisibility(View.VISIBLE);
                                    emptyTextView.setVisibility(View.VISIBLE);
                                }



                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                        else {
                            // An entry without "benefits" can exist because other screens store
                            // policyDetails under the same policy number.
                            if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))){
                                new BenefitsLoadTask(BenefitsFragment.this).execute();
                            }
                            else {
                                Toast.makeText(getContext(),"No Internet connection",Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                    else {
                        if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))){
                            new BenefitsLoadTask(BenefitsFragment.this).execute();
                        }
                        else {
                            Toast.makeText(getContext(),"No Internet connection",Toast.LENGTH_SHORT).show();
                        }
                    }



                }
                else {
                    if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))){
                        new BenefitsLoadTask(BenefitsFragment.this).execute();
                    }
                    else {
                        Toast.makeText(getContext(),"No Internet connection",Toast.LENGTH_SHORT).show();
                    }
                }



            }
            else {
                // Unlike the other fallback branches, this one shows no toast when offline, so the
                // shimmer stays with no message.
                if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))){
                    new BenefitsLoadTask(BenefitsFragment.this).execute();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(){
        listView = rootView.findViewById(R.id.listView);
        shimmerView = rootView.findViewById(R.id.shimmer_view_container);
        animationView = rootView.findViewById(R.id.empty_animationView);
        emptyTextView = rootView.findViewById(R.id.noBenefitsTextView);
        // Lifts all StrictMode thread-policy checks for the calling thread, here the one that
        // calls setUserVisibleHint.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_benefits_covered, container, false);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Binding and loading happen together, and only on the first visible call where isAdded() is
        // also true.
        if (!dataLoaded && isVisibleToUser && isAdded()) {
            // The flag is set before loading, so a failed load is not retried on later visibility
            // changes.
            dataLoaded = true;
            bindViews();
            loadBenefits();
        }
    }


    /**
     * doInBackground only queues the Volley request; the fetch and its callbacks run outside the
     * task, which finishes almost at once.
     */
    public static class BenefitsLoadTask extends AsyncTask<String, Void, String> {

        WeakReference<BenefitsFragment> fragmentRef;
        BenefitsFragment fragment;

        BenefitsLoadTask(BenefitsFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            // The fragment is taken out of the weak reference at once and kept in a plain field,
            // so the task holds it directly until it ends.
            this.fragment = fragmentRef.get();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The policy number is read here; fetchBenefits compares it with AppState.policyNumber
            // when the reply arrives.
            fragment.fetchBenefits(AppState.policyNumber);
            return null;
        }

        /**
         * Both lifecycle hooks only call super, so there is no work before or after the background
         * step.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


}
