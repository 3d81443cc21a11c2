/*
 * Holds a location id and a location set id as two independent strings, both null until set; each
 * setter changes only its own field.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class SegmentComplexTypeChoiceItem implements Serializable {
	private String _locationId;
	private String _locationSetId;

	public SegmentComplexTypeChoiceItem() {
		super();

	}

	public String getLocationId() {
		return this._locationId;
	}

	public String getLocationSetId() {
		return this._locationSetId;
	}

	public void setLocationId(final String locationId) {
		this._locationId = locationId;
	}

	public void setLocationSetId(final String locationSetId) {
		this._locationSetId = locationSetId;
	}
}
