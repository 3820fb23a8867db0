/*
 * Shows one insurance product, picked by AppState.selectedPosition, with up to three optional
 * add-ons, two info tabs, a PDF link, a favourites star and a callback request form. onCreate
 * binds the views first and then wires the listeners. bindViews calls loadAddOns, which rebuilds
 * AppState.addOns from the product's JSON and then fills the screen through
 * populateProductDetails. The add-on rows toggle shared state fields in AppState, and Buy Now
 * resets AppState.insuranceStep before opening Get_Insurance_First. Favourites live in
 * AppState.favoriteList and are written through CallbackHelper after adds and removals, while the
 * advisor dialog posts a phone number with Volley and remembers it in AppState.callbackNumber.
 */
package jubilee.life.com.activity.GetInsurance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jubilee.life.com.R;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.fragments.info.ThingsToNoteFragment;
import jubilee.life.com.fragments.info.WhyBuyFragment;
import jubilee.life.com.common.AppState;
import jubilee.life.com.storage.CallbackHelper;
import jubilee.life.com.model.AddOnItem;
import jubilee.life.com.model.FavouriteItem;
import jubilee.life.com.network.VolleySingleton;

public class GetInsuranceActivity extends AppCompatActivity {

    Toolbar toolbar;
    TextView title;

    //TextViews and LinearLayouts
    TextView firstLayoutTopHeading, firstLayoutSumAssuredText, firstLayoutPremiumText;
    TextView firstAddonTopHeading, firstAddonSumAssuredText, firstAddonPremiumText;
    TextView secondAddonTopHeading, secondAddonSumAssuredText, secondAddonPremiumText;
    TextView thirdAddonTopHeading, thirdAddonSumAssuredText, thirdAddonPremiumText;
    LinearLayout firstAddonLayout, secondAddonLayout, thirdAddonLayout,secondAddOnsItemsLayout,secondGetDetailsLayout;
    /**
     * Index 0 is the background for a chosen add-on row and index 1 the one for an unchosen row;
     * each row's click handler swaps between the two.
     */
    int[] optionBackgrounds = {R.drawable.selected_add_shape, R.drawable.unselected_add_shape};
    TextView getDetailsFirstText,getDetailsSecondText,getDetailsThirdText;

    Button buyNowButton,pdfButton;
    TextView productDetailsTextView, requestTextView;
    ImageView favouriteIcon;
    /**
     * Tracks whether the star shows filled. updateFavouriteIcon sets it from the stored list, and
     * each star tap flips it and reads it to choose between adding and removing.
     */
    boolean isFavourite = false;
    CallbackHelper favouritesStore;
    /**
     * Set to this in onCreate before bindViews, so anonymous listeners (where this is the
     * listener) can pass the activity as a Context, and so CallbackHelper receives a non-null
     * value.
     */
    GetInsuranceActivity hostActivity;
    /**
     * Built once in bindViews with the dark primary color; the PDF button reuses the same intent
     * for every launch.
     */
    CustomTabsIntent customTabsIntent;
    CustomTabsIntent.Builder customTabsBuilder;

    //Tab Layout Components
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Kept as a field because sendCallbackRequest closes it on a successful reply; it refers to
     * the dialog most recently built by showAdvisorDialog.
     */
    AlertDialog advisorDialog;

    /**
     * Backs the two-tab pager with parallel lists, so the title at index i labels the fragment at
     * index i. addFragment is the only place that adds to them, which keeps both lists the same
     * length.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so these pop animations replace the default transition for this
        // activity's exit.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_insurance);

        hostActivity = this;

        // bindViews must run first, because setupListeners reads every view that bindViews looks
        // up.
        bindViews();
        setupListeners();


    }

    private void setupListeners() {

        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        // The toolbar must become the support action bar before getSupportActionBar is called, so
        // the up arrow is enabled on this toolbar.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title.setText(getResources().getString(R.string.get_insurance));

        // Called before the adapter is set. TabLayout listens for adapter changes on the pager, so
        // the two tabs appear once setupViewPager attaches the adapter.
        tabLayout.setupWithViewPager(viewPager);

        setupViewPager(viewPager);

        // Fills the star when the current product's id is already in the stored favourites.
        updateFavouriteIcon();

        // Each row cycles between its own pair of state codes: the first row between -1 and 0, the
        // second between 0 and 1, the third between 1 and 2. A selected row stores its own value
        // ("1", "2" or "3") and an unselected row stores "0", matching the resets in loadAddOns.
        firstAddonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppState.firstAddonState == -1) {
                    AppState.firstAddonState = 0;
                    firstAddonLayout.setBackground(getResources().getDrawable(optionBackgrounds[0]));
                    AppState.firstAddonValue = "1";
                } else if (AppState.firstAddonState == 0) {
                    AppState.firstAddonState = -1;
                    firstAddonLayout.setBackground(getResources().getDrawable(optionBackgrounds[1]));
                    AppState.firstAddonValue = "0";
                }
            }
        });

        secondAddonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppState.secondAddonState == 0) {
                    AppState.secondAddonState = 1;
                    secondAddonLayout.setBackground(getResources().getDrawable(optionBackgrounds[0]));
                    AppState.secondAddonValue = "2";
                } else if (AppState.secondAddonState == 1) {
                    AppState.secondAddonState = 0;
                    secondAddonLayout.setBackground(getResources().getDrawable(optionBackgrounds[1]));
                    AppState.secondAddonValue = "0";
                }
            }
        });

        thirdAddonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppState.thirdAddonState == 1) {
                    AppState.thirdAddonState = 2;
                    thirdAddonLayout.setBackground(getResources().getDrawable(optionBackgrounds[0]));
                    AppState.thirdAddonValue = "3";
                } else if (AppState.thirdAddonState == 2) {
                    AppState.thirdAddonState = 1;
                    thirdAddonLayout.setBackground(getResources().getDrawable(optionBackgrounds[1]));
                    AppState.thirdAddonValue = "0";
                }
            }
        });

        buyNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the purchase step counter to 0 before opening Get_Insurance_First, using
                // the push-left transition.
                AppState.insuranceStep = 0;
                Intent intent = new Intent(hostActivity, Get_Insurance_First.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        // Each link opens the dialog for one add-on, by its index into AppState.addOns from 0 to
        // 2.
        getDetailsFirstText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               showDetailsDialog(0);

            }
        });
        getDetailsSecondText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDetailsDialog(1);

            }
        });
        getDetailsThirdText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showDetailsDialog(2);

            }
        });

        requestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showAdvisorDialog();
            }
        });


        pdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only reachable when bindViews left the button visible, that is, when pdfUrl was
                // not null, not the text "null" and not empty.
                customTabsIntent.launchUrl(hostActivity, Uri.parse(AppState.pdfUrl));
            }
        });

        favouriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Boolean isPresent = false;

                // A tap on an unfilled star adds the current product. A tap on a filled star
                // removes every entry that has its id.
                if (!isFavourite) {
                    favouriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink_filled));
                    isFavourite = true;


                    // With an empty list there is nothing to match, so the else branch adds
                    // without scanning. Otherwise the id scan below catches duplicates.
                    if (AppState.favoriteList.size() > 0) {
                        FavouriteItem item = new FavouriteItem();
                        item.id = AppState.products.get(AppState.selectedPosition).id;
                        item.title = AppState.products.get(AppState.selectedPosition).name;
                        item.imageUrl = AppState.products.get(AppState.selectedPosition).imageUrl;
                        item.type = "0";
                        // Stores the list position as text; for example, position 3 becomes "3".
                        item.value = String.valueOf(AppState.selectedPosition);

                        for (int i = 0; i < AppState.favoriteList.size(); i++) {
                            if (AppState.favoriteList.get(i).id.equals(item.id)) {
                                isPresent = true;
                            }
                        }
                        // Already stored: nothing to add or save
                        if (isPresent) {
                            return;
                        }
                        Toast.makeText(hostActivity, "Added in favourites", Toast.LENGTH_SHORT).show();
                        AppState.favoriteList.add(item);

                    } else {
                        FavouriteItem item = new FavouriteItem();
                        item.id = AppState.products.get(AppState.selectedPosition).id;
                        item.title = AppState.products.get(AppState.selectedPosition).name;
                        item.imageUrl = AppState.products.get(AppState.selectedPosition).imageUrl;
                        item.type = "0";
                        item.value = String.valueOf(AppState.selectedPosition);

                        AppState.favoriteList.add(item);
                        Toast.makeText(hostActivity, "Added in favourites", Toast.LENGTH_SHORT).show();
                    }


                    // Persists after either add branch. The duplicate case returns above and skips
                    // this save.
                    favouritesStore.saveFavourites(hostActivity, AppState.favoriteList);

                } else {
                    favouriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                    isFavourite = false;
                    // Removing at i shifts the next entry into slot i, so i-- makes the loop check
                    // that entry too. Each removal shows a toast and saves the list again.
                    for (int i = 0; i < AppState.favoriteList.size(); i++) {
                        if (AppState.favoriteList.get(i).id.equals(AppState.products.get(AppState.selectedPosition).id)) {
                            AppState.favoriteList.remove(i);
                            i--;
                            Toast.makeText(hostActivity, "Removed from favourites", Toast.LENGTH_SHORT).show();
                            favouritesStore.saveFavourites(hostActivity, AppState.favoriteList);
                        }
                    }
                }
            }
        });
    }
    private void bindViews() {

        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.title_text);

        //LinearLayouts
        firstAddonLayout = findViewById(R.id.firstAddon);
        secondAddonLayout = findViewById(R.id.secondAddon);
        thirdAddonLayout = findViewById(R.id.thirdAddon);

        //Buttons
        buyNowButton = findViewById(R.id.buyNowBtn);

        secondAddOnsItemsLayout = findViewById(R.id.secondaddOnsLinearlayoutsItems);
        secondGetDetailsLayout = findViewById(R.id.secondGetDetailslayout);


        //TextViews
        firstLayoutTopHeading = findViewById(R.id.firstlayouttopHeading);
        firstLayoutSumAssuredText = findViewById(R.id.firstlayoutSumAssuredAmount);
        firstLayoutPremiumText = findViewById(R.id.firstlayoutPremiumAmount);

        firstAddonTopHeading = findViewById(R.id.firstAddonTopHeading);
        firstAddonSumAssuredText = findViewById(R.id.firstAddonSumAssuredAmount);
        firstAddonPremiumText = findViewById(R.id.firstAddonPremiumAmount);

        secondAddonTopHeading = findViewById(R.id.secondAddonTopHeading);
        secondAddonSumAssuredText = findViewById(R.id.secondAddonSumAssuredAmount);
        secondAddonPremiumText = findViewById(R.id.secondAddonPremiumAmount);

        thirdAddonTopHeading = findViewById(R.id.thirdAddonTopHeading);
        thirdAddonSumAssuredText = findViewById(R.id.thirdAddonSumAssuredAmount);
        thirdAddonPremiumText = findViewById(R.id.thirdAddonPremiumAmount);

        productDetailsTextView = findViewById(R.id.productDetailsTV);
        requestTextView = findViewById(R.id.requestTV);


        //GetDetailsTextViews

        getDetailsFirstText = findViewById(R.id.getDetailsFirst);
        getDetailsSecondText = findViewById(R.id.getDetailsSecond);
        getDetailsThirdText = findViewById(R.id.getDetailsThird);


        //Images
        favouriteIcon = findViewById(R.id.add_to_favorites_imageView);

        //PDF Button
        pdfButton = findViewById(R.id.pdfBtn);

        //Tab Components
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        customTabsBuilder = new CustomTabsIntent.Builder();
        customTabsBuilder.setToolbarColor(getResources().getColor(R.color.colorPrimaryDark));
        customTabsIntent = customTabsBuilder.build();
        // Needs hostActivity to be set already, which onCreate does before it calls bindViews.
        favouritesStore = new CallbackHelper(hostActivity);

        // Must run before the PDF check below. populateProductDetails, reached through loadAddOns,
        // is what sets AppState.pdfUrl.
        loadAddOns(AppState.selectedPosition);

        System.out.println("PDF URL : " + AppState.pdfUrl);

        // null is checked first, so equals and isEmpty never run on a null reference. The literal
        // string "null" is also treated as having no link.
        if(AppState.pdfUrl == null || AppState.pdfUrl.equals("null") || AppState.pdfUrl.isEmpty()) {
            pdfButton.setVisibility(View.GONE);
        }

    }


    /**
     * Writes the product's name, amounts and details into the views, and copies its name, id and
     * pdfUrl into AppState. pdfUrl is set before any add-on is read.
     */
    private void populateProductDetails(int position) {

        firstLayoutTopHeading.setText(AppState.products.get(position).name);
        // Amounts are shown as stored text with a prefix; for example, a sumAssured of 500000
        // shows as "PKR 500000".
        firstLayoutSumAssuredText.setText("PKR " + AppState.products.get(position).sumAssured);
        firstLayoutPremiumText.setText("PKR " + AppState.products.get(position).premium);
        productDetailsTextView.setText(AppState.products.get(position).details);
        AppState.productName = AppState.products.get(position).name;
        AppState.productId = AppState.products.get(position).id;
        AppState.pdfUrl = AppState.products.get(position).pdfUrl;


        // Three or more add-ons fill the three rows with the first three.
        if(AppState.addOns.size() >= 3){


                secondAddOnsItemsLayout.setVisibility(View.VISIBLE);
                secondGetDetailsLayout.setVisibility(View.VISIBLE);

                firstAddonTopHeading.setText(AppState.addOns.get(0).name);
                firstAddonSumAssuredText.setText("PKR " + AppState.addOns.get(0).sumAssured);
                firstAddonPremiumText.setText("PKR " + AppState.addOns.get(0).price);

                secondAddonTopHeading.setText(AppState.addOns.get(1).name);
                secondAddonSumAssuredText.setText("PKR " + AppState.addOns.get(1).sumAssured);
                secondAddonPremiumText.setText("PKR " + AppState.addOns.get(1).price);

                thirdAddonTopHeading.setText(AppState.addOns.get(2).name);
                thirdAddonSumAssuredText.setText("PKR " + AppState.addOns.get(2).sumAssured);
                thirdAddonPremiumText.setText("PKR " + AppState.addOns.get(2).price);
        }else{

            // With fewer than three add-ons, the third row's containers are hidden and only two
            // rows are filled. With fewer than two, get(0) or get(1) throws; loadAddOns catches
            // that, and the remaining rows stay unfilled.
            secondAddOnsItemsLayout.setVisibility(View.GONE);
            secondGetDetailsLayout.setVisibility(View.GONE);

            firstAddonTopHeading.setText(AppState.addOns.get(0).name);
            firstAddonSumAssuredText.setText("PKR " + AppState.addOns.get(0).sumAssured);
            firstAddonPremiumText.setText("PKR " + AppState.addOns.get(0).price);


            secondAddonTopHeading.setText(AppState.addOns.get(1).name);
            secondAddonSumAssuredText.setText("PKR " + AppState.addOns.get(1).sumAssured);
            secondAddonPremiumText.setText("PKR " + AppState.addOns.get(1).price);

        }

    }

    /**
     *  supply ViewPager with the appropriate number of fragments.
     *  */
    private void setupViewPager(ViewPager viewPager) {

        // Tab order follows the add order: Why Buy first, Things to Note second.
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new WhyBuyFragment(), "Why Buy");
        adapter.addFragment(new ThingsToNoteFragment(), "Things to Note");
        viewPager.setAdapter(adapter);
    }

    /**
     * Only ever sets the star to filled. If no entry matches, the icon and isFavourite keep their
     * defaults. Any exception, such as selectedPosition falling outside products, is printed and
     * ignored.
     */
    void updateFavouriteIcon() {

        try {

            if (AppState.products.size() > 0) {

                String productId = AppState.products.get(AppState.selectedPosition).id;

                if (AppState.favoriteList.size() > 0) {

                    for (int i = 0; i < AppState.favoriteList.size(); i++) {

                        if (AppState.favoriteList.get(i).id.equals(productId)) {

                            favouriteIcon.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink_filled));
                            isFavourite = true;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Takes input index of a detail
    void showDetailsDialog(int position){

        // position indexes AppState.addOns, so it must be below that list's size. The dialog shows
        // that add-on's whyBuy and description text.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.get_details_dialog, null);

        TextView whyBuytextView = dialogView.findViewById(R.id.why_buyDetailsTextView);
        TextView thingsToNotetextView= dialogView.findViewById(R.id.things_To_noteDetailsTextView);
        TextView okTextView = dialogView.findViewById(R.id.OkTextView);

        whyBuytextView.setText(AppState.addOns.get(position).whyBuy);
        thingsToNotetextView.setText(AppState.addOns.get(position).description);

        dialog.setView(dialogView);

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        // Attached after show. It captures the local alertDialog, so each dialog closes only
        // itself.
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // The toolbar's up arrow, enabled in setupListeners, behaves like Back, including the pop
        // animations.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog, posts the number as form parameters to ApiUrls.callbackUrl through
     * the shared Volley queue, and treats only a body equal to "true" as success. It relies on
     * advisorDialog having been created by showAdvisorDialog.
     */
    void sendCallbackRequest(final String number, Context context) {


        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.callbackUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        System.out.println("Get Help "+response);
                        // Any other body, such as "false", shows the error toast and leaves the
                        // advisor dialog open.
                        if(response.equals("true")) {
                            //Success
                            AppState.callbackNumber = number;
                            Toast.makeText(getApplicationContext(), "Your request has been forwarded successfully.", Toast.LENGTH_SHORT).show();
                            advisorDialog.dismiss();
                        } else {
                            Toast.makeText(getApplicationContext(), "Error occurred please try again.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure only closes the progress dialog and logs the error. No toast
                // is shown, and the advisor dialog stays open.
                progressDialog.dismiss();
                System.out.println("Get Help Error : " + error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> map = new HashMap<String, String>();
                map.put("number", number);
                map.put("customer_id", "678");
                return map;
            }
        };

        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    //Load addons from the selected product's JSON
    void loadAddOns(int position) {

        try {
            // Cleared first so that add-ons from a previously shown product do not remain.
            AppState.addOns.clear();
            // This product starts with no add-on chosen, so no earlier choice adds to its price.
            AppState.firstAddonState = -1; AppState.secondAddonState = 0; AppState.thirdAddonState = 1;
            AppState.firstAddonValue = AppState.secondAddonValue = AppState.thirdAddonValue = "0";
            JSONArray addOns = AppState.productsJson.get(position).getJSONArray("addons");

            for (int j = 0; j < addOns.length(); j++) {

                AddOnItem item = new AddOnItem();

                // Each object needs name, sum_assured, premiumyear, why_buy and description. A
                // missing key throws to the catch below: items read so far stay in the list, and
                // populateProductDetails is skipped.
                JSONObject jObj = addOns.getJSONObject(j);
                item.name = jObj.getString("name");
                item.sumAssured = jObj.getString("sum_assured");
                item.price = jObj.getString("premiumyear");
                item.whyBuy = jObj.getString("why_buy");
                item.description = jObj.getString("description");
                AppState.addOns.add(item);
            }

            // Uses AppState.selectedPosition rather than position; the only call passes that same
            // value.
            populateProductDetails(AppState.selectedPosition);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showAdvisorDialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        View dialogView = getLayoutInflater().inflate(R.layout.request_financial_advisor_popup, null);

        Button callbackButton = dialogView.findViewById(R.id.callbackBtn);
        Button cancelButton = dialogView.findViewById(R.id.cancelBtn);

        final EditText numberEditText = dialogView.findViewById(R.id.numberEditText);

        // "-1" marks that no number has been saved yet. Any other value is put back into the
        // field.
        if (!AppState.callbackNumber.equals("-1")) {
            numberEditText.setText(AppState.callbackNumber);
        }

        dialog.setView(dialogView);

        advisorDialog = dialog.create();
        // Taps outside the dialog leave it open, so it closes through Cancel or a successful send.
        advisorDialog.setCanceledOnTouchOutside(false);
        advisorDialog.show();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advisorDialog.dismiss();
            }
        });

        callbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberEditText.getText().toString().trim();
                // After trimming, only the length is checked. "  12345678901 " passes as 11
                // characters, while 10 or 12 characters show Invalid Number.
                if (number.length() == 11) {
                    sendCallbackRequest(number, hostActivity);
                } else {
                    Toast.makeText(hostActivity, "Invalid Number", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
