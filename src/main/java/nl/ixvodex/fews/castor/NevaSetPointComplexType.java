package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/** Specifies a set point. Two threshold values are implemented at each setpoint.
 */
public class NevaSetPointComplexType implements java.io.Serializable {


      //----------------/
      //- Constructors -/
      //----------------/

    public NevaSetPointComplexType() {
        // Both thresholds start at 0.0 with their presence flags false. Id and locationId start
        // null.
        super();
    }


      //-----------/
      //- Methods -/
      //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    } //-- java.lang.String getLocationId() 

    /**
     * Returns the value of field 'thresholdValueAction'.
     * 
     * @return the value of field 'ThresholdValueAction'.
     */
    public double getThresholdValueAction(
    ) {
        // Returns 0.0 both when unset and when set to 0.0. Check hasThresholdValueAction to tell
        // them apart.
        return this._thresholdValueAction;
    } //-- double getThresholdValueAction() 

    /**
     * Returns the value of field 'thresholdValueClosure'.
     * 
     * @return the value of field 'ThresholdValueClosure'.
     */
    public double getThresholdValueClosure(
    ) {
        // Returns 0.0 both when unset and when set to 0.0. Check hasThresholdValueClosure to tell
        // them apart.
        return this._thresholdValueClosure;
    } //-- double getThresholdValueClosure() 

    /**
     * Method hasThresholdValueAction.
     * 
     * @return true if at least one ThresholdValueAction has been
     * added
     */
    public boolean hasThresholdValueAction(
    ) {
        return this._has_thresholdValueAction;
    } //-- boolean hasThresholdValueAction() 

    /**
     * Method hasThresholdValueClosure.
     * 
     * @return true if at least one ThresholdValueClosure has been
     * added
     */
    public boolean hasThresholdValueClosure(
    ) {
        return this._has_thresholdValueClosure;
    } //-- boolean hasThresholdValueClosure() 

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
    } //-- boolean isValid() 

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        // Strings have no presence flag. Null stands for unset.
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    } //-- void setLocationId(java.lang.String) 

    /**
     * Sets the value of field 'thresholdValueAction'.
     * 
     * @param thresholdValueAction the value of field
     * 'thresholdValueAction'.
     */
    public void setThresholdValueAction(
            final double thresholdValueAction) {
        this._thresholdValueAction = thresholdValueAction;
        // Once set, this flag stays true, because the class has no delete method for it.
        this._has_thresholdValueAction = true;
    } //-- void setThresholdValueAction(double) 

    /**
     * Sets the value of field 'thresholdValueClosure'.
     * 
     * @param thresholdValueClosure the value of field
     * 'thresholdValueClosure'.
     */
    public void setThresholdValueClosure(
            final double thresholdValueClosure) {
        this._thresholdValueClosure = thresholdValueClosure;
        // Once set, this flag stays true, even when the value set is 0.0.
        this._has_thresholdValueClosure = true;
    } //-- void setThresholdValueClosure(double) 

    /**
     * Method unmarshalNevaSetPointComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.NevaSetPointComplexType
     */
    public static nl.ixvodex.fews.castor.NevaSetPointComplexType unmarshalNevaSetPointComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor is asked for an instance of this class.
        return (nl.ixvodex.fews.castor.NevaSetPointComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NevaSetPointComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.NevaSetPointComplexType unmarshalNevaSetPointComplexType(java.io.Reader) 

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
        // Throws on a schema rule this set point breaks and returns normally otherwise.
        validator.validate(this);
    } //-- void validate() 

    /**
     * ID of the setpoint
     */
    private java.lang.String _id;

    /**
     * Location id of the setpoint
     */
    private java.lang.String _locationId;

    /**
     * Threshold value for action
     */
    private double _thresholdValueAction;

    /**
     * keeps track of state for field: _thresholdValueAction
     */
    private boolean _has_thresholdValueAction;

    /**
     * Threshold value for closure
     */
    private double _thresholdValueClosure;

    /**
     * keeps track of state for field: _thresholdValueClosure
     */
    private boolean _has_thresholdValueClosure;

}
