/*
 * Plays one bundled recitation track on a screen that shares its layout with sa8. onCreate wires
 * the volume slider, then creates the player and progress bar, then starts the 100 ms refresh
 * loop, the buttons and playback, and finally applies the text settings and a call-state listener.
 * seekUpdation and the run Runnable re-post each other through seekHandler to keep the bar and
 * both time labels current. The previous button opens sa8, and when the track finishes without
 * repeat it stays on this screen; onDestroy stops the loop, the listener and the player.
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

public class sa9 extends Activity implements OnClickListener {

	ImageView play_button, pause_button, nex, pre, rep, esht, alarm;
	SeekBar seek_bar;
	TextView tx1, tx2, taj1, taj2, taj3, taj4, tv;
	/**
	 * Built with the activity on the main thread, so run can update views; onDestroy cancels
	 * whatever it still has queued.
	 */
	Handler seekHandler = new Handler();
	/**
	 * Milliseconds, reread on every refresh and used only for the two time labels.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	private MediaPlayer player;
	/**
	 * Tracks whether the player loops; the repeat button toggles it along with the player and its
	 * icon.
	 */
	private boolean isRepeat = false;
	String font;
	Typeface my_font;
	public int size, space;
	private SharedPreferences sp;
	public int color, colorha;
	boolean rushan;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);
		String my_message = getString(R.string.string_sa9);
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		tx1 = (TextView) findViewById(R.id.textVo);
		tx2 = (TextView) findViewById(R.id.textVp);
		tv1.setText(my_message);
		taj1 = (TextView) findViewById(R.id.taj1);
		taj1.setText(R.string.sa9);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// getInit must run before seekUpdation, which reads player and seek_bar on its first pass.
		initControls();
		getInit();
		seekUpdation();

		nex = (ImageView) findViewById(R.id.nexno);
		pre = (ImageView) findViewById(R.id.preno);
		esht = (ImageView) findViewById(R.id.esht);
		rep = (ImageView) findViewById(R.id.rep);
		rep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Turning repeat on makes the player restart the track at its end instead of
				// stopping.
				if (isRepeat) {
					isRepeat = false;
					Toast.makeText(getApplicationContext(), "تکرار خاموش شد", Toast.LENGTH_SHORT).show();
					player.setLooping(false);
					rep.setImageResource(R.drawable.repoff);
				}
				else {
					isRepeat = true;
					Toast.makeText(getApplicationContext(), "تکرار روشن شد", Toast.LENGTH_SHORT).show();
					player.setLooping(true);
					rep.setImageResource(R.drawable.repon);
				}
			}
		});
		
		esht.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Writes the raw track to a file at the root of external storage so the receiving
				// app has a file to open; both streams close on exit from the try.
				try (InputStream in = getResources().openRawResource(R.raw.sa9);
						FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "sa9.mp3"))) {
					byte[] buff = new byte[1024];

					int read = 0;

					// Ends when read returns -1; each write covers only the bytes read, so the
					// final partial block comes out exact.
					while ((read = in.read(buff)) > 0) {
						out.write(buff, 0, read);
					}

				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					// If the copy fails, no share sheet opens.
					return;
				}

				// This authority has to name a provider declared for the package, or getUriForFile
				// cannot produce a URI.
				Uri data = FileProvider.getUriForFile(
						sa9.this.getApplicationContext(),
						"qari.abdulbasit.tilawatquran.fileprovider", 
						new File(Environment.getExternalStorageDirectory(),
								"/sa9.mp3"));

				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("audio/*");
				sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, data);
				} else {
					sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory()
							 + "/sa9.mp3"));
				}
					startActivity(Intent.createChooser(sharingIntent, "اشتراک صدا"));
				}
			});

		// Starts immediately after setup, with the status label set to match.
		player.start();

		tv = (TextView) findViewById(R.id.txtStatee);
		tv.setText("playing...");
		
		// Opens sa8, then ends the process with System.exit.
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(sa9.this, sa8.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		// Styling comes from the shared "setting" file; defaults cover keys not yet saved.
		sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
		font = sp.getString("font?", "Iransans");
		// For example, the default name Iransans loads Iransans.ttf from assets.
		my_font = Typeface.createFromAsset(getAssets(), "" + font + ".ttf");
		size = sp.getInt("size",	 20 );
		space = sp.getInt("space", 2);
		color = sp.getInt("color", Color.rgb(233,244,255));
		colorha = sp.getInt("colorha", Color.BLACK);
		taj1.setTextSize(size);
		// Adds space pixels per line and multiplies the normal line height by 2.
		taj1.setLineSpacing(space, 2);
		taj1.setTypeface(my_font);
		taj1.setTextColor(colorha);
		taj1.setBackgroundColor(color);

		// Defaults to true, so the screen stays on unless the user turned it off.
		rushan = sp.getBoolean("rushan?", true);
		if (rushan) {
		    getWindow().addFlags(
		    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} 
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Pauses on a ringing call only; no state resumes playback.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					player.pause();
				} 	
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		TelephonyManager mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if(mgr != null) { 
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
}

	/**
	 * The volume slider's range is the music stream's maximum step count and it starts at the
	 * current step. An exception is only printed, leaving the slider inert.
	 */
	private void initControls() {
		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.seekBar22);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar arg0) { }

				@Override
				public void onStartTrackingTouch(SeekBar arg0) { }

				@Override
				public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
					// A flags value of 0 sets the volume silently, with no system panel.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getInit() {

		seek_bar = (SeekBar) findViewById(R.id.seekBar11);
		player = MediaPlayer.create(this, R.raw.sa9);
		pause_button = (ImageView) findViewById(R.id.image44);
		play_button = (ImageView) findViewById(R.id.image33);
		// Milliseconds on both sides: a 125000 ms track sets the bar maximum to 125000.
		seek_bar.setMax(player.getDuration());
		pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);
	}

	/**
	 * Handles the play and pause images wired in getInit and updates the status label.
	 */
	@Override
	public void onClick(View view) {
		TextView tv = (TextView) findViewById(R.id.txtStatee);
		switch (view.getId()) {

		case R.id.image33:
			player.start();
			tv.setText("playing...");
			break;

		case R.id.image44:
			player.pause();
			tv.setText("pause");
			break;
		}
	}

	/**
	 * Each call sets the bar to the player position and queues run for 100 ms later, and run calls
	 * back here, so the pair loops for as long as the screen lives.
	 */
	public void seekUpdation() {

		seek_bar.setProgress(player.getCurrentPosition());
		seekHandler.postDelayed(run, 100);
		seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seek_bar) {
			}

			public void onStartTrackingTouch(SeekBar seek_bar) {
			}

			@Override
			public void onProgressChanged(SeekBar seek_bar, int progress, boolean fromUser) {
				// Seeks only on user drags; progress set by the refresh loop must not jump the
				// player.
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

			seekUpdation();
			finalTime = player.getDuration();
			startTime = player.getCurrentPosition();
			// Minutes then remaining seconds, unpadded: 65000 ms reads "1 : 5 ".
			tx2.setText(String.format("%d : %d ",
					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
							- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
									.toMinutes((long) finalTime))));
			tx1.setText(String.format(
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
	
	/**
	 * Stops the player and exits the whole process rather than going back.
	 */
	@Override
	public void onBackPressed() {
		player.stop();
		System.exit(0);
	}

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
