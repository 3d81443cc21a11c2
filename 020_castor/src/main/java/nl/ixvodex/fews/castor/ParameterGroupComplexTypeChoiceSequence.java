package nl.ixvodex.fews.castor;

/**
 * Class ParameterGroupComplexTypeChoiceSequence.
 */
public class ParameterGroupComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DimensionComplexType _dimension;

    private java.lang.String _displayUnit;

    private java.lang.String _parameterType;

    private java.lang.String _unit;

    private java.lang.String _usesDatum;

    private java.util.List<java.lang.Object> _valueResolutionList;

    private java.lang.String _valueResolutionUnit;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterGroupComplexTypeChoiceSequence() {
        super();
        this._valueResolutionList = new java.util.ArrayList<java.lang.Object>();
    } //-- nl.ixvodex.fews.castor.ParameterGroupComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addValueResolution.
     * 
     * @param vValueResolution
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValueResolution(
            final java.lang.Object vValueResolution)
    throws java.lang.IndexOutOfBoundsException {
        this._valueResolutionList.add(vValueResolution);
    }

    /**
     * Returns the value of field 'dimension'.
     * 
     * @return the value of field 'Dimension'.
     */
    public nl.ixvodex.fews.castor.DimensionComplexType getDimension(
    ) {
        return this._dimension;
    }

    /**
     * Returns the value of field 'displayUnit'.
     * 
     * @return the value of field 'DisplayUnit'.
     */
    public java.lang.String getDisplayUnit(
    ) {
        return this._displayUnit;
    }

    /**
     * Returns the value of field 'parameterType'.
     * 
     * @return the value of field 'ParameterType'.
     */
    public java.lang.String getParameterType(
    ) {
        return this._parameterType;
    }

    /**
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'Unit'.
     */
    public java.lang.String getUnit(
    ) {
        return this._unit;
    }

    /**
     * Returns the value of field 'usesDatum'.
     * 
     * @return the value of field 'UsesDatum'.
     */
    public java.lang.String getUsesDatum(
    ) {
        return this._usesDatum;
    }

    /**
     * Method getValueResolution.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.Object[] getValueResolution(
    ) {
        java.lang.Object[] array = new java.lang.Object[0];
        return (java.lang.Object[]) this._valueResolutionList.toArray(array);
    }

    /**
     * Returns the value of field 'valueResolutionUnit'.
     * 
     * @return the value of field 'ValueResolutionUnit'.
     */
    public java.lang.String getValueResolutionUnit(
    ) {
        return this._valueResolutionUnit;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'dimension'.
     * 
     * @param dimension the value of field 'dimension'.
     */
    public void setDimension(
            final nl.ixvodex.fews.castor.DimensionComplexType dimension) {
        this._dimension = dimension;
    }

    /**
     * Sets the value of field 'displayUnit'.
     * 
     * @param displayUnit the value of field 'displayUnit'.
     */
    public void setDisplayUnit(
            final java.lang.String displayUnit) {
        this._displayUnit = displayUnit;
    }

    /**
     * Sets the value of field 'parameterType'.
     * 
     * @param parameterType the value of field 'parameterType'.
     */
    public void setParameterType(
            final java.lang.String parameterType) {
        this._parameterType = parameterType;
    }

    /**
     * Sets the value of field 'unit'.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(
            final java.lang.String unit) {
        this._unit = unit;
    }

    /**
     * Sets the value of field 'usesDatum'.
     * 
     * @param usesDatum the value of field 'usesDatum'.
     */
    public void setUsesDatum(
            final java.lang.String usesDatum) {
        this._usesDatum = usesDatum;
    }

    /**
     * Sets the value of field 'valueResolutionUnit'.
     * 
     * @param valueResolutionUnit the value of field 'valueResolutionUnit'.
     */
    public void setValueResolutionUnit(
            final java.lang.String valueResolutionUnit) {
        this._valueResolutionUnit = valueResolutionUnit;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
