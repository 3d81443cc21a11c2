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
 * Bean for the periodic quartile function: an input variable, an int value and an output variable.
 * StatisticsPeriodicQuartileComplexTypeDescriptor supplies its XML mapping and validation rules.
 */
public class StatisticsPeriodicQuartileComplexType extends FunctionBaseComplexType implements Serializable
{
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private InputVariableComplexType _inputVariable;

    /**
     * An int defaults to 0, so 0 alone cannot show whether the value was ever set; _has_value
     * records that.
     */
    private int _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _has_value;

    private OutputVariableComplexType _outputVariable;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public StatisticsPeriodicQuartileComplexType()
    {
        // Every instance starts with this class name. The descriptor requires className to be at
        // least one character long.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsPeriodicFunction");
    }


    // -----------/
    // - Methods -/
    // -----------/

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
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public int getValue()
    {
        return _value;
    }


    /**
     * Method hasValue.
     * 
     * @return true if Value has been set
     */
    public boolean hasValue()
    {
        // False until setValue is called. The descriptor's getter then returns null instead of a
        // boxed 0.
        return _has_value;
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
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(int value)
    {
        _value = value;
        // Marks the value as set even when it is 0. Nothing in this class clears the flag again.
        _has_value = true;
    }


    /**
     * Method unmarshalStatisticsPeriodicQuartileComplexType.
     * 
     * @param reader
     * @throws MarshalException if any SAXException is thrown
     *             during unmarshaling
     * @throws ValidationException if the unmarshaled object is an
     *             invalid instance according to the schema
     * @return the unmarshaled
     *         StatisticsPeriodicQuartileComplexType
     */
    public static StatisticsPeriodicQuartileComplexType unmarshalStatisticsPeriodicQuartileComplexType(
            Reader reader) throws MarshalException, ValidationException
    {
        return (StatisticsPeriodicQuartileComplexType) Unmarshaller.unmarshal(
                StatisticsPeriodicQuartileComplexType.class, reader);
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
        // The Validator applies the rules from the descriptor, including the 0 to 4 range on
        // value.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
