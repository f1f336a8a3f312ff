/*
 * Plays the raw track ra6 on the ba1 layout and shows text string ra6, styled from saved settings.
 * onCreate sets up the volume bar, then getInit creates the MediaPlayer that all later handlers
 * and the timer share, then seekUpdation starts a 100 ms loop with run that moves the seek bar and
 * refreshes the elapsed and total time labels. Buttons play, pause, toggle looping, share the
 * audio as a file, or start ra5 or ra7, and reaching the end of the track also starts ra7. A
 * ringing call pauses playback, and onDestroy ends the timer, the call listener and the player.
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

public class ra6 extends Activity implements View.OnClickListener{
	String font;
	boolean rushan;
	public int size;
	public int space;
	public int color;
	TextView taj1,taj2,taj3,taj4;
	public int colorha;
	TextView tv,tx1,tx2;
	ImageView esht,alarm,rep;
	Typeface my_font;
	ImageView pause_button;
	/**
	 * Built during construction on the main thread, so run is posted to the UI thread, where it
	 * can update views and read the player.
	 */
	Handler seekHandler = new Handler();
	ImageView play_button;
	private SharedPreferences sp;
	/**
	 * Both hold milliseconds read from the player on every tick of run, and are cast to long
	 * before formatting.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	private MediaPlayer player;
	ImageView pre;
	ImageView nex;
	
	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	SeekBar seek_bar;
	@SuppressLint({ "NewApi", "NewApi" }) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ba1);
		String my_message = getString(R.string.string_ra6);
		TextView tv1 = (TextView) findViewById(R.id.textView1);
		tx1 = (TextView)findViewById(R.id.textVo);
		tx2 = (TextView)findViewById(R.id.textVp);
		tv1.setText(my_message);
		taj1 = (TextView) findViewById(R.id.taj1);
		taj1.setText(R.string.ra6);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Order matters: setContentView must come first so the lookups find their views, and
		// getInit must create player before seekUpdation, player.start and the listeners below use
		// it.
		initControls();
		getInit();
		seekUpdation();
		
		nex = (ImageView)findViewById(R.id.nexno);
		pre = (ImageView)findViewById(R.id.preno);
		esht =(ImageView)findViewById(R.id.esht);
		rep = (ImageView)findViewById(R.id.rep);

		rep.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				// isRepeat starts false, so the first tap turns looping on; while looping, the
				// player restarts the track instead of completing, so the completion handler below
				// does not start ra7.
				if (isRepeat) {
					isRepeat = false;
					Toast.makeText(getApplicationContext(), "تکرار خاموش شد", Toast.LENGTH_SHORT).show();
					player.setLooping(false);
					rep.setImageResource(R.drawable.repoff);
				} else {
					// make repeat to true
					isRepeat = true;
					Toast.makeText(getApplicationContext(), "تکرار روشن شد", Toast.LENGTH_SHORT).show();
					player.setLooping(true);
					rep.setImageResource(R.drawable.repon);
				}
			}
		});  


		esht.setOnClickListener(new View.OnClickListener() {  
			@SuppressLint("NewApi") @Override
			public void onClick(View v) {
				// Copies the raw track to ra6.mp3 in the external storage root in 1024-byte
				// chunks, overwriting any earlier copy; an IOException shows a failure toast and
				// returns before anything is shared.
				try (InputStream inputStream = getResources().openRawResource(R.raw.ra6);
						FileOutputStream fileOutputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(),"ra6.mp3"))) {
				   byte[] buffer = new byte[1024];
				   int read;
				   while((read = inputStream.read(buffer)) > 0){
				      fileOutputStream.write(buffer,0,read);
				   }
				 } catch (IOException e) { e.printStackTrace();
				   Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
				   return;}
				Uri uri = FileProvider.getUriForFile(getApplicationContext(),"qari.abdulbasit.tilawatquran.fileprovider",new File(Environment.getExternalStorageDirectory(),"/ra6.mp3"));
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("audio/*");
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				    shareIntent.putExtra( Intent.EXTRA_STREAM, uri );
				} else {
				    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/ra6.mp3"));
				}
				startActivity(Intent.createChooser(shareIntent ,"اشتراک صدا"));
			}  
		}); 
		player.start();
		tv = (TextView)findViewById(R.id.txtStatee);		tv.setText("playing...");
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ra6.this,ra5.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});

		nex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ra6.this,ra7.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}
		});
		// When the track ends, ra7 is started just as the next button does.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Intent i = new Intent(ra6.this,ra7.class);
				startActivity(i);
				System.exit(0);
				player.pause();
			}


		});

		// With nothing saved, the text uses Iransans.ttf from assets, size 20, spacing 2, black on
		// Color.rgb(233, 244, 255), and the screen is kept on.
		sp = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
		font =sp.getString("font?", "Iransans");
		my_font = Typeface.createFromAsset(getAssets(),font+".ttf");
		size = sp.getInt("size", 20);
		space = sp.getInt("space", 2);
		color = sp.getInt("color", Color.rgb(233, 244, 255));
		colorha = sp.getInt("colorha", 0xff000000);
		taj1.setTextSize(size);
		// Each line takes twice its normal height plus space pixels, 2 by default.
		taj1.setLineSpacing(space, 2);
		taj1.setTypeface(my_font);
		taj1.setTextColor(colorha);
		taj1.setBackgroundColor(color);
		rushan = sp.getBoolean("rushan?", true);
		if(rushan){getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);}

	      
	      // Only a ringing call pauses playback; nothing resumes it afterwards, so it stays paused
	      // until play is pressed.
	      phoneStateListener = new PhoneStateListener() {
	          @Override
	          public void onCallStateChanged(int state, String incomingNumber) {
	              if (state == TelephonyManager.CALL_STATE_RINGING) {
	            	  player.pause();
	              }
	              super.onCallStateChanged(state, incomingNumber);
	          }
	      };
	      TelephonyManager mgr = (TelephonyManager)
	    		  getSystemService(Context.TELEPHONY_SERVICE);
	      if(mgr != null) {
	          mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	      }
	}
	
	private void initControls()
	{
		try
		{
			volumeSeekbar 				= (SeekBar)findViewById(R.id.seekBar22);
			audioManager 				= (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			// The bar spans 0 to the device's maximum music volume and starts at the current
			// level; the listener is attached after setProgress, so this first value doesn't call
			// setStreamVolume.
			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

			volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
			{
				@Override
				public void onStopTrackingTouch(SeekBar arg0) 
				{

				}
				@Override
				public void onStartTrackingTouch(SeekBar arg0) 
				{

				}
				@Override
				public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) 
				{
					// Every progress change writes that step to the music stream; flags 0 changes
					// the volume without showing the system volume panel.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			});
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	public void getInit() {
		seek_bar=(SeekBar)findViewById(R.id.seekBar11);

		player = MediaPlayer.create(this, R.raw.ra6);

		pause_button=(ImageView)findViewById(R.id.image44);
		play_button=(ImageView)findViewById(R.id.image33);

		// The seek bar works in milliseconds: a 185000 ms track gives max 185000, the same units
		// as getCurrentPosition and seekTo.
		seek_bar.setMax(player.getDuration());

		pause_button.setOnClickListener(this);
		play_button.setOnClickListener(this);


	}
	@Override
	public void onClick(View view) {
		TextView tv = (TextView)findViewById(R.id.txtStatee);
		switch (view.getId()) {
		case R.id.image33:
			player.start();tv.setText("playing...");
			break;
		case R.id.image44:
			player.pause();	tv.setText("pause");
			break;           
		default:
			break;
		}
	}
	
	/**
	 * Each tick first calls seekUpdation, which schedules the next tick, then reads duration and
	 * position for the labels.
	 */
	Runnable run = new Runnable() {  

		@SuppressLint("NewApi") @Override
		public void run() {

			seekUpdation();
			finalTime=player.getDuration();
			startTime=player.getCurrentPosition();

			// Minutes, then leftover seconds, without zero padding: 185000 ms gives 3 minutes and
			// 185 - 180 = 5 seconds, shown as "3 : 5 ".
			tx2.setText(String.format("%d : %d ", 
					TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
					TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime)))
					);

			tx1.setText(String.format("%d : %d ", 
					TimeUnit.MILLISECONDS.toMinutes((long) startTime),
					TimeUnit.MILLISECONDS.toSeconds((long) startTime) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime)))
					);
		}
	};
	private boolean isRepeat = false;

	/**
	 * Moves the seek bar to the current position and posts run after 100 ms; since run calls back
	 * here, the pair repeats about ten times a second until onDestroy removes the callback, and
	 * each pass replaces the seek bar listener.
	 */
	public void seekUpdation() { 


		seek_bar.setProgress(player.getCurrentPosition());
		seekHandler.postDelayed(run, 100);

		seek_bar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStopTrackingTouch(SeekBar seek_bar) {
					}
					@Override
					public void onStartTrackingTouch(SeekBar seek_bar) {
					}
					@Override
					public void onProgressChanged(SeekBar seek_bar,
							int progress, boolean fromUser) {
						// Only user drags seek; the loop's own setProgress arrives with fromUser
						// false, and acting on it would seek the player to its own position every
						// 100 ms.
						if(fromUser){
							player.seekTo(progress);
							seek_bar.setProgress(progress);

						}

					}
				});

	}
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(fromUser){
			player.seekTo(progress);
			seekBar.setProgress(progress);
		}
	}
	@Override
	public void onBackPressed() {
		// Stops playback and ends the whole process instead of only finishing this screen.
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
