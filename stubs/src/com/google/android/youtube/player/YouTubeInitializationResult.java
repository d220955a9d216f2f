/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could
 * not start. The stand-in player always starts, so no reason is ever given.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
