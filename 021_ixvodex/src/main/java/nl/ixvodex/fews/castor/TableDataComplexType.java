package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * One table row of two optional float values. Each has its own presence flag because a primitive
 * float cannot be null.
 */
public class TableDataComplexType implements java.io.Serializable {
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _col1;

    /**
     * keeps track of state for field: _col1
     */
    private boolean _has_col1;

    private float _col2;

    /**
     * keeps track of state for field: _col2
     */
    private boolean _has_col2;


      //----------------/
     //- Constructors -/
    //----------------/

    public TableDataComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method deleteCol1.
     */
    public void deleteCol1()
    {
        // Only the flag is cleared and the value stays. After setCol1(2.5f) and deleteCol1(),
        // getCol1() still returns 2.5f while hasCol1() returns false.
        this._has_col1= false;
    }

    /**
     * Method deleteCol2.
     */
    public void deleteCol2()
    {
        // Clears the flag for col2 and keeps its stored value, just as deleteCol1 does for col1.
        this._has_col2= false;
    }

    /**
     * 
     * 
     * @return the value of field 'Col1'.
     */
    public float getCol1()
    {
        // Returns 0.0f when never set. Use hasCol1() to tell that apart from a stored 0.
        return this._col1;
    }

    /**
     * 
     * 
     * @return the value of field 'Col2'.
     */
    public float getCol2()
    {
        return this._col2;
    }

    /**
     * Method hasCol1.
     * 
     * @return true if Col1 has been set
     */
    public boolean hasCol1()
    {
        return this._has_col1;
    }

    /**
     * Method hasCol2.
     * 
     * @return true if Col2 has been set
     */
    public boolean hasCol2()
    {
        return this._has_col2;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // A ValidationException is reported only as false.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'Col1'.
     * 
     * @param col1 the value of field 'Col1'.
     */
    public void setCol1(final float col1)
    {
        this._col1 = col1;
        // Marks the value present for any float, including 0.0f and NaN.
        this._has_col1 = true;
    }

    /**
     * Sets the value of field 'Col2'.
     * 
     * @param col2 the value of field 'Col2'.
     */
    public void setCol2(final float col2)
    {
        this._col2 = col2;
        this._has_col2 = true;
    }

    /**
     * Method unmarshalTableDataComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TableDataComplexType
     */
    public static nl.ixvodex.fews.castor.TableDataComplexType unmarshalTableDataComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.TableDataComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TableDataComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
