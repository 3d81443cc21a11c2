package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.exolab.castor.types.Date;
import org.exolab.castor.types.Time;

/**
 * Castor binding of one PI polygon event: a date and a time attribute and the polygon shapes at
 * that time.
 */
public class PolygonEventComplexType implements Serializable {
	private Date _date;
	private Time _time;
	private final List<PolygonShapeComplexType> _shapeList = new ArrayList<PolygonShapeComplexType>();

	public PolygonEventComplexType() {
		super();
	}

	public Date getDate() {
		return this._date;
	}

	public void setDate(final Date date) {
		this._date = date;
	}

	public Time getTime() {
		return this._time;
	}

	public void setTime(final Time time) {
		this._time = time;
	}

	public void addShape(final PolygonShapeComplexType vShape) {
		this._shapeList.add(vShape);
	}

	public PolygonShapeComplexType getShape(final int index) {
		return this._shapeList.get(index);
	}

	public int getShapeCount() {
		return this._shapeList.size();
	}

	public PolygonShapeComplexType[] getShape() {
		return this._shapeList.toArray(new PolygonShapeComplexType[this._shapeList.size()]);
	}

	/**
	 * Replaces all shapes by the given ones.
	 */
	public void setShape(final PolygonShapeComplexType[] vShapeArray) {
		this._shapeList.clear();
		for (int i = 0; i < vShapeArray.length; i++)
			this._shapeList.add(vShapeArray[i]);
	}
}
