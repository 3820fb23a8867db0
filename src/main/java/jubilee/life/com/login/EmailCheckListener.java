package jubilee.life.com.login;

import android.app.ProgressDialog;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Handles the create-account reply. A null, empty or "[]" reply shows the error dialog. Otherwise
 * each element's "message" is passed to ShowMessageRunnable on the UI thread. Bad JSON is
 * logged and shows the error dialog too.
 */
class EmailCheckListener implements Response.Listener<String> {
    final SignupFragment fragment;
    final ProgressDialog dialog;
    final String email;

    EmailCheckListener(SignupFragment signupFragment, ProgressDialog progressDialog, String email) {
        this.fragment = signupFragment;
        this.dialog = progressDialog;
        this.email = email;
    }

    @Override
    public void onResponse(String response) {
        this.dialog.dismiss();
        if (response == null || response.equalsIgnoreCase("[]") || response.isEmpty()) {
            this.fragment.showErrorDialog("Unable to proceed. Please try again later.");
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(response);
            int i = 0;
            while (i < jsonArray.length()) {
                final String message = jsonArray.getJSONObject(i).getString("message");

                fragment.requireActivity().runOnUiThread(new ShowMessageRunnable(this, message));
                i++;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            this.fragment.showErrorDialog("Unable to proceed. Please try again later.");
        }
    }
}
