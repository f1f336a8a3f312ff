/*
 * Screen where the user previews and edits reading display settings: font, text size, line
 * spacing, background and text colors, and whether the screen light stays on. onCreate loads each
 * value from the "setting" preferences into the widgets and the sample TextView. Listeners and
 * color dialogs then update the preview as values change. onPause writes every value back in one
 * commit.
 */
package qari.abdulbasit.tilawatquran;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import yuku.ambilwarna.AmbilWarnaDialog;

public class setting extends Activity {
	TextView test,bgmatn , rangmatn;
	private SeekBar sbsize , sbspace;
	private SharedPreferences sp;
	String font;
	public static int size;
    /**
     * Static, so the last picked background stays in the class across activity instances; onCreate
     * replaces the yellow start value with the saved one.
     */
    static int color = Color.YELLOW;
    static int colorha = Color.YELLOW;
	Typeface my_font;
	/**
	 * Toggled only by the light icon here, then saved in onPause under "rushan?".
	 */
	boolean rushan;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);

		test = (TextView) findViewById(R.id.setting_testtext);
		sbsize = (SeekBar) findViewById(R.id.setting_sb_size);
		sbspace = (SeekBar) findViewById(R.id.setting_sb_space);

		sp = getSharedPreferences("setting", Activity.MODE_PRIVATE);

		Spinner sp_font = (Spinner) findViewById(R.id.sett_font);
		sp_font.setOnItemSelectedListener(new cOnItemSelectedListener());
		// The stored value is an asset base name, so the default "Iransans" loads Iransans.ttf
		// from assets.
		font = sp.getString("font?", "Iransans");
		my_font = Typeface.createFromAsset(getAssets(), font + ".ttf");
		// Maps the saved name to a spinner position; an unknown name leaves the default position.
		// The listener set above also receives this selection and loads the font named by that
		// item's text.
		if (font.equals("Iransans")) {
			sp_font.setSelection(0);
		} else {
			if (font.equals("Neirizi")) {
				sp_font.setSelection(1);
			} else {
				if (font.equals("OsmanTaha")) {
					sp_font.setSelection(2);
				}
			}
		}
		test.setTypeface(my_font);
		
		final ImageView img_nur=(ImageView)findViewById(R.id.setting7);
		rushan=sp.getBoolean("rushan?", true);
		if (!rushan) {
			img_nur.setImageResource(R.drawable.ofh);
		}
		// Each click flips rushan and swaps the icon; the toast says whether the light will dim
		// later or stay on.
		img_nur.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (rushan) {
					rushan=false;
					img_nur.setImageResource(R.drawable.ofh);
					Toast.makeText(getBaseContext(), "نور صفحه بعد از مدتی خاموش می شود", Toast.LENGTH_SHORT).show();
				} else {
					rushan=true;
					img_nur.setImageResource(R.drawable.onh);
					Toast.makeText(getBaseContext(), "نور صفحه روشن می ماند", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		bgmatn = (TextView) findViewById(R.id.setting4);
		bgmatn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openDialog(true);
			}
		});

		rangmatn = (TextView) findViewById(R.id.setting5);
		rangmatn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				openDialog2(true);
			}
		});

		// One value drives both the preview size and the bar position, so the bar's maximum bounds
		// the size; onPause saves the bar's progress, not the preview.
		int f = sp.getInt("size", 18);
		test.setTextSize(f);
		sbsize.setProgress(f);

		int p = sp.getInt("space", 2);
		// Adds p pixels of extra spacing with multiplier 1; the default 2 adds 2 pixels between
		// lines.
		test.setLineSpacing(p, 1);
		sbspace.setProgress(p);

		sbspace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				test.setLineSpacing(progress, 1);
			}
		});

		sbsize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				test.setTextSize(progress);
			}
		});

		// Background defaults to the light rgb(233, 244, 255) and text to black when nothing is
		// saved yet.
		color = sp.getInt("color", Color.rgb(233, 244, 255));

		colorha = sp.getInt("colorha", Color.BLACK);

		test.setTextColor(colorha);
		test.setBackgroundColor(color);

	}

	/**
	 * Seeds the picker with the current background; OK stores the choice and repaints the preview,
	 * while cancel only shows a toast.
	 */
	void openDialog(boolean supportsAlpha) {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, color,
				supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {

					public void onOk(AmbilWarnaDialog dialog, int color) {
						// color is the color selected by the user.
						Toast.makeText(getApplicationContext(),
								"پس زمینه تغییر کرد", Toast.LENGTH_SHORT).show();
						// The callback parameter hides the static field, so the class name is
						// needed to assign it.
						setting.color = color;
						test.setBackgroundColor(color);
					}

					public void onCancel(AmbilWarnaDialog dialog) {
						// cancel was selected by the user
						Toast.makeText(getApplicationContext(), "لغو",
								Toast.LENGTH_SHORT).show();
					}
				});
		dialog.show();
	}

	/**
	 * Same flow as openDialog, but for the text color held in colorha.
	 */
	void openDialog2(boolean supportsAlpha) {
		AmbilWarnaDialog dialog = new AmbilWarnaDialog(this, colorha,
				supportsAlpha, new AmbilWarnaDialog.OnAmbilWarnaListener() {

					public void onOk(AmbilWarnaDialog dialog, int colorha) {
						// colorha is the colorha selected by the user.
						Toast.makeText(getApplicationContext(),
								"رنگ قلم متن تغییر کرد", Toast.LENGTH_SHORT)
								.show();
						setting.colorha = colorha;
						test.setTextColor(colorha);
					}

					public void onCancel(AmbilWarnaDialog dialog) {
						// cancel was selected by the user
						Toast.makeText(getApplicationContext(), "لغو",
								Toast.LENGTH_SHORT).show();
					}
				});
		dialog.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Runs on every pause, so changes persist without a save button; commit writes
		// synchronously before returning.
		sp = getSharedPreferences("setting", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("color", color);
		editor.putInt("colorha", colorha);
		editor.putString("font?", font);
		editor.putBoolean("rushan?", rushan);
		editor.putInt("size", sbsize.getProgress());
		editor.putInt("space", sbspace.getProgress());
		editor.commit();
	}

	/**
	 * The selected item's text becomes both the font name and the asset file name, so each spinner
	 * entry must match a .ttf file in assets.
	 */
	public class cOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			font = parent.getItemAtPosition(pos).toString();

			my_font = Typeface.createFromAsset(getAssets(), font + ".ttf");
			test.setTypeface(my_font);
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

}
