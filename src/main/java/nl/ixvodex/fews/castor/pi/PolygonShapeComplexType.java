package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Castor binding of the PI polygon shape: its points, an optional z value for all of them, an
 * optional area and an optional centroid.
 */
public class PolygonShapeComplexType implements Serializable {

	private final List<PolygonPtComplexType> _ptList = new ArrayList<PolygonPtComplexType>();

	private double _value;

	/** keeps track of state for field: _value */
	private boolean _has_value;

	private double _area;

	/** keeps track of state for field: _area */
	private boolean _has_area;

	private PolygonCentroidComplexType _centroid;

	public PolygonShapeComplexType() {
		super();
	}

	public void addPt(final PolygonPtComplexType vPt) {
		this._ptList.add(vPt);
	}

	public PolygonPtComplexType getPt(final int index) {
		return this._ptList.get(index);
	}

	public PolygonPtComplexType[] getPt() {
		return this._ptList.toArray(new PolygonPtComplexType[this._ptList.size()]);
	}

	/**
	 * Replaces all points by the given ones.
	 */
	public void setPt(final PolygonPtComplexType[] vPtArray) {
		this._ptList.clear();
		for (int i = 0; i < vPtArray.length; i++)
			this._ptList.add(vPtArray[i]);
	}

	public int getPtCount() {
		return this._ptList.size();
	}

	public double getValue() {
		return this._value;
	}

	public boolean hasValue() {
		return this._has_value;
	}

	public void deleteValue() {
		this._has_value = false;
	}

	public void setValue(final double value) {
		this._value = value;
		this._has_value = true;
	}

	public double getArea() {
		return this._area;
	}

	public boolean hasArea() {
		return this._has_area;
	}

	public void deleteArea() {
		this._has_area = false;
	}

	public void setArea(final double area) {
		this._area = area;
		this._has_area = true;
	}

	public PolygonCentroidComplexType getCentroid() {
		return this._centroid;
	}

	public void setCentroid(final PolygonCentroidComplexType centroid) {
		this._centroid = centroid;
	}
}
