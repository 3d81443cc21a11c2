/*
 * Holds the argument settings for a transfer-function run as a mutable Castor-bound bean: input
 * forecast and historic parameter ids, plus a location, forecast and historic parameter ids and a
 * time-series type for each of two outputs. The setters fill the fields, which start as null with
 * no defaults. The marshal overloads turn the object into XML through Castor's Marshaller, and the
 * static unmarshal method builds a new instance from a Reader. validate and isValid check the
 * current field values with Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.SouthernTransferFunctionsTimeSeriesType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Instances are mutable and unsynchronized, so an object shared between threads needs outside
 * locking while its setters run.
 */
public class SouthernTransferFunctionsArgumentComplexType implements Serializable {

    /**
     * Output fields come in pairs: the suffix 1 belongs to the first output and 2 to the second,
     * while the inputs have only a single forecast and historic pair.
     */
    private String _outputLocationId1;

    private String _outputLocationId2;

    private String _inputForecastParameterId1;

    private String _inputHistoricParameterId1;

    private String _outputForecastParameterId1;

    private String _outputHistoricParameterId1;

    private String _outputForecastParameterId2;

    private String _outputHistoricParameterId2;

    /**
     * Each output's time-series type is a separate value so the two outputs can differ; it stays
     * null until its setter is called.
     */
    private SouthernTransferFunctionsTimeSeriesType _outputDataType1;

    private SouthernTransferFunctionsTimeSeriesType _outputDataType2;


    public String getInputForecastParameterId1() {
        return _inputForecastParameterId1;
    }

    public String getInputHistoricParameterId1() {
        return _inputHistoricParameterId1;
    }

    public SouthernTransferFunctionsTimeSeriesType getOutputDataType1() {
        return _outputDataType1;
    }

    public SouthernTransferFunctionsTimeSeriesType getOutputDataType2() {
        return _outputDataType2;
    }

    public String getOutputForecastParameterId1() {
        return _outputForecastParameterId1;
    }

    public String getOutputForecastParameterId2() {
        return _outputForecastParameterId2;
    }

    public String getOutputHistoricParameterId1() {
        return _outputHistoricParameterId1;
    }

    public String getOutputHistoricParameterId2() {
        return _outputHistoricParameterId2;
    }

    public String getOutputLocationId1() {
        return _outputLocationId1;
    }

    public String getOutputLocationId2() {
        return _outputLocationId2;
    }

    /**
     * Turns a validation failure into false and drops the exception, so callers who need the
     * reason should call validate directly.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Sends SAX events to the handler instead of writing text, leaving it to the caller to decide
     * how the output is built.
     */
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setInputForecastParameterId1(final String inputForecastParameterId1) {
        _inputForecastParameterId1 = inputForecastParameterId1;
    }

    public void setInputHistoricParameterId1(final String inputHistoricParameterId1) {
        _inputHistoricParameterId1 = inputHistoricParameterId1;
    }

    public void setOutputDataType1(final SouthernTransferFunctionsTimeSeriesType outputDataType1) {
        _outputDataType1 = outputDataType1;
    }

    public void setOutputDataType2(final SouthernTransferFunctionsTimeSeriesType outputDataType2) {
        _outputDataType2 = outputDataType2;
    }

    public void setOutputForecastParameterId1(final String outputForecastParameterId1) {
        _outputForecastParameterId1 = outputForecastParameterId1;
    }

    public void setOutputForecastParameterId2(final String outputForecastParameterId2) {
        _outputForecastParameterId2 = outputForecastParameterId2;
    }

    public void setOutputHistoricParameterId1(final String outputHistoricParameterId1) {
        _outputHistoricParameterId1 = outputHistoricParameterId1;
    }

    public void setOutputHistoricParameterId2(final String outputHistoricParameterId2) {
        _outputHistoricParameterId2 = outputHistoricParameterId2;
    }

    public void setOutputLocationId1(final String outputLocationId1) {
        _outputLocationId1 = outputLocationId1;
    }

    public void setOutputLocationId2(final String outputLocationId2) {
        _outputLocationId2 = outputLocationId2;
    }

    /**
     * The cast relies on Castor returning an instance of the class passed in; malformed input
     * raises MarshalException before the cast is reached.
     */
    public static SouthernTransferFunctionsArgumentComplexType unmarshalSouthernTransferFunctionsArgumentComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (SouthernTransferFunctionsArgumentComplexType) Unmarshaller.unmarshal(SouthernTransferFunctionsArgumentComplexType.class, reader);
    }

    /**
     * A new Validator is built on every call, so no validation state carries over between calls.
     */
    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }

}
