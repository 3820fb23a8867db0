/*
 * Loads one policy's overview the first time the page becomes visible and shows it in a form with
 * a payment button. setUserVisibleHint runs bindViews and then initPage. initPage calls
 * populateFromCache, which either fills the views from AppState.policyCache or starts
 * PolicyFetchTask. That task calls fetchOverview, which queues a Volley POST. On a reply, the
 * views are filled and the data is written back in the capitalised key format that
 * populateFromCache reads. State is shared through static fields: AppState.policyNumber,
 * policyCache, policyDetails, authToken and paymentMethod, plus the Payment_WebView fields that
 * the payment click sets before opening that screen.
 */
package jubilee.life.com.deposit;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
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

import jubilee.life.com.Payment_WebView;
import jubilee.life.com.R;
import jubilee.life.com.common.AppState;
import jubilee.life.com.utils.NetworkUtils;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.fragments.MyPoliciesFragment;

/**
 * Shows one policy's overview for AppState.policyNumber. It reads from AppState.policyCache
 * when an overview is cached, and otherwise fetches it and stores it there.
 */
public class PolicyOverviewFragment extends Fragment
{

    /**
     * Set in onCreateView and read later by bindViews, which runs only on first visibility, so the
     * child lookups need this kept reference.
     */
    View rootView;
    /**
     * These view fields stay null until bindViews runs; populateFromCache, fetchOverview's
     * callbacks and the payment click all dereference them, so they rely on bindViews having run
     * first.
     */
    TextView proposalNoTextView;
    TextView proposalDateTextView;
    TextView policyNoTextView;
    TextView policyIssueDateTextView;
    TextView commencementDateTextView;
    TextView maturityDateTextView;
    TextView policyStatusTextView;
    TextView basicPlanNameTextView;
    TextView policyOwnerTextView;
    TextView lifeAssuredTextView;
    TextView lifeAssured2TextView;
    TextView basicSumAssuredTextView;
    TextView policyTermTextView;
    TextView premiumPaymentDurationTextView;
    TextView premiumPaymentModeTextView;
    TextView policyPremiumTextView;
    TextView lastPremiumPaidDateTextView;
    TextView nextPremiumDueDateTextView;
    TextView yourPolicyTextView;
    TextView lifeAssuredLabelTextView;
    RelativeLayout paymentButton;

    /**
     * Each path that fills data stops the shimmer, shows mainLayout and hides the shimmer,
     * swapping the placeholder for the form.
     */
    ShimmerFrameLayout shimmerContainer;
    LinearLayout mainLayout;

    /**
     * Set true on the first visible call in setUserVisibleHint and never reset here, so binding
     * and loading happen at most once per fragment instance.
     */
    private boolean overviewLoaded = false;

    /**
     * The cache maps a policy number to an object that may hold an "overview" entry. Four cases
     * lead to a fetch: an empty cache, no key, a null value, or no "overview" entry. Every
     * exception, such as a missing key or a detached activity, is printed and swallowed.
     */
    private void populateFromCache()
    {
        try
        {
            if (!AppState.policyCache.isEmpty())
            {
                //Checking in cache if data exists
                if (AppState.policyCache.containsKey(AppState.policyNumber))
                {
                    JSONObject cachedPolicy = AppState.policyCache.get(AppState.policyNumber);
                    if (cachedPolicy != null)
                    {
                        if (cachedPolicy.has("overview"))
                        {
                            JSONObject overview = cachedPolicy.getJSONObject("overview");
                            // The shimmer is stopped and the layout shown before the fields are
                            // filled. If a getString below throws on a missing key, the catch
                            // leaves the layout visible with only the earlier fields set.
                            shimmerContainer.stopShimmer();
                            mainLayout.setVisibility(View.VISIBLE);
                            shimmerContainer.setVisibility(View.GONE);

                            //Populate from Cache
                            proposalNoTextView.setText(overview.getString("Proposal_No"));
                            proposalDateTextView.setText(overview.getString("Proposal_Date"));
                            policyNoTextView.setText(overview.getString("Policy_No"));
                            policyIssueDateTextView.setText(overview.getString("Policy_Issue_Date"));
                            commencementDateTextView.setText(overview.getString("Commencement_Date"));
                            maturityDateTextView.setText(overview.getString("Maturity_Date"));
                            policyStatusTextView.setText(overview.getString("Policy_Status"));
                            basicPlanNameTextView.setText(overview.getString("BASIC_PLAN_NAME"));
                            policyOwnerTextView.setText(overview.getString("Policy_Owner"));
                            lifeAssuredTextView.setText(overview.getString("Life_Assured"));

                            // A value equal to "anyType{}", ignoring case, hides both the second
                            // life assured value and its label; any other value shows both.
                            // getString throws if the key is absent.
                            if (overview.getString("Life_Assured_2").equalsIgnoreCase("anyType{}"))
                            {
                                lifeAssured2TextView.setVisibility(View.GONE);
                                lifeAssuredLabelTextView.setVisibility(View.GONE);
                            }
                            else
                            {
                                lifeAssuredLabelTextView.setVisibility(View.VISIBLE);
                                lifeAssured2TextView.setVisibility(View.VISIBLE);
                                lifeAssured2TextView.setText(overview.getString("Life_Assured_2"));
                            }
                            // The cache holds the raw amount string, and it is formatted on each
                            // display. "%,.2f" uses the default locale, so in an English locale
                            // "1500000" becomes "1,500,000.00". A non-numeric string throws
                            // NumberFormatException, caught by the outer catch, which leaves the
                            // later fields unset.
                            basicSumAssuredTextView.setText(String.format("%,.2f", Double.parseDouble(overview.getString("Basic_Sum_Assured"))));
                            policyTermTextView.setText(overview.getString("Policy_Term"));
                            premiumPaymentDurationTextView.setText(overview.getString("Policy_Payment_Duration"));
                            premiumPaymentModeTextView.setText(overview.getString("Premium_Payment_Mode"));
                            policyPremiumTextView.setText(String.format("%,.2f", Double.parseDouble(overview.getString("Policy_Premium"))));
                            lastPremiumPaidDateTextView.setText(overview.getString("Last_Premium_Paid_Date"));
                            nextPremiumDueDateTextView.setText(overview.getString("Next_Premium_Due_Date"));
                        }
                        else
                        {
                            // Objects.requireNonNull throws when the fragment is detached; the
                            // outer catch absorbs it, so no fetch starts and no toast shows.
                            if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity())))
                            {
                                new PolicyFetchTask(PolicyOverviewFragment.this).execute();
                            }
                            else
                            {
                                Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else
                    {
                        if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity())))
                        {
                            new PolicyFetchTask(PolicyOverviewFragment.this).execute();
                        }
                        else
                        {
                            Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                else
                {
                    if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity())))
                    {
                        new PolicyFetchTask(PolicyOverviewFragment.this).execute();
                    }
                    else
                    {
                        Toast.makeText(getContext(), "No Internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else
            {
                // Unlike the other miss branches, being offline here shows no toast, and the
                // shimmer keeps running with nothing loaded.
                if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity())))
                {
                    new PolicyFetchTask(PolicyOverviewFragment.this).execute();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Runs fetchOverview from a background thread. The only work there is building and queuing a
     * Volley request, so results arrive through the Volley listeners; onPostExecute always
     * receives null and does nothing with it.
     */
    public static class PolicyFetchTask extends AsyncTask<String, Void, String>
    {
        WeakReference<PolicyOverviewFragment> fragmentRef;

        PolicyOverviewFragment fragment;

        PolicyFetchTask(PolicyOverviewFragment overviewFragment)
        {
            fragmentRef = new WeakReference<>(overviewFragment);
            // The fragment is read from the weak reference once, here. doInBackground uses this
            // field, not fragmentRef.
            fragment = fragmentRef.get();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // AppState.policyNumber is read when the background step runs. fetchOverview keeps
            // that value as policyNo for the stale-reply check and the request body.
            fragment.fetchOverview(AppState.policyNumber);
            return null;
        }

        @Override
        protected void onPostExecute(String response)
        {
            super.onPostExecute(response);
        }
    }

    /**
     * Posts the overview request. On success it fills the views on the UI thread and rewrites the
     * result into the cache format. Errors are printed and shown in a toast.
     */
    private void fetchOverview(final String policyNo)
    {
        // With Volley's default delivery, both listeners run on the main thread, after the request
        // finishes on Volley's network threads.
        Request<String> overviewRequest = new StringRequest(Request.Method.POST, ApiUrls.policyOverviewUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // A reply for a policy the user has since left is dropped, so it is never shown or
                // cached under the policy now open.
                if (!policyNo.equals(AppState.policyNumber)) return;
                System.out.println(MyPoliciesFragment.class.getName() + response);
                // A null reply or the exact text "[]" changes nothing: the shimmer keeps running
                // and nothing is cached.
                if (response != null && !response.equals("[]"))
                {
                    try
                    {
                        JSONArray jsArray = new JSONArray(response);
                        // Each element fills the views and overwrites the cache in turn. With an
                        // array of two objects, the screen and cache end up holding the second
                        // one.
                        for (int i = 0; i < jsArray.length(); i++)
                        {
                            final JSONObject jsonObject = jsArray.getJSONObject(i);
                            if (getActivity() != null)
                            {
                                // Activity.runOnUiThread runs the block immediately when already
                                // on the UI thread, so the elements are applied in array order.
                                requireActivity().runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        shimmerContainer.stopShimmer();
                                        mainLayout.setVisibility(View.VISIBLE);
                                        shimmerContainer.setVisibility(View.GONE);

                                        try
                                        {
                                            // Server keys start with a lower-case letter, e.g.
                                            // "proposal_No" and "basiC_PLAN_NAME"; the cache step
                                            // below renames them. A missing key throws here, which
                                            // leaves later views unset, but the cache step still
                                            // runs.
                                            proposalNoTextView.setText(jsonObject.getString("proposal_No"));
                                            proposalDateTextView.setText(jsonObject.getString("proposal_Date"));
                                            policyNoTextView.setText(jsonObject.getString("policy_No"));
                                            policyIssueDateTextView.setText(jsonObject.getString("policy_Issue_Date"));
                                            commencementDateTextView.setText(jsonObject.getString("commencement_Date"));
                                            maturityDateTextView.setText(jsonObject.getString("maturity_Date"));
                                            policyStatusTextView.setText(jsonObject.getString("policy_Status"));
                                            basicPlanNameTextView.setText(jsonObject.getString("basiC_PLAN_NAME"));
                                            policyOwnerTextView.setText(jsonObject.getString("policy_Owner"));
                                            lifeAssuredTextView.setText(jsonObject.getString("life_Assured"));

                                            if (jsonObject.getString("life_Assured_2").equalsIgnoreCase("anyType{}"))
                                            {
                                                lifeAssured2TextView.setVisibility(View.GONE);
                                                lifeAssuredLabelTextView.setVisibility(View.GONE);
                                            }
                                            else
                                            {
                                                lifeAssuredLabelTextView.setVisibility(View.VISIBLE);
                                                lifeAssured2TextView.setVisibility(View.VISIBLE);
                                                lifeAssured2TextView.setText(jsonObject.getString("life_Assured_2"));
                                            }
                                            // Same "%,.2f" formatting as the cached path, e.g.
                                            // "250000" shows as "250,000.00" in an English locale.
                                            // A non-numeric value throws and skips the remaining
                                            // fields.
                                            basicSumAssuredTextView.setText(String.format("%,.2f", Double.parseDouble(jsonObject.getString("basic_Sum_Assured"))));
                                            policyTermTextView.setText(jsonObject.getString("policy_Term"));
                                            premiumPaymentDurationTextView.setText(jsonObject.getString("policy_Payment_Duration"));
                                            premiumPaymentModeTextView.setText(jsonObject.getString("premium_Payment_Mode"));
                                            policyPremiumTextView.setText(String.format("%,.2f", Double.parseDouble(jsonObject.getString("policy_Premium"))));
                                            lastPremiumPaidDateTextView.setText(jsonObject.getString("last_Premium_Paid_Date"));
                                            nextPremiumDueDateTextView.setText(jsonObject.getString("next_Premium_Due_Date"));
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                        //If loading from network, add to cache
                                        try
                                        {
                                            // Rebuilds the reply under the key names that
                                            // populateFromCache reads, keeping amounts as raw
                                            // strings. All the put calls come before the cache
                                            // write, so a missing server key throws first and
                                            // leaves the cache untouched; the next visit then
                                            // fetches again.
                                            JSONObject overview = new JSONObject();
                                            overview.put("Proposal_No", jsonObject.getString("proposal_No"));
                                            overview.put("Proposal_Date", jsonObject.getString("proposal_Date"));
                                            overview.put("Policy_No", jsonObject.getString("policy_No"));
                                            overview.put("Policy_Issue_Date", jsonObject.getString("policy_Issue_Date"));
                                            overview.put("Commencement_Date", jsonObject.getString("commencement_Date"));
                                            overview.put("Maturity_Date", jsonObject.getString("maturity_Date"));
                                            overview.put("Policy_Status", jsonObject.getString("policy_Status"));
                                            overview.put("BASIC_PLAN_NAME", jsonObject.getString("basiC_PLAN_NAME"));
                                            overview.put("Policy_Owner", jsonObject.getString("policy_Owner"));
                                            overview.put("Life_Assured", jsonObject.getString("life_Assured"));
                                            overview.put("Life_Assured_2", jsonObject.getString("life_Assured_2"));
                                            overview.put("Basic_Sum_Assured", jsonObject.getString("basic_Sum_Assured"));
                                            overview.put("Policy_Term", jsonObject.getString("policy_Term"));
                                            overview.put("Policy_Payment_Duration", jsonObject.getString("policy_Payment_Duration"));
                                            overview.put("Premium_Payment_Mode", jsonObject.getString("premium_Payment_Mode"));
                                            overview.put("Policy_Premium", jsonObject.getString("policy_Premium"));
                                            overview.put("Last_Premium_Paid_Date", jsonObject.getString("last_Premium_Paid_Date"));
                                            overview.put("Next_Premium_Due_Date", jsonObject.getString("next_Premium_Due_Date"));

                                            AppState.policyDetails.put("overview", overview);
                                            // The entry is keyed by AppState.policyNumber as it
                                            // stands when the response arrives, not by the
                                            // policyNo argument, and the stored value is the
                                            // shared AppState.policyDetails object holding the
                                            // "overview" entry.
                                            AppState.policyCache.put(AppState.policyNumber, AppState.policyDetails);

                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                System.out.println(MyPoliciesFragment.class.getName() + volleyError);
                // A detached fragment gets no UI change. Otherwise only the shimmer animation
                // stops; the placeholder stays visible and mainLayout is not shown.
                if (getActivity() == null) return;
                shimmerContainer.stopShimmer();
                Toast.makeText(getActivity(), "Unable to load data please try again.", Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Volley calls getParams when it builds the form-encoded POST body, so the token
                // is read at send time, not when the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("policyno", policyNo);
                params.put("token", AppState.authToken);

                return params;
            }
        };

        // Timeout of 60000 ms with one retry. Volley adds the timeout times the multiplier on each
        // retry, so the first try waits 60 s and the retry 120 s, about three minutes at worst.
        overviewRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000, 1,
                1));
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(overviewRequest);

    }

    /**
     * Must run after onCreateView has set rootView and before initPage, whose steps use these
     * fields. findViewById returns null for any id the inflated layout lacks.
     */
    private void bindViews()
    {
        proposalNoTextView = rootView.findViewById(R.id.proposalNoTextView);
        policyIssueDateTextView = rootView.findViewById(R.id.policyIssueDateTextView);
        proposalDateTextView = rootView.findViewById(R.id.proposalDateTextView);
        policyNoTextView = rootView.findViewById(R.id.policyNoTextView);
        commencementDateTextView = rootView.findViewById(R.id.commencementDateTextView);
        maturityDateTextView = rootView.findViewById(R.id.maturityDateTextView);
        policyStatusTextView = rootView.findViewById(R.id.policyStatusTextView);
        basicPlanNameTextView = rootView.findViewById(R.id.basicPlanNameTextView);
        TextView supplementaryBenefitsTextView = rootView.findViewById(R.id.SupplementaryBenefitsTextView);
        policyOwnerTextView = rootView.findViewById(R.id.policyOwnerTextView);
        lifeAssuredTextView = rootView.findViewById(R.id.lifeAssuredTextView);
        lifeAssured2TextView = rootView.findViewById(R.id.lifeAssured2TextView);
        basicSumAssuredTextView = rootView.findViewById(R.id.basicSumAssuredTextView);
        policyTermTextView = rootView.findViewById(R.id.policyTermTextView);
        premiumPaymentDurationTextView = rootView.findViewById(R.id.premiumPaymentDurationTextView);
        premiumPaymentModeTextView = rootView.findViewById(R.id.premiumPaymentModeTextView);
        policyPremiumTextView = rootView.findViewById(R.id.policyPremiumTextView);
        lastPremiumPaidDateTextView = rootView.findViewById(R.id.lastPremiumPaidDateTextView);
        nextPremiumDueDateTextView = rootView.findViewById(R.id.nextPremiumDueDateTextView);
        lifeAssuredLabelTextView = rootView.findViewById(R.id.lifeAssuredTextViewLabel);

        yourPolicyTextView = rootView.findViewById(R.id.yourPolicyTextView);
        shimmerContainer = rootView.findViewById(R.id.shimmer_view_container);
        mainLayout = rootView.findViewById(R.id.mainlayout);

        paymentButton = rootView.findViewById(R.id.paymentButton);


        // A permitAll thread policy turns off StrictMode thread checks for the whole thread this
        // runs on, not just this fragment, and it stays in effect afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }


    /**
     * Fills the header, starts loading and wires the payment button. populateFromCache catches its
     * own exceptions, so the listener is still set when loading fails.
     */
    private void initPage()
    {
        try
        {
            yourPolicyTextView.setText(AppState.policyNumber);

            populateFromCache();

            paymentButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The policy number comes from the displayed text, so payment proceeds only
                    // once the overview has been filled from the cache or the network. Empty text
                    // gets the wait toast instead.
                    String policyNumber = PolicyOverviewFragment.this.policyNoTextView.getText().toString().trim();
                    if (!policyNumber.isEmpty())
                    {
                        // The static fields on Payment_WebView and AppState.paymentMethod are set before
                        // the activity starts so they are in place when it reads them.
                        AppState.paymentMethod = 5;
                        // The amount passed on is the formatted display text with grouping
                        // separators, e.g. "1,250.00", not the raw premium string.
                        Payment_WebView.amount = PolicyOverviewFragment.this.policyPremiumTextView.getText().toString().trim();
                        Payment_WebView.policyNumber = policyNumber;
                        Intent pay = new Intent(requireContext(), Payment_WebView.class);
                        PolicyOverviewFragment.this.startActivity(pay);
                        // overridePendingTransition is called right after startActivity so the
                        // slide animation applies to this transition.
                        PolicyOverviewFragment.this.requireActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                    else
                    {
                        Toast.makeText(PolicyOverviewFragment.this.requireContext(), "Please wait while we load your details", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Only logs; loading is triggered from setUserVisibleHint, not here.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        Log.d("USERVISIBLE", "onCreateView: ");
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        // The reference is kept for bindViews.
        rootView = inflater.inflate(R.layout.fragment_policy_overview, container, false);
        return rootView;
    }


    /**
     * Paging containers call this with the page's visibility. Loading needs the first call that is
     * both visible and added. The flag is set before bindViews, so a failure in setup is not
     * retried by later calls. A call made while not added does nothing, and a later visible call
     * can still load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // Set up the page only once, the first time it becomes visible
        if (!overviewLoaded && isVisibleToUser && isAdded())
        {
            overviewLoaded = true;
            bindViews();
            initPage();


        }
    }


}
