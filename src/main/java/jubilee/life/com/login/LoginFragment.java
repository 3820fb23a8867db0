/*
 * Runs the two-step sign-in behind the login screen. onCreateView binds the views and then wires
 * the buttons; the sign-in button checks the connection, the fields and the email format before
 * calling signIn, and a matching fingerprint reaches onSuccess, which sends the saved pair into
 * the same signIn. signIn posts to the token URL and passes the token to fetchUser, which posts to
 * the user URL, fills AppState, writes the preferences and opens MainActivity. One progress dialog
 * is shown by signIn and dismissed by whichever step ends the chain.
 */
package jubilee.life.com.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jubilee.life.com.R;
import jubilee.life.com.activity.MainActivity;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.model.FingerprintAuthenticator;
import jubilee.life.com.model.FingerprintCallback;
import jubilee.life.com.network.VolleySingleton;
import jubilee.life.com.storage.CallbackHelper;
import jubilee.life.com.utils.NetworkUtils;

/**
 * Sign-in with email and password: the portal's token, then the user record, and on success the
 * app is signed in and MainActivity opens. Once an email and password are saved for fingerprint
 * sign-in, a matching print signs in with them.
 */
public class LoginFragment extends Fragment implements FingerprintCallback {

    /**
     * Set by onCreateView before bindViews looks up the views in it.
     */
    private View rootView;

    private EditText emailEditText, passwordEditText;
    private CheckBox fingerprintCheckBox;
    private Button loginButton, fingerprintButton;
    /**
     * Created in setupClickListeners, so onSuccess and fetchUser can use it only after the buttons
     * are wired.
     */
    private CallbackHelper dataStore;
    /**
     * Shared by both requests: shown when signIn starts and dismissed on every outcome of either
     * request, and again in onDestroyView if still showing.
     */
    ProgressDialog progressDialog;

    /**
     * Needs the views from bindViews; the dialog and the store are created first because both
     * listeners use them.
     */
    private void setupClickListeners() {

        progressDialog = new ProgressDialog(requireContext());
        progressDialog.setMessage("Please wait...");
        dataStore = new CallbackHelper(requireContext());

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message;
                String email = emailEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                if (NetworkUtils.isNetworkAvailable(requireActivity())) {
                    if (!email.isEmpty() && !password.isEmpty()) {
                        if (NetworkUtils.isValidEmail(email)) {
                            signIn(email, password);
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

        // Offered only when a sign-in was saved for it and the device has an enrolled finger.
        final FingerprintManager fingerprintManager = (FingerprintManager) requireContext().getSystemService(Context.FINGERPRINT_SERVICE);
        // The literal comes first in equals, so an unset preference gives false instead of an
        // exception.
        if ("1".equals(dataStore.getData(requireContext(), AppState.fingerprintFlagPrefsKey))
                && fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
            // The box starts ticked here, so signing in again keeps the fingerprint data saved
            // unless the user unticks it.
            fingerprintCheckBox.setChecked(true);
            fingerprintButton.setVisibility(View.VISIBLE);
            fingerprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "Touch the fingerprint sensor", Toast.LENGTH_SHORT).show();
                    // Passing this fragment as the callback is what routes a matching print to
                    // onSuccess.
                    new FingerprintAuthenticator(fingerprintManager, requireContext(), "login", LoginFragment.this).authenticate(fingerprintManager, null);
                }
            });
        }
    }

    /**
     * Called through FingerprintCallback after a matching print; it skips the connection and field
     * checks that the sign-in button makes and goes straight to signIn with the pair that
     * fetchUser saved.
     */
    @Override
    public void onSuccess() {
        signIn(dataStore.getData(requireContext(), AppState.fingerprintEmailPrefsKey), dataStore.getData(requireContext(), AppState.fingerprintPasswordPrefsKey));
    }

    /**
     * Asks the portal for a token. An empty or "[]" reply means a wrong email or password.
     */
    private void signIn(final String email, final String password) {
        // Shown here rather than in the click handler, so the fingerprint path shows it too.
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.tokenUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response == null || response.equalsIgnoreCase("[]") || response.isEmpty()) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), "Invalid email or password", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Takes the first element's token, so [{"token":"abc"}] passes "abc"; the
                    // dialog stays up because fetchUser closes it.
                    fetchUser(email, password, new JSONArray(response).getJSONObject(0).getString("token"));
                } catch (JSONException e) {
                    // A reply that is not an array of objects with a token closes the dialog with
                    // no toast.
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Unable to sign in. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };

        // The first try waits 10 s, and the one retry's timeout grows by 10000 × 1 to 20 s, so up
        // to about 30 s pass before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Reads the account's name with the new token, then leaves the app signed in: the flag,
     * name, email and token in AppState, the email saved for MyPoliciesFragment, and the
     * fingerprint sign-in saved or cleared as the box says.
     */
    private void fetchUser(final String email, final String password, final String token) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.userCredUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first because every branch below ends the chain.
                progressDialog.dismiss();
                if (response == null || response.equalsIgnoreCase("[]") || response.isEmpty()) {
                    Toast.makeText(getActivity(), "Unable to sign in. Please try again later.", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Reads customername and email from the first object; AppState takes the
                    // server's email, while the typed email is what gets saved under emailKey.
                    JSONObject user = new JSONArray(response).getJSONObject(0);
                    AppState.userName = user.getString("customername");
                    AppState.email = user.getString("email");
                    AppState.authToken = token;
                    // Set after the name, email and token, so a missing field throws before the
                    // app counts as signed in.
                    AppState.loginStatus = 1;

                    Context context = requireContext();
                    dataStore.saveData(context, AppState.emailKey, email);
                    boolean useFingerprint = fingerprintCheckBox.isChecked();
                    // Ticked saves "1" with the email and password; unticked saves "0" and empties
                    // both, so the fingerprint button is hidden next time.
                    dataStore.saveData(context, AppState.fingerprintFlagPrefsKey, useFingerprint ? "1" : "0");
                    dataStore.saveData(context, AppState.fingerprintEmailPrefsKey, useFingerprint ? email : "");
                    dataStore.saveData(context, AppState.fingerprintPasswordPrefsKey, useFingerprint ? password : "");

                    startActivity(new Intent(getActivity(), MainActivity.class));
                    // Finishing after startActivity keeps back from returning to sign-in, and
                    // overridePendingTransition right after finish sets the slide.
                    requireActivity().finish();
                    requireActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } catch (JSONException e) {
                    // Here the dialog is already gone and no toast is shown; any AppState fields
                    // read before the failing key keep their new values.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Unable to sign in. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("token", token);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Must run after rootView is set and before setupClickListeners, which uses these fields.
     */
    private void bindViews() {
        emailEditText = rootView.findViewById(R.id.loginEmailEditText);
        passwordEditText = rootView.findViewById(R.id.loginPasswordEditText);
        fingerprintCheckBox = rootView.findViewById(R.id.fingerprintCheckBox);
        loginButton = rootView.findViewById(R.id.loginBtn);
        fingerprintButton = rootView.findViewById(R.id.fingerprintBtn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login, container, false);

        bindViews();

        setupClickListeners();

        return rootView;
    }

    @Override
    public void onPause() {
        // Stops a running scan when the screen is left.
        if (FingerprintAuthenticator.cancellationSignal != null) {
            // The signal is static on FingerprintAuthenticator, so this cancels the scan that was
            // started last.
            FingerprintAuthenticator.cancellationSignal.cancel();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {

        // Dismissing before the view goes keeps the dialog window from outliving the screen while
        // a request is still out.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onDestroyView();
    }
}
