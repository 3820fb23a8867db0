/*
 * Walks the intro screen's pages with its next and previous buttons. Each page is identified by
 * the drawable resource that the main image and the third dot were last set from, and next's text
 * colour is checked as the last page is reached and left again.
 */
package jubilee.life.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import jubilee.life.com.Harness;
import jubilee.life.com.R;

public class SplashScreenTest extends Harness {

    private static int shown(ImageView view) {
        // Robolectric's drawable shadow keeps the resource id that the drawable was loaded from,
        // so images can be compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void nextAndPreviousWalkThePagesAndNextPastTheLastOpensSignIn() {
        SplashScreen intro = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Button next = intro.findViewById(R.id.finishBtn);
        Button previous = intro.findViewById(R.id.previousBtbn);
        ImageView image = intro.findViewById(R.id.mainImageView);
        ImageView thirdDot = intro.findViewById(R.id.thirddotImageView);
        int pink = intro.getResources().getColor(R.color.backgroundColor);
        int black = intro.getResources().getColor(R.color.black);

        previous.performClick();
        // Previous on the first page does nothing, and the logo stays.
        assertEquals(R.drawable.drawer_logo, shown(image));

        next.performClick();
        assertEquals(R.drawable.drawer_bg_image, shown(image));
        next.performClick();
        assertEquals(R.drawable.banner_home, shown(image));
        // On the third page the third dot turns pink and next's text takes backgroundColor; one
        // step back restores grey and black.
        assertEquals(R.drawable.circle_splash_shape_pink, shown(thirdDot));
        assertEquals(pink, next.getCurrentTextColor());

        previous.performClick();
        assertEquals(R.drawable.drawer_bg_image, shown(image));
        assertEquals(R.drawable.circle_splash_shape_grey, shown(thirdDot));
        assertEquals(black, next.getCurrentTextColor());

        // From the second page, one next reaches the third page and the next one goes past it,
        // starting Login_SignupActivity and finishing the intro.
        next.performClick();
        next.performClick();
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(Login_SignupActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
