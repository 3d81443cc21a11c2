package nl.ixvodex.fews.castor;

/**
 * Class DescriptiveStatisticalFunctionComplexType.
 */
public class DescriptiveStatisticalFunctionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _function;

    private java.lang.Boolean _ignoreMissings;

    private java.util.ArrayList _valueList;

    private nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexTypeChoice _descriptiveStatisticalFunctionComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public DescriptiveStatisticalFunctionComplexType() {
        super();
        this._valueList = new java.util.ArrayList();
        this._ignoreMissings = java.lang.Boolean.FALSE;
    } //-- nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addValue.
     * 
     * @param vValue
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValue(
            final int vValue)
    throws java.lang.IndexOutOfBoundsException {
        this._valueList.add(java.lang.Integer.valueOf(vValue));
    }

    /**
     * Returns the value of field 'descriptiveStatisticalFunctionComplexTypeChoice'.
     * 
     * @return the value of field 'DescriptiveStatisticalFunctionComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexTypeChoice getDescriptiveStatisticalFunctionComplexTypeChoice(
    ) {
        return this._descriptiveStatisticalFunctionComplexTypeChoice;
    }

    /**
     * Returns the value of field 'function'.
     * 
     * @return the value of field 'Function'.
     */
    public java.lang.String getFunction(
    ) {
        return this._function;
    }

    /**
     * Returns the value of field 'ignoreMissings'.
     * 
     * @return the value of field 'IgnoreMissings'.
     */
    public java.lang.Boolean getIgnoreMissings(
    ) {
        return this._ignoreMissings;
    }

    /**
     * Method getValue.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public int[] getValue(
    ) {
        int size = this._valueList.size();
        int[] array = new int[size];
        for (int index = 0; index < size; index++) {
            array[index] = ((java.lang.Integer) this._valueList.get(index)).intValue();
        }
        return array;
    }

    /**
     * Method getValueCount.
     * 
     * @return the size of this collection
     */
    public int getValueCount(
    ) {
        return this._valueList.size();
    }

    /**
     * Sets the value of field 'descriptiveStatisticalFunctionComplexTypeChoice'.
     * 
     * @param descriptiveStatisticalFunctionComplexTypeChoice the value of field 'descriptiveStatisticalFunctionComplexTypeChoice'.
     */
    public void setDescriptiveStatisticalFunctionComplexTypeChoice(
            final nl.ixvodex.fews.castor.DescriptiveStatisticalFunctionComplexTypeChoice descriptiveStatisticalFunctionComplexTypeChoice) {
        this._descriptiveStatisticalFunctionComplexTypeChoice = descriptiveStatisticalFunctionComplexTypeChoice;
    }

    /**
     * Sets the value of field 'function'.
     * 
     * @param function the value of field 'function'.
     */
    public void setFunction(
            final java.lang.String function) {
        this._function = function;
    }

    /**
     * Sets the value of field 'ignoreMissings'.
     * 
     * @param ignoreMissings the value of field 'ignoreMissings'.
     */
    public void setIgnoreMissings(
            final java.lang.Boolean ignoreMissings) {
        this._ignoreMissings = ignoreMissings;
    }

}
