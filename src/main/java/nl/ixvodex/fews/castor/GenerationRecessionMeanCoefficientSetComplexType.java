/*
 * Holds one coefficient set as a Java bean that Castor binds to XML: two time spans, a numeric
 * factor and an optional relative-time offset. Callers fill it through the setters, or build it
 * from XML with the static unmarshal method, then write it out with either marshal overload.
 * validate and isValid run a Castor Validator over the whole object. The companion descriptor
 * marks duration, matchingPeriod and recessionFactor as required elements and offset as optional.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * 
 * class GenerationRecessionMeanCoefficientSetComplexType
 * 
 *
 */
public class GenerationRecessionMeanCoefficientSetComplexType extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexType implements java.io.Serializable {
    
    private nl.ixvodex.fews.castor.TimeSpanComplexType _duration;
    private nl.ixvodex.fews.castor.TimeSpanComplexType _matchingPeriod;
    /**
     * A primitive double cannot be null, so 0.0 is both the default and a legal value;
     * _has_recessionFactor is what tells the two apart.
     */
    private double _recessionFactor;
    /**
     * Only setRecessionFactor sets this to true, and nothing here clears it; the descriptor's
     * required-primitive handler reads it through hasRecessionFactor to decide whether the element
     * is present.
     */
    private boolean _has_recessionFactor;
    private nl.ixvodex.fews.castor.RelativeTimeComplexType _offset;

    public GenerationRecessionMeanCoefficientSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType()

    public nl.ixvodex.fews.castor.TimeSpanComplexType getDuration(){
        return this._duration;
    } //-- nl.ixvodex.fews.castor.TimeSpanComplexType getDuration() 

    public nl.ixvodex.fews.castor.TimeSpanComplexType getMatchingPeriod(){
        return this._matchingPeriod;
    } //-- nl.ixvodex.fews.castor.TimeSpanComplexType getMatchingPeriod() 

    public nl.ixvodex.fews.castor.RelativeTimeComplexType getOffset(){
        return this._offset;
    } //-- nl.ixvodex.fews.castor.RelativeTimeComplexType getOffset() 

    public double getRecessionFactor(){
        return this._recessionFactor;
    } //-- double getRecessionFactor() 

    public boolean hasRecessionFactor(){
        return this._has_recessionFactor;
    } //-- boolean hasRecessionFactor() 

    /**
     * Turns a ValidationException from validate into false; any other exception still propagates
     * to the caller.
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

    public void setDuration(nl.ixvodex.fews.castor.TimeSpanComplexType duration){
        this._duration = duration;
    } //-- void setDuration(nl.ixvodex.fews.castor.TimeSpanComplexType) 

    public void setMatchingPeriod(nl.ixvodex.fews.castor.TimeSpanComplexType matchingPeriod){
        this._matchingPeriod = matchingPeriod;
    } //-- void setMatchingPeriod(nl.ixvodex.fews.castor.TimeSpanComplexType) 

    public void setOffset(nl.ixvodex.fews.castor.RelativeTimeComplexType offset){
        this._offset = offset;
    } //-- void setOffset(nl.ixvodex.fews.castor.RelativeTimeComplexType) 

    /**
     * Setting the value also sets the presence flag, so even setRecessionFactor(0.0) counts as a
     * supplied factor.
     */
    public void setRecessionFactor(double recessionFactor){
        this._recessionFactor = recessionFactor;
        this._has_recessionFactor = true;
    } //-- void setRecessionFactor(double) 

    /**
     * Reads an XML document from the reader and binds it to a new instance; MarshalException
     * covers parse or binding failures and ValidationException covers content that breaks the
     * declared rules.
     */
    public static nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType unmarshalGenerationRecessionMeanCoefficientSetComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType unmarshalGenerationRecessionMeanCoefficientSetComplexType(java.io.Reader) 

    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
