/*
 * Builds a thank-you message from AppState's payment channel, product name and order id, renders
 * its bold tags through Html.fromHtml and shows it under a toolbar titled from the get_insurance
 * string. onCreate must bind the views before setupViews uses them. The go-home button returns to
 * MainActivity and closes this screen, while the back key and the up arrow just close it with a
 * pop animation.
 */
package jubilee.life.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

import jubilee.life.com.R;
import jubilee.life.com.common.AppState;

/**
 * Confirmation screen after an order. All of its text comes from AppState.
 */
public class Thank_You extends AppCompatActivity
{

    Toolbar toolbar;
    TextView titleText;
    TextView detailedText;
    Button goHomeButton;
    Thank_You activity;
    /**
     * Used only for the paymentChannel "1" message, where the product name, in bold, sits between
     * this prefix and processedMessage.
     */
    String orderPrefix = "Your order for ";
    String processedMessage = "has been processed successfully, the scratch card will be delivered to you within 2-3 working days. Your tracking id is ";

    void setupViews() {
        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        titleText.setText(getResources().getString(R.string.get_insurance));
        // equals is called on AppState.paymentChannel, so it must not be null. A value of "1" gives
        // the scratch-card message, with the tracking id prefixed. For example, orderId 57 shows
        // as "LFA-57". Any other value gives the callback message.
        String completeThankyouMessage = AppState.paymentChannel.equals("1")?orderPrefix+"<b>"+AppState.productName+"</b> "+processedMessage+"<b> LFA-"+AppState.orderId+"</b>.":"Your order has been processed successfully. Our representative will call you shortly. Your order id is <b>"+AppState.orderId+"</b>.";
        // Html.fromHtml turns the <b> tags into bold spans; set as plain text they would show
        // literally.
        detailedText.setText(Html.fromHtml(completeThankyouMessage));
        goHomeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(activity,MainActivity.class);
                        // With CLEAR_TOP, an existing MainActivity in the task is brought forward
                        // and the activities above it, this one included, are removed, so back
                        // from home does not return here.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }
                }
        );
    }

    void bindViews(){
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title_text);
        goHomeButton = findViewById(R.id.go_homeBtn);
        detailedText = findViewById(R.id.detailedTextview);

    }

    @Override
    public void onBackPressed() {
        // The superclass finishes the activity; the transition override must follow it to replace
        // the default closing animation.
        super.onBackPressed();
        this.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank__you);
        activity = this;
        bindViews();
        setupViews();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow, enabled in setupViews, arrives as android.R.id.home and is handled the
        // same way as the back key.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home)
        {
            onBackPressed();
            return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
