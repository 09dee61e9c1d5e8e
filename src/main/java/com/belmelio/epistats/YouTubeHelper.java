/*
 * Queries the YouTube Data API for a channel's playlists and for the videos in one playlist,
 * turning each result into a VideoItem that can travel between Android components as a Parcelable.
 * Both connectors build a fresh client through buildYouTube on every search. Each one sets the API
 * key from resources, caps results at MAX_RESULTS and runs the request with execute(), a blocking
 * network call, so search must run off the main thread. Each search returns null only when an
 * IOException is thrown; any other exception reaches the caller.
 */
package com.belmelio.epistats;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches the channel's playlists and a playlist's videos with the YouTube Data API. The API root
 * URL is the system property "youtube.root.url" when set, else R.string.youtube_root_url.
 */
public class YouTubeHelper {

    /**
     * Only the first page of results is read, because no page token is ever requested. A channel
     * with 60 playlists therefore yields just 50 items.
     */
    private static final long MAX_RESULTS = 50;

    private static YouTube buildYouTube(Context context) {
        // System.getProperty falls back to the resource string when the property is unset, so the
        // resource is the default root URL.
        String rootUrl = System.getProperty("youtube.root.url", context.getString(R.string.youtube_root_url));
        // The request initializer is null, so the only credential sent is the key each query sets.
        return new YouTube.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), null)
                .setApplicationName(context.getPackageName())
                .setRootUrl(rootUrl)
                .build();
    }

    /**
     * Holds one playlist or one video. Playlist results fill only the id and title, while video
     * results also fill the description and thumbnail URL. Neither connector sets
     * mPortraitFullscreen, so it stays false unless a caller sets it.
     */
    public static class VideoItem implements Parcelable {
        private String mId;
        private String mTitle;
        private String mDescription;
        private String mThumbnailURL;
        private boolean mPortraitFullscreen;

        public VideoItem() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Changing one method
         * without the other shifts every later field.
         */
        protected VideoItem(Parcel in) {
            mId = in.readString();
            mTitle = in.readString();
            mDescription = in.readString();
            mThumbnailURL = in.readString();
            // The boolean travels as a single byte, and any nonzero byte reads back as true.
            mPortraitFullscreen = in.readByte() != 0;
        }

        public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
            @Override
            public VideoItem createFromParcel(Parcel in) {
                return new VideoItem(in);
            }

            @Override
            public VideoItem[] newArray(int size) {
                return new VideoItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mId);
            dest.writeString(mTitle);
            dest.writeString(mDescription);
            dest.writeString(mThumbnailURL);
            // Writes 1 for true and 0 for false, which the Parcel constructor reads back.
            dest.writeByte((byte) (mPortraitFullscreen ? 1 : 0));
        }

        public String getId() {
            return mId;
        }

        public void setId(String id) {
            mId = id;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public String getDescription() {
            return mDescription;
        }

        public void setDescription(String description) {
            mDescription = description;
        }

        public String getThumbnailURL() {
            return mThumbnailURL;
        }

        public void setThumbnailURL(String thumbnailURL) {
            mThumbnailURL = thumbnailURL;
        }

        public boolean getPortraitFullscreen() {
            return mPortraitFullscreen;
        }

        public void setPortraitfullscreen(boolean portraitFullscreen) {
            mPortraitFullscreen = portraitFullscreen;
        }
    }

    /**
     * Lists the playlists of the channel R.string.youtube_channel_id.
     */
    public static class YouTubeConnectorPlaylist {
        private Context mContext;

        public YouTubeConnectorPlaylist(Context context) {
            mContext = context;
        }

        // Returns null when the fetch fails. keywords is not used: the API lists a channel's
        // playlists without a search term.
        public ArrayList<VideoItem> search(String keywords) {
            try {
                // "id,snippet" asks for both parts because the title comes from the snippet.
                YouTube.Playlists.List query = buildYouTube(mContext).playlists().list("id,snippet");
                query.setKey(mContext.getString(R.string.youtube_key));
                query.setChannelId(mContext.getString(R.string.youtube_channel_id));
                query.setMaxResults(MAX_RESULTS);
                PlaylistListResponse response = query.execute();
                ArrayList<VideoItem> items = new ArrayList<>();
                // An empty channel gives an empty list, not null, so a null result means the
                // request itself failed.
                for (Playlist result : response.getItems()) {
                    VideoItem item = new VideoItem();
                    item.setId(result.getId());
                    item.setTitle(result.getSnippet().getTitle());
                    items.add(item);
                }
                return items;
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * Lists the videos of one playlist.
     */
    public static class YouTubeConnectorVideos {
        private Context mContext;

        public YouTubeConnectorVideos(Context context) {
            mContext = context;
        }

        // Returns null when the fetch fails.
        public ArrayList<VideoItem> search(String playlistId) {
            try {
                // Uses the same parts as the playlist query, since the title, description and
                // thumbnail all come from the snippet.
                YouTube.PlaylistItems.List query = buildYouTube(mContext).playlistItems().list("id,snippet");
                query.setKey(mContext.getString(R.string.youtube_key));
                query.setPlaylistId(playlistId);
                query.setMaxResults(MAX_RESULTS);
                PlaylistItemListResponse response = query.execute();
                ArrayList<VideoItem> items = new ArrayList<>();
                for (PlaylistItem result : response.getItems()) {
                    VideoItem item = new VideoItem();
                    // The video id comes from the snippet's resource id, because a playlist item's
                    // own id identifies the entry in the playlist, not the video.
                    item.setId(result.getSnippet().getResourceId().getVideoId());
                    item.setTitle(result.getSnippet().getTitle());
                    item.setDescription(result.getSnippet().getDescription());
                    // Takes the default-size thumbnail only.
                    item.setThumbnailURL(result.getSnippet().getThumbnails().getDefault().getUrl());
                    items.add(item);
                }
                return items;
            } catch (IOException e) {
                return null;
            }
        }
    }
}
