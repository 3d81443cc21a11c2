package nl.ixvodex.libx.openmap;

import java.awt.geom.Point2D;
import java.io.File;

import com.bbn.openmap.LatLonPoint;

import org.jdesktop.swingx.mapviewer.GeoPosition;
import org.jdesktop.swingx.mapviewer.TileFactoryInfo;
import org.jdesktop.swingx.mapviewer.util.GeoUtil;

/**
 * Tile arithmetic of a square tile grid (as OpenStreetMap's). A tile is known by its row-major
 * index y * map width in tiles + x.
 */
final class TileUtils {
    private TileUtils() {
    }

    /** cacheDir/zoomLevel/tileIndex.tile */
    static File getCacheFile(File cacheDir, TileFactoryInfo tileFactoryInfo, int zoomLevel, long tileIndex) {
        return new File(new File(cacheDir, String.valueOf(zoomLevel)), tileIndex + ".tile");
    }

    static Point2D getTileUpperLeft(int tx, int ty, int tileSize) {
        return new Point2D.Double((double) tx * tileSize, (double) ty * tileSize);
    }

    static LatLonPoint toLatLonPoint(GeoPosition position) {
        return new LatLonPoint((float) position.getLatitude(), (float) position.getLongitude());
    }

    static GeoPosition toGeoPosition(LatLonPoint point) {
        return new GeoPosition(point.getLatitude(), point.getLongitude());
    }

    /**
     * The tiles that cover the area between the corners, one tile more on each side with margin.
     * wrapX and wrapY take all columns or all rows, for views wider or taller than the world. A
     * view across the date line (lower right west of upper left) wraps round. At most maxTiles
     * tiles are returned, the ones nearest the upper left first.
     */
    static long[] getTiles(TileFactoryInfo tileFactoryInfo, int zoomLevel, GeoPosition upperLeft, GeoPosition lowerRight,
                           boolean withMargin, boolean wrapX, boolean wrapY, int maxTiles) {
        if (tileFactoryInfo == null || upperLeft == null || lowerRight == null) return new long[0];
        int mapWidthInTiles = tileFactoryInfo.getMapWidthInTilesAtZoom(zoomLevel);
        if (mapWidthInTiles <= 0) return new long[0];
        int tileSize = tileFactoryInfo.getTileSize(zoomLevel);
        Point2D ul = GeoUtil.getBitmapCoordinate(upperLeft, zoomLevel, tileFactoryInfo);
        Point2D lr = GeoUtil.getBitmapCoordinate(lowerRight, zoomLevel, tileFactoryInfo);
        int margin = withMargin ? 1 : 0;

        int minX = (int) Math.floor(ul.getX() / tileSize);
        int maxX = (int) Math.floor(lr.getX() / tileSize);
        if (maxX < minX) maxX += mapWidthInTiles; // across the date line
        minX -= margin;
        maxX += margin;
        if (wrapX || maxX - minX + 1 >= mapWidthInTiles) {
            minX = 0;
            maxX = mapWidthInTiles - 1;
        }
        int minY = Math.max(0, (int) Math.floor(Math.min(ul.getY(), lr.getY()) / tileSize) - margin);
        int maxY = Math.min(mapWidthInTiles - 1, (int) Math.floor(Math.max(ul.getY(), lr.getY()) / tileSize) + margin);
        if (wrapY) {
            minY = 0;
            maxY = mapWidthInTiles - 1;
        }
        if (maxY < minY) return new long[0];

        long count = (long) (maxX - minX + 1) * (maxY - minY + 1);
        long[] tiles = new long[(int) Math.min(count, Math.max(0, maxTiles))];
        int n = 0;
        for (int y = minY; y <= maxY && n < tiles.length; y++) {
            for (int x = minX; x <= maxX && n < tiles.length; x++) {
                int wrappedX = ((x % mapWidthInTiles) + mapWidthInTiles) % mapWidthInTiles;
                tiles[n++] = (long) y * mapWidthInTiles + wrappedX;
            }
        }
        return tiles;
    }
}
