/*
 * Plays one bundled recitation (raw resource sa7) with play, pause, seek, volume, repeat and share
 * controls, and shows its text styled from saved settings. onCreate sets things up in order:
 * initControls binds the volume bar, getInit creates the player and sizes the seek bar, and
 * seekUpdation starts a 100 ms loop. In that loop the run task refreshes the bar and the time
 * labels, then reschedules itself through seekUpdation. The player, seek handler and call listener
 * are shared by all callbacks and are torn down together in onDestroy. The previous button leads
 * back to sa6, while the next button and the end of playback lead to sa8.
 */
package qari.abdulbasit.tilawatquran;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class sa7 extends Activity implements OnClickListener {
	ImageView alarm, nex, pre, rep,esht;
	String font;
	Typeface my_font;
	private SharedPreferences sp;
	public int size;
	public int space;
	public int color, colorha;
	TextView tv, tx2, tx1, taj1, taj2, taj3, taj4;
	ImageView pause_button, play_button;
	SeekBar seek_bar;
	/**
	 * Built on the UI thread along with the activity, so the posted run task runs there and may
	 * touch views.
	 */
	Handler seekHandler = new Handler();
	/**
	 * Current position and total duration in milliseconds, stored as doubles and cast to long when
	 * formatted; written only by run.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	private MediaPlayer player;
	/**
	 * Keep-screen-on flag taken from the "rushan?" preference, true when unset.
	 */
	boolean rushan;

	// Refreshes the seek bar and the "minutes : seconds" labels for total and elapsed time
	Runnable run = new Runnable() {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			// seekUpdation posts this same task 100 ms ahead, keeping the refresh going until
			// onDestroy removes it.
			seekUpdation();
			finalTime = player.getDuration();
			startTime = player.getCurrentPosition();
			// For 61500 ms, toMinutes gives 1 and toSeconds gives 61, minus 60 leaves 1, so the
			// label reads "1 : 1 "; seconds are not padded.
			tx2.setText(String.format("%d : %d ", 
					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime)-
							
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
					tx1.setText(String.format("%d : %d ", 
							TimeUnit.MILLISECONDS.toMinutes((long) startTime),
							TimeUnit.MILLISECONDS.toSeconds((long) startTime)- 
									TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
		}

	};
	/**
	 * Tracks the player's looping state; only the repeat button changes it.
	 */
	private boolean isRepeat = false;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);
		String my_message = getString(R.string.string_sa7);
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		tx1 = (TextView) findViewById(R.id.textVo);
		tx2 = (TextView) findViewById(R.id.textVp);
		tv1.setText(my_message);
		taj1 = (TextView) findViewById(R.id.taj1);
		taj1.setText(R.string.sa7);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		initControls();
		// getInit assigns player and seek_bar, so it must precede seekUpdation and player.start,
		// which use them.
		getInit();
		seekUpdation();

		nex = (ImageView) findViewById(R.id.nexno);
		pre = (ImageView) findViewById(R.id.preno);
		esht = (ImageView) findViewById(R.id.esht);
		rep= (ImageView) findViewById(R.id.rep);
		
		rep.setOnClickListener(new OnClickListener() {
				

			@Override
				public void onClick(View arg0) {
				// Turning looping on keeps replaying this recitation, because a looping player
				// never reaches the completion listener that opens sa8.
				if (isRepeat)   {

					isRepeat = false; 
					Toast.makeText(getApplicationContext(),"تکرار خاموش شد", Toast.LENGTH_SHORT).show();
					player.setLooping(isRepeat);
					rep.setImageResource(R.drawable.repoff);
				}else {
					isRepeat = true;
					Toast.makeText(getApplicationContext(),"تکرار روشن شد", Toast.LENGTH_SHORT).show();
					player.setLooping(isRepeat);
					rep.setImageResource(R.drawable.repon);
				}
					
				}
			});
		esht.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				
				// Copy the raw recitation to external storage so it can be shared
				try (InputStream in=getResources().openRawResource(R.raw.sa7);
						FileOutputStream out=new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "sa7.mp3"))) {
					
					byte[] buff=new byte[1024];
					int read=0;
					// The loop stops when read returns -1 at end of stream; each write covers only
					// the bytes read, at most 1024.
					while ((read=in.read(buff))>0) {
						out.write(buff, 0, read);
					}
					
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
					return;
				} 
				Uri uri = FileProvider.getUriForFile(getApplicationContext(), "qari.abdulbasit.tilawatquran.fileprovider", new File(Environment.getExternalStorageDirectory(), "/sa7.mp3"));
				final Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("audio/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}else {
					intent.putExtra(Intent.EXTRA_STREAM, Uri.parse( "file://"+Environment.getExternalStorageDirectory()+"/"+"sa7.mp3"));	
				}

				startActivity(Intent.createChooser(intent, "اشتراک صدا"));
				
			}
		});
		
		// Playback starts immediately on opening, and the status text is set to "playing...".
		player.start();

		tv = (TextView) findViewById(R.id.txtStatee);
		tv.setText("playing...");

		pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens sa6, the previous recitation, and then System.exit(0) ends the process.
				Intent i = new Intent(sa7.this,sa6.class);
				startActivity(i);
				System.exit(0); 
				player.pause(); 
			}
		});

		nex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(sa7.this,sa8.class);
				startActivity(i);
				System.exit(0); 
				player.pause(); 
			}
		});

		player.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {

				// At natural end of playback, advances to sa8 just as the next button does.
				Intent i = new Intent(sa7.this,sa8.class);
				startActivity(i);
				System.exit(0); 
				player.pause(); 
			}
		}); 
		
		sp = getApplicationContext().getSharedPreferences("setting",
				MODE_PRIVATE);
		// Reads font, size, spacing and both colours from the "setting" preferences; the font is
		// loaded from assets under the stored name plus ".ttf".
		font= sp.getString("font?", "Iransans");
		my_font= Typeface.createFromAsset(getAssets(), font+".ttf");
		
		size= sp.getInt("size", 20);
		space= sp.getInt("space", 2);
		color = sp.getInt("color", Color.rgb(233, 244, 255));
		colorha = sp.getInt("colorha", Color.BLACK);
		
		
		
		taj1.setTextSize(size);
		// The first argument adds pixels and the second multiplies the line height: with the
		// default space of 2, lines are doubled plus 2 px.
		taj1.setLineSpacing(space, 2);
		taj1.setTypeface(my_font);
		taj1.setTextColor(colorha);
		taj1.setBackgroundColor(color);
		
		rushan= sp.getBoolean("rushan?", true);
		if (rushan) {
			getWindow ().addFlags (WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
		}
		
		phoneStateListener= new PhoneStateListener()
		{

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Pauses when the phone rings; other call states leave playback as it is, and
				// nothing restarts it later.
				if (state==TelephonyManager.CALL_STATE_RINGING) {
					player.pause();
				}
				super.onCallStateChanged(state, incomingNumber);
			}

		};
		

		TelephonyManager mgr= (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Registration is skipped when no telephony service is returned.
		if (mgr!= null) { 
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	/**
	 * Ties the volume bar to the music stream, ranging from 0 to its maximum and starting at the
	 * current volume. Each move sets the volume without showing a system panel (flag 0).
	 * Exceptions are printed and otherwise ignored.
	 */
	private void initControls() {
		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.seekBar22);
			audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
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
	                audioManager.setStreamVolume(
	                        AudioManager.STREAM_MUSIC, progress, 0);
	            }
	        });
		} catch (Exception e) {
			e.printStackTrace();
		} 
				
    		
	}
	
		
	/**
	 * The player comes back prepared from MediaPlayer.create. The bar maximum equals its duration
	 * in ms, matching the units of getCurrentPosition and seekTo. Play and pause both use this
	 * activity's onClick.
	 */
	public void getInit() {

		seek_bar = (SeekBar) findViewById(R.id.seekBar11);
		player = MediaPlayer.create(this, R.raw.sa7);
		pause_button = (ImageView) findViewById(R.id.image44);
		play_button = (ImageView) findViewById(R.id.image33);
		seek_bar.setMax(player.getDuration());
		pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		TextView tv = (TextView) findViewById(R.id.txtStatee);
		// Dispatches on the view id: image33 plays, image44 pauses, and other ids are ignored.
		switch (v.getId()) {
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

	public void seekUpdation() {
		seek_bar.setProgress(player.getCurrentPosition());
		seekHandler.postDelayed(run, 100);
		// Seeking happens only for user drags, so the tick's own setProgress does not move
		// playback. The listener is set anew on every tick.
		seek_bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seek_bar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seek_bar) {

			}

			@Override
			public void onProgressChanged(SeekBar seek_bar,int progress, boolean fromUser) {

				if(fromUser){
					player.seekTo(progress);
					seek_bar.setProgress(progress);
				}
			}
		});
	}


	public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
		if(fromUser){
			player.seekTo(progress);
			seekBar.setProgress(progress);

		}
	}
	@Override
	public void onBackPressed() {

		// Stops the player and exits the process instead of returning to a previous screen.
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
		// Removing run first stops the 100 ms loop from reaching the player after release.
		player.release();
		super.onDestroy();
	}
}
