/*
 * Plays one bundled recording (raw resource o4) on a screen that also shows a text resource, with
 * play and pause, a position bar refreshed every 100 ms, a media-volume bar, a loop toggle and a
 * share action that copies the audio to external storage. onCreate wires it all: initControls and
 * getInit set up the volume bar and the player, then seekUpdation starts the timer loop, and
 * playback begins at the end. The player field is shared by the button listeners, the timer
 * Runnable, the call listener and the lifecycle methods. Next and track end open o5 and previous
 * opens o3, each followed by System.exit(0).
 */
package qari.abdulbasit.tilawatquran;

import static android.graphics.Color.rgb;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.MINUTES;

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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class o4 extends Activity implements OnClickListener {

	/**
	 * Created while the activity is constructed, so it posts run to the UI thread and the timer
	 * can update views directly.
	 */
	Handler seekHandler = new Handler();
	public int colorha, size, space, color;
	private SharedPreferences preferences;
	/**
	 * Position and length in milliseconds, refreshed from the player on every timer tick and cast
	 * to long for the minute and second split in run.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;

	/**
	 * Mirrors the player's looping flag so one button can toggle it; false matches a newly created
	 * MediaPlayer.
	 */
	private boolean isRepeat = false;
	String font;
	Typeface my_font;
	ImageView previousButton, alarm, shareButton, repeatButton, nextButton;
	TextView statusText, verseView, spareTextViewTwo, spareTextViewThree,
			spareTextViewFour, currentTimeView, totalTimeView;
	SeekBar seek_bar;
	ImageView play_button;
	ImageView pause_button;
	/**
	 * Created in getInit and released in onDestroy; every playback control goes through this
	 * single instance.
	 */
	private MediaPlayer player;
	boolean rushan;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);
		String my_message = getString(R.string.string_o4);
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		currentTimeView = (TextView) findViewById(R.id.textVo);
		totalTimeView = (TextView) findViewById(R.id.textVp);
		tv1.setText(my_message);
		verseView = (TextView) findViewById(R.id.taj1);
		verseView.setText(R.string.o4);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Keep this order: getInit creates player and finds seek_bar, and seekUpdation reads both,
		// so calling it first would throw a NullPointerException.
		initControls();
		getInit();
		seekUpdation();
		nextButton = (ImageView) findViewById(R.id.nexno);
		previousButton = (ImageView) findViewById(R.id.preno);
		shareButton = (ImageView) findViewById(R.id.esht);
		repeatButton = (ImageView) findViewById(R.id.rep);
		repeatButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// While looping is on, MediaPlayer replays the track instead of completing, so the
				// completion listener below does not advance until repeat is switched off.
				if (isRepeat) {
					isRepeat = false;
					Toast.makeText(getApplicationContext(),
							"تکرار خاموش شد", Toast.LENGTH_SHORT).show();
					player.setLooping(false);
					repeatButton.setImageResource(R.drawable.repoff);
				} else {
					isRepeat = true;
					Toast.makeText(getApplicationContext(),
							"تکرار روشن شد", Toast.LENGTH_SHORT).show();
					player.setLooping(true);
					repeatButton.setImageResource(R.drawable.repon);
				}
			}
		});
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Copies the raw audio to o4.mp3 at the external storage root so the receiving app
				// has a real file to read; try-with-resources closes both streams even when a
				// write fails.
				try (InputStream in = getResources().openRawResource(R.raw.o4);
						FileOutputStream out = new FileOutputStream(new File(
							Environment.getExternalStorageDirectory(), "o4.mp3"))) {
					byte[] buff = new byte[1024];
					int read = 0;
					// read returns how many bytes it filled, up to 1024, or -1 at the end, and
					// only that many are written: a 2500-byte resource goes out as 1024, 1024 and
					// 452.
					while ((read = in.read(buff)) > 0) {
						out.write(buff, 0, read);
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					// Returns before building the intent, so no share is offered for a copy that
					// failed.
					return;
				}
				Uri uri = FileProvider.getUriForFile(
						getApplicationContext(),
						"qari.abdulbasit.tilawatquran.fileprovider",
						new File(Environment.getExternalStorageDirectory(),
								"/o4.mp3"));

				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("audio/*");
				share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					share.putExtra(Intent.EXTRA_STREAM, uri);
				} else {
					share.putExtra(
							Intent.EXTRA_STREAM,
							Uri.parse("file://"
									+ Environment
											.getExternalStorageDirectory()
									+ "/o4.mp3"));
				}
				startActivity(Intent.createChooser(share, "اشتراک صدا"));
			}
		});

		// Missing keys fall back to font Iransans (loaded as the asset Iransans.ttf), size 20,
		// spacing 2, background rgb(233, 244, 255) and black text; the keys "font?" and "rushan?"
		// include the question mark, so whatever stores them must use the exact same strings.
		preferences = getApplicationContext().getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		font = preferences.getString(
				"font?", "Iransans");
		my_font = Typeface.createFromAsset(getAssets(), font + ".ttf");
		size = preferences.getInt(
				"size", 20);
		space = preferences.getInt(
				"space", 2);
		color = preferences.getInt(
				"color", rgb(233, 244, 255));
		colorha = preferences.getInt(
				"colorha", Color.BLACK);
		verseView.setTextSize(size);
		// Line height is the normal height times 2 plus space pixels: with the default 2, each
		// line is double height plus 2 px.
		verseView.setLineSpacing(space, 2);
		verseView.setTypeface(my_font);
		verseView.setTextColor(colorha);
		verseView.setBackgroundColor(color);
		// The screen is kept on unless rushan? is stored as false.
		rushan = preferences.getBoolean("rushan?", true);
		if (rushan) {
			getWindow().addFlags(
					android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		previousButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens o3 and then ends the whole process with System.exit(0).
				Intent i = new Intent(o4.this, o3.class);
				// Starting Intent
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Same hand-off as the previous button, forward to o5.
				Intent i = new Intent(o4.this, o5.class);

				// Starting Intent
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		// Pause playback when the phone rings
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Only the ringing state pauses; nothing resumes playback when the call ends, so
				// the user must press play.
				if (state == TelephonyManager.CALL_STATE_RINGING) {

					player.pause();

				}
				super.onCallStateChanged(state, incomingNumber);
			}

		};
		TelephonyManager mgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registered only when a manager exists; onDestroy makes the matching LISTEN_NONE call
		// with the same listener.
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		// Runs when the track ends with looping off and advances to o5 the same way the next
		// button does.
		player.setOnCompletionListener(new OnCompletionListener() {


			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent i = new Intent(o4.this, o5.class);

				// Starting Intent
				startActivity(i);
				System.exit(0);
				player.pause();

			}
		});
		// MediaPlayer.create already prepared the player in getInit, so start needs no prepare
		// call first.
		player.start();
		statusText = (TextView) findViewById(R.id.txtStatee);
		statusText.setText("playing...");


	}


	/**
	 * Creates the player for raw resource o4 and sets seek_bar's maximum to its duration in
	 * milliseconds, so bar progress and player position share one unit; the play and pause buttons
	 * are routed to this activity's onClick.
	 */
	public void getInit() {
		seek_bar = (SeekBar) findViewById(R.id.seekBar11);
		player = MediaPlayer.create(o4.this, R.raw.o4);
		pause_button = (ImageView) findViewById(R.id.image44);
		play_button = (ImageView) findViewById(R.id.image33);
		seek_bar.setMax(player.getDuration());
		pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);

	}

	/**
	 * Binds the volume bar to the music stream: its range runs from 0 to the stream's maximum
	 * index and it starts at the current index. Any exception during setup is printed and
	 * swallowed, leaving the bar without a listener.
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
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onStopTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onStartTrackingTouch(SeekBar arg0) {
						}

						@Override
						public void onProgressChanged(SeekBar arg0, int progress,
								boolean arg2) {
							// Progress is passed through as the volume index; flags 0 change the
							// volume without showing the system volume panel.
							audioManager.setStreamVolume(
									AudioManager.STREAM_MUSIC, progress, 0);

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles the two buttons registered in getInit: image33 starts or resumes, image44 pauses,
	 * and both write to the txtStatee view that statusText also holds.
	 */
	@Override
	public void onClick(View v) {

		final TextView tv = (TextView) findViewById(R.id.txtStatee);

		switch (v.getId()) {

		case R.id.image33:

			player.start();
			tv.setText("playing...");
			break;

		case R.id.image44:

			player.pause();
			tv.setText("pause");

		}

	}

	/**
	 * Each tick calls seekUpdation, which posts this Runnable again 100 ms later, so the bar and
	 * both time labels refresh about ten times a second until onDestroy removes the callback.
	 */
	Runnable run = new Runnable() {


		@Override
		@SuppressLint("NewApi")
		public void run() {
			seekUpdation();


			finalTime = player.getDuration();
			startTime = player.getCurrentPosition();


			// Splits milliseconds into whole minutes and leftover seconds: 125000 ms gives 2
			// minutes and 125 - 120 = 5 seconds, shown as "2 : 5 " with no zero padding.
			totalTimeView.setText(String.format("%d : %d ", MILLISECONDS.toMinutes((long) finalTime),
					MILLISECONDS.toSeconds((long) finalTime) -
							MINUTES.toSeconds(MILLISECONDS.toMinutes((long) finalTime))));

			currentTimeView.setText(String.format("%d : %d ", MILLISECONDS.toMinutes((long) startTime),
					MILLISECONDS.toSeconds((long) startTime) -
							MINUTES.toSeconds(MILLISECONDS.toMinutes((long) startTime))));
		}
	};

	/**
	 * Moves the bar to the player's position, schedules the next tick and installs the seek
	 * listener again on every call.
	 */
	public void seekUpdation() {


		seek_bar.setProgress(player.getCurrentPosition());

		seekHandler.postDelayed(run, 100);

		seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seek_bar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seek_bar) {
			}

			@Override
			public void onProgressChanged(SeekBar seek_bar, int progress,
										  boolean fromUser) {
				// fromUser is false for the timer's own setProgress calls, so only a drag seeks;
				// progress is already in milliseconds because the bar's maximum is the duration.
				if (fromUser) {
					player.seekTo(progress);
					seek_bar.setProgress(progress);
				}
			}
		});


	}


	/**
	 * Applies the same rule as the listener in seekUpdation to whichever bar is passed in: only
	 * user changes seek the player.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			player.seekTo(progress);
			seekBar.setProgress(progress);
		}
	}

	@Override
	public void onBackPressed() {

		// Stops playback, then ends the process with System.exit(0) instead of the default back
		// handling.
		player.stop();
		System.exit(0);

	}


	/**
	 * Created in onCreate and kept as a field so onDestroy can unregister the same instance.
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
		// Released only after the pending tick is removed above, since run reads the player's
		// duration and position.
		player.release();
		super.onDestroy();
	}
}
