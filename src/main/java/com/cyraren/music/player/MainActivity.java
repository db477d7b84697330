/*
 * Sets up the app's single activity. It binds MusicService and creates the volley request queue,
 * which can be pointed at another host. It builds the navigation drawer and swaps root screens
 * into the fragment container. Once the service connects, a PlayerHandler is built around the
 * sliding player panel and registered as a service listener; onDestroy unregisters it and unbinds.
 * Fragments reach this activity's drawer, service and request queue through its getters. A
 * submitted search is stacked above the current screen, and choosing a drawer item clears that
 * stack.
 */
package com.cyraren.music.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.cyraren.music.player.data.DataHandler;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * The program's start: binds MusicService, hands it the player panel, and shows the library tabs
 * with a drawer that switches to the folders and playlists screens.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * These identifiers tie the drawer items to the switch in the click listener; any identifier
	 * other than folders or playlists opens the library.
	 */
	private static final int DRAWER_ITEM_LIBRARY = 1;
	private static final int DRAWER_ITEM_FOLDERS = 2;
	private static final int DRAWER_ITEM_PLAYLISTS = 3;

	private Drawer mDrawer;
	private MusicService mMusicService;
	private PlayerHandler mPlayerHandler;
	private SlidingUpPanelLayout mSlidingUpPanelLayout;
	private RequestQueue mRequestQueue;

	/**
	 * mMusicService and mPlayerHandler stay null until the connection arrives. On disconnection
	 * only the service reference is cleared, and mPlayerHandler keeps its old value.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMusicService = ((MusicService.MusicBinder) service).getService();
			mPlayerHandler = new PlayerHandler(MainActivity.this, mMusicService, mSlidingUpPanelLayout);
			mMusicService.addMusicServiceListener(mPlayerHandler);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMusicService = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The screens are fragments made with their data, which the system can't make again from
		// saved state, so none is restored: a recreated activity starts again at the library,
		// which onCreate shows in any case.
		super.onCreate(null);
		setContentView(R.layout.activity_main);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// The artist.api.url setting points the artist image searches at another server.
		final String artistApiUrl = System.getProperty("artist.api.url");
		// Without the property, the queue uses volley's default network stack and sends requests
		// to their own hosts.
		if (artistApiUrl == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		} else {
			mRequestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String url) {
					return url.replaceFirst("^https?://[^/]+", artistApiUrl);
				}
			}));
		}

		mDrawer = new DrawerBuilder()
				.withActivity(this)
				.withToolbar(toolbar)
				.withStickyHeader(R.layout.drawer_header)
				.addDrawerItems(
						new PrimaryDrawerItem().withName(R.string.drawer_item_library).withIdentifier(DRAWER_ITEM_LIBRARY),
						new PrimaryDrawerItem().withName(R.string.drawer_item_folders).withIdentifier(DRAWER_ITEM_FOLDERS),
						new PrimaryDrawerItem().withName(R.string.drawer_item_playlists).withIdentifier(DRAWER_ITEM_PLAYLISTS))
				.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
					@Override
					public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
						// The drawer's identifier is cast to int to match the int constants in the
						// cases.
						switch ((int) drawerItem.getIdentifier()) {
							case DRAWER_ITEM_FOLDERS:
								showScreen(new FoldersFragment());
								break;
							case DRAWER_ITEM_PLAYLISTS:
								showScreen(new PlaylistsFragment());
								break;
							default:
								showScreen(new LibraryFragment());
								break;
						}
						// False lets the drawer close itself.
						return false;
					}
				})
				.build();

		// The service is started as well as bound, so it keeps running after onDestroy unbinds it.
		Intent intent = new Intent(this, MusicService.class);
		startService(intent);
		bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);

		// The library is the first screen after every creation, including a recreation.
		showScreen(new LibraryFragment());
	}

	/**
	 * Puts a root screen in the fragment container, leaving the screens opened before behind.
	 */
	private void showScreen(Fragment fragment) {
		// Popping with a null name and the inclusive flag empties the whole back stack. Doing it
		// immediately finishes the pops before the replace, so the new root has nothing beneath
		// it.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// The search box collapses before the results open. The results go on the back
				// stack, so Back returns to the screen under them.
				searchItem.collapseActionView();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment_container, new SearchableFragment(query))
						.addToBackStack(null)
						.commit();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves changes to the query text to the SearchView's default
				// handling.
				return false;
			}
		});
		return true;
	}

	@Override
	protected void onDestroy() {
		// The listener is removed only if the service ever connected, but the unbind always runs.
		if (mMusicService != null) {
			mMusicService.removeMusicServiceListener(mPlayerHandler);
		}
		unbindService(mServiceConnection);
		super.onDestroy();
	}

	/**
	 * Fragments use the drawer to switch its toolbar indicator on or off.
	 */
	public Drawer getDrawer() {
		return mDrawer;
	}

	/**
	 * The bound service, or null until it is connected.
	 */
	public MusicService getMusicService() {
		return mMusicService;
	}

	/**
	 * One shared queue, which carries the URL rewrite when artist.api.url is set.
	 */
	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	/**
	 * The library's root screen: artists, albums, songs and genres in tabs.
	 */
	public static class LibraryFragment extends Fragment {

		/**
		 * The tab titles are read with the fragment's getString when the adapter is built, so the
		 * adapter has to be built while the fragment is attached.
		 */
		private class TabsPagerAdapter extends FragmentPagerAdapter {

			private String tabs[] = {getString(R.string.tab_arists), getString(R.string.tab_albums), getString(R.string.tab_songs), getString(R.string.tab_genres)};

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
				// Positions 0 to 3 map to artists, albums, songs and genres; any other position
				// gets genres. Each tab loads its full data set when the pager first needs that
				// page.
				switch (position) {
					case 0:
						return new TabArtists(DataHandler.getAllArtists(getActivity().getContentResolver()));
					case 1:
						return new TabAlbums(DataHandler.getAllAlbums(getActivity().getContentResolver()));
					case 2:
						return new TabSongs(DataHandler.getAllSongs(getActivity().getContentResolver()));
					default:
						return new TabGenres(DataHandler.getAllGenres(getActivity().getContentResolver()));
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final Drawer drawer = ((MainActivity) getActivity()).getDrawer();
			((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			// Switches the drawer indicator back on, after ArtistFragment turned it off.
			drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.drawer_item_library);
			((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);

			Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
			// Makes the toolbar's navigation icon open the drawer, replacing the Back listener
			// that ArtistFragment sets.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					drawer.openDrawer();
				}
			});

			final View toolbarContainer = getActivity().findViewById(R.id.toolbar_container);
			toolbarContainer.setBackgroundResource(R.color.primary_color);
			toolbarContainer.clearAnimation();
			toolbarContainer.animate().translationY(0).start();

			View view = inflater.inflate(R.layout.viewpager_fragment, container, false);
			ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
			// The child fragment manager is used because the tab pages are nested in this
			// fragment.
			viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));

			SlidingTabLayout slidingTabLayout = (SlidingTabLayout) getActivity().findViewById(R.id.sliding_tabs);
			// Shows the tab row again after a sub-screen hid it, then binds it to this pager.
			slidingTabLayout.setVisibility(View.VISIBLE);
			slidingTabLayout.setViewPager(viewPager);
			// Each page has its own list, so selecting a page brings the toolbar back into full
			// view.
			slidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					toolbarContainer.clearAnimation();
					toolbarContainer.animate().translationY(0).start();
				}
			});
			return view;
		}
	}

}
