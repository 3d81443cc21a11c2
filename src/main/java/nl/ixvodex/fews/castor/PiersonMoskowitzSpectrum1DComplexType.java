/*
 * Describes a one-dimensional Pierson-Moskowitz spectrum function for the transformation module: a
 * frequency axis, significant wave height and peak wave period inputs, an output variable and the
 * implementing class name. It extends FunctionBaseComplexType and adds these fields along with
 * Castor marshal, unmarshal and validate helpers. Castor works out the XML shape from
 * PiersonMoskowitzSpectrum1DComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class PiersonMoskowitzSpectrum1DComplexType extends FunctionBaseComplexType implements Serializable {

    private FrequencyAxisComplexType _frequencyAxis;

    private InputVariableComplexType _significantWaveHeight;

    private InputVariableComplexType _peakWavePeriod;

    private OutputVariableComplexType _output;

    /**
     * Starts as the fully qualified name of the implementing function class, so an instance names
     * it even when the XML has no className element.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.wave.PiersonMoskowitzSpectrum1DFunction";

    public PiersonMoskowitzSpectrum1DComplexType() {
        // Assigns the same name the field initializer already holds, so a new instance always
        // starts with that class name until the setter or unmarshalling overrides it.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.wave.PiersonMoskowitzSpectrum1DFunction");
    }

    public String getClassName() {
        return this._className;
    }

    public FrequencyAxisComplexType getFrequencyAxis() {
        return this._frequencyAxis;
    }

    public OutputVariableComplexType getOutput() {
        return this._output;
    }

    public InputVariableComplexType getPeakWavePeriod() {
        return this._peakWavePeriod;
    }

    public InputVariableComplexType getSignificantWaveHeight() {
        return this._significantWaveHeight;
    }

    /**
     * Reports validation failures as false; only ValidationException is caught.
     */
    public boolean isValid() {
        try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException ex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setClassName(final String className) {
        this._className = className;
    }

    public void setFrequencyAxis(final FrequencyAxisComplexType frequencyAxis) {
        this._frequencyAxis = frequencyAxis;
    }

    public void setOutput(final OutputVariableComplexType output) {
        this._output = output;
    }

    public void setPeakWavePeriod(final InputVariableComplexType peakWavePeriod) {
        this._peakWavePeriod = peakWavePeriod;
    }

    public void setSignificantWaveHeight(final InputVariableComplexType significantWaveHeight) {
        this._significantWaveHeight = significantWaveHeight;
    }

    /**
     * Parses the reader into a new instance, with the subclass descriptor driving which elements
     * are read.
     */
    public static PiersonMoskowitzSpectrum1DComplexType unmarshalPiersonMoskowitzSpectrum1DComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (PiersonMoskowitzSpectrum1DComplexType) Unmarshaller.unmarshal(PiersonMoskowitzSpectrum1DComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
}
