/*
 * Shows the nominees of the currently open policy, each with a beneficiary, age, relation and
 * benefit percentage, loaded once, when the fragment first becomes visible. setUserVisibleHint
 * binds the list and shimmer and calls loadNominees, which runs showNominees; that reads the
 * policy's "nominees" array from AppState.policyCache, or starts a NomineesLoadTask that calls
 * fetchNominees to POST to the nominees endpoint. A parsed reply refills the shared
 * AppState.nominees list, stores a capitalised-key copy in AppState.policyDetails and policyCache
 * under the current policy number, and sets AppState.nomineesLoaded. Benefit percentages are
 * trimmed of trailing zeros on both the cache and network paths. There are no empty-state views
 * here; an empty reply only shows a toast.
 */
package jubilee.life.com.deposit;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import jubilee.life.com.R;
import jubilee.life.com.adapters.NomineesAdapter;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.Nominee;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.utils.NetworkUtils;

public class NomineesFragment extends Fragment {

    ListView listView;
    View rootView;
    ShimmerFrameLayout shimmerView;
    /**
     * Guards the one-time bind and load in setUserVisibleHint; this class never resets it.
     */
    private boolean dataLoaded = false;



    /**
     * Cache-first loader: only an entry for the current policy holding a "nominees" array is shown
     * directly; each other branch fetches from the network when connected.
     */
    private void showNominees(){

        try {

            if (!AppState.policyCache.isEmpty())
            {
                if (AppState.policyCache.containsKey(AppState.policyNumber)){

                    JSONObject cachedPolicy = AppState.policyCache.get(AppState.policyNumber);

                   if (cachedPolicy != null){

                       if (cachedPolicy.has("nominees")){

                           try {
                               JSONArray array = cachedPolicy.getJSONArray("nominees");

                               // AppState.nominees is shared, so it is emptied before being
                               // refilled from the cache.
                               if (AppState.nominees.size() > 0){
                                   AppState.nominees.clear();
                               }


                               for (int i = 0; i < array.length(); i++) {

                                   JSONObject cachedNominee = array.getJSONObject(i);

                                   // A row missing any of the four keys is skipped; the other rows
                                   // are still shown.
                                   try {
                                       Nominee nominee = new Nominee();
                                       nominee.beneficiary = cachedNominee.getString("Beneficiary");
                                       nominee.age =  cachedNominee.getString("Age");
                                       nominee.relation = cachedNominee.getString("RELATION_WITH_LA");

                                       // Strip trailing zeros and a dangling decimal point
                                       nominee.benefitPercentage = cachedNominee.getString("Benefit_PC");
                                       // The check keeps whole numbers intact: without it "100"
                                       // would lose its zeros and become "1". With a dot, "50.00"
                                       // becomes "50." and then "50", and "33.50" becomes "33.5".
                                       if (nominee.benefitPercentage.contains(".")){
                                           nominee.benefitPercentage = nominee.benefitPercentage.replaceAll("0*$","").replaceAll("\\.$","");
                                       }
                                       AppState.nominees.add(nominee);
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }

                               }

                               // The list is shown even when the cached array is empty, leaving an
                               // empty list with no message.
                               shimmerView.stopShimmer();
                               shimmerView.setVisibility(View.GONE);
                               listView.setVisibility(View.VISIBLE);

                               NomineesAdapter nomineesAdapter = new NomineesAdapter(Objects.requireNonNull(getContext()), R.layout.nominees_item, AppState.nominees);
                               listView.setAdapter(nomineesAdapter);

                           }
                           catch (Exception  e)
                           {
                               e.printStackTrace();
                           }

                       }
                       else {

                           // An entry without "nominees" can exist because other screens store
                           // policyDetails under the same policy number.
                           if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))){
                               new NomineesFragment.NomineesLoadTask(NomineesFragment.this).execute();
                           }
                           else {
                               Toast.makeText(getContext(),"No Internet connection",Toast.LENGTH_SHORT).show();
                           }

                       }



                   }

                   else {
                       if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))){
                           new NomineesFragment.NomineesLoadTask(NomineesFragment.this).execute();
                       }
                       else {
                           Toast.makeText(getContext(),"No Internet connection",Toast.LENGTH_SHORT).show();
                       }
                   }


                }
                else {

                    if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))){
                        new NomineesFragment.NomineesLoadTask(NomineesFragment.this).execute();
                    }
                    else {
                        Toast.makeText(getContext(),"No Internet connection",Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else {

                // Unlike the other fallback branches, this one shows no toast when offline.
                if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))){
                    new NomineesFragment.NomineesLoadTask(NomineesFragment.this).execute();
                }


            }

        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Mirrors showNominees' cache format. The server keys are mapped to the cache keys read there,
     * and the error callback prints the error and shows it in a toast.
     */
    private void fetchNominees(final String policyNo){

        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                ApiUrls.nomineesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply for a policy the user has since left is dropped, so it is never
                        // shown or cached under the policy now open.
                        if (!policyNo.equals(AppState.policyNumber)) return;

                        System.out.println(NomineesFragment.class.getName()+response);

                        // On an empty reply only a toast is shown: the shimmer keeps running, the
                        // list is not cleared, nothing is cached and nomineesLoaded is left
                        // unchanged.
                        if (response == null || response.equals("[]")) {
                            if (getActivity() != null)
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(getActivity(), "No Nominees", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // Emptied before the reply is parsed, so rows from an earlier policy
                            // do not remain.
                            if (AppState.nominees.size() > 0){
                                AppState.nominees.clear();
                            }

                            final JSONArray nomineesArray = new JSONArray();

                            JSONObject nomineesObject ;
                            try {

                                JSONArray resultsArray = new JSONArray(response);

                                // getJSONObject sits outside the per-row try, so a non-object
                                // element ends the whole loop in the catch below.
                                for (int i = 0; i < resultsArray.length(); i++) {

                                    nomineesObject = resultsArray.getJSONObject(i);

                                    try {

                                        Nominee nominee = new Nominee();
                                        nominee.beneficiary = nomineesObject.getString("beneficiary");
                                        nominee.age =  nomineesObject.getString("age");
                                        // The server key is read with exactly this casing; any
                                        // other spelling makes getString throw and the row is
                                        // skipped.
                                        nominee.relation = nomineesObject.getString("relatioN_WITH_LA");
                                        nominee.benefitPercentage = nomineesObject.getString("benefit_PC");
                                        if (nominee.benefitPercentage.contains(".")){
                                            nominee.benefitPercentage = nominee.benefitPercentage.replaceAll("0*$","").replaceAll("\\.$","");
                                        }


                                        // The cached copy keeps the raw Benefit_PC text, so
                                        // showNominees trims it again on read.
                                        JSONObject cachedNominee = new JSONObject();
                                        cachedNominee.put("Beneficiary",nomineesObject.getString("beneficiary"));
                                        cachedNominee.put("Age",nomineesObject.getString("age"));
                                        cachedNominee.put("RELATION_WITH_LA",nomineesObject.getString("relatioN_WITH_LA"));
                                        cachedNominee.put("Benefit_PC",nomineesObject.getString("benefit_PC"));


                                        nomineesArray.put(cachedNominee);

                                        AppState.nominees.add(nominee);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                                // When the fragment is detached, AppState.nominees is filled but
                                // nothing is cached, shown or flagged.
                                if (getActivity() != null) {
                                    requireActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Cache the nominees under the current policy number
                                            try {

                                                // The same policyDetails object can also hold
                                                // "benefits" from the benefits screen; only the
                                                // "nominees" key is replaced.
                                                AppState.policyDetails.put("nominees",nomineesArray);

                                                AppState.policyCache.put(AppState.policyNumber,AppState.policyDetails);


                                            }
                                            catch (Exception e){
                                                e.printStackTrace();
                                            }


                                            shimmerView.stopShimmer();
                                            shimmerView.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);

                                            // requireNonNull throws if the fragment has lost its
                                            // context by the time the runnable runs.
                                            NomineesAdapter nomineesAdapter = new NomineesAdapter(Objects.requireNonNull(getContext()), R.layout.nominees_item, AppState.nominees);
                                            listView.setAdapter(nomineesAdapter);


                                        }
                                    });

                                    // Set right after the UI update is posted, before it has run,
                                    // and only when getActivity() is non-null.
                                    AppState.nomineesLoaded = true;
                                }
                            }
                            catch (JSONException e)
                            {
                                // Only printed: the shimmer keeps running with no toast, and
                                // AppState.nominees may already be cleared or partly filled.
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        System.out.println(NomineesFragment.class.getName()+error);
                        // Returns early when detached, so the shimmer and toast are touched only
                        // while attached.
                        if (getActivity() == null) return;
                        shimmerView.stopShimmer();
                        Toast.makeText(getActivity(), "Unable to load data please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            // Volley calls this when building the form body, so the token is read at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("policyno", policyNo);
                stringMap.put("token", AppState.authToken);
                return stringMap;
            }
        };


        // DefaultRetryPolicy grows the timeout by timeout times multiplier per retry: 60000 ms for
        // the first attempt and 120000 ms for the one retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0F));

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);


    }

    /**
     * Needs rootView from onCreateView; unlike the benefits screen, the StrictMode change is made
     * in onCreateView instead.
     */
    private void bindViews(){

        listView = rootView.findViewById(R.id.listView);
        shimmerView = rootView.findViewById(R.id.shimmer_view_container);
    }

    /**
     * Wraps showNominees so any exception it throws is printed rather than propagated.
     */
    private void loadNominees(){

        try {

            showNominees();
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * doInBackground only queues the Volley request; the response arrives through the Volley
     * callbacks after the task has finished.
     */
    public static class NomineesLoadTask extends AsyncTask<String, Void, String> {

        WeakReference<NomineesFragment> fragmentRef;
        NomineesFragment fragment;

        NomineesLoadTask(NomineesFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
            // The fragment is taken out of the weak reference at once and kept in a plain field
            // for the task's lifetime.
            this.fragment = fragmentRef.get();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The policy number read here is compared with AppState.policyNumber when the reply
            // arrives, dropping replies for a policy no longer open.
            fragment.fetchNominees(AppState.policyNumber);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nominees, container, false);

        // Lifts all StrictMode thread-policy checks for the calling thread, and runs again each
        // time the view is created.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Binding and loading happen together, and only on the first visible call where isAdded() is
        // also true.
        if (!dataLoaded && isVisibleToUser && isAdded()) {
            // Set before loading, so a failed load is not retried on later visibility changes.
            dataLoaded = true;
            bindViews();
            loadNominees();
        }
    }
}
