// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (the API is not served):
// why a player could not be made.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID
}
