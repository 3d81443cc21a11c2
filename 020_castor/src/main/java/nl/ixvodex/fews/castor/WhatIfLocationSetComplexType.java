package nl.ixvodex.fews.castor;

/**
 * Class WhatIfLocationSetComplexType.
 */
public class WhatIfLocationSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _geoDatum;

    private nl.ixvodex.util.UnmodifiableList _location;

    private java.lang.String _whatIfLocationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfLocationSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WhatIfLocationSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'location'.
     * 
     * @return the value of field 'Location'.
     */
    public nl.ixvodex.util.UnmodifiableList getLocation(
    ) {
        return this._location;
    }

    /**
     * Returns the value of field 'whatIfLocationSetId'.
     * 
     * @return the value of field 'WhatIfLocationSetId'.
     */
    public java.lang.String getWhatIfLocationSetId(
    ) {
        return this._whatIfLocationSetId;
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
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'location'.
     * 
     * @param location the value of field 'location'.
     */
    public void setLocation(
            final nl.ixvodex.util.UnmodifiableList location) {
        this._location = location;
    }

    /**
     * Sets the value of field 'whatIfLocationSetId'.
     * 
     * @param whatIfLocationSetId the value of field 'whatIfLocationSetId'.
     */
    public void setWhatIfLocationSetId(
            final java.lang.String whatIfLocationSetId) {
        this._whatIfLocationSetId = whatIfLocationSetId;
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
