/*
 * Plays one bundled recitation track beside its text, with play, pause, seek, volume, repeat and
 * share controls. onCreate sets up the volume bar in initControls, creates the MediaPlayer and
 * sizes the seek bar in getInit, and starts a 100 ms Handler loop through seekUpdation and run
 * that keeps the seek bar and time labels matched to playback. Text appearance comes from the
 * "setting" preferences. Previous goes to o23, and both next and the end of the track go to o25,
 * each followed by System.exit. The call listener is registered before playback starts, and a
 * ringing call pauses it.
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

public class o24 extends Activity implements OnClickListener {
	ImageView alarmButton,shareButton, repeatButton;
	ImageView nextButton, previousButton;
	boolean keepScreenOn;
	TextView statusText, endTimeText, startTimeText;
	SeekBar seekBar;
	private MediaPlayer mediaPlayer;
	ImageView pauseButton, playButton;

	public int size; // TextView size
	public int space; // Space between lines of TextView
	/**
	 * color becomes the verse background and colorha the verse text color, both ARGB ints loaded
	 * from preferences in onCreate.
	 */
	public int color;
	public int colorha;

	TextView verseText;
	TextView verseTextTwo;
	TextView verseTextThree;
	TextView verseTextFour;
	private SharedPreferences preferences;

	String fontName;
	Typeface typeface;

	/**
	 * Built on the main thread with the activity, so run executes there and can touch views.
	 */
	Handler seekHandler = new Handler();

	/**
	 * Current position and total length in milliseconds, updated on each tick of run.
	 */
	private double startTime = 0;
	private double finalTime = 0;

	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;

	/**
	 * Tracks the player's looping flag; the repeat button toggles both at once.
	 */
	private boolean isRepeat = false;
	/**
	 * One tick of the refresh loop: seekUpdation sets the seek bar and reposts this runnable 100
	 * ms later, so ticks continue until onDestroy removes it.
	 */
	Runnable run = new Runnable() {
		@SuppressLint("NewApi")
		public void run() {
			seekUpdation();

			finalTime = mediaPlayer.getDuration();
			startTime = mediaPlayer.getCurrentPosition();

			// Minutes and remaining seconds, unpadded: 61000 ms gives 1 minute and 61 - 60 = 1
			// second, shown as "1 : 1 ".
			endTimeText
					.setText(String
							.format("%d : %d ",
									TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
									TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
											- TimeUnit.MINUTES
													.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
			startTimeText
					.setText(String
							.format("%d : %d ",
									TimeUnit.MILLISECONDS.toMinutes((long) startTime),
									TimeUnit.MILLISECONDS.toSeconds((long) startTime)
											- TimeUnit.MINUTES
													.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
		}
	};

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);

		String title = getString(R.string.string_o24);
		TextView titleTextView = (TextView) findViewById(R.id.textView1);
		startTimeText = (TextView) findViewById(R.id.textVo);
		endTimeText = (TextView) findViewById(R.id.textVp);
		titleTextView.setText(title);

		verseText = (TextView) findViewById(R.id.taj1);
		verseText.setText(R.string.o24);

		// Volume keys act on the music stream, which the volume bar also controls.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initControls();
		// Must come before seekUpdation and the listeners below, which all depend on the
		// mediaPlayer and seekBar it creates.
		getInit();
		// Starts the refresh loop, which runs until onDestroy.
		seekUpdation();

		nextButton = (ImageView) findViewById(R.id.nexno);
		previousButton = (ImageView) findViewById(R.id.preno);
		shareButton = (ImageView) findViewById(R.id.esht);
		repeatButton = (ImageView) findViewById(R.id.rep);

		repeatButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While looping, the track restarts rather than completing, so the completion
				// handler below stays silent.
				if (isRepeat) {
					isRepeat = false;
					Toast.makeText(getApplicationContext(),
							"تکرار خاموش شد", Toast.LENGTH_SHORT).show();
					mediaPlayer.setLooping(false);
					repeatButton.setImageResource(R.drawable.repoff);
				} else {
					isRepeat = true;
					Toast.makeText(getApplicationContext(), "تکرار روشن شد",
							Toast.LENGTH_SHORT).show();
					mediaPlayer.setLooping(true);
					repeatButton.setImageResource(R.drawable.repon);
				}

			}
		});

		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				{
					try (InputStream myInput = getResources().openRawResource(R.raw.o24);
							FileOutputStream myOutput = new FileOutputStream(
								new File(Environment.getExternalStorageDirectory(),
										"o24.mp3"))) {
						// The raw track is copied to external storage so another app can read it
						// as a file. An IOException is logged and shown, and nothing is shared.
						byte[] buffer = new byte[1024];
						int length;
						// The loop stops when read returns -1 at end of stream; only the bytes
						// actually read, up to 1024, are written each pass.
						while ((length = myInput.read(buffer)) > 0) {
							myOutput.write(buffer, 0, length);
						}
					} catch (IOException e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
						return;
					}

				}
				// A FileProvider content URI for the copied file is built on all versions but used
				// only from Android N on.
				Uri uri = FileProvider.getUriForFile(getApplicationContext(),
						"qari.abdulbasit.tilawatquran.fileprovider",
						new File(Environment.getExternalStorageDirectory(),
								"/o24.mp3"));
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("audio/*");
				// Grants the chosen app read access to the content URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory()
							+ "/o24.mp3"));
				}
				startActivity(Intent.createChooser(intent, "اشتراک صدا"));

			}
		});

		preferences = getApplicationContext().getSharedPreferences("setting",
				Activity.MODE_PRIVATE);

		// Font asset is the stored name plus ".ttf", default Iransans; size defaults to 20 and
		// line spacing to 2, all read once per creation of the screen.
		fontName = preferences.getString("font?", "Iransans");
		typeface = Typeface.createFromAsset(getAssets(), fontName + ".ttf");
		size = preferences.getInt("size", 20);
		space = preferences.getInt("space", 2);
		color = preferences.getInt("color", Color.rgb(233,244,255));
		colorha = preferences.getInt("colorha", Color.BLACK);

		verseText.setTextSize(size);
		// Line height becomes double the normal height plus space pixels, so 2 px extra by
		// default.
		verseText.setLineSpacing(space, 2);
		verseText.setTypeface(typeface);
		verseText.setTextColor(colorha);
		verseText.setBackgroundColor(color);

		
	
		// Screen stays on unless the preference is false, and only while this window is visible.
		keepScreenOn = preferences.getBoolean("rushan?", true);
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

	

		previousButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Asks for o23, then System.exit ends this process, so the rest of the handler
				// does not run.
				Intent i = new Intent(o24.this, o23.class);
				startActivity(i);
				System.exit(0);
				mediaPlayer.pause();

			}
		});

		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same pattern towards o25.
				Intent i = new Intent(o24.this, o25.class);
				startActivity(i);
				System.exit(0);
				mediaPlayer.pause();

			}
		});

		// Runs when the track finishes with repeat off and advances to o25 like the next button.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				
				Intent i = new Intent(o24.this, o25.class);
				startActivity(i);
				System.exit(0);
				mediaPlayer.pause();

			}
		});

		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// A ringing call pauses playback; resuming is left to the play button.
				if (state == TelephonyManager.CALL_STATE_RINGING) {

					mediaPlayer.pause();

				}
				super.onCallStateChanged(state, incomingNumber);

			}

		};

		// Unregistered in onDestroy; the null check skips registration when no telephony service
		// is available.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		// Playback starts automatically once the screen is set up.
		mediaPlayer.start();
		statusText = (TextView) findViewById(R.id.txtStatee);
		statusText.setText("playing...");

	}

	/**
	 * Creates the player for this screen's raw track and gives the seek bar the track length in
	 * milliseconds as its maximum, matching progress to player positions; play and pause clicks go
	 * to onClick.
	 */
	public void getInit() {
		seekBar = (SeekBar) findViewById(R.id.seekBar11);
		mediaPlayer = MediaPlayer.create(this, R.raw.o24);

		pauseButton = (ImageView) findViewById(R.id.image44);
		playButton = (ImageView) findViewById(R.id.image33);


		seekBar.setMax(mediaPlayer.getDuration());

		pauseButton.setOnClickListener(this);
		playButton.setOnClickListener(this);

	}

	/**
	 * Sets the volume bar's range and position from the music stream and writes every change back
	 * with no flags, so no system panel shows; any exception is printed and setup stops there.
	 */
	private void initControls() {
		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.seekBar22);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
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
						public void onProgressChanged(SeekBar arg0,
								int progress, boolean arg2) {
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles the play and pause images only; the status label is looked up again on every click.
	 */
	@Override
	public void onClick(View v) {

		TextView txtstatus = (TextView) findViewById(R.id.txtStatee);

		switch (v.getId()) {
		case R.id.image33:
			mediaPlayer.start();
			txtstatus.setText("playing...");
			
			break;

		case R.id.image44:
			mediaPlayer.pause();
			txtstatus.setText("pause");
			
			break;
		default:
			break;
		}
	}

	public void seekUpdation() {
		// Runs once from onCreate and then on every tick of run, each time replacing the seek bar
		// listener with a new one.
		seekBar.setProgress(mediaPlayer.getCurrentPosition());
		seekHandler.postDelayed(run, 100);
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seek_bar) {
			}

			public void onStartTrackingTouch(SeekBar seek_bar) {
			}

			public void onProgressChanged(SeekBar seek_bar, int progress,
					boolean fromUser) {
				// Only user drags seek the player; updates made by the loop come with fromUser
				// false and are skipped.
				if (fromUser) {
					mediaPlayer.seekTo(progress);

					seek_bar.setProgress(progress);
				}
			}
		});
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			mediaPlayer.seekTo(progress);

			seekBar.setProgress(progress);
		}
	}

	/**
	 * Stops playback and ends the whole process on back.
	 */
	@Override
	public void onBackPressed() {
		mediaPlayer.stop();
		System.exit(0);

	}


	/**
	 * Set in onCreate and held so onDestroy can unregister this exact listener.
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
