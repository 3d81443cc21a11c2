package nl.ixvodex.libx.openmap;

import java.io.File;

/**
 * A WMS server that the map's WMS layers share by id: its url, the optional user and password, and
 * the directory where the tiles of its layers are cached.
 */
public final class WmsConnection {

    private final String url;
    private final String user;
    private final String password;
    private final File cacheDir;

    public WmsConnection(String url, String user, String password, File cacheDir) {
        if (url == null) throw new IllegalArgumentException("url == null");
        if (cacheDir == null) throw new IllegalArgumentException("cacheDir == null");
        this.url = url;
        this.user = user;
        this.password = password;
        this.cacheDir = cacheDir;
    }

    public String getUrl() {
        return url;
    }

    /** null when the server needs no sign-in */
    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    @Override
    public String toString() {
        return url;
    }
}
