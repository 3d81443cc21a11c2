package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class GeoPointComplexType.
 */
@SuppressWarnings("serial")
public class GeoPointComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _x.
     */
    private double _x;

    /**
     * keeps track of state for field: _x
     */
    private boolean _has_x;

    /**
     * Field _y.
     */
    private double _y;

    /**
     * keeps track of state for field: _y
     */
    private boolean _has_y;

    /**
     * Field _z.
     */
    private double _z;

    /**
     * keeps track of state for field: _z
     */
    private boolean _has_z;

    //-----------/
    //- Methods -/
    //-----------/

    public void deleteZ() {
        // Only clears the flag; _z keeps its old value, so getZ still returns it after deletion.
        this._has_z= false;
    }

    /**
     * Returns the value of field 'x'.
     * 
     * @return the value of field 'X'.
     */
    public double getX() {
        // Returns 0.0 if x was never set; use hasX to tell that apart from a real 0.0. The same
        // holds for getY and getZ.
        return this._x;
    }

    /**
     * Returns the value of field 'y'.
     * 
     * @return the value of field 'Y'.
     */
    public double getY() {
        return this._y;
    }

    /**
     * Returns the value of field 'z'.
     * 
     * @return the value of field 'Z'.
     */
    public double getZ() {
        return this._z;
    }

    /**
     * Method hasX.
     * 
     * @return true if X has been set
     */
    public boolean hasX() {
        // The has-flags exist because a double cannot hold "absent"; the descriptor relies on them
        // for the required x and y.
        return this._has_x;
    }

    /**
     * Method hasY.
     * 
     * @return true if Y has been set
     */
    public boolean hasY() {
        return this._has_y;
    }

    /**
     * Method hasZ.
     * 
     * @return true if Z has been set
     */
    public boolean hasZ() {
        return this._has_z;
    }

    /**
     * Turns only a ValidationException into false; any other runtime exception still propagates.
     */
    public boolean isValid() {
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
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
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
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'x'.
     * 
     * @param x the value of field 'x'.
     */
    public void setX(final double x) {
        // Every setter also raises its has-flag. x and y have no delete method, so once set they
        // stay set.
        this._x= x;
        this._has_x = true;
    }

    /**
     * Sets the value of field 'y'.
     * 
     * @param y the value of field 'y'.
     */
    public void setY(final double y) {
        this._y= y;
        this._has_y = true;
    }

    /**
     * Sets the value of field 'z'.
     * 
     * @param z the value of field 'z'.
     */
    public void setZ(final double z) {
        this._z= z;
        this._has_z = true;
    }

    /**
     * Method unmarshalGeoPointComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.GeoPointComplexType
     */
    public static nl.ixvodex.fews.castor.GeoPointComplexType unmarshalGeoPointComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast cannot fail on success, because the unmarshaller is asked for exactly this
        // class.
        return (nl.ixvodex.fews.castor.GeoPointComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeoPointComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on every call, so this method keeps no state between calls.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
