package com.alnemex.app.VisitMuseum;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.R;

import java.io.IOException;

/**
 * Plays an art work's audio guide, streamed from its mp3 URL, with the controls inside the page's
 * audioGuidePlayer view: a play/pause button. While the "headset required" setting
 * is on, it plays only when a wired or Bluetooth headset is connected.
 */
public class AudioGuidePlayer {
    private Context context;
    private String mp3Url;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private ImageButton playPauseButton;

    public AudioGuidePlayer(Context context, String mp3Url, ArtWorkFragment artWorkFragment) {
        this.context = context;
        this.mp3Url = mp3Url;
        View playerView = artWorkFragment.getView().findViewById(R.id.audioGuidePlayer);
        playPauseButton = playerView.findViewById(R.id.audioGuidePlayPause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stopped player starts anew; one still preparing ignores the tap.
                if (mediaPlayer == null) {
                    start();
                } else if (prepared) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playPauseButton.setImageResource(R.drawable.visit_audio_play);
                    } else {
                        mediaPlayer.start();
                        playPauseButton.setImageResource(R.drawable.visit_audio_pause);
                    }
                }
            }
        });
    }

    /**
     * Plays the guide from the beginning once it is prepared, unless a headset is required and
     * none is connected.
     */
    public void start() {
        stop();
        if (PreferenceHelper.getBooleanPreferences(context, PreferenceHelper.HEADSET)) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (!audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothA2dpOn()) {
                Toast.makeText(context, R.string.visit_headset_required, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.start();
                playPauseButton.setImageResource(R.drawable.visit_audio_pause);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playPauseButton.setImageResource(R.drawable.visit_audio_play);
            }
        });
        try {
            mediaPlayer.setDataSource(mp3Url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops playback and frees the player; start plays again from the beginning.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playPauseButton.setImageResource(R.drawable.visit_audio_play);
    }
}
