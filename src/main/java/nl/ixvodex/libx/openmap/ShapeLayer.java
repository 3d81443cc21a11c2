/*
 * Declares a single setter through which an implementor receives a ShapePainter.
 */
package nl.ixvodex.libx.openmap;

public interface ShapeLayer {
	void setShapePainter(ShapePainter shapePainter);
}
