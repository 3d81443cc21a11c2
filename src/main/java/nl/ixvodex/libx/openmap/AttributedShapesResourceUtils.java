/*
 * Loads every tile of an AttributedShapesResource over an unbounded extent, with up to three
 * attempts per tile. Each attempt calls updateCache and then load for the same tile, with infinite
 * bounds on both axes. A null from load starts the next attempt, while an exception from either
 * call ends the whole method at once.
 */
package nl.ixvodex.libx.openmap;

public class AttributedShapesResourceUtils {
    private AttributedShapesResourceUtils() {}

    public static AttributedShapes[] getAllShapes(AttributedShapesResource resource) throws Exception {
        // The tile count is read once and fixes the array length; a resource with no tiles yields
        // an empty array.
        AttributedShapes[] res = new AttributedShapes[resource.getTileCount()];
        for (int i = 0; i < res.length; i++) {
            resource.updateCache(i, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
            res[i] = resource.load(i, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
            // For example, a tile whose first two loads return null and whose third returns shapes
            // costs three updateCache and three load calls before the loop moves to the next
            // index.
            if (res[i] != null) continue;

            // Try once more
            resource.updateCache(i, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
            res[i] = resource.load(i, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
            if (res[i] != null) continue;

            // Try once more
            resource.updateCache(i, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
            res[i] = resource.load(i, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
            if (res[i] != null) continue;

            // Give up
            throw new Exception("Failed to load " + resource);
        }
        // Reached only when every tile gave non-null shapes; a third null for any tile throws
        // instead, discarding the tiles already loaded.
        return res;
    }

    public static AttributedShapes getSingleTiledResourceShapes(AttributedShapesResource resource) throws Exception {
        // Only a resource with exactly one tile is accepted; the same three attempts are then made
        // for index 0.
        if (resource.getTileCount() != 1) throw new IllegalArgumentException("resource.getTileCount() != 1");

        int tileIndex = 0;

        resource.updateCache(tileIndex, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        AttributedShapes res = resource.load(tileIndex, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        if (res != null) return res;

        // Try once more
        resource.updateCache(tileIndex, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        res = resource.load(tileIndex, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        if (res != null) return res;

        // Try once more
        resource.updateCache(tileIndex, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        res = resource.load(tileIndex, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
        if (res != null) return res;

        // Give up
        throw new Exception("Failed to load " + resource);
    }

}
