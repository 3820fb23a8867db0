/*
 * Shows a payment page in a WebView and turns the page's reply into an order result. onCreate
 * picks the title and target address from AppState.paymentMethod and from the static fields, which
 * the caller must fill before starting this activity. Methods 1, 2 and 4 send a URL-encoded form
 * with postUrl, while every other method loads its address with a plain GET. The page reports its
 * outcome through JavaScript console lines, which the chrome clients parse as JSON, copy into
 * AppState and answer with a success or error dialog.
 */
package jubilee.life.com;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

import jubilee.life.com.activity.Thank_You;
import jubilee.life.com.api.ApiUrls;
import jubilee.life.com.common.AppState;

public class Payment_WebView extends AppCompatActivity {

    /**
     * Target page address, chosen in onCreate from the payment method.
     */
    String url;
    String statusMessage;
    /**
     * Form body sent by postUrl; stays null for the methods that are loaded with GET.
     */
    String postData = null;

    /**
     * Shows the gateway's failure text; the only button cancels the dialog and finishes this
     * activity, returning to the previous screen rather than reloading the page.
     */
    void showErrorDialog(String message) {

        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage(message);
        b.setCancelable(true);
        b.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();

            }
        });

        AlertDialog alert = b.create();
        alert.show();

    }

    /**
     * Confirms a placed order; OK finishes this activity before opening Thank_You with a
     * slide-left transition, so Back from the thank-you screen does not return to the payment
     * page.
     */
    void showSuccessDialog(String message) {

        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        b.setMessage(message);
        b.setCancelable(true);
        b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
                Intent intent = new Intent(activity, Thank_You.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        AlertDialog alert = b.create();
        alert.show();

    }

    /**
     * Set first in onCreate and used as the Context for dialogs, the toast and the Thank_You
     * intent from inside the anonymous listeners.
     */
    Payment_WebView activity;

    private WebView webView;

    Toolbar toolbar;
    TextView titleText;

    /**
     * Caller-supplied inputs read in onCreate; amount is rewritten in place on the renewal path,
     * and email, phone and easypaisaAmount feed both the Easypaisa query string and the posted
     * form.
     */
    public static String policyNumber;
    public static String amount;
    public static String easypaisaAmount;
    public static String phone;
    public static String email;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so the reverse slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.pop_enter,R.anim.pop_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web_view);

        activity = this;
        webView = findViewById(R.id.pdwebView);

        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title_text);

        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        // setSupportActionBar must come first, otherwise getSupportActionBar returns null and
        // requireNonNull throws here.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Values 1 to 4 select a fixed gateway; any other value gets the renewal or ad hoc premium
        // address, and only 5 later selects the load that ignores console output.
        if (AppState.paymentMethod == 1) {
            titleText.setText(getResources().getString(R.string.cod));
            url = "";
        }
        else if (AppState.paymentMethod == 2) {
            titleText.setText(getResources().getString(R.string.jazzcash));
        }
        else if (AppState.paymentMethod == 3) {
            titleText.setText(getResources().getString(R.string.debit_credit_card));
            // The card address ends with the current order id, so AppState.orderId must already
            // hold the order being paid.
            url = ApiUrls.baseUrl + ApiUrls.cardPaymentPath + AppState.orderId;
        }
        else if (AppState.paymentMethod == 4) {
            titleText.setText(getResources().getString(R.string.easypaisa));
            url = ApiUrls.at("https://payments.example/app/payment/ep.php?email=" + email + "&phone=" + phone + "&amount=" + easypaisaAmount);
        }
        else {
            titleText.setText(getResources().getString(R.string.pay_the_renewal_ad_hoc_premium));
            // Strips thousands separators and drops decimals before building the query: "1,250.75"
            // becomes "1250.75", parses to 1250.75, casts to 1250 and is sent as amount=1250. A
            // null or non-numeric amount lands in the catch, which shows a toast and leaves url
            // unset.
            try {
                amount = amount.replaceAll(",", "");
                double d = Double.parseDouble(amount);
                int intpart = (int) d;
                amount = String.valueOf(intpart);
                url = ApiUrls.renewalPaymentUrl + policyNumber + "&amount=" + amount;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "Something went wrong.", Toast.LENGTH_SHORT).show();
            }
        }

        if (AppState.paymentMethod == 1 || AppState.paymentMethod == 2 || AppState.paymentMethod == 4) {
            //Cash on delivery, JazzCash and Easypaisa: form data is posted

            try {

                // Each key and value is URL-encoded in UTF-8 before joining, giving
                // email=…&phone=…&amount=…; the amount is always easypaisaAmount, whichever of the
                // three methods is active.
                postData = URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(email, "UTF-8");
                postData += "&" + URLEncoder.encode("phone", "UTF-8") + "=" + URLEncoder.encode(phone, "UTF-8");
                postData += "&" + URLEncoder.encode("amount", "UTF-8") + "=" + URLEncoder.encode(easypaisaAmount, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            webView.setWebViewClient(new PaymentWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.postUrl(url, postData.getBytes());
            System.out.println("-----------------------");

            // Every console line is treated as a JSON result: status "1" stores the id and status
            // in AppState and shows the success dialog, any other status shows the page's own
            // message field. Lines that are not JSON or lack a key throw and are only logged, so
            // ordinary page logging is ignored, and returning true marks each line as handled.
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                    try {
                        String jsonString = consoleMessage.message();
                        JSONObject json = new JSONObject(jsonString);
                        String status = json.getString("status");
                        if (status.equals("1")) {
                            AppState.orderId = json.getString("id");
                            AppState.orderStatus = status;
                            statusMessage = "Your order has been placed successfully";
                            showSuccessDialog(statusMessage);
                        } else {
                            String message = json.getString("message");
                            showErrorDialog(message);
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return true;
                }
            });
        }
        //Renewal / ad hoc premium: console messages are ignored
        else if (AppState.paymentMethod == 5) {
            // No dialog or AppState change ever follows from this page; the screen closes only
            // through the exit address or Back.
            webView.setWebViewClient(new PaymentWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return true;
                }
            });
        }
        else { //Card payment and other methods

            webView.setWebViewClient(new PaymentWebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
            // Same JSON handling as the posted methods, except that a failure always shows a fixed
            // message instead of the page's message field.
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                    try {
                        String jsonString = consoleMessage.message();
                        JSONObject json = new JSONObject(jsonString);
                        String status = json.getString("status");
                        if (status.equals("1")) {
                            AppState.orderId = json.getString("id");
                            AppState.orderStatus = status;
                            statusMessage = "Your order has been placed successfully";
                            showSuccessDialog(statusMessage);
                        } else {
                            showErrorDialog("Failed to place order please try again.");
                        }

                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return true;
                }
            });
        }

    }

    /**
     * Keeps all navigation inside this WebView and watches for one address that closes the screen.
     */
    private class PaymentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("http://exitme")) {
                finish();
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        // After finishing to load the webpage
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow goes through onBackPressed so it plays the same pop animation as
        // the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
