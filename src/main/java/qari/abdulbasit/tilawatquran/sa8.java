/*
 * Plays one bundled recitation track on a single screen and surrounds it with controls. onCreate
 * builds everything in order: the volume slider, then the player and progress bar, then the 100 ms
 * refresh loop, then the buttons, then it starts playback, styles the text from the shared
 * "setting" preferences and registers a call-state listener. The refresh Runnable and seekUpdation
 * re-post each other through seekHandler, which keeps the progress bar and both time labels
 * current. The previous and next buttons and the natural end of the track open sa7 and sa9, while
 * onDestroy stops the loop, the listener and the player.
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

public class sa8 extends Activity implements OnClickListener {

	ImageView play_button, pause_button, nex, pre, rep, esht, alarm;
	SeekBar seek_bar;
	TextView tx1, tx2, taj1, taj2, taj3, taj4, tv;
	/**
	 * Created with the activity on the main thread, so run may touch the views directly; onDestroy
	 * removes its pending posts.
	 */
	Handler seekHandler = new Handler();
	/**
	 * Position and length in milliseconds, refreshed by run and read only to build the time
	 * labels.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	private MediaPlayer player;
	/**
	 * Kept in step with the player's looping flag; the repeat button flips both together with its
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
		String my_message = getString(R.string.string_sa8);

		TextView tv1 = (TextView) findViewById(R.id.textView1);
		tx1 = (TextView) findViewById(R.id.textVo);
		tx2 = (TextView) findViewById(R.id.textVp);
		tv1.setText(my_message);
		taj1 = (TextView) findViewById(R.id.taj1);
		taj1.setText(R.string.sa8);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Order matters: getInit creates player and finds seek_bar, and seekUpdation and every
		// listener below read both.
		initControls();
		getInit();
		seekUpdation();

		nex = (ImageView) findViewById(R.id.nexno);
		pre = (ImageView) findViewById(R.id.preno);
		esht = (ImageView) findViewById(R.id.esht);
		rep = (ImageView) findViewById(R.id.rep);
		rep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// While looping, the player restarts the track instead of completing, so the
				// completion listener that opens the next screen does not fire.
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
				// Copies the raw track into a file at the root of external storage so the
				// receiving app gets a real file; try-with-resources closes both streams.
				try (InputStream in = getResources().openRawResource(R.raw.sa8);
						FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "sa8.mp3"))) {
					byte[] buff = new byte[1024];

					int read = 0;

					// read returns -1 at end of stream, ending the loop; each pass writes only the
					// bytes just read, so a short last block is not padded.
					while ((read = in.read(buff)) > 0) {
						out.write(buff, 0, read);
					}

				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					// A failed copy shares nothing.
					return;
				}

				// The authority must match a provider declared for this package, or no content URI
				// can be built.
				Uri data = FileProvider.getUriForFile(
						sa8.this.getApplicationContext(),
						"qari.abdulbasit.tilawatquran.fileprovider", 
						new File(Environment.getExternalStorageDirectory(),
								"/sa8.mp3"));

				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("audio/*");
				sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, data);
				} else {
					sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://"
							+ Environment.getExternalStorageDirectory()
							 + "/sa8.mp3"));
				}
					startActivity(Intent.createChooser(sharingIntent, "اشتراک صدا"));
				}
			});

		// Playback begins as soon as the screen is built, so the status label is set to match.
		player.start();

		tv = (TextView) findViewById(R.id.txtStatee);
		tv.setText("playing...");
		
		// pre and nex open the neighbouring screens, then end the whole process with System.exit.
		pre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(sa8.this, sa7.class);
				startActivity(i);
				System.exit(0);
				player.pause();
				}
			});
		
		nex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(sa8.this, sa9.class);
				startActivity(i);
				System.exit(0);
				player.pause();
				}
			});
		// Fires when a non-looping track ends and moves on to sa9 the same way the next button
		// does.
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				 Intent i = new Intent(sa8.this, sa9.class);
					startActivity(i);
					System.exit(0);
					player.pause();
			}
		});
		// Text settings come from the shared "setting" file, and the defaults apply until one is
		// saved.
		sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
		font = sp.getString("font?", "Iransans");
		// The stored name selects a .ttf in assets, so the default Iransans loads Iransans.ttf.
		my_font = Typeface.createFromAsset(getAssets(), "" + font + ".ttf");
		size = sp.getInt("size",	 20 );
		space = sp.getInt("space", 2);
		color = sp.getInt("color", Color.rgb(233,244,255));
		colorha = sp.getInt("colorha", Color.BLACK);
		taj1.setTextSize(size);
		// setLineSpacing takes (extra, multiplier): each line gets space extra pixels and twice
		// the normal height.
		taj1.setLineSpacing(space, 2);
		taj1.setTypeface(my_font);
		taj1.setTextColor(colorha);
		taj1.setBackgroundColor(color);
		// The screen stays awake while this window shows unless the setting was switched off.
		rushan = sp.getBoolean("rushan?", true);
		if (rushan) {
		    getWindow().addFlags(
		    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} 
		phoneStateListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Only a ringing call pauses playback; nothing resumes it when the call ends.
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
	 * Binds the volume slider to the music stream: its range is the stream's maximum step count
	 * and it starts at the current level. Any failure here is only logged, leaving the slider
	 * unbound.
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
					// Flags 0 changes the level without showing the system volume panel.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getInit() {

		seek_bar = (SeekBar) findViewById(R.id.seekBar11);
		player = MediaPlayer.create(this, R.raw.sa8);
		pause_button = (ImageView) findViewById(R.id.image44);
		play_button = (ImageView) findViewById(R.id.image33);
		// The bar counts in milliseconds, so a 125000 ms track gives a max of 125000 and positions
		// map one to one.
		seek_bar.setMax(player.getDuration());
		pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);
	}

	/**
	 * Shared handler for the play and pause images registered in getInit.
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
	 * Syncs the bar to the current position and schedules run, which calls back here, giving a
	 * refresh every 100 ms for the life of the screen; the seek listener is set anew on each pass.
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
				// Only drags by the user seek, so progress set by the loop itself never jumps the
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
			// Whole minutes, then the leftover seconds, without zero padding: 125000 ms shows as
			// "2 : 5 ".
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
	 * Stops playback and ends the process instead of returning to an earlier screen.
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
