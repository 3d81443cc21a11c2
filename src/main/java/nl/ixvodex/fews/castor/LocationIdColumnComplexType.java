/*
 * Holds a single column name and moves it to and from XML through Castor's Marshaller and
 * Unmarshaller; validate and isValid check it with Castor's Validator, whose rules here come from
 * LocationIdColumnComplexTypeDescriptor.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

@SuppressWarnings("unused")
public class LocationIdColumnComplexType implements Serializable
{
    /**
     * Null until set; the descriptor marks it as a required attribute, so a null or empty value
     * fails validation.
     */
    private String _columnName;

    public LocationIdColumnComplexType()
    {
        super();
    }

    public String getColumnName()
    {
        return _columnName;
    }

    /**
     * Returns false rather than throwing when the column name is missing or empty.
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
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setColumnName(String columnName)
    {
        // Stores the value without checks; bad values only show up in validate or marshal.
        _columnName = columnName;
    }

    public static LocationIdColumnComplexType unmarshalLocationIdColumnComplexType(java.io.Reader reader)
            throws MarshalException, ValidationException
    {
        return (LocationIdColumnComplexType) Unmarshaller.unmarshal(LocationIdColumnComplexType.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
