// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: initializes at once, reports success and shows the cued video id instead of playing it.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private YouTubePlayer.OnInitializedListener mListener;
    private TextView mScreen;
    private String mVideoId;
    private boolean mFullscreen;
    private YouTubePlayer.OnFullscreenListener mFullscreenListener;

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    /**
     * The developer key is ignored; success is reported once the view exists, whereas the real
     * player initializes through the YouTube service and can fail.
     */
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScreen = new TextView(inflater.getContext());
        mScreen.setBackgroundColor(Color.BLACK);
        mScreen.setTextColor(Color.WHITE);
        mScreen.setGravity(Gravity.CENTER);
        mScreen.setMinHeight((int) (200 * inflater.getContext().getResources().getDisplayMetrics().density));
        show();
        return mScreen;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mListener != null)
            mListener.onInitializationSuccess(this, mPlayer, savedInstanceState != null);
    }

    private void show() {
        mScreen.setText("YouTube player stand-in\nCued video: " + mVideoId
                + (mFullscreen ? "\n(fullscreen)" : ""));
    }

    private final YouTubePlayer mPlayer = new YouTubePlayer() {
        @Override
        public void cueVideo(String videoId) {
            mVideoId = videoId;
            show();
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            boolean changed = fullscreen != mFullscreen;
            mFullscreen = fullscreen;
            show();
            if (changed && mFullscreenListener != null)
                mFullscreenListener.onFullscreen(fullscreen);
        }

        // The flags are ignored here, unlike the real player, which applies them to its fullscreen
        // controls.
        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void setOnFullscreenListener(YouTubePlayer.OnFullscreenListener listener) {
            mFullscreenListener = listener;
        }
    };
}
