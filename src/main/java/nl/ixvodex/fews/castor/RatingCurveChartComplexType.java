package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Chart settings for a rating curve: id, width, height, location id, file name and file format.
 * Width and height are primitives with has-flags. No delete method exists, so once a flag is set
 * nothing in this class clears it.
 */
public class RatingCurveChartComplexType
        implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * Reads 0 until setWidth is called. hasWidth tells a real 0 from an unset value.
     */
    private int _width;

    /**
     * Becomes true on the first setWidth call and nothing in this class sets it back to false.
     */
    private boolean _has_width;

    /**
     * Like _width, this reads 0 until setHeight is called.
     */
    private int _height;

    private boolean _has_height;

    private java.lang.String _locationId;

    private java.lang.String _fileName;

    private nl.ixvodex.fews.castor.types.ImageFormatStringType _fileFormat;


      //----------------/
     //- Constructors -/
    //----------------/

    public RatingCurveChartComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fileFormat'.
     * 
     * @return ImageFormatStringType
     * @return the value of field 'fileFormat'.
     */
    public nl.ixvodex.fews.castor.types.ImageFormatStringType getFileFormat()
    {
        return this._fileFormat;
    } //-- nl.ixvodex.fews.castor.types.ImageFormatStringType getFileFormat() 

    /**
     * Returns the value of field 'fileName'.
     * 
     * @return String
     * @return the value of field 'fileName'.
     */
    public java.lang.String getFileName()
    {
        return this._fileName;
    } //-- java.lang.String getFileName() 

    /**
     * Returns the value of field 'height'.
     * 
     * @return int
     * @return the value of field 'height'.
     */
    public int getHeight()
    {
        // Returns 0 when no height was set, so check hasHeight first.
        return this._height;
    } //-- int getHeight() 

    /**
     * Returns the value of field 'id'.
     * 
     * @return String
     * @return the value of field 'id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return String
     * @return the value of field 'locationId'.
     */
    public java.lang.String getLocationId()
    {
        return this._locationId;
    } //-- java.lang.String getLocationId() 

    /**
     * Returns the value of field 'width'.
     * 
     * @return int
     * @return the value of field 'width'.
     */
    public int getWidth()
    {
        // Returns 0 when no width was set, so check hasWidth first.
        return this._width;
    } //-- int getWidth() 

    /**
     * Method hasHeight.
     * 
     * @return boolean
     */
    public boolean hasHeight()
    {
        return this._has_height;
    } //-- boolean hasHeight() 

    /**
     * Method hasWidth.
     * 
     * @return boolean
     */
    public boolean hasWidth()
    {
        return this._has_width;
    } //-- boolean hasWidth() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // A schema failure becomes a false result. Any other exception thrown during validation
        // still reaches the caller.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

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
    public void marshal(org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'fileFormat'.
     * 
     * @param fileFormat the value of field 'fileFormat'.
     */
    public void setFileFormat(nl.ixvodex.fews.castor.types.ImageFormatStringType fileFormat)
    {
        this._fileFormat = fileFormat;
    } //-- void setFileFormat(nl.ixvodex.fews.castor.types.ImageFormatStringType) 

    /**
     * Sets the value of field 'fileName'.
     * 
     * @param fileName the value of field 'fileName'.
     */
    public void setFileName(java.lang.String fileName)
    {
        this._fileName = fileName;
    } //-- void setFileName(java.lang.String) 

    /**
     * Sets the value of field 'height'.
     * 
     * @param height the value of field 'height'.
     */
    public void setHeight(int height)
    {
        this._height = height;
        // The flag is set for any int, including 0 and negative values. No range check happens
        // here.
        this._has_height = true;
    } //-- void setHeight(int) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(java.lang.String locationId)
    {
        this._locationId = locationId;
    } //-- void setLocationId(java.lang.String) 

    /**
     * Sets the value of field 'width'.
     * 
     * @param width the value of field 'width'.
     */
    public void setWidth(int width)
    {
        this._width = width;
        // As with height, any int is stored and marks the width as present, with no range check in
        // this class.
        this._has_width = true;
    } //-- void setWidth(int) 

    /**
     * Method unmarshalRatingCurveChartComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.RatingCurveChartComplexType
     */
    public static nl.ixvodex.fews.castor.RatingCurveChartComplexType unmarshalRatingCurveChartComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller returns Object, so the result is cast to the class it was asked to
        // build.
        return (nl.ixvodex.fews.castor.RatingCurveChartComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RatingCurveChartComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.RatingCurveChartComplexType unmarshalRatingCurveChartComplexType(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
