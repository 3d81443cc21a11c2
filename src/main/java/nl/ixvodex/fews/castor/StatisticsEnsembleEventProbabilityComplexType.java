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

/**
 * Castor-bound settings with an input variable, an event range, an output variable, the
 * includeMissingValues flag and a class name. Its XML form is described by
 * StatisticsEnsembleEventProbabilityComplexTypeDescriptor.
 */
public class StatisticsEnsembleEventProbabilityComplexType extends FunctionBaseComplexType implements Serializable {

    private InputVariableComplexType _inputVariable;

    private boolean _includeMissingValues;

    /**
     * Becomes true only through setIncludeMissingValues, which tells an explicit false apart from
     * the primitive default.
     */
    private boolean _has_includeMissingValues;

    private EventRangeComplexType _event;

    private OutputVariableComplexType _outputVariable;

    /**
     * Holds the same string that the constructor assigns, so the two must change together.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction";

    public StatisticsEnsembleEventProbabilityComplexType() {
        super();
        // The setter assigns the value the field initializer already holds, so the default ends up
        // stored twice.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction");
    }

    @Override
    public String getClassName() {
        return this._className;
    }

    public EventRangeComplexType getEvent() {
        return this._event;
    }

    public boolean getIncludeMissingValues() {
        return this._includeMissingValues;
    }

    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public boolean hasIncludeMissingValues() {
        return this._has_includeMissingValues;
    }

    /**
     * Method isValid.
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid() {
        // Any ValidationException is swallowed here, so callers get false with no reason.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    @Override
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    @Override
    public void setClassName(final String className) {
        this._className = className;
    }

    public void setEvent(final EventRangeComplexType event) {
        this._event = event;
    }

    public void setIncludeMissingValues(final boolean includeMissingValues) {
        this._includeMissingValues = includeMissingValues;
        // Every call marks the value as present, including a call with false.
        this._has_includeMissingValues = true;
    }

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    /**
     * Method unmarshalStatisticsEnsembleEventProbabilityComplexType
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.StatisticsEnsembleEventProbabilityComplexType
     */
    public static StatisticsEnsembleEventProbabilityComplexType unmarshalStatisticsEnsembleEventProbabilityComplexType(final Reader reader) throws MarshalException, ValidationException {
        // The cast holds because this exact class is passed to the unmarshaller.
        return (StatisticsEnsembleEventProbabilityComplexType) Unmarshaller.unmarshal(StatisticsEnsembleEventProbabilityComplexType.class, reader);
    }

    /**
     * Validates this object against the schema.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate() throws ValidationException {
        // A new Validator is built on each call, and nothing is kept between validations.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
