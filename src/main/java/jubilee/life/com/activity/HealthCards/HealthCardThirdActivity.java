/*
 * Shows a summary of the chosen card and its total, then submits the purchase with the applicant
 * details that HealthCardSecondActivity stored in AppState. onCreate binds views and then sets
 * them up. setupViews wires Checkout and the help button before calling showCardDetails, which
 * reads AppState.healthCards, selectedCardPosition, sumAssured and amount. Checkout runs
 * startPurchase only when a network is available. startPurchase POSTs the AppState fields as form
 * parameters, keeps the reply in AppState.orderResponse and orderId, and opens
 * PaymentMethodActivity.
 */
package jubilee.life.com.activity.HealthCards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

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
import jubilee.life.com.utils.NetworkUtils;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.api.ApiUrls;

public class HealthCardThirdActivity extends AppCompatActivity {

    /**
     * Holds this activity for use as a Context in the anonymous listener classes and the request
     * callbacks.
     */
    HealthCardThirdActivity activity;
    Toolbar toolbar;
    TextView totalAmountText;
    TextView titleText;
    TextView planTitleText, sumAssuredText;
    Button checkoutButton,callbackButton;
    ImageView cardImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_card_third);
        activity = this;
        bindViews();
        setupViews();
    }

    void setupViews() {
        toolbar.setBackgroundColor(
                getResources().getColor(R.color.backgroundColor)
        );
        setSupportActionBar(toolbar);
        Objects.requireNonNull(this.getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        titleText.setText(getResources().getString(R.string.get_insurance));

        //checkoutBTN
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, only a toast appears and no request is queued.
                if(NetworkUtils.isNetworkAvailable(activity)){
                    startPurchase();
                } else {
                    Toast.makeText(activity,"No internet connection",Toast.LENGTH_SHORT).show();
                }
            }
        });

        //Callback Btn
        callbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help goes to a separate GetHelpActivity screen instead of the callback dialog
                // used on the previous screen.
                Intent intent=new Intent(activity, GetHelpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
            }
        });

        // Called last, so an exception inside it cannot stop the two buttons above from being
        // wired.
        showCardDetails();

    }


    /**
     * Any response body is treated as success: it is stored in AppState.orderResponse with the
     * order id it carries, AppState.paymentChannel is set to "2" and the payment screen opens. On error only
     * the progress dialog closes.
     */
    void startPurchase() {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        // A tap outside does not close the dialog, so the screen stays covered while the POST is
        // in flight. The back key can still cancel the dialog.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        String url = ApiUrls.baseUrl + ApiUrls.buyNowEndpoint;

        Request<String> stringRequest = new StringRequest(
                Request.Method.POST,
                url,
                response ->
                {
                    AppState.orderResponse = response;
                    try {
                        // Takes the order id from the "id" field of the JSON body. If the body is
                        // not JSON or lacks "id", the exception is printed, orderId keeps its
                        // previous value, and navigation still goes ahead.
                        AppState.orderId = new JSONObject(response).getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                    Log.d("HealthCardThirdActivity", "onResponse: "+response);
                    AppState.paymentChannel = "2";
                    Intent intent = new Intent(activity, PaymentMethodActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                },
                error ->
                {
                    System.out.println("Buy Now Card Error" + error);
                    progressDialog.dismiss();
                    Toast.makeText(activity, "Error occurred please try again.", Toast.LENGTH_SHORT).show();
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("P_ID", AppState.productId);
                params.put("ytxyas", AppState.name);
                params.put("vxiccc", AppState.cnic);
                params.put("exytu", AppState.dateOfBirth);
                params.put("rjky", AppState.email);
                params.put("cell_number", AppState.phoneNumber);
                params.put("city", AppState.city);
                params.put("mnbhy", AppState.address);
                params.put("amount", AppState.amount);
                // The beneficiary and sub-product fields are always sent as "0".
                params.put("beneficiary_name", "0");
                params.put("beneficiary_cnic", "0");
                params.put("beneficiary_relationship", "0");
                params.put("sub_product_code_2", "0");
                params.put("sub_product_code_3", "0");
                params.put("sub_product_code_4", "0");
                // This is "0" when the agent code was left blank on the previous screen.
                params.put("AgentCode", AppState.agentCode);
                params.put("uiyeewqwx", "YOUR_API_PASSWORD");
                params.put("source", "Android");
                params.put("device_id", AppState.deviceId);
                // only the keys are logged, values include a credential
                Log.d("HealthCardThirdActivity", "getParams: "+params.keySet());

                return params;
            }
        };
        // 2500 ms timeout and no retry: a purchase POST that timed out may still have reached the
        // server, so it is never sent a second time.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                2500,
                0,
                1.0f));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title_text);
        checkoutButton = findViewById(R.id.checkoutBtn);
        cardImage = findViewById(R.id.cardImageView);
        TextView headingText = findViewById(R.id.topHeading);
        planTitleText = findViewById(R.id.firstlayouttopHeading);
        sumAssuredText = findViewById(R.id.sumAssuredAmount);
        totalAmountText = findViewById(R.id.totalAmount);
        callbackButton=findViewById(R.id.getcallback_btn);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the closing transition uses the pop animations.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow shares the back key's animation path.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Order matters here. Sum assured shows the age-band price as stored, commas included, before
     * AppState.amount is stripped in place. Any exception skips the remaining steps.
     */
    void showCardDetails() {
        try {
            // Picasso loads the image asynchronously and fills cardImage later. An out-of-range
            // selectedCardPosition throws here, before any text is set.
            Picasso.get()
                    .load(AppState.healthCards.get(AppState.selectedCardPosition).imageUrl)
                    .into(cardImage);
            planTitleText.setText(AppState.healthCards.get(AppState.selectedCardPosition).title);
            sumAssuredText.setText("PKR " + AppState.sumAssured);
            AppState.amount = AppState.amount.replaceAll(",", "");
            // This comma-free text is the fallback. If parseDouble below throws, it stays on
            // screen, for example "PKR 1500000".
            totalAmountText.setText(
                    "PKR " + AppState.amount
            );
            // Same pattern as HealthCardSecondActivity.updatePrice, so "1500000" is shown as
            // "1,500,000", with half-even rounding of any decimals.
            DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
            // Uses AppState.amount from HealthCardSecondActivity.updatePrice, replacing the text set
            // just above.
            String showTotalAmount = decimalFormat.format(Double.parseDouble(AppState.amount));
            totalAmountText.setText(
                    "PKR " + showTotalAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
