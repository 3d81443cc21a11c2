package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;

/**
 * Castor binding of the PI double parameter data: content with optional bounds, step size and allowAdjust.
 */
public class DoubleData implements Serializable {

	private double _content;

	/** keeps track of state for field: _content */
	private boolean _has_content;

	private double _minVal;

	/** keeps track of state for field: _minVal */
	private boolean _has_minVal;

	private double _maxVal;

	/** keeps track of state for field: _maxVal */
	private boolean _has_maxVal;

	private double _stepSize;

	/** keeps track of state for field: _stepSize */
	private boolean _has_stepSize;

	private boolean _allowAdjust;

	/** keeps track of state for field: _allowAdjust */
	private boolean _has_allowAdjust;

	public DoubleData() {
		super();
	}

	public double getContent() {
		return this._content;
	}

	public boolean hasContent() {
		return this._has_content;
	}

	public void setContent(final double content) {
		this._content = content;
		this._has_content = true;
	}

	public double getMinVal() {
		return this._minVal;
	}

	public void deleteMinVal() {
		this._has_minVal = false;
	}

	public boolean hasMinVal() {
		return this._has_minVal;
	}

	public void setMinVal(final double minVal) {
		this._minVal = minVal;
		this._has_minVal = true;
	}

	public double getMaxVal() {
		return this._maxVal;
	}

	public void deleteMaxVal() {
		this._has_maxVal = false;
	}

	public boolean hasMaxVal() {
		return this._has_maxVal;
	}

	public void setMaxVal(final double maxVal) {
		this._maxVal = maxVal;
		this._has_maxVal = true;
	}

	public double getStepSize() {
		return this._stepSize;
	}

	public void deleteStepSize() {
		this._has_stepSize = false;
	}

	public boolean hasStepSize() {
		return this._has_stepSize;
	}

	public void setStepSize(final double stepSize) {
		this._stepSize = stepSize;
		this._has_stepSize = true;
	}

	public boolean getAllowAdjust() {
		return this._allowAdjust;
	}

	public void deleteAllowAdjust() {
		this._has_allowAdjust = false;
	}

	public boolean hasAllowAdjust() {
		return this._has_allowAdjust;
	}

	public void setAllowAdjust(final boolean allowAdjust) {
		this._allowAdjust = allowAdjust;
		this._has_allowAdjust = true;
	}
}
