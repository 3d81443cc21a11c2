package nl.ixvodex.fews.castor;

/**
 * Class ParameterDataComplexType.
 */
public class ParameterDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.BooleanData _booleanData;

    private nl.ixvodex.fews.castor.DoubleData _doubleData;

    private nl.ixvodex.fews.castor.IntData _intData;

    private java.lang.String _stringData;


      //----------------/
     //- Constructors -/
    //----------------/

    public ParameterDataComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ParameterDataComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'booleanData'.
     * 
     * @return the value of field 'BooleanData'.
     */
    public nl.ixvodex.fews.castor.BooleanData getBooleanData(
    ) {
        return this._booleanData;
    }

    /**
     * Returns the value of field 'doubleData'.
     * 
     * @return the value of field 'DoubleData'.
     */
    public nl.ixvodex.fews.castor.DoubleData getDoubleData(
    ) {
        return this._doubleData;
    }

    /**
     * Returns the value of field 'intData'.
     * 
     * @return the value of field 'IntData'.
     */
    public nl.ixvodex.fews.castor.IntData getIntData(
    ) {
        return this._intData;
    }

    /**
     * Returns the value of field 'stringData'.
     * 
     * @return the value of field 'StringData'.
     */
    public java.lang.String getStringData(
    ) {
        return this._stringData;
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
     * Sets the value of field 'booleanData'.
     * 
     * @param booleanData the value of field 'booleanData'.
     */
    public void setBooleanData(
            final nl.ixvodex.fews.castor.BooleanData booleanData) {
        this._booleanData = booleanData;
    }

    /**
     * Sets the value of field 'doubleData'.
     * 
     * @param doubleData the value of field 'doubleData'.
     */
    public void setDoubleData(
            final nl.ixvodex.fews.castor.DoubleData doubleData) {
        this._doubleData = doubleData;
    }

    /**
     * Sets the value of field 'intData'.
     * 
     * @param intData the value of field 'intData'.
     */
    public void setIntData(
            final nl.ixvodex.fews.castor.IntData intData) {
        this._intData = intData;
    }

    /**
     * Sets the value of field 'stringData'.
     * 
     * @param stringData the value of field 'stringData'.
     */
    public void setStringData(
            final java.lang.String stringData) {
        this._stringData = stringData;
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
