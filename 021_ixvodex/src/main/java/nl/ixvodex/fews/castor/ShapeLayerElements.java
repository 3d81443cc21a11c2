package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.castor.types.LinePatternEnumStringType;

/**
 * Class ShapeLayerElements.
 *
 */
public class ShapeLayerElements implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/

    /** The charset with which the dbf-files are read */
    private CharsetEnumStringType _charset;

    /** Whether the layer are initialy visible */
    private boolean _visible;

    /** keeps track of state for field: _visible */
    private boolean _has_visible;

    /** Tooltip for layer */
    private java.lang.String
            _toolTip;

    /** Minimum scale to show layer */
    private java.lang.String
            _minScale;

    /** Maximum scale to show layer */
    private java.lang.String
            _maxScale;

    /**
     * Null until set or unmarshaled. This class does not require it to be present.
     */
    private ShapeLayerElementsChoice
            _shapeLayerElementsChoice;

    /**
     * Null until set or unmarshaled. It is independent of the first choice field.
     */
    private ShapeLayerElementsChoice2
            _shapeLayerElementsChoice2;

    /**
     * Alphachannel (percentage of opaqueness: 0 is transparent, 100
     *  is no transparency)
     *
     */
    private int _opaquenessPercentage;

    /**
     * keeps track of state for field: _opaquenessPercentage
     *
     */
    private boolean _has_opaquenessPercentage;

    /**
     * The specified line pattern from solid line, dashed,dotted line,
     *  dashed-dotted line, dashed-double-dotted line
     *
     */
    private LinePatternEnumStringType _linePattern;

    /**
     * Length of dash pattern for dashed, dashed-dotted and
     *  dashed-double dotted patterns
     *
     */
    private int _lineDashLength = 25;

    /**
     * keeps track of state for field: _lineDashLength
     *
     */
    private boolean _has_lineDashLength;

    /**
     * Length of dot pattern for dotted, dashed-dotted and
     *  dashed-double dotted patterns
     *
     */
    private int _lineDotLength = 3;

    /**
     * keeps track of state for field: _lineDotLength
     *
     */
    private boolean _has_lineDotLength;

    /**
     * Length of gap pattern for dotted, dashed-dotted and
     *  dashed-double dotted patterns
     *
     */
    private int _lineGapLength = 10;

    /**
     * keeps track of state for field: _lineGapLength
     *
     */
    private boolean _has_lineGapLength;

    /** Field _lineWidthList */
    private java.util.ArrayList _lineWidthList;

    /**
     * Null until set or unmarshaled.
     */
    private ShapeLayerElementsChoice3
            _shapeLayerElementsChoice3;

    /**
     * Null until set or unmarshaled.
     */
    private ShapeLayerElementsSequence
            _shapeLayerElementsSequence;

    //----------------/
    //- Constructors -/
    //----------------/

    public ShapeLayerElements()
    {
        super();
        // Only the line width list is created up front. Other object fields start null, and
        // primitives start at their initializer or the Java default.
        this._lineWidthList = new java.util.ArrayList();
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
    public void addLineWidth(
            LayerLineWidthComplexType vLineWidth)
            throws java.lang.IndexOutOfBoundsException
    {
        // Appends in order. Null and duplicates are accepted.
        _lineWidthList.add(vLineWidth);
    }

    /**
     *
     *
     * @param vLineWidth
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addLineWidth(
            int index,
            LayerLineWidthComplexType vLineWidth)
            throws java.lang.IndexOutOfBoundsException
    {
        // Inserts and shifts later widths right. The index may equal the count; outside 0..count
        // the list throws.
        this._lineWidthList.add(index, vLineWidth);
    }

    /**
     * Method clearLineWidth.
     */
    public void clearLineWidth()
    {
        this._lineWidthList.clear();
    }

    /**
     * Primitive fields cannot be null, so presence is kept in a separate flag. This clears only
     * the flag: after setLineDashLength(40) and this call, getLineDashLength() still returns 40
     * while hasLineDashLength() is false.
     */
    public void deleteLineDashLength()
    {
        this._has_lineDashLength= false;
    }

    /**
     * Clears only the presence flag. The stored dot length stays readable.
     */
    public void deleteLineDotLength()
    {
        this._has_lineDotLength= false;
    }

    /**
     * Clears only the presence flag. The stored gap length stays readable.
     */
    public void deleteLineGapLength()
    {
        this._has_lineGapLength= false;
    }

    /**
     * Clears only the presence flag. The stored percentage stays readable.
     */
    public void deleteOpaquenessPercentage()
    {
        this._has_opaquenessPercentage= false;
    }

    /**
     * Clears only the presence flag. The stored visibility stays readable.
     */
    public void deleteVisible()
    {
        this._has_visible= false;
    }

    /**
     * Method enumerateLineWidth.
     *
     * @return an Enumeration over all
     * 'nl.ixvodex.fews.castor.LayerLineWidthComplexType' elements
     */
    public java.util.Enumeration enumerateLineWidth()
    {
        // The enumeration walks the live list. Changing the list while enumerating makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(
                _lineWidthList.iterator());
    }

    /**
     * Returns the value of field 'charset'. The field 'charset'
     * has the following description: The charset with which the
     * dbf-files are read
     *
     *
     * @return the value of field 'charset'.
     */
    public CharsetEnumStringType getCharset()
    {
        return this._charset;
    }

    /**
     * Returns the value of field 'lineDashLength'. The field
     * 'lineDashLength' has the following description: Length of
     * dash pattern for dashed, dashed-dotted and dashed-double
     *  dotted patterns
     *
     *
     * @return the value of field 'lineDashLength'.
     */
    public int getLineDashLength()
    {
        // Returns 25 on a new instance even though hasLineDashLength() is false. Use the has
        // method to tell a set value from the default.
        return this._lineDashLength;
    }

    /**
     * Returns the value of field 'lineDotLength'. The field
     * 'lineDotLength' has the following description: Length of dot
     * pattern for dotted, dashed-dotted and dashed-double dotted
     * patterns
     *
     *
     * @return the value of field 'lineDotLength'.
     */
    public int getLineDotLength()
    {
        // Returns the default 3 until set. Check hasLineDotLength() to tell the two apart.
        return this._lineDotLength;
    }

    /**
     * Returns the value of field 'lineGapLength'. The field
     * 'lineGapLength' has the following description: Length of gap
     * pattern for dotted, dashed-dotted and dashed-double dotted
     * patterns
     *
     *
     * @return the value of field 'lineGapLength'.
     */
    public int getLineGapLength()
    {
        // Returns the default 10 until set. Check hasLineGapLength() to tell the two apart.
        return this._lineGapLength;
    }

    /**
     * Returns the value of field 'linePattern'. The field
     * 'linePattern' has the following description: The specified
     * line pattern from solid line, dashed,dotted line,
     *  dashed-dotted line, dashed-double-dotted line
     *
     *
     * @return the value of field 'linePattern'.
     */
    public LinePatternEnumStringType getLinePattern()
    {
        return this._linePattern;
    }

    /**
     * Method getLineWidth.
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * 'nl.ixvodex.fews.castor.LayerLineWidthComplexType' at the
     * given index
     */
    public LayerLineWidthComplexType getLineWidth(
            int index)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _lineWidthList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because only LayerLineWidthComplexType can be added here.
        return (LayerLineWidthComplexType) _lineWidthList.get(index);
    }

    /**
     * Returns the contents of the collection in an Array.
     *
     * @return this collection as an Array
     */
    public LayerLineWidthComplexType[] getLineWidth()
    {
        int size = this._lineWidthList.size();
        // A new array is built on each call. An empty list gives a zero-length array, and the
        // width objects are shared with the list.
        LayerLineWidthComplexType[] mArray = new LayerLineWidthComplexType[size];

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
    public int getLineWidthCount()
    {
        return this._lineWidthList.size();
    }

    /**
     * Returns the value of field 'maxScale'. The field 'maxScale'
     * has the following description: Maximum scale to show layer
     *
     *
     * @return the value of field 'maxScale'.
     */
    public java.lang.String getMaxScale()
    {
        // Kept as text. It is not parsed as a number here, and nothing compares it with minScale.
        return this._maxScale;
    }

    /**
     * Returns the value of field 'minScale'. The field 'minScale'
     * has the following description: Minimum scale to show layer
     *
     *
     * @return the value of field 'minScale'.
     */
    public java.lang.String getMinScale()
    {
        return this._minScale;
    }

    /**
     * Returns the value of field 'opaquenessPercentage'. The field
     * 'opaquenessPercentage' has the following description:
     * Alphachannel (percentage of opaqueness: 0 is transparent, 100
     *  is no transparency)
     *
     *
     * @return the value of field 'opaquenessPercentage'.
     */
    public int getOpaquenessPercentage()
    {
        // Returns 0 on a new instance, which the description reads as fully transparent.
        // hasOpaquenessPercentage() tells whether it was actually set.
        return this._opaquenessPercentage;
    }

    /**
     * Returns the value of field 'shapeLayerElementsChoice'.
     *
     *
     * @return the value of field 'shapeLayerElementsChoice'.
     */
    public ShapeLayerElementsChoice getShapeLayerElementsChoice()
    {
        return this._shapeLayerElementsChoice;
    }

    /**
     * Returns the value of field 'shapeLayerElementsChoice2'.
     *
     *
     * @return the value of field 'shapeLayerElementsChoice2'.
     */
    public ShapeLayerElementsChoice2 getShapeLayerElementsChoice2()
    {
        return this._shapeLayerElementsChoice2;
    }

    /**
     * Returns the value of field 'shapeLayerElementsChoice3'.
     *
     *
     * @return the value of field 'shapeLayerElementsChoice3'.
     */
    public ShapeLayerElementsChoice3 getShapeLayerElementsChoice3()
    {
        return this._shapeLayerElementsChoice3;
    }

    /**
     * Returns the value of field 'shapeLayerElementsSequence'.
     *
     *
     * @return the value of field 'shapeLayerElementsSequence'.
     */
    public ShapeLayerElementsSequence getShapeLayerElementsSequence()
    {
        return this._shapeLayerElementsSequence;
    }

    /**
     * Returns the value of field 'toolTip'. The field 'toolTip'
     * has the following description: Tooltip for layer
     *
     *
     * @return the value of field 'toolTip'.
     */
    public java.lang.String getToolTip()
    {
        return this._toolTip;
    }

    /**
     * Returns the value of field 'visible'. The field 'visible' has
     * the following description: Whether the layer are initialy
     * visible
     *
     *
     * @return the value of field 'visible'.
     */
    public boolean getVisible()
    {
        // Returns false on a new instance, not only when explicitly set to false.
        return this._visible;
    }

    /**
     * Method hasLineDashLength.
     *
     * @return true if at least one LineDashLength has been added
     */
    public boolean hasLineDashLength()
    {
        // True once setLineDashLength has run, until deleteLineDashLength is called. It tells that
        // a value was set, not how many.
        return this._has_lineDashLength;
    }

    /**
     * Method hasLineDotLength.
     *
     * @return true if at least one LineDotLength has been added
     */
    public boolean hasLineDotLength()
    {
        return this._has_lineDotLength;
    }

    /**
     * Method hasLineGapLength.
     *
     * @return true if at least one LineGapLength has been added
     */
    public boolean hasLineGapLength()
    {
        return this._has_lineGapLength;
    }

    /**
     * Method hasOpaquenessPercentage.
     *
     * @return true if at least one OpaquenessPercentage has been
     * added
     */
    public boolean hasOpaquenessPercentage()
    {
        return this._has_opaquenessPercentage;
    }

    /**
     * Method hasVisible.
     *
     * @return true if at least one Visible has been added
     */
    public boolean hasVisible()
    {
        return this._has_visible;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            // A validation failure becomes false and its message is lost.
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
            java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        // Castor marshals through this class's descriptor. The declared ValidationException
        // surfaces for an invalid instance.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
            org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeLineWidth.
     *
     * @param vLineWidth
     * @return true if the object was removed from the collection.
     */
    public boolean removeLineWidth(
            LayerLineWidthComplexType vLineWidth)
    {
        // Removes only the first width equal to the argument by its equals.
        boolean removed = _lineWidthList.remove(vLineWidth);
        return removed;
    }

    /**
     * Sets the value of field 'charset'. The field 'charset' has
     * the following description: The charset with which the
     * dbf-files are read
     *
     *
     * @param charset
     * the value of field 'charset'.
     */
    public void setCharset(
            CharsetEnumStringType charset)
    {
        // Null is accepted and clears the charset.
        this._charset = charset;
    }

    /**
     * Sets the value of field 'lineDashLength'. The field
     * 'lineDashLength' has the following description: Length of
     * dash pattern for dashed, dashed-dotted and dashed-double
     *  dotted patterns
     *
     *
     * @param lineDashLength
     * the value of field 'lineDashLength'.
     */
    public void setLineDashLength(
            int lineDashLength)
    {
        this._lineDashLength = lineDashLength;
        // The value and the flag change together. Explicitly setting the default 25 still marks
        // the dash length as present.
        this._has_lineDashLength = true;
    }

    /**
     * Sets the value of field 'lineDotLength'. The field
     * 'lineDotLength' has the following description: Length of dot
     * pattern for dotted, dashed-dotted and dashed-double dotted
     * patterns
     *
     *
     * @param lineDotLength
     * the value of field 'lineDotLength'.
     */
    public void setLineDotLength(
            int lineDotLength)
    {
        this._lineDotLength = lineDotLength;
        // Marks the value as present, even when it equals the default 3.
        this._has_lineDotLength = true;
    }

    /**
     * Sets the value of field 'lineGapLength'. The field
     * 'lineGapLength' has the following description: Length of gap
     * pattern for dotted, dashed-dotted and dashed-double dotted
     * patterns
     *
     *
     * @param lineGapLength
     * the value of field 'lineGapLength'.
     */
    public void setLineGapLength(
            int lineGapLength)
    {
        this._lineGapLength = lineGapLength;
        // Marks the value as present, even when it equals the default 10.
        this._has_lineGapLength = true;
    }

    /**
     * Sets the value of field 'linePattern'. The field
     * 'linePattern' has the following description: The specified
     * line pattern from solid line, dashed,dotted line,
     *  dashed-dotted line, dashed-double-dotted line
     *
     *
     * @param linePattern
     * the value of field 'linePattern'.
     */
    public void setLinePattern(
            LinePatternEnumStringType linePattern)
    {
        this._linePattern = linePattern;
    }

    /**
     *
     *
     * @param index
     * @param vLineWidth
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setLineWidth(
            int index,
            LayerLineWidthComplexType vLineWidth)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _lineWidthList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Overwrites the width at index. The old value is discarded.
        _lineWidthList.set(index, vLineWidth);
    }

    /**
     *
     *
     * @param lineWidthArray
     */
    public void setLineWidth(
            LayerLineWidthComplexType[] lineWidthArray)
    {
        //-- copy array
        _lineWidthList.clear();

        // The list is cleared before copying, so a null array throws here and leaves no widths.
        for (int i = 0; i < lineWidthArray.length; i++) {
            this._lineWidthList.add(lineWidthArray[i]);
        }
    }

    /**
     * Sets the value of field 'maxScale'. The field 'maxScale' has
     * the following description: Maximum scale to show layer
     *
     *
     * @param maxScale
     * the value of field 'maxScale'.
     */
    public void setMaxScale(
            java.lang.String maxScale)
    {
        this._maxScale = maxScale;
    }

    /**
     * Sets the value of field 'minScale'. The field 'minScale' has
     * the following description: Minimum scale to show layer
     *
     *
     * @param minScale
     * the value of field 'minScale'.
     */
    public void setMinScale(
            java.lang.String minScale)
    {
        this._minScale = minScale;
    }

    /**
     * Sets the value of field 'opaquenessPercentage'. The field
     * 'opaquenessPercentage' has the following description:
     * Alphachannel (percentage of opaqueness: 0 is transparent, 100
     *  is no transparency)
     *
     *
     * @param opaquenessPercentage
     * the value of field 'opaquenessPercentage'.
     */
    public void setOpaquenessPercentage(
            int opaquenessPercentage)
    {
        this._opaquenessPercentage = opaquenessPercentage;
        // The 0 to 100 range from the description is not enforced. For example, 150 or -5 is
        // stored as given and flagged as present.
        this._has_opaquenessPercentage = true;
    }

    /**
     * Sets the value of field 'shapeLayerElementsChoice'.
     *
     *
     * @param shapeLayerElementsChoice
     * the value of field 'shapeLayerElementsChoice'.
     */
    public void setShapeLayerElementsChoice(
            ShapeLayerElementsChoice shapeLayerElementsChoice)
    {
        this._shapeLayerElementsChoice = shapeLayerElementsChoice;
    }

    /**
     * Sets the value of field 'shapeLayerElementsChoice2'.
     *
     *
     * @param shapeLayerElementsChoice2
     * the value of field 'shapeLayerElementsChoice2'.
     */
    public void setShapeLayerElementsChoice2(
            ShapeLayerElementsChoice2 shapeLayerElementsChoice2)
    {
        this._shapeLayerElementsChoice2 = shapeLayerElementsChoice2;
    }

    /**
     * Sets the value of field 'shapeLayerElementsChoice3'.
     *
     *
     * @param shapeLayerElementsChoice3
     * the value of field 'shapeLayerElementsChoice3'.
     */
    public void setShapeLayerElementsChoice3(
            ShapeLayerElementsChoice3 shapeLayerElementsChoice3)
    {
        this._shapeLayerElementsChoice3 = shapeLayerElementsChoice3;
    }

    /**
     * Sets the value of field 'shapeLayerElementsSequence'.
     *
     *
     * @param shapeLayerElementsSequence
     * the value of field 'shapeLayerElementsSequence'.
     */
    public void setShapeLayerElementsSequence(
            ShapeLayerElementsSequence shapeLayerElementsSequence)
    {
        this._shapeLayerElementsSequence = shapeLayerElementsSequence;
    }

    /**
     * Sets the value of field 'toolTip'. The field 'toolTip' has
     * the following description: Tooltip for layer
     *
     *
     * @param toolTip
     * the value of field 'toolTip'.
     */
    public void setToolTip(
            java.lang.String toolTip)
    {
        this._toolTip = toolTip;
    }

    /**
     * Sets the value of field 'visible'. The field 'visible' has
     * the following description: Whether the layer are initialy
     * visible
     *
     *
     * @param visible
     * the value of field 'visible'.
     */
    public void setVisible(
            boolean visible)
    {
        this._visible = visible;
        // Marks visibility as present, so a later false is told apart from the unset default.
        this._has_visible = true;
    }

    /**
     * Method unmarshalShapeLayerElements.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ShapeLayerElements
     */
    public static ShapeLayerElements unmarshalShapeLayerElements(
            java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException,
                   org.exolab.castor.xml.ValidationException
    {
        // Returns a new instance built from the reader's XML, or throws if it does not map to this
        // type.
        return (ShapeLayerElements)
                org.exolab.castor.xml.Unmarshaller.unmarshal(
                        ShapeLayerElements.class,
                        reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made per call and checks against the class descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
