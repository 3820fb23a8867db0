/*
 * Reads a number from the field, checks connectivity and the number's length, and posts it with a
 * fixed customer id. A number the server accepts is saved to AppState.callbackNumber, and
 * bindViews uses that value to fill the field next time unless it is "-1". onCreate must set
 * activity before calling bindViews and setupToolbarAndListeners, since both pass it to helpers
 * and toasts. The click handler writes contactNumber, and getParams reads it later when Volley
 * builds the body.
 */
package jubilee.life.com.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jubilee.life.com.R;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.storage.CallbackHelper;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.utils.NetworkUtils;

/**
 * Screen that sends the entered number to ApiUrls.callbackUrl to request a callback.
 */
public class GetHelpActivity extends AppCompatActivity {
    GetHelpActivity activity;
    Toolbar toolbar;
    TextView titleTextView;
    TextView getCallbackButton;
    EditText numberEditText;
    CallbackHelper dataStore;
    private String contactNumber;

    /**
     * Only the length is checked: any 11-character string passes, digits or not, while 10 or 12
     * characters fail, as does null.
     */
    boolean isValidContactNumber(String contactNumber){
        if(contactNumber!=null&&contactNumber.length()==11){
            return true;
        }
        return  false;
    }
    void setupToolbarAndListeners(){
        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        titleTextView.setText(getResources().getString(R.string.nav_get_help));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getCallbackButton.setOnClickListener(v->{
           // The text is taken untrimmed, so 11 digits followed by a space count as 12 characters
           // and fail.
           contactNumber = numberEditText.getText().toString();
            if(NetworkUtils.isConnected(activity)){
                if(isValidContactNumber(contactNumber)){
                    requestCallback();
                }
                else{
                    Toast.makeText(activity,"Invalid contact number",Toast.LENGTH_SHORT).show();
                }
            }
            else{
                Toast.makeText(activity,"No internet connection",Toast.LENGTH_SHORT).show();
            }
        });
    }

    void requestCallback(){
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // Only a response body of exactly "true" counts as success.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, ApiUrls.callbackUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                if(response.equals("true")){
                    // The number is saved only on success, so the next bindViews fills in the
                    // accepted number.
                    AppState.callbackNumber = contactNumber;
                    Toast.makeText(activity,"Your request has been forwarded successfully.",Toast.LENGTH_SHORT).show();
                }
                else{
                    Toast.makeText(activity,"Error occurred please try again.",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error closes the progress dialog and says so.
                progressDialog.dismiss();
                Toast.makeText(activity,"Error occurred please try again.",Toast.LENGTH_SHORT).show();
            }
        }
        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String,String>();
                params.put("number",contactNumber);
                // customer_id is always sent as the fixed string "678".
                params.put("customer_id","678");
                return params;
            }
        };
        // Each attempt times out after 10000 ms, with one retry and Volley's default backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity).addToRequestQueue(stringRequest);
    }

    void bindViews(){
        toolbar = findViewById(R.id.toolbar);
        titleTextView = findViewById(R.id.title_text);
        getCallbackButton = findViewById(R.id.getcallback_btn);
        numberEditText = findViewById(R.id.numberkEditText);
        // CallbackHelper is built with activity, which onCreate sets before calling bindViews.
        dataStore = new CallbackHelper(activity);
        // "-1" means no saved number. AppState.callbackNumber must not be null.
        if(!AppState.callbackNumber.equals("-1"))
            numberEditText.setText(AppState.callbackNumber);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_help);
        // Must come before bindViews and setupToolbarAndListeners, which pass activity to
        // CallbackHelper, toasts and the request queue.
        activity = this;
        bindViews();
        setupToolbarAndListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow goes through onBackPressed, so it gets the same pop animation as
        // the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
