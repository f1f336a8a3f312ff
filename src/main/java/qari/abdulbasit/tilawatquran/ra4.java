/*
 * Plays the bundled track ra4 on a text screen with play, pause, seek, volume, repeat, share,
 * previous and next controls. In onCreate, initControls binds the volume bar, getInit builds the
 * player and the seek bar range, and seekUpdation starts a 100 ms loop with run that refreshes the
 * seek bar and the elapsed and total time labels. Playback starts immediately. The end of the
 * track or the next button opens ra5, and previous opens ra3. Text styling comes from the
 * "setting" preferences, a ringing call pauses the player, and onDestroy ends the loop,
 * unregisters the call listener and releases the player.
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
 * Acts as its own click listener for the play and pause images, with onClick choosing the action
 * by view id.
 */
public class ra4 extends Activity implements OnClickListener {

    ImageView pause_button,esht,alarm,nex,pre,rep;
    ImageView play_button;
    /**
     * Built in getInit and shared by the control handlers and the refresh loop; it must exist
     * before any of them runs and must not be used after onDestroy releases it.
     */
    private MediaPlayer player;
    SeekBar seek_bar;
    TextView tx1,tx2,tv;
    private SharedPreferences sp;
    public int size,space,color,colorha;
    TextView taj1, taj2,taj3,taj4;

    /**
     * Tied to the main thread's looper because the activity is constructed there, so the ticks it
     * runs may touch views.
     */
    Handler seekHandler = new Handler();
    /**
     * Millisecond positions read from the player, cast back to long when formatted.
     */
    private double startTime = 0.0;
    private double finalTime = 0.0;
    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    String font;
    Typeface my_font;
    boolean rushan;
    /**
     * Tracks the player's looping state, which starts off.
     */
    private boolean isRepeat = false;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ba1);
        String my_message = getString(R.string.string_ra4);
        TextView tv1 = (TextView) findViewById(R.id.textView1);
        tx1 = (TextView) findViewById(R.id.textVo);
        tx2 = (TextView) findViewById(R.id.textVp);
        tv1.setText(my_message);
        taj1 = (TextView) findViewById(R.id.taj1);
        taj1.setText(R.string.ra4);
        // Routes the volume keys to the music stream that the volume bar also sets.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The order is required: seekUpdation, the handlers and player.start below all use the
        // player and seek_bar that getInit creates.
        initControls();
        getInit();
        seekUpdation();
        nex = (ImageView) findViewById(R.id.nexno);
        pre = (ImageView) findViewById(R.id.preno);
        esht = (ImageView) findViewById(R.id.esht);
        rep = (ImageView) findViewById(R.id.rep);
        rep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Flips repeat, sets looping to match, and updates the icon.
                if (isRepeat) {
                    isRepeat = false;
                    Toast.makeText(getApplicationContext(),"تکرار خاموش شد",Toast.LENGTH_SHORT).show();
                    player.setLooping(false);
                    rep.setImageResource(R.drawable.repoff);
                } else {
                    isRepeat = true;
                    Toast.makeText(getApplicationContext(),"تکرار روشن شد",Toast.LENGTH_SHORT).show();
                    player.setLooping(true);
                    rep.setImageResource(R.drawable.repon);
                }
            }
        });
        esht.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Writes the raw track to ra4.mp3 in external storage, 1 KB at a time, stopping
                // once read returns 0 or -1; both streams are closed by try-with-resources even
                // when an IOException is thrown.
                try (InputStream in =getResources().openRawResource(R.raw.ra4);
                        FileOutputStream out =new FileOutputStream(new File( Environment.getExternalStorageDirectory(), "ra4.mp3"))) {
                    byte[] buff = new byte[1024];
                    int read = 0;
                    while((read = in.read(buff)) > 0) {
                        out.write(buff, 0, read);
                    }
                } catch (IOException e) {
                    // A copy failure is logged and shown, and no share intent is sent.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "اشتراک صدا ناموفق بود", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reached only when the copy completed, so the file exists.
                Uri soundFileUri = FileProvider.getUriForFile(getApplicationContext(),"qari.abdulbasit.tilawatquran.fileprovider",
                        new File( Environment.getExternalStorageDirectory(), "/ra4.mp3"));
                Intent shareAudioFileIntent = new Intent(Intent.ACTION_SEND);
                shareAudioFileIntent.setType("audio/*");
                // Gives the receiving app read access to the shared URI.
                shareAudioFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // content URI from the FileProvider on API 24 and above
                    shareAudioFileIntent.putExtra(Intent.EXTRA_STREAM, soundFileUri);
                } else {
                    // plain file URI on older versions
                    shareAudioFileIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ Environment.getExternalStorageDirectory()+"/ra4.mp3"));
                }
                startActivity(Intent.createChooser(shareAudioFileIntent,"اشتراک صدا"));

            }
        });
        // Starts playback right away and sets the status label to "playing...".
        player.start();
        tv = (TextView) findViewById(R.id.txtStatee);
        tv.setText("playing...");
        pre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens ra3 and then ends the process with System.exit(0).
                Intent i=new Intent(ra4.this,ra3.class);
                startActivity(i);
                System.exit(0);
                player.pause();
            }
        });
        nex.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent i=new Intent(ra4.this,ra5.class);
                startActivity(i);
                System.exit(0);
                player.pause();
            }
        });
        // Runs when the track ends and looping is off, moving on to ra5 just like the next button;
        // with repeat on, the track restarts and this callback does not run.
        player.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Intent i=new Intent(ra4.this,ra5.class);
                startActivity(i);
                System.exit(0);
                player.pause();
            }
        });
        // Reads the display settings, using the default for any key not yet saved.
        sp=getApplicationContext().getSharedPreferences(("setting"), MODE_PRIVATE);
        font=sp.getString("font?","Iransans");
        // Loads the font from the asset named after the setting plus ".ttf", for example
        // Iransans.ttf by default.
        my_font=Typeface.createFromAsset(getAssets(), font + ".ttf");
        size=sp.getInt("size", 20);
        space=sp.getInt("space", 2);
        color=sp.getInt("color", Color.rgb(233, 244, 255));
        colorha=sp.getInt("colorha", 0xff000000);
        // Text size is in sp, 20 by default.
        taj1.setTextSize(size);
        // Extra spacing in pixels plus a 2x multiplier: the default space of 2 makes each line
        // twice its height plus 2 px.
        taj1.setLineSpacing(space, 2);
        taj1.setTypeface(my_font);
        taj1.setTextColor(colorha);
        taj1.setBackgroundColor(color);
        // Keeps the screen on unless the setting is stored as false.
        rushan=sp.getBoolean("rushan?", true);
        if (rushan)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A ringing call pauses the player; nothing restarts it when the call ends.
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    player.pause();
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };
        // Skips registration when the telephony service is unavailable.
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (mgr != null) {
            mgr.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
    /**
     * Connects the volume bar to the music stream. Any exception is printed and swallowed, so a
     * failure leaves the bar inactive without aborting onCreate.
     */
    private void initControls()
    {
        try
        {
            volumeSeekbar = (SeekBar)findViewById(R.id.seekBar22);
            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            // Matches the bar's range to the stream's volume steps, so progress 7 on a 15-step
            // device sets index 7.
            volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                    // Applies the volume with no flags, so no system volume UI is shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Builds the player from the raw track and hooks the play and pause images to onClick.
     */
    public void getInit() {
        seek_bar = (SeekBar) this.findViewById(R.id.seekBar11);
        // A player from MediaPlayer.create is already prepared, so the duration read below is
        // valid. The seek bar then counts in milliseconds, and its progress can be passed straight
        // to seekTo.
        player = MediaPlayer.create(this, R.raw.ra4);
        pause_button = (ImageView) findViewById(R.id.image44);
        play_button = (ImageView) findViewById(R.id.image33);
        seek_bar.setMax(player.getDuration());
        pause_button.setOnClickListener(this);
        play_button.setOnClickListener(this);
    }

    /**
     * Dispatches by view id: image33 starts playback and image44 pauses it, and the status text is
     * updated in each case.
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
     * Each tick first calls seekUpdation, which queues this runnable again 100 ms later and keeps
     * the loop going until onDestroy removes it. It then shows the total duration in tx2 and the
     * current position in tx1.
     */
    Runnable run = new Runnable() {
        @Override
        @SuppressLint("NewApi")
        public void run() {
            seekUpdation();
            finalTime = player.getDuration();
            startTime = player.getCurrentPosition();
            // Formats minutes and remaining seconds without zero padding: 61000 ms becomes 1
            // minute and 61 - 60 = 1 second, shown as "1 : 1 ".
            tx2.setText(String.format("%d : %d ",
                    TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) finalTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
            tx1.setText(String.format("%d : %d ",
                    TimeUnit.MILLISECONDS.toMinutes((long) startTime),
                    TimeUnit.MILLISECONDS.toSeconds((long) startTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) startTime))));
        }

    };

    /**
     * Syncs the seek bar to the player position, queues the next tick, and sets the drag listener
     * again on every call.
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
                // Only drags by the user seek the player; the loop's own setProgress calls arrive
                // with fromUser false and are ignored.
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
     * Stops the player and exits the process in place of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        player.stop();
        System.exit(0);
    }

    /**
     * Stored so the listener registered in onCreate can be unregistered in onDestroy.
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
        // Released after the queued tick is cancelled, so run cannot reach the player once it is
        // released.
        player.release();
        super.onDestroy();
    }
}
