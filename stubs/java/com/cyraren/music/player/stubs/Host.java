// Stand-in for the Android device that hosts the app, played by Robolectric: it fills the media
// store stand-in, tells the media player each file's duration, binds MusicService the way Android
// binds it and starts the launcher activity of the manifest.
package com.cyraren.music.player.stubs;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cyraren.music.player.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class Host {

	public MediaStoreProvider mediaStore;
	public ServiceController<MusicService> service;
	public ActivityController<? extends Activity> activity;

	/**
	 * Fills the media store from the library file and starts the app from its launcher entry.
	 */
	public static Host start(File library) throws Exception {
		Host host = new Host();
		host.mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		host.addLibrary(library);
		Application application = RuntimeEnvironment.getApplication();
		host.service = Robolectric.buildService(MusicService.class).create();
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, MusicService.class), host.service.get().onBind(null));
		// A touchscreen device: views take focus only when they ask for it in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		ResolveInfo info = application.getPackageManager().resolveActivity(launch, 0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
		host.activity = Robolectric.buildActivity(launcher, launch).setup();
		host.settle();
		return host;
	}

	/**
	 * Adds the songs of a library file to the media store and tells the media player their
	 * durations.
	 */
	public void addLibrary(File library) throws IOException {
		List<String[]> songs = mediaStore.load(library);
		for (String[] song : songs) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song[5]),
					new ShadowMediaPlayer.MediaInfo(Integer.parseInt(song[4]), 0));
		}
	}

	/**
	 * Runs the main looper and draws frames until animations have settled.
	 */
	public void settle() {
		View decor = activity.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
			decor.draw(canvas);
		}
	}

	/**
	 * The window as it is drawn now.
	 */
	public Bitmap screenshot() {
		View decor = activity.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		return bitmap;
	}

}
