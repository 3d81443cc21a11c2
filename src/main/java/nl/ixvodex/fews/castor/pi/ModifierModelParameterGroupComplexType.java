/*
 * Holds one group of model parameters: a string id and an ordered list of
 * ModelParameterComplexType entries. Entries can be appended or inserted by position, read back by
 * index or as an array copy, or replaced as a whole by setParameter.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ModifierModelParameterGroupComplexType: a group of model parameters of a module parameter modifier.
 */
public class ModifierModelParameterGroupComplexType implements java.io.Serializable {

    private String _id;

    /**
     * Created empty along with the object and never reassigned, so the list is never null and
     * getParameterCount starts at 0.
     */
    private java.util.ArrayList<nl.ixvodex.fews.castor.pi.ModelParameterComplexType> _parameterList = new java.util.ArrayList<nl.ixvodex.fews.castor.pi.ModelParameterComplexType>();

    public ModifierModelParameterGroupComplexType() {
        super();
    }

    public String getId() {
        return this._id;
    }

    public void setId(final String id) {
        this._id = id;
    }

    public void addParameter(final nl.ixvodex.fews.castor.pi.ModelParameterComplexType vParameter) {
        this._parameterList.add(vParameter);
    }

    public void addParameter(final int index, final nl.ixvodex.fews.castor.pi.ModelParameterComplexType vParameter) {
        // index must lie between 0 and the current count inclusive, or ArrayList throws
        // IndexOutOfBoundsException.
        this._parameterList.add(index, vParameter);
    }

    public nl.ixvodex.fews.castor.pi.ModelParameterComplexType getParameter(final int index) {
        return this._parameterList.get(index);
    }

    public nl.ixvodex.fews.castor.pi.ModelParameterComplexType[] getParameter() {
        // Copies into a new array of exactly the list size, so changes to the array do not reach
        // the list; with no entries the result is an empty array.
        return this._parameterList.toArray(new nl.ixvodex.fews.castor.pi.ModelParameterComplexType[this._parameterList.size()]);
    }

    public void setParameter(final nl.ixvodex.fews.castor.pi.ModelParameterComplexType[] vParameterArray) {
        // Clearing first makes this a replacement. A null array throws NullPointerException after
        // the list has already been emptied.
        this._parameterList.clear();
        for (int i = 0; i < vParameterArray.length; i++) this._parameterList.add(vParameterArray[i]);
    }

    public int getParameterCount() {
        return this._parameterList.size();
    }

}
