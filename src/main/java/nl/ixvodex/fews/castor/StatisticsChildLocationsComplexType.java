/*
 * Configures one statistic with an input variable, an output variable, an ignoreMissing flag and
 * an implementation class name, and moves it to and from XML through Castor. The boolean is paired
 * with a presence flag, so a default value can be told apart from one that was set explicitly.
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

public class StatisticsChildLocationsComplexType extends FunctionBaseComplexType
    implements Serializable
{

    private InputVariableComplexType _inputVariable;
    /**
     * Starts true from the constructor; getIgnoreMissing returns it whether or not it was ever
     * set.
     */
    private boolean _ignoreMissing;
    /**
     * Only setIgnoreMissing sets this, and only deleteIgnoreMissing clears it.
     */
    private boolean _has_ignoreMissing;
    private OutputVariableComplexType _outputVariable;
    private String _className;

    public StatisticsChildLocationsComplexType()
    {
        _ignoreMissing = true;
        // The class name starts as a fixed implementation class, which setClassName can replace.
        _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction";
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction");
    }

    public void deleteIgnoreMissing()
    {
        // Only the presence flag is cleared: after setIgnoreMissing(false) and then this call,
        // getIgnoreMissing still returns false while hasIgnoreMissing also returns false.
        _has_ignoreMissing = false;
    }

    public String getClassName()
    {
        return _className;
    }

    public boolean getIgnoreMissing()
    {
        return _ignoreMissing;
    }

    public InputVariableComplexType getInputVariable()
    {
        return _inputVariable;
    }

    public OutputVariableComplexType getOutputVariable()
    {
        return _outputVariable;
    }

    public boolean hasIgnoreMissing()
    {
        return _has_ignoreMissing;
    }

    public boolean isValid()
    {
        try
        {
            // Any ValidationException makes this return false.
            validate();
        }
        catch(ValidationException vex)
        {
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

    public void setIgnoreMissing(boolean vIgnoreMissing)
    {
        _ignoreMissing = vIgnoreMissing;
        _has_ignoreMissing = true;
    }

    public void setInputVariable(InputVariableComplexType vInputVariable)
    {
        _inputVariable = vInputVariable;
    }

    public void setOutputVariable(OutputVariableComplexType vOutputVariable)
    {
        _outputVariable = vOutputVariable;
    }

    public static StatisticsChildLocationsComplexType unmarshalStatisticsChildLocationsComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        // Castor builds a new instance from the reader's XML; the constructor defaults hold for
        // any value the XML leaves out.
        return (StatisticsChildLocationsComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StatisticsChildLocationsComplexType.class, reader);
    }

    public void validate()
        throws ValidationException
    {
        (new Validator()).validate(this);
    }
}
