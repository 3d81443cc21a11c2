package nl.ixvodex.libx.openmap;

import org.jdesktop.swingx.mapviewer.TileFactoryInfo;

/**
 * Tiles of an OpenStreetMap style tile server: 256 pixel tiles addressed as zoom/x/y, zoom 0 being
 * the whole world in one tile. The url either holds the placeholders {z}, {x} and {y}, or is the
 * server root to which "/zoom/x/y.png" is appended.
 */
public class OpenStreetMapTileFactoryInfo extends TileFactoryInfo {

    private static final int TILE_SIZE = 256;
    private static final int MAX_ZOOM = 19;

    public OpenStreetMapTileFactoryInfo(String url) {
        // swingx counts zoom the other way round: its level 0 is the most detailed one.
        super(0, MAX_ZOOM, MAX_ZOOM, TILE_SIZE, true, true, stripSlash(url), "x", "y", "z");
    }

    private static String stripSlash(String url) {
        if (url == null) throw new IllegalArgumentException("url == null");
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    @Override
    public String getTileUrl(int x, int y, int zoom) {
        int osmZoom = MAX_ZOOM - zoom;
        if (baseURL.contains("{z}")) {
            return baseURL.replace("{z}", String.valueOf(osmZoom)).replace("{x}", String.valueOf(x)).replace("{y}", String.valueOf(y));
        }
        return baseURL + '/' + osmZoom + '/' + x + '/' + y + ".png";
    }
}
