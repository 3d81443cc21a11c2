/*
 * Holds a description and an ordered list of parameters, kept in the order they are added;
 * getParam(int) passes the index straight to the list, so an index outside 0 to count-1 throws
 * IndexOutOfBoundsException.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Castor binding of the PI schema type ParametersComplexType: a description and the list of parameters.
 */
public class ParametersComplexType implements Serializable {

	private String _description;

	private final List<ParameterComplexType> _paramList = new ArrayList<ParameterComplexType>();

	public ParametersComplexType() {
		super();
	}

	public String getDescription() {
		return this._description;
	}

	public void setDescription(final String description) {
		this._description = description;
	}

	public void addParam(final ParameterComplexType vParam) {
		this._paramList.add(vParam);
	}

	public ParameterComplexType getParam(final int index) {
		return this._paramList.get(index);
	}

	/**
	 * Fills a newly allocated array on every call, so changing the returned array leaves the list
	 * untouched.
	 */
	public ParameterComplexType[] getParam() {
		return this._paramList.toArray(new ParameterComplexType[this._paramList.size()]);
	}

	public int getParamCount() {
		return this._paramList.size();
	}
}
