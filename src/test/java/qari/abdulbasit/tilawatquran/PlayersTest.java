/*
 * Robolectric tests that drive the recitation player screens as a user would. Most tests open a
 * player through its list screen with Host.openFromList, act on its views, advance the clock with
 * idle, and then check three things: the MediaPlayer exposed as host.player, the latest toast, and
 * the next activity started. Leaving a screen is wrapped in expectExit, and the screen that
 * follows is read with follow, so navigation tests can chain one player after another. Reading
 * settings are written to the same "setting" preferences that SettingTest saves, so both files
 * rely on the same keys.
 */
package qari.abdulbasit.tilawatquran;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qari.abdulbasit.tilawatquran.Host.expectExit;
import static qari.abdulbasit.tilawatquran.Host.follow;
import static qari.abdulbasit.tilawatquran.Host.idle;
import static qari.abdulbasit.tilawatquran.Host.openFromList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
	@Rule
	public final Host host = new Host();

	/**
	 * Reads a TextView's current text as a plain string so it can be compared with expected
	 * labels.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void playerPlaysPausesSeeksAndSetsVolume() {
		Activity player = openFromList(SurahListActivity.class, 0);
		assertEquals(player.getString(R.string.string_o1), text(player, R.id.textView1));
		assertEquals(player.getString(R.string.o1), text(player, R.id.taj1));
		// Opening a player starts playback at once, without any tap on play.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(host.player).getState());
		assertEquals("playing...", text(player, R.id.txtStatee));

		SeekBar seekBar = player.findViewById(R.id.seekBar11);
		// The position bar's range is the track length in milliseconds.
		assertEquals(Host.DURATION, seekBar.getMax());
		idle(3_000);
		// After 3,000 ms of playback the bar has followed the position, within a 200 ms tolerance
		// for the update interval.
		assertEquals(3_000, seekBar.getProgress(), 200);
		// Elapsed time is shown as minutes and seconds without zero padding: 3,000 ms becomes 0
		// minutes 3 seconds.
		assertEquals("0 : 3 ", text(player, R.id.textVo));
		assertEquals("2 : 5 ", text(player, R.id.textVp));

		player.findViewById(R.id.image44).performClick();
		assertFalse(host.player.isPlaying());
		assertEquals("pause", text(player, R.id.txtStatee));
		idle(2_000);
		// While paused, 2,000 more ms pass and the bar stays near 3,000, so progress updates only
		// track the actual player position.
		assertEquals(3_000, seekBar.getProgress(), 200);
		player.findViewById(R.id.image33).performClick();
		assertTrue(host.player.isPlaying());
		assertEquals("playing...", text(player, R.id.txtStatee));

		// The listener is called directly with fromUser set to true, as a drag would report it,
		// rather than through setProgress.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 61_000, true);
		idle(200);
		// A seek to 61,000 ms followed by 200 ms of play puts the position near 61,200.
		assertEquals(61_200, host.player.getCurrentPosition(), 200);
		// 61 seconds is shown as 1 minute 1 second.
		assertEquals("1 : 1 ", text(player, R.id.textVo));

		SeekBar volume = player.findViewById(R.id.seekBar22);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// The volume bar spans the music stream's full range, so its progress maps one-to-one onto
		// stream volume steps.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
		volume.setProgress(3);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void repeatLoopsTheTrackUntilTurnedOffThenTheEndMovesOn() {
		// Index 4 of the main list opens o5, so when its track ends the next screen is o6.
		Activity player = openFromList(SurahListActivity.class, 4);
		ImageView repeat = player.findViewById(R.id.rep);
		repeat.performClick();
		assertTrue(host.player.isLooping());
		// getCreatedFromResId shows which drawable resource the repeat icon was built from.
		assertEquals(R.drawable.repon, shadowOf(repeat.getDrawable()).getCreatedFromResId());
		assertEquals("تکرار روشن شد", ShadowToast.getTextOfLatestToast());
		// Running past the track's end while looping starts no new screen and leaves playback
		// going.
		idle(Host.DURATION + 1_000);
		assertNull(shadowOf(player).getNextStartedActivity());
		assertTrue(host.player.isPlaying());

		repeat.performClick();
		assertFalse(host.player.isLooping());
		assertEquals(R.drawable.repoff, shadowOf(repeat.getDrawable()).getCreatedFromResId());
		assertEquals("تکرار خاموش شد", ShadowToast.getTextOfLatestToast());
		// With looping off, the track's natural end leaves the screen and opens the next player in
		// the series.
		expectExit(() -> idle(Host.DURATION));
		assertEquals(o6.class, follow(player).getClass());
	}

	@Test
	public void shareOffersACopyOfTheTrackThroughFileProvider() throws Exception {
		Activity player = openFromList(Saba.class, 2);
		player.findViewById(R.id.esht).performClick();
		byte[] track;
		// The raw resource is read so the shared copy and the content URI can be compared with it
		// byte for byte.
		try (InputStream raw = player.getResources().openRawResource(R.raw.sa3)) {
			track = raw.readAllBytes();
		}
		// The share action first writes the track to the top of external storage, named after the
		// track.
		File copy = new File(Environment.getExternalStorageDirectory(), "sa3.mp3");
		assertArrayEquals(track, Files.readAllBytes(copy.toPath()));

		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		// The receiving app needs the read grant flag, because the content URI is not otherwise
		// readable by it.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", uri.getScheme());
		assertEquals("qari.abdulbasit.tilawatquran.fileprovider", uri.getAuthority());
		try (InputStream shared = player.getContentResolver().openInputStream(uri)) {
			assertArrayEquals(track, shared.readAllBytes());
		}
		// Querying the provider checks that it reports the copy's file name as the display name.
		try (Cursor cursor = player.getContentResolver().query(uri, null, null, null, null)) {
			assertTrue(cursor.moveToFirst());
			assertEquals("sa3.mp3", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		}

		// Storage that takes no copy (a folder stands where it goes) or fills up while it is
		// written (the copy goes to /dev/full): no player offers one.
		Host.everyPlayer((screen, name) -> {
			File taken = new File(Environment.getExternalStorageDirectory(), name + ".mp3");
			// Any copy left by an earlier share is removed so that mkdir can create a folder in
			// its place.
			taken.delete();
			assertTrue(taken.mkdir());
			assertShareRefused(screen.get(), name);
			taken.delete();
			try {
				// Writes through a link to /dev/full fail with a no-space error, so the copy
				// cannot be completed.
				Files.createSymbolicLink(taken.toPath(), Paths.get("/dev/full"));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			assertShareRefused(screen.get(), name);
		});
	}

	private static void assertShareRefused(Activity player, String name) {
		// Clearing earlier toasts makes sure the failure toast checked below comes from this
		// click.
		ShadowToast.reset();
		player.findViewById(R.id.esht).performClick();
		// The track name is passed as the message so a failing player can be identified.
		assertNull(name, shadowOf(player).getNextStartedActivity());
		assertEquals(name, "اشتراک صدا ناموفق بود", ShadowToast.getTextOfLatestToast());
	}

	/** Walks a series with next to its last player, then back with previous, as a user would. */
	private static void walk(Activity first, Class<?>... series) {
		Activity current = first;
		for (int step = 1; step < series.length; step++) {
			Activity from = current;
			expectExit(() -> from.findViewById(R.id.nexno).performClick());
			current = follow(from);
			// Each step's screen class must match the series entry at that position, which checks
			// both the order and the wiring of next and previous.
			assertEquals(series[step], current.getClass());
		}
		for (int step = series.length - 2; step >= 0; step--) {
			Activity from = current;
			expectExit(() -> from.findViewById(R.id.preno).performClick());
			current = follow(from);
			assertEquals(series[step], current.getClass());
		}
	}

	@Test
	public void nextAndPreviousMoveThroughEachSeries() {
		// The main list has 29 players. Two of them use longer class names than the o-numbered
		// rest, but they sit in the same chain.
		walk(openFromList(SurahListActivity.class, 0), SurahPlayerPage1.class, o2.class,
				o3.class, o4.class, o5.class, o6.class, o7.class, o8.class, o9.class, o10.class,
				o11.class, o12.class, o13.class, o14.class, o15.class, o16.class, o17.class,
				RecitationTrack18Activity.class, RecitationTrack19Activity.class, o20.class,
				o21.class, o22.class, o23.class, o24.class, o25.class, o26.class, o27.class,
				o28.class, o29.class);
		walk(openFromList(Rast.class, 0), ra1.class, ra2.class, ra3.class, ra4.class, ra5.class,
				ra6.class, ra7.class, ra8.class, ra9.class);
		walk(openFromList(Saba.class, 0), sa1.class, sa2.class, sa3.class, sa4.class, sa5.class,
				sa6.class, sa7.class, sa8.class, sa9.class);
	}

	@Test
	public void lastPlayersOfASeriesOpenNothingMore() {
		// Index 28 is o29, the last player in the main series.
		Activity last = openFromList(SurahListActivity.class, 28);
		last.findViewById(R.id.nexno).performClick();
		assertEquals("آخرین صفحه", ShadowToast.getTextOfLatestToast());
		// Idling past the track's end shows that neither the tap nor the end of the track opens a
		// further screen.
		idle(Host.DURATION + 1_000);
		assertNull(shadowOf(last).getNextStartedActivity());

		// Index 8 is the ninth and last player in both the Rast and Saba series.
		for (Activity end : new Activity[] {openFromList(Rast.class, 8), openFromList(Saba.class, 8)}) {
			end.findViewById(R.id.nexno).performClick();
			idle(Host.DURATION + 1_000);
			assertNull(shadowOf(end).getNextStartedActivity());
		}
	}

	@Test
	public void backStopsThePlayerAndExits() {
		Activity player = openFromList(Rast.class, 4);
		expectExit(player::onBackPressed);
		// Back stops the track before the screen exits.
		assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(host.player).getState());
	}

	/** A call rings and is not taken. */
	private static void ring() {
		// Ringing followed by idle, with no offhook state between them, simulates a missed call.
		TelephonyManager telephony = (TelephonyManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
	}

	@Test
	public void ringingCallPausesTheTrack() {
		// Index 17 opens RecitationTrack18Activity.
		openFromList(SurahListActivity.class, 17);
		assertTrue(host.player.isPlaying());
		ring();
		assertFalse(host.player.isPlaying());
	}

	@Test
	public void aRecreatedPlayerEndsTheOldTrackTimerAndCallListener() {
		Host.everyPlayer((screen, track) -> {
			MediaPlayer old = host.player;
			// As on a device, a released player throws when it is used.
			shadowOf(old).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			screen.recreate();
			// END is the state a MediaPlayer enters once released, showing that recreation let go
			// of the old player.
			assertEquals(track, ShadowMediaPlayer.State.END, shadowOf(old).getState());
			assertTrue(track, host.player.isPlaying());
			// Half a second lets the old position timer fire if it is still scheduled.
			idle(500);
			ring();
			// Only the new player's listener can have paused it, because the old player would
			// throw if it were touched.
			assertFalse(track, host.player.isPlaying());
		});
	}

	@Test
	public void readingSettingsStyleThePlayersText() {
		Activity plain = openFromList(Rast.class, 0);
		TextView verse = plain.findViewById(R.id.taj1);
		// With nothing saved, players use the Iransans font and keep the screen on.
		assertEquals("Iransans.ttf", familyOf(verse));
		assertTrue((plain.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		SharedPreferences settings = plain.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// commit writes the settings synchronously, so the player opened next reads them.
		settings.edit().putString("font?", "OsmanTaha").putInt("size", 31).putInt("space", 9)
				.putInt("color", 0xff102030).putInt("colorha", 0xfff0e0d0)
				.putBoolean("rushan?", false).commit();
		Activity styled = openFromList(SurahListActivity.class, 10);
		verse = styled.findViewById(R.id.taj1);
		assertEquals("OsmanTaha.ttf", familyOf(verse));
		// Size is stored in sp, so 31 is multiplied by scaledDensity to get pixels.
		assertEquals(31 * styled.getResources().getDisplayMetrics().scaledDensity,
				verse.getTextSize(), 0.01);
		assertEquals(9, verse.getLineSpacingExtra(), 0.01);
		// Players apply the saved extra spacing together with a line spacing multiplier of 2.
		assertEquals(2, verse.getLineSpacingMultiplier(), 0.01);
		// The "colorha" value colours the text, and "color" fills the text view's background.
		assertEquals(0xfff0e0d0, verse.getCurrentTextColor());
		assertEquals(0xff102030, ((ColorDrawable) verse.getBackground()).getColor());
		// When "rushan?" is false, the keep-screen-on window flag is left clear.
		assertEquals(0, styled.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * Robolectric's shadow typeface records the font it was loaded from, and its family name
	 * includes the asset file name with its .ttf suffix.
	 */
	static String familyOf(TextView view) {
		ShadowTypeface typeface = Shadow.extract(view.getTypeface());
		return typeface.getFontDescription().getFamilyName();
	}
}
