package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class FrequencyAxisComplexType.
 *
 */
public class FrequencyAxisComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Lower boundary of the frequency range on the frequency axis
     *  
     */
    private double _frequencyLow;

    /**
     * keeps track of state for field: _frequencyLow
     */
    private boolean _has_frequencyLow;

    /**
     * Upper boundary of the frequency range on the frequency axis
     *  
     */
    private double _frequencyHigh;

    /**
     * keeps track of state for field: _frequencyHigh
     */
    private boolean _has_frequencyHigh;

    /**
     * The number of bins
     *  
     */
    private int _frequencyNumBins;

    /**
     * keeps track of state for field: _frequencyNumBins
     */
    private boolean _has_frequencyNumBins;


    //----------------/
    //- Constructors -/
    //----------------/

    public FrequencyAxisComplexType() {
        // Holds one frequency axis. Each primitive field has a matching has-flag, because a
        // primitive cannot be null and its default value would otherwise look like a real setting.
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'frequencyHigh'. The field
     * 'frequencyHigh' has the following description: Upper boundary
     * of the frequency range on the frequency axis
     *  
     * 
     * @return the value of field 'FrequencyHigh'.
     */
    public double getFrequencyHigh(
            ) {
        // Returns 0.0 when never set; call hasFrequencyHigh to tell an unset value from a real
        // zero.
        return this._frequencyHigh;
    }

    /**
     * Returns the value of field 'frequencyLow'. The field
     * 'frequencyLow' has the following description: Lower boundary
     * of the frequency range on the frequency axis
     *  
     * 
     * @return the value of field 'FrequencyLow'.
     */
    public double getFrequencyLow(
            ) {
        // Returns 0.0 when never set, just as getFrequencyHigh does.
        return this._frequencyLow;
    }

    /**
     * Returns the value of field 'frequencyNumBins'. The field
     * 'frequencyNumBins' has the following description: The number
     * of bins
     *  
     * 
     * @return the value of field 'FrequencyNumBins'.
     */
    public int getFrequencyNumBins(
            ) {
        // Returns 0 when never set, a value the descriptor's minimum of 1 would reject.
        return this._frequencyNumBins;
    }

    /**
     * Method hasFrequencyHigh.
     * 
     * @return true if at least one FrequencyHigh has been added
     */
    public boolean hasFrequencyHigh(
            ) {
        // There is no delete method, so once a setter has run the flag stays true for the life of
        // the object.
        return this._has_frequencyHigh;
    }

    /**
     * Method hasFrequencyLow.
     * 
     * @return true if at least one FrequencyLow has been added
     */
    public boolean hasFrequencyLow(
            ) {
        return this._has_frequencyLow;
    }

    /**
     * Method hasFrequencyNumBins.
     * 
     * @return true if at least one FrequencyNumBins has been added
     */
    public boolean hasFrequencyNumBins(
            ) {
        return this._has_frequencyNumBins;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
            ) {
        // The ValidationException is swallowed, so the reason is lost; call validate to get the
        // message.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // May throw ValidationException, so an object missing any of the three required values can
        // fail here instead of being written.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
                    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'frequencyHigh'. The field 'frequencyHigh'
     * has the following description: Upper boundary of the
     * frequency range on the frequency axis
     *  
     * 
     * @param frequencyHigh the value of field 'frequencyHigh'.
     */
    public void setFrequencyHigh(
            final double frequencyHigh) {
        // The flag is set even for 0.0, so an explicit zero counts as present.
        this._frequencyHigh = frequencyHigh;
        this._has_frequencyHigh = true;
    }

    /**
     * Sets the value of field 'frequencyLow'. The field 'frequencyLow'
     * has the following description: Lower boundary of the frequency
     * range on the frequency axis
     *  
     * 
     * @param frequencyLow the value of field 'frequencyLow'.
     */
    public void setFrequencyLow(
            final double frequencyLow) {
        this._frequencyLow = frequencyLow;
        this._has_frequencyLow = true;
    }

    /**
     * Sets the value of field 'frequencyNumBins'. The field
     * 'frequencyNumBins' has the following description: The number
     * of bins
     *  
     * 
     * @param frequencyNumBins the value of field 'frequencyNumBins'.
     */
    public void setFrequencyNumBins(
            final int frequencyNumBins) {
        // No range check here: 0 or a negative count is stored and is rejected only when the
        // object is validated.
        this._frequencyNumBins = frequencyNumBins;
        this._has_frequencyNumBins = true;
    }

    /**
     * Method unmarshalFrequencyAxisComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.FrequencyAxisComplexType
     */
    public static nl.ixvodex.fews.castor.FrequencyAxisComplexType unmarshalFrequencyAxisComplexType(
            final java.io.Reader reader)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to unmarshal.
        return (nl.ixvodex.fews.castor.FrequencyAxisComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FrequencyAxisComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
            )
                    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, and it checks the object against its class
        // descriptor.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
