/*
 * Holds one location-function mapping rule as plain strings: an internal location set with up to
 * five internal qualifiers, set against an external location function, lookup text and lookup
 * attribute id, plus up to five external qualifier functions. Every value is null until a setter
 * or Castor's Unmarshaller fills it. The class does no checking or combining of its own. Marshal
 * writes the values back to XML through Castor. Which fields are required, and what values they
 * may hold, is decided by Castor's Validator from the class descriptor when validate or isValid
 * runs.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

@SuppressWarnings("unused")
public class LocationIdFunctionMapComplexType implements Serializable
{
    /**
     * Internal side of the mapping; these values are only stored here and are never interpreted.
     */
    private String _internalLocationSet;
    /**
     * The unnumbered qualifier and qualifiers 1 to 4 are separate fields with no link between
     * them, and each can be set independently.
     */
    private String _internalQualifier;
    private String _internalQualifier1;
    private String _internalQualifier2;
    private String _internalQualifier3;
    private String _internalQualifier4;
    /**
     * External side starts here; each internal field has no pairing with an external field in this
     * class.
     */
    private String _externalLocationFunction;
    /**
     * Lookup text and lookup attribute id are stored beside the location function, and no method
     * here combines them.
     */
    private String _externalLocationFunctionLookupText;
    private String _externalLocationFunctionLookupAttributeId;
    /**
     * The unnumbered external qualifier function and functions 1 to 4 are independent, like the
     * internal qualifiers.
     */
    private String _externalQualifierFunction;
    private String _externalQualifierFunction1;
    private String _externalQualifierFunction2;
    private String _externalQualifierFunction3;
    private String _externalQualifierFunction4;

    public LocationIdFunctionMapComplexType()
    {
        super();
    }

    public String getExternalLocationFunction()
    {
        return _externalLocationFunction;
    }

    public String getExternalLocationFunctionLookupAttributeId()
    {
        return _externalLocationFunctionLookupAttributeId;
    }

    public String getExternalLocationFunctionLookupText()
    {
        return _externalLocationFunctionLookupText;
    }

    public String getExternalQualifierFunction()
    {
        return _externalQualifierFunction;
    }

    public String getExternalQualifierFunction1()
    {
        return _externalQualifierFunction1;
    }

    public String getExternalQualifierFunction2()
    {
        return _externalQualifierFunction2;
    }

    public String getExternalQualifierFunction3()
    {
        return _externalQualifierFunction3;
    }

    public String getExternalQualifierFunction4()
    {
        return _externalQualifierFunction4;
    }

    public String getInternalLocationSet()
    {
        return _internalLocationSet;
    }

    public String getInternalQualifier()
    {
        return _internalQualifier;
    }

    public String getInternalQualifier1()
    {
        return _internalQualifier1;
    }

    public String getInternalQualifier2()
    {
        return _internalQualifier2;
    }

    public String getInternalQualifier3()
    {
        return _internalQualifier3;
    }

    public String getInternalQualifier4()
    {
        return _internalQualifier4;
    }

    /**
     * Wraps validate so a failed rule gives false instead of an exception; other runtime
     * exceptions still propagate.
     */
    public boolean isValid()
    {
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
     * Castor writes all mapped fields to out; null fields are left out or rejected according to
     * the descriptor.
     */
    public void marshal(java.io.Writer out)
            throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Same mapping as the Writer variant, delivered as SAX events.
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Setters assign with no checks; null clears a value, and any constraint is enforced only by
     * validate or marshal.
     */
    public void setExternalLocationFunction(String externalLocationFunction)
    {
        _externalLocationFunction = externalLocationFunction;
    }

    public void setExternalLocationFunctionLookupAttributeId(String externalLocationFunctionLookupAttributeId)
    {
        _externalLocationFunctionLookupAttributeId = externalLocationFunctionLookupAttributeId;
    }

    public void setExternalLocationFunctionLookupText(String externalLocationFunctionLookupText)
    {
        _externalLocationFunctionLookupText = externalLocationFunctionLookupText;
    }

    public void setExternalQualifierFunction(String externalQualifierFunction)
    {
        _externalQualifierFunction = externalQualifierFunction;
    }

    public void setExternalQualifierFunction1(String externalQualifierFunction1)
    {
        _externalQualifierFunction1 = externalQualifierFunction1;
    }

    public void setExternalQualifierFunction2(String externalQualifierFunction2)
    {
        _externalQualifierFunction2 = externalQualifierFunction2;
    }

    public void setExternalQualifierFunction3(String externalQualifierFunction3)
    {
        _externalQualifierFunction3 = externalQualifierFunction3;
    }

    public void setExternalQualifierFunction4(String externalQualifierFunction4)
    {
        _externalQualifierFunction4 = externalQualifierFunction4;
    }

    /**
     * Plain assignment; a required-field rule on the internal location set, if any, lives in the
     * descriptor.
     */
    public void setInternalLocationSet(String internalLocationSet)
    {
        _internalLocationSet = internalLocationSet;
    }

    public void setInternalQualifier(String internalQualifier)
    {
        _internalQualifier = internalQualifier;
    }

    public void setInternalQualifier1(String internalQualifier1)
    {
        _internalQualifier1 = internalQualifier1;
    }

    public void setInternalQualifier2(String internalQualifier2)
    {
        _internalQualifier2 = internalQualifier2;
    }

    public void setInternalQualifier3(String internalQualifier3)
    {
        _internalQualifier3 = internalQualifier3;
    }

    /**
     * Last of the internal qualifier setters; like the others it overwrites the previous value
     * with no check.
     */
    public void setInternalQualifier4(String internalQualifier4)
    {
        _internalQualifier4 = internalQualifier4;
    }

    public static LocationIdFunctionMapComplexType unmarshalLocationIdFunctionMapComplexType(java.io.Reader reader)
            throws MarshalException, ValidationException
    {
        // Castor parses reader into a new instance and sets each field through its setter; the
        // cast depends on Unmarshaller returning the requested class.
        return (LocationIdFunctionMapComplexType) Unmarshaller.unmarshal(LocationIdFunctionMapComplexType.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        // A new Validator on each call checks the object against its descriptor and throws
        // ValidationException when a rule fails.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
