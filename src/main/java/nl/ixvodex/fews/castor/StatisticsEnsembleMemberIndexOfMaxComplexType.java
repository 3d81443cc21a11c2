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
 * Castor-bound settings with only an input variable, an output variable and a class name, and no
 * includeMissingValues flag. Its XML form is described by
 * StatisticsEnsembleMemberIndexOfMaxComplexTypeDescriptor.
 */
public class StatisticsEnsembleMemberIndexOfMaxComplexType extends FunctionBaseComplexType implements Serializable {

    private InputVariableComplexType _inputVariable;

    private OutputVariableComplexType _outputVariable;

    /**
     * Holds the same string that the constructor assigns, so the two must change together.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeEnsembleMemberIndexOfMaxFunction";

    public StatisticsEnsembleMemberIndexOfMaxComplexType() {
        super();
        // The setter assigns the value the field initializer already holds, so the default ends up
        // stored twice.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeEnsembleMemberIndexOfMaxFunction");
    }

    @Override
    public String getClassName() {
        return this._className;
    }

    public InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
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

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    /**
     * Method unmarshalStatisticsEnsembleMemberIndexOfMaxComplexType
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.StatisticsEnsembleMemberIndexOfMaxComplexType
     */
    public static StatisticsEnsembleMemberIndexOfMaxComplexType unmarshalStatisticsEnsembleMemberIndexOfMaxComplexType(final Reader reader) throws MarshalException, ValidationException {
        // The cast holds because this exact class is passed to the unmarshaller.
        return (StatisticsEnsembleMemberIndexOfMaxComplexType) Unmarshaller.unmarshal(StatisticsEnsembleMemberIndexOfMaxComplexType.class, reader);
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
