package nl.ixvodex.fews.castor;

/**
 * Class RibasimFileComplexType.
 */
public class RibasimFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _conversionfile;

    private java.lang.String _fileIn;

    private java.lang.String _fileOut;

    private java.lang.String _headerId;

    private java.lang.String _type;

    private int _unit;

    /**
     * keeps track of state for field: _unit
     */
    private boolean _has_unit;


      //----------------/
     //- Constructors -/
    //----------------/

    public RibasimFileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RibasimFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteUnit(
    ) {
        this._has_unit= false;
    }

    /**
     * Returns the value of field 'conversionfile'.
     * 
     * @return the value of field 'Conversionfile'.
     */
    public java.lang.String getConversionfile(
    ) {
        return this._conversionfile;
    }

    /**
     * Returns the value of field 'fileIn'.
     * 
     * @return the value of field 'FileIn'.
     */
    public java.lang.String getFileIn(
    ) {
        return this._fileIn;
    }

    /**
     * Returns the value of field 'fileOut'.
     * 
     * @return the value of field 'FileOut'.
     */
    public java.lang.String getFileOut(
    ) {
        return this._fileOut;
    }

    /**
     * Returns the value of field 'headerId'.
     * 
     * @return the value of field 'HeaderId'.
     */
    public java.lang.String getHeaderId(
    ) {
        return this._headerId;
    }

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'Type'.
     */
    public java.lang.String getType(
    ) {
        return this._type;
    }

    /**
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'Unit'.
     */
    public int getUnit(
    ) {
        return this._unit;
    }

    /**
     * Method hasUnit.
     * 
     * @return true if at least one Unit has been added
     */
    public boolean hasUnit(
    ) {
        return this._has_unit;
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
     * Sets the value of field 'conversionfile'.
     * 
     * @param conversionfile the value of field 'conversionfile'.
     */
    public void setConversionfile(
            final java.lang.String conversionfile) {
        this._conversionfile = conversionfile;
    }

    /**
     * Sets the value of field 'fileIn'.
     * 
     * @param fileIn the value of field 'fileIn'.
     */
    public void setFileIn(
            final java.lang.String fileIn) {
        this._fileIn = fileIn;
    }

    /**
     * Sets the value of field 'fileOut'.
     * 
     * @param fileOut the value of field 'fileOut'.
     */
    public void setFileOut(
            final java.lang.String fileOut) {
        this._fileOut = fileOut;
    }

    /**
     * Sets the value of field 'headerId'.
     * 
     * @param headerId the value of field 'headerId'.
     */
    public void setHeaderId(
            final java.lang.String headerId) {
        this._headerId = headerId;
    }

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final java.lang.String type) {
        this._type = type;
    }

    /**
     * Sets the value of field 'unit'.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(
            final int unit) {
        this._unit = unit;
        this._has_unit = true;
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
