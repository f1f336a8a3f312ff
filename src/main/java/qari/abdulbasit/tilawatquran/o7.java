/*
 * Plays the bundled track o7 beside its text, with a position bar, a volume bar and play, pause,
 * repeat and share controls. After the volume bar is set up, getInit creates the prepared player
 * that every later step uses; seekUpdation then starts a loop in which run and seekUpdation post
 * each other every 100 ms to move the bar and refresh the elapsed and total time labels. A call
 * listener pauses playback on an incoming call. onDestroy removes the loop's callback, drops the
 * call listener and releases the player, so nothing keeps working on a screen that is gone.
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

/**
 * One recitation screen. It plays raw audio o7 and shows its text with the user's saved styling.
 * It opens o6 or o8 from the previous and next buttons, and opens o8 when playback completes.
 */
public class o7 extends Activity implements OnClickListener {

	ImageView nextButton;
	ImageView previousButton;
	ImageView shareButton;
	ImageView repeatButton;

	/**
	 * The one player for this screen, set by getInit and read by every listener, the update loop
	 * and onDestroy.
	 */
	private MediaPlayer player;
	ImageView pause_button, play_button;
	SeekBar seek_bar;
	/**
	 * Shows string o7 and takes the saved font, size, spacing and colours.
	 */
	TextView verseText;
	TextView labelTwo;
	TextView labelThree;
	TextView labelFour;
	TextView statusText;
	TextView elapsedText;
	TextView durationText;
	/**
	 * Created on the main thread along with the activity, so the posted run may update views.
	 */
	Handler seekHandler = new Handler();
	public int color, colorha;
	/**
	 * Current position and track length in milliseconds, read from the player on each tick.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	private SharedPreferences preferences;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	Typeface my_font;
	ImageView alarmButton;
	private boolean isRepeat = false;
	/**
	 * Read from the "rushan?" preference; when true the window keeps the screen awake.
	 */
	boolean keepScreenOn;
	public int size, space;
	String font;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Layout ba1 is also used by o6, so the ids found below have to exist in it.
		setContentView(R.layout.ba1);

		// set title
		String my_message = getString(R.string.string_o7);
		TextView titleTextView = (TextView) findViewById(R.id.textView1);
		elapsedText = (TextView) findViewById(R.id.textVo);
		durationText = (TextView) findViewById(R.id.textVp);
		titleTextView.setText(my_message);

		verseText = (TextView) findViewById(R.id.taj1);
		verseText.setText(R.string.o7);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// getInit must come before seekUpdation, which reads the player's position and the seek
		// bar right away.
		initControls();
		getInit();
		seekUpdation();

		nextButton = (ImageView) findViewById(R.id.nexno);
		previousButton = (ImageView) findViewById(R.id.preno);
		shareButton = (ImageView) findViewById(R.id.esht);
		repeatButton = (ImageView) findViewById(R.id.rep);

		repeatButton.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// isRepeat mirrors the player's looping flag. MediaPlayer does not report
				// completion while looping, so the move to o8 below happens only with repeat off.
				if (isRepeat) {
					isRepeat = false;
					Toast.makeText(getApplicationContext(), "تکرار خاموش شد",
							Toast.LENGTH_SHORT).show();

					player.setLooping(false);
					repeatButton.setImageResource(R.drawable.repoff);
				} else {
					// make repeat to true
					isRepeat = true;
					Toast.makeText(getApplicationContext(), "تکرار روشن شد",
							Toast.LENGTH_SHORT).show();
					player.setLooping(true);
					repeatButton.setImageResource(R.drawable.repon);
				}
			}
		});

		// share audio
		shareButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {

				try (InputStream mSoundFile = getResources().openRawResource(
						R.raw.o7); // path to raw folder in res
						FileOutputStream mOutputStream = new FileOutputStream(
						new File(Environment.getExternalStorageDirectory(),
								"o7" + ".mp3"))) {// path to sdcard and name
												// of the mp3 file
					// Copies the bundled audio to o7.mp3 on external storage in 1024-byte chunks,
					// replacing any earlier copy. read returns -1 at the end of the stream, which
					// ends the loop.
					byte[] buffer = new byte[1024];
					int size;
					while ((size = mSoundFile.read(buffer)) > 0) {
						mOutputStream.write(buffer, 0, size);
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					return;
				}

				// The FileProvider authority must match the one the app registers; this content
				// URI goes out only on API 24 (N) and up.
				Uri uri = FileProvider.getUriForFile(
						getApplicationContext(),
						"qari.abdulbasit.tilawatquran.fileprovider",
						new File(Environment.getExternalStorageDirectory(),
								"/o7" + ".mp3"));
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("audio/*");
				// Grants the receiving app read access to the content URI, which it could not open
				// otherwise.
				sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// For new devices
					sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					// For older devices
					sharingIntent.putExtra(Intent.EXTRA_STREAM,
							Uri.parse("file://"
									+ Environment
											.getExternalStorageDirectory()
									+ "/o7.mp3"));
				}

				startActivity(Intent.createChooser(sharingIntent,
						"اشتراک صدا"));
			}
		});

		// Setting
		preferences = getApplicationContext().getSharedPreferences("setting",
				Activity.MODE_PRIVATE);
		// ".ttf" is appended to the saved name, so it must name an asset font; the default loads
		// Iransans.ttf.
		font = preferences.getString("font?", "Iransans");
		my_font = Typeface.createFromAsset(getAssets(), font + ".ttf");
		size = preferences.getInt("size", 20);
		space = preferences.getInt("space", 2);
		// color fills the text's background and colorha colours the text, with defaults rgb(233,
		// 244, 255) and black.
		color = preferences.getInt("color", Color.rgb(233, 244, 255));
		colorha = preferences.getInt("colorha", Color.rgb(0, 0, 0));
		verseText.setTextSize(size);
		// Each line gets twice its normal height plus space pixels, so size 20 and space 2 give
		// double-spaced 20 sp text with 2 px extra per line.
		verseText.setLineSpacing(space, 2);
		verseText.setTypeface(my_font);
		verseText.setTextColor(colorha);
		verseText.setBackgroundColor(color);

		keepScreenOn = preferences.getBoolean("rushan?", true);

		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// button previous clicked
		previousButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				// Asks the system to open o6, then ends this process with System.exit.
				Intent i = new Intent(o7.this,
						o6.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		// button next clicked
		nextButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				Intent i = new Intent(o7.this,
						o8.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		// When player is complete
		player.setOnCompletionListener(new OnCompletionListener() {

			// Moves on to o8 and ends this process as soon as the track finishes.
			public void onCompletion(MediaPlayer mp) {
				Intent i = new Intent(o7.this,
						o8.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});

		// Pause mp3 if there is an incoming call
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Ringing is the only state handled; nothing restarts playback afterwards.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// Incoming call: Pause music
					player.pause();
				}

				super.onCallStateChanged(state, incomingNumber);
			}

		};
		// With no telephony service returned, no listener is registered and the screen still
		// works.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// Started only after the completion listener is in place, so reaching the end always
		// triggers the move to o8.
		player.start();

		// set status
		statusText = (TextView) findViewById(R.id.txtStatee);
		statusText.setText("playing...");

	}

	public void getInit() {

		seek_bar = (SeekBar) findViewById(R.id.seekBar11);
		// create hands back a prepared player, so its duration can size the seek bar at once.
		player = MediaPlayer.create(this, R.raw.o7);
		pause_button = (ImageView) findViewById(R.id.image44);
		play_button = (ImageView) findViewById(R.id.image33);

		// A range in milliseconds lets a progress value go straight to seekTo.
		seek_bar.setMax(player.getDuration()); 
		pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);
	}

	// for volume seek bar controler
	private void initControls() {
		try {

			volumeSeekbar = (SeekBar) findViewById(R.id.seekBar22);

			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The range equals the music stream's volume index range, so progress is used as a
			// volume index unchanged.
			volumeSeekbar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar
					.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// Flag 0 sets the volume silently, without the system volume panel.
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View view) {

		TextView statusText = (TextView) findViewById(R.id.txtStatee);

		// image33 starts playback and image44 pauses it; getInit routed both buttons here.
		switch (view.getId()) {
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

	public void seekUpdation() {
	
		// Moves the bar to the player's position, so it follows playback.
		seek_bar.setProgress(player.getCurrentPosition());
		// Schedules run, which calls back here; together they tick about every 100 ms.
		seekHandler.postDelayed(run, 100);
		seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seek_bar) {
			}

			public void onStartTrackingTouch(SeekBar seek_bar) {
			}

			public void onProgressChanged(SeekBar seek_bar, int progress,
					boolean fromUser) {
				// Progress set by the tick arrives with fromUser false, so only a user drag moves
				// the player.
				if (fromUser) {
					player.seekTo(progress);
					seek_bar.setProgress(progress);
				}
			}
		});
	}

	Runnable run = new Runnable() {

		@SuppressLint("NewApi")
		public void run() {
			// Posts the next tick first, so the loop keeps going until onDestroy removes run.
			seekUpdation();
			finalTime = player.getDuration();
			startTime = player.getCurrentPosition();
			
			// Whole minutes, then the leftover seconds without padding: 61500 ms gives 1 minute
			// and 61 − 60 = 1 second, so "1 : 1 ".
			durationText.setText(String.format(
					"%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes((long) finalTime))));
			elapsedText.setText(String.format(
					"%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes((long) startTime))));
		}
	};

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			player.seekTo(progress);
			seekBar.setProgress(progress);

		}
	}

	@Override
	public void onBackPressed() {
		// Stops playback and ends the process instead of going back to an earlier screen.
		player.stop();
		System.exit(0);
	}

	/**
	 * Held in a field so onDestroy can unregister the same listener object.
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
		player.release();
		super.onDestroy();
	}
}
