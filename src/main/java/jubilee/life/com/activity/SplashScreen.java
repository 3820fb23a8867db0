/*
 * Runs a three-page intro in which currentPage, from 0 to 2, picks the main image and how many
 * indicator dots show dotResources[0], with the rest showing dotResources[1]. The finish button
 * moves one page forward and the previous button one page back, each repainting the dots and the
 * image for the new page. On the last page the finish button's text takes backgroundColor, and
 * going back sets it to black. A press of the finish button on page 2 raises currentPage to 3,
 * opens Login_SignupActivity and closes this screen.
 */
package jubilee.life.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import jubilee.life.com.R;

public class SplashScreen extends AppCompatActivity
{

    /**
     * Lets the click listeners pass this activity as the Intent context, since inside an anonymous
     * listener this refers to the listener.
     */
    SplashScreen activity;
    Button previousButton;
    Button finishButton;
    ImageView firstDot,secondDot,thirdDot;
    ImageView mainImage;
    /**
     * Indexed by currentPage, so page 2 shows imageResources[2].
     */
    int imageResources[] = {R.drawable.drawer_logo,R.drawable.drawer_bg_image,R.drawable.banner_home};
    int dotResources[] = {R.drawable.circle_splash_shape_pink,R.drawable.circle_splash_shape_grey};
    /**
     * Starts on page 0; only the two button listeners change it, and their guards keep it within 0
     * to 3.
     */
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        activity = this;

        previousButton = findViewById(R.id.previousBtbn);
        finishButton = findViewById(R.id.finishBtn);

        firstDot = findViewById(R.id.firstdotImageView);
        secondDot = findViewById(R.id.seconddotImageView);
        thirdDot = findViewById(R.id.thirddotImageView);
        mainImage = findViewById(R.id.mainImageView);

        // Only page 0's image and first dot are set here; the other two dots keep whatever the
        // layout gives them until a button is pressed.
        mainImage.setImageResource(imageResources[0]);
        firstDot.setImageResource(dotResources[0]);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard stops at 3, so once the third forward press has opened the login
                // screen, later presses do nothing. Tracing from page 0: presses one and two reach
                // pages 1 and 2, and press three gives 3 and takes the else branch.
                if(currentPage<3) {
                    currentPage++;
                    if(currentPage==0){
                        firstDot.setImageResource(dotResources[0]);
                        secondDot.setImageResource(dotResources[1]);
                        thirdDot.setImageResource(dotResources[1]);
                        mainImage.setImageResource(imageResources[0]);
                    }
                    else if(currentPage==1){
                        firstDot.setImageResource(dotResources[0]);
                        secondDot.setImageResource(dotResources[0]);
                        thirdDot.setImageResource(dotResources[1]);
                        mainImage.setImageResource(imageResources[1]);
                    }
                    else if(currentPage==2){
                        firstDot.setImageResource(dotResources[0]);
                        secondDot.setImageResource(dotResources[0]);
                        thirdDot.setImageResource(dotResources[0]);
                        mainImage.setImageResource(imageResources[2]);
                        // Marks the last page by recolouring the finish button's text.
                        finishButton.setTextColor(getResources().getColor(R.color.backgroundColor));
                    }
                    else{
                        Intent intent = new Intent(activity,Login_SignupActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On page 0 there is no earlier page, so the press is ignored.
                if(currentPage>0)
                {
                    currentPage--;
                    if(currentPage==0){
                        finishButton.setTextColor(getResources().getColor(R.color.black));
                        firstDot.setImageResource(dotResources[0]);
                        secondDot.setImageResource(dotResources[1]);
                        thirdDot.setImageResource(dotResources[1]);
                        mainImage.setImageResource(imageResources[0]);
                    }
                    else if(currentPage==1){
                        finishButton.setTextColor(getResources().getColor(R.color.black));
                        firstDot.setImageResource(dotResources[0]);
                        secondDot.setImageResource(dotResources[0]);
                        thirdDot.setImageResource(dotResources[1]);
                        mainImage.setImageResource(imageResources[1]);
                    }
                    else if(currentPage==2){
                        finishButton.setTextColor(getResources().getColor(R.color.black));
                        firstDot.setImageResource(dotResources[0]);
                        secondDot.setImageResource(dotResources[0]);
                        thirdDot.setImageResource(dotResources[0]);
                        mainImage.setImageResource(imageResources[2]);
                        finishButton.setTextColor(getResources().getColor(R.color.backgroundColor));
                    }
                }
            }
        });
    }
}
