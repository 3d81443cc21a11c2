/*
 * Holds the two function strings of a location-set sequence item. Castor maps them through
 * LocationSetComplexTypeSequenceItemDescriptor, which requires each to be 1 to 64 characters when
 * validation runs.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class LocationSetComplexTypeSequenceItem implements Serializable {
	private String _subLocationSetIdFunction;
	private String _subLocationSetNameFunction;

	public String getSubLocationSetIdFunction() {
		return _subLocationSetIdFunction;
	}

	public String getSubLocationSetNameFunction() {
		return _subLocationSetNameFunction;
	}

	public void setSubLocationSetIdFunction(String subLocationSetIdFunction) {
		_subLocationSetIdFunction = subLocationSetIdFunction;
	}

	public void setSubLocationSetNameFunction(String subLocationSetNameFunction) {
		_subLocationSetNameFunction = subLocationSetNameFunction;
	}
}
