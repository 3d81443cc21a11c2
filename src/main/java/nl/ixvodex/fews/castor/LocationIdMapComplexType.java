/*
 * Holds one location id mapping as plain strings: an internal id with up to five internal
 * qualifiers, paired against an external id with up to five external qualifiers. The values are
 * only stored; nothing here looks them up or compares them. Instances come from the setters or
 * from Castor's Unmarshaller via the static unmarshal method, and marshal writes them back to XML.
 * validate and isValid defer to Castor's Validator and the class descriptor for which fields must
 * be present.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

@SuppressWarnings("unused")
public class LocationIdMapComplexType implements Serializable
{
    /**
     * Internal id and its qualifiers; all start null and stay null until set or unmarshalled.
     */
    private String _internal;
    /**
     * The unnumbered qualifier and qualifiers 1 to 4 are independent fields; setting a higher
     * number needs none of the lower ones to be set first.
     */
    private String _internalQualifier;
    private String _internalQualifier1;
    private String _internalQualifier2;
    private String _internalQualifier3;
    private String _internalQualifier4;
    /**
     * External side mirrors the internal one field for field, but no code here keeps the two sides
     * consistent.
     */
    private String _external;
    private String _externalQualifier;
    private String _externalQualifier1;
    private String _externalQualifier2;
    private String _externalQualifier3;
    private String _externalQualifier4;

    public LocationIdMapComplexType()
    {
        super();
    }

    public String getExternal()
    {
        return _external;
    }

    public String getExternalQualifier()
    {
        return _externalQualifier;
    }

    public String getExternalQualifier1()
    {
        return _externalQualifier1;
    }

    public String getExternalQualifier2()
    {
        return _externalQualifier2;
    }

    public String getExternalQualifier3()
    {
        return _externalQualifier3;
    }

    public String getExternalQualifier4()
    {
        return _externalQualifier4;
    }

    public String getInternal()
    {
        return _internal;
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
     * Gives false instead of an exception when validate fails.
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

    public void marshal(java.io.Writer out)
            throws MarshalException, ValidationException
    {
        // Castor writes each mapped field to out and may throw ValidationException when the object
        // breaks its descriptor's rules.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException
    {
        // Same as the Writer variant, but the output goes to the handler as SAX events.
        Marshaller.marshal(this, handler);
    }

    /**
     * Setters overwrite with no checks; passing null clears the value.
     */
    public void setExternal(String external)
    {
        _external = external;
    }

    public void setExternalQualifier(String externalQualifier)
    {
        _externalQualifier = externalQualifier;
    }

    public void setExternalQualifier1(String externalQualifier1)
    {
        _externalQualifier1 = externalQualifier1;
    }

    public void setExternalQualifier2(String externalQualifier2)
    {
        _externalQualifier2 = externalQualifier2;
    }

    public void setExternalQualifier3(String externalQualifier3)
    {
        _externalQualifier3 = externalQualifier3;
    }

    public void setExternalQualifier4(String externalQualifier4)
    {
        _externalQualifier4 = externalQualifier4;
    }

    /**
     * Stores the internal id as given, so whitespace and case are kept unchanged.
     */
    public void setInternal(String internal)
    {
        _internal = internal;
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

    public void setInternalQualifier4(String internalQualifier4)
    {
        _internalQualifier4 = internalQualifier4;
    }

    public static LocationIdMapComplexType unmarshalLocationIdMapComplexType(java.io.Reader reader)
            throws MarshalException, ValidationException
    {
        // Castor parses reader into a new instance and fills it through the setters.
        return (LocationIdMapComplexType) Unmarshaller.unmarshal(LocationIdMapComplexType.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        // A new Validator on each call applies the descriptor's rules and throws when one fails.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
