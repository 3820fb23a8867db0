/*
 * Shows two news pages, insurance and entertainment, as swipeable tabs under a toolbar. onCreate
 * binds views, then setupTabs links the TabLayout to the ViewPager and gives the pager a
 * TabPagerAdapter holding one fragment per page. Only after that does setupTabIcons replace each
 * tab's view with a custom view of text and icon. Tab indexes 0 and 1 in setupTabIcons follow the
 * order in which setupViewPager adds the fragments.
 */
package jubilee.life.com.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jubilee.life.com.R;
import jubilee.life.com.news.InsuranceNewsFragment;
import jubilee.life.com.news.EntertainmentNewsFragment;

public class InfotainmentActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * setupWithViewPager runs before the pager has an adapter. TabLayout rebuilds its tabs when
     * setupViewPager sets one, so both tabs exist when this returns.
     */
    private void setupTabs() {
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager(viewPager);
    }

    private void bindViews(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
    }

    private void setupViewPager(ViewPager pager){
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new InsuranceNewsFragment(), getResources().getString(R.string.insurance_news));
        adapter.addFragment(new EntertainmentNewsFragment(), getResources().getString(R.string.entertainment_news));
        pager.setAdapter(adapter);
    }

    /**
     * Must run after setupTabs: before the adapter is set, getTabAt returns null and
     * requireNonNull throws. The custom views repeat the page titles, with an icon drawn left of
     * the text.
     */
    public void setupTabIcons() {

        TextView tabOne = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_infotainment, null);
        tabOne.setText(getResources().getString(R.string.insurance_news));
        tabOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_selector_understanding_insurance, 0, 0, 0);
        Objects.requireNonNull(tabLayout.getTabAt(0)).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab_infotainment, null);
        tabTwo.setText(getResources().getString(R.string.entertainment_news));
        tabTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_selector_insurance_news, 0, 0, 0);
        Objects.requireNonNull(tabLayout.getTabAt(1)).setCustomView(tabTwo);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infotainment);
        bindViews();
        setupTabs();
        setupTabIcons();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps fragments and titles in two parallel lists. addFragment appends to both, so index i in
     * each list always refers to the same page, and getCount and getPageTitle stay in step.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles =  new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance added in setupViewPager rather than creating a new one for each
            // call.
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
