package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;

/**
 * Castor binding of the PI int parameter data: content with optional bounds, step size and allowAdjust.
 */
public class IntData implements Serializable {

	private int _content;

	/** keeps track of state for field: _content */
	private boolean _has_content;

	private int _minVal;

	/** keeps track of state for field: _minVal */
	private boolean _has_minVal;

	private int _maxVal;

	/** keeps track of state for field: _maxVal */
	private boolean _has_maxVal;

	private int _stepSize;

	/** keeps track of state for field: _stepSize */
	private boolean _has_stepSize;

	private boolean _allowAdjust;

	/** keeps track of state for field: _allowAdjust */
	private boolean _has_allowAdjust;

	public IntData() {
		super();
	}

	public int getContent() {
		return this._content;
	}

	public boolean hasContent() {
		return this._has_content;
	}

	public void setContent(final int content) {
		this._content = content;
		this._has_content = true;
	}

	public int getMinVal() {
		return this._minVal;
	}

	public void deleteMinVal() {
		this._has_minVal = false;
	}

	public boolean hasMinVal() {
		return this._has_minVal;
	}

	public void setMinVal(final int minVal) {
		this._minVal = minVal;
		this._has_minVal = true;
	}

	public int getMaxVal() {
		return this._maxVal;
	}

	public void deleteMaxVal() {
		this._has_maxVal = false;
	}

	public boolean hasMaxVal() {
		return this._has_maxVal;
	}

	public void setMaxVal(final int maxVal) {
		this._maxVal = maxVal;
		this._has_maxVal = true;
	}

	public int getStepSize() {
		return this._stepSize;
	}

	public void deleteStepSize() {
		this._has_stepSize = false;
	}

	public boolean hasStepSize() {
		return this._has_stepSize;
	}

	public void setStepSize(final int stepSize) {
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
