/*
 * Shows a summary of the selected insurance product and its chosen add-ons, adds up the premium,
 * and posts the order before moving on to choosing a payment method. onCreate binds the views,
 * which also fills the summary, and then sets up the toolbar and the two buttons. All data passes
 * through static AppState fields. The screen reads the product list, the add-on list, the
 * selection indexes and the customer details from AppState, and writes the total, the order reply,
 * the order id and the payment fields back there for later screens. Checkout shows a dialog that
 * cannot be dismissed while the order POST is in flight.
 */
package jubilee.life.com.activity.GetInsurance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jubilee.life.com.R;
import jubilee.life.com.activity.GetHelpActivity;
import jubilee.life.com.activity.PaymentMethodActivity;
import jubilee.life.com.common.AppState;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.network.VolleySingleton;

public class Get_Insurance_Third extends AppCompatActivity
{
    /**
     * Holds this screen as a Context for the click and Volley listeners, where a bare this would
     * mean the anonymous listener object.
     */
    Get_Insurance_Third activity;

    Toolbar toolbar;
    TextView titleText;
    Button checkoutButton;

    TextView topHeadingText, sumAssuredText, premiumText, firstAddonText,
            secondAddonText, thirdAddonText, totalAmountText;

    /**
     * Set again from the product premium on each summary pass and then raised by each counted
     * add-on, so its value never carries over between passes.
     */
    int totalPremium = 0;
    LinearLayout toggleLayout;

    Button callbackButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The pop animations reverse the push_left animations used when this screen opens the next
        // one.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get__insurance__third);
        activity = Get_Insurance_Third.this;
        // bindViews must run before setupUi, because setupUi uses the toolbar and buttons that
        // bindViews looks up.
        bindViews();
        setupUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through onBackPressed, so it plays the same exit animation
        // as the back key.
        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void bindViews()
    {
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title_text);
        checkoutButton = findViewById(R.id.checkoutBtn);

        topHeadingText = findViewById(R.id.firstlayouttopHeading);

        sumAssuredText = findViewById(R.id.sumAssuredAmount);

        premiumText = findViewById(R.id.premiumAmount);

        firstAddonText = findViewById(R.id.firstAddonSelected);
        secondAddonText = findViewById(R.id.secondAddonSelected);
        thirdAddonText = findViewById(R.id.thirdAddonSelected);

        totalAmountText = findViewById(R.id.totalAmount);

        toggleLayout = findViewById(R.id.layouttoHideorShow);

        callbackButton = findViewById(R.id.getcallback_btn);

        // Runs only after every view above is found, including checkoutButton, which the summary's
        // failure path turns off.
        updatePremiumSummary();
    }


    void setupUi()
    {
        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        // The action bar was set on the line above, so requireNonNull does not throw here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        titleText.setText(getResources().getString(R.string.get_insurance));

        checkoutButton.setOnClickListener(view ->
        {
            // Stores 0 in the shared AppState before the order is posted.
            AppState.paymentMethod=0;
            submitOrder();
        });

        callbackButton.setOnClickListener(view ->
        {
            startActivity(new Intent(activity, GetHelpActivity.class));
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        });

    }

    void updatePremiumSummary()
    {
        try
        {

            // The add-on area is shown for every combination of add-on states except exactly first
            // -1, second 0, third 1. In that one case its visibility stays as the layout sets it.
            if (!(AppState.firstAddonState==-1 && AppState.secondAddonState==0 && AppState.thirdAddonState==1))
            {
                toggleLayout.setVisibility(View.VISIBLE);
                firstAddonText.setVisibility(View.VISIBLE);
                secondAddonText.setVisibility(View.VISIBLE);
                thirdAddonText.setVisibility(View.VISIBLE);
            }

            // selectedPosition indexes AppState.products. An index out of range throws and goes to
            // the catch below.
            topHeadingText.setText(AppState.products.get(AppState.selectedPosition).name);
            sumAssuredText.setText("PKR " +AppState.products.get(AppState.selectedPosition).sumAssured + "");
            premiumText.setText("PKR " + AppState.products.get(AppState.selectedPosition).premium + "");

            // Thousands separators are removed before parsing, so "1,200" becomes 1200. A value
            // with a decimal point makes parseInt throw.
            totalPremium = Integer.parseInt(AppState.products.get(AppState.selectedPosition).premium.replaceAll(",", ""));

            // An add-on counts only when its index equals its slot (0, 1 or 2), and its price is
            // read from that position in AppState.addOns.
            if (AppState.firstAddonState ==0)
            {
                firstAddonText.setText(AppState.addOns.get(AppState.firstAddonState).name +" - PKR " +  AppState.addOns.get(AppState.firstAddonState).price + "");
                String firstAddonPrice = AppState.addOns.get(AppState.firstAddonState).price.replaceAll(",", "");
                totalPremium += Integer.parseInt(firstAddonPrice);
            }
            else
                firstAddonText.setVisibility(View.GONE);

            if (AppState.secondAddonState ==1)
            {
                secondAddonText.setText(AppState.addOns.get(AppState.secondAddonState).name +" - PKR " +AppState.addOns.get(AppState.secondAddonState).price + "");
                String secondAddonPrice = AppState.addOns.get(AppState.secondAddonState).price.replaceAll(",", "");
                totalPremium += Integer.parseInt(secondAddonPrice);
            }
            else
                secondAddonText.setVisibility(View.GONE);

            // Example: premium "1,000", first add-on "250", second add-on not counted, third
            // add-on "300". The total is 1000 + 250 + 300 = 1550.
            if (AppState.thirdAddonState ==2)
            {
                thirdAddonText.setText(AppState.addOns.get(AppState.thirdAddonState).name +" - PKR " +AppState.addOns.get(AppState.thirdAddonState).price + "");
                String thirdAddonPrice = AppState.addOns.get(AppState.thirdAddonState).price.replaceAll(",", "");
                totalPremium += Integer.parseInt(thirdAddonPrice);
            }
            else
                thirdAddonText.setVisibility(View.GONE);

            // The amount is kept as plain digits, "1550" in the example, and this is the value
            // posted under "amount".
            AppState.amount = String.valueOf(totalPremium);

            // The pattern groups digits by three for display only, so 1550 is shown as "PKR
            // 1,550".
            String price = new DecimalFormat("#,###,###").format(Double.parseDouble(AppState.amount));
            totalAmountText.setText("PKR "+ price);
        }
        catch (Exception e) {
            // Any failure (index out of range, null field, bad number) is printed, so the
            // screen keeps whatever was set before the failing step.
            e.printStackTrace();
            // Without a total there is nothing right to post, so checkout is turned off.
            checkoutButton.setEnabled(false);
        }



    }

    void submitOrder()
    {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        // Nor by the back key, so checkout cannot be pressed again while the order is on its way.
        dialog.setCancelable(false);
        dialog.show();

        // Volley sends the getParams map below as a form-encoded POST body and calls both
        // listeners on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.baseUrl + ApiUrls.buyNowEndpoint,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        dialog.dismiss();

                        // Any successful HTTP reply is taken as an accepted order. It is kept in
                        // AppState with the order id it carries, which the payment screen reads.
                        AppState.orderResponse = response;
                        try {
                            // If the reply is not JSON or has no "id", the exception is printed
                            // and orderId keeps whatever value it held before. The screen still
                            // moves on to payment.
                            AppState.orderId = new JSONObject(response).getString("id");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Log.e("Get_Insurance_Third", "buyCardNow: " + response);

                        AppState.orderResponse = response;
                        // The payment channel is stored as the string "0", not as a number.
                        AppState.paymentChannel = "0";
                        startActivity(new Intent(activity, PaymentMethodActivity.class));
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.d("Get_Insurance_Third", "buyCardNow: " + error);
                        // Dismissing the dialog lets the user press checkout again. The toast is
                        // the only feedback, and the error itself goes only to the log.
                        dialog.dismiss();

                        Toast.makeText(activity, "Unexpected error occurred please try again or contact support.",
                                Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // The values are read from AppState when Volley builds the request body, not when
                // submitOrder is called. A field that changes before then is sent with its new
                // value.
                Map<String, String> params = new HashMap<String, String>();

                // The field names must match what the buy-now endpoint expects, so each key string
                // is used exactly as written.
                params.put("P_ID", AppState.productId);
                params.put("ytxyas", AppState.name);
                params.put("vxiccc", AppState.cnic);
                params.put("exytu", AppState.dateOfBirth);
                params.put("rjky", AppState.email);
                params.put("cell_number", AppState.phoneNumber);
                params.put("city", AppState.city);
                params.put("mnbhy", AppState.address);
                // The total from updatePremiumSummary, sent as digits without separators.
                params.put("amount", AppState.amount);
                params.put("beneficiary_name", AppState.beneficiaryName);
                params.put("beneficiary_cnic", AppState.beneficiaryCnic);
                params.put("beneficiary_relationship", AppState.beneficiaryRelation);
                // The add-on fields are sent whatever the add-on states are. Here the value fields
                // are used, not the slot states used for the total.
                params.put("sub_product_code_2", AppState.firstAddonValue);
                params.put("sub_product_code_3", AppState.secondAddonValue);
                params.put("sub_product_code_4", AppState.thirdAddonValue);
                params.put("AgentCode", AppState.agentCode);
                params.put("uiyeewqwx", "YOUR_API_KEY");
                // Marks the order as coming from the Android client, alongside the device id that
                // follows.
                params.put("source", "Android");
                params.put("device_id", AppState.deviceId);

                // Only the keys are logged so that the key and personal data stay out of the log
                Log.d("Get_Insurance_Third", "getParams: " + params.keySet());

                return params;
            }
        };

        // An order POST that timed out may still have reached the server, so it is never resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1f));
        // The request goes onto the shared queue, and the dialog stays up until one of the two
        // listeners dismisses it.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }
}
