package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/** Description of a gate.
 */
public class NevaGateComplexType implements java.io.Serializable {


      //----------------/
      //- Constructors -/
      //----------------/

    public NevaGateComplexType() {
        // All doubles start at 0.0 and every presence flag starts false, while initialServiceState
        // starts true.
        super();
    }


      //-----------/
      //- Methods -/
      //-----------/

    public void deleteInitialServiceState(
    ) {
        // Clears only the presence flag; the stored value stays. getInitialServiceState still
        // returns the last value set, or true if none was set. This is the only presence flag the
        // class can reset.
        this._has_initialServiceState= false;
    } //-- void deleteInitialServiceState() 

    /**
     * Returns the value of field 'closingTime'.
     * 
     * @return the value of field 'ClosingTime'.
     */
    public double getClosingTime(
    ) {
        // Returns 0.0 both when never set and after setClosingTime(0.0). Only hasClosingTime tells
        // the two apart.
        return this._closingTime;
    } //-- double getClosingTime() 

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
     * Returns the value of field 'initialServiceState'.
     * 
     * @return the value of field 'InitialServiceState'.
     */
    public boolean getInitialServiceState(
    ) {
        // Returns true before any set because of the field default, even though
        // hasInitialServiceState is then false.
        return this._initialServiceState;
    } //-- boolean getInitialServiceState() 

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
     * Returns the value of field 'maximumGradient'.
     * 
     * @return the value of field 'MaximumGradient'.
     */
    public double getMaximumGradient(
    ) {
        // As with the other doubles, 0.0 may mean unset. Check hasMaximumGradient.
        return this._maximumGradient;
    } //-- double getMaximumGradient() 

    /**
     * Returns the value of field 'minimumGradient'.
     * 
     * @return the value of field 'MinimumGradient'.
     */
    public double getMinimumGradient(
    ) {
        return this._minimumGradient;
    } //-- double getMinimumGradient() 

    /**
     * Returns the value of field 'openingTime'.
     * 
     * @return the value of field 'OpeningTime'.
     */
    public double getOpeningTime(
    ) {
        return this._openingTime;
    } //-- double getOpeningTime() 

    /**
     * Returns the value of field 'valueWhenClosed'.
     * 
     * @return the value of field 'ValueWhenClosed'.
     */
    public double getValueWhenClosed(
    ) {
        return this._valueWhenClosed;
    } //-- double getValueWhenClosed() 

    /**
     * Returns the value of field 'valueWhenOpen'.
     * 
     * @return the value of field 'ValueWhenOpen'.
     */
    public double getValueWhenOpen(
    ) {
        return this._valueWhenOpen;
    } //-- double getValueWhenOpen() 

    /**
     * Method hasClosingTime.
     * 
     * @return true if at least one ClosingTime has been added
     */
    public boolean hasClosingTime(
    ) {
        // Turns true on the first setClosingTime and stays true, since there is no delete method
        // for it.
        return this._has_closingTime;
    } //-- boolean hasClosingTime() 

    /**
     * Method hasInitialServiceState.
     * 
     * @return true if at least one InitialServiceState has been
     * added
     */
    public boolean hasInitialServiceState(
    ) {
        // False at start and after deleteInitialServiceState, whatever value
        // getInitialServiceState returns.
        return this._has_initialServiceState;
    } //-- boolean hasInitialServiceState() 

    /**
     * Method hasMaximumGradient.
     * 
     * @return true if at least one MaximumGradient has been added
     */
    public boolean hasMaximumGradient(
    ) {
        return this._has_maximumGradient;
    } //-- boolean hasMaximumGradient() 

    /**
     * Method hasMinimumGradient.
     * 
     * @return true if at least one MinimumGradient has been added
     */
    public boolean hasMinimumGradient(
    ) {
        return this._has_minimumGradient;
    } //-- boolean hasMinimumGradient() 

    /**
     * Method hasOpeningTime.
     * 
     * @return true if at least one OpeningTime has been added
     */
    public boolean hasOpeningTime(
    ) {
        return this._has_openingTime;
    } //-- boolean hasOpeningTime() 

    /**
     * Method hasValueWhenClosed.
     * 
     * @return true if at least one ValueWhenClosed has been added
     */
    public boolean hasValueWhenClosed(
    ) {
        return this._has_valueWhenClosed;
    } //-- boolean hasValueWhenClosed() 

    /**
     * Method hasValueWhenOpen.
     * 
     * @return true if at least one ValueWhenOpen has been added
     */
    public boolean hasValueWhenOpen(
    ) {
        return this._has_valueWhenOpen;
    } //-- boolean hasValueWhenOpen() 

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
     * Sets the value of field 'closingTime'.
     * 
     * @param closingTime the value of field 'closingTime'.
     */
    public void setClosingTime(
            final double closingTime) {
        this._closingTime = closingTime;
        // The flag is set together with the value, so a deliberate 0.0 is kept apart from unset.
        this._has_closingTime = true;
    } //-- void setClosingTime(double) 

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
     * Sets the value of field 'initialServiceState'.
     * 
     * @param initialServiceState the value of field
     * 'initialServiceState'.
     */
    public void setInitialServiceState(
            final boolean initialServiceState) {
        this._initialServiceState = initialServiceState;
        // Marks the value as present, including when false is set explicitly.
        this._has_initialServiceState = true;
    } //-- void setInitialServiceState(boolean) 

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
     * Sets the value of field 'maximumGradient'.
     * 
     * @param maximumGradient the value of field 'maximumGradient'.
     */
    public void setMaximumGradient(
            final double maximumGradient) {
        this._maximumGradient = maximumGradient;
        this._has_maximumGradient = true;
    } //-- void setMaximumGradient(double) 

    /**
     * Sets the value of field 'minimumGradient'.
     * 
     * @param minimumGradient the value of field 'minimumGradient'.
     */
    public void setMinimumGradient(
            final double minimumGradient) {
        this._minimumGradient = minimumGradient;
        this._has_minimumGradient = true;
    } //-- void setMinimumGradient(double) 

    /**
     * Sets the value of field 'openingTime'.
     * 
     * @param openingTime the value of field 'openingTime'.
     */
    public void setOpeningTime(
            final double openingTime) {
        this._openingTime = openingTime;
        this._has_openingTime = true;
    } //-- void setOpeningTime(double) 

    /**
     * Sets the value of field 'valueWhenClosed'.
     * 
     * @param valueWhenClosed the value of field 'valueWhenClosed'.
     */
    public void setValueWhenClosed(
            final double valueWhenClosed) {
        this._valueWhenClosed = valueWhenClosed;
        this._has_valueWhenClosed = true;
    } //-- void setValueWhenClosed(double) 

    /**
     * Sets the value of field 'valueWhenOpen'.
     * 
     * @param valueWhenOpen the value of field 'valueWhenOpen'.
     */
    public void setValueWhenOpen(
            final double valueWhenOpen) {
        this._valueWhenOpen = valueWhenOpen;
        this._has_valueWhenOpen = true;
    } //-- void setValueWhenOpen(double) 

    /**
     * Method unmarshalNevaGateComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.NevaGateComplexType
     */
    public static nl.ixvodex.fews.castor.NevaGateComplexType unmarshalNevaGateComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor is asked for an instance of this class.
        return (nl.ixvodex.fews.castor.NevaGateComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NevaGateComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.NevaGateComplexType unmarshalNevaGateComplexType(java.io.Reader) 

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
        // Throws on a schema rule this gate breaks and returns normally otherwise.
        validator.validate(this);
    } //-- void validate() 

    /**
     * ID of the gate
     */
    private java.lang.String _id;

    /**
     * Location id of the gate
     */
    private java.lang.String _locationId;

    /**
     * Initial service state of the gate, in service by default.
     */
    private boolean _initialServiceState = true;

    /**
     * keeps track of state for field: _initialServiceState
     */
    private boolean _has_initialServiceState;

    /**
     * Closing time
     */
    private double _closingTime;

    /**
     * keeps track of state for field: _closingTime
     */
    private boolean _has_closingTime;

    /**
     * Opening time
     */
    private double _openingTime;

    /**
     * keeps track of state for field: _openingTime
     */
    private boolean _has_openingTime;

    /**
     * Value when the gate is closed
     */
    private double _valueWhenClosed;

    /**
     * keeps track of state for field: _valueWhenClosed
     */
    private boolean _has_valueWhenClosed;

    /**
     * Value when the gate is open
     */
    private double _valueWhenOpen;

    /**
     * keeps track of state for field: _valueWhenOpen
     */
    private boolean _has_valueWhenOpen;

    /**
     * Minimum gradient
     */
    private double _minimumGradient;

    /**
     * keeps track of state for field: _minimumGradient
     */
    private boolean _has_minimumGradient;

    /**
     * Maximum gradient. Like the other doubles, it relies on its presence flag below to tell a set
     * 0.0 from unset.
     */
    private double _maximumGradient;

    /**
     * keeps track of state for field: _maximumGradient
     */
    private boolean _has_maximumGradient;

}
