package nl.ixvodex.libx.openmap;

/**
 * A layer that decides the scales the map can zoom to, for example the fixed zoom levels of a tile
 * server.
 */
public interface ZoomLayer {
    /**
     * @param steps number of zoom steps, negative to zoom in; 0 only snaps the scale to a valid one
     * @return the scale after zooming the given number of steps from the given scale
     */
    double zoom(int steps, double scale);
}
