/*
 * Plays one YouTube video by embedding a YouTube player fragment as a child and showing the
 * video's title and description. The video item must be given through setVideo or come back from
 * saved state before onActivityCreated, which reads it for the text views and inside the player's
 * initialization callback. On activity creation it notifies the hosting activity, reuses or
 * creates the player fragment, initializes it with the key from string resources, and adds it only
 * if not added yet. Leaving fullscreen forces portrait orientation on phones.
 */
package com.belmelio.epistats;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.belmelio.epistats.YouTubeHelper.VideoItem;

public class VideoPlayerFragment extends Fragment {

    private static final String TAG = "VideoPlayerFragment";

    /**
     * Hosting activity, held only when it implements OnVideoPlayerListener; cleared in onDetach.
     */
    private OnVideoPlayerListener listener;

    public interface OnVideoPlayerListener {
        void OnFragmentStart(int menuIndex);
    }

    /**
     * Video to play; set by setVideo or restored from saved state.
     */
    private VideoItem mVideoItem;
    private final String VIDEO_ID = "videoitem";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        return inflater.inflate(R.layout.videoplayer_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);

        // Check that the container activity has implemented the interface
        if ((getActivity() instanceof VideoPlayerFragment.OnVideoPlayerListener)) {
            listener = (VideoPlayerFragment.OnVideoPlayerListener) getActivity();
            listener.OnFragmentStart(MainActivity.VIDEO_VIEW);
        }

        // A restored item replaces whatever setVideo stored.
        if (saveInstanceState != null) {
            // Restore value of members from saved state
            mVideoItem = saveInstanceState.getParcelable(VIDEO_ID);
        }

        // A player restored with this fragment is initialized again instead of getting a second one.
        YouTubePlayerSupportFragment youTubePlayerSupportFragment = (YouTubePlayerSupportFragment)
                getChildFragmentManager().findFragmentById(R.id.youtube_fragment);
        // A new player fragment is made only when none is found in the child fragment manager.
        if (youTubePlayerSupportFragment == null)
            youTubePlayerSupportFragment = YouTubePlayerSupportFragment.newInstance();
        // The callbacks are anonymous inner classes, so they read mVideoItem when they run, not
        // when initialize is called.
        youTubePlayerSupportFragment.initialize(getString(R.string.youtube_key), new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                // A restored player keeps its own state, so the video is cued
                // only on a fresh initialization.
                if (!wasRestored) {
                    // Cueing prepares the video without starting playback.
                    youTubePlayer.cueVideo(mVideoItem.getId());
                    // Items flagged for portrait fullscreen open straight into fullscreen.
                    if (mVideoItem.getPortraitFullscreen()) {
                        youTubePlayer.setFullscreenControlFlags(2);
                        youTubePlayer.setFullscreen(true);
                    }
                    youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean isFullscreen) {
                            // Only leaving fullscreen is handled; entering it changes nothing
                            // here.
                            if (!isFullscreen) {
                                // Force back to portrait mode on phones.
                                if (MainActivity.isPhone(getContext()))
                                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            }
                        }
                    });
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // Do nothing.
            }
        });
        // A restored player fragment is already added, so it is committed only the first time.
        if (!youTubePlayerSupportFragment.isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(R.id.youtube_fragment, youTubePlayerSupportFragment);
            transaction.commit();
        }

        // Title and description views are found through the activity, so they must be in the
        // activity's view hierarchy, and mVideoItem must not be null here.
        TextView title = (TextView) getActivity().findViewById(R.id.player_title);
        title.setText(mVideoItem.getTitle());
        TextView description = (TextView) getActivity().findViewById(R.id.player_description);
        description.setText(mVideoItem.getDescription());
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        // The item is stored before the superclass saves its own state.
        saveInstanceState.putParcelable(VIDEO_ID, mVideoItem);
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    public void onDetach() {
        if (listener != null)
            listener = null;
        super.onDetach();
    }

    // setVideo: set the video to be played in this player
    public void setVideo(VideoItem videoItem) {
        // Only stores the item; onActivityCreated and the player's initialization callback read
        // it, so it must be set before the fragment reaches onActivityCreated.
        mVideoItem = videoItem;
    }
}
