package jubilee.life.com.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Objects;

import jubilee.life.com.Payment_WebView;
import jubilee.life.com.R;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.utils.NetworkUtils;

/**
 * Checkout screen offering four payment methods numbered 1 to 4. Method 1 completes the order
 * directly; methods 2 to 4 open Payment_WebView.
 */
public class PaymentMethodActivity extends AppCompatActivity {


    Button checkoutButton;
    PaymentMethodActivity activity;
    Toolbar toolbar;
    TextView titleText;
    RadioGroup paymentGroup;
    RadioButton codRadio, jazzCashRadio, ublRadio, easypayRadio;
    /**
     * -1 means none selected; the radio listeners set 1 to 4.
     */
    int selectedMethod = -1; //-1 for none selected


    /**
     * Completes the order for method 1. The response goes into AppState.orderResponse before
     * Thank_You starts. The dialog is dismissed on both paths; on error the user stays here with
     * no message.
     */
    void initiatePayment() {

        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Please wait...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        System.out.println("Global : " + ApiUrls.completeOrderUrl + " " + AppState.orderId);
        Request<String> completeOrderRequest = new StringRequest(Request.Method.GET,
                ApiUrls.completeOrderUrl + AppState.orderId,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resp) {

                        dialog.dismiss();
                        System.out.println("===== " + resp);
                        AppState.orderResponse = resp;
                        Intent intent = new Intent(activity, Thank_You.class);
                        startActivity(intent);

                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("PaymentMethodActivity", "onErrorResponse: ", error);

                dialog.dismiss();

            }
        });


        // 60000 ms is 60 s.
        int socketTimeout = 60000;//60 seconds
        DefaultRetryPolicy policy =
                new DefaultRetryPolicy(socketTimeout,
                        1,
                        1.0F);
        completeOrderRequest.setRetryPolicy(policy);

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(activity).addToRequestQueue(completeOrderRequest);
    }

    /**
     * Needs findViews to have run first, since it uses the toolbar, title, button and radios.
     */
    void setupCheckout() {
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));

        titleText.setText(getResources().getString(R.string.paymentMethod));

        setupRadioListeners();

        checkoutButton.setOnClickListener(v -> {
            if (selectedMethod == -1) {
                Toast.makeText(activity, "Select payment method", Toast.LENGTH_SHORT).show();
            } else {
                // Written before the network check, so it holds the chosen method even when
                // offline.
                AppState.paymentMethod = selectedMethod;
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    // Every order kind copies the buyer's email, phone and amount into
                    // Payment_WebView's static fields before the web view opens.
                    if(AppState.paymentChannel.equals("1")){
                        Payment_WebView.email = AppState.email;
                        Payment_WebView.phone = AppState.phoneNumber;
                        Payment_WebView.easypaisaAmount = AppState.amount;
                        if(selectedMethod == 1){ //check if cod is selected
                            //call complete order api
                            initiatePayment();
                        } else if(selectedMethod == 2 || selectedMethod == 3 || selectedMethod == 4){ //other than cod selected
                            // call web view intent
                            Intent intent = new Intent(activity, Payment_WebView.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }else if(AppState.paymentChannel.equalsIgnoreCase("2")){
                        Payment_WebView.email = AppState.email;
                        Payment_WebView.phone = AppState.phoneNumber;
                        Payment_WebView.easypaisaAmount = AppState.amount;
                        if(selectedMethod == 1){ //check if cod is selected
                            //call complete order api
                            initiatePayment();
                        } else if(selectedMethod == 2 || selectedMethod == 3 || selectedMethod == 4){ //other than cod selected
                            // call web view intent
                            Intent intent = new Intent(activity, Payment_WebView.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }

                    }else{
                        Payment_WebView.email = AppState.email;
                        Payment_WebView.phone = AppState.phoneNumber;
                        Payment_WebView.easypaisaAmount = AppState.amount;
                        if(NetworkUtils.isNetworkAvailable(activity)){ // if online
                            if(selectedMethod == 1){ //check if cod is selected
                                // call complete order api
                                initiatePayment();
                            } else if(selectedMethod == 2 || selectedMethod == 3 || selectedMethod == 4){ //other than cod selected
                                // call web view intent
                                Intent intent = new Intent(activity, Payment_WebView.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }else{// if offline
                            Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
                        }

                    }
                } else {
                    Toast.makeText(activity, "No internet connection", Toast.LENGTH_SHORT).show();
                }

            }


        });

    }

    void findViews() {
        toolbar = findViewById(R.id.toolbar);
        paymentGroup = findViewById(R.id.radioGroup);
        checkoutButton = findViewById(R.id.checkOutButton);
        titleText = findViewById(R.id.title_text);
        codRadio = findViewById(R.id.CODRadioButton);
        jazzCashRadio = findViewById(R.id.jazzCashRadioButton);
        ublRadio = findViewById(R.id.ublRadioButton);
        easypayRadio = findViewById(R.id.easypayRadioButton);
    }

    /**
     * Each radio unchecks the other three by hand, so exactly one stays checked. Unchecking fires
     * the others' listeners with isChecked false, which do nothing, so the calls do not loop.
     */
    void setupRadioListeners() {
        codRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedMethod = 1;

                jazzCashRadio.setChecked(false);
                easypayRadio.setChecked(false);
                ublRadio.setChecked(false);

            }

        });

        jazzCashRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedMethod = 2;
                codRadio.setChecked(false);
                easypayRadio.setChecked(false);
                ublRadio.setChecked(false);
            }

        });

        ublRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedMethod = 3;
                jazzCashRadio.setChecked(false);
                easypayRadio.setChecked(false);
                codRadio.setChecked(false);
            }

        });

        easypayRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedMethod = 4;
                jazzCashRadio.setChecked(false);
                codRadio.setChecked(false);
                ublRadio.setChecked(false);

            }

        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the checked radio. selectedMethod keeps its last value.
        paymentGroup.clearCheck();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);

        // Kept as the context for toasts, intents, the dialog and the request queue.
        activity = this;

        findViews();
        setupCheckout();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
