package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.castor.types.LinePatternEnumStringType;

/**
 * Controls the presentation of a shape layer.
 * 
 */
public class EsriShapeLayerComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Shape file identifier.
     */
    private String _id;

    /**
     * Shape file name.
     */
    private String _name;

    /**
     * Shape file description.
     */
    private String _description;

    /**
     * Shape file.
     */
    private String _file;

    /**
     * Shape layer resource id.
     */
    private String _resourceId;

    /**
     * The geo datum of the shape file.
     */
    private String _geoDatum;

    /**
     * The character set supplied as an enumeration.
     */
    private CharsetEnumStringType _charset;

    /**
     * True if layer must initially be visible or false otherwise.
     */
    private boolean _visible;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _has_visible;

    /**
     * Tooltip.
     */
    private String _toolTip;

    /**
     * Minimum scale at which this layer will be displayed.
     */
    private String _minScale;

    /**
     * Maximum scale at which this layer will be displayed.
     */
    private String _maxScale;

    /**
     * First choice group of this layer.
     */
    private EsriShapeLayerComplexTypeChoice _esriShapeLayerComplexTypeChoice;

    /**
     * Second choice group of this layer.
     */
    private EsriShapeLayerComplexTypeChoice2 _esriShapeLayerComplexTypeChoice2;

    /**
     * Opaqueness percentage.
     */
    private int _opaquenessPercentage;

    /**
     * keeps track of state for field: _opaquenessPercentage
     */
    private boolean _has_opaquenessPercentage;

    /**
     * Line pattern.
     */
    private LinePatternEnumStringType _linePattern;

    /**
     * Length of line dashes.
     */
    private int _lineDashLength = 25;

    /**
     * keeps track of state for field: _lineDashLength
     */
    private boolean _has_lineDashLength;

    /**
     * Length of line dots.
     */
    private int _lineDotLength = 3;

    /**
     * keeps track of state for field: _lineDotLength
     */
    private boolean _has_lineDotLength;

    /**
     * Length of line gaps.
     */
    private int _lineGapLength = 10;

    /**
     * keeps track of state for field: _lineGapLength
     */
    private boolean _has_lineGapLength;

    /**
     * Line widths of this layer.
     */
    private java.util.ArrayList _lineWidthList;

    /**
     * Third choice group of this layer.
     */
    private EsriShapeLayerComplexTypeChoice3 _esriShapeLayerComplexTypeChoice3;

    /**
     * Sequence group of this layer.
     */
    private EsriShapeLayerComplexTypeSequence _esriShapeLayerComplexTypeSequence;

    /**
     * Permission to filter the view access to this shape layer
     */
    private String _viewPermission;

    /**
     * Field _shapeLayerElements.
     */
    private nl.ixvodex.fews.castor.ShapeLayerElements _shapeLayerElements;

    //----------------/
    //- Constructors -/
    //----------------/

    public EsriShapeLayerComplexType() {
        // The field initializers already hold these defaults. The constructor sets them again but
        // leaves every _has_ flag false, so a new object reports defaults without marking them as
        // set.
        super();
        this._lineDashLength = 25;
        this._lineDotLength = 3;
        this._lineGapLength = 10;
        // The list is created here and only cleared later, never replaced, so the list methods can
        // use it without a null check.
        this._lineWidthList = new java.util.ArrayList<LayerLineWidthComplexType>();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vLineWidth
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLineWidth(final nl.ixvodex.fews.castor.LayerLineWidthComplexType vLineWidth)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are accepted, because ArrayList does not reject
        // them.
        _lineWidthList.add(vLineWidth);
    }

    /**
     * 
     * 
     * @param index
     * @param vLineWidth
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLineWidth(final int index, final nl.ixvodex.fews.castor.LayerLineWidthComplexType vLineWidth)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to the current size inclusive. Inserting at the size is the
        // same as appending, and anything beyond makes ArrayList throw IndexOutOfBoundsException.
        _lineWidthList.add(index, vLineWidth);
    }

    /**
     * Empties the list but keeps the same list object.
     */
    public void clearLineWidth() {
        _lineWidthList.clear();
    }

    /**
     * Only the flag is cleared. The stored value is kept, so getLineDashLength() still returns the
     * last value set, or 25 if none was set.
     */
    public void deleteLineDashLength() {
        this._has_lineDashLength= false;
    }

    public void deleteLineDotLength() {
        this._has_lineDotLength= false;
    }

    public void deleteLineGapLength() {
        this._has_lineGapLength= false;
    }

    /**
     * After this, getOpaquenessPercentage() still returns the last value set, or 0 if it was never
     * set.
     */
    public void deleteOpaquenessPercentage() {
        this._has_opaquenessPercentage= false;
    }

    /**
     * After this, getVisible() still returns the last value set, or false if it was never set.
     */
    public void deleteVisible() {
        this._has_visible= false;
    }

    /**
     * Method enumerateLineWidth.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.LayerLineWidthComplexType elements
     */
    public java.util.Enumeration enumerateLineWidth() {
        // The enumeration reads the live list. Adding or removing line widths while enumerating
        // can make the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_lineWidthList.iterator());
    }

    /**
     * Returns the value of field 'charset'.
     * 
     * @return the value of field 'Charset'.
     */
    public CharsetEnumStringType getCharset() {
        return _charset;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public String getDescription() {
        return _description;
    }

    /**
     * Returns the value of field
     * 'esriShapeLayerComplexTypeChoice'.
     * 
     * @return the value of field 'EsriShapeLayerComplexTypeChoice'.
     */
    public EsriShapeLayerComplexTypeChoice getEsriShapeLayerComplexTypeChoice() {
        return _esriShapeLayerComplexTypeChoice;
    }

    /**
     * Returns the value of field
     * 'esriShapeLayerComplexTypeChoice2'.
     * 
     * @return the value of field 'EsriShapeLayerComplexTypeChoice2'
     */
    public EsriShapeLayerComplexTypeChoice2 getEsriShapeLayerComplexTypeChoice2() {
        return _esriShapeLayerComplexTypeChoice2;
    }

    /**
     * Returns the value of field
     * 'esriShapeLayerComplexTypeChoice3'.
     * 
     * @return the value of field 'EsriShapeLayerComplexTypeChoice3'
     */
    public EsriShapeLayerComplexTypeChoice3 getEsriShapeLayerComplexTypeChoice3() {
        return _esriShapeLayerComplexTypeChoice3;
    }

    /**
     * Returns the value of field
     * 'esriShapeLayerComplexTypeSequence'.
     * 
     * @return the value of field 'EsriShapeLayerComplexTypeSequence'
     */
    public EsriShapeLayerComplexTypeSequence getEsriShapeLayerComplexTypeSequence() {
        return _esriShapeLayerComplexTypeSequence;
    }

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public String getFile() {
        return _file;
    }

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public String getGeoDatum() {
        return _geoDatum;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public String getId() {
        return _id;
    }

    /**
     * Returns the value of field 'lineDashLength'. Length of line
     * dashes.
     * 
     * @return the value of field 'LineDashLength'.
     */
    public int getLineDashLength() {
        // Returns the value whether or not it was set explicitly. On a new object this gives 25
        // while hasLineDashLength() is false.
        return this._lineDashLength;
    }

    /**
     * Returns the value of field 'lineDotLength'. Length of line
     * dots.
     * 
     * @return the value of field 'LineDotLength'.
     */
    public int getLineDotLength() {
        return this._lineDotLength;
    }

    /**
     * Returns the value of field 'lineGapLength'. Length of line
     * gaps.
     * 
     * @return the value of field 'LineGapLength'.
     */
    public int getLineGapLength() {
        return this._lineGapLength;
    }

    /**
     * Returns the value of field 'linePattern'.
     * 
     * @return the value of field 'LinePattern'.
     */
    public LinePatternEnumStringType getLinePattern() {
        return _linePattern;
    }

    /**
     * Returns the line width at the given index.
     * 
     * @param index
     * @return the value of field 'LineWidth'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.LayerLineWidthComplexType getLineWidth(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _lineWidthList.size()) {
            // A negative index is rejected here, and the exception has no message.
            throw new IndexOutOfBoundsException();
        }

        return (LayerLineWidthComplexType) _lineWidthList.get(index);
    }

    /**
     * Returns all line widths as an array.
     * 
     * @return the value of field 'LineWidth'.
     */
    public nl.ixvodex.fews.castor.LayerLineWidthComplexType[] getLineWidth() {
        // Builds a new array each call. Changing the array leaves the list as it is, but the
        // elements are the same objects. An empty list gives a zero-length array, not null.
        final int size = _lineWidthList.size();
        final LayerLineWidthComplexType[] mArray = new LayerLineWidthComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (LayerLineWidthComplexType) _lineWidthList.get(index);
        }
        return mArray;
    }

    /**
     * Method getLineWidthCount.
     * 
     * @return the size of this collection
     */
    public int getLineWidthCount() {
        return _lineWidthList.size();
    }

    /**
     * Returns the value of field 'maxScale'.
     * 
     * @return the value of field 'MaxScale'.
     */
    public String getMaxScale() {
        return _maxScale;
    }

    /**
     * Returns the value of field 'minScale'.
     * 
     * @return the value of field 'MinScale'.
     */
    public String getMinScale() {
        return _minScale;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public String getName() {
        return _name;
    }

    /**
     * Returns the value of field 'opaquenessPercentage'.
     * 
     * @return the value of field 'OpaquenessPercentage'.
     */
    public int getOpaquenessPercentage() {
        // Returns 0 when the value was never set. Use hasOpaquenessPercentage() to tell that apart
        // from an explicit 0.
        return this._opaquenessPercentage;
    }

    /**
     * Returns the value of field 'resourceId'.
     * 
     * @return the value of field 'ResourceId'.
     */
    public String getResourceId() {
        return _resourceId;
    }

    /**
     * Returns the value of field 'toolTip'.
     * 
     * @return the value of field 'ToolTip'.
     */
    public String getToolTip() {
        return _toolTip;
    }

    /**
     * Returns the value of field 'viewPermission'.
     * 
     * @return the value of field 'ViewPermission'.
     */
    public String getViewPermission() {
        return this._viewPermission;
    }

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(final String viewPermission) {
        this._viewPermission = viewPermission;
    }

    /**
     * Returns the value of field 'shapeLayerElements'.
     * 
     * @return the value of field 'ShapeLayerElements'.
     */
    public nl.ixvodex.fews.castor.ShapeLayerElements getShapeLayerElements() {
        return this._shapeLayerElements;
    }

    /**
     * Sets the value of field 'shapeLayerElements'.
     * 
     * @param shapeLayerElements the value of field 'shapeLayerElements'.
     */
    public void setShapeLayerElements(final nl.ixvodex.fews.castor.ShapeLayerElements shapeLayerElements) {
        this._shapeLayerElements = shapeLayerElements;
    }

    /**
     * Returns the value of field 'visible'. True if layer must
     * initially be visible or false otherwise.
     * 
     * @return the value of field 'Visible'.
     */
    public boolean getVisible() {
        // Returns false both when visible was never set and when it was set to false. hasVisible()
        // tells the two apart.
        return this._visible;
    }

    /**
     * Method hasLineDashLength.
     * 
     * @return true if field 'lineDashLength' has been set
     */
    public boolean hasLineDashLength() {
        return this._has_lineDashLength;
    }

    /**
     * Method hasLineDotLength.
     * 
     * @return true if field 'lineDotLength' has been set
     */
    public boolean hasLineDotLength() {
        return this._has_lineDotLength;
    }

    /**
     * Method hasLineGapLength.
     * 
     * @return true if field 'lineGapLength' has been set
     */
    public boolean hasLineGapLength() {
        return this._has_lineGapLength;
    }

    /**
     * Method hasOpaquenessPercentage.
     * 
     * @return true if field 'opaquenessPercentage' has been set
     */
    public boolean hasOpaquenessPercentage() {
        return this._has_opaquenessPercentage;
    }

    /**
     * Method hasVisible.
     * 
     * @return true if field 'visible' has been set
     */
    public boolean hasVisible() {
        return this._has_visible;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any ValidationException is swallowed. Call validate() directly to see which rule failed.
        try {
            validate();
        }
        catch (final org.exolab.castor.xml.ValidationException vex) {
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
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeLineWidth.
     * 
     * @param vLineWidth
     * @return true if the object was removed from the collection.
     */
    public boolean removeLineWidth(final nl.ixvodex.fews.castor.LayerLineWidthComplexType vLineWidth) {
        // Removes only the first element that is equal to vLineWidth by equals. Returns false and
        // changes nothing when there is no such element.
        boolean removed = _lineWidthList.remove(vLineWidth);
        return removed;
    }

    /**
     * Sets the value of field 'charset'.
     * 
     * @param charset the value of field 'charset'.
     */
    public void setCharset(final CharsetEnumStringType charset) {
        _charset = charset;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final String description) {
        _description = description;
    }

    /**
     * Sets the value of field 'esriShapeLayerComplexTypeChoice'.
     * 
     * @param esriShapeLayerComplexTypeChoice the value of field
     * 'esriShapeLayerComplexTypeChoice'.
     */
    public void setEsriShapeLayerComplexTypeChoice(final nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice esriShapeLayerComplexTypeChoice) {
        _esriShapeLayerComplexTypeChoice = esriShapeLayerComplexTypeChoice;
    }

    /**
     * Sets the value of field 'esriShapeLayerComplexTypeChoice2'.
     * 
     * @param esriShapeLayerComplexTypeChoice2 the value of field
     * 'esriShapeLayerComplexTypeChoice2'.
     */
    public void setEsriShapeLayerComplexTypeChoice2(final nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice2 esriShapeLayerComplexTypeChoice2) {
        _esriShapeLayerComplexTypeChoice2 = esriShapeLayerComplexTypeChoice2;
    }

    /**
     * Sets the value of field 'esriShapeLayerComplexTypeChoice3'.
     * 
     * @param esriShapeLayerComplexTypeChoice3 the value of field
     * 'esriShapeLayerComplexTypeChoice3'.
     */
    public void setEsriShapeLayerComplexTypeChoice3(final nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeChoice3 esriShapeLayerComplexTypeChoice3) {
        _esriShapeLayerComplexTypeChoice3 = esriShapeLayerComplexTypeChoice3;
    }

    /**
     * Sets the value of field 'esriShapeLayerComplexTypeSequence'.
     * 
     * @param esriShapeLayerComplexTypeSequence the value of field
     * 'esriShapeLayerComplexTypeSequence'.
     */
    public void setEsriShapeLayerComplexTypeSequence(final nl.ixvodex.fews.castor.EsriShapeLayerComplexTypeSequence esriShapeLayerComplexTypeSequence) {
        _esriShapeLayerComplexTypeSequence = esriShapeLayerComplexTypeSequence;
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(final String file) {
        _file = file;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(final String geoDatum) {
        _geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final String id) {
        _id = id;
    }

    /**
     * Sets the value of field 'lineDashLength'. Length of line
     * dashes.
     * 
     * @param lineDashLength the value of field 'lineDashLength'.
     */
    public void setLineDashLength(final int lineDashLength) {
        this._lineDashLength = lineDashLength;
        // Setting the value, even to the default 25, marks it as explicitly set. Only
        // deleteLineDashLength() clears the mark again.
        this._has_lineDashLength = true;
    }

    /**
     * Sets the value of field 'lineDotLength'. Length of line
     * dots.
     * 
     * @param lineDotLength the value of field 'lineDotLength'.
     */
    public void setLineDotLength(final int lineDotLength) {
        this._lineDotLength = lineDotLength;
        this._has_lineDotLength = true;
    }

    /**
     * Sets the value of field 'lineGapLength'. Length of line
     * gaps.
     * 
     * @param lineGapLength the value of field 'lineGapLength'.
     */
    public void setLineGapLength(final int lineGapLength) {
        // Like the other line lengths, any int is stored, including zero or negative values.
        this._lineGapLength = lineGapLength;
        this._has_lineGapLength = true;
    }

    /**
     * Sets the value of field 'linePattern'.
     * 
     * @param linePattern the value of field 'linePattern'.
     */
    public void setLinePattern(final LinePatternEnumStringType linePattern) {
        _linePattern = linePattern;
    }

    /**
     * Replaces the line width at the given index.
     * 
     * @param index
     * @param vLineWidth
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLineWidth(final int index, final nl.ixvodex.fews.castor.LayerLineWidthComplexType vLineWidth)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _lineWidthList.size()) {
            // A negative index is rejected here, without a message.
            throw new IndexOutOfBoundsException();
        }

        // Replaces the element in place, so the list size does not change.
        _lineWidthList.set(index, vLineWidth);
    }

    /**
     * Replaces all line widths with the given array.
     * 
     * @param lineWidthArray
     */
    public void setLineWidth(final nl.ixvodex.fews.castor.LayerLineWidthComplexType[] lineWidthArray) {
        //-- copy array
        _lineWidthList.clear();
        // A null array throws NullPointerException after the list has already been cleared. Null
        // entries in the array are added as they are.
        for (int i = 0; i < lineWidthArray.length; i++) {
            _lineWidthList.add(lineWidthArray[i]);
        }
    }

    /**
     * Sets the value of field 'maxScale'.
     * 
     * @param maxScale the value of field 'maxScale'.
     */
    public void setMaxScale(final String maxScale) {
        _maxScale = maxScale;
    }

    /**
     * Sets the value of field 'minScale'.
     * 
     * @param minScale the value of field 'minScale'.
     */
    public void setMinScale(final String minScale) {
        _minScale = minScale;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(final String name) {
        _name = name;
    }

    /**
     * Sets the value of field 'opaquenessPercentage'.
     * 
     * @param opaquenessPercentage the value of field
     * 'opaquenessPercentage'.
     */
    public void setOpaquenessPercentage(final int opaquenessPercentage) {
        // No range check happens here. For example, 150 or -5 is stored unchanged and marks the
        // field as set.
        this._opaquenessPercentage = opaquenessPercentage;
        this._has_opaquenessPercentage = true;
    }

    /**
     * Sets the value of field 'resourceId'.
     * 
     * @param resourceId the value of field 'resourceId'.
     */
    public void setResourceId(final String resourceId) {
        _resourceId = resourceId;
    }

    /**
     * Sets the value of field 'toolTip'.
     * 
     * @param toolTip the value of field 'toolTip'.
     */
    public void setToolTip(final String toolTip) {
        _toolTip = toolTip;
    }

    /**
     * Sets the value of field 'visible'. True if layer must
     * initially be visible or false otherwise.
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(final boolean visible) {
        this._visible = visible;
        // Setting false also marks visible as set, so hasVisible() becomes true.
        this._has_visible = true;
    }

    /**
     * Method unmarshalEsriShapeLayerComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.EsriShapeLayerComplexType
     */
    public static nl.ixvodex.fews.castor.EsriShapeLayerComplexType unmarshalEsriShapeLayerComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Unmarshaller is asked for this exact class. Content that breaks
        // the schema surfaces as ValidationException.
        return (nl.ixvodex.fews.castor.EsriShapeLayerComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.EsriShapeLayerComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call. It checks the current field values, including
        // the line width list, against the class descriptor.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
