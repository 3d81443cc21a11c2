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
 * Bean for the serial count statistic. Besides the input and output variables, it carries an
 * optional includeMissingValues flag.
 */
public class StatisticsSerialCountComplexType extends FunctionBaseComplexType implements Serializable
{
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private InputVariableComplexType _inputVariable;

    /**
     * A boolean defaults to false, so false alone cannot show whether the flag was set;
     * _has_includeMissingValues records that.
     */
    private boolean _includeMissingValues;

    /**
     * keeps track of state for field: _includeMissingValues
     */
    private boolean _has_includeMissingValues;

    private OutputVariableComplexType _outputVariable;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public StatisticsSerialCountComplexType()
    {
        // This is the same class name as StatisticsSerialComplexType, so both types name one
        // function implementation.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSerialFunction");
    }


    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'includeMissingValues'.
     * 
     * @return the value of field 'IncludeMissingValues'.
     */
    public boolean getIncludeMissingValues()
    {
        // Returns false when the flag was never set. Use hasIncludeMissingValues to tell an unset
        // flag from an explicit false.
        return _includeMissingValues;
    }


    /**
     * Returns the value of field 'inputVariable'.
     * 
     * @return the value of field 'InputVariable'.
     */
    public InputVariableComplexType getInputVariable()
    {
        return _inputVariable;
    }


    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public OutputVariableComplexType getOutputVariable()
    {
        return _outputVariable;
    }


    /**
     * Method hasIncludeMissingValues.
     * 
     * @return true if IncludeMissingValues has been set
     */
    public boolean hasIncludeMissingValues()
    {
        // False until setIncludeMissingValues is called, with either true or false.
        return _has_includeMissingValues;
    }


    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid()
    {
        // Only a ValidationException becomes false; any other exception still propagates to the
        // caller.
        try
        {
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }
        return true;
    }


    /**
     * Method marshal.
     * 
     * @param out
     * @throws MarshalException
     * @throws ValidationException
     */
    @Override
    public void marshal(Writer out) throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }


    /**
     * Method marshal.
     * 
     * @param handler
     * @throws IOException
     * @throws MarshalException
     * @throws ValidationException
     */
    @Override
    public void marshal(ContentHandler handler) throws IOException, MarshalException,
            ValidationException
    {
        Marshaller.marshal(this, handler);
    }


    /**
     * Sets the value of field 'includeMissingValues'.
     * 
     * @param includeMissingValues the value of field
     *            'includeMissingValues'.
     */
    public void setIncludeMissingValues(boolean includeMissingValues)
    {
        _includeMissingValues = includeMissingValues;
        // Marks the flag as set even for false. Nothing in this class clears it again.
        _has_includeMissingValues = true;
    }


    /**
     * Sets the value of field 'inputVariable'.
     * 
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(InputVariableComplexType inputVariable)
    {
        _inputVariable = inputVariable;
    }


    /**
     * Sets the value of field 'outputVariable'.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(OutputVariableComplexType outputVariable)
    {
        _outputVariable = outputVariable;
    }


    /**
     * Method unmarshalStatisticsSerialCountComplexType.
     * 
     * @param reader
     * @throws MarshalException if any SAXException is thrown
     *             during unmarshaling
     * @throws ValidationException if the unmarshaled object is an
     *             invalid instance according to the schema
     * @return the unmarshaled
     *         StatisticsSerialCountComplexType
     */
    public static StatisticsSerialCountComplexType unmarshalStatisticsSerialCountComplexType(Reader reader)
            throws MarshalException, ValidationException
    {
        // The cast matches the class passed to the Unmarshaller.
        return (StatisticsSerialCountComplexType) Unmarshaller.unmarshal(StatisticsSerialCountComplexType.class,
                reader);
    }


    /**
     * Method validate.
     * 
     * @throws ValidationException if this object is an invalid
     *             instance according to the schema
     */
    @Override
    public void validate() throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
