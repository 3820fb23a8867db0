/*
 * Runs the first step of getting insurance for the product the user picked: it shows that
 * product's description and image from the shared AppState list, reads a CNIC, and asks the server
 * whether that CNIC is already registered before opening Get_Insurance_Second. onCreate must call
 * bindViews before initViews, because initViews attaches listeners to the fields bindViews fills.
 * A separate path lets the user ask an advisor to call back. A popup collects a phone number,
 * requestCallback posts it, and both share the advisorDialog field so a successful reply can close
 * the popup. AppState carries the CNIC and the last accepted callback number across screens.
 */
package jubilee.life.com.activity.GetInsurance;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import jubilee.life.com.R;
import jubilee.life.com.common.AppState;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.api.ApiUrls;

public class Get_Insurance_First extends AppCompatActivity {

    /**
     * Holds this activity, set in onCreate, so anonymous listeners can pass it as the Context
     * where their own this would be the listener object.
     */
    Get_Insurance_First activity;
    EditText cnicEditText;
    Button continueButton;
    /**
     * Filled by the text watcher once the dashed CNIC is complete; requestInsurance reads
     * AppState.cnic through its parameter, not this field.
     */
    String cnic;
    TextView requestTextView;
    TextView mainText, titleText;
    ImageView productImage;

    Toolbar toolbar;

    /**
     * Rebuilt on each showAdvisorPopup call; requestCallback dismisses whichever popup it
     * currently holds.
     */
    AlertDialog advisorDialog;

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Up-navigation goes through here as well, so both exits play the same pop animation.
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    void initViews()
    {
        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleText.setText(getResources().getString(R.string.get_insurance));

        // If the product list has no entry at AppState.selectedPosition, the text and image stay empty
        // and the screen still works.
        try {

            mainText.setText(AppState.products.get(AppState.selectedPosition).description);
            Picasso.get().load(AppState.products.get(AppState.selectedPosition).imageUrl).placeholder(R.drawable.loading).into(productImage);

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }



        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String cnicStr = cnicEditText.getText().toString().trim();
                // Stored before validation, so AppState.cnic holds whatever was typed even when
                // the toast rejects it.
                AppState.cnic = cnicStr;

               // matches tests the whole string: 13 plain digits or a 5-7-1 dashed grouping, so
               // 12345-1234567-1 passes and 12345-12345671 fails.
               if(cnicStr.matches("\\d{13}|\\d{5}-\\d{7}-\\d"))
               {
                   requestInsurance(AppState.cnic);
               }
               else
               {
                   Toast.makeText(activity,"Invalid CNIC number", Toast.LENGTH_SHORT).show();
               }
            }
        });

        requestTextView.setOnClickListener(new View.OnClickListener() {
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

                System.out.println("count " + count);
                System.out.println("Char "+s);
                // A single keystroke reports count 1, while setText reports start 0 and a count
                // equal to the whole new length, so the dash appended below does not trigger this
                // branch again once the text is longer than one character.
                if(count == 1)
                {
                    // Typing the 5th character (index 4) turns 12345 into 12345-, and typing the
                    // 13th (index 12) turns 12345-1234567 into 12345-1234567-.
                    if(start == 4 || start == 12)
                    {
                        // insert the CNIC dashes while the user types

                        cnicEditText.setText(cnicEditText.getText() + "-");
                        // setText moves the cursor to the start, so it is put back at the end to
                        // let typing continue after the dash.
                        cnicEditText.setSelection(cnicEditText.getText().length());

                    }

                    // Fifteen characters is the full dashed form: 13 digits plus 2 dashes.
                    if(s.length() == 15)
                    {
                        cnic = cnicEditText.getText().toString().replaceAll("-","");


                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    void requestInsurance(final String cnic)
    {
        final ProgressDialog progressDialog = new ProgressDialog(activity);

        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        // Removing the dashes makes both accepted formats send the same 13 digits.
        String cnicDigits = cnic.replaceAll("-","");

        Request<String> stringRequest = new StringRequest(Request.Method.GET, ApiUrls.baseUrl + ApiUrls.cnicCheckPath + cnicDigits + "&type=1",


                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A screen closed or rotated meanwhile has lost its dialog window.
                        if (isDestroyed()) return;
                        progressDialog.dismiss();

                        // Only the exact body 0 means already registered; any other body, even an
                        // empty one, moves on to the second screen.
                        if(response.equals("0"))
                        {
                            // Show Already Registered Dialog

                            showAlreadyRegisteredDialog();

                        }
                        else
                        {
                            Intent intent = new Intent(activity, Get_Insurance_Second.class);
                            startActivity(intent);
                            // The push animations pair with the pop animations used when coming
                            // back.
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error the user stays on this screen and is told so.
                        if (isDestroyed()) return;
                        progressDialog.dismiss();

                        Log.d("GET INSURANCE FIRST ", "onErrorResponse:"+error);
                        Toast.makeText(activity, "Error occurred please try again.", Toast.LENGTH_SHORT).show();
                    }
                });

        // Volley waits 10 s, retries once, and adds timeout times multiplier, so the second try
        // waits 20 s; about 30 s may pass before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                1f));

        // The request runs asynchronously and the listeners above run later on the main thread.
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }


    void showAlreadyRegisteredDialog()
    {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("This policy is already registered with this CNIC number");
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });

        final AlertDialog alert = builder.create();
        // A tap outside does not close the dialog, but setCancelable(true) still lets the back key
        // close it.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }




    void requestCallback(final String phoneNumber)
    {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.callbackUrl,


                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        System.out.println("Get Help " +response);

                        // Only the body true counts as success; the number is then saved so the
                        // next popup opens prefilled.
                        if(response.equals("true"))
                        {
                            AppState.callbackNumber = phoneNumber;

                            Toast.makeText(getApplicationContext(), "Your request has been forwarded successfully.", Toast.LENGTH_SHORT).show();

                            // Closes the popup held in the field; it is assigned before the button
                            // that starts this request can be tapped.
                            advisorDialog.dismiss();
                        }
                        else
                        {

                            Toast.makeText(getApplicationContext(), "Error occurred please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                },




                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();

                        // Only the progress dialog closes here, so the popup stays open and the
                        // user can try again.
                        System.out.println("Get Help Error : "+error);

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("number", phoneNumber);
                params.put("customer_id", "678");
                return params;
            }
        };



        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);

    }

    void bindViews()
    {
        cnicEditText = findViewById(R.id.CNICEditText);
        continueButton = findViewById(R.id.continueBTN);
        requestTextView = findViewById(R.id.requestTV);
        mainText = findViewById(R.id.mainTextView);
        productImage = findViewById(R.id.productImageView);
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title_text);
    }

    void showAdvisorPopup()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();

        // The root is null because the AlertDialog supplies the parent once setView is called.
        View dialogView = inflater.inflate(R.layout.request_financial_advisor_popup, null);

        Button callbackBtn = dialogView.findViewById(R.id.callbackBtn);
        Button cancelBtn = dialogView.findViewById(R.id.cancelBtn);
        final EditText numberEditText = dialogView.findViewById(R.id.numberEditText);


        // -1 marks that no callback number has been accepted yet; after one success the field is
        // prefilled with it.
        if(!AppState.callbackNumber.equals("-1"))
        {
            numberEditText.setText(AppState.callbackNumber);
        }

        builder.setView(dialogView);

        advisorDialog = builder.create();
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

                String number = numberEditText.getText().toString().trim();

                // Only the length is checked, so any 11 characters, digits or not, are sent.
                if(number.length() == 11)
                {
                    requestCallback(number);
                }
                else
                {
                    Toast.makeText(activity,"Invalid Number", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get__insurance__first);


        // activity must be set before initViews, because its listeners and requestInsurance use it
        // as their Context.
        activity = this;
        bindViews();
        initViews();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {

            // The toolbar's up arrow arrives as android.R.id.home and is routed to onBackPressed
            // for the same exit animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
