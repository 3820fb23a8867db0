/*
 * Checks the combined sign-in and sign-up screen in one test: its two tabs, the auto-advancing
 * banner and its page indicator, and both outcomes of tapping the partner banner. It also covers
 * the back arrow, and checks that the banner's timer thread lives exactly as long as the screen.
 * Live threads are snapshotted around setup so that the one new Timer thread can be followed until
 * the screen is destroyed.
 */
package jubilee.life.com.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.rd.PageIndicatorView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import jubilee.life.com.Harness;
import jubilee.life.com.R;
import jubilee.life.com.activity.Login_SignupActivity;
import jubilee.life.com.common.AppState;

import java.util.HashSet;
import java.util.Set;

public class LoginSignupScreenTest extends Harness {

    @Test
    public void opensOnSignInWithAnAdvancingBannerWhosePartnerBannerOpensTheAppOrItsStorePage() throws Exception {
        AppState.selectedIndex = -1; // as the intro leaves it
        AppState.leftLoginScreen = 0;
        // Snapshots live threads before the screen starts. The difference afterwards, filtered to
        // the "Timer-" names that java.util.Timer gives its threads, isolates the banner's timer.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ActivityController<Login_SignupActivity> screen = Robolectric.buildActivity(Login_SignupActivity.class).setup();
        Login_SignupActivity activity = screen.get();
        Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        started.removeIf(thread -> !thread.getName().startsWith("Timer-"));
        // Requires exactly one new timer thread; a setup that scheduled two would fail here.
        assertEquals(1, started.size());
        ShadowActivity shadow = shadowOf(activity);

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Sign In", tabs.getTabAt(0).getText().toString());
        assertEquals("Create Account", tabs.getTabAt(1).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());

        ViewPager2 banner = activity.findViewById(R.id.bannerViewpager);
        PageIndicatorView indicator = activity.findViewById(R.id.bannerIndicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertEquals(2, indicator.getCount());
        // the 3 s timer's first tick shows page 0 again, the second page 1
        await(() -> banner.getCurrentItem() == 1 && indicator.getSelection() == 1);

        // ViewPager2 keeps its pages in an inner RecyclerView at child 0. Position 1 is the
        // partner page, whose holder is bound because the wait above has already shown it.
        View partnerBanner = ((RecyclerView) banner.getChildAt(0)).findViewHolderForAdapterPosition(1).itemView;
        partnerBanner.performClick();
        // With no partner app installed, the click falls back to a view intent for the store page.
        Intent store = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.sehatkahani.corp.app", store.getDataString());

        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName partner = new ComponentName("com.sehatkahani.corp.app", "com.sehatkahani.corp.app.Main");
        // Registers a launcher activity under the partner package in the shadow package manager.
        // The same click then finds an installed app and launches its component instead of the
        // store.
        packages.addActivityIfNotPresent(partner);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(partner, launcher);
        partnerBanner.performClick();
        assertEquals(partner, shadow.getNextStartedActivity().getComponent());

        activity.findViewById(R.id.backArrow).performClick();
        assertTrue(activity.isFinishing());
        // The back arrow both finishes the screen and records in leftLoginScreen that it was left.
        assertEquals(1, AppState.leftLoginScreen);
        // the banner's timer thread ends with the screen
        screen.pause().stop().destroy();
        Thread timer = started.iterator().next();
        // join waits up to 2 s for the timer thread to end after destroy; the thread must then be
        // dead.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }
}
