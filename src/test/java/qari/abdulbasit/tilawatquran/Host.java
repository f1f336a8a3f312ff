package qari.abdulbasit.tilawatquran;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import java.security.Permission;
import java.time.Duration;
import java.util.function.BiConsumer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part for the tests: media info for the MediaPlayer stand-in (every track lasts
 * {@link #DURATION} ms), the last player the app created, a trap for System.exit, and the user's
 * way to a player: the launcher starts a list, a row is tapped.
 */
class Host extends ExternalResource {
	static final int DURATION = 125_000;

	/** Thrown where the app calls System.exit. */
	static class Exit extends SecurityException {
	}

	MediaPlayer player;
	private SecurityManager previous;

	@Override
	protected void before() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
		previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit();
			}
		});
	}

	@Override
	protected void after() {
		System.setSecurityManager(previous);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the activity that the given one started last. */
	static Activity follow(Activity from) {
		return start(from).get();
	}

	/** The same, handing back the controller of the started activity's life. */
	static ActivityController<? extends Activity> start(Activity from) {
		Intent started = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> type = Class.forName(started.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(type, started).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches a list as the launcher does and taps one of its rows. */
	static Activity openFromList(Class<? extends ListActivity> list, int position) {
		return startFromList(list, position).get();
	}

	static ActivityController<? extends Activity> startFromList(Class<? extends ListActivity> list,
			int position) {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ListActivity activity = Robolectric.buildActivity(list, launcher).setup().get();
		activity.getListView().performItemClick(null, position, position);
		return start(activity);
	}

	/**
	 * Opens every player from its list row, hands it to the check with its track's name, then
	 * ends its screen.
	 */
	static void everyPlayer(BiConsumer<ActivityController<? extends Activity>, String> check) {
		everyRow(SurahListActivity.class, "o", 29, check);
		everyRow(Rast.class, "ra", 9, check);
		everyRow(Saba.class, "sa", 9, check);
	}

	private static void everyRow(Class<? extends ListActivity> list, String track, int rows,
			BiConsumer<ActivityController<? extends Activity>, String> check) {
		for (int row = 0; row < rows; row++) {
			ActivityController<? extends Activity> screen = startFromList(list, row);
			check.accept(screen, track + (row + 1));
			screen.pause().stop().destroy();
		}
	}

	/** Runs an action that must end the process; fails if it does not. */
	static void expectExit(Runnable action) {
		try {
			action.run();
		} catch (Exit expected) {
			return;
		}
		throw new AssertionError("the app did not exit");
	}
}
