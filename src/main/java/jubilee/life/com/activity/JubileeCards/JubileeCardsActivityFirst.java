/*
 * Shows one insurance plan, taken from AppState.planList at AppState.planIndex, and collects the
 * buyer's date of birth and CNIC. The CNIC is checked with the server before
 * JubileeCardsActivitySecond opens. onCreate binds the views, wires the listeners and fills the
 * card from the plan, copying its id, title and PDF URL into AppState. The buy button starts
 * disabled; the date picker enables it only for an eligible age, and the buy click also needs a
 * non-empty CNIC before submitCnic sends a GET whose reply "0" blocks the purchase. A star toggles
 * the plan in AppState.favoriteList and saves that list through CallbackHelper, and a popup posts
 * a callback number for an advisor.
 */
package jubilee.life.com.activity.JubileeCards;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jubilee.life.com.R;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.info.ThingsToNoteFragment;
import jubilee.life.com.info.WhyBuyFragment;
import jubilee.life.com.model.FavouriteItem;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.storage.CallbackHelper;

public class JubileeCardsActivityFirst extends AppCompatActivity {


    String logTag = "JUBILEE FIRST ACTIVITY CARD";
    Toolbar toolbar;
    TextView titleText;
    /**
     * Same object as this, assigned first in onCreate; the anonymous listeners and Volley
     * callbacks use it as their Context.
     */
    JubileeCardsActivityFirst activity;

    TabLayout tabLayout;
    ViewPager viewPager;

    TextView dateTextView;

    TextView ageCautionText;

    ImageView cardImageView;

    TextView headingText, sumAssuredText, productDetailsText;

    EditText cnicEditText;

    Button pdfButton, buyNowButton;

    TextView requestAdvisorText;

    /**
     * Kept as a field so the success path of sendAdvisorRequest can close the popup that
     * showAdvisorPopup opened.
     */
    AlertDialog advisorDialog;

    /**
     * Written only by the date picker's OK handler; the buy click refuses to go on while it is
     * false, whatever state the button is in.
     */
    boolean ageValid = false;

    ImageView favouriteButton;

    /**
     * Tracks what the star shows; restoreFavouriteState sets it to true when the current plan's id
     * is already saved, and a star tap flips it.
     */
    boolean favourited;

    CallbackHelper favouritesManager;

    CustomTabsIntent.Builder customTabsBuilder;

    /**
     * Built once in initViews with the dark primary toolbar colour and reused for the PDF button.
     */
    CustomTabsIntent customTabsIntent;

    /**
     * Backs the ViewPager with fragments and titles as parallel lists kept aligned by addFragment,
     * so one position indexes both and getCount follows the number of fragments added.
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

    // month is 1-based, as shown to the user
    private Boolean isAgeEligible(int year, int month, int day) {
        // Both calendars start at the current moment; dob then takes the given day, with the month
        // moved to Calendar's 0-based numbering.
        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.set(year, month - 1, day);

        // Raw difference of years; it drops by one below when this year's birthday is still ahead.
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        // Day numbers are compared within this year, so a leap day before the birthday shifts neither.
        dob.set(Calendar.YEAR, today.get(Calendar.YEAR));

        if (today.get(Calendar.DAY_OF_YEAR) < dob.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }

        // The range is tested on the completed age plus one. Example: someone turning 18 later
        // this year has year difference 18, minus 1 for the birthday ahead gives 17, plus one
        // gives 18, which passes; someone who has completed 55 years gives 56, which fails.
        Integer ageInt = Integer.valueOf(age + 1);

        // Both bounds are inclusive, matching the 18-55 wording of showAgeError.
        if (ageInt >= 18 && ageInt <= 55) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Two tabs in fixed order: position 0 is WhyBuyFragment titled "Why Buy", position 1 is
     * ThingsToNoteFragment; the fragments are managed by this activity's support fragment manager.
     */
    private void setupPager(ViewPager pager) {
        TabPagerAdapter tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        tabAdapter.addFragment(new WhyBuyFragment(), "Why Buy");
        tabAdapter.addFragment(new ThingsToNoteFragment(), "Things to Note");
        pager.setAdapter(tabAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jubilee_cards_first);

        // Has to come before initViews, because the CallbackHelper built there receives this
        // reference.
        activity = this;
        AppState.showingHealthCards = false;

        // Views are bound first because setupListeners attaches listeners to these fields and
        // would hit null references otherwise.
        initViews();

        setupListeners();

        // populateCard sets AppState.pdfUrl for the current plan, so the PDF check below must
        // follow it; the literal text "null" is treated like a missing URL and hides the button.
        populateCard();

        if (AppState.pdfUrl==null  || AppState.pdfUrl.equals("null") || AppState.pdfUrl.isEmpty()) {
            pdfButton.setVisibility(View.GONE);
        }

        // Stays disabled until the date picker reports an eligible age.
        buyNowButton.setEnabled(false);

    }

    void setupListeners() {

        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));

        // Installing the toolbar makes getSupportActionBar below return the bar built from it,
        // which is where the up arrow is enabled.
        setSupportActionBar(toolbar);

        // get a support action bar
        ActionBar actionBar = getSupportActionBar();

        // add a 'up' or 'back' button to this activity
        actionBar.setDisplayHomeAsUpEnabled(true);

        titleText.setText(getResources().getString(R.string.get_insurance));

        // Tabs are linked before the pager has an adapter; TabLayout listens for the pager's
        // adapter change and builds the two titled tabs once setupPager sets it.
        tabLayout.setupWithViewPager(viewPager);

        setupPager(viewPager);

        dateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the plan's PDF in a Custom Tab; onCreate hides this button when no URL is
                // present.
                customTabsIntent.launchUrl(activity, Uri.parse(AppState.pdfUrl));
            }
        });

        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only emptiness of the trimmed text is checked here, not its length or format.
                String cnicValue = cnicEditText.getText().toString().trim();

                if(!ageValid || cnicValue == null || cnicValue.isEmpty()){
                    Toast.makeText(activity, "Please fill all fields", Toast.LENGTH_SHORT).show();
                } else {
                    // AppState keeps the dashed form as typed, while submitCnic strips the dashes
                    // before building the request.
                    AppState.cnic = cnicEditText.getText().toString().trim();
                    submitCnic(cnicEditText.getText().toString().trim());
                }
            }
        });

        requestAdvisorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvisorPopup();
            }
        });

        cnicEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // count == 1 means one character was inserted, so pasting several characters or
                // deleting skips the dash logic.
                if (count == 1) {
                    // insert the CNIC dashes while typing
                    if (start == 4 || start == 12) {
                        // A dash follows a character inserted at index 4 or 12, giving groups of
                        // 5, 7 and 1 digits; typing five digits yields "12345-". The setText call
                        // re-enters this watcher with start 0 and count equal to the whole length,
                        // so it adds no second dash.
                        cnicEditText.setText(cnicEditText.getText() + "-");
                        // setText moves the cursor to the start, so it is put back at the end for
                        // typing to continue.
                        cnicEditText.setSelection(cnicEditText.getText().length());
                    }
                    if (s.length() == 14) {

                    }

                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Set when the plan's id is already in the list, so no duplicate is added.
                boolean doNotAdd = false;

                if (!favourited) {

                    //not favourite, make favourite.
                    favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink_filled));

                    favourited = true;

                    //save to favourites
                    if (AppState.favoriteList.size() > 0) {

                        FavouriteItem favouriteItem = new FavouriteItem();
                        // The item carries the plan's id, title and image URL, type "1", and the
                        // plan's index as text in value.
                        favouriteItem.id = AppState.planList.get(AppState.planIndex).id;
                        favouriteItem.title = AppState.planList.get(AppState.planIndex).title;
                        favouriteItem.imageUrl = AppState.planList.get(AppState.planIndex).imageUrl;
                        favouriteItem.type = "1";
                        favouriteItem.value = String.valueOf(AppState.planIndex);

                        // Duplicates are matched by id only.
                        for (int i = 0; i < AppState.favoriteList.size(); i++) {
                            if (AppState.favoriteList.get(i).id.equals(favouriteItem.id)) {
                                doNotAdd = true;
                            }
                        }

                        if (doNotAdd) {
                            // On a duplicate the handler returns before the save, with the star
                            // already filled and favourited already true.
                            return;
                        } else {
                            Toast.makeText(activity, "Added in favourites", Toast.LENGTH_SHORT).show();
                            AppState.favoriteList.add(favouriteItem);
                        }

                    } else {
                        // With an empty list there is nothing to compare against, so the item is
                        // added directly.
                        FavouriteItem favouriteItem = new FavouriteItem();
                        favouriteItem.id = AppState.planList.get(AppState.planIndex).id;
                        favouriteItem.title = AppState.planList.get(AppState.planIndex).title;
                        favouriteItem.imageUrl = AppState.planList.get(AppState.planIndex).imageUrl;
                        favouriteItem.type = "1";
                        favouriteItem.value = String.valueOf(AppState.planIndex);

                        AppState.favoriteList.add(favouriteItem);

                        Toast.makeText(activity, "Added in favourites", Toast.LENGTH_SHORT).show();
                    }

                    //and save persistently.
                    favouritesManager.saveFavourites(activity, AppState.favoriteList);

                } else {
                    //remove from favourites
                    favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                    favourited = false;

                    if (AppState.favoriteList.size() > 0) {


                        // remove if already in
                        for (int i = 0; i < AppState.favoriteList.size(); i++) {
                            // An entry whose id matches the current plan is removed, with a toast,
                            // and the list is saved right after that removal.
                            if (AppState.favoriteList.get(i).id
                                    .equals(AppState.planList.get(AppState.planIndex).id)) {

                                AppState.favoriteList.remove(i);
                                Toast.makeText(activity, "Removed from favourites", Toast.LENGTH_SHORT).show();
                                favouritesManager.saveFavourites(activity, AppState.favoriteList);
                            }
                        }


                    }
                }

            }
        });

    }

    /**
     * Called once from initViews; the try/catch means a null plan list or an out-of-range index
     * leaves the star empty and favourited false instead of crashing the screen.
     */
    void restoreFavouriteState() {

        try {
            //check from saved favourites
            String cardId = AppState.planList.get(AppState.planIndex).id;

            if (AppState.favoriteList.size() > 0) {

                for (int i = 0; i < AppState.favoriteList.size(); i++) {
                    if (AppState.favoriteList.get(i).id
                            .equals(cardId)) {

                        favouriteButton.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink_filled));

                        favourited = true;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    void showAgeError() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage("Age must be between 18-55 to buy this policy");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // Dismissed only by OK or the back key, not by a tap outside.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }

    void submitCnic(final String cnic){

        // Tapping outside closes this dialog, but the request keeps running and its callback still
        // acts.
        final ProgressDialog progressDialog= new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show();

        // Removes the dashes the watcher inserted, so "12345-1234567-1" becomes "1234512345671".
        final String cleanCnic = cnic.replaceAll("-","");

        // The cleaned value is URL-encoded and appended to the check path, followed by the type
        // parameter.
        final String url = ApiUrls.secureBaseUrl+ ApiUrls.cnicCheckPath + Uri.encode(cleanCnic) + "&type=1";

        Request<String> stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Log.d(logTag,"Response : " + response);

                        progressDialog.dismiss();

                        // A reply of exactly "0" shows the already-registered message and keeps
                        // the user here; any other text, including an empty body, opens
                        // JubileeCardsActivitySecond with a slide-left transition.
                        if (response.equals("0")){

                            showAlreadyRegisteredError();

                        } else {

                            Intent i = new Intent(activity, JubileeCardsActivitySecond.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors close the dialog, log and say so; the buy button stays usable for another
                // try.
                progressDialog.dismiss();

                Log.d(logTag, "onErrorResponse:" + error);
                Toast.makeText(activity, "Error occurred please try again.", Toast.LENGTH_SHORT).show();
            }
        });

        // add it to the RequestQueue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1.0f));
        // With the policy above, the first attempt waits 10 seconds and Volley makes one retry;
        // the 1.0 multiplier adds the current timeout to itself, so the retry waits 20 seconds.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    void showAlreadyRegisteredError() {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // The user stays on this screen and can edit the CNIC and press buy again.
        alertDialogBuilder.setMessage("This policy is already registered with this CNIC number");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();

    }


    void initViews() {

        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title_text);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        dateTextView = findViewById(R.id.dateTextView);
        ageCautionText = findViewById(R.id.ageCaution);

        cardImageView = findViewById(R.id.cardImageView);
        headingText = findViewById(R.id.firstlayouttopHeading);
        sumAssuredText = findViewById(R.id.firstlayoutSumAssuredAmount);
        TextView premiumAmount = findViewById(R.id.firstlayoutPremiumAmount);
        productDetailsText = findViewById(R.id.productDetailsTV);

        cnicEditText = findViewById(R.id.CNICEditText);

        LinearLayout firstLayout = findViewById(R.id.linearLayoutFirst);

        requestAdvisorText = findViewById(R.id.requestTV);

        favouriteButton = findViewById(R.id.add_to_favorites_imageView);

        buyNowButton = findViewById(R.id.buyNowBtn);
        pdfButton = findViewById(R.id.pdfBtn);

        // Built once here so every PDF tap reuses the same intent instead of rebuilding it.
        customTabsBuilder = new CustomTabsIntent.Builder();
        customTabsBuilder.setToolbarColor(getResources().getColor(R.color.colorPrimaryDark));
        customTabsIntent = customTabsBuilder.build();

        // Receives activity, which onCreate has already set, and is used by the star handler to
        // persist the list.
        favouritesManager = new CallbackHelper(activity);

        populateCard();

        // Runs after favouriteButton is bound above, since it may change the star's drawable.
        restoreFavouriteState();

    }

    void showAdvisorPopup() {

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.request_financial_advisor_popup, null);

        final Button callbackBtn = dialogView.findViewById(R.id.callbackBtn);
        Button cancelBtn = dialogView.findViewById(R.id.cancelBtn);
        final EditText numberEditText = dialogView.findViewById(R.id.numberEditText);

        // "-1" in AppState.callbackNumber marks that no number has been sent successfully;
        // otherwise the last accepted number is prefilled.
        if (!AppState.callbackNumber.equals("-1")) {
            numberEditText.setText(AppState.callbackNumber);
        }

        b.setView(dialogView);

        // Stored in the field before showing so sendAdvisorRequest can dismiss it on success.
        advisorDialog = b.create();
        advisorDialog.setCanceledOnTouchOutside(false);

        advisorDialog.show();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advisorDialog.dismiss();
            }
        });

        callbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String num = numberEditText.getText().toString().trim();

                // Only the length is checked: exactly 11 characters after trimming, digits or not.
                if (num.length() == 11) {
                    sendAdvisorRequest(num);
                } else {
                    Toast.makeText(activity, "Invalid Number", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    void sendAdvisorRequest(final String phoneNumber) {

        // Posts the form fields number and customer_id to ApiUrls.callbackUrl using Volley's
        // default retry policy.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.callbackUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();

                        // Only the exact body "true" counts as success; the number is then kept in
                        // AppState so the next popup opens with it, and any other reply shows a
                        // toast and leaves the popup open for another try.
                        if (response.equals("true")) {

                            AppState.callbackNumber = phoneNumber;

                            Toast.makeText(getApplicationContext(), "Your request has been forwarded successfully.", Toast.LENGTH_SHORT).show();

                            advisorDialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error occurred please try again.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On a network error only the progress dialog closes; no message appears and the
                // advisor popup stays open.
                progressDialog.dismiss();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley sends this map form-encoded as the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("number", phoneNumber);
                params.put("customer_id", "678");

                return params;
            }
        };


        // add it to the RequestQueue
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Builds a custom dialog holding a DatePicker with OK and Cancel texts; the chosen date is
     * read only when OK is tapped.
     */
    void showDatePicker() {

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                JubileeCardsActivityFirst.this);

        LayoutInflater inflater = getLayoutInflater();

        View promptsView = inflater.inflate(
                R.layout.datepicker_item_dialog, null);

        final DatePicker datePicker =
                promptsView.findViewById(R.id.datePicker);

        final TextView saveTextView = promptsView.findViewById(R.id.OkTextView);
        final TextView cancelTextView = promptsView.findViewById(R.id.CancelTextView);

        alertDialogBuilder.setView(promptsView);

        final AlertDialog datePickerDialog = alertDialogBuilder.create();

        datePickerDialog.show();

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
            }
        });

        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int day = datePicker.getDayOfMonth();
                // DatePicker months are 0-based; adding one gives the 1-based month that
                // isAgeEligible expects.
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();

                datePickerDialog.dismiss();

                // Shown as month/day/year without zero padding, so month 3 and day 7 appear as
                // "3/7/" followed by the year.
                dateTextView.setText(month + "/" + day + "/" + year);

                if (isAgeEligible(year, month, day)) {
                    // Only an eligible date reaches AppState.dateOfBirth; an ineligible pick
                    // leaves any earlier stored value in place.
                    AppState.dateOfBirth = month + "/" + day + "/" + year;
                    buyNowButton.setEnabled(true);
                    buyNowButton.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
                    ageCautionText.setVisibility(View.GONE);
                    ageValid = true;
                } else {
                    // An ineligible pick clears ageValid and disables the button again, so an
                    // earlier eligible pick no longer counts.
                    ageValid = false;
                    showAgeError();
                    ageCautionText.setVisibility(View.VISIBLE);
                    buyNowButton.setEnabled(false);
                }

            }
        });

    }

    void populateCard() {

        // Any exception, such as a null plan list or a bad index, is printed and the remaining
        // views and AppState fields after the failing step keep their earlier values.
        try {

            headingText.setText(AppState.planList.get(AppState.planIndex).title);
            sumAssuredText.setText("PKR " + AppState.planList.get(AppState.planIndex).sumAssured);
            productDetailsText.setText(AppState.planList.get(AppState.planIndex).details);

            // Picasso loads the plan image asynchronously into cardImageView.
            com.squareup.picasso.Picasso.get().load(AppState.planList.get(AppState.planIndex).imageUrl).into(cardImageView);

            // Copies the plan's id, title and PDF URL into shared AppState; onCreate reads pdfUrl
            // right after this call.
            AppState.productId = AppState.planList.get(AppState.planIndex).id;
            AppState.productName = AppState.planList.get(AppState.planIndex).title;
            AppState.pdfUrl = AppState.planList.get(AppState.planIndex).pdfUrl;

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow enabled in setupListeners arrives as android.R.id.home and goes through
        // onBackPressed so it gets the same exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the reverse slide replaces the default transition as this activity
        // finishes.
        overridePendingTransition(R.anim.pop_enter,R.anim.pop_exit);
    }
}
