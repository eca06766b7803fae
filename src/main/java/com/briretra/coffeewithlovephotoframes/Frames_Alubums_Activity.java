/*
 * Hosts two swipeable pages, a frames page (ImageHolder) and an albums page (AlbumFragment), under
 * a tab strip with custom icon-and-title tab views. onCreate calls initViews, which sets the
 * layout, reads the display size and sets up the toolbar, then viewPagerSetting builds the
 * adapter, binds the tabs and replaces each tab's view. A connectivity check in initViews decides
 * whether onResume adds a banner ad.
 */
package com.briretra.coffeewithlovephotoframes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretra.coffeewithlovephotoframes.util.ConnectionDetector;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class Frames_Alubums_Activity extends AppCompatActivity {


    ViewPager viewPager;

    TabLayout tabLayout;


    RelativeLayout tabContainer;
    TextView tabText;

    ImageView tabImage;
    View tabView;


    private final int initialPage = 0;

    int selectedTab = 0;
    Toolbar toolbar;

    private Boolean isOnline = false;
    ConnectionDetector networkHelper;
    Context appContext;
    /**
     * Display size read in initViews; each tab is half the width and its icon a third of it.
     */
    static int screenWidth, screenHeight;
    boolean adsEnabled = false;
    boolean tabsReady = false;



    /**
     * tabIcons and tabTitles are indexed together with the pager pages: setupTabIcons loops over
     * tabIcons.length, so neither array may be longer than the page count and tabTitles may not be
     * shorter than tabIcons.
     */
    int[] tabIcons = {R.drawable.photoframesicon, R.drawable.albumsicon};
    String[] tabTitles = {"FRAMES", "ALBUMS"};
    int tabCount = 2;

    class FinishClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            Frames_Alubums_Activity.this.finish();
        }

    }

    /**
     * Adding fragments to ViewPager
     */
    private void setupAdapter(ViewPager pager) {

        // Page order sets tab order, index 0 frames and index 1 albums, matching tabIcons and
        // tabTitles; the visible tab text comes from tabTitles, not from the titles added here.
        FramesPagerAdapter adapter = new FramesPagerAdapter(
                getSupportFragmentManager());

        adapter.addFragment(new ImageHolder(), "ONE");
        adapter.addFragment(new AlbumFragment(), "TWO");


        pager.setAdapter(adapter);
    }

    class FramesPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<Fragment>();
        private final List<String> titles = new ArrayList<String>();

        public FramesPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        /**
         * Adds to both lists together, so a fragment and its title share an index.
         */
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int arg0) {

            return fragments.get(arg0);
        }

    }

    /**
     * Puts a banner into the banner frame and requests an ad; any exception is swallowed so the
     * screen works without it.
     */
    private void loadBannerAd() {

        try {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.banner_id));
            FrameLayout adContainer = (FrameLayout) findViewById(R.id.banner);
            adContainer.addView(adView);
            AdRequest adRequestBuilder = new AdRequest.Builder().build();
            adView.loadAd(adRequestBuilder);

        } catch (Exception e) {
        }


    }

    /**
     * setContentView runs first here because every later findViewById depends on it.
     */
    public void initViews() {
        setContentView(R.layout.frames_albums_activity);
        appContext = this;


        networkHelper = new ConnectionDetector(getApplicationContext());
        isOnline = networkHelper.isConnectingToInternet();


        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new FinishClickListener());

        viewPager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);


        viewPagerSetting();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
    }

    @Override
    protected void onResume() {

        // isOnline is set only in initViews, so resuming does not re-check the connection. The
        // banner is added on the first resume and kept on later ones.
        if (isOnline && ((FrameLayout) findViewById(R.id.banner)).getChildCount() == 0) {
            loadBannerAd();
        }
        super.onResume();
    }


    public void setupTabIcons() {

        for (int j = 0; j < tabIcons.length; j++) {


            // A fresh view is inflated for each index; the tab view fields end up holding the last
            // tab's views.
            tabView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sliding_tab, null);
            tabContainer = (RelativeLayout) tabView.findViewById(R.id.sliding1);
            // On a 1080-wide display each tab is 540 wide and its icon 360 square.
            tabContainer.getLayoutParams().width = screenWidth / 2;
            tabImage = (ImageView) tabView.findViewById(R.id.tabimage);
            tabImage.getLayoutParams().height = screenWidth / 3;
            tabImage.getLayoutParams().width = screenWidth / 3;
            tabText = (TextView) tabView.findViewById(R.id.tabtext);
            tabText.setText(tabTitles[j]);
            tabText.setTextSize(17);
            tabImage.setImageResource(tabIcons[j]);


            // Has to run after setupWithViewPager has made one tab per page; before that, getTabAt
            // returns null.
            tabLayout.getTabAt(j).setCustomView(tabView);

        }

    }


    public void viewPagerSetting() {


        setupAdapter(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();

    }


}
