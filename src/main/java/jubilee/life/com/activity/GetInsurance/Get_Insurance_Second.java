/*
 * Collects the buyer's and beneficiary's details for the selected product, copies them into the
 * shared AppState fields, and opens Get_Insurance_Third once every check passes. onCreate binds
 * the views and then wires the listeners, showing the product name and a premium total built from
 * AppState.products, AppState.selectedPosition and the add-on selections. The date picker writes
 * the date of birth and sets the ageValid flag that the continue handler reads, so a date must be
 * picked before continuing can succeed. A separate dialog posts a callback phone number through
 * the shared Volley queue and, on success, keeps that number in AppState.
 */
package jubilee.life.com.activity.GetInsurance;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import jubilee.life.com.R;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.utils.NetworkUtils;

public class Get_Insurance_Second extends AppCompatActivity {
    /**
     * Holds this instance so the anonymous listeners below can pass it where a Context or source
     * activity is needed.
     */
    Get_Insurance_Second activity;
    Toolbar toolbar;
    TextView title_text,mainTextView,priceTextView,ageCaution, requestTV;
    CheckBox checkBox1 , checkBox2,checkBox3,checkBox4;
    EditText nameEditText,emailEditText,phoneEditText,agentCodeEditText,cityEditText,countryEditText;
    EditText residentialAddressEditText,ben_NameEditText,ben_CNICEditText,ben_PhoneEditText;
    Button continueBTN;
    TextView dateTextView;
    Spinner selectRelationSpinner;
    boolean ageValid = false;
    /**
     * Kept as a field so the response listener in sendCallbackRequest can dismiss the dialog that
     * showCallbackDialog built; each new dialog replaces the reference.
     */
    AlertDialog callbackDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the pop animations replace the default exit transition; the
        // toolbar's up arrow also comes through here.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get__insurance__second);
        activity = this;
        // bindViews must run before setupUi, which uses the fields it fills; in the other order
        // every view field would still be null.
        bindViews();
        setupUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Routing the up arrow through onBackPressed gives it the same pop animation as the back
        // key.
        if (id == android.R.id.home) { onBackPressed(); return true; }
        return super.onOptionsItemSelected(item);
    }


    // Returns true when the age for the given date of birth is between 18 and 55
    private Boolean isAgeEligible(int year, int monthOfYear, int dayOfMonth) {
        Calendar birthDate = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        // The month passed in runs from 1 to 12, a Calendar's from 0 to 11.
        birthDate.set(year,monthOfYear - 1,dayOfMonth);
        // This first value is only the difference of calendar years, e.g. 2024 - 2000 = 24, before
        // checking whether this year's birthday has passed.
        int age =today.get(Calendar.YEAR)-birthDate.get(Calendar.YEAR);
        // Day numbers are compared within this year, so a leap day before the birthday shifts neither.
        birthDate.set(Calendar.YEAR, today.get(Calendar.YEAR));

        // A birthday still ahead this year means one fewer completed year: born 15 March 2000,
        // checked 10 January 2024, day 10 is below day 75, so 24 becomes 23.
        if (today.get(Calendar.DAY_OF_YEAR) <  birthDate.get(Calendar.DAY_OF_YEAR)){
            age--;
        }
        // The count is then raised by one, so the check below sees 24 in the example; the range
        // test therefore applies to completed age plus one, accepting completed ages 17 through
        // 54.
        age = age+1;

        if (age >= 18 && age <= 55) {
           return true;
       } else {
           return false;
        }

    }



    /**
     * Every id must exist in activity_get__insurance__second, otherwise findViewById returns null
     * and the first use in setupUi throws.
     */
    void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        title_text = findViewById(R.id.title_text);
        nameEditText = findViewById(R.id.nameEditText);
        emailEditText = findViewById(R.id.emailEditText);
        phoneEditText = findViewById(R.id.phoneEditText);
        mainTextView = findViewById(R.id.mainTextView);
        RelativeLayout mainlayout = findViewById(R.id.mainlayout);
        priceTextView = findViewById(R.id.priceTextView);
        agentCodeEditText = findViewById(R.id.agentCodeEditText);
        cityEditText = findViewById(R.id.cityEditText);
        countryEditText = findViewById(R.id.countryEditText);
        residentialAddressEditText = findViewById(R.id.residentialAddressEditText);
        ben_NameEditText = findViewById(R.id.ben_NameEditText);
        ben_CNICEditText = findViewById(R.id.ben_CNICEditText);
        ben_PhoneEditText = findViewById(R.id.ben_PhoneEditText);
        selectRelationSpinner = findViewById(R.id.selectRelationSpinner);
        checkBox1 = findViewById(R.id.checkBox1);
        checkBox2 = findViewById(R.id.checkBox2);
        checkBox3 = findViewById(R.id.checkBox3);
        checkBox4 = findViewById(R.id.checkBox4);
        continueBTN = findViewById(R.id.continueBTN);
        LinearLayout layouttoHideorShow = findViewById(R.id.layouttoHideorShow);
        ageCaution = findViewById(R.id.ageCaution);
        dateTextView = findViewById(R.id.dateTextView);
        LinearLayout linearLayoutDate = findViewById(R.id.linearLayoutDate);
        requestTV = findViewById(R.id.requestTV);
    }

    void setupUi() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title_text.setText(getResources().getString(R.string.get_insurance));
        // Country is prefilled and is not part of the required-field check in validateFields.
        countryEditText.setText(getResources().getString(R.string.pakistan));
        // If the product list or selected position is unusable, the exception is printed and the
        // title keeps its layout text; updatePrice reads the same entry without a guard.
        try {
            mainTextView.setText(AppState.products.get(AppState.selectedPosition).name);
        } catch (Exception e) {
            e.printStackTrace();
        }

        updatePrice();

        ben_CNICEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Only a single inserted character counts, so deletions (count 0) and pasted runs
                // never add dashes.
                if (count == 1) {

                    // Formats the CNIC as 12345-1234567-1 while typing
                        if ((start == 4) || (start== 12)) {
                        // start 4 is the fifth digit and start 12 the thirteenth character (5
                        // digits, a dash, 7 digits), giving "12345-" and "12345-1234567-". The
                        // setText call fires this listener again with count equal to the whole new
                        // length, so it does not loop.
                        ben_CNICEditText.setText(ben_CNICEditText.getText() + "-");
                        // setText puts the cursor back at the start, so it is moved to the end to
                        // keep typing in order.
                        ben_CNICEditText.setSelection(ben_CNICEditText.getText().length());
                    }

                    // Fifteen characters means 13 digits plus two dashes; the digits are stored
                    // now, though validateFields overwrites the value on continue anyway.
                    if (s.length() == 15)  {
                        String cnicDigits = ben_CNICEditText.getText().toString().replaceAll("-","");

                        AppState.beneficiaryCnic = cnicDigits;


                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });



        continueBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateFields runs first because it copies the inputs into AppState, and the
                // email and CNIC checks after it read those copies.
                if (validateFields()) {
                    if (NetworkUtils.isValidEmail(AppState.email)) {
                        if (areTermsAccepted()) {
                            // ageValid is set only by the date picker, so it stays false until
                            // an accepted date is chosen.
                            if (ageValid) {

                                // Dashes were stripped in validateFields, so "12345-1234567-1"
                                // counts as 13 here.
                                if (AppState.beneficiaryCnic.length() == 13) {
                                    Intent intent = new Intent(activity, Get_Insurance_Third.class);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                } else {
                                    Toast.makeText(activity, "Beneficiary cnic should be of 13 digits.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                showAgeDialog();
                            }

                        } else {
                            Toast.makeText(activity, "Please agree with all Terms & Conditions", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "Invalid email", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(activity, "Please fill all fields", Toast.LENGTH_SHORT).show();
                }
            }
        });

        requestTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               showCallbackDialog();
            }
        });

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });


        // Entry 0 of relationArray serves as a hint row: it is shown in the hint colour and counts
        // as no choice.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.relationArray, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selectRelationSpinner.setAdapter(adapter);
        selectRelationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because simple_spinner_item inflates a TextView as the row's
                // root.
                TextView tv = (TextView) view;
                if (position == 0 ) {
                    tv.setTextColor(ContextCompat.getColor(activity, R.color.hintcolor));
                    // "-1" marks no relation chosen, which validateFields rejects.
                    AppState.beneficiaryRelation = "-1";
                } else {
                    tv.setTextColor(ContextCompat.getColor(activity, R.color.black));
                    AppState.beneficiaryRelation = selectRelationSpinner.getSelectedItem().toString();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }


    /**
     * All four boxes must be ticked; one unticked box blocks continuing.
     */
    boolean areTermsAccepted() { return checkBox1.isChecked() && checkBox2.isChecked() && checkBox3.isChecked() && checkBox4.isChecked(); }



    boolean validateFields() {
        // Every field is copied into AppState before anything is checked, so the shared state
        // changes even when this method returns false.
        AppState.name = nameEditText.getText().toString().trim();
        AppState.email = emailEditText.getText().toString().trim();
        AppState.phoneNumber = phoneEditText.getText().toString().trim();
        AppState.address = residentialAddressEditText.getText().toString().trim();
        AppState.beneficiaryName = ben_NameEditText.getText().toString().trim();
        AppState.beneficiaryPhone = ben_PhoneEditText.getText().toString().trim();
        AppState.beneficiaryCnic = ben_CNICEditText.getText().toString().trim();
        AppState.city = cityEditText.getText().toString().trim();
        AppState.country = countryEditText.getText().toString().trim();

        // Dashes are removed so the length test in the continue handler counts digits only.
        AppState.beneficiaryCnic = AppState.beneficiaryCnic.replaceAll("-","");
        AppState.agentCode = agentCodeEditText.getText().toString().trim();

        // An empty agent code becomes "0" and is not among the required fields below.
        if (AppState.agentCode.isEmpty()) { AppState.agentCode = "0"; }
        // dateOfBirth is written only by an eligible date pick, so it stays empty or keeps an
        // earlier eligible value after an ineligible pick.
        return AppState.name != null && !AppState.name.isEmpty() && AppState.email != null && !AppState.email.isEmpty() && AppState.phoneNumber != null && !AppState.phoneNumber.isEmpty() && AppState.address != null && !AppState.address.isEmpty() && AppState.dateOfBirth != null && !AppState.dateOfBirth.isEmpty() && AppState.beneficiaryName != null && !AppState.beneficiaryName.isEmpty() && AppState.beneficiaryRelation != null && !AppState.beneficiaryRelation.isEmpty() && !AppState.beneficiaryRelation.equals("-1") && AppState.beneficiaryPhone != null && !AppState.beneficiaryPhone.isEmpty() && AppState.beneficiaryCnic != null && !AppState.beneficiaryCnic.isEmpty() && AppState.city != null && !AppState.city.isEmpty();
    }




    void showDatePicker() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final View view = getLayoutInflater().inflate(R.layout.datepicker_item_dialog, null);
        DatePicker datePicker = view.findViewById(R.id.datePicker);
        TextView okTextView = view.findViewById(R.id.OkTextView);
        TextView cancelTextView = view.findViewById(R.id.CancelTextView);
        dialog.setView(view);
        // Listeners are attached after show; that works because they are set on the inflated
        // views, not on the dialog builder.
        final AlertDialog d = dialog.create();
        d.show();
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                d.dismiss();
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int day = datePicker.getDayOfMonth();
                // DatePicker months run 0 to 11; adding one gives 1 to 12, which isAgeEligible
                // shifts back for Calendar.
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();
                d.dismiss();
                // The picked date is shown even when it fails the age check, in unpadded
                // month/day/year form such as "3/15/2000".
                dateTextView.setText(month + "/" + day + "/" + year);

                if(isAgeEligible(year, month,day)) {
                    // Only an eligible date reaches AppState, and only this branch turns ageValid
                    // on and restores the button colour.
                    AppState.dateOfBirth = month + "/" + day + "/" + year;
                    continueBTN.setEnabled(true);
                    continueBTN.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
                    ageCaution.setVisibility(View.GONE);
                    ageValid = true;
                } else {
                    ageValid = false;
                    ageCaution.setVisibility(View.VISIBLE);
                    showAgeDialog();
                    // The button stays disabled until a later pick passes the age check.
                    continueBTN.setEnabled(false);
                }


            }
        });
    }



    void showAgeDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setMessage("Age must be between 18-55 to buy this policy");
        dialogBuilder.setCancelable(true);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        Dialog d = dialogBuilder.create();
        // Touches outside do not close it, but setCancelable(true) still lets the back key do so.
        d.setCanceledOnTouchOutside(false);
        d.show();
    }


    void showCallbackDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        final View alertDialogView = getLayoutInflater().inflate(R.layout.request_financial_advisor_popup, null);

        Button callbackBtn = alertDialogView.findViewById(R.id.callbackBtn);
        Button cancelBtn = alertDialogView.findViewById(R.id.cancelBtn);
        final EditText numberEditText = alertDialogView.findViewById(R.id.numberEditText);

        // "-1" marks that no callback request has succeeded yet; otherwise the last accepted
        // number is prefilled.
        if (!AppState.callbackNumber.equals("-1")) {
            numberEditText.setText(AppState.callbackNumber);
        }


        dialogBuilder.setView(alertDialogView);

        callbackDialog = dialogBuilder.create();
        callbackDialog.setCanceledOnTouchOutside(false);
        callbackDialog.show();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackDialog.dismiss();
            }
        });

        callbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String number = numberEditText.getText().toString().trim();
                // Only the length is checked: any 11 characters after trimming are sent, and other
                // lengths just show a toast with the dialog left open.
                if (number.length() == 11) {
                    sendCallbackRequest(number);
                } else {
                    Toast.makeText(activity, "Invalid Number", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    void sendCallbackRequest(final String number) {

        final ProgressDialog progressDialog = new ProgressDialog(Get_Insurance_Second.this);
        progressDialog.setMessage("Please wait...");
        // The progress dialog stays up until either the response or the error listener dismisses
        // it.
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.callbackUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                // Only a body of exactly "true" counts as success; any other body shows an error
                // and leaves the callback dialog open for another try.
                if (response.equals("true")) {
                    // Stored so the next callback dialog opens prefilled with this number.
                    AppState.callbackNumber = number;
                    Toast.makeText(getApplicationContext(), "Your request has been forwarded successfully.", Toast.LENGTH_SHORT).show();
                    callbackDialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "Error occured please try again.", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the progress dialog closes and a message is shown, and the
                // callback dialog stays open.
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error occurred please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {


            // Volley sends these pairs as the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("number", number);
                params.put("customer_id", "678");
                return params;
            }
        };

        // The request runs asynchronously; Volley delivers both listeners on the main thread, so
        // they can touch dialogs and toasts directly.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }


    void updatePrice() {
        // Premiums are stored with thousands separators, e.g. "12,500" becomes 12500; any other
        // non-digit text makes parseInt throw.
        int productprice = Integer.parseInt(AppState.products.get(AppState.selectedPosition).premium.replaceAll(",", ""));

        // Each add-on counts only when its selection equals its fixed position in AppState.addOns:
        // 0, 1 and 2.
        if (AppState.firstAddonState == 0) {
            String addonPriceText = AppState.addOns.get(AppState.firstAddonState).price.replaceAll(",", "");
            int addonPrice = Integer.parseInt(addonPriceText );
            productprice = productprice + addonPrice;
        }

        if (AppState.secondAddonState == 1) {
            String addonPriceText = AppState.addOns.get(AppState.secondAddonState).price.replaceAll(",", "");
            int addonPrice = Integer.parseInt(addonPriceText );
            productprice = productprice + addonPrice;
        }

        if (AppState.thirdAddonState == 2) {
            String addonPriceText = AppState.addOns.get(AppState.thirdAddonState).price.replaceAll(",", "");
            int addonPrice = Integer.parseInt(addonPriceText );
            productprice = productprice + addonPrice;
        }
        // The total is kept as plain digits, e.g. a 12500 premium plus a 2500 add-on gives
        // "15000".
        AppState.amount = String.valueOf(productprice);

        DecimalFormat formatter = new DecimalFormat("#,###,###");
        // The string just built is parsed back to a number so the "#,###,###" pattern can group
        // it, giving "PKR 15,000" for 15000.
        String formattedAmount = formatter.format(Double.parseDouble(AppState.amount));
        priceTextView.setText("PKR " + formattedAmount);
    }
}
