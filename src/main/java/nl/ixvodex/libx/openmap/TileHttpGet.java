package nl.ixvodex.libx.openmap;

import org.apache.http.client.methods.HttpGet;
import org.jdesktop.swingx.mapviewer.TileFactoryInfo;

/**
 * Download request of one map tile, which remembers the tile it is for.
 */
final class TileHttpGet extends HttpGet {
    private final TileFactoryInfo tileFactoryInfo;
    private final int zoomLevel;
    private final long tileIndex;

    TileHttpGet(String url, TileFactoryInfo tileFactoryInfo, int zoomLevel, long tileIndex) {
        super(url);
        this.tileFactoryInfo = tileFactoryInfo;
        this.zoomLevel = zoomLevel;
        this.tileIndex = tileIndex;
    }

    static TileFactoryInfo getTileFactoryInfo(TileHttpGet request) {
        return request.tileFactoryInfo;
    }

    static int getZoomLevel(TileHttpGet request) {
        return request.zoomLevel;
    }

    /** Row-major index of the tile at its zoom level: y * map width in tiles + x. */
    static long getTileIndex(TileHttpGet request) {
        return request.tileIndex;
    }
}
