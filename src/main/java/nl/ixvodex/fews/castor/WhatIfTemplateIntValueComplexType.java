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
 * Integer value definition.
 *
 */

@SuppressWarnings({ "rawtypes" })
public class WhatIfTemplateIntValueComplexType implements java.io.Serializable {

    // Integer parameter definition with a required id and optional default, min and max values.
    // Each optional int is paired with a has flag, because an int cannot be null.
    private String _id;

    private int _default;


    // Stays false until setDefault is called. Until then getDefault returns 0, the Java default,
    // which cannot be told apart from a real 0 without this flag.
    private boolean _has_default;

    private int _min;


    private boolean _has_min;

    private int _max;


    private boolean _has_max;

    /**
     * Method deleteDefault.
     */
    public void deleteDefault()
    {
        // Clears only the flag. The old value stays, so getDefault still returns it, and callers
        // must check hasDefault first.
        this._has_default= false;
    }

    /**
     * Method deleteMax.
     */
    public void deleteMax()
    {
        this._has_max= false;
    }

    /**
     * Method deleteMin.
     */
    public void deleteMin()
    {
        this._has_min= false;
    }

    /**
     *
     *
     *
     * @return the value of field 'Default'.
     */
    public int getDefault()
    {
        return _default;
    }

    /**
     *
     *
     *
     * @return the value of field 'Id'.
     */
    public String getId()
    {
        return _id;
    }

    /**
     *
     *
     *
     * @return the value of field 'Max'.
     */
    public int getMax()
    {
        return _max;
    }

    /**
     *
     *
     *
     * @return the value of field 'Min'.
     */
    public int getMin()
    {
        return _min;
    }

    /**
     * Method hasDefault.
     *
     * @return true if at least one Default has been added
     */
    public boolean hasDefault()
    {
        // Reports whether a default is currently set, meaning since the last setDefault call
        // without a later deleteDefault.
        return this._has_default;
    }

    /**
     * Method hasMax.
     *
     * @return true if at least one Max has been added
     */
    public boolean hasMax()
    {
        return this._has_max;
    }

    /**
     * Method hasMin.
     *
     * @return true if at least one Min has been added
     */
    public boolean hasMin()
    {
        return this._has_min;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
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
     * @param _default the value of field 'Default'.
     */
    public void setDefault(final int _default)
    {
        this._default = _default;
        // The flag is set even when the value is 0, so an explicit 0 is distinguishable from an
        // absent attribute.
        this._has_default = true;
    }

    /**
     *
     *
     *
     * @param _id the value of field 'Id'.
     */
    public void setId(final String _id)
    {
        this._id = _id;
    }

    /**
     *
     *
     *
     * @param _max the value of field 'Max'.
     */
    public void setMax(final int _max)
    {
        // No check is made against min or default. For example, min 10 with max 5 is accepted
        // here.
        this._max = _max;
        this._has_max = true;
    }

    /**
     *
     *
     *
     * @param _min the value of field 'Min'.
     */
    public void setMin(final int _min)
    {
        this._min = _min;
        this._has_min = true;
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
     * WhatIfTemplateIntValueComplexType
     */
    public static  WhatIfTemplateIntValueComplexType unmarshalWhatIfTemplateIntValueComplexType(
            final Reader reader)
        throws MarshalException, ValidationException
    {
        return (WhatIfTemplateIntValueComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfTemplateIntValueComplexType.class, reader);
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
        // Applies only the descriptor rules: id must be present and the numbers must be integers.
        // Nothing here checks how the three values relate to each other.
        validator.validate(this);
    }

}
