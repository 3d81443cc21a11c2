package nl.ixvodex.fews.castor;

/**
 * Class TopographicProminencePeaksComplexType.
 */
public class TopographicProminencePeaksComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _minimumPeakValueFunction;

    private java.lang.String _minimumProminenceFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public TopographicProminencePeaksComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TopographicProminencePeaksComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'minimumPeakValueFunction'.
     * 
     * @return the value of field 'MinimumPeakValueFunction'.
     */
    public java.lang.String getMinimumPeakValueFunction(
    ) {
        return this._minimumPeakValueFunction;
    }

    /**
     * Returns the value of field 'minimumProminenceFunction'.
     * 
     * @return the value of field 'MinimumProminenceFunction'.
     */
    public java.lang.String getMinimumProminenceFunction(
    ) {
        return this._minimumProminenceFunction;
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
     * Sets the value of field 'minimumPeakValueFunction'.
     * 
     * @param minimumPeakValueFunction the value of field 'minimumPeakValueFunction'.
     */
    public void setMinimumPeakValueFunction(
            final java.lang.String minimumPeakValueFunction) {
        this._minimumPeakValueFunction = minimumPeakValueFunction;
    }

    /**
     * Sets the value of field 'minimumProminenceFunction'.
     * 
     * @param minimumProminenceFunction the value of field 'minimumProminenceFunction'.
     */
    public void setMinimumProminenceFunction(
            final java.lang.String minimumProminenceFunction) {
        this._minimumProminenceFunction = minimumProminenceFunction;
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
