package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;

/**
 * Castor binding of a PI polygon point: x, y and an optional z.
 */
public class PolygonPtComplexType implements Serializable {

	private double _x;

	/** keeps track of state for field: _x */
	private boolean _has_x;

	private double _y;

	/** keeps track of state for field: _y */
	private boolean _has_y;

	private double _z;

	/** keeps track of state for field: _z */
	private boolean _has_z;

	public PolygonPtComplexType() {
		super();
	}

	public double getX() {
		return this._x;
	}

	public boolean hasX() {
		return this._has_x;
	}

	public void setX(final double x) {
		this._x = x;
		this._has_x = true;
	}

	public double getY() {
		return this._y;
	}

	public boolean hasY() {
		return this._has_y;
	}

	public void setY(final double y) {
		this._y = y;
		this._has_y = true;
	}

	public double getZ() {
		return this._z;
	}

	public boolean hasZ() {
		return this._has_z;
	}

	public void deleteZ() {
		this._has_z = false;
	}

	public void setZ(final double z) {
		this._z = z;
		this._has_z = true;
	}
}
