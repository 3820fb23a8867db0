/*
 * Drives a two-step sign-up screen. onCreateView inflates the layout, binds the views and wires
 * the click handlers. The verify step posts the policy number and email to the lookup service. A
 * match hides the policy form, shows the sign-up form, fills name, CNIC and email as non-focusable
 * fields and stores the person id in AppState. The register step checks the form and posts the
 * account data with that person id. EmailCheckListener and ShowMessageRunnable then either report
 * an existing record or call sendVerificationEmail, whose reply of 1 shows a success dialog that
 * finishes the activity. Failures go to showErrorDialog or a toast.
 */
package jubilee.life.com.login;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jubilee.life.com.R;
import jubilee.life.com.activity.GetHelpActivity;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.utils.NetworkUtils;

public class SignupFragment extends Fragment {

    private View rootView;

    private EditText emailEditText, passwordEditText, nameEditText, phoneEditText, cnicEditText, dobEditText, verifyEmailEditText;
    /**
     * Package-private because ShowMessageRunnable reads its trimmed text when it sends the
     * verification email.
     */
    EditText policyNumberEditText;
    private Button registerButton, verifyButton;
    private CheckBox agreeCheckBox;
    private LinearLayout signupLayout, policyLayout;
    /**
     * Created in setupClickListeners, and onDestroyView dismisses it if it is showing. Each
     * request method makes its own local dialog, and this field does not refer to any of them.
     */
    ProgressDialog progressDialog;

    /**
     * Must run after bindViews, because it uses dobEditText, registerButton and verifyButton. It
     * also needs an attached context to build the dialog.
     */
    private void setupClickListeners() {

        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage("Please wait ... ");


        dobEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;
                // The checks run in a fixed order, and only the first failing one is reported:
                // network, all fields filled, email format, terms checkbox, phone length, then
                // CNIC length. For example, a filled form with a 10-character phone shows the
                // phone message even if the CNIC is also wrong.
                if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    if (isRegisterFormFilled()) {
                        if (NetworkUtils.isValidEmail(emailEditText.getText().toString().trim())) {

                            if (agreeCheckBox.isChecked()) {
                                // Only the trimmed length is tested here, 11 for the phone and 13
                                // for the CNIC; the characters themselves are not checked in this
                                // method.
                                if (phoneEditText.getText().toString().trim().length() == 11) {
                                    if (cnicEditText.getText().toString().trim().length() == 13) {
                                        // Returns so that the toast at the end is shown only when
                                        // a check fails.
                                        submitRegistration();
                                        return;
                                    }
                                    message = "Invalid CNIC must be 13 digits";
                                } else {
                                    message = "Invalid phone number must be 11 digits";
                                }
                            } else{
                                message = "Please agree with Terms&Conditions";
                            }
                        }else{
                            message = "Invalid email";
                        }
                    } else {
                        message = "Please fill all the fields";
                    }
                } else {
                    message = "No internet connection";
                }

                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;
                // Same pattern as registration: network, then both verify fields non-empty, then
                // email format. Any failure falls through to a single toast.
                if (NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
                    if (isVerifyFormFilled()) {
                        if (NetworkUtils.isValidEmail(verifyEmailEditText.getText().toString().trim())) {
                            lookupPolicy();
                            return;
                        }
                        message = "Invalid email";
                    } else {
                        message = "Please fill all the fields";
                    }
                } else {
                    message = "No internet connection";
                }
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Posts the sign-up form to the create-account URL. The values are read once into finals, so
     * getParams sends what was on screen at the click, not later edits. The person id comes from
     * AppState, which lookupPolicy sets on a successful lookup.
     */
    private void submitRegistration() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        final String name = nameEditText.getText().toString().trim();
        final String email = emailEditText.getText().toString().trim();
        final String password = passwordEditText.getText().toString().trim();
        final String phone = phoneEditText.getText().toString().trim();
        final String cnic = cnicEditText.getText().toString().trim();
        final String dob = dobEditText.getText().toString().trim();
        final String personId = AppState.personId;

        // The success reply goes to EmailCheckListener, which dismisses this local dialog and may
        // go on to call sendVerificationEmail with the same email.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.createAccountUrl, new EmailCheckListener(this, progressDialog, email),
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        showErrorDialog("Unable to proceed. Please try again later.");
                        System.out.println("Create Account Error : " + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                params.put("Oraid", personId);
                params.put("customername", name);
                params.put("CNIC", cnic);
                params.put("DOB", dob);
                params.put("MobileNo", phone);
                return params;
            }
        };

        // Timeout 10 000 ms, one retry, backoff multiplier 1. Volley adds timeout × multiplier
        // before retrying, so the second attempt waits up to 20 000 ms before onErrorResponse
        // runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Wraps a DatePicker in a custom AlertDialog. Only OK writes a date; Cancel leaves the field
     * as it was.
     */
    private void showDatePicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getContext()));
        View dialogView = getLayoutInflater().inflate(R.layout.datepicker_item_dialog, null);
        final DatePicker datePicker = dialogView.findViewById(R.id.datePicker);
        final TextView OkTextView = dialogView.findViewById(R.id.OkTextView);
        final TextView CancelTextView = dialogView.findViewById(R.id.CancelTextView);

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Set the listener for cancellation
        CancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Set the listener for confirmation
        OkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date is written as day-month-year with no zero padding, so 5 March 1990
                // becomes 5-3-1990. submitRegistration sends this text as DOB unchanged.
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth() + 1; // Month is 0-based
                int year = datePicker.getYear();

                dialog.dismiss();

                // Update the dobEditText with the selected date
                dobEditText.setText(day + "-" + month + "-" + year);
            }
        });
    }


    /**
     * Looks up every view the other methods use, so it must run before setupClickListeners and
     * before any request reply arrives. The ids come from fragment_login_create.
     */
    private void bindViews() {
        emailEditText = rootView.findViewById(R.id.EmailEditText);
        passwordEditText = rootView.findViewById(R.id.PasswordEditText);
        nameEditText = rootView.findViewById(R.id.NameEditText);
        phoneEditText = rootView.findViewById(R.id.PhoneEditText);
        cnicEditText = rootView.findViewById(R.id.CNICEditText);
        dobEditText = rootView.findViewById(R.id.DOBEditText);
        registerButton = rootView.findViewById(R.id.registerBtn);
        agreeCheckBox = rootView.findViewById(R.id.agreeCheckBox);


        verifyEmailEditText = rootView.findViewById(R.id.EmailEditTextVerify);
        policyNumberEditText = rootView.findViewById(R.id.policyNumberEditTextPolicyNumber);
        verifyButton = rootView.findViewById(R.id.registerBtnVerifySignup);

        // lookupPolicy swaps these two containers: the policy form is hidden and the sign-up form
        // is shown.
        signupLayout = rootView.findViewById(R.id.mainSignupLayout);
        policyLayout = rootView.findViewById(R.id.policyLinearLayoutVerify);
    }

    /**
     * Package-private so EmailCheckListener can call it. OK only closes the dialog, while Call
     * back opens GetHelpActivity with the push-left animation. Needs an attached activity, since
     * both the builder and the intent use getActivity().
     */
    final void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.setNegativeButton("Call back", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), GetHelpActivity.class);
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        });
        builder.create().show();
    }

    /**
     * Only tests that both fields are non-empty after trimming; the caller checks the email format
     * separately.
     */
    private boolean isVerifyFormFilled() {
        String policyNumber = policyNumberEditText.getText().toString().trim();
        String email = verifyEmailEditText.getText().toString().trim();

        return !policyNumber.isEmpty() && !email.isEmpty();
    }

    /**
     * Sends a GET to the verify-email path with the email run through Uri.encode and the policy
     * number appended after &PolicyNo=. Only a reply of 1, ignoring case, counts as success. Any
     * other text gives a toast, and a network failure only dismisses the dialog and logs.
     */
    final void sendVerificationEmail(final String email, String policyNo) {

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        // Touching outside does not cancel the dialog, so it stays until the reply or error
        // callback dismisses it.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.baseUrl + ApiUrls.verifyEmailPath + Uri.encode(email) + "&PolicyNo=" + policyNo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                String message;
                if (response.equalsIgnoreCase("1")) {
                    message = "Your Account has been successfully created. You will receive a confirmation email shortly";
                    showSuccessDialog(message);
                } else {
                    Toast.makeText(requireActivity(), "Error occurred please try again.!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                System.out.println("Volley Error Sending Email " + error);
            }
        });

        // 60 000 ms timeout with one retry. With multiplier 1, the retry allows up to 120 000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));

        VolleySingleton.getInstance(requireContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Puts the looked-up values into the sign-up form and makes each of these fields non-focusable
     * so the user can't edit them. Phone, password and date of birth are left for the user to
     * fill. Any exception is only logged.
     */
    private void fillAccountFields(String name, String cnic, String email) {
        try {
            nameEditText.setText(name);
            nameEditText.setFocusable(false);

            cnicEditText.setText(cnic);
            cnicEditText.setFocusable(false);

            emailEditText.setText(email);
            emailEditText.setFocusable(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires all six register fields to be non-empty after trimming. The terms and length checks
     * come later in the click handler.
     */
    private boolean isRegisterFormFilled() {
        String name = nameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        String phone = phoneEditText.getText().toString().trim();
        String cnic = cnicEditText.getText().toString().trim();
        String dob = dobEditText.getText().toString().trim();

        return !name.isEmpty() && !email.isEmpty() && !password.isEmpty() && !phone.isEmpty() && !cnic.isEmpty() && !dob.isEmpty();
    }

    /**
     * Posts the upper-cased policy number and the email to the lookup URL. A null, empty or []
     * reply means no matching policy and shows the buy-a-policy error. For each element of the
     * reply array, the person id is stored in AppState and a UI task swaps the layouts and fills
     * the form. With several elements, the last one's values end up both on screen and in
     * AppState.
     */
    private void lookupPolicy() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
        // Upper-casing means the server always gets the policy number in capitals, whatever case
        // the user typed.
        final String policyNumber = policyNumberEditText.getText().toString().trim().toUpperCase();
        final String verifyEmail = verifyEmailEditText.getText().toString().trim();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.policyLookupUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A screen left or rotated meanwhile has nothing to show the answer on.
                if (!isAdded()) return;
                progressDialog.dismiss();
                // Tests null first, so a null reply cannot reach equalsIgnoreCase or isEmpty.
                if (response == null || response.equalsIgnoreCase("[]") || response.isEmpty()) {
                    showErrorDialog("Please buy policy in order to get create account");
                    return;
                }
                // A JSONException is only logged. The dialog is already dismissed, so the screen
                // stays on the policy form with no message.
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    int i = 0;
                    while (i < jsonArray.length()) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final String name = jsonObject.getString("life_Assured");
                        // submitRegistration later reads this value and sends it as the Oraid
                        // parameter.
                        AppState.personId = jsonObject.getString("person_Id");
                        final String cnic = jsonObject.getString("identity_NO");
                        final String email = jsonObject.getString("email_Address");

                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                policyLayout.setVisibility(View.GONE);
                                signupLayout.setVisibility(View.VISIBLE);
                                fillAccountFields(name, cnic, email);
                            }
                        });
                        i++;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Like the success path, this skips all UI work once the fragment is no longer
                // added.
                if (!isAdded()) return;
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Error occurred please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("policyno", policyNumber);
                params.put("email", verifyEmail);
                return params;
            }
        };

        // Same 10 000 ms, one-retry policy as submitRegistration.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Not cancelable, so the only way out is OK, which finishes the hosting activity.
     */
    private void showSuccessDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requireActivity().finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
        rootView = paramLayoutInflater.inflate(R.layout.fragment_login_create, paramViewGroup, false);

        bindViews();

        setupClickListeners();

        return rootView;
    }

    /**
     * Dismisses the field dialog before the view goes away if it is still showing. The local
     * dialogs of the request methods are dismissed by their own callbacks.
     */
    @Override
    public void onDestroyView() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroyView();
    }
}
