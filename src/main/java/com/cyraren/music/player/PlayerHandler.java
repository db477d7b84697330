/*
 * Connects the sliding-up player panel, the drawer header and a queue list to a MusicService.
 * Playback callbacks from the service update the views, and taps on buttons and menus become
 * service calls. The constructor looks up every view once and wires click, seek and panel-slide
 * listeners. After that, onStart, onPlaying, onPause, onUnpause and onStop keep the views in step
 * with playback. The inner QueueAdapter shows whatever list it was last given and highlights the
 * row whose index matches the service's now-playing index.
 */
package com.cyraren.music.player;

import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.PopupMenu.OnMenuItemClickListener;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.cyraren.music.player.data.Album;
import com.cyraren.music.player.data.DataHandler;
import com.cyraren.music.player.data.Song;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as three listeners at once: service events, clicks on all eight panel buttons (told apart
 * by view id in onClick) and item clicks from the header popup menu.
 */
public class PlayerHandler implements MusicServiceListener, OnClickListener, OnMenuItemClickListener {

	/**
	 * The activity supplies resources, the Picasso context, the fragment manager and drawer views;
	 * the service holds all playback state that the buttons read back.
	 */
	private AppCompatActivity mActivity;
	private MusicService mMusicService;

	private SlidingUpPanelLayout slidingUpPanelLayout;

	private ImageView playerAlbumCoverSmall;
	private TextView playerSongTitle;
	private TextView playerSongArtist;

	private ImageView playerAlbumCover;

	private SeekBar seekBar;

	private ImageButton actionRepeat;
	private ImageButton actionPrevious;
	private ImageButton actionPlay;
	private ImageButton actionNext;
	private ImageButton actionShuffle;
	private ImageButton actionPlayHeader;
	private ImageButton actionShowQueueHeader;
	private ImageButton actionMenuHeader;

	private ImageView drawerHeaderCover;
	private TextView drawerHeaderArtist;
	private TextView drawerHeaderTitle;

	private TextView playerCurrentPosition;
	private TextView playerSongDuration;

	/**
	 * Landscape-only labels, looked up only when the orientation at construction is landscape;
	 * otherwise they stay null, so every write to them is null-checked.
	 */
	private TextView playerLandTitle;
	private TextView playerLandArtist;
	private TextView playerLandAlbum;

	private RecyclerView queueView;
	private QueueAdapter mAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	/**
	 * Gets bottom padding equal to player_panel_height while the panel is collapsed, so the strip
	 * does not cover content, and zero padding when the panel is hidden.
	 */
	private FrameLayout mFragmentContainer;

	public PlayerHandler(AppCompatActivity activity, MusicService musicService, SlidingUpPanelLayout slidingUpPanelLayout) {
		mMusicService = musicService;
		mActivity = activity;
		this.slidingUpPanelLayout = slidingUpPanelLayout;

		//fragment container, padded while the panel is collapsed
		mFragmentContainer = (FrameLayout) slidingUpPanelLayout.findViewById(R.id.fragment_container);
		//initialize drag view of sliding up panel
		slidingUpPanelLayout.setDragView(slidingUpPanelLayout.findViewById(R.id.drag_view));

		//initialize and populate queue
		queueView = (RecyclerView) slidingUpPanelLayout.findViewById(R.id.queue_recyclerview);
		// The queue list uses a vertical linear layout; mLayoutManager is kept so later code can
		// scroll to the now-playing index.
		mLayoutManager = new LinearLayoutManager(mActivity);
		queueView.setLayoutManager(mLayoutManager);
		mAdapter = new QueueAdapter();
		queueView.setAdapter(mAdapter);

		//set up UI
		playerAlbumCoverSmall = (ImageView) slidingUpPanelLayout.findViewById(R.id.player_album_cover_small);
		playerSongTitle = (TextView) slidingUpPanelLayout.findViewById(R.id.player_song_title);
		playerSongArtist = (TextView) slidingUpPanelLayout.findViewById(R.id.player_song_artist);
		playerAlbumCover = (ImageView) slidingUpPanelLayout.findViewById(R.id.player_album_cover);
		seekBar = (SeekBar) slidingUpPanelLayout.findViewById(R.id.seekBar1);
		actionRepeat = (ImageButton) slidingUpPanelLayout.findViewById(R.id.player_action_repeat);
		actionPrevious = (ImageButton) slidingUpPanelLayout.findViewById(R.id.player_action_previous);
		actionPlay = (ImageButton) slidingUpPanelLayout.findViewById(R.id.player_action_play);
		actionNext = (ImageButton) slidingUpPanelLayout.findViewById(R.id.player_action_next);
		actionShuffle = (ImageButton) slidingUpPanelLayout.findViewById(R.id.player_action_shuffle);
		actionPlayHeader = (ImageButton) slidingUpPanelLayout.findViewById(R.id.player_action_play_header);
		actionShowQueueHeader = (ImageButton) slidingUpPanelLayout.findViewById(R.id.player_action_show_queue_header);
		actionMenuHeader = (ImageButton) slidingUpPanelLayout.findViewById(R.id.player_action_menu_header);
		// Drawer header views are found through the activity, not the panel, because they sit
		// outside the sliding layout.
		drawerHeaderCover = (ImageView) activity.findViewById(R.id.drawer_header_cover);
		drawerHeaderArtist = (TextView) activity.findViewById(R.id.drawer_header_artist);
		drawerHeaderTitle = (TextView) activity.findViewById(R.id.drawer_header_title);

		//set up listeners
		actionRepeat.setOnClickListener(this);
		actionPrevious.setOnClickListener(this);
		actionPlay.setOnClickListener(this);
		actionNext.setOnClickListener(this);
		actionShuffle.setOnClickListener(this);
		actionPlayHeader.setOnClickListener(this);
		actionShowQueueHeader.setOnClickListener(this);
		actionMenuHeader.setOnClickListener(this);

		//set up current state
		actionRepeat.setSelected(mMusicService.isRepeat());
		actionShuffle.setSelected(mMusicService.isShuffle());

		//seek bar logic
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// onPlaying calls setProgress for each position update, which also fires this
				// callback with fromUser false. Seeking only on user drags keeps those updates
				// from seeking the service to where it already is.
				if (fromUser) {
					// Progress uses the same unit as setMax(song.getDuration()) in onStart, so it
					// runs from 0 to the song duration and passes straight to seekTo.
					mMusicService.seekTo(progress);
				}
			}
		});

		//check if device is in landscape orientation
		if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			playerLandTitle = (TextView) slidingUpPanelLayout.findViewById(R.id.player_land_title);
			playerLandArtist = (TextView) slidingUpPanelLayout.findViewById(R.id.player_land_artist);
			playerLandAlbum = (TextView) slidingUpPanelLayout.findViewById(R.id.player_land_album);
		}

		//if panel in expanded state apply changes
		if (slidingUpPanelLayout.getPanelState() == PanelState.EXPANDED) {
			actionPlayHeader.setVisibility(View.GONE);
			actionShowQueueHeader.setVisibility(View.VISIBLE);
			actionMenuHeader.setVisibility(View.VISIBLE);
		}

		//update header buttons and padding on panel state changes
		slidingUpPanelLayout.setPanelSlideListener(new PanelSlideListener() {

			@Override
			public void onPanelSlide(View panel, float slideOffset) {}

			@Override
			public void onPanelHidden(View panel) {
				//if panel is hidden apply changes
				actionPlayHeader.setVisibility(View.VISIBLE);
				actionShowQueueHeader.setVisibility(View.GONE);
				actionMenuHeader.setVisibility(View.GONE);
				mFragmentContainer.setPadding(0, 0, 0, 0);
			}

			@Override
			public void onPanelExpanded(View panel) {
				//if panel is expanded apply changes
				actionPlayHeader.setVisibility(View.GONE);
				actionShowQueueHeader.setVisibility(View.VISIBLE);
				actionMenuHeader.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPanelCollapsed(View panel) {
				//if panel is Collapsed apply changes
				actionPlayHeader.setVisibility(View.VISIBLE);
				actionShowQueueHeader.setVisibility(View.GONE);
				actionMenuHeader.setVisibility(View.GONE);
				queueView.setVisibility(View.GONE);
				// getDimension returns pixels as a float; the cast truncates it to whole pixels
				// for setPadding.
				mFragmentContainer.setPadding(0, 0, 0, (int) mActivity.getResources().getDimension(R.dimen.player_panel_height));
			}

			@Override
			public void onPanelAnchored(View panel) {}
		});

		playerCurrentPosition = (TextView) slidingUpPanelLayout.findViewById(R.id.player_current_position);
		playerSongDuration = (TextView) slidingUpPanelLayout.findViewById(R.id.player_song_duration);
	}

	@Override
	public void onStart(Song song) {
		// A new song means playback is running, so this removes any blinking left by onPause.
		playerCurrentPosition.clearAnimation();
		//if panel is hidden, show it
		slidingUpPanelLayout.post(new Runnable() {

			@Override
			public void run() {
				if (slidingUpPanelLayout.getPanelState() == PanelState.HIDDEN) {
					slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
				}
			}
		});

		//apply album art to all views
		Picasso.with(mActivity).load(song.getAlbumArt()).placeholder(R.drawable.no_cover_small).error(R.drawable.no_cover_small).into(playerAlbumCoverSmall);
		// The same art is loaded into three targets, each with its own placeholder and error image
		// sized for that view, so a missing cover shows a fallback.
		Picasso.with(mActivity).load(song.getAlbumArt()).placeholder(R.drawable.no_cover_big).error(R.drawable.no_cover_big).into(playerAlbumCover);
		Picasso.with(mActivity).load(song.getAlbumArt()).placeholder(R.drawable.drawer_header_no_cover).error(R.drawable.drawer_header_no_cover).into(drawerHeaderCover);

		//apply tag info for all views
		playerSongTitle.setText(song.getTitle());
		playerSongArtist.setText(song.getArtist());
		if (playerLandTitle != null) {
			playerLandTitle.setText(song.getTitle());
		}
		if (playerLandArtist != null) {
			playerLandArtist.setText(song.getArtist());
		}
		if (playerLandAlbum != null) {
			playerLandAlbum.setText(song.getAlbum());
		}

		drawerHeaderTitle.setText(song.getTitle());
		drawerHeaderArtist.setText(song.getArtist());

		//apply duration information for songs
		seekBar.setMax(song.getDuration());
		seekBar.post(new Runnable() {

			@Override
			public void run() {
				// Restores the service's last position, so a song resumed mid-way starts at the
				// right place before the first onPlaying update.
				seekBar.setProgress(mMusicService.getLastPosition());
			}
		});

		// Duration is treated as milliseconds. For example, 185000 gives 185 s, min 3 and sec 5,
		// shown as "3:05". Only seconds are zero-padded and there is no hour field, so 3725000
		// shows as "62:05".
		int min = (song.getDuration() / 1000) / 60;
		int sec = (song.getDuration() / 1000) - (min * 60);
		playerSongDuration.setText(min + ":" + (sec < 10 ? "0" + sec : sec));

		//apply current position
		min = (mMusicService.getLastPosition() / 1000) / 60;
		sec = (mMusicService.getLastPosition() / 1000) - (min * 60);
		playerCurrentPosition.setText(min + ":" + (sec < 10 ? "0" + sec : sec));

		//update buttons
		actionPlay.setBackgroundResource(R.drawable.player_pause_button);
		actionPlayHeader.setSelected(true);

		//refresh queue
		mAdapter.notifyDataSetChanged();
		mLayoutManager.scrollToPosition(mMusicService.getNowPlaying());
	}

	@Override
	public void onStop() {
		// Hiding the panel triggers onPanelHidden, which also clears the fragment container's
		// padding.
		slidingUpPanelLayout.setPanelState(PanelState.HIDDEN);

		actionPlay.setBackgroundResource(R.drawable.player_play_button);
		actionPlayHeader.setSelected(false);

		drawerHeaderCover.setImageResource(R.drawable.drawer_header_no_cover);
		// Resets the drawer header to a blank title, with the app name in the artist slot and the
		// no-cover image.
		drawerHeaderTitle.setText(null);
		drawerHeaderArtist.setText(mActivity.getResources().getString(R.string.app_name));
	}

	@Override
	public void onPause() {
		//make all buttons unselected
		actionPlay.setBackgroundResource(R.drawable.player_play_button);
		actionPlayHeader.setSelected(false);
		//set animation for song position text view
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		playerCurrentPosition.startAnimation(animation);
	}

	@Override
	public void onUnpause() {
		//make all buttons selected
		actionPlay.setBackgroundResource(R.drawable.player_pause_button);
		actionPlayHeader.setSelected(true);
		//clear animation
		playerCurrentPosition.clearAnimation();
	}

	@Override
	public void onPlaying(final int position) {
		//apply current position to all views
		seekBar.setProgress(position);
		// position is final so the posted runnable can capture it; the label update runs on the
		// view's message queue.
		playerCurrentPosition.post(new Runnable() {

			@Override
			public void run() {
				// For example, 61500 ms gives 61 s, min 1 and sec 1, shown as "1:01".
				int min = (position / 1000) / 60;
				int sec = (position / 1000) - (min * 60);
				playerCurrentPosition.setText(min + ":" + (sec < 10 ? "0" + sec : sec));

			}
		});
	}

	@Override
	public void onQueueChanged(List<Song> queue) {
		//if queue changed in player refresh queue in UI
		mAdapter.setData(queue);
		mLayoutManager.scrollToPosition(mMusicService.getNowPlaying());
	}

	@Override
	public void onShuffleChanged(boolean isShuffle) {
		//apply changes for single view if changed elsewhere
		actionShuffle.setSelected(isShuffle);
	}

	@Override
	public void onRepeatChanged(boolean isRepeat) {
		//apply changes for single view if changed elsewhere
		actionRepeat.setSelected(isRepeat);
	}

	@Override
	public void onClick(View v) {
		// Both play buttons fall through to one toggle, so the full and compact controls behave
		// the same.
		switch (v.getId()) {

			//repeat button
			case R.id.player_action_repeat:

				// Flips repeat in the service, then reads it back so the button shows whatever the
				// service actually holds.
				mMusicService.setRepeat(!mMusicService.isRepeat());
				actionRepeat.setSelected(mMusicService.isRepeat());

				break;

			//previous button
			case R.id.player_action_previous:

				mMusicService.previous();

				break;

			//play/pause button for player
			case R.id.player_action_play:
			//play/pause button for player action bar
			case R.id.player_action_play_header:

				//toggle playback
				if (mMusicService.isPaused()) {
					mMusicService.play();
				} else {
					mMusicService.pause(true);
				}

				break;

			//next button
			case R.id.player_action_next:

				mMusicService.next();

				break;

			//shuffle button
			case R.id.player_action_shuffle:

				mMusicService.setShuffle(!mMusicService.isShuffle());
				actionShuffle.setSelected(mMusicService.isShuffle());

				break;

			//button to show queue
			case R.id.player_action_show_queue_header:

				// Toggles the queue list and reloads it from the service each time it opens;
				// onPanelCollapsed also closes it.
				if (queueView.getVisibility() == View.GONE) {
					queueView.setVisibility(View.VISIBLE);
					//fill queue with songs
					mAdapter.setData(mMusicService.getQueue());
					mLayoutManager.scrollToPosition(mMusicService.getNowPlaying());
				} else {
					queueView.setVisibility(View.GONE);
				}

				break;

			//button to show menu
			case R.id.player_action_menu_header:

				//inflate popup menu
				PopupMenu popup = new PopupMenu(mActivity, v);
				popup.inflate(R.menu.player_actions);
				popup.setOnMenuItemClickListener(this);
				popup.show();

				break;
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Returns true for each handled item, including an album that is not found, and false for
		// any other id.
		switch (item.getItemId()) {

			//clear queue
			case R.id.player_clear_queue:
				mMusicService.clearQueue();
				return true;

			//save queue
			case R.id.player_save_queue:
				new SelectPlaylistDialog(mMusicService.getQueue()).show(mActivity);
				return true;

			//Add to playlist
			case R.id.player_add_to_playlist:
				new SelectPlaylistDialog(mMusicService.getNowPlayingSong()).show(mActivity);
				return true;

			//Go to artist
			case R.id.player_go_to_artist:
				// Looks up the artist by the now-playing song's artist name, replaces the main
				// fragment and adds it to the back stack. The panel then collapses so the new
				// screen is visible.
				mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ArtistFragment(DataHandler.getArtistByName(mActivity.getContentResolver(), mMusicService.getNowPlayingSong().getArtist()))).addToBackStack(null).commit();
				slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
				return true;

			//Go to album
			case R.id.player_go_to_album:
				// The album lookup may return null; in that case nothing opens and the panel keeps
				// its state.
				Album album = DataHandler.getAlbumById(mActivity.getContentResolver(), mMusicService.getNowPlayingSong().getAlbumId());
				if (album != null) {
					mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AlbumFragment(album)).addToBackStack(null).commit();
					slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
				}
				return true;
		}
		return false;
	}

	/**
	 * Holds the queue's songs. Rows are highlighted by index, so the highlight follows the
	 * service's getNowPlaying value rather than any song identity.
	 */
	private class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.ViewHolder> {

		/**
		 * Starts as an empty list, so getItemCount is 0 until setData is first called.
		 */
		private List<Song> mDataSet;

		public QueueAdapter() {
			mDataSet = new ArrayList<Song>();
		}

		public void setData(List<Song> dataSet) {
			// Stores the caller's list reference and rebinds every visible row.
			mDataSet = dataSet;
			notifyDataSetChanged();
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.queue_list_item, parent, false);
			ViewHolder viewHolder = new ViewHolder(itemView);
			return viewHolder;
		}

		@Override
		public int getItemCount() {
			return mDataSet.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder viewHolder, int position) {
			viewHolder.mSongTitle.setText(mDataSet.get(position).getTitle());
			viewHolder.mSongArtist.setText(mDataSet.get(position).getArtist());

			// Both branches set the background because holders are recycled; a reused row would
			// otherwise keep the highlight of the row it last showed.
			if (position == mMusicService.getNowPlaying()) {
				viewHolder.mContainer.setBackgroundResource(R.color.list_item_pressed);
			} else {
				viewHolder.mContainer.setBackgroundResource(R.drawable.song_item_selector);
			}

			Picasso.with(mActivity).load(mDataSet.get(position).getAlbumArt()).into(viewHolder.mAlbumCover);
		}

		public class ViewHolder extends RecyclerView.ViewHolder implements OnClickListener, OnMenuItemClickListener {

			private View mContainer;
			private ImageView mAlbumCover;
			private TextView mSongTitle;
			private TextView mSongArtist;
			private ImageView mPopupMenu;

			public ViewHolder(View itemView) {
				super(itemView);

				mContainer = itemView;
				// A tap on the row plays that song, while the popup_menu icon has its own
				// listener; onClick tells them apart by the view id.
				itemView.setOnClickListener(this);
				mAlbumCover = (ImageView) itemView.findViewById(R.id.song_album_cover);
				mSongTitle = (TextView) itemView.findViewById(R.id.song_title);
				mSongArtist = (TextView) itemView.findViewById(R.id.song_artist);
				mPopupMenu = (ImageView) itemView.findViewById(R.id.popup_menu);
				mPopupMenu.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.popup_menu) {
					PopupMenu popup = new PopupMenu(mActivity, v);
					popup.inflate(R.menu.queue_item_actions);
					popup.setOnMenuItemClickListener(this);
					popup.show();
				} else {
					// getAdapterPosition gives the row's current index in the list, which is
					// passed to playSong as a queue index.
					mMusicService.playSong(getAdapterPosition());
				}
			}

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Every action reads the song at the holder's adapter position at click time, so
				// it acts on the row as it is now, even after the list has been rebound.
				switch (item.getItemId()) {
					//play next
					case R.id.queue_play_next:
						mMusicService.playNext(mDataSet.get(getAdapterPosition()));
						return true;

					//add to playlist
					case R.id.queue_add_to_paylist:
						new SelectPlaylistDialog(mDataSet.get(getAdapterPosition())).show(mActivity);
						return true;

					//go to artist
					case R.id.queue_go_to_artist:
						mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ArtistFragment(DataHandler.getArtistByName(mActivity.getContentResolver(), mDataSet.get(getAdapterPosition()).getArtist()))).addToBackStack(null).commit();
						slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
						return true;

					//go to album
					case R.id.queue_go_to_album:
						// Same album lookup as the header menu: a null album opens nothing, but
						// the click still counts as handled.
						Album album = DataHandler.getAlbumById(mActivity.getContentResolver(), mDataSet.get(getAdapterPosition()).getAlbumId());
						if (album != null) {
							mActivity.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AlbumFragment(album)).addToBackStack(null).commit();
							slidingUpPanelLayout.setPanelState(PanelState.COLLAPSED);
						}
						return true;

					//delete from queue
					case R.id.queue_remove_from_queue:
						// Removes the song by its object rather than its index; the shown list
						// changes only when new data reaches setData.
						mMusicService.removeFromQueue(mDataSet.get(getAdapterPosition()));
						return true;

				}
				return false;
			}
		}
	}
}
