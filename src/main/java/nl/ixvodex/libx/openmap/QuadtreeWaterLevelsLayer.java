package nl.ixvodex.libx.openmap;

import nl.ixvodex.util.coverage.PolygonsGeometry;

/**
 * A layer that shows the water levels of a quadtree grid; subgrid velocity layers on the same map
 * place their cells with its quadtree geometry.
 */
public interface QuadtreeWaterLevelsLayer {

	boolean isQuadtreeWaterLevelsLayer();

	PolygonsGeometry getQuadtreeGeometry();
}
