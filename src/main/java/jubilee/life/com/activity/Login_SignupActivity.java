package jubilee.life.com.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.rd.PageIndicatorView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jubilee.life.com.R;
import jubilee.life.com.adapter.BannerAdapter;
import jubilee.life.com.login.LoginFragment;
import jubilee.life.com.login.SignupFragment;
import jubilee.life.com.common.AppState;

/**
 * Sign-in screen: two tabs (sign in, create account) share one pager, with an auto-advancing
 * banner carousel above them.
 */
public class Login_SignupActivity extends AppCompatActivity {


    Toolbar toolbar;

    private TabLayout tabLayout;
    private TextView backArrow;

    private BannerAdapter bannerAdapter;

    //view for banner
    private ViewPager2 bannerViewPager;
    private PageIndicatorView bannerIndicator;

    //array of banners
    private final ArrayList<String> bannerImages = new ArrayList<>();

    //banner page position
    private int bannerPosition = 0;

    // The banner's timer, cancelled when the screen is destroyed
    private Timer bannerTimer;


    /**
     * The carousel only advances when there is more than one image. With zero or one image nothing
     * is scheduled and the indicator is hidden. bannerImages must be filled before this runs,
     * because its size picks the branch.
     */
    private void startBannerAutoScroll() {
        if (bannerImages.size() > 1) { // add banner auto scroll if list size is more than one
            // Created on the thread that calls this (onCreate, the main thread). The Timer ticks
            // on its own thread, so each tick is posted back through this handler to touch views.
            final Handler handler = new Handler();
            final Runnable runnable = () -> {
                // The position is handed on before it is incremented, then wraps once it reaches
                // the list size. With two images the ticks pass 0, 1, 0, 1. The first tick passes
                // 0, the page already shown.
                if (bannerPosition == bannerImages.size()) {
                    bannerPosition = 0;
                }
                bannerViewPager.setCurrentItem(bannerPosition++, true);
            };

            Timer timer = new Timer();
            bannerTimer = timer;
            // This will automatically swipe the banners after 3 seconds duration
            timer.schedule(new TimerTask() { // task to be scheduled
                @Override
                public void run() {
                    handler.post(runnable);
                }
            }, 3000, 3000); // delay, period

            // Indicator count always equals the image count, so indicator positions run 0 to
            // size-1.
            bannerIndicator.setCount(bannerImages.size());
            bannerIndicator.setVisibility(View.VISIBLE);

            // page change callback in which we change the position of the indicator on page change.
            bannerViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                    bannerIndicator.onPageScrolled(bannerViewPager.getCurrentItem(), 0, 0);
                }

                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    bannerIndicator.setSelected(position);
                }
            });
        }else {
            bannerIndicator.setVisibility(View.GONE);
        }
    }


    /**
     * Tab order fixes the indices: 0 is sign in and 1 is create account. setupListeners selects a
     * tab by AppState.selectedIndex, which relies on this order.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new LoginFragment(), "Sign In");
        adapter.addFragment(new SignupFragment(), "Create Account");
        viewPager.setAdapter(adapter);
    }

    /**
     * Fragments and titles live in two parallel lists. addFragment appends to both, so index n
     * names the same page in each.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> pageTitles = new ArrayList<>();

        TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            pageTitles.add(title);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Must run after initViews, since it uses tabLayout and backArrow found there.
     */
    void setupListeners() {
        int index = AppState.selectedIndex;
        tabLayout.getTabAt(Math.max(index, 0)).select(); // -1 (nothing chosen yet) opens sign in
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity's launch check reads AppState.leftLoginScreen; onBackPressed sets the
                // same value again.
                AppState.leftLoginScreen = 1;
                onBackPressed();

            }
        });
    }

    /**
     * The pager adapter is set before setupWithViewPager so the tabs take their titles from it.
     * Images are added before startBannerAutoScroll so its size check sees both.
     */
    void initViews() {
        ViewPager viewPager = findViewById(R.id.viewpager);
        toolbar = findViewById(R.id.toolbar);
        setupViewPager(viewPager);

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        backArrow = findViewById(R.id.backArrow);

        setSupportActionBar(toolbar);

        //banner work
        bannerIndicator = findViewById(R.id.bannerIndicator);
        bannerViewPager = findViewById(R.id.bannerViewpager);
        // Images are kept as the string form of drawable resource ids.
        bannerImages.add(String.valueOf(R.drawable.banner_home));
        bannerImages.add(String.valueOf(R.drawable.slider_819_tablet));
        bannerAdapter = new BannerAdapter(bannerImages);
        bannerViewPager.setAdapter(bannerAdapter);
        startBannerAutoScroll();

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        AppState.leftLoginScreen = 1;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before setupListeners because the listeners use the views it finds.
        setContentView(R.layout.activity_login__signup);

        initViews();
        setupListeners();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Otherwise its thread keeps ticking, and holding this screen, after it is gone.
        if (bannerTimer != null) bannerTimer.cancel();
        super.onDestroy();
    }
}
