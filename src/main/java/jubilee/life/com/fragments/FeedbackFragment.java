/*
 * Collects a one-to-five star rating plus optional text and posts it to the feedback endpoint with
 * Volley. Each star's click listener sets the shared rating field, enables and recolours the
 * submit button, and paints the stars up to itself pink and the rest grey. The submit listener
 * checks the rating and the network, then calls sendFeedback. That method shows a progress dialog,
 * queues a form POST through VolleySingleton and reports the server's answer in a toast.
 */
package jubilee.life.com.fragments;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import jubilee.life.com.R;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;
import jubilee.life.com.utils.NetworkUtils;
import jubilee.life.com.network.VolleySingleton;

public class FeedbackFragment extends Fragment {
    View rootView;
    ImageView firstStar;
    ImageView secondStar;
    ImageView thirdStar;
    ImageView fourthStar;
    ImageView fifthStar;
    EditText feedbackEditText;
    Button submitButton;
    /**
     * Holds the trimmed text from the feedback box at submit time; getParams reads this field, not
     * sendFeedback's parameter.
     */
    String feedbackText;

    /**
     * Zero means no star has been chosen yet; star taps set it to 1 through 5.
     */
    int rating = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        firstStar = rootView.findViewById(R.id.firstStarImageView);
        secondStar = rootView.findViewById(R.id.secondStarImageView);
        thirdStar = rootView.findViewById(R.id.thirdStarImageView);
        fourthStar = rootView.findViewById(R.id.fourthStarImageView);
        fifthStar = rootView.findViewById(R.id.fifthStarImageView);
        feedbackEditText = rootView.findViewById(R.id.feedbackEditText);
        submitButton = rootView.findViewById(R.id.submitbtn);


        // Submit stays disabled until a star is tapped, since each star listener re-enables it.
        submitButton.setEnabled(false);

        // Tapping the first star gives rating 1: only it turns pink and the other four turn grey.
        firstStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 1;
                submitButton.setEnabled(true);
                // Each star tap recolours submit to backgroundColor as it enables it.
                submitButton.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_grey));
                thirdStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_grey));
                fourthStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_grey));
                fifthStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_grey));
            }
        });

        // Rating 2 lights the first two stars; the pattern repeats for every star, so rating n
        // shows n pink stars followed by 5 - n grey ones.
        secondStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 2;
                submitButton.setEnabled(true);
                submitButton.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                thirdStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_grey));
                fourthStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_grey));
                fifthStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_grey));

            }
        });

        thirdStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 3;
                submitButton.setEnabled(true);
                submitButton.setBackgroundColor(getResources().getColor(R.color.backgroundColor));

                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                thirdStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                fourthStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_grey));
                fifthStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_grey));
            }
        });

        fourthStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 4;
                submitButton.setEnabled(true);
                submitButton.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                thirdStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                fourthStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                fifthStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_grey));
            }
        });

        // Rating 5 lights all five stars.
        fifthStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rating = 5;
                submitButton.setEnabled(true);
                submitButton.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
                firstStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                secondStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                thirdStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                fourthStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
                fifthStar.setImageDrawable(getResources().getDrawable(R.drawable.feedback_star_pink));
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() means input made only of spaces counts as empty below.
                feedbackText = feedbackEditText.getText().toString().trim();

                // Only the rating is required here; empty text does not block submission.
                if (rating == 0) {
                    Toast.makeText(getActivity(), "Please choose a rating and Enter text.", Toast.LENGTH_SHORT).show();
                } else {
                    // An empty box is replaced by the device model name, so the request always
                    // carries non-empty feedbacktext; for example, blank input with rating 4 sends
                    // number=4 and the model string.
                    if (feedbackText == null || feedbackText.isEmpty())
                        feedbackText = Build.MODEL;

                    // Without a network nothing is queued and only a toast is shown.
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        sendFeedback(String.valueOf(rating), feedbackText);

                    } else
                        Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return rootView;
    }

    void sendFeedback(final String rating, final String feedbackText) {
        // The dialog is dismissed only from the response or error listener.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Please wait...");
        // Outside taps can't close the dialog, so it stays up until Volley calls back.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        System.out.println("FeedBack " + feedbackText);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ApiUrls.at("http://api.example/app_api/api.php?m=app_feedback"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Log.d("FeedBack Fragment ", response);

                // Success means a response body of exactly the text true; any other body,
                // including one with whitespace around it, is reported as an error.
                if (response.equals("true")) {
                    Toast.makeText(getActivity(), "Thank you for your valuable Feedback", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(getActivity(), "Error occurred please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only dismiss the dialog and log; the user gets no toast on this
                // path.
                progressDialog.dismiss();
                Log.e("FeedBack Fragment ", String.valueOf(error));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("feedbacktext", FeedbackFragment.this.feedbackText);
                params.put("number", rating);
                params.put("device_id", AppState.deviceId);

                return params;
            }

        };
        // Sets an initial timeout of 10 s with one retry; with a backoff multiplier of 1, Volley
        // doubles the timeout on retry, so the second attempt waits 20 s, and a retry resends the
        // POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,                       //10 seconds
                1,
                1f
        ));
        // The queue runs the request off the main thread, and Volley delivers both listeners back
        // on the main thread.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(stringRequest);

    }
}
