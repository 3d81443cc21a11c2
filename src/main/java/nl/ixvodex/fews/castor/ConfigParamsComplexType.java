/*
 * Holds a small set of configuration parameters, two editor strings, a boolean and an int, and
 * maps them to and from XML through Castor. Each primitive field carries a has_ flag that only its
 * setter turns on, so callers can tell an assigned value from the Java default of false or 0. The
 * strings simply stay null while unset. validate and isValid check the object with a Castor
 * Validator, the latter returning false on failure.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class ConfigParamsComplexType implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/
    private java.lang.String defaultXmlEditor;
    private java.lang.String defaultHtmlEditor;
    private boolean directPrimaryValidation;
    /**
     * Set by setDirectPrimaryValidation and never cleared, so a value set to false still counts as
     * present from then on.
     */
    private boolean has_directPrimaryValidation;
    private int analysisMatchLimit;
    private boolean has_analysisMatchLimit;

    // ----------------/
    // - Constructors -
    // ----------------/
    public ConfigParamsComplexType()
    {
    }

    // -----------/
    // - Methods -
    // -----------/
    public int getAnalysisMatchLimit()
    {
        // Returns 0 when the limit was never set; hasAnalysisMatchLimit tells that apart from an
        // explicit 0.
        return (analysisMatchLimit);
    }

    public String getDefaultHtmlEditor()
    {
        return (defaultHtmlEditor);
    }

    public String getDefaultXmlEditor()
    {
        return (defaultXmlEditor);
    }

    public boolean getDirectPrimaryValidation()
    {
        return (directPrimaryValidation);
    }

    public boolean hasAnalysisMatchLimit()
    {
        return (has_analysisMatchLimit);
    }

    public boolean hasDirectPrimaryValidation()
    {
        return (has_directPrimaryValidation);
    }

    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (ValidationException vex)
        {
            return (false);
        }

        return (true);
    }

    public void marshal(java.io.Writer out)
            throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setAnalysisMatchLimit(int analysisMatchLimit)
    {
        this.analysisMatchLimit = analysisMatchLimit;
        // Marks the value present whatever it is, e.g. setAnalysisMatchLimit(0) makes
        // hasAnalysisMatchLimit return true.
        has_analysisMatchLimit = true;
    }

    public void setDefaultHtmlEditor(String defaultHtmlEditor)
    {
        this.defaultHtmlEditor = defaultHtmlEditor;
    }

    public void setDefaultXmlEditor(String defaultXmlEditor)
    {
        this.defaultXmlEditor = defaultXmlEditor;
    }

    public void setDirectPrimaryValidation(boolean directPrimaryValidation)
    {
        this.directPrimaryValidation = directPrimaryValidation;
        has_directPrimaryValidation = true;
    }

    public static ConfigParamsComplexType unmarshalConfigParamsComplexType(
            java.io.Reader reader)
            throws MarshalException, ValidationException
    {
        // Builds a new instance from the reader's XML and casts the result; bad input surfaces as
        // MarshalException or ValidationException.
        return (ConfigParamsComplexType) Unmarshaller.unmarshal(
                ConfigParamsComplexType.class,
                reader);
    }

    public void validate()
            throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
