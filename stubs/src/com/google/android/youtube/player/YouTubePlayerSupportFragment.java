/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: a support Fragment
 * whose view is a dark screen naming the cued video. initialize hands a player to
 * onInitializationSuccess on the main looper once the fragment's view exists; the player shows
 * the video id it is cued with, reports setFullscreen to its fullscreen listener and clears the
 * screen on release.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private final Handler main = new Handler(Looper.getMainLooper());
    private YouTubePlayer.OnInitializedListener waiting;
    private TextView screen;
    private String cuedVideo;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        waiting = listener;
        handOver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        screen.setMinHeight(Math.round(180 * getResources().getDisplayMetrics().density));
        show();
        handOver();
        return screen;
    }

    private void handOver() {
        if (screen == null || waiting == null) return;
        final YouTubePlayer.OnInitializedListener listener = waiting;
        waiting = null;
        main.post(() -> listener.onInitializationSuccess(this, new Player(), false));
    }

    private void show() {
        if (screen != null) screen.setText(cuedVideo == null ? "" : "\u25B6 YouTube " + cuedVideo);
    }

    private final class Player implements YouTubePlayer {
        private OnFullscreenListener fullscreenListener;

        @Override
        public void cueVideo(String videoId) {
            cuedVideo = videoId;
            show();
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            if (fullscreenListener != null) fullscreenListener.onFullscreen(fullscreen);
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void release() {
            cuedVideo = null;
            fullscreenListener = null;
            show();
        }
    }
}
