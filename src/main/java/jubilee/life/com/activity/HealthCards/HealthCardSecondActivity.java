/*
 * Collects the applicant's details for the health card chosen earlier, shows that card's title and
 * price, and stores everything in the shared AppState fields before opening
 * HealthCardThirdActivity. onCreate runs bindViews and then setupViews. setupViews reads
 * AppState.healthCards, selectedCardPosition and sumAssured, and wires the Continue button and the
 * callback link. Continue calls saveFormFields, then checks the terms boxes, the phone length and
 * the email in that order, and shows a toast at the first check that fails. The callback link
 * opens a dialog that posts a number through Volley and remembers it in AppState.callbackNumber
 * once the server replies "true".
 */
package jubilee.life.com.activity.HealthCards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jubilee.life.com.R;
import jubilee.life.com.common.AppState;
import jubilee.life.com.utils.NetworkUtils;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.api.ApiUrls;

public class HealthCardSecondActivity extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous listener classes can pass it as a Context, because
     * inside those classes `this` refers to the listener.
     */
    HealthCardSecondActivity activity;
    Toolbar toolbar;
    TextView cardTitleText, priceText;
    EditText nameField, emailField, phoneField, cityField, countryField, agentCodeField,
            addressField;
    Button continueButton;
    TextView titleText, requestTextView;
    CheckBox termsCheckBox, conditionsCheckBox;
    /**
     * The callback dialog most recently built by showCallbackDialog. It is null until that method
     * has run once, and sendCallbackRequest's success path dismisses whatever it holds.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_card_second);
        activity = this;
        // Must run before setupViews, because setupViews calls methods on the view fields that
        // bindViews assigns.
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

        // An out-of-range selectedCardPosition or a sumAssured that does not parse in updatePrice
        // lands in the catch. The title or price is then left unset, but the listeners below are
        // still attached.
        try {
            cardTitleText.setText(AppState.healthCards.get(AppState.selectedCardPosition).title);
            updatePrice();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //continueBTN
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveFormFields writes every field to AppState before it validates, so AppState
                // holds the typed values even when this returns false.
                boolean success=saveFormFields();
                // The phone rule accepts 11 characters not starting with "+", such as
                // "03001234567", or any 13 characters, such as "+923001234567". Only the length
                // and the leading "+" are checked here.
                if(success) {
                    //all fields are filled
                    if (areTermsAccepted()) {
                        //terms and conditions accepted
                        //phone number check
                        if ((AppState.phoneNumber.length() == 11 && !AppState.phoneNumber.startsWith("+")) || AppState.phoneNumber.length() == 13) {
                            // convert a +92 prefix to the local 0 prefix
                            if(AppState.phoneNumber.charAt(0)=='+' && AppState.phoneNumber.charAt(1)=='9' && AppState.phoneNumber.charAt(2)=='2'){
                                // Rewrites to the local form: "+923001234567" becomes "3001234567"
                                // after substring(3), then "03001234567". The rewrite is stored in
                                // AppState before the email check, so it stays even when the email
                                // is rejected.
                                AppState.phoneNumber = AppState.phoneNumber.substring(3);
                                AppState.phoneNumber="0"+AppState.phoneNumber;
                            }
                            //email validation
                            if(NetworkUtils.isValidEmail(AppState.email)){
                                //valid email
                                Intent intent=new Intent(activity, HealthCardThirdActivity.class);
                                // This activity is not finished, so going back from the next
                                // screen returns here with the fields still filled.
                                startActivity(intent);
                                // Slides forward, while onBackPressed uses pop_enter/pop_exit for
                                // the reverse direction.
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                            else {
                                //invalid email
                                Toast.makeText(activity, "Invalid email", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            //incorrect contact number
                            Toast.makeText(activity, "Invalid contact number must 11 or 13 Digits",
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        //if terms not accepted
                        Toast.makeText(activity, "Please agree with all Terms & Conditions",
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    //if empty fields
                    Toast.makeText(activity, "Please fill all the fields",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });


        //requestTextView
        requestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCallbackDialog();
            }
        });

    }

    /**
     * Both boxes must be ticked, and either one left unchecked blocks Continue.
     */
    boolean areTermsAccepted(){
        return termsCheckBox.isChecked() && conditionsCheckBox.isChecked();
    }

    /**
     * Builds a new dialog on every call. A previously confirmed callback number is prefilled
     * unless AppState.callbackNumber is the "-1" marker.
     */
    void showCallbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(
                R.layout.request_financial_advisor_popup, null);
        Button callbackBTN = view.findViewById(R.id.callbackBtn);
        Button cancelBTN = view.findViewById(R.id.cancelBtn);
        EditText numberEditText = view.findViewById(R.id.numberEditText);

        if (!AppState.callbackNumber.equals("-1"))
            numberEditText.setText(AppState.callbackNumber);

        builder.setView(view);
        // Overwrites the field, so later dismiss calls act on this newest dialog.
        dialog = builder.create();
        // A tap outside does not close the dialog, so it closes through Cancel, the back key, or a
        // successful request.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        cancelBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // The number is trimmed and must be exactly 11 characters. A 13-character "+92…" form that
        // Continue accepts is rejected here. An invalid entry keeps the dialog open.
        callbackBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String number =
                        numberEditText
                                .getText()
                                .toString()
                                .trim();
                if (number.length()==11) {
                    sendCallbackRequest(number);

                } else {
                    Toast.makeText(activity,"Invalid Number",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Shows a progress dialog, then POSTs the number as form parameters to ApiUrls.callbackUrl on
     * the shared Volley queue. Both listeners close the progress dialog first.
     */
    void sendCallbackRequest(final String number) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        String url = ApiUrls.callbackUrl;
        StringRequest callbackRequest =
                new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                progressDialog.dismiss();

                                // Success requires the body to be exactly "true". Any other body,
                                // such as "true\n" or JSON, takes the error toast and leaves the
                                // callback dialog open for another try.
                                if (response.equals("true")) {
                                    // success true
                                    AppState.callbackNumber = number;
                                    Toast.makeText(getApplicationContext(),
                                            "Your request has been forwarded successfully.",
                                            Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else {
                                    // success false
                                    Toast.makeText(getApplicationContext(),
                                            "Error occured please try again.", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();
                                System.out.println("Get Help Error : " + error);
                                // The error is printed to stdout and the dialog stays open, so the
                                // user can retry.
                                Toast.makeText(getApplicationContext(), "Error occurred please try again.", Toast.LENGTH_SHORT).show();
                            }
                        }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> parameters = new HashMap<>();

                        parameters.put("number", number);
                        parameters.put("customer_id", "678");

                        return parameters;
                    }
                };
        // Volley delivers both listeners on the main thread, which lets them touch dialogs and
        // show toasts directly.
        VolleySingleton.getInstance(this).addToRequestQueue(callbackRequest);
    }


    /**
     * Assigns every view field, and must follow setContentView, since findViewById searches the
     * inflated layout.
     */
    void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title_text);
        requestTextView = findViewById(R.id.requestTV);
        priceText = findViewById(R.id.priceTextView);
        nameField = findViewById(R.id.nameEditText);
        emailField = findViewById(R.id.emailEditText);
        phoneField = findViewById(R.id.phoneEditText);
        cardTitleText = findViewById(R.id.cardTitle);
        cityField = findViewById(R.id.cityEditText);
        countryField = findViewById(R.id.countryEditText);
        agentCodeField = findViewById(R.id.agentCodeEditText);
        addressField = findViewById(R.id.residentialAddressEditText);
        continueButton = findViewById(R.id.continueBTN);
        termsCheckBox = findViewById(R.id.checkBox1);
        conditionsCheckBox = findViewById(R.id.checkBox2);
        CheckBox thirdCheckBox = findViewById(R.id.checkBox3);
        CheckBox fourthCheckBox = findViewById(R.id.checkBox4);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the closing transition uses the pop animations
        // instead of the default one.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in setupViews goes through onBackPressed, so it gets the same
            // animation.
            case android.R.id.home:onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the age-band price (AppState.sumAssured) comma-free in AppState.amount and
     * shows it regrouped. For example "1,500,000" becomes "1500000" and is shown as
     * "PKR 1,500,000". AppState.amount is assigned before parsing, so it is set even if parseDouble
     * throws. HealthCardThirdActivity reads AppState.amount for its total.
     */
    void updatePrice() {
        AppState.amount = AppState.sumAssured.replaceAll(",", "");
        // Groups digits by three and drops decimals. DecimalFormat rounds half-even, so "1500.5"
        // shows as "1,500", and it uses the default locale's grouping symbol.
        DecimalFormat decimalFormat = new DecimalFormat("#,###,###");
        String showPrice = decimalFormat.format(Double.parseDouble(AppState.amount));
        priceText.setText(
                "PKR " + showPrice
        );
    }

    /**
     * Trims each field, so a whitespace-only entry counts as empty. Name, email, phone, address
     * and city are required. Country and agent code may be blank.
     */
    boolean saveFormFields() {
        boolean correct;
        String name = nameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String phone = phoneField.getText().toString().trim();
        String address = addressField.getText().toString().trim();
        String city = cityField.getText().toString().trim();
        String country = countryField.getText().toString().trim();
        String agentCode = agentCodeField.getText().toString().trim();
        //saving form fields to AppState
        AppState.name = name;
        AppState.email = email;
        AppState.phoneNumber = phone;
        AppState.city = city;
        AppState.country = country;
        AppState.address = address;
        AppState.agentCode = agentCode;

        if (agentCode.isEmpty()) {
            //agent code not entered
            AppState.agentCode = "0";
        }

        if(name.isEmpty() || email.isEmpty() || phone.isEmpty() || address.isEmpty() || city.isEmpty()){
            //any field empty
            correct=false;
            return correct;
        } else {
            //all required fields are filled
            correct=true;
            return correct;
        }
    }


}
