/*
 * Shows one recitation text and plays its matching raw track, styling the text from saved
 * preferences and offering play, pause, repeat, seek, volume and share controls. In onCreate,
 * initControls wires the volume bar, getInit builds the player and sets the seek bar range in
 * milliseconds, and seekUpdation begins a loop with run that redraws progress and time labels
 * about every 100 ms. All listeners act on the single player field, which therefore has to exist
 * first. Leaving by next, previous or track completion starts another screen and ends the process;
 * onDestroy tears down the loop, call listener and player.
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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class o11 extends Activity implements View.OnClickListener {

	ImageView nextButton, alarm, esht, previousButton, repeatButton, play_button,
			pause_button;
	/**
	 * Screen-on preference loaded in onCreate; an unset value is treated as on.
	 */
	boolean rushan;
	/**
	 * color fills the verse background, colorha colors its text, size is the text size in sp, and
	 * space adds line spacing in pixels.
	 */
	public int color, colorha, size, space;
	String font;
	SeekBar seek_bar;
	/**
	 * Built on the main thread together with the activity, so the ticks of run may update views;
	 * seekUpdation reposts run each time.
	 */
	Handler seekHandler = new Handler();
	TextView labelTwo, labelThree, labelFour, statusText, elapsedText,
			durationText;
	private SharedPreferences preferences;
	/**
	 * Position and length in milliseconds, reread on every tick and only used to format the
	 * elapsed and total labels.
	 */
	private double startTime = 0;

	private double finalTime = 0;
	private MediaPlayer player;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	/**
	 * Tracks the player's looping state; the repeat button is the only place that changes it.
	 */
	private boolean isRepeat = false;
	TextView verseText;
	Typeface my_font;

	@Override
	@SuppressLint("NewApi")

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);
		String my_message = getString(R.string.string_o11);
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		elapsedText = (TextView) findViewById(R.id.textVo);
		durationText = (TextView) findViewById(R.id.textVp);
		tv1.setText(my_message);
		verseText = (TextView) findViewById(R.id.taj1);
		verseText.setText(R.string.o11);

		// Volume keys now adjust the music stream, which is also the stream the volume seek bar
		// controls.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// getInit must run before seekUpdation and before the listeners set below, because it
		// creates the player and seek bar they all use.
		initControls();
		getInit();
		seekUpdation();
		nextButton = (ImageView) findViewById(R.id.nexno);
		previousButton = (ImageView) findViewById(R.id.preno);
		esht = (ImageView) findViewById(R.id.esht);
		repeatButton = (ImageView) findViewById(R.id.rep);
		repeatButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The flag, the player's looping and the icon are switched together on each tap.
				// With looping on, the track restarts instead of completing, so the completion
				// listener does not advance.
				if (isRepeat == true) {

					isRepeat = false;
					Toast.makeText(getApplicationContext(), "تکرار خاموش شد",
							Toast.LENGTH_SHORT).show();
					player.setLooping(false);
					repeatButton.setImageResource(R.drawable.repoff);

				} else {

					isRepeat = true;
					Toast.makeText(getApplicationContext(), "تکرار روشن شد",
							Toast.LENGTH_SHORT).show();
					player.setLooping(true);
					repeatButton.setImageResource(R.drawable.repon);
				}

			}
		});
		esht.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Writes the raw track in 1 KB chunks to a file at the external storage root,
				// which the share intent then refers to.
				File outFile = new File(
						Environment.getExternalStorageDirectory(),
						"o11.mp3");
				try (InputStream in = getResources().openRawResource(
							R.raw.o11);
						FileOutputStream out = new FileOutputStream(outFile)) {
					byte[] buff = new byte[1024];
					int len;
					while ((len = in.read(buff)) > 0) {
						out.write(buff, 0, len);
					}
				} catch (IOException e) {
					// If copying fails, a toast is shown and the handler returns before any
					// chooser opens.
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					return;
				}

				Uri contentUri = FileProvider
						.getUriForFile(
								getApplicationContext(),
						"qari.abdulbasit.tilawatquran.fileprovider",
						new File(
								Environment
										.getExternalStorageDirectory(),
								"/o11.mp3"));
				Intent shareIntent = new Intent(
						Intent.ACTION_SEND);
				shareIntent.setType("audio/*");
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
				} else {
					shareIntent
							.putExtra(Intent.EXTRA_STREAM,
									Uri.parse("file://"
											+ Environment
													.getExternalStorageDirectory()
											+ "/"
											+ "o11.mp3"));
				}
				startActivity(Intent.createChooser(shareIntent,
						"اشتراک صدا"));

			
			}
		});

		// Load Values from Shared Preferences
		preferences = getApplicationContext().getSharedPreferences("setting",
				Context.MODE_PRIVATE);

		// The stored font name is the base name of a .ttf asset; with nothing stored the default
		// name applies.
		font = preferences.getString("font?", "Iransans");
		my_font = Typeface.createFromAsset(
				getAssets(), font + ".ttf");
		size = preferences.getInt("size", 20);
		space = preferences.getInt("space", 2);
		color = preferences.getInt("color", Color.rgb(233, 244, 255));
		colorha = preferences.getInt("colorha", Color.BLACK);
		verseText.setTextSize(size);
		// Line height becomes double the normal height plus space pixels, so the default 2 gives
		// double spacing plus 2 px.
		verseText.setLineSpacing(space, 2);
		verseText.setTypeface(my_font);
		verseText.setTextColor(colorha);
		verseText.setBackgroundColor(color);

		// The window stays awake unless the saved flag is false; no saved flag counts as true.
		rushan = preferences.getBoolean("rushan?", true);
		if (rushan) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Previous
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts o10, then System.exit ends the process.
				Intent i = new Intent(o11.this,
						o10.class);

				startActivity(i);
				System.exit(0);
				player.pause();

			}

		});
		// Starts o12, then ends the process.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(o11.this, o12.class);

				startActivity(i);
				System.exit(0);
				player.pause();
			}
			
		});
		// Fires only when the track ends without looping, and advances to o12 like the next
		// button.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent i = new Intent(o11.this,
						o12.class);

				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});

		// The track begins playing once setup is done, and the status label reflects it.
		player.start();
		statusText = (TextView) findViewById(R.id.txtStatee);
		statusText.setText("playing...");
		// Pause playback when the phone rings
		phoneStateListener = new PhoneStateListener() {
			// Ringing is the only state that pauses; playback is not resumed later, so play must
			// be tapped again.
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Any other call state leaves playback unchanged.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// Phone is ringing; call the pause() method.
					player.pause();

				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// Registration happens only when the telephony service exists; onDestroy removes the
		// listener under the same check.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {

			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	public void getInit() {

		seek_bar = (SeekBar) findViewById(R.id.seekBar11);
		// MediaPlayer.create hands back a prepared player, so its duration is available right
		// away; using it as the seek bar max makes progress equal to playback position in ms.
		player = MediaPlayer.create(this, R.raw.o11);

		pause_button = (ImageView) findViewById(R.id.image44);
		play_button = (ImageView) findViewById(R.id.image33);

		seek_bar.setMax(player.getDuration());
		pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);

	}

	/** Initialize the SeekBar of volume level */
	private void initControls() {

		// Exceptions while wiring the volume bar are printed and ignored, so setup carries on.
		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.seekBar22);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Range equals the music stream's volume steps, starting from its current level.
			volumeSeekbar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onStopTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar arg0) {
						}

						/* Set the music volume from the progress of the volume seek bar */
						@Override
						public void onProgressChanged(SeekBar arg0,
								int progress, boolean arg2) {

							// Sets the music volume to the bar value on every change; flags 0
							// keeps the system volume panel hidden.
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {

		// Shared by the play and pause icons from getInit; other ids fall through and do nothing.
		TextView statusText = (TextView) findViewById(R.id.txtStatee);
		switch (view.getId()) {
		case R.id.image33:

			player.start();
			statusText.setText("playing...");

			break;
		case R.id.image44:

			player.pause();
			statusText.setText("pause");

			break;

		default:
			break;
		}

	}

	public void seekUpdation() {

		// Runs once from onCreate and then from every tick of run: it matches the bar to the
		// player, queues the next tick 100 ms later and sets a new listener.
		seek_bar.setProgress(player.getCurrentPosition());
		seekHandler.postDelayed(run, 100);
		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seek_bar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seek_bar) {
			}

			@Override
			public void onProgressChanged(SeekBar seek_bar, int progress,
					boolean fromUser) {
				// Seeking happens only for user drags; the loop's own setProgress arrives with
				// fromUser false, so there is no seek loop.
				if (fromUser) {

					player.seekTo(progress);

					seek_bar.setProgress(progress);

				}
			}
		});

	}

	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {

			player.seekTo(progress);

			seekBar.setProgress(progress);

		}
	}

	/**
	 * Each tick first schedules the next through seekUpdation, then rebuilds both time labels from
	 * the player.
	 */
	Runnable run = new Runnable() {

		@SuppressLint("NewApi")
		@Override
		public void run() {

			seekUpdation();
			// Format is minutes and remaining seconds: 65000 ms gives toMinutes 1 and toSeconds
			// 65, less 60 leaves 5, displayed as "1 : 5 " without zero padding.
			finalTime = player.getDuration();
			startTime = player.getCurrentPosition();
			// Display the duration values from the finalTime of the mp3
			durationText.setText(String.format("%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) finalTime))));
			// Display the elapsed time while playing
			elapsedText.setText(String.format("%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes((long) startTime))));

		}
	};

	@Override
	public void onBackPressed() {
		// Back stops the player, then System.exit ends the whole process instead of just this
		// screen.
		player.stop();
		System.exit(0);	}
	


	/**
	 * Held as a field so onDestroy can unregister the exact instance registered in onCreate.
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
		// The player is unusable after release, so the tick and call listener are removed before
		// it.
		player.release();
		super.onDestroy();
	}
}
