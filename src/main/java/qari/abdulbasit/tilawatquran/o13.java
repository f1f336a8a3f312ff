/*
 * Plays one bundled recitation track with its text on screen, and links to o12 before it and o14
 * after it. onCreate sets up the volume bar, creates the player in getInit, starts a timer through
 * seekUpdation and run that updates the position bar and time labels every 100 ms, and styles the
 * text from the shared "setting" preferences. The play, pause, repeat, seek and call handlers all
 * act on the one mediaPlayer field, so getInit must run before them. Leaving the screen by button,
 * by track end or by back exits the process; onDestroy removes the timer and the call listener and
 * releases the player.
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
import android.os.Build;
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

public class o13 extends Activity implements OnClickListener {

	ImageView alarm;
	ImageView nextButton;
	ImageView previousButton;
	ImageView shareButton;
	ImageView pauseButton;
	ImageView playButton;
	ImageView repeatButton;
	SeekBar seekBar;
	/**
	 * Built in getInit from the raw track; the position bar's max is set to its duration, so bar
	 * progress and seekTo values are milliseconds.
	 */
	private MediaPlayer mediaPlayer;
	TextView statusText;
	TextView elapsedText;
	TextView durationText;
	Handler seekHandler = new Handler();
	private SharedPreferences preferences;
	/**
	 * Position and length in milliseconds, reread on each timer tick and used only for the time
	 * labels.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	private SeekBar volumeSeekBar = null;
	private AudioManager audioManager = null;
	/**
	 * Tracks the player's looping state; the repeat button keeps the two in step, and both start
	 * off.
	 */
	private boolean isRepeat = false;
	Typeface typeface;
	String fontName;
	public int size;
	/**
	 * Background colour of the verse text; colorha is its text colour, and both are ARGB ints.
	 */
	public int color;
	public int colorha;
	public int space;
	boolean keepScreenOn;
	TextView verseText;
	TextView labelTwo;
	TextView labelThree;
	TextView labelFour;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);

		final String topString = getString(R.string.string_o13);

		TextView tv_top = (TextView) findViewById(R.id.textView1);

		elapsedText = (TextView) findViewById(R.id.textVo);

		durationText = (TextView) findViewById(R.id.textVp);

		tv_top.setText(topString);

		verseText = (TextView) findViewById(R.id.taj1);

		verseText.setText(R.string.o13);

		// The hardware volume keys then change the music stream, the stream the volume bar also
		// controls.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		initControls();

		// getInit creates the player and the position bar, which seekUpdation and its repeating
		// timer read, so it must come first.
		getInit();
		seekUpdation();

		nextButton = (ImageView) findViewById(R.id.nexno);

		previousButton = (ImageView) findViewById(R.id.preno);

		shareButton = (ImageView) findViewById(R.id.esht);

		repeatButton = (ImageView) findViewById(R.id.rep);

		repeatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// While looping is on, the player restarts at the end instead of reporting
				// completion, so the move to o14 does not happen.
				if (isRepeat) {
					isRepeat = false;
					Toast.makeText(getApplicationContext(),
							"تکرار خاموش شد", Toast.LENGTH_SHORT).show();
					mediaPlayer.setLooping(false);
					repeatButton.setImageResource(R.drawable.repoff);
				} else {

					isRepeat = true;
					Toast.makeText(getApplicationContext(),
							"تکرار روشن شد", Toast.LENGTH_SHORT).show();
					mediaPlayer.setLooping(true);
					repeatButton.setImageResource(R.drawable.repon);
				}
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Copy the raw recitation to external storage so it can be shared
				// Copies the raw track to o13.mp3 at the external storage root, overwriting any
				// earlier copy. The loop ends when read returns -1 at end of stream.
				try (InputStream inputStream = getResources().openRawResource(R.raw.o13);
						FileOutputStream fileOutput = new FileOutputStream(new File(
							Environment.getExternalStorageDirectory(), "o13.mp3"))) {

					byte[] buffer = new byte[1024];
					int size = 0;
					while ((size = inputStream.read(buffer)) > 0) {
						fileOutput.write(buffer, 0, size);
					}
				} catch (IOException e) {

					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					return;
				}
				Uri myUri = FileProvider.getUriForFile(getApplicationContext(),
						"qari.abdulbasit.tilawatquran.fileprovider", new File(Environment.getExternalStorageDirectory(),"/o13.mp3"));
				Intent Sharingintent = new Intent(Intent.ACTION_SEND);
				Sharingintent.setType("audio/*");
				Sharingintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					Sharingintent.putExtra(Intent.EXTRA_STREAM, myUri);
				} else {
					Sharingintent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory() + "/"
							+ "o13.mp3"));
				}
				startActivity(Intent.createChooser(Sharingintent, "اشتراک صدا"));

			}
		});

		// Defaults apply per key: Iransans.ttf from assets, size 20, line space 2, black text on a
		// pale blue background, and the screen kept on.
		preferences = getApplicationContext().getSharedPreferences("setting",
				MODE_PRIVATE);

		fontName = preferences.getString("font?", "Iransans");

		typeface = Typeface.createFromAsset(getAssets(), fontName + ".ttf");

		size = preferences.getInt("size", 20);

		space = preferences.getInt("space", 2);

		color = preferences.getInt("color", Color.rgb(233, 244, 255));

		colorha = preferences.getInt("colorha", Color.BLACK);

		// The size is in scaled pixels, so it follows the system font scale.
		verseText.setTextSize(size);

		// Line height is twice the font's normal height plus space pixels, e.g. 2 × height + 2
		// with the default.
		verseText.setLineSpacing(space, (float) 2.0);

		verseText.setTypeface(typeface);

		verseText.setTextColor(colorha);

		verseText.setBackgroundColor(color);

		keepScreenOn = preferences.getBoolean("rushan?", true);

		if (keepScreenOn) {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		}

		// Opens o12 and then ends the whole process.
		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent nextScreen = new Intent(o13.this,
						o12.class);

				startActivity(nextScreen);
				System.exit(0);
				mediaPlayer.pause();
			}
		});

		// Opens o14 and then ends the process, as the previous button does.
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent nextScreen = new Intent(o13.this,
						o14.class);

				startActivity(nextScreen);
				System.exit(0);
				mediaPlayer.pause();

			}
		});
		// When the track finishes with looping off, this opens o14, matching the next button.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {

				Intent nextScreen = new Intent(o13.this,
						o14.class);

				startActivity(nextScreen);
				System.exit(0);
				mediaPlayer.pause();

			}
		});
		// Playback begins straight away, so the status label starts as playing.
		mediaPlayer.start();
		statusText = (TextView) findViewById(R.id.txtStatee);
		statusText.setText("playing...");
		// Stored in the field so onDestroy can pass the same object with LISTEN_NONE.
		phoneStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				// Playback pauses when a call rings and is not resumed here.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					mediaPlayer.pause();

				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	/**
	 * For example, progress 90000 points 1 minute 30 seconds into the track. The play and pause
	 * buttons are both handled by this activity's onClick.
	 */
	public void getInit() {

		seekBar = (SeekBar) findViewById(R.id.seekBar11);
		mediaPlayer = MediaPlayer.create(o13.this, R.raw.o13);
		pauseButton = (ImageView) findViewById(R.id.image44);
		playButton = (ImageView) findViewById(R.id.image33);

		seekBar.setMax(mediaPlayer.getDuration());
		pauseButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

	}

	/**
	 * The bar's range is 0 to the device's maximum music volume, starting at the current level.
	 * The listener is added after setProgress, so that initial value does not trigger a volume
	 * write. Failures only print a trace.
	 */
	private void initControls() {
		try {
			volumeSeekBar = (SeekBar) findViewById(R.id.seekBar22);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			volumeSeekBar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekBar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekBar
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {

						}

						@Override
						public void onProgressChanged(SeekBar seekBar,
													  int progress, boolean fromUser) {
							// Flag 0 means no system volume panel appears; any change to the bar
							// applies, since fromUser is not checked.
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Pause keeps the position and play continues from it; the status label is fetched again here
	 * and updated to match.
	 */
	@Override
	public void onClick(View v) {
		TextView statusText = (TextView) findViewById(R.id.txtStatee);
		switch (v.getId()) {

			case R.id.image33:
				mediaPlayer.start();
				statusText.setText("playing...");
				break;
			case R.id.image44:

				mediaPlayer.pause();

				statusText.setText("pause");

				break;

		}

	}

	/**
	 * Sets the bar to the current position and posts run after 100 ms. run calls this method
	 * again, so the refresh repeats until onDestroy removes run, and each pass replaces the seek
	 * listener with a new one.
	 */
	public void seekUpdation() {
		seekBar.setProgress(mediaPlayer.getCurrentPosition());
		seekHandler.postDelayed(run, 100);

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

				// Ignoring changes that are not from the user keeps the timer's own progress
				// updates from seeking the player on every tick.
				if (fromUser) {
					mediaPlayer.seekTo(progress);
					seekBar.setProgress(progress);
				}

			}
		});
	}

	/**
	 * One tick: it queues the next tick through seekUpdation, then refreshes both time labels.
	 */
	Runnable run = new Runnable() {

		@SuppressLint("NewApi")
		@Override
		public void run() {
			seekUpdation();

			finalTime = mediaPlayer.getDuration();
			startTime = mediaPlayer.getCurrentPosition();

			// Whole minutes, then the seconds left over: 185000 ms gives 3 and 185 − 180 = 5,
			// printed unpadded as "3 : 5 ".
			durationText.setText(String.format(
					"%d : "

							+ "%d ",

					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
							.toMinutes((long) finalTime))));

			// Same conversion for the position, e.g. 9000 ms gives 0 minutes and 9 seconds, shown
			// as "0 : 9 ".
			elapsedText.setText(String.format(
					"%d : "

							+ "%d ",

					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
							.toMinutes((long) startTime))));

		}

	};

	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		if (fromUser) {
			mediaPlayer.seekTo(progress);
			seekBar.setProgress(progress);
		}

	}

	/**
	 * Back stops playback and exits the process rather than returning to a previous screen.
	 */
	@Override
	public void onBackPressed() {
		mediaPlayer.stop();
		System.exit(0);
	}


	/**
	 * Assigned in onCreate; onDestroy uses it to unregister from call-state updates.
	 */
	PhoneStateListener phoneStateListener;

	@Override
	protected void onDestroy() {
		// A recreated screen (on a rotation, say) starts its own player: this one's player,
		// timer and call listener end with it.
		seekHandler.removeCallbacks(run);
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		mediaPlayer.release();
		super.onDestroy();
	}
}
