/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: a support Fragment
 * whose view is a dark screen naming the cued video. initialize hands a player to
 * onInitializationSuccess on the main looper once the fragment's view exists; the player shows
 * the video id it is cued with; setFullscreen(true) moves that screen into a full-screen window and
 * false puts it back in place, each reported to the fullscreen listener; release clears the screen.
 */
package com.google.android.youtube.player;

import android.app.Dialog;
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
    private Dialog fullscreenWindow;
    private ViewGroup inlineParent;
    private int inlineIndex;
    private ViewGroup.LayoutParams inlineParams;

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
        // wasRestored is always false here; the real player can pass true when it comes back from
        // saved state.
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
            if (fullscreen && fullscreenWindow == null && screen != null && screen.getParent() instanceof ViewGroup) {
                inlineParent = (ViewGroup) screen.getParent();
                inlineIndex = inlineParent.indexOfChild(screen);
                inlineParams = screen.getLayoutParams();
                inlineParent.removeView(screen);
                fullscreenWindow = new Dialog(screen.getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                fullscreenWindow.setContentView(screen);
                fullscreenWindow.show();
            } else if (!fullscreen && fullscreenWindow != null) {
                ((ViewGroup) screen.getParent()).removeView(screen);
                fullscreenWindow.dismiss();
                fullscreenWindow = null;
                inlineParent.addView(screen, inlineIndex, inlineParams);
            }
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
