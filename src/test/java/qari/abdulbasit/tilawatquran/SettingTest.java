/*
 * Robolectric tests for the setting screen, which is launched as the launcher activity. They check
 * that it shows its defaults or the values saved in the "setting" preferences, that the font, size
 * and spacing controls restyle the preview text at once, and that the two colour dialogs apply a
 * colour only on OK. They also check that pausing the screen writes the choices back. The last
 * test opens a player afterwards to show that it picks up what was saved.
 */
package qari.abdulbasit.tilawatquran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static qari.abdulbasit.tilawatquran.Host.idle;
import static qari.abdulbasit.tilawatquran.PlayersTest.familyOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	@Rule
	public final Host host = new Host();

	/**
	 * Returns the controller rather than the activity so that tests can drive the pause that saves
	 * settings.
	 */
	private static ActivityController<setting> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(setting.class, launcher).setup();
	}

	/**
	 * Reads the same preferences file that the players read their styling from.
	 */
	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
	}

	private static int colourOf(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	private static int iconOf(setting screen) {
		return shadowOf(((ImageView) screen.findViewById(R.id.setting7)).getDrawable())
				.getCreatedFromResId();
	}

	@Test
	public void opensWithItsDefaultsOrTheSavedValues() {
		setting fresh = launch().get();
		TextView preview = fresh.findViewById(R.id.setting_testtext);
		// Position 0 in the font spinner is Iransans, the default.
		assertEquals(0, ((Spinner) fresh.findViewById(R.id.sett_font)).getSelectedItemPosition());
		assertEquals("Iransans.ttf", familyOf(preview));
		assertEquals(18, ((SeekBar) fresh.findViewById(R.id.setting_sb_size)).getProgress());
		// The default preview is black text on a pale blue background, and the keep-screen-on icon
		// shows as on.
		assertEquals(0xffe9f4ff, colourOf(preview));
		assertEquals(0xff000000, preview.getCurrentTextColor());
		assertEquals(R.drawable.onh, iconOf(fresh));

		saved().edit().putString("font?", "Neirizi").putInt("size", 26).putInt("space", 5)
				.putInt("color", 0xff203040).putInt("colorha", 0xffa0b0c0)
				.putBoolean("rushan?", false).commit();
		setting screen = launch().get();
		preview = screen.findViewById(R.id.setting_testtext);
		// A saved "Neirizi" selects spinner position 1, which proves the saved name is mapped back
		// to its index.
		assertEquals(1, ((Spinner) screen.findViewById(R.id.sett_font)).getSelectedItemPosition());
		assertEquals("Neirizi.ttf", familyOf(preview));
		assertEquals(26 * screen.getResources().getDisplayMetrics().scaledDensity,
				preview.getTextSize(), 0.01);
		assertEquals(5, preview.getLineSpacingExtra(), 0.01);
		assertEquals(0xff203040, colourOf(preview));
		assertEquals(0xffa0b0c0, preview.getCurrentTextColor());
		// A saved "rushan?" of false shows the off icon.
		assertEquals(R.drawable.ofh, iconOf(screen));
	}

	@Test
	public void fontSizeAndSpacingChangeThePreview() {
		setting screen = launch().get();
		TextView preview = screen.findViewById(R.id.setting_testtext);
		((Spinner) screen.findViewById(R.id.sett_font)).setSelection(2);
		// The spinner delivers its item-selected callback through the main looper, so the clock
		// must advance before the font changes.
		idle(10);
		assertEquals("OsmanTaha.ttf", familyOf(preview));
		((SeekBar) screen.findViewById(R.id.setting_sb_size)).setProgress(40);
		// The size bar is read as sp, so progress 40 becomes 40 times scaledDensity in pixels.
		assertEquals(40 * screen.getResources().getDisplayMetrics().scaledDensity,
				preview.getTextSize(), 0.01);
		((SeekBar) screen.findViewById(R.id.setting_sb_space)).setProgress(12);
		assertEquals(12, preview.getLineSpacingExtra(), 0.01);
	}

	/** Touches the colour dialog's saturation/value square at its left edge, top or bottom. */
	private static void pick(AlertDialog dialog, boolean bottom) {
		// Idling lets the dialog lay out, so that the square has a measured height to touch.
		idle(100);
		View square = dialog.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		// x is always 0, the left edge of the square, where saturation is zero. The top edge then
		// gives white and the bottom edge gives black.
		float y = bottom ? square.getMeasuredHeight() : 0;
		long now = SystemClock.uptimeMillis();
		square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, y, 0));
		square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, y, 0));
	}

	@Test
	public void colourDialogsSetTheColourOnOkAndKeepItOnCancel() {
		ActivityController<setting> controller = launch();
		setting screen = controller.get();
		TextView preview = screen.findViewById(R.id.setting_testtext);

		screen.findViewById(R.id.setting4).performClick();
		AlertDialog background = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(0xffe9f4ff,
				colourOf(background.findViewById(yuku.ambilwarna.R.id.ambilwarna_oldColor)));
		// Touching the bottom of the square picks black.
		pick(background, true);
		background.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		// OK applies black to the preview background and replaces the default pale blue.
		assertEquals(0xff000000, colourOf(preview));
		assertEquals("پس زمینه تغییر کرد", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.setting5).performClick();
		AlertDialog text = (AlertDialog) ShadowDialog.getLatestDialog();
		// The text colour dialog opens on the current text colour, which is black by default.
		assertEquals(0xff000000,
				colourOf(text.findViewById(yuku.ambilwarna.R.id.ambilwarna_oldColor)));
		pick(text, false);
		text.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(10);
		// Cancel leaves the text black even though white was touched.
		assertEquals(0xff000000, preview.getCurrentTextColor());
		assertEquals("لغو", ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.setting5).performClick();
		text = (AlertDialog) ShadowDialog.getLatestDialog();
		// Touching the top of the square picks white.
		pick(text, false);
		text.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(0xffffffff, preview.getCurrentTextColor());
		assertEquals("رنگ قلم متن تغییر کرد", ShadowToast.getTextOfLatestToast());

		// Pausing writes the chosen colours to preferences: "color" holds the background and
		// "colorha" holds the text colour.
		controller.pause();
		assertEquals(0xff000000, saved().getInt("color", 0));
		assertEquals(0xffffffff, saved().getInt("colorha", 0));
	}

	@Test
	public void keepScreenOnToggleFlipsItsIcon() {
		setting screen = launch().get();
		screen.findViewById(R.id.setting7).performClick();
		assertEquals(R.drawable.ofh, iconOf(screen));
		assertEquals("نور صفحه بعد از مدتی خاموش می شود", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.setting7).performClick();
		assertEquals(R.drawable.onh, iconOf(screen));
		assertEquals("نور صفحه روشن می ماند", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingSavesTheChoicesThatThePlayersApply() {
		ActivityController<setting> controller = launch();
		setting screen = controller.get();
		((Spinner) screen.findViewById(R.id.sett_font)).setSelection(1);
		idle(10);
		((SeekBar) screen.findViewById(R.id.setting_sb_size)).setProgress(24);
		((SeekBar) screen.findViewById(R.id.setting_sb_space)).setProgress(6);
		// One tap turns keep-screen-on off, starting from its default of on.
		screen.findViewById(R.id.setting7).performClick();
		controller.pause();

		SharedPreferences saved = saved();
		assertEquals("Neirizi", saved.getString("font?", null));
		assertEquals(24, saved.getInt("size", 0));
		assertEquals(6, saved.getInt("space", 0));
		// The default passed here is true, so reading false proves the off state was stored.
		assertFalse(saved.getBoolean("rushan?", true));

		// A Saba player opened afterwards applies the saved font and size, so settings and players
		// agree on the keys.
		TextView verse = Host.openFromList(Saba.class, 0).findViewById(R.id.taj1);
		assertEquals("Neirizi.ttf", familyOf(verse));
		assertEquals(24 * verse.getResources().getDisplayMetrics().scaledDensity,
				verse.getTextSize(), 0.01);
	}
}
