/*
 * Carries the same four coefficient settings as the plain coefficient set, but each value is held
 * in its Functions form, and the factor is kept as a raw String rather than a double. Values enter
 * through the setters or the static unmarshal method and leave through either marshal overload,
 * while validate runs a Castor Validator over the object. The companion descriptor marks duration,
 * matchingPeriod and recessionFactor as required elements and offset as optional, and it keeps the
 * factor's whitespace as written.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * 
 * class GenerationRecessionMeanCoefficientSetFunctionsComplexType
 * 
 *
 */
public class GenerationRecessionMeanCoefficientSetFunctionsComplexType extends nl.ixvodex.fews.castor.CoefficientSetFunctionsBaseComplexType implements java.io.Serializable {
    
    private nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType _duration;
    private nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType _matchingPeriod;
    /**
     * Kept as text, so no numeric parsing happens here; unlike the double-typed variant there is
     * no separate presence flag, so null is the only sign that no factor was given.
     */
    private java.lang.String _recessionFactor;
    private nl.ixvodex.fews.castor.RelativeTimeFunctionsComplexType _offset;

    public GenerationRecessionMeanCoefficientSetFunctionsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetFunctionsComplexType()

    public nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType getDuration(){
        return this._duration;
    } //-- nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType getDuration() 

    public nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType getMatchingPeriod(){
        return this._matchingPeriod;
    } //-- nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType getMatchingPeriod() 

    public nl.ixvodex.fews.castor.RelativeTimeFunctionsComplexType getOffset(){
        return this._offset;
    } //-- nl.ixvodex.fews.castor.RelativeTimeFunctionsComplexType getOffset() 

    /**
     * Returns the text exactly as stored, possibly null; callers that need a number must convert
     * it themselves.
     */
    public java.lang.String getRecessionFactor(){
        return this._recessionFactor;
    } //-- java.lang.String getRecessionFactor() 

    /**
     * Returns false rather than throwing when validate reports a ValidationException, for example
     * when a required element is still null.
     */
    public boolean isValid(){
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    public void setDuration(nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType duration){
        this._duration = duration;
    } //-- void setDuration(nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType) 

    public void setMatchingPeriod(nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType matchingPeriod){
        this._matchingPeriod = matchingPeriod;
    } //-- void setMatchingPeriod(nl.ixvodex.fews.castor.TimeSpanFunctionsComplexType) 

    public void setOffset(nl.ixvodex.fews.castor.RelativeTimeFunctionsComplexType offset){
        this._offset = offset;
    } //-- void setOffset(nl.ixvodex.fews.castor.RelativeTimeFunctionsComplexType) 

    /**
     * Stores the string as given, with no trimming or parsing; the descriptor's whitespace setting
     * keeps it unchanged on output as well.
     */
    public void setRecessionFactor(java.lang.String recessionFactor){
        this._recessionFactor = recessionFactor;
    } //-- void setRecessionFactor(java.lang.String) 

    public static nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetFunctionsComplexType unmarshalGenerationRecessionMeanCoefficientSetFunctionsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetFunctionsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetFunctionsComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetFunctionsComplexType unmarshalGenerationRecessionMeanCoefficientSetFunctionsComplexType(java.io.Reader) 

    /**
     * Builds a fresh Validator on each call, so nothing is cached between validations.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
