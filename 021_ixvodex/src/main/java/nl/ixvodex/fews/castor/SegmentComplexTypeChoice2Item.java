/*
 * Holds a parent location id and a parent location set id as two independent strings that start as
 * null; each setter changes only its own field.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class SegmentComplexTypeChoice2Item implements Serializable {
	private String _parentLocationId;
	private String _parentLocationSetId;

	public SegmentComplexTypeChoice2Item() {
		super();

	}

	public String getParentLocationId() {
		return this._parentLocationId;
	}

	public String getParentLocationSetId() {
		return this._parentLocationSetId;
	}

	public void setParentLocationId(final String parentLocationId) {
		this._parentLocationId = parentLocationId;
	}

	public void setParentLocationSetId(final String parentLocationSetId) {
		this._parentLocationSetId = parentLocationSetId;
	}
}
