/*
 * Collects a life-insurance claim on one form and posts it as form fields in a single request. The
 * form has three sections (life assured, claim, claimant), four images and four dates picked from
 * a dialog. onCreate binds views before wiring listeners, and those listeners write shared state:
 * dateTarget and imageTarget record which field a dialog or chooser result belongs to, while the
 * date strings, Base64 image strings and uploaded flags hold what was chosen. The submit button
 * checks connectivity, then each section, then the image flags, and only when all pass does
 * submitClaim send the request.
 */
package jubilee.life.com.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jubilee.life.com.R;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.utils.NetworkUtils;

public class ClaimActivity extends AppCompatActivity {
    Toolbar toolbar;
    TextView titleTextView;
    EditText policyNoEditText;
    EditText lifeFirstNameEditText,lifeMiddleNameEditText,lifeLastNameEditText;
    TextView policyDateTextView;
    EditText lifeCnicEditText,lifeEmailEditText ;
    TextView expiryDateTextView;
    Spinner claimTypeSpinner;
    EditText benefitsEditText;
    TextView eventDateTextView;
    EditText claimantFirstNameEditText,claimantMiddleNameEditText,claimantLastNameEditText,claimantCnicEditText;
    TextView claimantExpiryTextView;
    EditText addressLine1EditText,addressLine2EditText,addressLine3EditText;
    TextView countryTextView;
    Spinner provinceSpinner,citySpinner;
    EditText landmarkEditText,landlineEditText,phoneEditText,claimantEmailEditText ;
    ImageView profileImageView;
    Button profilePictureButton;
    ImageView signatureImageView;
    Button signatureUploadButton;
    ImageView thumbImageView;
    Button thumbUploadButton;
    ImageView documentImageView;
    Button documentUploadButton;
    Button submitButton;

    /**
     * Set to this in bindViews and used as the Context for toasts, dialogs and the request queue;
     * it is null until bindViews runs.
     */
    ClaimActivity activityContext;
    /**
     * Code of the date the open dialog fills: 0 is the policy date, 1 the expiry, 2 the event date
     * and 3 the claimant expiry. It is passed into showDatePicker, whose lambda captures its own
     * copy.
     */
    private int dateTarget = -1;
    /**
     * Slot the next chooser result fills: 0 is the profile, 1 the signature, 2 the thumb and 3 the
     * document. onActivityResult reads it when the result arrives, so the view tapped last before
     * the chooser returns decides the slot.
     */
    private int imageTarget = -1;
    /**
     * Each flag turns true only after the matching Base64 string is stored in onActivityResult.
     * The three below stay null until bindViews sets them to false, and areAllImagesUploaded
     * unboxes all four.
     */
    private Boolean documentUploaded = false;
    private Boolean thumbUploaded;
    private Boolean signatureUploaded;
    private Boolean profileUploaded;
    private int citySelection;
    /**
     * Dates as day-month-year text without zero padding, set only by the date dialog. They are
     * null until picked, which the section validators treat as missing.
     */
    String policyDate,expiryDate,eventDate,claimantExpiryDate;
    /**
     * Base64 JPEG text for each image, filled in onActivityResult and sent unchanged by
     * submitClaim.
     */
    String profileImage,signatureImage,thumbImage,documentImage;
    /**
     * Compresses the bitmap in memory at JPEG quality 100 and Base64-encodes the bytes.
     * Base64.DEFAULT wraps its output with line breaks, so the result spans several lines.
     * onActivityResult returns early rather than pass a null bitmap here.
     */
    public static String encodeBitmapToBase64(Bitmap image){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image. compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Must run after bindViews, because every listener here dereferences bound views and
     * activityContext.
     */
    void setupListeners() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleTextView.setText("Register Claim");
        // Each date view stores its code in dateTarget and opens the dialog for that code.
        policyDateTextView.setOnClickListener(v -> {
            dateTarget = 0;
            showDatePicker(dateTarget);
        });
        expiryDateTextView.setOnClickListener(v -> {
            dateTarget = 1;
            showDatePicker(dateTarget);
        });
        eventDateTextView.setOnClickListener(v -> {
            dateTarget = 2;
            showDatePicker(dateTarget);
        });
        claimantExpiryTextView.setOnClickListener(v -> {
            dateTarget = 3;
            showDatePicker(dateTarget);
        });
        // Each image view records its slot before opening the chooser, and onActivityResult uses
        // that slot to route the result.
        profileImageView.setOnClickListener(v -> {
            imageTarget = 0;
            openImagePicker();
        });
        signatureImageView.setOnClickListener(v -> {
            imageTarget = 1;
            openImagePicker();
        });
        thumbImageView.setOnClickListener(v -> {
            imageTarget = 2;
            openImagePicker();
        });
        documentImageView.setOnClickListener(v -> {
            imageTarget = 3;
            openImagePicker();
        });
        profilePictureButton.setOnClickListener(v -> {
        });
        signatureUploadButton.setOnClickListener(v -> {
        });
        thumbUploadButton.setOnClickListener(v -> {
        });
        documentUploadButton.setOnClickListener(v -> {
        });

        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                citySelection = -1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Checks run in a fixed order and stop at the first failure with that section's message. A
        // form missing both the claim type and an image reports only the claim section. With all
        // sections valid but no signature picked, the user sees "Please upload all the images".
        submitButton.setOnClickListener(v->{
            if(NetworkUtils.isConnected(activityContext)) {
                if (isLifeAssuredSectionValid()) {
                    if (isClaimSectionValid()) {
                        if (isClaimantSectionValid()) {
                            if(!areAllImagesUploaded()){
                               Toast.makeText(activityContext,"Please upload all the images",Toast.LENGTH_SHORT).show();
                            } else {
                                submitClaim();
                            }
                        } else {
                            Toast.makeText(activityContext, "Please fill all the details in claimant section", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activityContext, "Please fill all details in claim section", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(activityContext, "Please fill all details in life assured section", Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(activityContext, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The spinner counts as unset while it still shows the exact text "Select Claim Type".
     * Benefits is trimmed, so input of spaces alone fails, and the event date must have been
     * picked in the dialog.
     */
    boolean isClaimSectionValid(){
        String claimType = claimTypeSpinner.getSelectedItem().toString();
        String benefits = benefitsEditText.getText().toString().trim();
        String eventDate = this.eventDate;
        if(claimType.equals("Select Claim Type")||benefits==null||benefits.isEmpty()||eventDate==null||eventDate.isEmpty()){
            return false;
        }
        return true;
    }

    /**
     * Every claimant field is required, including the middle name, all three address lines and the
     * landline, and the email must pass NetworkUtils.isValidEmail. Province and city fail while
     * their spinners still show the exact texts "Select province" and "Select city".
     */
    boolean isClaimantSectionValid(){
        String claimantFirstName = claimantFirstNameEditText.getText().toString().trim();
        String claimantMiddleName = claimantMiddleNameEditText.getText().toString().trim();
        String claimantLastName = claimantLastNameEditText.getText().toString().trim();
        String claimantCnic = claimantCnicEditText.getText().toString().trim();
        String claimantExpiryDate = this.claimantExpiryDate;
        String claimantAddressLine1 = addressLine1EditText.getText().toString().trim();
        String claimantAddressLine3 = addressLine3EditText.getText().toString().trim();
        String claimantAddressLine2 = addressLine2EditText.getText().toString().trim();
        String claimantCountry = countryTextView.getText().toString().trim();
        String claimantProvince = provinceSpinner.getSelectedItem().toString().trim();
        String claimantCity = citySpinner.getSelectedItem().toString().trim();
        String claimantLandmark = landmarkEditText.getText().toString().trim();
        String claimantLandline = landlineEditText.getText().toString().trim();
        String claimantPhone = phoneEditText.getText().toString().trim();
        String claimantEmail = claimantEmailEditText.getText().toString().trim();
        if(claimantFirstName==null||claimantFirstName.isEmpty()||claimantMiddleName==null||claimantMiddleName.isEmpty()||claimantLastName==null||claimantLastName.isEmpty()||
        claimantCnic==null||claimantCnic.isEmpty()||claimantExpiryDate==null||claimantExpiryDate.isEmpty()||claimantAddressLine1==null||claimantAddressLine1.isEmpty()||
        claimantAddressLine3==null||claimantAddressLine3.isEmpty()||claimantAddressLine2==null||claimantAddressLine2.isEmpty()||claimantCountry==null||claimantCountry.isEmpty()||
        claimantProvince.equals("Select province")||claimantCity.equals("Select city")||claimantLandmark==null||claimantLandmark.isEmpty()||
        claimantLandline==null||claimantLandline.isEmpty()||claimantPhone==null||claimantPhone.isEmpty()||claimantEmail==null||claimantEmail.isEmpty()||!NetworkUtils.isValidEmail(claimantEmail)){
            return false;
        }
        return true;
    }

    /**
     * Builds a custom dialog from datepicker_item_dialog with its own OK and Cancel texts instead
     * of the builder's buttons. Cancel closes it and leaves the stored date unchanged.
     */
    void showDatePicker(int target){
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        View dialogView = getLayoutInflater().inflate(R.layout.datepicker_item_dialog, null);
        DatePicker datePicker = dialogView.findViewById(R.id.datePicker);
        TextView okTextView = dialogView.findViewById(R.id.OkTextView);
        TextView cancelTextView = dialogView.findViewById(R.id.CancelTextView);

        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.show();
        cancelTextView.setOnClickListener(view -> {
            dialog.dismiss();
        });
        okTextView.setOnClickListener(view -> {
                int dayOfMonth = datePicker.getDayOfMonth();
                // DatePicker counts months from 0, hence the + 1: day 5 with getMonth() 2 gives
                // text starting "5-3-".
                int month = datePicker.getMonth() + 1;
                int year = datePicker.getYear();

                dialog.dismiss();
                // The target argument, not the dateTarget field, picks what to fill, so each
                // dialog writes to the field chosen when it was opened. The view and its string
                // field always get the same text.
                switch(target){
                    case 0: // policy date
                        policyDateTextView.setText(dayOfMonth+"-"+month+"-"+year);
                        policyDate = dayOfMonth+"-"+month+"-"+year;
                        break;
                    case 1: // expiry
                        expiryDateTextView.setText(dayOfMonth+"-"+month+"-"+year);
                        expiryDate = dayOfMonth+"-"+month+"-"+year;
                        break;
                    case 2: // event date
                        eventDateTextView.setText(dayOfMonth+"-"+month+"-"+year);
                        eventDate = dayOfMonth+"-"+month+"-"+year;
                        break;
                    case 3: // claimant expiry
                        claimantExpiryTextView.setText(dayOfMonth+"-"+month+"-"+year);
                        claimantExpiryDate = dayOfMonth+"-"+month+"-"+year;
                        break;
                }
        });
    }

    /**
     * The && over Boolean fields unboxes them, so bindViews must already have set all four to
     * false. Evaluation stops at the first false flag.
     */
    boolean areAllImagesUploaded(){
        return profileUploaded&&thumbUploaded&&signatureUploaded&&documentUploaded;
    }


    /**
     * Besides finding views, sets activityContext and resets the four uploaded flags to false,
     * which areAllImagesUploaded relies on.
     */
    void bindViews(){
        activityContext = this;
        toolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.title_text);
        policyNoEditText = findViewById(R.id.policyNo_EditText_form);
        lifeFirstNameEditText = findViewById(R.id.firstname_EditText_form);
        lifeMiddleNameEditText = findViewById(R.id.middlename_EditText_form);
        lifeLastNameEditText = findViewById(R.id.lastname_EditText_form);
        policyDateTextView = findViewById(R.id.date_TextView_form);
        lifeCnicEditText = findViewById(R.id.cnic_EditText_form);
        lifeEmailEditText = findViewById(R.id.email_EditText_form);
        expiryDateTextView = findViewById(R.id.expiry_TextView_form);
        claimTypeSpinner = findViewById(R.id.spinner_form);
        benefitsEditText = findViewById(R.id.benefits_EditText_form);
        eventDateTextView = findViewById(R.id.eventdate_TextView_form);
        claimantFirstNameEditText = findViewById(R.id.firstname_EditText_form2);
        claimantMiddleNameEditText = findViewById(R.id.middlename_EditText_form2);
        claimantLastNameEditText = findViewById(R.id.lastname_EditText_form2);
        claimantCnicEditText = findViewById(R.id.cnic_EditText_form2);
        claimantExpiryTextView = findViewById(R.id.expiry_TextView_form2);
        addressLine1EditText = findViewById(R.id.add1_EditText_form2);
        addressLine2EditText = findViewById(R.id.add2_EditText_form2);
        addressLine3EditText = findViewById(R.id.add3_EditText_form2);
        countryTextView = findViewById(R.id.country_EditText_form);
        provinceSpinner = findViewById(R.id.spinner2_form);
        citySpinner = findViewById(R.id.spinner3_form);
        landmarkEditText = findViewById(R.id.landmark_EditText_form2);
        landlineEditText = findViewById(R.id.landline_EditText_form2);
        phoneEditText = findViewById(R.id.phoneEditText_form2);
        claimantEmailEditText = findViewById(R.id.email_EditText_form2);
        profileImageView = findViewById(R.id.profileImageView);
        profilePictureButton = findViewById(R.id.profilePictureBtn);
        signatureImageView = findViewById(R.id.signatureImageView);
        signatureUploadButton = findViewById(R.id.signatureUploadBtn);
        thumbImageView = findViewById(R.id.thumbImageView);
        thumbUploadButton = findViewById(R.id.thumbImpressionUploadBtn);
        Spinner selectDocumentTypeSpinner = findViewById(R.id.selectDocumentTypeSpinner);
        documentImageView = findViewById(R.id.mandatoryDocumentImageView);
        documentUploadButton = findViewById(R.id.documentUploadBtn);
        submitButton = findViewById(R.id.submitBTN_form);
        documentUploaded = false;
        thumbUploaded = false;
        signatureUploaded = false;
        profileUploaded = false;
    }

    /**
     * Requires the policy number, all three names, the CNIC, a valid email and both dates picked
     * from the dialog. Text fields are trimmed, so input of spaces alone counts as empty.
     */
    boolean isLifeAssuredSectionValid(){
        String policyNo = policyNoEditText.getText().toString().trim();
        String lifeFirstName = lifeFirstNameEditText.getText().toString().trim();
        String lifeMiddleName = lifeMiddleNameEditText.getText().toString().trim();
        String lifeLastName = lifeLastNameEditText.getText().toString().trim();
        String lifePolicyDate = policyDate;
        String lifeCnic = lifeCnicEditText.getText().toString().trim();
        String lifeEmail = lifeEmailEditText.getText().toString().trim();
        String lifeExpiryDate = expiryDate;
        if(policyNo==null||policyNo.isEmpty()||lifeFirstName==null||lifeFirstName.isEmpty()||lifeMiddleName==null||lifeMiddleName.isEmpty()||
        lifeLastName==null||lifeLastName.isEmpty()||lifePolicyDate==null||lifePolicyDate.isEmpty()||lifeCnic==null||lifeCnic.isEmpty()||
                lifeEmail==null||lifeEmail.isEmpty()||lifeExpiryDate==null||lifeExpiryDate.isEmpty()||!NetworkUtils.isValidEmail(lifeEmail)){
            return false;
        }
        return true;
    }

    /**
     * Posts the form, the contact choice from ClaimsFragment and the four images, shows the
     * server's answer and closes.
     */
    void submitClaim(){
        // Posts to ApiUrls.baseUrl plus registerClaimPath. On success the raw response body is
        // shown as a long toast and the activity finishes. On error only a toast appears and the
        // form stays filled, so the user can submit again.
        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.baseUrl + ApiUrls.registerClaimPath,
                response -> {
                    Toast.makeText(activityContext, response, Toast.LENGTH_LONG).show();
                    finish();
                },
                error -> Toast.makeText(activityContext, "Unexpected error occurred please try again or contact support.", Toast.LENGTH_SHORT).show()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("policy_no", policyNoEditText.getText().toString().trim());
                params.put("first_name", lifeFirstNameEditText.getText().toString().trim());
                params.put("middle_name", lifeMiddleNameEditText.getText().toString().trim());
                params.put("last_name", lifeLastNameEditText.getText().toString().trim());
                params.put("policy_date", policyDate);
                params.put("cnic", lifeCnicEditText.getText().toString().trim());
                params.put("email", lifeEmailEditText.getText().toString().trim());
                params.put("expiry_date", expiryDate);
                params.put("claim_type", claimTypeSpinner.getSelectedItem().toString());
                params.put("benefits", benefitsEditText.getText().toString().trim());
                params.put("event_date", eventDate);
                params.put("claimant_first_name", claimantFirstNameEditText.getText().toString().trim());
                params.put("claimant_middle_name", claimantMiddleNameEditText.getText().toString().trim());
                params.put("claimant_last_name", claimantLastNameEditText.getText().toString().trim());
                params.put("claimant_cnic", claimantCnicEditText.getText().toString().trim());
                params.put("claimant_expiry_date", claimantExpiryDate);
                params.put("address1", addressLine1EditText.getText().toString().trim());
                params.put("address2", addressLine2EditText.getText().toString().trim());
                params.put("address3", addressLine3EditText.getText().toString().trim());
                params.put("country", countryTextView.getText().toString().trim());
                params.put("province", provinceSpinner.getSelectedItem().toString().trim());
                params.put("city", citySpinner.getSelectedItem().toString().trim());
                params.put("landmark", landmarkEditText.getText().toString().trim());
                params.put("landline", landlineEditText.getText().toString().trim());
                params.put("phone", phoneEditText.getText().toString().trim());
                params.put("claimant_email", claimantEmailEditText.getText().toString().trim());
                // communication_mode is read from AppState, not from this form.
                params.put("communication_mode", AppState.communicationMode);
                params.put("profile_image", profileImage);
                params.put("signature_image", signatureImage);
                params.put("thumb_image", thumbImage);
                params.put("document_image", documentImage);
                return params;
            }
        };
        VolleySingleton.getInstance(activityContext).addToRequestQueue(request);
    }

    /**
     * Opens the system chooser for any image type. Request code 1 is the only code
     * onActivityResult handles.
     */
    void openImagePicker(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches openImagePicker; any other code is ignored after the super call.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // The URI is kept for the preview, while the bitmap decoded from the same
                        // URI becomes the Base64 data.
                        Uri imageUri = data.getData();
                        Bitmap imageBm = null;
                        try {
                            imageBm = MediaStore.Images.Media.getBitmap(activityContext.getContentResolver(), data.getData());
                        }
                        catch (IOException e){
                            e.printStackTrace();
                        }
                        // If decoding failed, the method returns without touching any image string
                        // or flag. The slot stays empty and submit keeps asking for images.
                        if (imageBm == null) return;
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        imageBm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        // Each case stores the Base64 string before raising its flag, then Picasso
                        // loads the original URI into the matching view as a preview.
                        switch(imageTarget){
                            case 0: // profile image
                                profileImage = encodeBitmapToBase64(imageBm);
                                profileUploaded = true;
                                Picasso.get().load(imageUri).into(profileImageView);
                                break;
                            case 1: // signature image
                                signatureImage = encodeBitmapToBase64(imageBm);
                                signatureUploaded = true;
                                Picasso.get().load(imageUri).into(signatureImageView);
                                break;
                            case 2: // thumb image
                                thumbImage = encodeBitmapToBase64(imageBm);
                                thumbUploaded = true;
                                Picasso.get().load(imageUri).into(thumbImageView);
                                break;
                            case 3: // document image
                                documentImage = encodeBitmapToBase64(imageBm);
                                documentUploaded = true;
                                Picasso.get().load(imageUri).into(documentImageView);
                                break;
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // Leaving the chooser without picking shows "Canceled" and keeps any earlier
                    // image for that slot.
                    Toast.makeText(activityContext, "Canceled", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // The pop animation pair is applied after the back navigation, so leaving this screen uses
        // the reverse transition.
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_claim);
        // bindViews must come first, because setupListeners reads the bound views and
        // activityContext.
        bindViews();
        setupListeners();
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow, enabled in setupListeners, goes through onBackPressed so it gets
        // the same exit animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
