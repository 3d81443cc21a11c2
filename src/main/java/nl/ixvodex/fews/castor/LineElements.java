/*
 * Holds the display settings of one chart line: a colour string, line style, marker elements,
 * axis, label, optional rating, lookup and datum axis objects, and three visibility booleans for
 * legend, table and plot. Castor handles marshal, unmarshal and validation. Each visibility value
 * defaults to true and has a has-flag that starts false. Setting it raises the flag, and deleting
 * it lowers the flag but keeps the value. getRightAxisElements gathers the three axis fields into
 * one holder on demand.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import nl.ixvodex.fews.castor.types.ChartAxisEnumStringType;
import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;

public class LineElements implements Serializable {
	private java.lang.String _color;
	private ChartLineStyleEnumStringType _lineStyle;
	private nl.ixvodex.fews.castor.MarkerElements _markerElements;
	private ChartAxisEnumStringType _axis;
	private nl.ixvodex.fews.castor.RatingAxisComplexType _ratingAxis;
	/**
	 * Before any set, getVisibleInLegend() returns true; after setVisibleInLegend(false) then
	 * deleteVisibleInLegend(), hasVisibleInLegend() is false but getVisibleInLegend() stays false
	 * rather than going back to true.
	 */
	private boolean _visibleInLegend = true;
	private boolean _has_visibleInLegend;
	private java.lang.String _label;
	private nl.ixvodex.fews.castor.LookupAxisComplexType _lookupAxis;
	private nl.ixvodex.fews.castor.ChartDatumAxisComplexType _datumAxis;
	/**
	 * Visible in the table and in the plot by default, as _visibleInLegend.
	 */
	private boolean _visibleInTable = true;
	private boolean _has_visibleInTable;
	private boolean _visibleInPlot = true;
	private boolean _has_visibleInPlot;

	public void deleteVisibleInLegend() {
		_has_visibleInLegend = false;
	}

	public ChartAxisEnumStringType getAxis() {
		return _axis;
	}

	public java.lang.String getColor() {
		return _color;
	}

	public java.lang.String getLabel() {
		return _label;
	}

	public ChartLineStyleEnumStringType getLineStyle() {
		return _lineStyle;
	}

	public nl.ixvodex.fews.castor.MarkerElements getMarkerElements() {
		return _markerElements;
	}

	public nl.ixvodex.fews.castor.RatingAxisComplexType getRatingAxis() {
		return _ratingAxis;
	}

	/**
	 * The rating, lookup and datum axis of this line; null when none of them is configured.
	 */
	public nl.ixvodex.fews.castor.RightAxisElements getRightAxisElements() {
		// Any one axis set is enough for a holder: with only a lookup axis, the holder has that
		// axis and null rating and datum axes.
		if (_ratingAxis == null && _lookupAxis == null && _datumAxis == null) return null;
		// A new holder is built on each call from the current fields, so a later setter call on
		// this line does not change a holder already returned, though the axis objects themselves
		// are shared.
		final nl.ixvodex.fews.castor.RightAxisElements res = new nl.ixvodex.fews.castor.RightAxisElements();
		res.setRatingAxis(_ratingAxis);
		res.setLookupAxis(_lookupAxis);
		res.setDatumAxis(_datumAxis);
		return res;
	}

	public nl.ixvodex.fews.castor.LookupAxisComplexType getLookupAxis() {
		return _lookupAxis;
	}

	public void setLookupAxis(final nl.ixvodex.fews.castor.LookupAxisComplexType lookupAxis) {
		_lookupAxis = lookupAxis;
	}

	public nl.ixvodex.fews.castor.ChartDatumAxisComplexType getDatumAxis() {
		return _datumAxis;
	}

	public void setDatumAxis(final nl.ixvodex.fews.castor.ChartDatumAxisComplexType datumAxis) {
		_datumAxis = datumAxis;
	}

	public boolean getVisibleInTable() {
		return _visibleInTable;
	}

	public boolean hasVisibleInTable() {
		return _has_visibleInTable;
	}

	public void setVisibleInTable(final boolean visibleInTable) {
		_visibleInTable = visibleInTable;
		_has_visibleInTable = true;
	}

	public void deleteVisibleInTable() {
		// Drops only the flag; getVisibleInTable keeps returning the last value set, or true if
		// none was.
		_has_visibleInTable = false;
	}

	public boolean getVisibleInPlot() {
		return _visibleInPlot;
	}

	public boolean hasVisibleInPlot() {
		return _has_visibleInPlot;
	}

	public void setVisibleInPlot(final boolean visibleInPlot) {
		_visibleInPlot = visibleInPlot;
		_has_visibleInPlot = true;
	}

	public void deleteVisibleInPlot() {
		// As with the table flag, the plot value is kept and only hasVisibleInPlot turns false.
		_has_visibleInPlot = false;
	}

	public boolean getVisibleInLegend() {
		return _visibleInLegend;
	}

	public boolean hasVisibleInLegend() {
		return _has_visibleInLegend;
	}

	public boolean isValid() {
		try {
			this.validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// Only ValidationException maps to false; other exceptions from validate reach the
			// caller.
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setAxis(final ChartAxisEnumStringType axis) {
		_axis = axis;
	}

	public void setColor(final java.lang.String color) {
		_color = color;
	}

	public void setLabel(final java.lang.String label) {
		_label = label;
	}

	public void setLineStyle(final ChartLineStyleEnumStringType lineStyle) {
		_lineStyle = lineStyle;
	}

	public void setMarkerElements(final nl.ixvodex.fews.castor.MarkerElements markerElements) {
		_markerElements = markerElements;
	}

	public void setRatingAxis(final nl.ixvodex.fews.castor.RatingAxisComplexType ratingAxis) {
		_ratingAxis = ratingAxis;
	}

	public void setVisibleInLegend(final boolean visibleInLegend) {
		_visibleInLegend = visibleInLegend;
		_has_visibleInLegend = true;
	}

	public static nl.ixvodex.fews.castor.LineElements unmarshalLineElements(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor creates a new LineElements from the XML in reader; the three visibility values
		// start at true, so the has-flags show which ones the XML set.
		return (nl.ixvodex.fews.castor.LineElements) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LineElements.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
