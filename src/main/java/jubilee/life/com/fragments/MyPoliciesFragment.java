/*
 * Loads the signed-in user's policies from the server into the shared AppState.policiesList.
 * onAttach keeps the context used for the request queue. initViews finds the views, resets the
 * list and reads the stored email through CallbackHelper, and setupRefresh wires pull-to-refresh
 * and starts the first load. fetchPolicies posts the email and auth token, parses the JSON array
 * into Policy objects with a formatted sum assured, then hands display to PoliciesLoadTask on the
 * UI thread.
 */
package jubilee.life.com.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import jubilee.life.com.R;
import jubilee.life.com.adapters.PolicyAdapter;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.utils.NetworkUtils;
import jubilee.life.com.model.Policy;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.storage.CallbackHelper;

public class MyPoliciesFragment extends Fragment {

    private View rootView;
    ListView listView;
    PolicyAdapter adapter;
    ShimmerFrameLayout shimmerLayout;
    private String email;
    private Context context;
    private SwipeRefreshLayout swipeRefresh;
    CallbackHelper dataStore;

    public MyPoliciesFragment() {

    }

    private void setupRefresh() {

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPolicies();
            }
        });


        // A load starts only with a network and a non-null AppState.authToken; a missing token
        // shows the same no-internet toast.
        if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity())) && (AppState.authToken != null)) {
            fetchPolicies(email);
        } else {

            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();

        }
    }

    private void fetchPolicies(final String email) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.myPoliciesUrl, response -> {
            // A null body or the literal [] does nothing: the list is neither cleared nor passed
            // to PoliciesLoadTask.
            if (response != null && !response.equals("[]")) {

                // The list is cleared only once a non-empty reply arrives, so a failed refresh
                // keeps the old entries.
                if (AppState.policiesList.size() > 0)
                    AppState.policiesList.clear();

                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject;
                    Policy policy;

                    for (int i = 0; i < jsonArray.length(); i++) {

                        jsonObject = jsonArray.getJSONObject(i);

                        policy = new Policy();

                        policy.policyNumber = jsonObject.getString("policy_no");

                        // These values are discarded, but getString throws JSONException when a
                        // key is missing, so a record lacking any of them ends parsing at that
                        // point.
                        jsonObject.getString("dob");
                        jsonObject.getString("life_assured");
                        policy.commencementDate = jsonObject.getString("commencement");
                        jsonObject.getString("amountdue");
                        jsonObject.getString("lppd");
                        jsonObject.getString("npdd");
                        jsonObject.getString("servicepersons");
                        jsonObject.getString("proposal");

                        policy.sumAssured = jsonObject.getString("sumass");


                        policy.plan = jsonObject.getString("plan");
                        // Strip trailing zeros and a dangling decimal point
                        if (!policy.sumAssured.contains(".")) {
                            policy.sumAssured = policy.sumAssured;
                        } else {
                            // For example, "1500000.00" loses its trailing zeros to "1500000." and
                            // then the dot to "1500000", while "250.50" becomes "250.5"; values
                            // without a dot are left as they are, since stripping zeros there
                            // would change the number.
                            policy.sumAssured = policy.sumAssured.replaceAll("0*$", "").replaceAll("\\.$", "");
                        }

                        try {
                            // The cleaned text is formatted with US grouping, so 1500000 becomes
                            // "1,500,000" and 250.5 stays "250.5"; text that fails to parse
                            // becomes "0.0".
                            double sumAssured = Double.parseDouble(policy.sumAssured);
                            policy.sumAssured = NumberFormat.getNumberInstance(java.util.Locale.US).format(sumAssured);
                        } catch (Exception e) {
                            e.printStackTrace();
                            policy.sumAssured = "0.0";
                        }
                        AppState.policiesList.add(policy);


                    }

                    // The list update is posted only while getActivity() returns non-null.
                    if (getActivity() != null)
                        requireActivity().runOnUiThread(new PoliciesLoadTask(this));

                } catch (JSONException e) {
                    e.printStackTrace();
                    // After a parse failure, the entries added before the bad record are kept and
                    // still handed to PoliciesLoadTask.
                    if (getActivity() != null)
                        requireActivity().runOnUiThread(new PoliciesLoadTask(this));
                }

            }
        }, error -> {
            System.out.println(MyPoliciesFragment.class.getName() + error);
            // The toast is skipped once the fragment has no activity, since requireActivity would
            // throw.
            if (getActivity() != null)
            Toast.makeText(requireActivity(), "Error occurred trying again.", Toast.LENGTH_SHORT).show();

        }) {
            @Override
            protected java.util.Map<String, String> getParams() {
                java.util.Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("token", AppState.authToken);
                Log.d("My_PoliciesFragment", "getParams: " + params.keySet());
                return params;
            }

        };

        // Sets a 60 s timeout and one retry; with multiplier 1, Volley waits 120 s on the retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,                       //60 seconds
                1,
                1f
        ));

        // Uses the context saved in onAttach.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.listView);
        Button retryButton = rootView.findViewById(R.id.retryButton);
        shimmerLayout = rootView.findViewById(R.id.shimmer_view_container);
        swipeRefresh = rootView.findViewById(R.id.swipeRefreshLayout);

        // Each view creation starts from a fresh empty list, replacing whatever earlier loads left
        // in AppState.
        AppState.policiesList = new ArrayList<>();

        try {
            dataStore = new CallbackHelper(requireActivity());

        } catch (Exception e) {
            Log.d("MYPOLCIIES", "initViews: " + e);

        }

        // The email used for every fetch is read once, here, from storage under AppState.emailKey.
        email = dataStore.getData(Objects.requireNonNull(getContext()), AppState.emailKey);

    }

    private void reloadPolicies() {
        // A Handler created here posts to the calling thread's looper, which is the main thread
        // when the swipe listener calls in.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity())) && (AppState.authToken != null)) {
                    fetchPolicies(email);
                } else

                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();

                // Stops the spinner as soon as the request is queued, not when the reply arrives.
                swipeRefresh.setRefreshing(false);

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_policies, container, false);
        initViews();
        // initViews must run first, because setupRefresh uses the swipeRefresh and email values
        // set there.
        setupRefresh();

        return rootView;
    }
}
