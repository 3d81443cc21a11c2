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

/**
 * The information used to create a selection of locations based on a
 * mapItem with geometry and a locationRelation.
 * 
 */
@SuppressWarnings("serial")
public class SelectByMapItemLocationRelationComplexType implements Serializable  {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * A short description of the selection.
     */
    private java.lang.String _description;

    /**
     * The ID of the location relation to use.
     */
    private java.lang.String _relationId;

    /**
     * The ID of the map location.
     */
    private java.lang.String _locationId;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: A short
     * description of the selection.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        // Null until it is set or unmarshalled. This element is optional, so null is allowed here.
        return this._description;
    }

    /**
     * Returns the value of field 'locationId'. The field
     * 'locationId' has the following description: The ID of the map
     * location.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        // Null until it is set or unmarshalled. The descriptor marks locationId as required, so
        // validation fails while it is null.
        return this._locationId;
    }

    /**
     * Returns the value of field 'relationId'. The field
     * 'relationId' has the following description: The ID of the
     * location relation to use.
     * 
     * @return the value of field 'RelationId'.
     */
    public java.lang.String getRelationId(
    ) {
        // Null until it is set or unmarshalled. The descriptor marks relationId as required, so
        // validation fails while it is null.
        return this._relationId;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // validate() reports a violation by throwing. Here any ValidationException becomes false
        // and its message is dropped, so call validate() to learn which rule failed.
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final Writer out)
    throws MarshalException, ValidationException {
        // The object is checked against the schema as part of marshalling. An instance missing
        // relationId or locationId raises ValidationException instead of producing a document.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        // This runs the same checks as the Writer overload, but output goes to the SAX handler as
        // events instead of text.
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'description'. The field 'description'
     * has the following description: A short description of the
     * selection.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        // No check is made here. An empty string is only caught by validate() or by marshalling,
        // where the minimum length is 1.
        this._description = description;
    }

    /**
     * Sets the value of field 'locationId'. The field 'locationId'
     * has the following description: The ID of the map location.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'relationId'. The field 'relationId'
     * has the following description: The ID of the location relation
     * to use.
     * 
     * @param relationId the value of field 'relationId'.
     */
    public void setRelationId(
            final java.lang.String relationId) {
        this._relationId = relationId;
    }

    /**
     * Method unmarshalSelectByMapItemLocationRelationComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SelectByMapItemLocationRelationComplexType
     */
    public static nl.ixvodex.fews.castor.SelectByMapItemLocationRelationComplexType unmarshalSelectByMapItemLocationRelationComplexType(
            final Reader reader)
    throws MarshalException, ValidationException {
        // The class argument selects the mapping used, and the cast matches that class.
        return (nl.ixvodex.fews.castor.SelectByMapItemLocationRelationComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SelectByMapItemLocationRelationComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws ValidationException {
        // A fresh Validator is made on each call. It checks the fields against the rules in this
        // class's descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
