package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * A module parameter with id, name and data.
 */
public class ModuleParameterComplexType implements Serializable {
    private java.lang.String _comment;


	private String _id;

	private String _name;

	private ModuleParameterDataComplexType _data;

	public ModuleParameterComplexType() {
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

	public ModuleParameterDataComplexType getData() {
		return this._data;
	}

	public void setData(final ModuleParameterDataComplexType data) {
		this._data = data;
	}

    /**
     * Returns the value of field 'comment'.
     * 
     * @return the value of field 'Comment'.
     */
    public java.lang.String getComment(
    ) {
        return this._comment;
    }

    /**
     * Sets the value of field 'comment'.
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(
            final java.lang.String comment) {
        this._comment = comment;
    }

}
