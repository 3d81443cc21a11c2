/*
 * Configures a count statistic with an input variable, an output variable, an includeMissingValues
 * flag and an implementation class name, and moves it to and from XML through Castor. It mirrors
 * StatisticsChildLocationsComplexType except for the flag, which defaults to false and whose
 * presence marker stays set once it has been set.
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

public class StatisticsChildLocationsCountComplexType extends FunctionBaseComplexType
    implements Serializable
{

    private InputVariableComplexType _inputVariable;
    /**
     * Left at Java's default of false by the constructor; the getter returns it even when it was
     * never set.
     */
    private boolean _includeMissingValues;
    /**
     * Becomes true on the first setIncludeMissingValues call, and nothing in this class sets it
     * back.
     */
    private boolean _has_includeMissingValues;
    private OutputVariableComplexType _outputVariable;
    private String _className;

    public StatisticsChildLocationsCountComplexType()
    {
        // The class name starts as the same fixed implementation class as in
        // StatisticsChildLocationsComplexType; setClassName can replace it.
        _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction";
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction");
    }

    public String getClassName()
    {
        return _className;
    }

    public boolean getIncludeMissingValues()
    {
        return _includeMissingValues;
    }

    public InputVariableComplexType getInputVariable()
    {
        return _inputVariable;
    }

    public OutputVariableComplexType getOutputVariable()
    {
        return _outputVariable;
    }

    public boolean hasIncludeMissingValues()
    {
        return _has_includeMissingValues;
    }

    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch(ValidationException vex)
        {
            // Any ValidationException makes this return false.
            return false;
        }
        return true;
    }

    public void marshal(Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
        throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setClassName(String vClassName)
    {
        _className = vClassName;
    }

    public void setIncludeMissingValues(boolean vIncludeMissingValues)
    {
        _includeMissingValues = vIncludeMissingValues;
        // Marks the value as set, so hasIncludeMissingValues can tell an explicit false from the
        // default.
        _has_includeMissingValues = true;
    }

    public void setInputVariable(InputVariableComplexType vInputVariable)
    {
        _inputVariable = vInputVariable;
    }

    public void setOutputVariable(OutputVariableComplexType vOutputVariable)
    {
        _outputVariable = vOutputVariable;
    }

    public static StatisticsChildLocationsCountComplexType unmarshalStatisticsChildLocationsCountComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        // Castor builds a new instance from the reader's XML, and the cast narrows the Object it
        // returns.
        return (StatisticsChildLocationsCountComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StatisticsChildLocationsCountComplexType.class, reader);
    }

    public void validate()
        throws ValidationException
    {
        (new Validator()).validate(this);
    }
}
