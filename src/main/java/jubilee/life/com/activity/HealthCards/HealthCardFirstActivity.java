/*
 * Runs the screen where a user looks at the health card chosen earlier, picks a date of birth,
 * types a CNIC, and either goes on to the purchase step or asks for a callback. Everything about
 * the card comes from the shared AppState list at AppState.selectedCardPosition. The screen also
 * writes results back into AppState: sumAssured, dateOfBirth, cnic, productId, productName, pdfUrl
 * and callbackNumber. onCreate has to bind the views before setupUi attaches listeners and before
 * loadPolicyDetails fills them in. The buy button stays disabled until a date of birth passes
 * isAgeEligible. It then sends a network CNIC check before opening HealthCardSecondActivity.
 */
package jubilee.life.com.activity.HealthCards;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jubilee.life.com.R;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.info.ThingsToNoteFragment;
import jubilee.life.com.info.WhyBuyFragment;
import jubilee.life.com.network.VolleySingleton;

public class HealthCardFirstActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView titleTextView, dateTextView, ageCautionTextView, sumAssuredTextView, headingTextView, productDetailsTextView, requestTextView;
    ImageView cardImageView;
    Button buyNowButton, pdfButton;
    /**
     * Holds this activity so the anonymous listeners below can pass it as a Context without
     * writing HealthCardFirstActivity.this; it is set in onCreate before any listener can fire.
     */
    HealthCardFirstActivity activity;
    TabLayout tabLayout;
    ViewPager viewPager;
    CustomTabsIntent.Builder customTabsBuilder;
    CustomTabsIntent customTabsIntent;
    EditText cnicEditText;
    String logTag = "EXAMPLECO FIRST ACTIVITY CARD";
    /**
     * Set only by the date picker's OK handler and read by the buy button, so a CNIC is never
     * checked until an eligible birth date has been picked.
     */
    boolean ageValid = false;
    /**
     * Kept as a field so sendCallbackRequest's response handler can close the dialog that
     * showRequestDialog opened last.
     */
    AlertDialog requestDialog;

    /**
     * Works out the age the user will reach at their coming birthday and returns whether it falls
     * in 18–59. As a side effect it sets AppState.sumAssured and the on-screen price from the
     * card's price band for that age. Example: a year difference of 30 with the birthday still
     * ahead this year gives age 29, then ageInt 30, so the "30-39" price is used.
     */
    private Boolean isAgeEligible(int year, int month, int day) {
        Calendar dateOfBirth = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        // Calendar months are zero-based, the given month is not
        dateOfBirth.set(year, month - 1, day);

        // Whole-year difference first; the line below moves the birthday into the current year so
        // the next check can take off one year if it has not come yet.
        int age = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
        // Day numbers are compared within this year, so a leap day before the birthday shifts neither.
        dateOfBirth.set(Calendar.YEAR, today.get(Calendar.YEAR));

        // If today's day of the year is still before the birthday's, the birthday is still ahead,
        // so a full year has not yet passed.
        if (today.get(Calendar.DAY_OF_YEAR) < dateOfBirth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        // Age is counted as the age at the coming birthday
        Integer ageInt = age + 1;

        // Each band reads the raw price string for its key and reformats it with thousands
        // separators. For example "1500000" becomes "1,500,000" and is shown as "PKR 1,500,000".
        // Outside all bands the earlier price text stays as it was.
        if (ageInt >= 18 && ageInt <= 29) {
            AppState.sumAssured = AppState.healthCards.get(AppState.selectedCardPosition).prices.get("18-29");
            AppState.sumAssured = new DecimalFormat("#,###,###").format(Double.parseDouble(AppState.sumAssured));
            sumAssuredTextView.setText("PKR " + AppState.sumAssured);
        } else if (ageInt >= 30 && ageInt <= 39) {
            AppState.sumAssured = AppState.healthCards.get(AppState.selectedCardPosition).prices.get("30-39");
            AppState.sumAssured = new DecimalFormat("#,###,###").format(Double.parseDouble(AppState.sumAssured));
            sumAssuredTextView.setText("PKR " + AppState.sumAssured);
        } else if (ageInt >= 40 && ageInt <= 49) {
            AppState.sumAssured = AppState.healthCards.get(AppState.selectedCardPosition).prices.get("40-49");
            AppState.sumAssured = new DecimalFormat("#,###,###").format(Double.parseDouble(AppState.sumAssured));
            sumAssuredTextView.setText("PKR " + AppState.sumAssured);
        } else if (ageInt >= 50 && ageInt <= 59) {
            AppState.sumAssured = AppState.healthCards.get(AppState.selectedCardPosition).prices.get("50-59");
            AppState.sumAssured = new DecimalFormat("#,###,###").format(Double.parseDouble(AppState.sumAssured));
            sumAssuredTextView.setText("PKR " + AppState.sumAssured);
        }

        // The eligible range is exactly the union of the four price bands above, so a true result
        // always comes with a freshly set sumAssured.
        if (ageInt >= 18 && ageInt <= 59) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tabs appear in the order the fragments are added here, and each title sits at the same index
     * as its fragment in the adapter.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new WhyBuyFragment(), "Why Buy");
        adapter.addFragment(new ThingsToNoteFragment(), "Things to Note");
        viewPager.setAdapter(adapter);
    }

    /**
     * Attaches every click and text listener. It must run after bindViews, because each field used
     * here is null until then.
     */
    void setupUi() {
        toolbar.setBackgroundColor(this.getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        titleTextView.setText(getResources().getString(R.string.get_insurance));
        // Connecting the tabs before the adapter exists still works, because TabLayout watches the
        // pager for an adapter change and fills its tabs when setupViewPager sets one.
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager(viewPager);

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the card's PDF in a Custom Tab using the URL loadPolicyDetails stored;
                // onCreate hides this button when that URL is null, empty or the text "null".
                customTabsIntent.launchUrl(activity, Uri.parse(AppState.pdfUrl));
            }
        });

        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CNIC is accepted only after an eligible date was chosen and when it has
                // exactly 13 characters once dashes are removed; "12345-1234567-1" passes as
                // 1234512345671.
                String cnic = cnicEditText.getText().toString().trim();

                if (ageValid && !cnic.isEmpty()) {
                    String cnicDigits = cnic.replaceAll("-", "");
                    if (cnicDigits.length() == 13) {
                        // AppState keeps the CNIC as typed, with dashes, while the server check
                        // gets the digits only.
                        AppState.cnic = cnicEditText.getText().toString().trim();
                        checkCnic(cnicDigits);
                    } else {
                        Toast.makeText(activity, "Invalid CNIC", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "Please fill all fields", Toast.LENGTH_SHORT).show();
                }
            }
        });

        requestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRequestDialog();
            }
        });


        // Only onTextChanged does anything; the other two callbacks are required by TextWatcher
        // and left empty.
        cnicEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Insert the CNIC dashes after the 5th and the 13th typed character
                if (count == 1) {
                    if (start == 4) {
                        cnicEditText.setText(cnicEditText.getText() + "-");
                        cnicEditText.setSelection(cnicEditText.getText().length());
                    } else if (start == 12) {
                        cnicEditText.setText(cnicEditText.getText() + "-");
                        cnicEditText.setSelection(cnicEditText.getText().length());
                    }
                    if (s.length() > 15) {

                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Tells the user why the buy button stays disabled; the caller also shows the inline age
     * caution.
     */
    void showAgeError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Age must be between 18-59 to buy this policy");
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog ageErrorDialog = builder.create();
        ageErrorDialog.setCanceledOnTouchOutside(false);
        ageErrorDialog.show();
    }

    /**
     * Asks the server whether this CNIC already has the policy; the request URL appends the
     * encoded CNIC and type 2 to the configured check path. A body of exactly "0" means already
     * registered. Any other body opens HealthCardSecondActivity with a slide-left animation. A
     * network error only closes the progress dialog and logs, so the user stays here and can tap
     * again.
     */
    void checkCnic(String cnic) {

        final ProgressDialog progressDialog = new ProgressDialog(activity);

        progressDialog.setMessage("Please wait...");
        // Touching outside closes only the progress dialog; the request keeps running and its
        // callbacks still fire.
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.GET, ApiUrls.secureBaseUrl + ApiUrls.cnicCheckPath + Uri.encode(cnic) + "&type=2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(logTag, "Response : " + response);
                        progressDialog.dismiss();
                        if (response.equals("0")) {
                            showAlreadyRegisteredDialog();
                        } else {
                            Intent intent = new Intent(activity, HealthCardSecondActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        Log.d(logTag, "onErrorResponse:" + error);
                    }
                });

        // Starts with a 10,000 ms timeout and one retry. Volley grows the timeout by timeout ×
        // multiplier on a retry, so with 1.0 the retry waits 20,000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                1,
                1.0f));

        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    void showAlreadyRegisteredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("This policy is already registered with this CNIC number");
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog alreadyRegisteredDialog = builder.create();
        alreadyRegisteredDialog.setCanceledOnTouchOutside(false);
        alreadyRegisteredDialog.show();
    }

    /**
     * Builds a custom picker dialog whose own OK and Cancel text views close it. Listeners are
     * attached after show(), which still works because they are set on views inside the dialog.
     */
    void showDatePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View pickerView = getLayoutInflater().inflate(R.layout.datepicker_item_dialog, null);

        DatePicker picker = pickerView.findViewById(R.id.datePicker);
        TextView okTextView = pickerView.findViewById(R.id.OkTextView);
        TextView cancelTextView = pickerView.findViewById(R.id.CancelTextView);

        builder.setView(pickerView);

        final AlertDialog dialog = builder.create();

        dialog.show();

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int day = picker.getDayOfMonth();
                int month = picker.getMonth() + 1; // getMonth() is zero-based
                int year = picker.getYear();
                dialog.dismiss();
                // Shown for any picked date. AppState.dateOfBirth and ageValid change only by eligibility.
                dateTextView.setText(month + "/" + day + "/" + year);

                // Eligible dates store the birth date as month/day/year, enable the buy button and
                // hide the caution. Ineligible dates clear ageValid and disable the button again,
                // so picking a new date can undo an earlier valid one.
                if (isAgeEligible(year, month, day)) {
                    AppState.dateOfBirth = month + "/" + day + "/" + year;
                    buyNowButton.setEnabled(true);
                    buyNowButton.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
                    ageCautionTextView.setVisibility(View.GONE);
                    ageValid = true;
                } else {
                    ageValid = false;
                    showAgeError();
                    ageCautionTextView.setVisibility(View.VISIBLE);
                    buyNowButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Only a body of exactly "true" counts as success. The request dialog then closes and the
     * number is kept in AppState.callbackNumber to prefill the next dialog. On failure the dialog
     * stays open so the user can retry.
     */
    void sendCallbackRequest(final String phone) {
        // No cancel-on-touch setting is made here, so this dialog keeps the default behaviour,
        // unlike the one in checkCnic.
        final ProgressDialog progressDialog = new ProgressDialog(this);

        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.callbackUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if (response.equals("true")) {
                    AppState.callbackNumber = phone;
                    Toast.makeText(getApplicationContext(), "Your request has been forwarded successfully.", Toast.LENGTH_SHORT).show();
                    requestDialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "Error occurred please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures close only the progress dialog; the request dialog stays open
                // with its number, and no message is shown.
                progressDialog.dismiss();
            }
        }) {

            // Volley calls getParams for a POST and sends these pairs form-encoded in the body.
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("number", phone);
                param.put("customer_id", "678");
                return param;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Looks up every view, builds the Custom Tabs intent used by pdfButton, and then fills the
     * card details. Both lookups that are kept only as locals are not used again.
     */
    void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.title_text);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        dateTextView = findViewById(R.id.dateTextView);
        ageCautionTextView = findViewById(R.id.ageCaution);
        cardImageView = findViewById(R.id.cardImageView);
        headingTextView = findViewById(R.id.firstlayouttopHeading);
        sumAssuredTextView = findViewById(R.id.firstlayoutSumAssuredAmount);
        TextView premiumAmountTextView = findViewById(R.id.firstlayoutPremiumAmount);
        productDetailsTextView = findViewById(R.id.productDetailsTV);
        cnicEditText = findViewById(R.id.CNICEditText);
        LinearLayout addmemberLayout = findViewById(R.id.linearLayoutFirst);
        requestTextView = findViewById(R.id.requestTV);
        buyNowButton = findViewById(R.id.buyNowBtn);
        pdfButton = findViewById(R.id.pdfBtn);

        customTabsBuilder = new CustomTabsIntent.Builder();
        customTabsBuilder.setToolbarColor(getResources().getColor(R.color.colorPrimaryDark));
        customTabsIntent = customTabsBuilder.build();

        loadPolicyDetails();
    }

    /**
     * Shows the callback form. When AppState.callbackNumber is anything other than the "-1"
     * marker, the last number sent successfully is filled in. Each call makes a new dialog and
     * replaces requestDialog.
     */
    void showRequestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.request_financial_advisor_popup, null);

        Button callbackButton = dialogView.findViewById(R.id.callbackBtn);
        Button cancelButton = dialogView.findViewById(R.id.cancelBtn);
        final EditText numberEditText = dialogView.findViewById(R.id.numberEditText);

        if (!AppState.callbackNumber.equals("-1")) {
            numberEditText.setText(AppState.callbackNumber);
        }

        builder.setView(dialogView);

        requestDialog = builder.create();

        requestDialog.setCanceledOnTouchOutside(false);

        requestDialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDialog.dismiss();
            }
        });

        callbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberEditText.getText().toString().trim();

                // Only a trimmed entry of exactly 11 characters is sent; anything else shows a
                // toast and leaves the dialog open.
                if (number.length() == 11) {
                    sendCallbackRequest(number);
                } else {
                    Toast.makeText(activity, "Invalid Number", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Any failure, such as selectedCardPosition falling outside healthCards, is caught, so the screen
     * still opens with fields left as they were. AppState.pdfUrl receives the PDF link that pdfButton
     * opens.
     */
    void loadPolicyDetails() {
        try {
            headingTextView.setText(AppState.healthCards.get(AppState.selectedCardPosition).title);
            sumAssuredTextView.setText("Select age to see price");
            productDetailsTextView.setText(AppState.healthCards.get(AppState.selectedCardPosition).details);
            Picasso.get().load(AppState.healthCards.get(AppState.selectedCardPosition).imageUrl).into(cardImageView);
            AppState.productId = AppState.healthCards.get(AppState.selectedCardPosition).planId;
            AppState.productName = AppState.healthCards.get(AppState.selectedCardPosition).title;
            AppState.pdfUrl = AppState.healthCards.get(AppState.selectedCardPosition).pdfUrl;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Runs the normal back handling first and then swaps in the pop animations, so leaving
        // mirrors the push animation used to enter the next screen.
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_health_card_first);

        activity = this;
        // Marks in shared state that the health-card flow is on screen, for other code that reads
        // AppState.
        AppState.showingHealthCards = true;

        bindViews();
        setupUi();
        loadPolicyDetails();
        // Reads the pdfUrl that loadPolicyDetails has just written, so this check depends on
        // coming after it.
        if (AppState.pdfUrl == null || AppState.pdfUrl.equals("null") || AppState.pdfUrl.isEmpty()) {
            pdfButton.setVisibility(View.GONE);
        }

        // Disabled at start, so the only way to enable buying is the eligible branch of the date
        // picker.
        buyNowButton.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so it gets the same pop animation as
        // the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pager adapter backed by two parallel lists. addFragment appends to both at once, so position
     * i in each always refers to the same tab. Fragments are created up front and handed out as
     * they are.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
