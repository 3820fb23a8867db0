/*
 * Shows a policy screen with a toolbar and five tabs: basic profile, policy overview, benefits,
 * nominees and premium deposit, each a fragment in a ViewPager. onCreate inflates the layout,
 * bindViews fills the view fields, and setupViews then styles the toolbar, links the TabLayout to
 * the pager and installs a TabPagerAdapter filled in tab order. The adapter keeps two parallel
 * lists, one of fragments and one of titles, from which the pager draws its pages and the tabs
 * their labels. Both the toolbar's up arrow and the back key end in onBackPressed, which plays the
 * pop animation and closes the screen.
 */
package jubilee.life.com.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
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
import jubilee.life.com.deposit.BasicProfileFragment;
import jubilee.life.com.deposit.BenefitsFragment;
import jubilee.life.com.deposit.NomineesFragment;
import jubilee.life.com.deposit.PolicyOverviewFragment;
import jubilee.life.com.deposit.PremiumDepositFragment;

public class PolicyOverViewActivity extends AppCompatActivity
{

    Toolbar toolbar;
    TextView titleText;
    TabLayout tabLayout;
    ViewPager viewPager;

    /**
     * Tab order is the order of the addFragment calls, so the first call gives position 0; because
     * the pages are added before setAdapter, getCount already reports 5 when the pager first asks.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new BasicProfileFragment(),getResources().getString(R.string.BasicProfile));
        adapter.addFragment(new PolicyOverviewFragment(),getResources().getString(R.string.PolicyOverview));
        adapter.addFragment(new BenefitsFragment(),getResources().getString(R.string.BenefitsCovered));
        adapter.addFragment(new NomineesFragment(),getResources().getString(R.string.Nominees));
        adapter.addFragment(new PremiumDepositFragment(),getResources().getString(R.string.PremiunPost));
        viewPager.setAdapter(adapter);
    }


    void setupViews() {

        toolbar.setBackgroundColor(getResources().getColor(R.color.backgroundColor));
        setSupportActionBar(toolbar);
        titleText.setText(getResources().getString(R.string.policyOverView));
        // requireNonNull throws if no action bar has been set, so this line must follow
        // setSupportActionBar.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        tabLayout.setupWithViewPager(viewPager);
        setupViewPager(viewPager);

    }



    /**
     * Must run before setupViews, which dereferences all four fields.
     */
    void bindViews(){
        toolbar = findViewById(R.id.toolbar);
        titleText = findViewById(R.id.title_text);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
    }

    // Custom TabPagerAdapter
    class TabPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * Kept in step with titles by addFragment, so index i in titles labels the fragment at
         * index i.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Doing nothing here, instead of letting the superclass detach the fragment, keeps a
         * page's fragment attached when it leaves the pager's range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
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
            return fragments.get(position);
        }

        void addFragment(Fragment fragment, String title)
        {
            fragments.add(fragment);
            titles.add(title);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.overridePendingTransition(R.anim.pop_enter, R.anim.pop_exit);
        PolicyOverViewActivity.this.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy_over_view);

        bindViews();
        setupViews();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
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
