/*
 * Holds an immutable rectangle and derives its far edges from the corner plus the size.
 */
package nl.ixvodex.util.geometry;

/**
 * An axis-aligned rectangle given by its lower-left corner, width and height.
 */
public class BoundingBox {
	private final double x;
	private final double y;
	private final double width;
	private final double height;

	public BoundingBox(double x, double y, double width, double height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public double getMinX() {
		return x;
	}

	public double getMinY() {
		return y;
	}

	/**
	 * Computed, not stored: x = 2 and width = 3 give 5. A negative width gives a maximum below the
	 * minimum, because nothing checks the sign.
	 */
	public double getMaxX() {
		return x + width;
	}

	public double getMaxY() {
		return y + height;
	}

	@Override
	public String toString() {
		return "BoundingBox[x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + ']';
	}
}
