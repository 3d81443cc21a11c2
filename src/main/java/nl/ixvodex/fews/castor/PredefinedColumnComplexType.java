package nl.ixvodex.fews.castor;

/**
 * A predefined column with id, columnName and an optional width. All three map to XML attributes.
 */
public class PredefinedColumnComplexType implements java.io.Serializable {
      //----------------------/
    //- Class/Member Variables -/
    //----------------------/

    private java.lang.String _id;

    private java.lang.String _columnName;

    /**
     * An int cannot be null, so _has_width records presence. When width is present, validation
     * requires it to be at least 1.
     */
    private int _width;

   /**
     * keeps track of state for field: _width
    */
    private boolean _has_width;


      //----------------/
     //- Constructors -/
    //----------------/

    public PredefinedColumnComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteWidth
     */
    public void deleteWidth(
    ) {
        // Only clears the flag. getWidth keeps returning the last value set, so check hasWidth
        // first.
        this._has_width= false;
    }

    /**
     * Returns the value of field 'columnName'.
     * 
     * @return the value of field 'ColumnName'.
     */
    public java.lang.String getColumnName(
    ) {
        return this._columnName;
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
     * Returns the value of field 'width'.
     * 
     * @return the value of field 'Width'.
     */
    public int getWidth(
    ) {
        return this._width;
    }

    /**
     * Method hasWidth
     * 
     * @return true if at least one Width has been added
     */
    public boolean hasWidth(
    ) {
        // True after any setWidth, even setWidth(0), until deleteWidth is called.
        return this._has_width;
    }

    /**
     * Method isValid
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'columnName'.
     * 
     * @param columnName the value of field 'columnName'.
     */
    public void setColumnName(
            final java.lang.String columnName) {
        this._columnName = columnName;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        // No length check here. The descriptor limits id to 1 to 64 characters, enforced only at
        // validation.
        this._id = id;
    }

    /**
     * Sets the value of field 'width'.
     * 
     * @param width the value of field 'width'.
     */
    public void setWidth(
            final int width) {
        this._width = width;
        // The flag is set for any int. A width of 0 or less is caught only by validate, not here.
        this._has_width = true;
    }

    /**
     * Method unmarshalPredefinedColumnComplexType
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.PredefinedColumnComplexType
     */
    public static nl.ixvodex.fews.castor.PredefinedColumnComplexType unmarshalPredefinedColumnComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.PredefinedColumnComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PredefinedColumnComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
