/*
 * Collects the applicant's contact details for the chosen card plan, checks them and copies them
 * into shared `AppState` fields, then opens `JubileeCardsActivityThird`, which posts those fields
 * as the order. `onCreate` binds the views and then runs `setupUi`, which reads the plan at
 * `AppState.planIndex` for the title and price. `showPrice` also stores the comma-free price in
 * `AppState.amount`. Tapping continue runs the field check, then the checkboxes, then the phone
 * rule, then the email rule, and only the first failure is shown. A separate popup posts an
 * 11-character callback number and, once the server answers "true", keeps it for prefilling.
 */
package jubilee.life.com.activity.JubileeCards;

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
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.utils.NetworkUtils;

public class JubileeCardsActivitySecond extends AppCompatActivity {

    /**
     * Holds this Activity so the anonymous listeners can pass it as a Context without qualifying
     * `this`.
     */
    JubileeCardsActivitySecond activity;

    Toolbar toolbar;
    TextView titleText;
    TextView requestTextView, cardTitleTextView, priceTextView;

    /**
     * Replaced each time `showRequestPopup` runs; the success handler in `requestCallback`
     * dismisses whichever popup it holds at that moment.
     */
    AlertDialog requestDialog;

    EditText
            nameEditText,
            emailEditText,
            phoneEditText,
            cityEditText,
            countryEditText,
            agentCodeEditText,
            addressEditText;

    Button continueButton;

    CheckBox termsCheckBox;
    CheckBox conditionsCheckBox;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jubilee_cards_second);
        activity = this;

        // `bindViews` has to run before `setupUi`, because `setupUi` dereferences every view field
        // and would throw `NullPointerException` on unbound ones.
        bindViews();
        setupUi();

    }


    void setupUi() {

        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        // `requireNonNull` turns a missing action bar into an immediate exception; the bar was
        // installed on the line above.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        titleText.setText(getResources().getString(R.string.get_insurance));

        // AppState.planIndex must be a valid index into AppState.planList before this screen
        // opens.
        cardTitleTextView.setText(AppState.planList.get(AppState.planIndex).title);

        showPrice();

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty string means no error. Each failing branch sets it, so the order of the
                // nested checks decides which single message the toast shows.
                String errorMessage = "";

                // `validateFields` writes all fields into `AppState` even when it returns false,
                // so `AppState` always reflects the latest tap.
                boolean validated = validateFields();

                if (validated) {
                    if (areTermsAccepted()) {
                        // Passes an 11-character number with no leading "+", such as
                        // "03001234567", or any 13-character one, such as "+923001234567". Length
                        // counts characters, not digits.
                        if ((AppState.phoneNumber.length() == 11 && !AppState.phoneNumber.startsWith("+")) || AppState.phoneNumber.length() == 13) {
                            // Convert an international "+92" prefix to the local "0" prefix
                            if (AppState.phoneNumber.charAt(0) == '+' && AppState.phoneNumber.charAt(1) == '9' && AppState.phoneNumber.charAt(2) == '2') {
                                // The rewrite changes AppState.phoneNumber, which the next
                                // screen posts as cell_number. For example, "+923001234567" (13
                                // chars) becomes "03001234567" (11 chars).
                                AppState.phoneNumber = AppState.phoneNumber.substring(3, AppState.phoneNumber.length());
                                AppState.phoneNumber = "0" + AppState.phoneNumber;
                            }
                            // The phone rewrite above has already changed `AppState.phoneNumber`
                            // when the email fails. The next tap rereads the field through
                            // `validateFields`, so the rewrite is redone from the raw text.
                            if (NetworkUtils.isValidEmail(AppState.email)) {
                                // No extras are attached; the next screen reads everything from
                                // `AppState`.
                                Intent i = new Intent(activity, JubileeCardsActivityThird.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            } else {
                                errorMessage = "Invalid email";
                            }

                        } else
                            errorMessage = "Invalid contact number must 11 or 13 Digits";

                    } else {
                        errorMessage = "Please agree with all Terms & Conditions";
                    }
                } else {
                    errorMessage = "Please fill all the fields";
                }


                if (!errorMessage.isEmpty()) {
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                }

            }
        });


        requestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRequestPopup();
            }
        });


    }

    /**
     * Returns true only when both `termsCheckBox` and `conditionsCheckBox` are ticked.
     */
    boolean areTermsAccepted() {
        if (termsCheckBox.isChecked() && conditionsCheckBox.isChecked()) {
            return true;
        }
        return false;
    }

    /**
     * Shows a progress dialog, posts the number, and dismisses the dialog in both the success and
     * error listeners. Volley delivers those listeners on the main thread after the request
     * finishes.
     */
    void requestCallback(String number) {

        ProgressDialog progressDialog = new ProgressDialog(JubileeCardsActivitySecond.this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.callbackUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();

                        // Only a body that is exactly "true" counts as success. Any other text,
                        // including whitespace around it, goes to the failure toast and leaves the
                        // popup open for another try.
                        if (response.equals("true")) {
                            // Kept so the next `showRequestPopup` prefills this number.
                            AppState.callbackNumber = number;
                            Toast.makeText(getApplicationContext(),
                                    "Your request has been forwarded successfully.", Toast.LENGTH_SHORT).show();

                            requestDialog.dismiss();

                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Error occurred please try again.", Toast.LENGTH_SHORT).show();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the popup also stays open; only the progress
                        // dialog is closed.
                        progressDialog.dismiss();
                        System.out.println("Get Help Error : " + error);
                        Toast.makeText(getApplicationContext(), "Error occurred please try again.", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("number", number);
                params.put("customer_id", "678");


                return params;
            }
        };

        VolleySingleton.getInstance(JubileeCardsActivitySecond.this).addToRequestQueue(request);
    }


    void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title_text);
        requestTextView = findViewById(R.id.requestTV);
        priceTextView = findViewById(R.id.priceTextView);

        nameEditText = findViewById(R.id.nameEditText);
        emailEditText = findViewById(R.id.emailEditText);
        phoneEditText = findViewById(R.id.phoneEditText);
        cardTitleTextView = findViewById(R.id.cardTitle);

        cityEditText = findViewById(R.id.cityEditText);
        countryEditText = findViewById(R.id.countryEditText);
        agentCodeEditText = findViewById(R.id.agentCodeEditText);

        addressEditText = findViewById(R.id.residentialAddressEditText);

        continueButton = findViewById(R.id.continueBTN);

        termsCheckBox = findViewById(R.id.checkBox1);
        conditionsCheckBox = findViewById(R.id.checkBox2);
        CheckBox chk3 = findViewById(R.id.checkBox3);
        CheckBox chk4 = findViewById(R.id.checkBox4);
    }


    /**
     * Builds a fresh popup on every call and stores it in `requestDialog` so `requestCallback` can
     * close it on success.
     */
    void showRequestPopup() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Inflating with a null parent is acceptable here because the view is handed to the dialog
        // builder, which supplies its own container.
        View view = getLayoutInflater().inflate(R.layout.request_financial_advisor_popup, null);

        Button callbackButton = view.findViewById(R.id.callbackBtn);
        Button cancelButton = view.findViewById(R.id.cancelBtn);
        EditText numberEditText = view.findViewById(R.id.numberEditText);

        // "-1" means no number has been saved yet. AppState.callbackNumber is only set after the server
        // accepts a callback request.
        if (!AppState.callbackNumber.equals("-1")) {
            numberEditText.setText(AppState.callbackNumber);
        }

        builder.setView(view);

        requestDialog = builder.create();
        // Outside taps are ignored, so the popup closes only through the cancel button, the back
        // key or a successful request.
        requestDialog.setCanceledOnTouchOutside(false);
        requestDialog.show();


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestDialog.dismiss();
            }
        });

        callbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before the length check. Only the length of 11 characters is tested, not
                // whether they are digits.
                String number = numberEditText.getText().toString().trim();

                if (number.length() == 11) {
                    requestCallback(number);
                } else {
                    Toast.makeText(activity, "Invalid Number", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }

    /**
     * For example, a price of "1,500" becomes "1500" in `AppState.amount`, is parsed to 1500.0 and
     * is shown as "PKR 1,500". The pattern has no fraction digits, so "1500.75" displays as
     * "1,501". A price that is not numeric after removing commas makes `parseDouble` throw, and
     * this method does not catch it.
     */
    void showPrice() {

        String price = AppState.planList.get(AppState.planIndex).price.replaceAll(",", "");
        AppState.amount = price;

        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String result = formatter.format(Double.parseDouble(AppState.amount));

        priceTextView.setText("PKR " + result);
    }

    /**
     * Copies the trimmed text of every field into `AppState` first and then returns true only if
     * name, email, phone, address and city are all non-empty. Country and agent code may be blank.
     */
    boolean validateFields() {

        String
                name = nameEditText.getText().toString().trim(),
                email = emailEditText.getText().toString().trim(),
                phone = phoneEditText.getText().toString().trim(),
                address = addressEditText.getText().toString().trim(),
                city = cityEditText.getText().toString().trim(),
                country = countryEditText.getText().toString().trim(),
                agentCode = agentCodeEditText.getText().toString().trim();


        AppState.name = name;
        AppState.email = email;
        AppState.phoneNumber = phone;
        AppState.city = city;
        AppState.country = country;
        AppState.address = address;
        AppState.agentCode = agentCode;

        // A blank agent code is stored as "0", which the next screen posts as `AgentCode`.
        if (agentCode.isEmpty())
            AppState.agentCode = "0";


        return (
                name != null &&
                        !name.isEmpty() &&
                        email != null &&
                        !email.isEmpty() &&
                        phone != null &&
                        !phone.isEmpty() &&
                        address != null &&
                        !address.isEmpty() &&
                        city != null &&
                        !city.isEmpty()
        );


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The pop animations reverse the push animations used when moving forward.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow takes the same path as the back key, including its animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
