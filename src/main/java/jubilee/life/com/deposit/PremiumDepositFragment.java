/*
 * Shows the premium deposits of the policy in AppState.policyNumber as a list, taking them from
 * the cached JSON in AppState.policyCache when it is there and otherwise requesting them from the
 * server. On the first time the fragment becomes visible, initViews looks up the views and clears
 * the shared list. startLoad then runs loadDeposits, which either fills AppState.paymentList from
 * the cache or starts DepositLoadTask. That task calls fetchDeposits, whose response handler fills
 * the same list and saves upper-case copies of each record back into the cache.
 * AppState.paymentList backs every adapter built here, and a shimmer placeholder stands in for the
 * list until rows are ready.
 */
package jubilee.life.com.deposit;

import android.app.ProgressDialog;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jubilee.life.com.R;
import jubilee.life.com.adapters.PremiumDepositAdapter;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.PremiumDepositItem;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.utils.NetworkUtils;

public class PremiumDepositFragment extends Fragment {

    /**
     * Null until initViews runs; loadDeposits and the response handler both dereference it, so
     * initViews must come first.
     */
    ListView listView;

    /**
     * Hidden once rows are shown; the error paths only stop its animation and leave it visible.
     */
    ShimmerFrameLayout shimmerView;

    // Shows the cached deposits of the current policy when present, otherwise fetches them.
    private void loadDeposits() {
        try {

            // The cache is used only when the map has an entry for AppState.policyNumber that is
            // non-null and has "deposit". Every other case fetches when a network is available.
            if (!AppState.policyCache.isEmpty()) {
                if (AppState.policyCache.containsKey(AppState.policyNumber)) {
                    JSONObject cachedPolicy = AppState.policyCache.get(AppState.policyNumber);
                    // A key mapped to null is treated like a missing entry and triggers a fetch.
                    if (cachedPolicy == null) {

                        // If the fragment has no activity, requireNonNull throws; the outer catch
                        // swallows it, so nothing loads and no toast appears.
                        if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                            new DepositLoadTask(PremiumDepositFragment.this).execute();
                        } else {
                            Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (cachedPolicy.has("deposit")) {
                            JSONArray cachedDeposits;
                            try {
                                cachedDeposits = cachedPolicy.getJSONArray("deposit");
                                // Clearing first makes the cached rows replace earlier rows
                                // instead of being appended to them.
                                if (AppState.paymentList.size() > 0) {
                                    AppState.paymentList.clear();
                                }
                                for (int i = 0; i < cachedDeposits.length(); i++) {
                                    JSONObject cachedDeposit = cachedDeposits.getJSONObject(i);
                                    // getString throws JSONException when a key is absent, so a
                                    // record missing any field is skipped and the remaining
                                    // records are still shown.
                                    try {
                                        PremiumDepositItem item = new PremiumDepositItem();
                                        item.prNo = cachedDeposit.getString("PR_NO");
                                        item.collectionDate = cachedDeposit.getString("COL_DATE");
                                        item.premiumType = cachedDeposit.getString("PREMIUM_TYPE");
                                        item.paymentMode = cachedDeposit.getString("MODE_OF_PAYMENT");
                                        item.instrumentNo = cachedDeposit.getString("INSTRUMENT_NO");
                                        item.instrumentDate = cachedDeposit.getString("INSTRUMENT_DATE");
                                        item.instrumentStatus = cachedDeposit.getString("INSTRUMENT_STATUS");
                                        // The value is not kept, but the call still throws when
                                        // STATUS_DATE is absent, which skips that record.
                                        cachedDeposit.getString("STATUS_DATE");
                                        // The cached AMOUNT was already formatted by
                                        // fetchDeposits, for example "1,234.50", so it is used
                                        // without parsing.
                                        item.amount = cachedDeposit.getString("AMOUNT");
                                        AppState.paymentList.add(item);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                shimmerView.stopShimmer();
                                shimmerView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);

                                // The adapter is given the shared list itself, so later clear or
                                // add calls on AppState.paymentList change the data it holds.
                                PremiumDepositAdapter adapter = new PremiumDepositAdapter(Objects.requireNonNull(getContext()), R.layout.premium_deposit_item, AppState.paymentList);
                                listView.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                                new PremiumDepositFragment.DepositLoadTask(PremiumDepositFragment.this).execute();
                            } else {
                                Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                        new PremiumDepositFragment.DepositLoadTask(PremiumDepositFragment.this).execute();
                    } else {
                        Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Unlike the other fetch branches, an empty cache with no network shows no toast,
                // and the shimmer keeps running.
                if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    new PremiumDepositFragment.DepositLoadTask(PremiumDepositFragment.this).execute();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs policyNo and the auth token, then turns the server's mixed-case records into
     * PremiumDepositItem rows and into upper-case cache records that loadDeposits can read.
     */
    private void fetchDeposits(final String policyNo) {

        Request<String> depositRequest = new StringRequest(Request.Method.POST, ApiUrls.policyDepositUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply for a policy the user has since left is dropped, so it is never
                        // shown or cached under the policy now open.
                        if (!policyNo.equals(AppState.policyNumber)) return;
                        System.out.println(NomineesFragment.class.getName() + response);
                        // Only the exact text "[]" counts as empty; "[ ]" parses to a zero-length
                        // array, which clears the list and caches an empty "deposit" array.
                        if (response != null && !response.equals("[]")) {
                            if (AppState.paymentList.size() > 0) {
                                AppState.paymentList.clear();
                            }

                            // Collects the cache copies in step with AppState.paymentList, one per
                            // record that parses.
                            JSONArray array = new JSONArray();
                            try {
                                JSONArray depositsArray = new JSONArray(response);
                                for (int i = 0; i < depositsArray.length(); i++) {
                                    PremiumDepositItem item;
                                    JSONObject depositObject = depositsArray.getJSONObject(i);

                                    item = new PremiumDepositItem();
                                    // These keys are matched case-sensitively. Here a missing key
                                    // throws out of the whole loop to the catch below rather than
                                    // skipping one record, and any items already added stay in
                                    // AppState.paymentList without being displayed.
                                    item.prNo = depositObject.getString("pR_NO");
                                    item.collectionDate = depositObject.getString("coL_DATE");
                                    item.premiumType = depositObject.getString("premiuM_TYPE");
                                    item.paymentMode = depositObject.getString("modE_OF_PAYMENT");
                                    item.instrumentNo = depositObject.getString("instrumenT_NO");
                                    item.instrumentDate = depositObject.getString("instrumenT_DATE");
                                    item.instrumentStatus = depositObject.getString("instrumenT_STATUS");
                                    depositObject.getString("statuS_DATE");
                                    // Formats with grouping and two decimals in the default
                                    // locale, so "1234.5" becomes "1,234.50" in an English locale;
                                    // a non-numeric amount throws NumberFormatException, which is
                                    // caught below.
                                    item.amount = String.format("%,.2f", Double.parseDouble(depositObject.getString("amount")));


                                    // Cached copy of the deposit, stored under the upper-case keys
                                    try {
                                        JSONObject cachedDeposit = new JSONObject();

                                        cachedDeposit.put("PR_NO", depositObject.getString("pR_NO"));
                                        cachedDeposit.put("COL_DATE", depositObject.getString("coL_DATE"));
                                        cachedDeposit.put("PREMIUM_TYPE", depositObject.getString("premiuM_TYPE"));
                                        cachedDeposit.put("MODE_OF_PAYMENT", depositObject.getString("modE_OF_PAYMENT"));
                                        cachedDeposit.put("INSTRUMENT_NO", depositObject.getString("instrumenT_NO"));
                                        cachedDeposit.put("INSTRUMENT_DATE", depositObject.getString("instrumenT_DATE"));
                                        cachedDeposit.put("INSTRUMENT_STATUS", depositObject.getString("instrumenT_STATUS"));
                                        cachedDeposit.put("STATUS_DATE", depositObject.getString("statuS_DATE"));
                                        cachedDeposit.put("AMOUNT", String.format("%,.2f", Double.parseDouble(depositObject.getString("amount"))));
                                        array.put(cachedDeposit);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Added after its cache copy, so the two collections have the
                                    // same length.
                                    AppState.paymentList.add(item);

                                }
                                // The list update, the caching and the loaded flag only
                                // happen when getActivity() returns non-null.
                                if (getActivity() != null) {
                                    // The adapter and views are changed inside runOnUiThread, and
                                    // the cache is written there as well.
                                    requireActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Storing the profile under AppState.policyNumber is
                                                // what lets a later loadDeposits find the "deposit"
                                                // entry and skip the network.
                                                AppState.policyDetails.put("deposit", array);

                                                // Replaces only the "deposit" key of
                                                // AppState.policyDetails; its other keys are stored
                                                // unchanged along with it.
                                                AppState.policyCache.put(AppState.policyNumber, AppState.policyDetails);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            PremiumDepositAdapter adapter = new PremiumDepositAdapter(Objects.requireNonNull(getContext()), R.layout.premium_deposit_item, AppState.paymentList);
                                            listView.setAdapter(adapter);
                                            shimmerView.stopShimmer();
                                            shimmerView.setVisibility(View.GONE);
                                            listView.setVisibility(View.VISIBLE);

                                        }
                                    });

                                    // Set on the current thread, which can happen before the
                                    // posted runnable has updated the list.
                                    AppState.depositsLoaded = true;
                                }
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                                // A detached fragment gets no toast; otherwise the shimmer stops
                                // but stays on screen in place of the list.
                                if (getActivity() == null) return;
                                shimmerView.stopShimmer();
                                Toast.makeText(getActivity(), "Unable to load data please try again.", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Reached for a null or exactly "[]" reply; the toast is the only
                            // change, and the shimmer keeps running.
                            if (getActivity() != null)
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "No Premium Deposits", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(NomineesFragment.class.getName() + error);
                        // Covers failures reported by Volley, such as a timeout after the retry;
                        // without an activity nothing is shown.
                        if (getActivity() == null) return;
                        shimmerView.stopShimmer();
                        Toast.makeText(getActivity(), "Unable to load data please try again.", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // the POST parameters:
                params.put("policyno", policyNo);
                params.put("token", AppState.authToken);
                return params;
            }
        };
        // 60 s first timeout and one retry; with the default backoff multiplier of 1 the retry
        // waits 60000 + 60000 × 1 = 120000 ms, so a reply can take up to about 180 s to fail.
        depositRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is only queued here; Volley runs it and calls the listeners later.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(depositRequest);
    }

    View rootView;

    /**
     * Makes setUserVisibleHint start the load at most once per fragment instance, even if that
     * load fails.
     */
    boolean dataLoaded = false;

    /**
     * Binds the list and shimmer views from rootView, so it needs onCreateView to have run
     * already.
     */
    private void initViews() {
        listView = rootView.findViewById(R.id.listView);
        ProgressDialog dialoged = new ProgressDialog(getContext());

        shimmerView = rootView.findViewById(R.id.shimmer_view_container);

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Empties rows left from a previously viewed policy so they never show under the current
        // one.
        if (AppState.paymentList.size() > 0) {
            AppState.paymentList.clear();
        }

    }

    /**
     * Only delegates to loadDeposits.
     */
    private void startLoad() {
        loadDeposits();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; view lookup and loading wait for the fragment to become
        // visible.
        rootView = inflater.inflate(R.layout.fragment_premium_deposit, container, false);

        return rootView;
    }

    // Sets up the views and loads the deposits once, the first time this is called with true while isAdded() holds.
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When a visible hint arrives before the fragment is added, nothing happens and dataLoaded
        // stays false, so a later visible hint can still start the load.
        if (!dataLoaded && isVisibleToUser && isAdded()) {
            dataLoaded=true;
            initViews();
            startLoad();
        }
    }


    /**
     * Runs fetchDeposits off the calling thread for the policy in AppState.policyNumber.
     */
    public static class DepositLoadTask extends AsyncTask<String,Void,String> {

        /**
         * Read once in the constructor to fill fragment; the task then works through fragment.
         */
        WeakReference<PremiumDepositFragment> fragmentRef;

        /**
         * A strong reference taken from fragmentRef at construction, used by doInBackground.
         */
        PremiumDepositFragment fragment;

        DepositLoadTask (PremiumDepositFragment depositFragment) {
            fragmentRef = new WeakReference<>(depositFragment);
            fragment=fragmentRef.get();
        }

        /**
         * Reads AppState.policyNumber when the background step runs, not when the task was
         * created; fetchDeposits only queues the request, so this returns almost at once with
         * null.
         */
        @java.lang.Override
        protected String doInBackground(String... str) {
            fragment.fetchDeposits(AppState.policyNumber);
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // Adds nothing; the list is updated by the Volley listeners, not by this task.
            super.onPostExecute(s);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
