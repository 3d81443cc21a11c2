package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.ShapeTypeEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * GeoJSON layer.
 */
@SuppressWarnings("all")
public class GeoJsonLayerComplexType implements Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Layer identifier
     */
    private String _id;

    /**
     * Name of the layer
     */
    private String _name;

    /**
     * Description of the layer
     */
    private String _description;

    /**
     * Permission required to view
     */
    private String _viewPermission;

    /**
     * File for this layer
     */
    private String _file;

    /**
     * Shape type of the layer
     */
    private ShapeTypeEnumStringType _shapeType;

    /**
     * Elements of the layer
     */
    private ShapeLayerElements _shapeLayerElements;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeoJsonLayerComplexType() {
        // All fields start as null. The descriptor requires id, file, shapeType and
        // shapeLayerElements before the object is valid.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'description'.
     */
    public String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'file'.
     */
    public String getFile()
    {
        return this._file;
    } //-- java.lang.String getFile() 

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'id'.
     */
    public String getId()
    {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'name'.
     */
    public String getName()
    {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Returns the value of field 'shapeLayerElements'.
     * 
     * @return the value of field 'shapeLayerElements'.
     */
    public ShapeLayerElements getShapeLayerElements()
    {
        return this._shapeLayerElements;
    } //-- ShapeLayerElements getShapeLayerElements() 

    /**
     * Returns the value of field 'shapeType'.
     * 
     * @return the value of field 'shapeType'.
     */
    public ShapeTypeEnumStringType getShapeType()
    {
        return this._shapeType;
    } //-- ShapeTypeEnumStringType getShapeType() 

    /**
     * Returns the value of field 'viewPermission'.
     * 
     * @return the value of field 'viewPermission'.
     */
    public String getViewPermission()
    {
        return this._viewPermission;
    } //-- java.lang.String getViewPermission() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Only ValidationException becomes false. Other exceptions propagate.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final Writer out)
    throws MarshalException, ValidationException
    {
        // This is declared to throw ValidationException, so a layer with a missing required field
        // can fail here.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final ContentHandler handler)
    throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(final String file)
    {
        // The file element is required by the descriptor, so null here fails validation.
        this._file = file;
    } //-- void setFile(java.lang.String) 

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final String id)
    {
        // id is a required attribute of 1 to 64 characters, and whitespace is kept as it is.
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final String name)
    {
        // name is optional, but when set it must have at least one character.
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * Sets the value of field 'shapeLayerElements'.
     * 
     * @param shapeLayerElements the value of field
     * 'shapeLayerElements'.
     */
    public void setShapeLayerElements(final ShapeLayerElements shapeLayerElements)
    {
        // These elements are written without a wrapper element of their own and are required.
        this._shapeLayerElements = shapeLayerElements;
    } //-- void setShapeLayerElements(ShapeLayerElements) 

    /**
     * Sets the value of field 'shapeType'.
     * 
     * @param shapeType the value of field 'shapeType'.
     */
    public void setShapeType(final ShapeTypeEnumStringType shapeType)
    {
        // The value is written as the string form of the enum and is required.
        this._shapeType = shapeType;
    } //-- void setShapeType(ShapeTypeEnumStringType) 

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(final String viewPermission)
    {
        this._viewPermission = viewPermission;
    } //-- void setViewPermission(java.lang.String) 

    /**
     * Method unmarshalGeoJsonLayerComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if unmarshaling
     * fails
     * @throws org.exolab.castor.xml.ValidationException if the
     * object is an invalid instance according to the schema
     * @return the unmarshaled GeoJsonLayerComplexType
     */
    public static GeoJsonLayerComplexType unmarshalGeoJsonLayerComplexType(final Reader reader)
    throws MarshalException, ValidationException
    {
        // Castor creates the layer and fills it from the XML read from the reader.
        return (GeoJsonLayerComplexType) Unmarshaller.unmarshal(GeoJsonLayerComplexType.class, reader);
    } //-- GeoJsonLayerComplexType unmarshalGeoJsonLayerComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws ValidationException
    {
        // This checks the rules registered in GeoJsonLayerComplexTypeDescriptor, such as the id
        // length limit.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
