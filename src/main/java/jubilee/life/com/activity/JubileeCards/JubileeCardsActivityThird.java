/*
 * Shows a summary of the chosen card plan and submits the purchase order, then hands off to the
 * payment screen. `setupUi` wires the checkout and help buttons and then fills the views through
 * `showCardDetails`, which also resets `AppState.amount` from the plan at `AppState.planIndex`.
 * Checkout posts the `AppState` fields gathered on earlier screens only when a network is
 * available. A successful reply stores the raw response and its "id" in `AppState`, sets
 * `AppState.paymentChannel` to "1" and opens `PaymentMethodActivity`. A progress dialog covers the
 * request and is dismissed on both outcomes.
 */
package jubilee.life.com.activity.JubileeCards;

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

import jubilee.life.com.R;
import jubilee.life.com.activity.GetHelpActivity;
import jubilee.life.com.activity.PaymentMethodActivity;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.utils.NetworkUtils;

public class JubileeCardsActivityThird extends AppCompatActivity {

    /**
     * Kept so lambdas and anonymous listeners can use this Activity as a Context.
     */
    JubileeCardsActivityThird activity;

    Toolbar toolbar;
    TextView titleTextView;

    TextView firstLayoutHeadingTextView, sumAssuredTextView, totalAmountTextView;

    Button checkoutButton, getCallbackButton;

    ImageView cardImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jubilee_cards_third);
        activity = this;

        bindViews();
        setupUi();

    }


    void setupUi() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleTextView.setText(getResources().getString(R.string.get_insurance));


        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, only a toast is shown and no request is built.
                boolean connected = NetworkUtils.isNetworkAvailable(activity);
                if (connected) {
                    submitOrder();
                } else {
                    Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // This screen opens `GetHelpActivity` rather than the callback popup used on the previous
        // screen.
        getCallbackButton.setOnClickListener(view -> {
            Intent i = new Intent(activity, GetHelpActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        });

        // Runs last. Any exception inside is caught there, so the buttons stay wired even if the
        // plan data is bad.
        showCardDetails();
    }

    void submitOrder() {

        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        // The dialog ignores outside taps, so it stays up until one of the request listeners
        // dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        Request<String> request = new StringRequest
                (
                        Request.Method.POST,
                        ApiUrls.baseUrl + ApiUrls.buyNowEndpoint,
                        response -> {
                            // Any response stored here is passed on through AppState.orderResponse
                            // with the order id it carries, and AppState.paymentChannel is set to "1" before the
                            // payment screen opens.
                            AppState.orderResponse = response;
                            try {
                                // If the body is not JSON or has no "id", the exception is only
                                // printed. `AppState.orderId` keeps its earlier value, and the
                                // flow still goes on to payment.
                                AppState.orderId = new JSONObject(response).getString("id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("JubileeCardsActivityThi", "== Jubilee Third response :: " + response);
                            Log.d("JubileeCardsActivityThi", "onResponse: " + ApiUrls.baseUrl + ApiUrls.buyNowEndpoint);

                            progressDialog.dismiss();

                            AppState.paymentChannel = "1";
                            Intent i = new Intent(activity, PaymentMethodActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        },
                        error -> {
                            System.out.println("Buy Now Card Error" + error);
                            try {
                                // `networkResponse` is null for timeouts and connection failures.
                                // The resulting exception falls into the generic catch and is
                                // logged instead of crashing.
                                String body = new String(error.networkResponse.data);
                                Log.d("JubileeCardsActivityThi", "buyCardNow: " + body);
                            } catch (Exception e) {
                                Log.e("JubileeCardsActivityThi", "buyCardNow: ", e);
                            }
                            // Dismissed here as well as in the success path, so the dialog never
                            // stays up after a reply or error.
                            progressDialog.dismiss();
                            Toast.makeText(activity, "Error occurred please try again.", Toast.LENGTH_SHORT).show();
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Every value is read from `AppState` at send time. The phone number is in
                        // its 11-character local form whenever the previous screen rewrote a "+92"
                        // prefix.
                        Map<String, String> params = new HashMap<>();

                        params.put("P_ID", AppState.productId);
                        params.put("ytxyas", AppState.name);
                        params.put("vxiccc", AppState.cnic);
                        params.put("exytu", AppState.dateOfBirth);
                        params.put("rjky", AppState.email);
                        params.put("cell_number", AppState.phoneNumber);
                        params.put("city", AppState.city);
                        params.put("mnbhy", AppState.address);
                        // The comma-free price string set by `showCardDetails`, for example
                        // "1500".
                        params.put("amount", AppState.amount);

                        // The beneficiary and sub-product fields are always posted as the fixed
                        // value "0".
                        params.put("beneficiary_name", "0");
                        params.put("beneficiary_cnic", "0");
                        params.put("beneficiary_relationship", "0");


                        params.put("sub_product_code_2", "0");
                        params.put("sub_product_code_3", "0");
                        params.put("sub_product_code_4", "0");
                        params.put("AgentCode", AppState.agentCode);
                        params.put("uiyeewqwx", "API_SECRET_PLACEHOLDER");
                        params.put("source", "Android");
                        params.put("device_id", AppState.deviceId);


                        // Only key names are logged, not the values.
                        Log.d("JubileeCardsActivityThi", "getParams: " + params.keySet());
                        System.out.println("=============" + params.keySet());
                        return params;
                    }
                };
        // The one attempt waits 2500 ms. An order POST that timed out may still have reached the
        // server, so it is never sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 0, 1f));
        VolleySingleton.getInstance(activity).addToRequestQueue(request);
    }

    void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.title_text);
        checkoutButton = findViewById(R.id.checkoutBtn);
        cardImageView = findViewById(R.id.cardImageView);

        TextView topHeadingTextView = findViewById(R.id.topHeading);
        firstLayoutHeadingTextView = findViewById(R.id.firstlayouttopHeading);
        sumAssuredTextView = findViewById(R.id.sumAssuredAmount);
        totalAmountTextView = findViewById(R.id.totalAmount);

        getCallbackButton = findViewById(R.id.getcallback_btn);
    }

    /**
     * For a plan price of "1,500", the sum-assured view shows "PKR 1,500" exactly as stored. The
     * total first shows "PKR 1500" and is then overwritten with the regrouped "PKR 1,500".
     */
    void showCardDetails() {
        try {

            // Picasso loads the image asynchronously, so this returns before `cardImageView` is
            // filled.
            Picasso.get().load(AppState.planList.get(AppState.planIndex).imageUrl).into(cardImageView);

            firstLayoutHeadingTextView.setText(AppState.planList.get(AppState.planIndex).title);

            String costLabel = "PKR " + AppState.planList.get(AppState.planIndex).price;

            sumAssuredTextView.setText(costLabel);

            String price = AppState.planList.get(AppState.planIndex).price.replaceAll(",", "");

            costLabel = "PKR " + price;

            totalAmountTextView.setText(costLabel);

            // Set again here so the amount posted matches the card at planIndex.
            AppState.amount = price;

            DecimalFormat formatter = new DecimalFormat("#,###,###");
            String result = formatter.format(Double.parseDouble(AppState.amount));

            totalAmountTextView.setText("PKR " + result);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the push animation used to open this screen.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key, including its animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
