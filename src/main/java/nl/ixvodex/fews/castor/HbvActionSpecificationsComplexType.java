package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import nl.ixvodex.fews.castor.types.HbvActionSpecificationEnumStringType;

/**
 * The actions switched on for the HBV adapter run.
 */
public class HbvActionSpecificationsComplexType implements Serializable {

	private List<HbvActionSpecificationEnumStringType> _actionList = new ArrayList<HbvActionSpecificationEnumStringType>();

	public HbvActionSpecificationsComplexType() {
		super();
	}

	public void addAction(final HbvActionSpecificationEnumStringType vAction) {
		this._actionList.add(vAction);
	}

	public Enumeration<? extends HbvActionSpecificationEnumStringType> enumerateAction() {
		return Collections.enumeration(this._actionList);
	}

	/**
	 * Returns a copy of the list as an array; changing it does not change this object.
	 */
	public HbvActionSpecificationEnumStringType[] getAction() {
		return this._actionList.toArray(new HbvActionSpecificationEnumStringType[this._actionList.size()]);
	}

	public void setAction(final HbvActionSpecificationEnumStringType[] vActionArray) {
		this._actionList.clear();
		for (int i = 0; i < vActionArray.length; i++) {
			this._actionList.add(vActionArray[i]);
		}
	}

}
