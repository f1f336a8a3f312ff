/*
 * Plays one bundled audio track with its text on screen and offers links to the neighbouring
 * screens. In onCreate, initControls binds the volume slider, getInit creates the player and sizes
 * the seek bar, and seekUpdation starts the progress refresh. The handlers for repeat, share,
 * navigation, completion and incoming calls are wired next, then the saved display settings are
 * applied, and playback starts at the end. The play, pause, repeat, seek, navigation and call
 * handlers all share the player field, which getInit must set first. The 100 ms refresh chain
 * between seekUpdation and updateRunnable keeps running until onDestroy removes it.
 */
package qari.abdulbasit.tilawatquran;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Registered by getInit as the click listener of the play and pause buttons, which are handled in
 * onClick.
 */
public class o28 extends Activity implements OnClickListener {
	/**
	 * Made in getInit from the raw track and released in onDestroy.
	 */
	private MediaPlayer player;
	private SharedPreferences prefs;
	SeekBar seekBar;
	ImageView playButton;
	ImageView pauseButton;
	ImageView nextButton;
	ImageView repeatButton;
	ImageView previousButton;
	ImageView shareButton;
	boolean keepScreenOn;
	/**
	 * Built on the main thread with the activity, so its posted runnables can touch views.
	 */
	Handler seekHandler = new Handler();
	/**
	 * Position and duration in milliseconds from the player, cast to long when formatted.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	String fontName;
	public int size;
	public int colorha;
	public int color;
	public int space;
	Typeface typeface;

	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	/**
	 * Starts false, as a fresh MediaPlayer does not loop; it changes only through the repeat
	 * button.
	 */
	private boolean isRepeat = false;
	TextView positionText;
	TextView durationText;
	TextView verseText;
	TextView taj2;
	TextView taj3;
	TextView taj4;
	TextView statusText;
	ImageView alarm;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ba1);
		String title = getString(R.string.string_o28);
		TextView titleTextView = (TextView) findViewById(R.id.textView1);
		positionText = (TextView) findViewById(R.id.textVo);
		durationText = (TextView) findViewById(R.id.textVp);
		titleTextView.setText(title);

		verseText = (TextView) findViewById(R.id.taj1);
		verseText.setText(R.string.o28);

		// Volume keys then act on the music stream, which is the one the slider sets.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initControls();

		// seekUpdation depends on the seekBar and player fields that getInit fills, so this order
		// is required.
		getInit();
		seekUpdation();
		nextButton = (ImageView) findViewById(R.id.nexno);
		previousButton = (ImageView) findViewById(R.id.preno);
		shareButton = (ImageView) findViewById(R.id.esht);
		repeatButton = (ImageView) findViewById(R.id.rep);

		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag, the looping state and the icon in one step, keeping them
				// consistent.
				if (isRepeat) {
					isRepeat = false;
					Toast.makeText(getApplicationContext(),
							"تکرار خاموش شد",Toast.LENGTH_SHORT)
							.show();
					player.setLooping(false);
					repeatButton.setImageResource(R.drawable.repoff);
				} else {
					isRepeat = true;
					Toast.makeText(getApplicationContext(),
							"تکرار روشن شد", Toast.LENGTH_SHORT)
							.show();
					player.setLooping(true);
					repeatButton.setImageResource(R.drawable.repon);
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(
						Environment.getExternalStorageDirectory(), "o28.mp3");
				// Writes the raw track to the external storage root, 1024 bytes at a time, so the
				// receiving app can open it; both streams close on success or failure.
				try (InputStream in1 = getResources().openRawResource(R.raw.o28);
						FileOutputStream out = new FileOutputStream(file)) {
					byte[] buff = new byte[1024];
					int read = 0;
					while ((read = in1.read(buff)) > 0) {
						out.write(buff, 0, read);
					}

				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					// Gives up before building the intent if the copy failed.
					return;
				}
				Uri uri = FileProvider
						.getUriForFile(
								getApplicationContext(),
								"qari.abdulbasit.tilawatquran.fileprovider",
								new File(Environment
										.getExternalStorageDirectory(),
										"/o28.mp3"));

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("audio/*");
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					share.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory()
							+ "/o28.mp3"));
				}
				startActivity(Intent.createChooser(share,
						"اشتراک صدا"));
			}
		});
		// Load Setting
		prefs = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
		// Absent keys fall back to size 20, spacing 2, a pale background and black text.
		fontName = prefs.getString("font?", "Iransans");
		// The name read from settings, plus ".ttf", must match a font file in assets.
		typeface = Typeface.createFromAsset(getAssets(), fontName + ".ttf");
		size = prefs.getInt("size", 20);
		space = prefs.getInt("space", 2);
		color = prefs.getInt("color", Color.rgb(233, 244, 255));
		colorha = prefs.getInt("colorha", Color.BLACK);
		verseText.setTextSize(size);
		// With the default spacing of 2, lines are twice their normal height plus 2 pixels.
		verseText.setLineSpacing(space, 2.0f);
		verseText.setTypeface(typeface);
		verseText.setTextColor(colorha);
		verseText.setBackgroundColor(color);

		// The screen stays on by default; saving false for this key turns that off.
		keepScreenOn = prefs.getBoolean("rushan?", true);
		if (keepScreenOn) {
			getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Previous Button Click
		previousButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(o28.this,
						o27.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		// Next Button Click
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(o28.this,
						o29.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});

		player.setOnCompletionListener(new OnCompletionListener() {
			// While looping is on, MediaPlayer never calls this, so o29 opens automatically only
			// when repeat is off.
			@Override
			public void onCompletion(MediaPlayer arg0) {
				Intent i = new Intent(o28.this,
						o29.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});

		// Call Listener
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Pauses when the phone rings; it never restarts playback afterwards.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					player.pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		// Can be null without a telephony service; registration lasts until onDestroy sets
		// LISTEN_NONE.
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// Starts only after the completion and call listeners are set, so both events are covered
		// from the first sample.
		player.start();

		statusText = (TextView) findViewById(R.id.txtStatee);
		statusText.setText("playing...");
	}

	public void getInit() {
		seekBar = (SeekBar) findViewById(R.id.seekBar11);
		// The player comes back prepared, so its duration is readable immediately; the seek bar's
		// maximum is the track length in milliseconds.
		player = MediaPlayer.create(this, R.raw.o28);
		pauseButton = (ImageView) findViewById(R.id.image44);
		playButton = (ImageView) findViewById(R.id.image33);
		seekBar.setMax(player.getDuration());
		pauseButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
	}

	private void initControls() {
		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.seekBar22);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Max equals the number of volume steps of the music stream, so slider position and
			// volume index match.
			volumeSeekbar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onProgressChanged(SeekBar arg0, int progress,
								boolean arg2) {
							// Flag 0 sets the volume silently, with no system panel.
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		TextView statusText = (TextView) findViewById(R.id.txtStatee);

		// image33 starts and image44 pauses playback; other ids do nothing.
		switch (v.getId()) {

		case R.id.image33:
			player.start();
			statusText.setText("playing...");
			break;
		case R.id.image44:
			player.pause();
			statusText.setText("pause");
			break;
		}
	}

	@SuppressLint("DefaultLocale")
	public void seekUpdation() {
		// Sets the bar to the current position and queues updateRunnable, which calls this method
		// again, giving a refresh every 100 ms.
		seekBar.setProgress(player.getCurrentPosition());
		seekHandler.postDelayed(updateRunnable, 100);

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The refresh loop calls setProgress with fromUser false, so only a user drag
				// moves the playback position.
				if (fromUser) {
					player.seekTo(progress);
					seekBar.setProgress(progress);
				}
			}
		});
	}

	Runnable updateRunnable = new Runnable() {

		@SuppressLint({ "DefaultLocale", "NewApi" })
		@Override
		public void run() {
			seekUpdation();
			finalTime = player.getDuration();
			startTime = player.getCurrentPosition();

			// Splits milliseconds into minutes and leftover seconds, unpadded: 125000 ms is 2
			// minutes and 125 − 120 = 5 seconds, shown as "2 : 5 ".
			durationText.setText(String.format(
					"%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) finalTime))));

			positionText.setText(String.format(
					"%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime)
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) startTime))));
		}

	};

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			player.seekTo(progress);
			seekBar.setProgress(progress);
		}
	}

	@Override
	public void onBackPressed() {
		// Halts playback, then exits the process rather than going back.
		player.stop();
		System.exit(0);
	}


	/**
	 * Set in onCreate; onDestroy needs the same instance to stop call updates.
	 */
	PhoneStateListener phoneStateListener;

	@Override
	protected void onDestroy() {
		// A recreated screen (on a rotation, say) starts its own player: this one's player,
		// timer and call listener end with it.
		seekHandler.removeCallbacks(updateRunnable);
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		// Comes after removing the timer and the call listener, so neither can reach the released
		// player.
		player.release();
		super.onDestroy();
	}
}
