/*
 * Lets the user request a phone callback. onCreateView colours the host MainActivity's action bar
 * and sets its title. bindViews finds the number box and button and prefills the last number that
 * got a successful callback. setupListeners first posts a policy-details request and then wires
 * the button. A tap checks the network and the number length, then requestCallback posts the
 * number, and on a true reply the number is saved in AppState.callbackNumber for the next visit.
 */
package jubilee.life.com.fragments;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jubilee.life.com.R;
import jubilee.life.com.activity.MainActivity;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.utils.NetworkUtils;
import jubilee.life.com.network.VolleySingleton;

public class GetHelpFragment extends Fragment {
    View rootView;
    EditText numberEditText;
    Button callbackButton;


    /**
     * Read from the box at tap time; getParams and the success listener both use this field when
     * Volley calls them.
     */
    private String phoneNumber;


    public GetHelpFragment() {

    }

    void setupListeners() {
        // Runs on every view creation before the user does anything, showing its own progress
        // dialog until that reply arrives.
        sendPolicyDetails();
        callbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneNumber = numberEditText.getText().toString();

                // Checks run in order, network first and then the number, so an offline tap with a
                // bad number reports only the lost connection.
                if (!NetworkUtils.isNetworkAvailable(getActivity()))
                    Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();

                else if (!isValidNumber(phoneNumber))
                    Toast.makeText(getActivity(), "Invalid contact number", Toast.LENGTH_SHORT).show();

                else requestCallback();

            }
        });


    }

    void requestCallback() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.callbackUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                System.out.println("Get Help " + response);

                // Only a body equal to true counts as accepted; storing the number here is what
                // lets bindViews prefill it next time.
                if (response.equals("true")){
                    AppState.callbackNumber = phoneNumber;
                    Toast.makeText(getActivity(),"Your request has been forwarded successfully.",Toast.LENGTH_SHORT).show();

                }
                else {

                     Toast.makeText(getActivity(),"Error occurred please try again.",Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are printed and shown in a toast.
                progressDialog.dismiss();
                System.out.println("Get Help Error : " + error);
                Toast.makeText(getActivity(),"Error occurred please try again.",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // customer_id is sent as the fixed value shown, not taken from AppState.
                params.put("number", phoneNumber);
                params.put("customer_id", "678"); //Static
                return params;
            }
        };

        // Sets a 10 s timeout and one retry; a multiplier of 1 makes Volley wait 20 s on the
        // retry, which resends the POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,                       //10 seconds
                1,
                1f
        ));
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    void bindViews() {
        numberEditText = rootView.findViewById(R.id.numberkEditText);
        callbackButton = rootView.findViewById(R.id.getcallback_btn);



        // "-1" marks that no number is stored. AppState.callbackNumber must be non-null, or equals throws.
        if(!AppState.callbackNumber.equals("-1"))
            numberEditText.setText(AppState.callbackNumber);
    }


    void sendPolicyDetails() {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // Both listeners only dismiss the dialog; the reply body is not read.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.policyDetailsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The policy number and email sent are fixed values, not taken from the form or
                // AppState.
                params.put("policyno", "UL20190002215844003");
                params.put("email", "user@mail.example");
                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,                       //10 seconds
                1,
                1f
        ));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gethelp, container, false);
        // The value from getActivity() must be a MainActivity or these casts throw. requireNonNull fails
        // fast on null.
        Objects.requireNonNull(((MainActivity) Objects.requireNonNull(getActivity())).getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.backgroundColor)));
        ((MainActivity) getActivity()).setTitleText("GET HELP");
        // bindViews must run before setupListeners, which attaches to the button it finds.
        bindViews();
        setupListeners();
        return rootView;
    }

    /**
     * Accepts only a non-null string of exactly 11 characters; the characters themselves aren't
     * checked, so "12345678901" passes and the 10-character "1234567890" fails.
     */
    boolean isValidNumber(String phoneNumber) {
        return phoneNumber != null && phoneNumber.length() == 11;
    }

}
