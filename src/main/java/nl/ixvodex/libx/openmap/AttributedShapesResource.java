package nl.ixvodex.libx.openmap;

import nl.ixvodex.util.ShapeType;

/**
 * A source split into tiles, indexed from 0 to getTileCount() - 1. Bounds are always passed as the
 * x range followed by the y range.
 */
public interface AttributedShapesResource {
    void addWantedTextAttribute(String attributeName);
    void addWantedNumberAttribute(String attributeName);

    ShapeType getShapeType() throws Exception;
    int getTileCount() throws Exception;
    int getCachedTileCount() throws Exception;
    int getMaxTileCount();
    /**
     * May return null. Callers refresh the cache with updateCache and try again.
     */
    AttributedShapes load(int tileIndex, double minX, double maxX, double minY, double maxY) throws Exception;
    void updateCache(int tileIndex, double minX, double maxX, double minY, double maxY) throws Exception;
    boolean isLoadRequired(int tileIndex, double minX, double maxX, double minY, double maxY);
    boolean isUpdateCacheRequired(int tileIndex, double minX, double maxX, double minY, double maxY) throws Exception;
    AttributedShapes getLoadedShapes(int tileIndex, double minX, double maxX, double minY, double maxY);

    /**
     * Bytes held in memory by the loaded shapes.
     */
    long getMemorySize();

    /**
     * Forgets failures of earlier loads, so the next load tries again. A resource that keeps no
     * failures has nothing to forget.
     */
    default void clearErrors() {
    }
}
