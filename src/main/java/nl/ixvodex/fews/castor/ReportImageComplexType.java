package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Image file reference with an optional pixel size. Width and height are ints with presence flags.
 * There is no delete method, so once a flag is set it stays true.
 */
public class ReportImageComplexType implements java.io.Serializable {


//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    /**
     * Filename.
     */
    private java.lang.String _file;

    /**
     * Width of the image, in pixels.
     */
    private int _width;

    /**
     * keeps track of state for field: _width
     */
    private boolean _has_width;

    /**
     * Height of the image, in pixels.
     */
    private int _height;

    /**
     * keeps track of state for field: _height
     */
    private boolean _has_height;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportImageComplexType() {
        // Width and height start at 0 with their flags false, and file is null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'file'. The field 'file' has the
     * following description: Filename.
     * 
     * @return String
     * @return the value of field 'file'.
     */
    public java.lang.String getFile()
    {
        return this._file;
    } //-- java.lang.String getFile() 

    /**
     * Returns the value of field 'height'. The field 'height' has
     * the following description: Height of the image, in pixels.
     * 
     * @return int
     * @return the value of field 'height'.
     */
    public int getHeight()
    {
        // Returns 0 when never set. Use hasHeight() to tell an unset height from an explicit 0.
        return this._height;
    } //-- int getHeight() 

    /**
     * Returns the value of field 'width'. The field 'width' has
     * the following description: Width of the image, in pixels.
     * 
     * @return int
     * @return the value of field 'width'.
     */
    public int getWidth()
    {
        // As with getHeight, a result of 0 may mean unset; check hasWidth().
        return this._width;
    } //-- int getWidth() 

    /**
     * Method hasHeight
     */
    public boolean hasHeight()
    {
        return this._has_height;
    } //-- boolean hasHeight() 

    /**
     * Method hasWidth
     */
    public boolean hasWidth()
    {
        return this._has_width;
    } //-- boolean hasWidth() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'file'. The field 'file' has the
     * following description: Filename.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(java.lang.String file)
    {
        // Null is accepted and leaves the file name unset.
        this._file = file;
    } //-- void setFile(java.lang.String) 

    /**
     * Sets the value of field 'height'. The field 'height' has the
     * following description: Height of the image, in pixels.
     * 
     * @param height the value of field 'height'.
     */
    public void setHeight(int height)
    {
        this._height = height;
        // No range check is made, so zero or negative heights are stored and mark the field as
        // present.
        this._has_height = true;
    } //-- void setHeight(int) 

    /**
     * Sets the value of field 'width'. The field 'width' has the
     * following description: Width of the image, in pixels.
     * 
     * @param width the value of field 'width'.
     */
    public void setWidth(int width)
    {
        this._width = width;
        // As with setHeight, any int is stored and the flag becomes true.
        this._has_width = true;
    } //-- void setWidth(int) 

    /**
     * Method unmarshalReportImageComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ReportImageComplexType unmarshalReportImageComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Reads one document and casts the root to this type. Absent size attributes leave their
        // flags false.
        return (nl.ixvodex.fews.castor.ReportImageComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportImageComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ReportImageComplexType unmarshalReportImageComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
