/*
 * Holds a display configuration as a bean made of optional sub-configurations, a free-text
 * description and a version string, and converts it to and from XML with the Castor framework. The
 * getters and setters only read and replace object references, with no checks or copies. The two
 * marshal methods write the current state either as text to a Writer or as SAX events to a
 * ContentHandler. The static unmarshal method builds a new instance from a Reader. validate runs
 * Castor's Validator over the object, and isValid turns that result into a boolean.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class TimeSeriesDisplayConfigComplexType implements Serializable {
    /**
     * Starts as "1.0" and is set to the same value again in the constructor. Any later call to
     * setVersion replaces it, and that includes setting it to null.
     */
    private String _version = "1.0";

    private String _description;

    private GeneralDisplayOptionComplexType _generalDisplayConfig;

    private RelativePeriodComplexType _defaultViewPeriod;

    private ThresholdDisplayConfigComplexType _thresholdDisplayConfig;

    private LegendDisplayOptionsComplexType _legend;

    private TimeMarkersDisplayConfigComplexType _timeMarkersDisplayConfig;

    private ParametersDisplayConfigComplexType _parametersDisplayConfig;

    private EnsemblesDisplayConfigComplexType _ensemblesDisplayConfig;

    private ModuleInstanceIdMappingsComplexType _moduleInstanceIdMappings;

    private TimeSeriesStatisticalFunctionsComplexType _statisticalFunctions;

    private DescriptiveStatisticalFunctionGroupsComplexType _descriptiveFunctionGroups;

    private TickUnitsConfigComplexType _tickUnitsConfig;

    public TimeSeriesDisplayConfigComplexType() {
        super();
        // Goes through the setter so that a new object, whether built in code or by the
        // unmarshaller, starts with version "1.0" before any input is applied.
        setVersion("1.0");
    }

    public RelativePeriodComplexType getDefaultViewPeriod() {
        return this._defaultViewPeriod;
    }

    public String getDescription() {
        return this._description;
    }

    public DescriptiveStatisticalFunctionGroupsComplexType getDescriptiveFunctionGroups() {
        return this._descriptiveFunctionGroups;
    }

    public EnsemblesDisplayConfigComplexType getEnsemblesDisplayConfig() {
        return this._ensemblesDisplayConfig;
    }

    public GeneralDisplayOptionComplexType getGeneralDisplayConfig() {
        return this._generalDisplayConfig;
    }

    public LegendDisplayOptionsComplexType getLegend() {
        return this._legend;
    }

    public ModuleInstanceIdMappingsComplexType getModuleInstanceIdMappings() {
        return this._moduleInstanceIdMappings;
    }

    public ParametersDisplayConfigComplexType getParametersDisplayConfig() {
        return this._parametersDisplayConfig;
    }

    public TimeSeriesStatisticalFunctionsComplexType getStatisticalFunctions() {
        return this._statisticalFunctions;
    }

    public ThresholdDisplayConfigComplexType getThresholdDisplayConfig() {
        return this._thresholdDisplayConfig;
    }

    public TickUnitsConfigComplexType getTickUnitsConfig() {
        return this._tickUnitsConfig;
    }

    public TimeMarkersDisplayConfigComplexType getTimeMarkersDisplayConfig() {
        return this._timeMarkersDisplayConfig;
    }

    public String getVersion() {
        return this._version;
    }

    /**
     * Returns false for any ValidationException and drops its message. Call validate directly when
     * the reason for the failure is needed.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Passes this object to Castor's static Marshaller. The throws clause lets Castor's
     * marshalling and validation errors reach the caller unchanged.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Emits the same content as SAX events to the given handler instead of as text, so it can also
     * raise IOException.
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException,
            ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Like every setter here, this stores the caller's reference rather than a copy. Later changes
     * to the passed object therefore show through this bean, and passing null clears the field.
     */
    public void setDefaultViewPeriod(RelativePeriodComplexType defaultViewPeriod) {
        this._defaultViewPeriod = defaultViewPeriod;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public void setDescriptiveFunctionGroups(DescriptiveStatisticalFunctionGroupsComplexType descriptiveFunctionGroups) {
        this._descriptiveFunctionGroups = descriptiveFunctionGroups;
    }

    public void setEnsemblesDisplayConfig(EnsemblesDisplayConfigComplexType ensemblesDisplayConfig) {
        this._ensemblesDisplayConfig = ensemblesDisplayConfig;
    }

    public void setGeneralDisplayConfig(GeneralDisplayOptionComplexType generalDisplayConfig) {
        this._generalDisplayConfig = generalDisplayConfig;
    }

    public void setLegend(LegendDisplayOptionsComplexType legend) {
        this._legend = legend;
    }

    public void setModuleInstanceIdMappings(ModuleInstanceIdMappingsComplexType moduleInstanceIdMappings) {
        this._moduleInstanceIdMappings = moduleInstanceIdMappings;
    }

    public void setParametersDisplayConfig(ParametersDisplayConfigComplexType parametersDisplayConfig) {
        this._parametersDisplayConfig = parametersDisplayConfig;
    }

    public void setStatisticalFunctions(TimeSeriesStatisticalFunctionsComplexType statisticalFunctions) {
        this._statisticalFunctions = statisticalFunctions;
    }

    public void setThresholdDisplayConfig(ThresholdDisplayConfigComplexType thresholdDisplayConfig) {
        this._thresholdDisplayConfig = thresholdDisplayConfig;
    }

    public void setTickUnitsConfig(TickUnitsConfigComplexType tickUnitsConfig) {
        this._tickUnitsConfig = tickUnitsConfig;
    }

    public void setTimeMarkersDisplayConfig(TimeMarkersDisplayConfigComplexType timeMarkersDisplayConfig) {
        this._timeMarkersDisplayConfig = timeMarkersDisplayConfig;
    }

    public void setVersion(String version) {
        this._version = version;
    }

    /**
     * The cast holds because the Unmarshaller is given this exact class as its target. Malformed
     * or non-matching input surfaces as MarshalException or ValidationException instead of a null
     * result.
     */
    public static nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType unmarshalTimeSeriesDisplayConfigComplexType(
            Reader reader) throws MarshalException, ValidationException {
        return (nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.TimeSeriesDisplayConfigComplexType.class, reader);
    }

    /**
     * Creates a fresh Validator on every call, so no validation state is kept between calls.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
