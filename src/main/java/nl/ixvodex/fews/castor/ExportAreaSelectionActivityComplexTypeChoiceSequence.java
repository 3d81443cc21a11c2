package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.GridFormatEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Grid branch of the area selection choice. It pairs a grid location id with a grid format and is
 * embedded in its parent element rather than written as its own element.
 */
public class ExportAreaSelectionActivityComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _gridLocationId;

    /**
     * Enum-backed format value. It starts null, and null means not given.
     */
    private GridFormatEnumStringType _gridFormat;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportAreaSelectionActivityComplexTypeChoiceSequence() 
     {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridFormat'.
     * 
     * @return the value of field 'GridFormat'.
     */
    public GridFormatEnumStringType getGridFormat()
    {
        return this._gridFormat;
    }

    /**
     * Returns the value of field 'gridLocationId'.
     * 
     * @return the value of field 'GridLocationId'.
     */
    public String getGridLocationId()
    {
        return this._gridLocationId;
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
    public void marshal(java.io.Writer out)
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
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'gridFormat'.
     * 
     * @param gridFormat the value of field 'gridFormat'.
     */
    public void setGridFormat(GridFormatEnumStringType gridFormat)
    {
        // Does not check gridLocationId. Filling both fields consistently is up to the caller.
        this._gridFormat = gridFormat;
    }

    /**
     * Sets the value of field 'gridLocationId'.
     * 
     * @param gridLocationId the value of field 'gridLocationId'.
     */
    public void setGridLocationId(String gridLocationId)
    {
        this._gridLocationId = gridLocationId;
    }

    /**
     * Method
     * unmarshalExportAreaSelectionActivityComplexTypeChoiceSequence.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeChoiceSequence
     */
    public static ExportAreaSelectionActivityComplexTypeChoiceSequence unmarshalExportAreaSelectionActivityComplexTypeChoiceSequence(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Returns a new instance built from the reader. Malformed input raises MarshalException,
        // and schema violations raise ValidationException.
        return (ExportAreaSelectionActivityComplexTypeChoiceSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeChoiceSequence.class, reader);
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
        // A new Validator is created on every call, so no validation state is kept between calls.
        validator.validate(this);
    }

}
