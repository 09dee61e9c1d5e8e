/*
 * Shows YouTube playlists as pages of a ViewPager, each page listing the videos of one playlist,
 * and passes a tapped video to the hosting activity. The outer fragment fetches the playlist list
 * on a worker thread and builds the pager adapter back on the main thread through a Handler. Each
 * page is a PlaylistItemFragment that gets its playlist id from its arguments and fetches that
 * playlist's videos the same way. Both levels parcel their fetched lists into saved state and skip
 * the fetch when a list comes back. Video taps go through the static listener set by the outer
 * fragment.
 */
package com.belmelio.epistats;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmelio.epistats.YouTubeHelper.VideoItem;
import com.belmelio.epistats.YouTubeHelper.YouTubeConnectorPlaylist;
import com.belmelio.epistats.YouTubeHelper.YouTubeConnectorVideos;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends ProgressDialogFragmentBase {

    private static final String TAG = "VideoFragment";

    private ViewPager mViewPager;
    private PlaylistPagerAdapter mPlaylistPagerAdapter;

    /**
     * Worker thread fetching the playlist list; kept so onDetach can interrupt it.
     */
    private Thread playlistLoader;
    private ArrayList<VideoItem> playlistResults;
    /**
     * Copied from playlistResults.size() right before each adapter is built, and returned by the
     * adapter's getCount.
     */
    private int mPlaylistSize;
    /**
     * Created on the main thread so the worker can post UI work back to it; nulling it in onDetach
     * is what makes a late fetch drop its result.
     */
    private Handler handler;

    /**
     * Static so the static nested PlaylistItemFragment can reach it for video taps; set only when
     * the activity implements the interface, and cleared in onDetach.
     */
    private static OnVideoFragmentListener listener;

    // OnVideoFragmentListener interface
    public interface OnVideoFragmentListener {
        /**
         * Called from onActivityCreated with MainActivity.VIDEO_VIEW so the activity knows which
         * screen is showing.
         */
        void OnFragmentStart(int menuIndex);
        void onVideoSelected(VideoItem videoItem);
    }

    /**
     * Bundle keys for the parceled playlist list and for each page's parceled video list.
     */
    private static final String PLAYLIST_ID = "playlistitems";
    private static final String VIDEOS_ID = "videositems";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        return inflater.inflate(R.layout.video_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);

        // Check that the container activity has implemented the interface
        if ((getActivity() instanceof VideoFragment.OnVideoFragmentListener)) {
            listener = (VideoFragment.OnVideoFragmentListener) getActivity();
            listener.OnFragmentStart(MainActivity.VIDEO_VIEW);
        }

        // A list restored from saved state means no fetch is started below.
        if (saveInstanceState != null) {
            // Restore value of members from saved state
            playlistResults = saveInstanceState.getParcelableArrayList(PLAYLIST_ID);
        }

        // The pager is looked up through the activity, so this fragment's view must already be in
        // the activity's view hierarchy.
        mViewPager = (ViewPager) getActivity().findViewById(R.id.playlist_pager);

        // Nothing restored: show a progress dialog and fetch on a worker thread.
        if (playlistResults == null) {
            showProgressDialog(getContext(), getString(R.string.dialog_loading));

            handler = new Handler();
            playlistLoader = new Thread(){
                public void run(){
                    playlistResults = new ArrayList<>();
                    YouTubeConnectorPlaylist ycp = new YouTubeConnectorPlaylist(getContext());
                    // The search result replaces the empty list; a null return is treated as
                    // failure in the posted runnable.
                    playlistResults = ycp.search("");

                    // onDetach clears the handler when the screen is left during the fetch; the
                    // result is then dropped.
                    Handler h = handler;
                    // The handler belongs to the main thread, so this runnable runs there, where
                    // the pager and dialog may be touched.
                    if (h != null) h.post(new Runnable() {
                        public void run() {
                            if (playlistResults == null) {
                                hideProgressDialog();
                                MainActivity.alert(getActivity(), "Could not find YouTube playlist");
                            } else {
                                // Size is set before the adapter is created because getCount reads
                                // it.
                                mPlaylistSize = playlistResults.size();
                                mPlaylistPagerAdapter = new PlaylistPagerAdapter(getChildFragmentManager());
                                mViewPager.setAdapter(mPlaylistPagerAdapter);
                                hideProgressDialog();
                            }
                        }
                    });
                }
            };

            playlistLoader.start();
        } else {
            // Restored path: same adapter setup as after a fetch, but with no dialog to show or
            // hide.
            mPlaylistSize = playlistResults.size();
            mPlaylistPagerAdapter = new PlaylistPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mPlaylistPagerAdapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // Store values between instances here
        saveInstanceState.putParcelableArrayList(PLAYLIST_ID, playlistResults);
    }

    /**
     * Clears the listener and handler and interrupts the loader; the interrupt only signals the
     * thread, while the cleared handler is what stops its result being applied.
     */
    @Override
    public void onDetach(){
        if (listener != null)
            listener = null;
        if (handler != null)
            handler = null;
        if (playlistLoader != null) {
            playlistLoader.interrupt();
            playlistLoader = null;
        }
        super.onDetach();
    }

    /**
     * Pager adapter over playlistResults; page count comes from mPlaylistSize and page titles from
     * the playlist titles.
     */
    private class PlaylistPagerAdapter extends FragmentStatePagerAdapter {

        public PlaylistPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets a fresh fragment carrying only its playlist id, so it can fetch its
            // own videos again after being recreated.
            Fragment fragment = new PlaylistItemFragment();
            Bundle args = new Bundle();
            args.putString(PlaylistItemFragment.ID_PLAYLIST, playlistResults.get(position).getId());
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Reporting every item as gone makes the pager destroy and rebuild all pages on each data
         * change.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return mPlaylistSize;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return playlistResults.get(position).getTitle();
        }
    }

    /**
     * Static nested class so the framework can recreate it on its own; everything it needs comes
     * from its arguments or saved state.
     */
    public static class PlaylistItemFragment extends Fragment {
        // Define static variables for parameter keys
        public static final String ID_PLAYLIST = "playlist_id";

        // Define references for variables
        private ArrayList<VideoItem> playlistItemResult;
        /**
         * Main-thread handler for posting fetched videos; set to null in onPause and recreated in
         * onResume.
         */
        private Handler handler;
        private Thread videoLoader;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
            View rootView = inflater.inflate(R.layout.video_fragment_fragments, container, false);

            // Get the argument
            final Bundle args = getArguments();
            final ListView videoListView = (ListView) rootView.findViewById(R.id.videos_found);

            // Created before the worker starts so a post from it reaches the main thread.
            handler = new Handler();
            if (saveInstanceState != null)
                playlistItemResult = saveInstanceState.getParcelableArrayList(VIDEOS_ID);

            if (playlistItemResult == null) {
                // Start thread to search for videos
                videoLoader = new Thread() {
                    public void run() {
                        playlistItemResult = new ArrayList<>();
                        // getActivity() is called on the worker thread, after the thread starts.
                        YouTubeConnectorVideos yc = new YouTubeConnectorVideos(getActivity().getBaseContext());
                        playlistItemResult = yc.search(args.getString(ID_PLAYLIST));
                        try {
                            handler.post(new Runnable() {
                                public void run() {
                                    // Any exception while filling the list is swallowed here,
                                    // leaving the list as it was.
                                    try {
                                        if (playlistItemResult != null)
                                            updateVideosFound(videoListView, playlistItemResult);
                                    } catch (Exception ex) {
                                        // ignored
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            // ignored
                        }
                    }
                };
                videoLoader.start();
            } else {
                // Restored list is shown at once, with no fetch.
                updateVideosFound(videoListView, playlistItemResult);
            }

            // Set up on item selected listener for changing list selections
            videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position indexes playlistItemResult directly, matching the adapter
                    // built from the same list; the tap goes through the outer fragment's static
                    // listener.
                    listener.onVideoSelected(playlistItemResult.get(position));
                }
            });

            return rootView;
        }

        @Override
        public void onPause() {
            super.onPause();

            // If the fetch finishes after this, handler.post throws on the null handler and the
            // outer catch drops the result. playlistItemResult is still assigned, so onResume
            // shows it and a later save keeps it.
            if (handler != null)
                handler = null;
            // Interrupted and dropped so onPause leaves no worker reference behind.
            if (videoLoader != null) {
                videoLoader.interrupt();
                videoLoader = null;
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // A fetch still running posts to this handler; one that finished while paused could
            // not post, so its result is shown here.
            handler = new Handler();
            ListView videoListView = (ListView) getView().findViewById(R.id.videos_found);
            // Rebuilds only when the row count differs: a list of 12 fetched while paused against
            // a ListView with no adapter (0 rows) gives 0 != 12 and fills it, while one already
            // showing 12 rows is left alone.
            if (playlistItemResult != null && videoListView.getCount() != playlistItemResult.size())
                updateVideosFound(videoListView, playlistItemResult);
        }

        @Override
        public void onSaveInstanceState(Bundle saveInstanceState) {
            super.onSaveInstanceState(saveInstanceState);
            // Store values between instances here
            saveInstanceState.putParcelableArrayList(VIDEOS_ID, playlistItemResult);
        }

        // Show search results in the list
        private void updateVideosFound(ListView view, List<VideoItem> videoItems) {
            // Define a new Adapter
            // First parameter - Context
            // Second parameter - Layout for the row
            // Third parameter - the Array of data
            ArrayAdapter adapter = new ArrayAdapter<VideoItem>(getActivity(), R.layout.video_item, videoItems) {
                // Builds or refills one row from videoItems at the given position.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // convertView is a recycled row when not null; a new row is inflated only when
                    // none is given.
                    View rowView = convertView;

                    // Reuse views
                    if (rowView == null) {
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        rowView = inflater.inflate(R.layout.video_item, parent, false);
                    }
                    // Find the MainThumbnail view.
                    ImageView thumbnail = (ImageView) rowView.findViewById(R.id.video_thumbnail);

                    // Find the Title view
                    TextView title = (TextView) rowView.findViewById(R.id.video_title);

                    // Highlight alternate rows
                    RelativeLayout layout = (RelativeLayout) rowView.findViewById(R.id.video_layout);
                    // Even positions use bg_color_0 and odd ones bg_color_1, so rows 0, 2, 4 share
                    // one color and 1, 3, 5 the other.
                    if (position % 2 == 0)
                        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_color_0));
                    else
                        layout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.bg_color_1));

                    // Read data from the Array object
                    // based on the current position
                    VideoItem searchResult = videoItems.get(position);

                    // Load picture from a URL
                    Picasso.with(getActivity().getApplicationContext())
                            .load(searchResult.getThumbnailURL())
                            .into(thumbnail);

                    // Write title.
                    title.setText(searchResult.getTitle());
                    // Recycled rows may carry an earlier color, so the title color is set on every
                    // bind.
                    title.setTextColor(Color.BLACK); // Reset color

                    return rowView;
                }
            };
            // Assign adapter to ListView
            view.setAdapter(adapter);
        }

    }
}
