/*
 * Plays one bundled recitation track while showing its text, styled from saved settings, with
 * play, pause, repeat, seek, volume and share controls. onCreate wires the volume bar, then
 * getInit creates the player and sizes the seek bar in milliseconds, then seekUpdation starts a
 * handler loop with run that moves the seek bar and refreshes the elapsed and total times about
 * every 100 ms. Every listener shares the one player field, so it must exist before any of them
 * can fire. The next and previous buttons, or the end of the track, open another screen and end
 * the process. onDestroy stops the loop, the call listener and the player.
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

public class o10 extends Activity implements View.OnClickListener {

	ImageView nextButton, alarm, esht, previousButton, repeatButton, play_button,
			pause_button;
	/**
	 * Keep-screen-on setting read from preferences in onCreate; a missing entry counts as on.
	 */
	boolean rushan;
	/**
	 * color is the verse background and colorha the verse text color; size is the text size in sp
	 * and space the extra line spacing in pixels.
	 */
	public int color, colorha, size, space;
	String font;
	SeekBar seek_bar;
	/**
	 * Created with the activity on the main thread, so run executes there and may touch the views;
	 * run reposts itself through seekUpdation.
	 */
	Handler seekHandler = new Handler();
	TextView labelTwo, labelThree, labelFour, statusText, elapsedText,
			durationText;
	private SharedPreferences preferences;
	/**
	 * Current position and total length in milliseconds, refreshed on each tick of run and used
	 * only to format the two time labels.
	 */
	private double startTime = 0;

	private double finalTime = 0;
	private MediaPlayer player;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	/**
	 * Kept equal to the player's looping flag; only the repeat button changes either.
	 */
	private boolean isRepeat = false;
	TextView verseText;
	Typeface my_font;

	@Override
	@SuppressLint("NewApi")

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);
		String my_message = getString(R.string.string_o10);
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		elapsedText = (TextView) findViewById(R.id.textVo);
		durationText = (TextView) findViewById(R.id.textVp);
		tv1.setText(my_message);
		verseText = (TextView) findViewById(R.id.taj1);
		verseText.setText(R.string.o10);

		// The hardware volume keys then move the music stream, the same stream the volume seek bar
		// sets.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Order matters: getInit creates the player and seek bar that seekUpdation and every
		// listener below use, so it must run before them.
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
				// Each tap flips the flag and the player's looping together and swaps the icon, so
				// all three stay in step. While looping, the player restarts instead of
				// completing, so the completion listener below does not open the next screen.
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

				// Copies the raw track, 1 KB at a time, to a file at the root of external storage;
				// the share intent below points at that file.
				File outFile = new File(
						Environment.getExternalStorageDirectory(),
						"o10.mp3");
				try (InputStream in = getResources().openRawResource(
							R.raw.o10);
						FileOutputStream out = new FileOutputStream(outFile)) {
					byte[] buff = new byte[1024];
					int len;
					while ((len = in.read(buff)) > 0) {
						out.write(buff, 0, len);
					}
				} catch (IOException e) {
					// A failed copy shows a toast and returns, so no chooser opens for a missing
					// or partial file.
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
								"/o10.mp3"));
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
											+ "o10.mp3"));
				}
				startActivity(Intent.createChooser(shareIntent,
						"اشتراک صدا"));

			
			}
		});

		// Load Values from Shared Preferences
		preferences = getApplicationContext().getSharedPreferences("setting",
				Context.MODE_PRIVATE);

		// The saved font name selects a .ttf file in assets; when nothing is saved, the default
		// name is used.
		font = preferences.getString("font?", "Iransans");
		my_font = Typeface.createFromAsset(
				getAssets(), font + ".ttf");
		size = preferences.getInt("size", 20);
		space = preferences.getInt("space", 2);
		color = preferences.getInt("color", Color.rgb(233, 244, 255));
		colorha = preferences.getInt("colorha", Color.BLACK);
		verseText.setTextSize(size);
		// Spacing is twice the normal line height plus space pixels; with the default of 2 that is
		// double spacing plus 2 px.
		verseText.setLineSpacing(space, 2);
		verseText.setTypeface(my_font);
		verseText.setTextColor(colorha);
		verseText.setBackgroundColor(color);

		rushan = preferences.getBoolean("rushan?", true);
		if (rushan) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Previous
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens o9, then System.exit ends the whole process.
				Intent i = new Intent(o10.this,
						o9.class);

				startActivity(i);
				System.exit(0);
				player.pause();

			}

		});
		// Opens o11, which plays its own raw track on the same layout, then ends the process.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(o10.this, o11.class);

				startActivity(i);
				System.exit(0);
				player.pause();
			}
			
		});
		// Runs when the track ends with looping off, moving on to o11 the same way the next button
		// does.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent i = new Intent(o10.this,
						o11.class);

				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});

		// Playback starts as soon as the screen is built, and the status label is set to match.
		player.start();
		statusText = (TextView) findViewById(R.id.txtStatee);
		statusText.setText("playing...");
		// Pause playback when the phone rings
		phoneStateListener = new PhoneStateListener() {
			// Only ringing pauses; nothing resumes afterwards, so the track stays paused until
			// play is tapped.
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Other call states leave playback as it is.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					// Phone is ringing; call the pause() method.
					player.pause();

				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		// The listener is registered only if a telephony service exists; onDestroy unregisters it
		// under the same check.
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null) {

			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	public void getInit() {

		seek_bar = (SeekBar) findViewById(R.id.seekBar11);
		// MediaPlayer.create returns a prepared player, so getDuration is valid at once; with the
		// max set to the duration in ms, seek bar progress equals playback position in ms.
		player = MediaPlayer.create(this, R.raw.o10);

		pause_button = (ImageView) findViewById(R.id.image44);
		play_button = (ImageView) findViewById(R.id.image33);

		seek_bar.setMax(player.getDuration());
		pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);

	}

	/** Initialize the SeekBar of volume level */
	private void initControls() {

		// Any exception while wiring the volume bar is printed and swallowed, so onCreate still
		// continues.
		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.seekBar22);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The bar's range is the music stream's volume steps, and it starts at the current
			// level.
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

							// Each move sets the music volume to the bar value; flags 0 means no
							// system volume panel is shown.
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

		// Handles the play and pause icons registered in getInit; any other id does nothing.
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

		// Called once from onCreate and again on every tick of run; each call syncs the bar to the
		// player, posts the next tick 100 ms later and attaches a fresh listener.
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
				// Only drags by the user seek; the loop's own setProgress reports fromUser as
				// false, so it never feeds back into seekTo.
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
	 * One tick: seekUpdation schedules the next tick first, then both time labels are rebuilt from
	 * the player.
	 */
	Runnable run = new Runnable() {

		@SuppressLint("NewApi")
		@Override
		public void run() {

			seekUpdation();
			// Labels show whole minutes and leftover seconds: for 125000 ms, toMinutes gives 2 and
			// toSeconds 125, less 120 leaves 5, shown as "2 : 5 " with no zero padding.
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
		// Back stops playback, then System.exit ends the process rather than only closing this
		// screen.
		player.stop();
		System.exit(0);	
	
	
	}


	/**
	 * Kept as a field so onDestroy unregisters the same instance that onCreate registered.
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
		// After release the player may not be used, which is why the handler tick and the call
		// listener are removed first.
		player.release();
		super.onDestroy();
	}
}
