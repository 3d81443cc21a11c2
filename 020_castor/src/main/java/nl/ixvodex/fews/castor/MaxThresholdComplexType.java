package nl.ixvodex.fews.castor;

/**
 * Class MaxThresholdComplexType.
 */
public class MaxThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private int _intId;

    /**
     * keeps track of state for field: _intId
     */
    private boolean _has_intId;

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public MaxThresholdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MaxThresholdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteIntId(
    ) {
        this._has_intId= false;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'intId'.
     * 
     * @return the value of field 'IntId'.
     */
    public int getIntId(
    ) {
        return this._intId;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Method hasIntId.
     * 
     * @return true if at least one IntId has been added
     */
    public boolean hasIntId(
    ) {
        return this._has_intId;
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
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'intId'.
     * 
     * @param intId the value of field 'intId'.
     */
    public void setIntId(
            final int intId) {
        this._intId = intId;
        this._has_intId = true;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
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
