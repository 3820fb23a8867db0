/*
 * Fills a policy summary screen with three sections for the policy in AppState.policyNumber:
 * holder details, a fund list and premium totals. On view creation, showStoredOrFetch reads each
 * section from that policy's entry in AppState.policyCache. For each missing section it starts one
 * of three AsyncTasks, whose background step only queues a Volley POST carrying the policy number
 * and AppState.authToken. Each response listener drops replies for a policy that is no longer
 * current and renames the server's keys to the cache's keys. It then stores the section in the
 * shared AppState.policyDetails object under the current policy number and updates the views on
 * the UI thread.
 */
package jubilee.life.com.deposit;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import jubilee.life.com.R;
import jubilee.life.com.adapters.FundsAdapter;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.fragments.MyPoliciesFragment;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.FundItem;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.utils.NetworkUtils;

/**
 * Shows one policy's basic details, fund list and premium totals. Each section is read from
 * AppState.policyCache under AppState.policyNumber when present and fetched from the server otherwise.
 */
public class BasicProfileFragment extends Fragment {
    /**
     * The inflated layout; every findViewById in initViews searches it, so initViews can only run
     * after onCreateView has assigned it.
     */
    View rootView;
    /**
     * Holder-detail views, written both from the cached "basic" object and from a fresh response,
     * so both paths must fill the same fields.
     */
    TextView lifeAssuredText,dobText,genderText,cnicText,cellNoText,emailText,servicePersonText,policyNoText;
    /**
     * Money totals are shown with digit grouping and two decimals; the claim count in
     * totalClaimsText is shown as the raw string.
     */
    TextView totalPremiumDepositText,totalRegularPremiumText,totalAdhocText,lastTotalPremiumText;
    TextView totalAmountWithdrawalText,totalClaimsText,totalAmountClaimedText;
    RecyclerView recyclerView;
    FundsAdapter fundsAdapter;
    ProgressDialog progressDialog;
    /**
     * The same list object is handed to FundsAdapter, so rows change by clearing and adding in
     * place, followed by notifyDataSetChanged; assigning a new list here would leave the adapter
     * on the old one.
     */
    List<FundItem> fundsList;

    /**
     * One instance of each task is made per view creation. An AsyncTask instance can be executed
     * only once, and a second execute throws IllegalStateException, so each branch of
     * showStoredOrFetch executes each task at most once.
     */
    BasicDetailsTask basicDetailsTask;
    FundsTask fundsTask;
    PremiumDetailsTask premiumDetailsTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With a null root, inflate returns the layout's own root view unattached; the fragment
        // manager attaches the returned view itself.
        rootView=inflater.inflate(R.layout.fragment_basic_profile,null);
        // initViews calls requireContext, which throws when the fragment is not attached; without
        // this guard, an unadded fragment returns an unbound view and starts no load.
        if(isAdded()){
            initViews();
            loadData();
        }
        return rootView;
    }
    /**
     * Any exception that escapes showStoredOrFetch is only printed, so the screen keeps whatever
     * sections were filled before the failure.
     */
    private void loadData() {
        try {
            showStoredOrFetch();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Queues a POST to ApiUrls.policyDetailsUrl and returns at once; the holder details arrive
     * later in the listener below. BasicDetailsTask.doInBackground is its only caller.
     */
    private void fetchBasicDetails(final String policyNo){
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.policyDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply for a policy the user has since left is dropped, so it is never shown or
                // cached under the policy now open.
                if (!policyNo.equals(AppState.policyNumber)) return;
                // A body of exactly "[]" means no data for the policy, and the views keep whatever
                // they showed before. Any other body that is not a JSON array ends in
                // JSONException and is only logged.
                if(response!=null&&!response.equals("[]")){
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        // Each array element posts its own runnable, so when there are several
                        // elements, the last one posted wins in both the cache and the views. A
                        // parsed empty array, such as "[ ]" with a space, posts nothing.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // final because the posted Runnable captures it.
                            final JSONObject jsonObject = jsonArray.getJSONObject(i);


                                    // A null context means the fragment is detached. The caching
                                    // also sits inside the runnable, so such a reply is neither
                                    // shown nor cached.
                                    if(getContext()!=null){
                                        requireActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Server keys are renamed for the cache, for example
                                                    // "life_Assured" becomes "Life_Assured". The cache
                                                    // branch of showStoredOrFetch reads these renamed
                                                    // names, so a change to either side must be made on
                                                    // both.
                                                    JSONObject basic=new JSONObject();
                                                    basic.put("Life_Assured",jsonObject.getString("life_Assured"));
                                                    basic.put("DOB",jsonObject.getString("dob"));
                                                    basic.put("Gender",jsonObject.getString("gender"));
                                                    basic.put("CNIC",jsonObject.getString("cnic"));
                                                    basic.put("Cell_No",jsonObject.getString("cell_No"));
                                                    basic.put("Email",jsonObject.getString("email"));
                                                    basic.put("SERVICE_PERSONS",jsonObject.getString("servicE_PERSONS"));

                                                    AppState.policyDetails.put("basic",basic);
                                                    // The cache entry is keyed by AppState.policyNumber as
                                                    // it is when the response arrives, not by the
                                                    // policyNo the request was sent with.
                                                    // AppState.policyDetails is one shared object, so each
                                                    // section adds its own key to the same entry.
                                                    AppState.policyCache.put(AppState.policyNumber,AppState.policyDetails);

                                                }catch (Exception ex){
                                                    ex.printStackTrace();
                                                }
                                                // This is a separate try, so a failure while caching
                                                // still lets the views update. getString throws
                                                // JSONException on a missing key, which stops the
                                                // setText calls after that field.
                                                try {
                                                    lifeAssuredText.setText(jsonObject.getString("life_Assured"));
                                                    dobText.setText(jsonObject.getString("dob"));
                                                    genderText.setText(jsonObject.getString("gender"));
                                                    cnicText.setText(jsonObject.getString("cnic"));
                                                    cellNoText.setText(jsonObject.getString("cell_No"));
                                                    emailText.setText(jsonObject.getString("email"));
                                                    servicePersonText.setText(jsonObject.getString("servicE_PERSONS"));
                                                    policyNoText.setText("("+AppState.policyNumber+")");
                                                }catch (Exception ex){
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged and a toast is shown, and the section stays as it was until
                // the view is created again.
                System.out.println(MyPoliciesFragment.class.getName()+error);
                if (getActivity() != null) Toast.makeText(getActivity(), "Unable to load data please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls getParams when it builds the form-encoded body. The token is therefore
            // read when the request is sent, not when fetchBasicDetails was called.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("policyno", policyNo);
                params.put("token", AppState.authToken);
                return params;
            }
        };
        // Each attempt waits up to 60000 ms, with Volley's default retry count and backoff
        // multiplier; once retries are spent, the error listener above runs.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }

    // Shows the cached sections of the current policy and fetches the missing ones
    private void showStoredOrFetch(){
        // An empty cache, a cache without the current policy and a null entry all lead to fetching
        // all three sections; only a non-null entry lets each section be served or fetched on its
        // own. When offline, the empty-cache branch shows no toast, unlike the others.
        try {
            if(!AppState.policyCache.isEmpty()) {
                if (AppState.policyCache.containsKey(AppState.policyNumber)) {
                    JSONObject cachedPolicy = AppState.policyCache.get(AppState.policyNumber);
                    if(cachedPolicy!=null){
                        // A JSONException from a missing inner key jumps to the outer catch, so
                        // the funds and premium sections below are then neither shown nor fetched.
                        if(cachedPolicy.has("basic")){
                            JSONObject basic = cachedPolicy.getJSONObject("basic");
                            lifeAssuredText.setText(basic.getString("Life_Assured"));
                            dobText.setText(basic.getString("DOB"));
                            genderText.setText(basic.getString("Gender"));
                            cnicText.setText(basic.getString("CNIC"));
                            cellNoText.setText(basic.getString("Cell_No"));
                            emailText.setText(basic.getString("Email"));
                            servicePersonText.setText(basic.getString("SERVICE_PERSONS"));
                            policyNoText.setText("("+AppState.policyNumber+")");
                        }else{
                            // Objects.requireNonNull throws NullPointerException when the fragment
                            // has no context; the outer catch logs it and nothing further is
                            // loaded.
                            if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getContext()))) {
                                basicDetailsTask.execute();
                            }else{
                                Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if(cachedPolicy.has("funds")){
                            JSONArray fundsArray = cachedPolicy.getJSONArray("funds");
                            // Clearing first keeps a repeated call from duplicating rows.
                            if(fundsList.size()>0) fundsList.clear();
                            for (int i=0;i<fundsArray.length();i++) {
                                JSONObject item = fundsArray.getJSONObject(i);
                                FundItem fundItem = new FundItem();
                                // These names must match the keys that fetchFunds writes into the
                                // cached "funds" array.
                                fundItem.fundId = item.getString("Fund_Id");
                                fundItem.fundUnits = item.getString("Fund_Units");
                                fundItem.fundValue = item.getString("Fund_Value");
                                fundsList.add(fundItem);
                            }
                            fundsAdapter.notifyDataSetChanged();
                        }else{
                            if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getContext()))) {
                                fundsTask.execute();
                            }else{
                                Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if(cachedPolicy.has("premium_details")){
                            JSONObject item = cachedPolicy.getJSONObject("premium_details");
                            // String.format uses the default locale, so with comma grouping
                            // "1234567.5" shows as "1,234,567.50". A non-numeric value throws
                            // NumberFormatException, which leaves the remaining premium views
                            // unset.
                            totalPremiumDepositText.setText(String.format("%,.2f",Double.parseDouble(item.getString("Total_Premium_Deposit"))));
                            totalRegularPremiumText.setText(String.format("%,.2f",Double.parseDouble(item.getString("Total_Regular_Premium_Deposit"))));
                            totalAdhocText.setText(String.format("%,.2f",Double.parseDouble(item.getString("Total_Adhoc_Premium_Deposit"))));
                            lastTotalPremiumText.setText(String.format("%,.2f",Double.parseDouble(item.getString("Last_Total_Premium_Refunded"))));
                            totalAmountWithdrawalText.setText(String.format("%,.2f",Double.parseDouble(item.getString("Total_Amount_Withdrawal"))));
                            // The claim count is displayed as stored, without number formatting.
                            totalClaimsText.setText(item.getString("Total_No_Of_Claim"));
                            totalAmountClaimedText.setText(String.format("%,.2f",Double.parseDouble(item.getString("Total_Amount_Claimed"))));
                        }else{
                            if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getContext()))) {
                                premiumDetailsTask.execute();
                            }else{
                                Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else{
                        // A present key mapped to null is handled like a missing policy: every
                        // section is fetched.
                        if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getContext()))) {
                            // AsyncTask.execute uses a serial executor, so the three tasks run one
                            // after another. Each finishes almost at once because it only queues a
                            // request.
                            basicDetailsTask.execute();
                            fundsTask.execute();
                            premiumDetailsTask.execute();
                        }else{
                            Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getContext()))) {
                        basicDetailsTask.execute();
                        fundsTask.execute();
                        premiumDetailsTask.execute();
                    }else{
                        Toast.makeText(getActivity(), "No Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }else{
                // Offline with an empty cache, the screen simply stays blank with no message.
                if(NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getContext()))){
                    basicDetailsTask.execute();
                    fundsTask.execute();
                    premiumDetailsTask.execute();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Queues a POST to ApiUrls.fundsUrl and returns at once. FundsTask.doInBackground is its only
     * caller, and the listener refills fundsList and the cached "funds" array.
     */
    private void fetchFunds(final String policyNo){
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.fundsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!policyNo.equals(AppState.policyNumber)) return;
                System.out.println(MyPoliciesFragment.class.getName()+response);
                if(response!=null&&!response.equals("[]")){
                    // Collects the cache form of each fund, row for row with fundsList, and is
                    // written to the cache only after the loop.
                    JSONArray fundsArray = new JSONArray();
                    // The list is emptied before parsing. If parsing stops part way, it keeps the
                    // rows added so far, and the catch below notifies the adapter.
                    if(fundsList.size()>0) fundsList.clear();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            JSONObject jsonObject = new JSONObject();

                            // Server keys such as "fund_Id" are renamed to "Fund_Id", the names
                            // the cache branch of showStoredOrFetch reads back.
                            jsonObject.put("Fund_Id",item.getString("fund_Id"));
                            jsonObject.put("Fund_Units",item.getString("fund_Units"));
                            jsonObject.put("Fund_Value",item.getString("fund_Value"));

                            fundsArray.put(jsonObject);

                            FundItem fundItem = new FundItem();
                            fundItem.fundId = item.getString("fund_Id");
                            fundItem.fundUnits = item.getString("fund_Units");
                            fundItem.fundValue = item.getString("fund_Value");
                            fundsList.add(fundItem);
                        }

                        // This is reached only when every element parsed, so a partly parsed reply
                        // never replaces the cached fund list.
                        AppState.policyDetails.put("funds",fundsArray);
                        AppState.policyCache.put(AppState.policyNumber,AppState.policyDetails);

                        // The list is already filled at this point; only the adapter refresh is
                        // posted to the UI thread.
                        if(getContext()!=null){
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fundsAdapter.notifyDataSetChanged();
                                }
                            });
                        }else{
                            // Runs when the fragment has no context; any exception from
                            // requireActivity here is caught and only logged.
                            try {
                                requireActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(requireActivity(), "Unable to load data please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        fundsAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(MyPoliciesFragment.class.getName()+error);
                if (getActivity() != null) Toast.makeText(getActivity(), "Unable to load data please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("policyno", policyNo);
                params.put("token", AppState.authToken);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(request);
    }
    /**
     * Queues a POST to ApiUrls.premiumDetailsUrl and returns at once.
     * PremiumDetailsTask.doInBackground is its only caller, and the listener caches and shows the
     * totals.
     */
    private void fetchPremiumDetails(final String policyNo){
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.premiumDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!policyNo.equals(AppState.policyNumber)) return;
                System.out.println(MyPoliciesFragment.class.getName()+response);
                if(response!=null&&!response.equals("[]")){
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject item = jsonArray.getJSONObject(i);
                            // With several elements, each posts a runnable, and the last one's
                            // values stay in both the cache and the views.
                            if(getContext()!=null) {
                                requireActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The cache is written before the numbers are parsed. A
                                        // value that is a JSON string but not a number is
                                        // therefore still cached, and a later cache display fails
                                        // at the same parse.
                                        try{
                                            JSONObject premiumDetails = new JSONObject();
                                            premiumDetails.put("Total_Premium_Deposit",item.getString("total_Premium_Deposit"));
                                            premiumDetails.put("Total_Regular_Premium_Deposit",item.getString("total_Regular_Premium_Deposit"));
                                            premiumDetails.put("Total_Adhoc_Premium_Deposit",item.getString("total_Adhoc_Premium_Deposit"));
                                            premiumDetails.put("Last_Total_Premium_Refunded",item.getString("last_Total_Premium_Refunded"));
                                            premiumDetails.put("Total_Amount_Withdrawal",item.getString("total_Amount_Withdrawal"));
                                            premiumDetails.put("Total_No_Of_Claim",item.getString("total_No_Of_Claim"));
                                            premiumDetails.put("Total_Amount_Claimed",item.getString("total_Amount_Claimed"));

                                            // The section key "premium_details" and the renamed
                                            // field keys must match the reads in
                                            // showStoredOrFetch.
                                            AppState.policyDetails.put("premium_details",premiumDetails);
                                            AppState.policyCache.put(AppState.policyNumber,AppState.policyDetails);

                                            // The same locale-dependent format as the cache path,
                                            // so both paths show identical text for the same
                                            // value.
                                            totalPremiumDepositText.setText(String.format("%,.2f",Double.parseDouble(item.getString("total_Premium_Deposit"))));
                                            totalRegularPremiumText.setText(String.format("%,.2f",Double.parseDouble(item.getString("total_Regular_Premium_Deposit"))));
                                            totalAdhocText.setText(String.format("%,.2f",Double.parseDouble(item.getString("total_Adhoc_Premium_Deposit"))));
                                            lastTotalPremiumText.setText(String.format("%,.2f",Double.parseDouble(item.getString("last_Total_Premium_Refunded"))));
                                            totalAmountWithdrawalText.setText(String.format("%,.2f",Double.parseDouble(item.getString("total_Amount_Withdrawal"))));
                                            totalClaimsText.setText(item.getString("total_No_Of_Claim"));
                                            totalAmountClaimedText.setText(String.format("%,.2f",Double.parseDouble(item.getString("total_Amount_Claimed"))));
                                        }catch (Exception ex){
                                            ex.printStackTrace();
                                        }
                                    }
                                });

                            }else {
                                try {
                                    requireActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(requireActivity(), "Unable to load data please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(MyPoliciesFragment.class.getName()+error);
                if (getActivity() != null) Toast.makeText(getActivity(), "Unable to load data please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("policyno", policyNo);
                params.put("token", AppState.authToken);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton. getInstance(getContext()).addToRequestQueue(request);
    }



    /**
     * Queued requests keep running after the view is gone; their handlers check getContext() or
     * getActivity() before touching the UI.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Must run before showStoredOrFetch, which relies on the bound views, fundsList, fundsAdapter
     * and the three tasks. A field left null there ends in the outer catch of showStoredOrFetch.
     */
    private void initViews(){
        progressDialog =new ProgressDialog(requireContext());
        progressDialog.setMessage("Please wait ...");
        lifeAssuredText=rootView.findViewById(R.id.lifeAssuredTextView);
        dobText=rootView.findViewById(R.id.dateofBirthTextView);
        genderText=rootView.findViewById(R.id.genderTextView);
        cnicText=rootView.findViewById(R.id.cnicTextView);
        cellNoText=rootView.findViewById(R.id.cellNoTextView);
        emailText=rootView.findViewById(R.id.emailAddressTextView);
        servicePersonText=rootView.findViewById(R.id.servicePersonTextView);
        policyNoText=rootView.findViewById(R.id.policiyNumberTextView);

        totalPremiumDepositText=rootView.findViewById(R.id.totalPremiunDepositTextView);
        totalRegularPremiumText=rootView.findViewById(R.id.totalRegularPremiumTextView);
        totalAdhocText=rootView.findViewById(R.id.totalAdhocTextView);
        lastTotalPremiumText=rootView.findViewById(R.id.lastTotalPremiumTextView);
        totalAmountWithdrawalText=rootView.findViewById(R.id.totalAmountwithDrawalTextView);
        totalClaimsText=rootView.findViewById(R.id.totalclaTextView);
        totalAmountClaimedText=rootView.findViewById(R.id.totalAmountClaimedTextView);

        recyclerView = rootView.findViewById(R.id.listView);
        fundsList=new ArrayList<>();
        // The adapter receives the fundsList instance itself, which the fetch and cache paths then
        // fill.
        fundsAdapter = new FundsAdapter(requireContext(),R.layout.funds_item,fundsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(fundsAdapter);

        ShimmerFrameLayout shimmerViewContainer = rootView.findViewById(R.id.shimmer_view_container);

        // New task instances for this view creation, each bound to this fragment.
        basicDetailsTask = new BasicDetailsTask(BasicProfileFragment.this);
        fundsTask = new FundsTask(BasicProfileFragment.this);
        premiumDetailsTask = new PremiumDetailsTask(BasicProfileFragment.this);

        // Applies to the calling thread, which is the main thread here, so StrictMode reports no
        // disk or network access on it from now on.
        StrictMode.ThreadPolicy policy=new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * doInBackground runs on a background thread but only queues a Volley request; the network
     * exchange and the reply happen outside this task. The String result is always null, and the
     * pre and post hooks only call super.
     */
    public static class PremiumDetailsTask extends AsyncTask<String, Void, String>{
        WeakReference<BasicProfileFragment> fragmentRef;
        /**
         * Set once from the weak reference at construction while the fragment is alive;
         * doInBackground calls through this field.
         */
        BasicProfileFragment fragment;

        PremiumDetailsTask(BasicProfileFragment profileFragment) {
            fragmentRef=new WeakReference<>(profileFragment);
            fragment=fragmentRef.get();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            // This uses AppState.policyNumber as it is when the task runs, not as it was when the task
            // was created.
            fragment.fetchPremiumDetails(AppState.policyNumber);
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
    /**
     * Same shape as PremiumDetailsTask: its background step only queues the funds request for the
     * current policy.
     */
    public static class FundsTask extends AsyncTask<String, Void, String>{
        WeakReference<BasicProfileFragment> fragmentRef;
        /**
         * Filled from the weak reference in the constructor and used directly by doInBackground.
         */
        BasicProfileFragment fragment;

        FundsTask(BasicProfileFragment profileFragment) {
            fragmentRef=new WeakReference<>(profileFragment);
            fragment=fragmentRef.get();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            // AppState.policyNumber is read when the task runs, so a change made before this point
            // sends the new number.
            fragment.fetchFunds(AppState.policyNumber);
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
    /**
     * Same shape as the other two tasks: its background step only queues the holder-details
     * request.
     */
    public static class BasicDetailsTask extends AsyncTask<String, Void, String>{
        WeakReference<BasicProfileFragment> fragmentRef;
        /**
         * Filled from the weak reference in the constructor and used directly by doInBackground.
         */
        BasicProfileFragment fragment;

        BasicDetailsTask(BasicProfileFragment profileFragment) {
            fragmentRef=new WeakReference<>(profileFragment);
            fragment=fragmentRef.get();
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String doInBackground(String... strings) {
            // The listener later compares the reply's policy with AppState.policyNumber and drops
            // it if they differ.
            fragment.fetchBasicDetails(AppState.policyNumber);
            return null;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
}
