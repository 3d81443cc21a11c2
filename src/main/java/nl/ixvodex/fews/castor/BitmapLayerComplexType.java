package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Defines the layout of a layer consisting of a bitmap file.
 * A bitmap file must have world coordinates in a corresponding georeference file with the same base name as the
 * bitmap file.
 */
public class BitmapLayerComplexType implements Serializable
{
    /**
     * All string fields start as null and stay null until set. The scale limits are kept as text
     * and are not parsed here.
     */
    private java.lang.String _id;
    private java.lang.String _name;
    private java.lang.String _description;
    private java.lang.String _viewPermission;
    private java.lang.String _file;
    private java.lang.String _geoDatum;
    /**
     * A primitive boolean cannot be null, so _has_visible records whether visible was ever set.
     * Without it, an unset flag could not be told apart from an explicit false.
     */
    private boolean _visible;
    private boolean _has_visible;
    private java.lang.String _minScale;
    private java.lang.String _maxScale;


      //----------------/
     //- Constructors -/
    //----------------/

    /**
     * Default constructor
     */
    public BitmapLayerComplexType()
    {
        super();
    } //-- nl.ixvodex.fews.castor.BitmapLayerComplexType()


      //-----------/
     //- Methods -/
    //-----------/


    /**
     * Marks the field 'visible' as not set.
     */
    public void deleteVisible()
    {
        // Only the presence flag is cleared. _visible keeps its last value, so getVisible still
        // returns it after this call, and callers must check hasVisible first.
        this._has_visible= false;
    } //-- void deleteVisible()

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: Optional
     * description of this layer.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription()

    /**
     * Returns the value of field 'file'. The field 'file' has the
     * following description: Name of the bitmap file for this
     * layer.
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile()
    {
        return this._file;
    } //-- java.lang.String getFile()

    /**
     * Returns the value of field 'geoDatum'. The field 'geoDatum'
     * has the following description: The world geoDatum in which
     * the georeferenced map is defined.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum()
    {
        return this._geoDatum;
    } //-- java.lang.String getGeoDatum()

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: A unique identification of the layer.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    } //-- java.lang.String getId()

    /**
     * Returns the value of field 'maxScale'. The field 'maxScale'
     * has the following description: Maximum scale.
     * 
     * @return the value of field 'MaxScale'.
     */
    public java.lang.String getMaxScale()
    {
        return this._maxScale;
    } //-- java.lang.String getMaxScale()

    /**
     * Returns the value of field 'minScale'. The field 'minScale'
     * has the following description: Minimum scale.
     * 
     * @return the value of field 'MinScale'.
     */
    public java.lang.String getMinScale()
    {
        return this._minScale;
    } //-- java.lang.String getMinScale()

    /**
     * The min and max scale as a scale range; null when neither is set.
     * 
     * @return the scale range of this layer
     */
    public nl.ixvodex.fews.castor.ScaleRange getScaleRange()
    {
        if (_minScale == null && _maxScale == null) return null;
        final nl.ixvodex.fews.castor.ScaleRange res = new nl.ixvodex.fews.castor.ScaleRange();
        res.setMinScale(_minScale);
        res.setMaxScale(_maxScale);
        return res;
    } //-- nl.ixvodex.fews.castor.ScaleRange getScaleRange()

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: Name of the layer in main legend.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    } //-- java.lang.String getName()

    /**
     * Returns the value of field 'viewPermission'.
     * 
     * @return the value of field 'ViewPermission'.
     */
    public java.lang.String getViewPermission()
    {
        return this._viewPermission;
    } //-- java.lang.String getViewPermission()

    /**
     * Returns the value of field 'visible'. The field 'visible'
     * has the following description: Flag indicating if the layer
     * is initially visible in locationlist and map.
     * true = visible
     * false = not visible
     * 
     * @return the value of field 'Visible'.
     */
    public boolean getVisible()
    {
        // Returns false when the field was never set. Use hasVisible to tell an unset field from
        // an explicit false.
        return this._visible;
    } //-- boolean getVisible()

    /**
     * True only after setVisible has been called and before any later deleteVisible.
     */
    public boolean hasVisible()
    {
        return this._has_visible;
    } //-- boolean hasVisible()

    /**
     * Only a ValidationException is turned into false. Any other exception thrown while validating
     * still propagates to the caller.
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Writes this object as XML through Castor's static marshaller. The declared
     * ValidationException means the object can be rejected during marshalling, not only by
     * validate.
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)

    /**
     * Same as the Writer variant, but the output goes out as SAX events to the given handler
     * instead of as text.
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: Optional
     * description of this layer.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String)

    /**
     * Sets the value of field 'file'. The field 'file' has the
     * following description: Name of the bitmap file for this
     * layer.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(java.lang.String file)
    {
        this._file = file;
    } //-- void setFile(java.lang.String)

    /**
     * Sets the value of field 'geoDatum'. The field 'geoDatum' has
     * the following description: The world geoDatum in which the
     * georeferenced map is defined.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(java.lang.String geoDatum)
    {
        this._geoDatum = geoDatum;
    } //-- void setGeoDatum(java.lang.String)

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: A unique identification of the layer.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        this._id = id;
    } //-- void setId(java.lang.String)

    /**
     * Sets the value of field 'maxScale'. The field 'maxScale' has
     * the following description: Maximum scale.
     * 
     * @param maxScale the value of field 'maxScale'.
     */
    public void setMaxScale(java.lang.String maxScale)
    {
        this._maxScale = maxScale;
    } //-- void setMaxScale(java.lang.String)

    /**
     * Sets the value of field 'minScale'. The field 'minScale' has
     * the following description: Minimum scale.
     * 
     * @param minScale the value of field 'minScale'.
     */
    public void setMinScale(java.lang.String minScale)
    {
        this._minScale = minScale;
    } //-- void setMinScale(java.lang.String)

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: Name of the layer in main legend.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        this._name = name;
    } //-- void setName(java.lang.String)

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(java.lang.String viewPermission)
    {
        this._viewPermission = viewPermission;
    } //-- void setViewPermission(java.lang.String)

    /**
     * Sets the value of field 'visible'. The field 'visible' has
     * the following description: Flag indicating if the layer is
     * initially visible in locationlist and map.
     * true = visible
     * false = not visible
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(boolean visible)
    {
        this._visible = visible;
        // Setting the value always marks it present, so hasVisible becomes true even when false is
        // passed.
        this._has_visible = true;
    } //-- void setVisible(boolean)

    /**
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.BitmapLayerComplexType
     */
    public static nl.ixvodex.fews.castor.BitmapLayerComplexType unmarshalBitmapLayerComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new instance from the reader. The cast holds for any successful call because
        // the requested class is this class. Malformed input surfaces as MarshalException.
        return (nl.ixvodex.fews.castor.BitmapLayerComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.BitmapLayerComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.BitmapLayerComplexType unmarshalBitmapLayerComplexType(java.io.Reader)

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is created on every call. The checks it applies come from Castor's
        // descriptor for this class, not from code in this class.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate()

}
