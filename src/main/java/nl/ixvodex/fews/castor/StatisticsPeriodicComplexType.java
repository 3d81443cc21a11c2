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
 * Bean for the periodic statistics that take no extra parameter. StatisticsPeriodicChoiceComplexType
 * uses it for mean, max, sum, variance and the other plain statistics.
 */
public class StatisticsPeriodicComplexType extends FunctionBaseComplexType implements Serializable
{
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private InputVariableComplexType _inputVariable;

    private OutputVariableComplexType _outputVariable;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public StatisticsPeriodicComplexType()
    {
        // StatisticsPeriodicQuartileComplexType sets this same class name. The statistic is therefore
        // not identified by className alone but by the element that holds the object.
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
     * Method unmarshalStatisticsPeriodicComplexType.
     * 
     * @param reader
     * @throws MarshalException if any SAXException is thrown
     *             during unmarshaling
     * @throws ValidationException if the unmarshaled object is an
     *             invalid instance according to the schema
     * @return the unmarshaled StatisticsPeriodicComplexType
     */
    public static StatisticsPeriodicComplexType unmarshalStatisticsPeriodicComplexType(Reader reader)
            throws MarshalException, ValidationException
    {
        // The cast matches the class passed to the Unmarshaller.
        return (StatisticsPeriodicComplexType) Unmarshaller.unmarshal(StatisticsPeriodicComplexType.class, reader);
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
        // Validation follows StatisticsPeriodicComplexTypeDescriptor: both variables are required,
        // and className must not be empty.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
