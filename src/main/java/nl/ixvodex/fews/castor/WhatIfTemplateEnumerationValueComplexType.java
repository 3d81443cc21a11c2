package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Enumeration value
 *
 */

@SuppressWarnings({ "rawtypes" })
public class WhatIfTemplateEnumerationValueComplexType implements java.io.Serializable {

    // Single enumeration entry made of a code and an optional label. Without an equals override,
    // lookups such as removeValue match by identity only.
    private String _code;

    private String _label;

    // Returns null until setCode is called or the code attribute is unmarshalled.
    public String getCode()
    {
        return _code;
    }

    public String getLabel()
    {
        return _label;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Returns false on any rule failure, for example a missing code or an empty label.
            validate();
        } catch (final ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws IOException if an IOException occurs during
     * marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final ContentHandler handler)
        throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     *
     *
     *
     * @param _code the value of field 'Code'.
     */
    public void setCode(final String _code)
    {
        // The setters perform no checks. A null or empty value is caught only by validate or
        // during marshal.
        this._code = _code;
    }

    /**
     *
     *
     *
     * @param _label the value of field 'Label'.
     */
    public void setLabel(final String _label)
    {
        this._label = _label;
    }

    /**
     * Method unmarshal.
     *
     * @param reader
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * WhatIfTemplateEnumerationValueComplexType
     */
    public static  WhatIfTemplateEnumerationValueComplexType unmarshalWhatIfTemplateEnumerationValueComplexType(
            final Reader reader)
        throws MarshalException, ValidationException
    {
        // Returns a new instance built from the reader. The cast holds because the target class is
        // passed in explicitly.
        return (WhatIfTemplateEnumerationValueComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfTemplateEnumerationValueComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws ValidationException
    {
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
