package nl.ixvodex.libx.openmap;

/**
 * A layer that paints with the shape painter the map bean hands it.
 */
public interface ShapePainterConsumer {
    void setShapePainter(ShapePainter shapePainter);
}
