/*
 * Plays the channels of the category stored in settings with ExoPlayer and lists them in a single
 * column under the player. It also builds a session log and posts it to the server when the
 * session closes. loadChans reads the stored reply, starts the first channel and logs its id with
 * a UTC timestamp. Each tap on a channel highlights it, appends "@id$time" and restarts the player
 * with that channel's URL. The player is released in onPause and rebuilt in onResume, and a
 * playback error replaces it with the no-stream image. Landscape hides the list and gives the
 * player the whole height, while portrait restores the weights from setViewsWeight.
 */
package com.mycompany.mywowtv.ui.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mywowtv.R;
import com.mycompany.mywowtv.manager.AdapterChansGrid;
import com.mycompany.mywowtv.manager.ApplicationSettingsManager;
import com.mycompany.mywowtv.manager.UserManager;
import com.mycompany.mywowtv.model.Channel;
import com.mycompany.mywowtv.model.LoopItem;
import com.mycompany.mywowtv.model.ResponseChannels;
import com.mycompany.mywowtv.model.Retval;
import com.mycompany.mywowtv.network.ApiClient;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ChansActivity extends AppCompatActivity {

	PlayerView mPlayerView;
	View playerLoadingView;
	ImageView nostreamingView;
	private RecyclerView recyclerView;
	private ArrayList<LoopItem> items;

	private List<Channel> chans;
	private Channel mChannel;

	private String sessionLog = "";
	private String sessionUid = "";

	/**
	 * Adapter position of the highlighted channel; it starts at 0 to match the first channel that
	 * loadChans plays.
	 */
	private int currPosition = 0;
	/**
	 * Prints 14 digits, from year to second, with no separators.
	 */
	DateTimeFormatter dtf = DateTimeFormat.forPattern("yyyyMMddHHmmss");
	/**
	 * Set by the first closeSession call and never cleared, so later pauses or focus losses post
	 * nothing.
	 */
	private boolean closingSessActive = false;

	private ImageView fullscreenButton;
	/**
	 * True while the video fits the view; the fullscreen button toggles it and exitFullScreen
	 * resets it.
	 */
	private boolean zoomOff = true;

	/**
	 * Portrait player weight from setViewsWeight, reused by exitFullScreen.
	 */
	private float videoWeight = 0F;

	// PLAYER
	private ExoPlayer mPlayer;
	protected MediaItem mMediaItem = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_chans_grid);
		// Keeps the screen on while this activity's window is showing.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mPlayerView = findViewById(R.id.video_view);
		playerLoadingView = findViewById(R.id.playerLoading_view);
		nostreamingView = findViewById(R.id.nostreaming_view);
		playerLoadingView.setVisibility(View.VISIBLE);

		// The arrow inside the player controls closes the screen.
		final ImageView leftArr = mPlayerView.findViewById(R.id.exo_left_arrow);
		leftArr.setOnClickListener(view -> finish());

		fullscreenButton = mPlayerView.findViewById(R.id.exo_fullscreen_icon);
		// Only enterFullScreen shows this button, so it appears in landscape only.
		fullscreenButton.setVisibility(View.GONE);
		fullscreenButton.setOnClickListener(view -> {
			if (zoomOff) {
				zoomOff = false;
				mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
				fullscreenButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_fullscreen_close, null));
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
			} else {
				zoomOff = true;
				mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
				fullscreenButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_fullscreen_open, null));
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			}
		});

		// Must run before loadChans, because loadChans may call exitFullScreen, which reads
		// videoWeight.
		setViewsWeight();

		loadChans();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the player that onPause released, unless a stream error put the no-stream image
		// in its place.
		if (mPlayer == null && nostreamingView.getVisibility() != View.VISIBLE) streamChan();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Player is released on every pause; onResume rebuilds it.
		if (mPlayer != null) {
			mPlayer.stop();
			releasePlayer();
		}
		try {
			// Runs on every pause; closingSessActive makes only the first call post.
			closeSession();
		} catch (final JSONException e) {
			logError(e.getMessage());
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// A loss of window focus also closes the session, so it may already be closed when onPause
		// runs.
		if (!hasFocus) {
			try {
				closeSession();
			} catch (final JSONException e) {
				logError(e.getMessage());
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Any other orientation value leaves the layout as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			enterFullScreen();
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			exitFullScreen();
	}

	private void loadChans() {
		// Assumes the stored category holds at least one channel, since chans.get(0) follows.
		final ResponseChannels responseChans = ApplicationSettingsManager.getInstance(this).getSelectedCategory().getSelectedCatChans();

		chans = responseChans.getChannels();
		sessionUid = responseChans.getSessUid();
		mChannel = chans.get(0);
		streamChan();
		showHelpToast();
		// The first entry has no "@" prefix, unlike later entries: channel 5 gives "5$" followed
		// by the timestamp.
		addSess(chans.get(0).getId() + "$" + (dtf.print(new DateTime(DateTimeZone.UTC))));

		// List Chans ********************************************************
		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
		recyclerView.setHasFixedSize(false);

		items = new ArrayList<>();
		for (Channel chan: chans) {
			final LoopItem item = new LoopItem();
			item.img = chan.getPicture();
			item.name = chan.getName();
			items.add(item);
		}
		setupAdapter();

		// Applies the layout for the orientation at creation, because onConfigurationChanged only
		// reports later changes.
		int orientation = getResources().getConfiguration().orientation;
		switch (orientation) {
			case Configuration.ORIENTATION_LANDSCAPE: enterFullScreen(); break;
			case Configuration.ORIENTATION_PORTRAIT: exitFullScreen(); break;
		}
	}

	private void setupAdapter() {
		final AdapterChansGrid adapter = new AdapterChansGrid(this, items, R.layout.item_grid_chans);
		recyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener((view, obj, position) -> {
			// findViewHolderForAdapterPosition returns null for a row that is not on screen, and
			// then the old highlight is skipped.
			AdapterChansGrid.OriginalViewHolder unselectedView = (AdapterChansGrid.OriginalViewHolder) recyclerView.findViewHolderForAdapterPosition(currPosition);
			if (unselectedView != null) {
				Drawable background = ResourcesCompat.getDrawable(getResources(), R.drawable.chan_bck, null);
				unselectedView.lyt_parent.setBackground(background);
				unselectedView.playing_status.setImageResource(R.drawable.playarrow);
			}
			AdapterChansGrid.OriginalViewHolder selectedView = (AdapterChansGrid.OriginalViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
			final Drawable background = ResourcesCompat.getDrawable(getResources(), R.drawable.chan_sel_bck, null);
			if (selectedView != null) {
				selectedView.lyt_parent.setBackground(background);
				selectedView.playing_status.setImageResource(R.drawable.ahora);
			}
			currPosition = position;
			mChannel = chans.get(position);
			// A switch from channel 5 to channel 9 leaves the log as "5$t1@9$t2".
			addSess("@" + mChannel.getId() + "$" + (dtf.print(new DateTime(DateTimeZone.UTC))));
			if (mPlayer != null) {
				// Stops the current stream before streamChan loads a new media item into the same
				// player.
				mPlayer.stop();
			}
			streamChan();
		});
	}

	/**
	 * Builds a fresh player. Its listener shows the loading view in every state except
	 * STATE_READY.
	 */
	private void resetPlayer() {
		mPlayer = new ExoPlayer.Builder(this).build();
		mPlayer.addListener(new Player.Listener() {
			@Override
			public void onPlaybackStateChanged(int playbackState) {
				try {
					if (playbackState == Player.STATE_READY) playerLoadingView.setVisibility(View.GONE);
					else if (playerLoadingView.getVisibility() != View.VISIBLE)
						playerLoadingView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}

			@Override
			public void onPlayerError(PlaybackException error) {
				// After an error mPlayer is null and the no-stream image is visible, so onResume
				// does not rebuild the player; a channel tap calls streamChan, which does.
				if (!isFinishing()) {
					Log.i("TVmia", "onPlayerError: " + error.getMessage());
					mPlayer.stop();
					releasePlayer();
					mPlayerView.setVisibility(View.GONE);
					playerLoadingView.setVisibility(View.GONE);
					nostreamingView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTimelineChanged(Timeline timeline, int reason) {
			}
		});
	}

	private void streamChan() {
		// Undoes any earlier error state before loading the stream.
		playerLoadingView.setVisibility(View.VISIBLE);
		mPlayerView.setVisibility(View.VISIBLE);
		nostreamingView.setVisibility(View.GONE);
		if (mPlayer == null) {
			resetPlayer();
		}
		if (mChannel != null) {
			// The stream URL comes straight from the selected channel; setPlayWhenReady(true) then
			// starts playback as soon as prepare() has buffered enough.
			mMediaItem = MediaItem.fromUri(Uri.parse(mChannel.getUrl()));
			mPlayer.setMediaItem(mMediaItem);

			// Bind the player to the view.
			mPlayerView.setPlayer(mPlayer);

			// Start the playback.
			mPlayer.setPlayWhenReady(true);
			mPlayer.prepare();
		}
	}

	private void releasePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			// Setting mPlayer to null tells onResume and streamChan that a new player must be
			// built.
			mPlayer = null;
		}
	}

	protected void closeSession() throws JSONException {
		// A session uid of "0" skips closing altogether.
		if (!sessionUid.equals("0") && !closingSessActive) {
			closingSessActive = true;
			if (mChannel != null) {
				// The closing entry records the channel that is playing, or 0 if there is none.
				addSess("@" + mChannel.getId() + "$" + (dtf.print(new DateTime(DateTimeZone.UTC))));
			} else {
				addSess("@0$" + (dtf.print(new DateTime(DateTimeZone.UTC))));
			}
			JSONObject argsJson = new JSONObject();
			argsJson.put("accToken", UserManager.getInstance(this).getAccessToken());
			argsJson.put("sessUid", sessionUid);
			// closeSess carries the whole log built up since loadChans.
			argsJson.put("closeSess", sessionLog);

			final String argsParams = argsJson.toString();
			Call<Retval> responseCall = ApiClient.getServiceClient().closeSession(argsParams);
			responseCall.enqueue(new retrofit2.Callback<Retval>() {
				@Override
				public void onResponse(@NonNull final Call<Retval> call,
									   @NonNull final Response<Retval> response) {
					// The activity finishes after a retval of "1" or a network failure; any other
					// reply leaves it open.
					if (response.isSuccessful() && response.body() != null && response.body().getRetval().equals("1"))
						finish();
				}

				@Override
				public void onFailure(@NonNull final Call<Retval> call, @NonNull final Throwable t) {
					finish();
				}
			});
		}
	}

	private void addSess(final String sess) {
		sessionLog += sess;
	}

	/**
	 * Static, so a new toast cancels the previous one even when it came from another instance.
	 */
	private static Toast toast;

	public static void showToastLong(final Context context, final String message) {
		if(toast != null) toast.cancel();
		// Built on the application context rather than the activity.
		toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Shows a hint to turn the device to the other orientation; a finishing activity shows
	 * nothing.
	 */
	public void showHelpToast() {
		if (!isFinishing()) {
			int orientation = getResources().getConfiguration().orientation;
			switch (orientation) {
				case Configuration.ORIENTATION_LANDSCAPE:
					showToastLong(this, "Cambiar al retrato para ver los canales");
					break;
				case Configuration.ORIENTATION_PORTRAIT:
					showToastLong(this, "Cambiar al paisaje para ver la pantalla llena");
					break;
			}
		}
	}

	/**
	 * Player share is screen width / 1.5 over screen height, e.g. 1080×2400 px: 720 / 2400 = 0.3,
	 * and the channel list gets 0.7. Measured as in portrait, whatever the orientation at creation.
	 */
	private void setViewsWeight() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// The int cast truncates: 1080 / 1.5 is exactly 720, but 1079 / 1.5 = 719.33 becomes 719.
		int videoWidth = (int) (Math.min(dm.widthPixels, dm.heightPixels) / 1.5);
		float videoHeight = Math.max(dm.widthPixels, dm.heightPixels);
		// An int divided by a float gives float division.
		videoWeight = (videoWidth / videoHeight);
		float chansWeight = 1 - videoWeight;
		LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) findViewById(R.id.playerCont).getLayoutParams();
		playerParams.weight = videoWeight;
		findViewById(R.id.playerCont).setLayoutParams(playerParams);
		LinearLayout.LayoutParams chansParams = (LinearLayout.LayoutParams) findViewById(R.id.chansCont).getLayoutParams();
		chansParams.weight = chansWeight;
		findViewById(R.id.chansCont).setLayoutParams(chansParams);
	}

	private void enterFullScreen() {
		fullscreenButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_fullscreen_open, null));
		fullscreenButton.setVisibility(View.VISIBLE);
		// FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen decorations.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		findViewById(R.id.chansCont).setVisibility(View.GONE);
		LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) findViewById(R.id.playerCont).getLayoutParams();
		// With the list GONE, a weight of 1 gives the player all the space.
		playerParams.weight = 1;
		findViewById(R.id.playerCont).setLayoutParams(playerParams);
	}

	private void exitFullScreen() {
		fullscreenButton.setVisibility(View.GONE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		// Leaving landscape also turns off zoom.
		zoomOff = true;
		mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
		findViewById(R.id.chansCont).setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams playerParams = (LinearLayout.LayoutParams) findViewById(R.id.playerCont).getLayoutParams();
		// Restores the portrait share computed by setViewsWeight.
		playerParams.weight = videoWeight;
		findViewById(R.id.playerCont).setLayoutParams(playerParams);
	}

	private void logError(final String jsonExceptionError) {
		// Logs under a fixed tag, whatever the message.
		Log.e("JSON EXCEPTION ERROR", jsonExceptionError);
	}

}
