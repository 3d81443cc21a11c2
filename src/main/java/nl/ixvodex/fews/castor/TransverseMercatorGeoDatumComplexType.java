package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Each double has a matching _has_ flag because a primitive defaults to 0.0. Without the flag, an
 * absent element could not be told apart from one set to 0.0.
 */
public class TransverseMercatorGeoDatumComplexType implements java.io.Serializable {
    private double _originLatitude;

    /**
     * keeps track of state for field: _originLatitude
     */
    private boolean _has_originLatitude;

    private double _originLongitude;

    /**
     * keeps track of state for field: _originLongitude
     */
    private boolean _has_originLongitude;

    private double _scaleFactorAtOrigin;

    /**
     * keeps track of state for field: _scaleFactorAtOrigin
     */
    private boolean _has_scaleFactorAtOrigin;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransverseMercatorGeoDatumComplexType()
    {
        super();
    } //-- nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'originLatitude'.
     * 
     * @return the value of field 'OriginLatitude'.
     */
    public double getOriginLatitude()
    {
        // Returns 0.0 when never set. Use hasOriginLatitude() to tell that from a real 0.0.
        return this._originLatitude;
    } //-- double getOriginLatitude() 

    /**
     * Returns the value of field 'originLongitude'.
     * 
     * @return the value of field 'OriginLongitude'.
     */
    public double getOriginLongitude()
    {
        // 0.0 when unset. Check hasOriginLongitude() first.
        return this._originLongitude;
    } //-- double getOriginLongitude() 

    /**
     * Returns the value of field 'scaleFactorAtOrigin'.
     * 
     * @return the value of field 'ScaleFactorAtOrigin'.
     */
    public double getScaleFactorAtOrigin()
    {
        // 0.0 when unset, which differs from an explicit 0.0 only through
        // hasScaleFactorAtOrigin().
        return this._scaleFactorAtOrigin;
    } //-- double getScaleFactorAtOrigin() 

    /**
     * Method hasOriginLatitude
     */
    public boolean hasOriginLatitude()
    {
        // True once setOriginLatitude has run, even with 0.0. No method in this class sets it back
        // to false.
        return this._has_originLatitude;
    } //-- boolean hasOriginLatitude() 

    /**
     * Method hasOriginLongitude
     */
    public boolean hasOriginLongitude()
    {
        return this._has_originLongitude;
    } //-- boolean hasOriginLongitude() 

    /**
     * Method hasScaleFactorAtOrigin
     */
    public boolean hasScaleFactorAtOrigin()
    {
        return this._has_scaleFactorAtOrigin;
    } //-- boolean hasScaleFactorAtOrigin() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException becomes false.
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
        // Castor may validate before writing, hence the declared ValidationException.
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
     * Sets the value of field 'originLatitude'.
     * 
     * @param originLatitude the value of field 'originLatitude'.
     */
    public void setOriginLatitude(double originLatitude)
    {
        // Value and flag are set together, so after this call the getter and hasOriginLatitude()
        // agree. NaN and infinities are stored unchecked.
        this._originLatitude = originLatitude;
        this._has_originLatitude = true;
    } //-- void setOriginLatitude(double) 

    /**
     * Sets the value of field 'originLongitude'.
     * 
     * @param originLongitude the value of field 'originLongitude'.
     */
    public void setOriginLongitude(double originLongitude)
    {
        // Sets the value and its flag together, without any range check.
        this._originLongitude = originLongitude;
        this._has_originLongitude = true;
    } //-- void setOriginLongitude(double) 

    /**
     * Sets the value of field 'scaleFactorAtOrigin'.
     * 
     * @param scaleFactorAtOrigin the value of field
     * 'scaleFactorAtOrigin'.
     */
    public void setScaleFactorAtOrigin(double scaleFactorAtOrigin)
    {
        // Stored with its flag and not range-checked, so 0.0 or a negative factor is kept as
        // given.
        this._scaleFactorAtOrigin = scaleFactorAtOrigin;
        this._has_scaleFactorAtOrigin = true;
    } //-- void setScaleFactorAtOrigin(double) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType unmarshalTransverseMercatorGeoDatumComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Cast needed because Unmarshaller.unmarshal returns Object.
        return (nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TransverseMercatorGeoDatumComplexType unmarshalTransverseMercatorGeoDatumComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator per call.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
