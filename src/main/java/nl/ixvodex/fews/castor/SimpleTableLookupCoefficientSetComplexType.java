package nl.ixvodex.fews.castor;

/**
 * Class SimpleTableLookupCoefficientSetComplexType.
 */
public class SimpleTableLookupCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType _interpolationType;

    /**
     * These three fields start null and stay null until a setter runs. The setters accept null as
     * well.
     */
    private nl.ixvodex.fews.castor.types.ExtrapolationTypeLookup _extrapolationType;

    private nl.ixvodex.fews.castor.LookupTableComplexType _lookupTable;


      //----------------/
     //- Constructors -/
    //----------------/

    public SimpleTableLookupCoefficientSetComplexType() {
        // Inherited fields are set up by the CoefficientSetBaseComplexType constructor.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'extrapolationType'.
     * 
     * @return the value of field 'ExtrapolationType'.
     */
    public nl.ixvodex.fews.castor.types.ExtrapolationTypeLookup getExtrapolationType() {
        // Returns null when the value was never set, for example when the element was absent from
        // unmarshalled input.
        return this._extrapolationType;
    } //-- nl.ixvodex.fews.castor.types.ExtrapolationTypeLookup getExtrapolationType() 

    /**
     * Returns the value of field 'interpolationType'.
     * 
     * @return the value of field 'InterpolationType'.
     */
    public nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType getInterpolationType() {
        return this._interpolationType;
    } //-- nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType getInterpolationType() 

    /**
     * Returns the value of field 'lookupTable'.
     * 
     * @return the value of field 'LookupTable'.
     */
    public nl.ixvodex.fews.castor.LookupTableComplexType getLookupTable() {
        return this._lookupTable;
    } //-- nl.ixvodex.fews.castor.LookupTableComplexType getLookupTable() 

    /**
     * Method isValid
     */
    @Override
    public boolean isValid() {
        try {
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException becomes false; other exceptions propagate.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    @Override
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    @Override
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'extrapolationType'.
     * 
     * @param extrapolationType the value of field
     * 'extrapolationType'.
     */
    public void setExtrapolationType(nl.ixvodex.fews.castor.types.ExtrapolationTypeLookup extrapolationType) {
        this._extrapolationType = extrapolationType;
    } //-- void setExtrapolationType(nl.ixvodex.fews.castor.types.ExtrapolationTypeLookup) 

    /**
     * Sets the value of field 'interpolationType'.
     * 
     * @param interpolationType the value of field
     * 'interpolationType'.
     */
    public void setInterpolationType(nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType interpolationType) {
        this._interpolationType = interpolationType;
    } //-- void setInterpolationType(nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType) 

    /**
     * Sets the value of field 'lookupTable'.
     * 
     * @param lookupTable the value of field 'lookupTable'.
     */
    public void setLookupTable(nl.ixvodex.fews.castor.LookupTableComplexType lookupTable) {
        this._lookupTable = lookupTable;
    } //-- void setLookupTable(nl.ixvodex.fews.castor.LookupTableComplexType) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType unmarshalSimpleTableLookupCoefficientSetComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed to the unmarshaller explicitly.
        return (nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType unmarshalSimpleTableLookupCoefficientSetComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    @Override
    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator per call. A failure reaches the caller as ValidationException.
        validator.validate(this);
    } //-- void validate() 

}
