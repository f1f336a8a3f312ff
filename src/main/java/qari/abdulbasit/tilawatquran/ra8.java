/*
 * Plays the bundled recitation track ra8 with its text, giving play/pause, repeat, volume, seek
 * and share controls. In onCreate, initControls ties the volume bar to the music stream, getInit
 * creates the player, and seekUpdation begins a 100 ms cycle in which run re-posts itself and
 * updates the time labels. The previous button opens ra7, while the next button and the end of the
 * track open ra9. Text appearance and keep-screen-on are read from the "setting" preferences, and
 * ringing calls pause playback. onDestroy ends the cycle, drops the call listener and releases the
 * player.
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

public class ra8 extends Activity implements View.OnClickListener {

	/**
	 * Built in getInit from the raw resource and shared by all listeners; released in onDestroy.
	 */
	private MediaPlayer player;
	/**
	 * Drives the 100 ms refresh; onDestroy clears its pending run.
	 */
	Handler seekHandler = new Handler();
	SeekBar seek_bar;
	ImageView pause_button, play_button, nex, pre, rep, esht, alarm;
	TextView tx1, tx2, tv, taj1, taj2, taj3, taj4;
	private double startTime = 0;
	private double finalTime = 0;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	private boolean isRepeat = false;
	String font;
	public int size, color, colorha, space;
	private SharedPreferences sp;
	Typeface my_font;
	boolean rushan;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.ba1);
		String my_message = getString(R.string.string_ra8);

		TextView tv1 = (TextView) findViewById(R.id.textView1);
		tx1 = (TextView) findViewById(R.id.textVo);
		tx2 = (TextView) findViewById(R.id.textVp);
		tv1.setText(my_message);

		taj1 = (TextView) findViewById(R.id.taj1);

		taj1.setText(R.string.ra8);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The order is required: seekUpdation uses the seek_bar and player that getInit sets up.
		initControls();
		getInit();
		seekUpdation();

		nex = (ImageView) findViewById(R.id.nexno);
		pre = (ImageView) findViewById(R.id.preno);
		esht = (ImageView) findViewById(R.id.esht);
		rep = (ImageView) findViewById(R.id.rep);

		rep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles repeat and passes the new value to setLooping. A looping player never
				// reports completion, so the jump to ra9 below waits until repeat is off.
				if (isRepeat) {
					isRepeat = false;

					// turn off looping
					Toast.makeText(getApplicationContext(), "تکرار خاموش شد",
							Toast.LENGTH_SHORT).show();
					player.setLooping(isRepeat);

					rep.setImageResource(R.drawable.repoff);
				} else {
					isRepeat = true;

					// turn on looping
					Toast.makeText(getApplicationContext(), "تکرار روشن شد",
							Toast.LENGTH_SHORT).show();
					player.setLooping(isRepeat);
					rep.setImageResource(R.drawable.repon);
				}
			}
		});

		esht.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Writes the raw track out to ra8.mp3 on external storage, 1024 bytes at a time,
				// until read signals the end with -1. The try block closes both streams either
				// way.
				try (InputStream inputStream = getResources().openRawResource(
							R.raw.ra8);
						FileOutputStream fileOutputStream = new FileOutputStream(
							new File(
									Environment.getExternalStorageDirectory(),
									"ra8.mp3"))) {
					byte[] buffer = new byte[1024];
					int length = 0;

					while ((length = inputStream.read(buffer)) > 0) {
						fileOutputStream.write(buffer, 0, length);
					}
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					// A failed copy stops here, so no share sheet opens.
					return;

				}
				
				// Builds a content URI for the copied file from the app's FileProvider authority;
				// the read-permission flag below covers the receiver.
				Uri data = FileProvider.getUriForFile(getApplicationContext(),"qari.abdulbasit.tilawatquran.fileprovider", new File(Environment.getExternalStorageDirectory(),"/ra8.mp3"));
				
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("audio/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				 intent.putExtra(Intent.EXTRA_STREAM,data);}
			
					
				else { intent.putExtra(
						Intent.EXTRA_STREAM,
						Uri.parse("file://"
								+ Environment.getExternalStorageDirectory()
								+ "/ra8.mp3"));}

				startActivity(Intent.createChooser(intent, "اشتراک صدا"));

			}

		});

		player.start();
		tv = (TextView) findViewById(R.id.txtStatee);
		tv.setText("playing...");

		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ra8.this, ra7.class);
				startActivity(i);
				System.exit(0);
				player.pause();

				
			}
		});
		nex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(ra8.this, ra9.class);
				startActivity(i);
				System.exit(0);
				player.pause();

			}
		});
		// Finishing the track moves on to ra9, like the next button.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Intent i = new Intent(ra8.this, ra9.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});

		sp = getApplicationContext().getSharedPreferences("setting",MODE_PRIVATE);

		font = sp.getString("font?", "Iransans");
		my_font = Typeface.createFromAsset(getAssets(), font+".ttf");
		// Text size defaults to 20 sp; line spacing adds space pixels (default 2) with a
		// multiplier of 2.
		size = sp.getInt("size", 20);
		space = sp.getInt("space", 2);
		color = sp.getInt("color", Color.rgb(233, 244, 255));
		colorha = sp.getInt("colorha", Color.BLACK);
		taj1.setTextSize(size);
		taj1.setLineSpacing(space, 2);
		taj1.setTypeface(my_font);
		taj1.setTextColor(colorha);
		taj1.setBackgroundColor(color);
				
		// The screen is kept on by default, unless the setting is off.
		rushan = sp.getBoolean("rushan?", true);
		if (rushan) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Pauses only on ringing; playback does not restart when the call ends.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					player.pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		TelephonyManager mgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (mgr != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

	}

	/**
	 * Maps the volume bar straight onto the music stream: max is the top volume index, and the
	 * start position is the current one.
	 */
	private void initControls() {
		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.seekBar22);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			volumeSeekbar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar arg0) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {

				}

				@Override
				public void onProgressChanged(SeekBar arg0, int progress,
						boolean arg2) {
					// Flags 0 means no system volume panel appears while dragging.
					audioManager.setStreamVolume(

					AudioManager.STREAM_MUSIC,

					progress, 0);
				}
			});
		} catch (Exception e) {
			// Errors in this setup are logged and otherwise ignored.
			e.printStackTrace();
		}

	}

	/**
	 * Each tick reschedules itself through seekUpdation, then reads the duration and position in
	 * milliseconds and updates both labels.
	 */
	Runnable run = new Runnable() {

		@SuppressLint("NewApi")
		@Override
		public void run() {
			seekUpdation();

			finalTime = player.getDuration();
			startTime = player.getCurrentPosition();

			// Formats minutes and remaining seconds: 61500 ms gives 1 minute and 61 - 60 = 1
			// second, shown as "1 : 1 ".
			tx2.setText(String.format(
					"%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) finalTime))));

			tx1.setText(String.format(
					"%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime)
							- TimeUnit.MINUTES
									.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) startTime)))

			);

		}

	};

	public void getInit() {
		seek_bar = (SeekBar) findViewById(R.id.seekBar11);
		// The player comes back already prepared, so getDuration is valid here and sets the seek
		// bar max, making progress equal to a position in milliseconds.
		player = MediaPlayer.create(this, R.raw.ra8);

		pause_button = (ImageView) findViewById(R.id.image44);
		play_button = (ImageView) findViewById(R.id.image33);
		seek_bar.setMax(player.getDuration());
		pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Play and pause both land here; the switch picks the action by the view's id.
		TextView tv = (TextView) findViewById(R.id.txtStatee);

		switch (view.getId()) {
		case R.id.image44:

			player.pause();
			tv.setText("pause");
			break;
		case R.id.image33:

			player.start();
			tv.setText("playing...");
			break;

		default:
			break;
		}

	}

	/**
	 * Syncs the seek bar to the player and posts run after 100 ms; run calls this method again,
	 * which keeps the cycle alive.
	 */
	public void seekUpdation() {
		seek_bar.setProgress(player.getCurrentPosition());

		seekHandler.postDelayed(run, 100); // Looping the thread after 0.1
											// second

		seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seek_bar) {
			}

			public void onStartTrackingTouch(SeekBar seek_bar) {
			}

			public void onProgressChanged(SeekBar seek_bar, int progress,
					boolean fromUser) {

				// Ignores the loop's own progress updates, which report fromUser as false, and
				// seeks only on user drags.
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

	@Override
	public void onBackPressed() {
		// Stops the player and exits the process with System.exit.
		player.stop();
		System.exit(0);

	}


	/**
	 * Pauses on ringing; it is set up in onCreate and unregistered in onDestroy.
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
