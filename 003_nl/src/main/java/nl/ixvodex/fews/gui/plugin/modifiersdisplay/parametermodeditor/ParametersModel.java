package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

/**
 * Allows parameters with a given id and values to be stored in a collection.
 */
public interface ParametersModel {

	/**
	 * Returns the number of parameters in this parameters model.
	 */
	int parameterCount();

    /**
     * Returns the number of groups in this parameter model.
     * @return The number of groups in this parameter model.
     */
    int groupCount();

	/**
	 * @return the index of the parameter with the given {{"parameterId", "groupId"}} id
	 */
	@Deprecated
    int getIndexOfParameter(final String[] idAndGroupId);

    /**
     * Returns the id of the parameter which can be used to identify
     * the parameter.
     */
    String getParameterId(int parameterIndex);

	/**
	 * Returns the name of the parameter which can be used in the views to
	 * show the parameters.
	 */
    String getParameterName(int parameterIndex);

	/**
	 * Returns the description of the parameter which can be used in the views
	 * to show the parameters.
	 */
    String getParameterDescription(int parameterIndex);

	/**
	 * Returns the value of the parameter. The value can be a simple object or
	 * a table object.
	 */
    Object getParameterValue(int parameterIndex);

	/**
	 * Sets the value of the parameter with the given index. The value can be a
	 * simple object or a table object.
	 */
    void setParameterValue(int parameterIndex, Object value);

    String[] getAllLocations();

    /**
     * Indexed like the other per-parameter accessors, from 0 to parameterCount() - 1.
     */
    String getLocationId(int parameterIndex);

    void setLocationId(int parameterIndex, String locationId);

    /**
     * Returns the id of the group to which this parameter belongs.
     * @param parameterIndex The index of the parameter.
     * @return The id of the parameter group. May be {@code null} or {@code ""}
     * in which case the parameter is not part of a group.
     */
    String getGroupId(int parameterIndex);

    /**
     * Returns the xml snippet representing all parameters.
     */
    String getXml();

	/**
	 * Adds a new parameter with the given id.
	 */
	int addParameter(String parameterId, String groupId, String parameterName, String description);


	/**
	 * Removes the parameter with the given id.
	 */
	boolean removeParameter(final String[] idAndGroup);

	/**
	 * Removes all parameters from the collection.
	 */
	void removeAllParameters();
}
