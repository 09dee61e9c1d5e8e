// Stand-in for the YouTube Data API v3 server: answers playlists and playlistItems list calls from a JSON data file (stubs/youtube-data.json) and serves one placeholder thumbnail.
package com.belmelio.epistats.stubs;

import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Key;
import com.google.api.services.youtube.model.PageInfo;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.ThumbnailDetails;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves GET &lt;root&gt;youtube/v3/playlists?channelId=..&amp;part=..&amp;key=.. and
 * youtube/v3/playlistItems?playlistId=..&amp;part=..&amp;key=.. on the loopback address, and the
 * thumbnail URLs it hands out (&lt;root&gt;vi/&lt;videoId&gt;/default.jpg).
 * Start by hand with: main [port (8080)] [data file (stubs/youtube-data.json)].
 */
public class YouTubeDataServer {

    /** The data file: resources in the API's own JSON shape. */
    public static class Data extends GenericJson {
        @Key
        public List<Playlist> playlists;
        @Key
        public List<PlaylistItem> playlistItems;
    }

    private static final JsonFactory JSON = JacksonFactory.getDefaultInstance();
    private static final int DEFAULT_MAX_RESULTS = 5;

    private final HttpServer mServer;
    private final Data mData;
    private final byte[] mThumbnail;

    private YouTubeDataServer(File dataFile, int port) throws IOException {
        try (InputStream in = new FileInputStream(dataFile)) {
            mData = JSON.fromInputStream(in, Data.class);
        }
        mThumbnail = Files.readAllBytes(new File(dataFile.getParentFile(), "youtube-thumb.jpg").toPath());
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** Starts a server for the data file on the loopback address; port 0 takes a free port. */
    public static YouTubeDataServer start(File dataFile, int port) throws IOException {
        return new YouTubeDataServer(dataFile, port);
    }

    /** The root URL to give the app (ends with a slash). */
    public String getRootUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                error(exchange, 405, "Method not allowed");
            } else if (path.startsWith("/vi/")) {
                send(exchange, 200, "image/jpeg", mThumbnail);
            } else if (!path.equals("/youtube/v3/playlists") && !path.equals("/youtube/v3/playlistItems")) {
                error(exchange, 404, "Not Found");
            } else if (query.get("key") == null || query.get("key").isEmpty()) {
                // Any non-empty key passes here, while the real API checks the key itself and
                // rejects one it does not know.
                error(exchange, 403, "The request is missing a valid API key.");
            } else if (path.equals("/youtube/v3/playlists")) {
                listPlaylists(exchange, query);
            } else {
                listPlaylistItems(exchange, query);
            }
        } finally {
            exchange.close();
        }
    }

    private void listPlaylists(HttpExchange exchange, Map<String, String> query) throws IOException {
        String channelId = query.get("channelId");
        // The real API also filters by id or mine; only channelId is understood here.
        if (channelId == null) {
            error(exchange, 400, "No filter selected. Expected one of: channelId");
            return;
        }
        boolean snippet = hasSnippet(query);
        List<Playlist> items = new ArrayList<>();
        for (Playlist playlist : mData.playlists) {
            if (channelId.equals(playlist.getSnippet().getChannelId())) {
                Playlist copy = playlist.clone();
                if (!snippet)
                    copy.setSnippet(null);
                items.add(copy);
            }
        }
        int total = items.size();
        // Only the first page is ever returned, here and for playlist items: pageToken is ignored
        // and no nextPageToken is set, unlike the real API, which pages through the rest.
        items = items.subList(0, Math.min(total, maxResults(query)));
        PlaylistListResponse response = new PlaylistListResponse()
                .setKind("youtube#playlistListResponse")
                .setPageInfo(new PageInfo().setTotalResults(total).setResultsPerPage(items.size()))
                .setItems(items);
        sendJson(exchange, response);
    }

    private void listPlaylistItems(HttpExchange exchange, Map<String, String> query) throws IOException {
        String playlistId = query.get("playlistId");
        if (playlistId == null) {
            error(exchange, 400, "No filter selected. Expected one of: playlistId");
            return;
        }
        boolean snippet = hasSnippet(query);
        String thumbnailRoot = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/vi/";
        List<PlaylistItem> items = new ArrayList<>();
        for (PlaylistItem item : mData.playlistItems) {
            if (playlistId.equals(item.getSnippet().getPlaylistId())) {
                PlaylistItem copy = item.clone();
                if (snippet) {
                    String url = thumbnailRoot + copy.getSnippet().getResourceId().getVideoId() + "/default.jpg";
                    // Only a default thumbnail is set, and it points back at this server, while
                    // the real API lists several sizes served from its own image host.
                    copy.getSnippet().setThumbnails(new ThumbnailDetails()
                            .setDefault(new Thumbnail().setUrl(url).setWidth(120L).setHeight(90L)));
                } else {
                    copy.setSnippet(null);
                }
                items.add(copy);
            }
        }
        int total = items.size();
        items = items.subList(0, Math.min(total, maxResults(query)));
        PlaylistItemListResponse response = new PlaylistItemListResponse()
                .setKind("youtube#playlistItemListResponse")
                .setPageInfo(new PageInfo().setTotalResults(total).setResultsPerPage(items.size()))
                .setItems(items);
        sendJson(exchange, response);
    }

    private static boolean hasSnippet(Map<String, String> query) {
        String part = query.get("part");
        // A request without part is served here with the snippet left out, while the real API
        // rejects it because part is required; parts other than snippet are never removed, so each
        // resource keeps whatever the data file gives it.
        return part != null && Arrays.asList(part.split(",")).contains("snippet");
    }

    private static int maxResults(Map<String, String> query) {
        String max = query.get("maxResults");
        // Five matches the API's default page size, but here maxResults is taken as given, while
        // the real API accepts only values from 0 to 50.
        return max == null ? DEFAULT_MAX_RESULTS : Integer.parseInt(max);
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null)
            return query;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void error(HttpExchange exchange, int code, String message) throws IOException {
        GenericJson error = new GenericJson();
        error.set("code", code);
        error.set("message", message);
        GenericJson body = new GenericJson();
        body.set("error", error);
        // The body holds only code and message, without the errors list that the real API adds to
        // each error.
        send(exchange, code, "application/json; charset=UTF-8", JSON.toByteArray(body));
    }

    private static void sendJson(HttpExchange exchange, Object body) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", JSON.toByteArray(body));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/youtube-data.json");
        YouTubeDataServer server = start(data, port);
        System.out.println("YouTube Data API stand-in at " + server.getRootUrl() + " serving " + data);
    }
}
