/*
 * Stand-in for the YouTube Android Player API's framework-Fragment player; the app only uses its
 * class name (as a fragment tag) and plays through YouTubePlayerSupportFragment.
 */
package com.google.android.youtube.player;

import android.app.Fragment;

public class YouTubePlayerFragment extends Fragment {
}
