package nl.ixvodex.fews.castor;

/**
 * Class ReportValueComplexType.
 */
public class ReportValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _content;

    private int _fixedLength;

    /**
     * keeps track of state for field: _fixedLength
     */
    private boolean _has_fixedLength;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportValueComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportValueComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteFixedLength(
    ) {
        this._has_fixedLength= false;
    }

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public java.lang.String getContent(
    ) {
        return this._content;
    }

    /**
     * Returns the value of field 'fixedLength'.
     * 
     * @return the value of field 'FixedLength'.
     */
    public int getFixedLength(
    ) {
        return this._fixedLength;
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
     * Method hasFixedLength.
     * 
     * @return true if at least one FixedLength has been added
     */
    public boolean hasFixedLength(
    ) {
        return this._has_fixedLength;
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
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(
            final java.lang.String content) {
        this._content = content;
    }

    /**
     * Sets the value of field 'fixedLength'.
     * 
     * @param fixedLength the value of field 'fixedLength'.
     */
    public void setFixedLength(
            final int fixedLength) {
        this._fixedLength = fixedLength;
        this._has_fixedLength = true;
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
