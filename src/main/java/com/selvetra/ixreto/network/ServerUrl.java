package com.selvetra.ixreto.network;

/**
 * The one setting for the servers the app calls over HTTP itself: with the system property
 * hr.server set (e.g. http://127.0.0.1:8123) a shipped URL keeps its path and query but takes the
 * property's scheme, host and port; unset, the shipped URL is returned unchanged.
 */
public class ServerUrl {

    public static String of(String url) {
        String server = System.getProperty("hr.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Drops a trailing slash so the path's leading "/" is not doubled.
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return path < 0 ? server : server + url.substring(path);
    }
}
