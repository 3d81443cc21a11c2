package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

/**
 * Parameters are addressed by a 0-based index below parameterCount(); a parameter's identity is
 * its id plus its group id.
 */
public interface ParametersModel {

    /**
     * @return number of parameters in this model
     */
    public abstract int parameterCount();

    /**
     * Returns the number of groups in this parameter model.
     * @return The number of groups in this parameter model.
     */
    int groupCount();


    /**
     * Find index of parameter with specified id.
     * @param idAndGroupId  tuple consisting of id & groupId; groupId may be null
     * @return index (0-based, -1 if not found)
     */
    public abstract int getIndexOfParameter(String [] idAndGroupId);


    /**
     * The index methods expect an index obtained from getIndexOfParameter or addParameter.
     */
    public abstract String getParameterId(int index);


    public abstract String getParameterName(int index);


    public abstract String getParameterDescription(int index);


    public abstract Object getParameterValue(int index);


    public abstract void setParameterValue(int index, Object value);


    public abstract String getGroupId(int index);
    
    
    // implementation specific

    public abstract String getXml();


    /**
     * @param  id           param id, must be unique
     * @param  groupId      param group id
     * @param  name         param name
     * @param  description  param description; may be null
     * @return index of parameter inserted
     */
    public abstract int addParameter(String id, String groupId, String name, String description);


    /**
     * Takes the same id and group pair as getIndexOfParameter.
     */
    public abstract boolean removeParameter(String [] idAndGroupId);

}
