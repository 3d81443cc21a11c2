package nl.ixvodex.fews.castor.pi;

import java.io.Serializable;

/**
 * Castor binding of the PI schema type ParameterComplexType: a module parameter with id, name and data.
 */
public class ParameterComplexType implements Serializable {

	private String _id;

	private String _name;

	private ParameterDataComplexType _data;

	public ParameterComplexType() {
		super();
	}

	public String getId() {
		return this._id;
	}

	public void setId(final String id) {
		this._id = id;
	}

	public String getName() {
		return this._name;
	}

	public void setName(final String name) {
		this._name = name;
	}

	public ParameterDataComplexType getData() {
		return this._data;
	}

	public void setData(final ParameterDataComplexType data) {
		this._data = data;
	}
}
