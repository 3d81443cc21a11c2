package nl.ixvodex.fews.castor;

/**
 * Class AbstractattachmentType.
 */
public class AbstractattachmentType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _maxsize;

    /**
     * keeps track of state for field: _maxsize
     */
    private boolean _hasMaxsize;

    private nl.ixvodex.fews.castor.FilenameType _filename;


      //----------------/
     //- Constructors -/
    //----------------/

    public AbstractattachmentType() {
        super();
    } //-- nl.ixvodex.fews.castor.AbstractattachmentType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMaxsize(
    ) {
        this._hasMaxsize= false;
    }

    /**
     * Returns the value of field 'filename'.
     * 
     * @return the value of field 'Filename'.
     */
    public nl.ixvodex.fews.castor.FilenameType getFilename(
    ) {
        return this._filename;
    }

    /**
     * Returns the value of field 'maxsize'.
     * 
     * @return the value of field 'Maxsize'.
     */
    public int getMaxsize(
    ) {
        return this._maxsize;
    }

    /**
     * Method hasMaxsize.
     * 
     * @return true if at least one Maxsize has been added
     */
    public boolean hasMaxsize(
    ) {
        return this._hasMaxsize;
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
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'filename'.
     * 
     * @param filename the value of field 'filename'.
     */
    public void setFilename(
            final nl.ixvodex.fews.castor.FilenameType filename) {
        this._filename = filename;
    }

    /**
     * Sets the value of field 'maxsize'.
     * 
     * @param maxsize the value of field 'maxsize'.
     */
    public void setMaxsize(
            final int maxsize) {
        this._maxsize = maxsize;
        this._hasMaxsize = true;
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
