/*
 * Carries a data string, an optional int number, a data type and a separator, and reads and writes
 * them as XML through Castor. Type and separator start as the enum values named float and space.
 * The number is stored as an int plus a has-flag, because a plain int cannot tell "not set" from
 * 0: setNumber sets both, deleteNumber clears only the flag, and hasNumber tells callers which
 * case they have.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.DataTypeEnumStringType;
import nl.ixvodex.fews.castor.types.SeperaterEnumStringType;

/**
 * Complex data type for a list of values.
**/
public class ListComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public ListComplexType() {
        super();
        // Java runs the field initializers below first, so these calls store the same float and
        // space values again. Changing either default means editing both places.
        setType(DataTypeEnumStringType.valueOf("float"));
        setSeperator(SeperaterEnumStringType.valueOf("space"));
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteNumber
     */
    public void deleteNumber()
    {
        // Only the flag is reset and _number keeps its value. After setNumber(5) and
        // deleteNumber(), hasNumber is false but getNumber still returns 5, so callers should
        // check hasNumber first.
        this._has_number= false;
    }

    /**
     * Method getData.
     * 
     * @return java.lang.String
     */
    public java.lang.String getData()
    {
        return this._data;
    }

    /**
     * Method getNumber.
     * 
     * @return int
     */
    public int getNumber()
    {
        // Returns 0 on a new instance even though no number was set; hasNumber separates that case
        // from a stored 0.
        return this._number;
    }

    /**
     * Method getSeperator.
     * 
     * @return nl.ixvodex.fews.castor.types.SeperaterEnumStringType
     */
    public nl.ixvodex.fews.castor.types.SeperaterEnumStringType getSeperator()
    {
        return this._seperator;
    }

    /**
     * Method getType.
     * 
     * @return nl.ixvodex.fews.castor.types.DataTypeEnumStringType
     */
    public nl.ixvodex.fews.castor.types.DataTypeEnumStringType getType()
    {
        return this._type;
    }

    /**
     * Method hasNumber.
     * 
     * @return boolean
     */
    public boolean hasNumber()
    {
        return this._has_number;
    }

    /**
     * Method isValid.
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // Converts a ValidationException from validate into false and any normal return into true.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor marshals the data, number and enum fields as XML to the writer, reporting
        // problems through the declared exceptions.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method setData.
     * 
     * @param data
     */
    public void setData(final java.lang.String data)
    {
        this._data = data;
    }

    /**
     * Method setNumber.
     * 
     * @param number
     */
    public void setNumber(final int number)
    {
        this._number = number;
        // The flag is set even for 0. So setNumber(0) makes hasNumber true, while a new instance
        // with _number also 0 reports false.
        this._has_number = true;
    }

    /**
     * Method setSeperator.
     * 
     * @param seperator
     */
    public void setSeperator(final nl.ixvodex.fews.castor.types.SeperaterEnumStringType seperator)
    {
        this._seperator = seperator;
    }

    /**
     * Method setType.
     * 
     * @param type
     */
    public void setType(final nl.ixvodex.fews.castor.types.DataTypeEnumStringType type)
    {
        this._type = type;
    }

    /**
     * Method unmarshalListComplexType.
     * 
     * @param reader
     * @return the unmarshaled ListComplexType
     */
    public static nl.ixvodex.fews.castor.ListComplexType unmarshalListComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new ListComplexType from the reader's XML, and the cast narrows the
        // Object it returns.
        return (nl.ixvodex.fews.castor.ListComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ListComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator per call checks the object as it stands at that moment.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    /**
     * Null on a new instance; setData stores the string exactly as given.
     */
    private java.lang.String _data;


      //-----------/
     //- Members -/
    //-----------/

    private int _number;

      /**
     * Keeps track of state for field: _number
     */
    private boolean _has_number;
    /**
     * Evaluated on each construction before the constructor body runs.
     */
    private nl.ixvodex.fews.castor.types.DataTypeEnumStringType _type 
        = nl.ixvodex.fews.castor.types.DataTypeEnumStringType.valueOf("float");
    private nl.ixvodex.fews.castor.types.SeperaterEnumStringType _seperator 
        = nl.ixvodex.fews.castor.types.SeperaterEnumStringType.valueOf("space");
}
