/*
 * Shows the search results for one query as three swipeable tabs: artists, albums and songs. The
 * tabs live in a ViewPager, and their tab strip is part of the activity's layout. onCreateView
 * first sets up the activity's shared toolbar for this screen: the query becomes the title, an up
 * arrow replaces the drawer toggle, and that arrow acts as the back key. It then builds the pager
 * and binds the activity's SlidingTabLayout to it. The inner adapter reads the query kept from the
 * constructor and runs a separate search for each tab when that tab's fragment is first created.
 * Switching tabs always slides the toolbar container back into view.
 */
package com.cyraren.music.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyraren.music.player.data.DataHandler;

public class SearchableFragment extends Fragment {

    /**
     * Search text from the constructor. It is used as the toolbar title and passed to every
     * DataHandler search in getItem.
     */
    private String mQuery;
    private View mToolbarContainer;

    private class TabsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Tab titles in page order, so index i here must match case i in getItem. getString needs
         * the fragment to be attached, which holds because the adapter is only built in
         * onCreateView.
         */
        private String tabs[] = {getString(R.string.tab_arists), getString(R.string.tab_albums), getString(R.string.tab_songs)};

        public TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabs.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the page exists yet. Each
            // search therefore runs once per created page, on the thread that asks for the page.
            Fragment fragment = null;

            switch (position) {

            case 0: {
                fragment = new TabArtists(
                    DataHandler.searchArtists(
                        getActivity().getContentResolver(),
                        mQuery
                    )
                );
                break;
            }
            case 1: {
                fragment = new TabAlbums(
                    DataHandler.searchAlbums(
                        getActivity().getContentResolver(),
                        mQuery
                    )
                );
                break;
            }
            case 2: {
                fragment = new TabSongs(
                    DataHandler.searchSongs(
                        getActivity().getContentResolver(),
                        mQuery
                    )
                );
                break;
            }
            // TODO: what to do if switch variable will be > 2 ?
            }

            return fragment;

        }

    }

    private ViewPager mViewPager;
    private SlidingTabLayout mSlidingTabLayout;


    public SearchableFragment(String query) {

        mQuery = query;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((MainActivity) getActivity()).getDrawer().getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(mQuery);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setLogo(null);

        // The toolbar's navigation icon sends a back key down and then up to the activity, so
        // tapping it goes through the same handling as the hardware back button.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }

        });

        // Gives the toolbar container a solid primary background and puts it back at translation
        // 0. Any running animation is cancelled first, because a list's scroll listener may have
        // moved the container away.
        mToolbarContainer = getActivity().findViewById(R.id.toolbar_container);
        mToolbarContainer.setBackgroundResource(R.color.primary_color);
        mToolbarContainer.clearAnimation();
        mToolbarContainer.animate().translationY(0).start();

        View view = inflater.inflate(R.layout.viewpager_fragment, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));

        // The tab strip belongs to the activity's layout, not this fragment's view. It is
        // therefore looked up through getActivity and explicitly made visible.
        mSlidingTabLayout = (SlidingTabLayout) getActivity().findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setVisibility(View.VISIBLE);
        mSlidingTabLayout.setViewPager(mViewPager);

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Each tab change shows the toolbar again, since the newly selected list may not
                // be scrolled the way the one that moved the toolbar was.
                mToolbarContainer.clearAnimation();
                mToolbarContainer.animate().translationY(0).start();
            }

        });

        // The indicator is white, and the dividers take the primary colour so they blend into the
        // strip's background.
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        mSlidingTabLayout.setDividerColors(getResources().getColor(R.color.primary_color));

        return view;
    }
}
