/*
 * Keeps parameter id strings in the order they are added; addParameterId appends duplicates and
 * nulls as given, and getParameterId returns them all as an array.
 */
package nl.ixvodex.fews.castor.archive;

/**
 * The parameterId elements, in document order, per ParameterComplexTypeDescriptor.
 */
public class ParameterComplexType implements java.io.Serializable {

    private java.util.List<java.lang.String> _parameterIdList = new java.util.ArrayList<java.lang.String>();

    public void addParameterId(final java.lang.String vParameterId) {
        this._parameterIdList.add(vParameterId);
    }

    public java.lang.String[] getParameterId() {
        java.lang.String[] array = new java.lang.String[0];
        // toArray fills a new array, so changing the result leaves the list untouched.
        return this._parameterIdList.toArray(array);
    }

}
