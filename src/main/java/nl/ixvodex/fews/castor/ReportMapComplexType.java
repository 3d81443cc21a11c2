package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Background map image, placed both on the map grid (x0, y0) and in the coordinate system (four
 * edge values). Each number has a presence flag. With no delete methods, a flag never returns to
 * false once set.
 */
public class ReportMapComplexType implements java.io.Serializable {


//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    /**
     * Map file information. If filename is not defined, a random
     * map will be generated.
     */
    private nl.ixvodex.fews.castor.ReportImageComplexType _image;

    /**
     * Coordinate of lefttop of image in terms of the map grid.
     *  Required.
     */
    private int _x0;

    /**
     * keeps track of state for field: _x0
     */
    private boolean _has_x0;

    /**
     * Coordinate of lefttop of image in terms of the map grid.
     *  Required.
     */
    private int _y0;

    /**
     * keeps track of state for field: _y0
     */
    private boolean _has_y0;

    /**
     * Coordinate of lefttop of image in terms of the coordinate
     * system.  Required.
     */
    private double _leftLongitude;

    /**
     * keeps track of state for field: _leftLongitude
     */
    private boolean _has_leftLongitude;

    /**
     * Coordinate of right edge of image in terms of the coordinate
     * system.  Required.
     */
    private double _rightLongitude;

    /**
     * keeps track of state for field: _rightLongitude
     */
    private boolean _has_rightLongitude;

    /**
     * Coordinate of bottom edge of image in terms of the coordinate
     * system.  Required.
     */
    private double _bottomLatitude;

    /**
     * keeps track of state for field: _bottomLatitude
     */
    private boolean _has_bottomLatitude;

    /**
     * Coordinate of lefttop of image in terms of the coordinate
     * system.  Required.
     */
    private double _topLatitude;

    /**
     * keeps track of state for field: _topLatitude
     */
    private boolean _has_topLatitude;

    /**
     * Specify map coloring. By default Fews Java code determines
     * map color and overlay color based on the background color of
     * the image. If red is high and/or green is high, map is
     * considered to be dark. Manually, map color and overlay color
     * can be defined with your own css text.
     */
    private java.lang.String _mapFormat;

    /**
     * Specify map coloring. By default Fews Java code determines
     * map color and overlay color based on the background color of
     * the image. If red is high and/or green is high, map is
     * considered to be dark. Manually, map color and overlay color
     * can be defined with your own css text.
     */
    private java.lang.String _overlayFormat;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportMapComplexType() {
        // All ints and doubles start at 0 with their flags false, and image and both formats are
        // null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'bottomLatitude'. The field
     * 'bottomLatitude' has the following description: Coordinate of
     * bottom edge of image in terms of the coordinate system. 
     * Required.
     * 
     * @return double
     * @return the value of field 'bottomLatitude'.
     */
    public double getBottomLatitude()
    {
        // 0.0 is a valid latitude, so a 0.0 result does not prove the field was set. Check
        // hasBottomLatitude().
        return this._bottomLatitude;
    } //-- double getBottomLatitude() 

    /**
     * Returns the value of field 'image'. The field 'image' has
     * the following description: Map file information. If filename
     * is not defined, a random map will be generated.
     * 
     * @return ReportImageComplexType
     * @return the value of field 'image'.
     */
    public nl.ixvodex.fews.castor.ReportImageComplexType getImage()
    {
        return this._image;
    } //-- nl.ixvodex.fews.castor.ReportImageComplexType getImage() 

    /**
     * Returns the value of field 'leftLongitude'. The field
     * 'leftLongitude' has the following description: Coordinate of
     * lefttop of image in terms of the coordinate system. 
     * Required.
     * 
     * @return double
     * @return the value of field 'leftLongitude'.
     */
    public double getLeftLongitude()
    {
        // A return of 0.0 can mean unset. Check hasLeftLongitude() before use.
        return this._leftLongitude;
    } //-- double getLeftLongitude() 

    /**
     * Returns the value of field 'mapFormat'. The field
     * 'mapFormat' has the following description: Specify map
     * coloring. By default Fews Java code determines map color and
     * overlay color based on the background color of the image. If
     * red is high and/or green is high, map is considered to be
     * dark. Manually, map color and overlay color can be defined
     * with your own css text.
     * 
     * @return String
     * @return the value of field 'mapFormat'.
     */
    public java.lang.String getMapFormat()
    {
        return this._mapFormat;
    } //-- java.lang.String getMapFormat() 

    /**
     * Returns the value of field 'overlayFormat'. The field
     * 'overlayFormat' has the following description: Specify map
     * coloring. By default Fews Java code determines map color and
     * overlay color based on the background color of the image. If
     * red is high and/or green is high, map is considered to be
     * dark. Manually, map color and overlay color can be defined
     * with your own css text.
     * 
     * @return String
     * @return the value of field 'overlayFormat'.
     */
    public java.lang.String getOverlayFormat()
    {
        return this._overlayFormat;
    } //-- java.lang.String getOverlayFormat() 

    /**
     * Returns the value of field 'rightLongitude'. The field
     * 'rightLongitude' has the following description: Coordinate of
     * right edge of image in terms of the coordinate system. 
     * Required.
     * 
     * @return double
     * @return the value of field 'rightLongitude'.
     */
    public double getRightLongitude()
    {
        // A return of 0.0 can mean unset. Check hasRightLongitude() before use.
        return this._rightLongitude;
    } //-- double getRightLongitude() 

    /**
     * Returns the value of field 'topLatitude'. The field
     * 'topLatitude' has the following description: Coordinate of
     * lefttop of image in terms of the coordinate system. 
     * Required.
     * 
     * @return double
     * @return the value of field 'topLatitude'.
     */
    public double getTopLatitude()
    {
        // A return of 0.0 can mean unset. Check hasTopLatitude() before use.
        return this._topLatitude;
    } //-- double getTopLatitude() 

    /**
     * Returns the value of field 'x0'. The field 'x0' has the
     * following description: Coordinate of lefttop of image in
     * terms of the map grid.  Required.
     * 
     * @return int
     * @return the value of field 'x0'.
     */
    public int getX0()
    {
        // Returns 0 when unset, which is also a valid grid position. Check hasX0().
        return this._x0;
    } //-- int getX0() 

    /**
     * Returns the value of field 'y0'. The field 'y0' has the
     * following description: Coordinate of lefttop of image in
     * terms of the map grid.  Required.
     * 
     * @return int
     * @return the value of field 'y0'.
     */
    public int getY0()
    {
        // Returns 0 when unset. Check hasY0().
        return this._y0;
    } //-- int getY0() 

    /**
     * Method hasBottomLatitude
     */
    public boolean hasBottomLatitude()
    {
        return this._has_bottomLatitude;
    } //-- boolean hasBottomLatitude() 

    /**
     * Method hasLeftLongitude
     */
    public boolean hasLeftLongitude()
    {
        return this._has_leftLongitude;
    } //-- boolean hasLeftLongitude() 

    /**
     * Method hasRightLongitude
     */
    public boolean hasRightLongitude()
    {
        return this._has_rightLongitude;
    } //-- boolean hasRightLongitude() 

    /**
     * Method hasTopLatitude
     */
    public boolean hasTopLatitude()
    {
        return this._has_topLatitude;
    } //-- boolean hasTopLatitude() 

    /**
     * Method hasX0
     */
    public boolean hasX0()
    {
        return this._has_x0;
    } //-- boolean hasX0() 

    /**
     * Method hasY0
     */
    public boolean hasY0()
    {
        return this._has_y0;
    } //-- boolean hasY0() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException becomes false and its detail is lost. Call validate() to see
            // the reason.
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
        // Castor writes this object as XML. A ValidationException can stop the write as well as a
        // MarshalException.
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
     * Sets the value of field 'bottomLatitude'. The field
     * 'bottomLatitude' has the following description: Coordinate of
     * bottom edge of image in terms of the coordinate system. 
     * Required.
     * 
     * @param bottomLatitude the value of field 'bottomLatitude'.
     */
    public void setBottomLatitude(double bottomLatitude)
    {
        // No range or order check is made. The value is not compared with topLatitude.
        this._bottomLatitude = bottomLatitude;
        this._has_bottomLatitude = true;
    } //-- void setBottomLatitude(double) 

    /**
     * Sets the value of field 'image'. The field 'image' has the
     * following description: Map file information. If filename is
     * not defined, a random map will be generated.
     * 
     * @param image the value of field 'image'.
     */
    public void setImage(nl.ixvodex.fews.castor.ReportImageComplexType image)
    {
        // Null is accepted. A non-null image may itself have no file name set.
        this._image = image;
    } //-- void setImage(nl.ixvodex.fews.castor.ReportImageComplexType) 

    /**
     * Sets the value of field 'leftLongitude'. The field
     * 'leftLongitude' has the following description: Coordinate of
     * lefttop of image in terms of the coordinate system. 
     * Required.
     * 
     * @param leftLongitude the value of field 'leftLongitude'.
     */
    public void setLeftLongitude(double leftLongitude)
    {
        // Not compared with rightLongitude, so an inverted pair is stored as given.
        this._leftLongitude = leftLongitude;
        this._has_leftLongitude = true;
    } //-- void setLeftLongitude(double) 

    /**
     * Sets the value of field 'mapFormat'. The field 'mapFormat'
     * has the following description: Specify map coloring. By
     * default Fews Java code determines map color and overlay
     * color based on the background color of the image. If red is
     * high and/or green is high, map is considered to be dark.
     * Manually, map color and overlay color can be defined with
     * your own css text.
     * 
     * @param mapFormat the value of field 'mapFormat'.
     */
    public void setMapFormat(java.lang.String mapFormat)
    {
        // CSS text is stored unparsed. Null leaves this field unset.
        this._mapFormat = mapFormat;
    } //-- void setMapFormat(java.lang.String) 

    /**
     * Sets the value of field 'overlayFormat'. The field
     * 'overlayFormat' has the following description: Specify map
     * coloring. By default Fews Java code determines map color and
     * overlay color based on the background color of the image. If
     * red is high and/or green is high, map is considered to be
     * dark. Manually, map color and overlay color can be defined
     * with your own css text.
     * 
     * @param overlayFormat the value of field 'overlayFormat'.
     */
    public void setOverlayFormat(java.lang.String overlayFormat)
    {
        // Stored unparsed, like mapFormat. Null leaves the overlay format unset.
        this._overlayFormat = overlayFormat;
    } //-- void setOverlayFormat(java.lang.String) 

    /**
     * Sets the value of field 'rightLongitude'. The field
     * 'rightLongitude' has the following description: Coordinate
     * of right edge of image in terms of the coordinate system. 
     * Required.
     * 
     * @param rightLongitude the value of field 'rightLongitude'.
     */
    public void setRightLongitude(double rightLongitude)
    {
        // No range check is made. Any double, including NaN, is stored and marks the field
        // present.
        this._rightLongitude = rightLongitude;
        this._has_rightLongitude = true;
    } //-- void setRightLongitude(double) 

    /**
     * Sets the value of field 'topLatitude'. The field
     * 'topLatitude' has the following description: Coordinate of
     * lefttop of image in terms of the coordinate system. 
     * Required.
     * 
     * @param topLatitude the value of field 'topLatitude'.
     */
    public void setTopLatitude(double topLatitude)
    {
        // Not compared with bottomLatitude, and no range check is made.
        this._topLatitude = topLatitude;
        this._has_topLatitude = true;
    } //-- void setTopLatitude(double) 

    /**
     * Sets the value of field 'x0'. The field 'x0' has the
     * following description: Coordinate of lefttop of image in
     * terms of the map grid.  Required.
     * 
     * @param x0 the value of field 'x0'.
     */
    public void setX0(int x0)
    {
        // The flag is set together with the value, so hasX0() turns true only once a coordinate is
        // stored.
        this._x0 = x0;
        this._has_x0 = true;
    } //-- void setX0(int) 

    /**
     * Sets the value of field 'y0'. The field 'y0' has the
     * following description: Coordinate of lefttop of image in
     * terms of the map grid.  Required.
     * 
     * @param y0 the value of field 'y0'.
     */
    public void setY0(int y0)
    {
        // Same as setX0: any int is accepted and the flag becomes true.
        this._y0 = y0;
        this._has_y0 = true;
    } //-- void setY0(int) 

    /**
     * Method unmarshalReportMapComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ReportMapComplexType unmarshalReportMapComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // A coordinate absent from the XML leaves its has flag false and its value 0.
        return (nl.ixvodex.fews.castor.ReportMapComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportMapComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ReportMapComplexType unmarshalReportMapComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is built per call, so no state is kept between calls.
        validator.validate(this);
    } //-- void validate() 

}
