package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;

/**
 * Castor binding of the PI schema type LineComplexType: one line of a Diag file, with its level
 * (0 fatal, 1 error, 2 warn, 3 info, 4 debug), description and optional event code.
 */
public class LineComplexType implements Serializable {

	private int _level;

	/** keeps track of state for field: _level */
	private boolean _has_level;

	private String _description;

	private String _eventCode;

	public LineComplexType() {
		super();
	}

	public int getLevel() {
		return this._level;
	}

	public boolean hasLevel() {
		return this._has_level;
	}

	public void setLevel(final int level) {
		this._level = level;
		this._has_level = true;
	}

	public void deleteLevel() {
		this._has_level = false;
	}

	public String getDescription() {
		return this._description;
	}

	public void setDescription(final String description) {
		this._description = description;
	}

	public String getEventCode() {
		return this._eventCode;
	}

	public void setEventCode(final String eventCode) {
		this._eventCode = eventCode;
	}
}
