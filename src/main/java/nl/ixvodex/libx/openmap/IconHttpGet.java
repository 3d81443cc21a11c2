package nl.ixvodex.libx.openmap;

import org.apache.http.client.methods.HttpGet;
import org.jdesktop.swingx.mapviewer.TileFactoryInfo;

/**
 * Download request of the icon or legend of a tile server.
 */
final class IconHttpGet extends HttpGet {
    private final TileFactoryInfo tileFactoryInfo;

    IconHttpGet(String url, TileFactoryInfo tileFactoryInfo) {
        super(url);
        this.tileFactoryInfo = tileFactoryInfo;
    }

    static TileFactoryInfo getTileFactoryInfo(IconHttpGet request) {
        return request.tileFactoryInfo;
    }
}
