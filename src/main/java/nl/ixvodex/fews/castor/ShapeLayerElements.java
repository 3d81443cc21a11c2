package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.castor.types.LinePatternEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ShapeLayerElements.
 */
public class ShapeLayerElements implements java.io.Serializable {
    private java.lang.String
            _maxScale;
    private java.lang.String
            _minScale;



    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private CharsetEnumStringType _charset;

    /**
     * Remains false until setVisible is called, and getVisible cannot tell "set to false" from
     * "never set"; use hasVisible for that.
     */
    private boolean _visible;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _has_visible;

    private ShapeLayerElementsChoice _shapeLayerElementsChoice;

    private ShapeLayerElementsSequence _shapeLayerElementsSequence;

    private String _toolTip;

    private ScaleRange _scaleRange;

    private ShapeLayerElementsChoice2 _shapeLayerElementsChoice2;

    private ShapeLayerElementsChoice3 _shapeLayerElementsChoice3;

    /**
     * Reads as 0 until set. As with the other primitives, check hasOpaquenessPercentage to tell an
     * explicit 0 from absence.
     */
    private int _opaquenessPercentage;

    /**
     * keeps track of state for field: _opaquenessPercentage
     */
    private boolean _has_opaquenessPercentage;

    private LinePatternEnumStringType _linePattern;

    /**
     * getLineDashLength returns this default even when hasLineDashLength is false. After
     * setLineDashLength(40) and then deleteLineDashLength(), the getter still returns 40, not 25.
     */
    private int _lineDashLength = 25;

    /**
     * keeps track of state for field: _lineDashLength
     */
    private boolean _has_lineDashLength;

    /**
     * Default returned while unset; deleteLineDotLength clears the flag but does not restore 3.
     */
    private int _lineDotLength = 3;

    /**
     * keeps track of state for field: _lineDotLength
     */
    private boolean _has_lineDotLength;

    /**
     * Default returned while unset; deleteLineGapLength clears the flag but does not restore 10.
     */
    private int _lineGapLength = 10;

    /**
     * keeps track of state for field: _lineGapLength
     */
    private boolean _has_lineGapLength;

    private ArrayList _lineWidthList;

    private ShapeLayerElementsChoice4 _shapeLayerElementsChoice4;

    private ShapeLayerElementsSequence2 _shapeLayerElementsSequence2;

    private ShapeLayerElementsSequence3 _shapeLayerElementsSequence3;


    //----------------/
    //- Constructors -/
    //----------------/

    public ShapeLayerElements() {
        super();
        // Created here so every list method can assume a non-null list, and a fresh object starts
        // with zero line widths.
        this._lineWidthList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vLineWidth
     */
    public void addLineWidth(final nl.ixvodex.fews.castor.LayerLineWidthComplexType vLineWidth)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null entries are accepted, because ArrayList permits them.
        this._lineWidthList.add(vLineWidth);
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
        // Inserts before the element now at index and shifts later ones right. Index may equal the
        // count to append, so on an empty list only 0 is accepted.
        this._lineWidthList.add(index, vLineWidth);
    }

    public void clearLineWidth() {
        this._lineWidthList.clear();
    }

    public void deleteLineDashLength() {
        // Only the flag changes; the stored number stays in the field and is still returned by the
        // getter.
        this._has_lineDashLength= false;
    }

    public void deleteLineDotLength() {
        this._has_lineDotLength= false;
    }

    public void deleteLineGapLength() {
        this._has_lineGapLength= false;
    }

    public void deleteOpaquenessPercentage() {
        this._has_opaquenessPercentage= false;
    }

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
        // Enumerates the live list, not a copy. Adding or removing line widths while enumerating
        // makes the ArrayList iterator fail with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._lineWidthList.iterator());
    }

    /**
     * Returns the value of field 'charset'.
     * 
     * @return the value of field 'Charset'.
     */
    public CharsetEnumStringType getCharset() {
        return this._charset;
    }

    /**
     * Returns the value of field 'lineDashLength'. The field
     * 'lineDashLength' has a default value of 25.
     * 
     * @return the value of field 'LineDashLength'.
     */
    public int getLineDashLength() {
        return this._lineDashLength;
    }

    /**
     * Returns the value of field 'lineDotLength'. The field
     * 'lineDotLength' has a default value of 3.
     * 
     * @return the value of field 'LineDotLength'.
     */
    public int getLineDotLength() {
        return this._lineDotLength;
    }

    /**
     * Returns the value of field 'lineGapLength'. The field
     * 'lineGapLength' has a default value of 10.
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
        return this._linePattern;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the LayerLineWidthComplexType at the
     * given index
     */
    public LayerLineWidthComplexType getLineWidth(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._lineWidthList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast fails with ClassCastException only if a non-LayerLineWidthComplexType got into
        // the raw list, which the typed add and set methods here do not allow.
        return (LayerLineWidthComplexType) _lineWidthList.get(index);
    }

    /**
     * Method getLineWidth.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public LayerLineWidthComplexType[] getLineWidth() {
        final int size = this._lineWidthList.size();
        // The array is new, so resizing or reordering it leaves the list unchanged. The elements
        // themselves are shared, not copied. An empty list yields a zero-length array, never null.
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
        return this._lineWidthList.size();
    }

    /**
     * Returns the value of field 'opaquenessPercentage'.
     * 
     * @return the value of field 'OpaquenessPercentage'.
     */
    public int getOpaquenessPercentage() {
        return this._opaquenessPercentage;
    }

    /**
     * Returns the value of field 'scaleRange'.
     * 
     * @return the value of field 'ScaleRange'.
     */
    public ScaleRange getScaleRange() {
        return this._scaleRange;
    }

    /**
     * Returns the value of field 'shapeLayerElementsChoice'.
     * 
     * @return the value of field 'ShapeLayerElementsChoice'.
     */
    public ShapeLayerElementsChoice getShapeLayerElementsChoice() {
        return this._shapeLayerElementsChoice;
    }

    /**
     * Returns the value of field 'shapeLayerElementsChoice2'.
     * 
     * @return the value of field 'ShapeLayerElementsChoice2'.
     */
    public ShapeLayerElementsChoice2 getShapeLayerElementsChoice2() {
        return this._shapeLayerElementsChoice2;
    }

    /**
     * Returns the value of field 'shapeLayerElementsChoice3'.
     * 
     * @return the value of field 'ShapeLayerElementsChoice3'.
     */
    public ShapeLayerElementsChoice3 getShapeLayerElementsChoice3() {
        return this._shapeLayerElementsChoice3;
    }

    /**
     * Returns the value of field 'shapeLayerElementsChoice4'.
     * 
     * @return the value of field 'ShapeLayerElementsChoice4'.
     */
    public ShapeLayerElementsChoice4 getShapeLayerElementsChoice4() {
        return this._shapeLayerElementsChoice4;
    }

    /**
     * Returns the value of field 'shapeLayerElementsSequence'.
     * 
     * @return the value of field 'ShapeLayerElementsSequence'.
     */
    public ShapeLayerElementsSequence getShapeLayerElementsSequence() {
        return this._shapeLayerElementsSequence;
    }

    /**
     * Returns the value of field 'shapeLayerElementsSequence2'.
     * 
     * @return the value of field 'ShapeLayerElementsSequence2'.
     */
    public ShapeLayerElementsSequence2 getShapeLayerElementsSequence2() {
        return this._shapeLayerElementsSequence2;
    }

    /**
     * Returns the value of field 'shapeLayerElementsSequence3'.
     * 
     * @return the value of field 'ShapeLayerElementsSequence3'.
     */
    public ShapeLayerElementsSequence3 getShapeLayerElementsSequence3() {
        return this._shapeLayerElementsSequence3;
    }

    /**
     * Returns the value of field 'toolTip'.
     * 
     * @return the value of field 'ToolTip'.
     */
    public String getToolTip() {
        return this._toolTip;
    }

    /**
     * Returns the value of field 'visible'.
     * 
     * @return the value of field 'Visible'.
     */
    public boolean getVisible() {
        // Returns false when nothing was set; combine with hasVisible to know whether the value
        // came from input.
        return this._visible;
    }

    /**
     * Method hasLineDashLength.
     * 
     * @return true if LineDashLength has been set
     */
    public boolean hasLineDashLength() {
        return this._has_lineDashLength;
    }

    /**
     * Method hasLineDotLength.
     * 
     * @return true if LineDotLength has been set
     */
    public boolean hasLineDotLength() {
        return this._has_lineDotLength;
    }

    /**
     * Method hasLineGapLength.
     * 
     * @return true if LineGapLength has been set
     */
    public boolean hasLineGapLength() {
        return this._has_lineGapLength;
    }

    /**
     * Method hasOpaquenessPercentage.
     * 
     * @return true if OpaquenessPercentage has been set
     */
    public boolean hasOpaquenessPercentage() {
        return this._has_opaquenessPercentage;
    }

    /**
     * Method hasVisible.
     * 
     * @return true if Visible has been set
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
        try {
            // Validation is delegated to Castor's Validator and the class descriptor, so the
            // schema rules are not spelled out in this class.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException is turned into false; any other runtime exception from
            // validation propagates to the caller.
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
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor finds the element name, namespace and field order through the class descriptor,
        // not through this method.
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
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeLineWidth.
     * 
     * @param vLineWidth
     * @return true if the object was removed from the collection.
     */
    public boolean removeLineWidth(final nl.ixvodex.fews.castor.LayerLineWidthComplexType vLineWidth) {
        // Removes only the first entry equal to vLineWidth by equals(). Returns false and leaves
        // the list unchanged when there is no match.
        boolean removed = _lineWidthList.remove(vLineWidth);
        return removed;
    }

    /**
     * Sets the value of field 'charset'.
     * 
     * @param charset the value of field 'charset'.
     */
    public void setCharset(final CharsetEnumStringType charset) {
        this._charset = charset;
    }

    /**
     * Sets the value of field 'lineDashLength'. The field
     * 'lineDashLength' has a default value of 25.
     * 
     * @param lineDashLength the value of field 'lineDashLength'.
     */
    public void setLineDashLength(final int lineDashLength) {
        this._lineDashLength = lineDashLength;
        this._has_lineDashLength = true;
    }

    /**
     * Sets the value of field 'lineDotLength'. The field
     * 'lineDotLength' has a default value of 3.
     * 
     * @param lineDotLength the value of field 'lineDotLength'.
     */
    public void setLineDotLength(final int lineDotLength) {
        this._lineDotLength = lineDotLength;
        this._has_lineDotLength = true;
    }

    /**
     * Sets the value of field 'lineGapLength'. The field
     * 'lineGapLength' has a default value of 10.
     * 
     * @param lineGapLength the value of field 'lineGapLength'.
     */
    public void setLineGapLength(final int lineGapLength) {
        this._lineGapLength = lineGapLength;
        this._has_lineGapLength = true;
    }

    /**
     * Sets the value of field 'linePattern'.
     * 
     * @param linePattern the value of field 'linePattern'.
     */
    public void setLinePattern(final LinePatternEnumStringType linePattern) {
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
    public void setLineWidth(final int index, final nl.ixvodex.fews.castor.LayerLineWidthComplexType vLineWidth)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._lineWidthList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the count is unchanged.
        this._lineWidthList.set(index, vLineWidth);
    }

    /**
     * 
     * 
     * @param vLineWidthArray
     */
    public void setLineWidth(final nl.ixvodex.fews.castor.LayerLineWidthComplexType[] vLineWidthArray) {
        //-- copy array
        _lineWidthList.clear();

        // The list is cleared before the array is read. Passing null therefore empties the list
        // and then throws NullPointerException. Passing an empty array leaves zero line widths.
        for (int i = 0; i < vLineWidthArray.length; i++) {
                this._lineWidthList.add(vLineWidthArray[i]);
        }
    }

    /**
     * Sets the value of field 'opaquenessPercentage'.
     * 
     * @param opaquenessPercentage the value of field
     * 'opaquenessPercentage'.
     */
    public void setOpaquenessPercentage(final int opaquenessPercentage) {
        this._opaquenessPercentage = opaquenessPercentage;
        this._has_opaquenessPercentage = true;
    }

    /**
     * Sets the value of field 'scaleRange'.
     * 
     * @param scaleRange the value of field 'scaleRange'.
     */
    public void setScaleRange(final ScaleRange scaleRange) {
        this._scaleRange = scaleRange;
    }

    /**
     * Sets the value of field 'shapeLayerElementsChoice'.
     * 
     * @param shapeLayerElementsChoice the value of field
     * 'shapeLayerElementsChoice'.
     */
    public void setShapeLayerElementsChoice(final ShapeLayerElementsChoice shapeLayerElementsChoice) {
        this._shapeLayerElementsChoice = shapeLayerElementsChoice;
    }

    /**
     * Sets the value of field 'shapeLayerElementsChoice2'.
     * 
     * @param shapeLayerElementsChoice2 the value of field
     * 'shapeLayerElementsChoice2'.
     */
    public void setShapeLayerElementsChoice2(final ShapeLayerElementsChoice2 shapeLayerElementsChoice2) {
        this._shapeLayerElementsChoice2 = shapeLayerElementsChoice2;
    }

    /**
     * Sets the value of field 'shapeLayerElementsChoice3'.
     * 
     * @param shapeLayerElementsChoice3 the value of field
     * 'shapeLayerElementsChoice3'.
     */
    public void setShapeLayerElementsChoice3(final ShapeLayerElementsChoice3 shapeLayerElementsChoice3) {
        this._shapeLayerElementsChoice3 = shapeLayerElementsChoice3;
    }

    /**
     * Sets the value of field 'shapeLayerElementsChoice4'.
     * 
     * @param shapeLayerElementsChoice4 the value of field
     * 'shapeLayerElementsChoice4'.
     */
    public void setShapeLayerElementsChoice4(final ShapeLayerElementsChoice4 shapeLayerElementsChoice4) {
        this._shapeLayerElementsChoice4 = shapeLayerElementsChoice4;
    }

    /**
     * Sets the value of field 'shapeLayerElementsSequence'.
     * 
     * @param shapeLayerElementsSequence the value of field
     * 'shapeLayerElementsSequence'.
     */
    public void setShapeLayerElementsSequence(final ShapeLayerElementsSequence shapeLayerElementsSequence) {
        this._shapeLayerElementsSequence = shapeLayerElementsSequence;
    }

    /**
     * Sets the value of field 'shapeLayerElementsSequence2'.
     * 
     * @param shapeLayerElementsSequence2 the value of field
     * 'shapeLayerElementsSequence2'.
     */
    public void setShapeLayerElementsSequence2(final ShapeLayerElementsSequence2 shapeLayerElementsSequence2) {
        this._shapeLayerElementsSequence2 = shapeLayerElementsSequence2;
    }

    /**
     * Sets the value of field 'shapeLayerElementsSequence3'.
     * 
     * @param shapeLayerElementsSequence3 the value of field
     * 'shapeLayerElementsSequence3'.
     */
    public void setShapeLayerElementsSequence3(final ShapeLayerElementsSequence3 shapeLayerElementsSequence3) {
        this._shapeLayerElementsSequence3 = shapeLayerElementsSequence3;
    }

    /**
     * Sets the value of field 'toolTip'.
     * 
     * @param toolTip the value of field 'toolTip'.
     */
    public void setToolTip(final String toolTip) {
        this._toolTip = toolTip;
    }

    /**
     * Sets the value of field 'visible'.
     * 
     * @param visible the value of field 'visible'.
     */
    public void setVisible(final boolean visible) {
        this._visible = visible;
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
    public static nl.ixvodex.fews.castor.ShapeLayerElements unmarshalShapeLayerElements(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the instance through this type's descriptor, and the cast relies on it
        // returning a ShapeLayerElements.
        return (nl.ixvodex.fews.castor.ShapeLayerElements) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ShapeLayerElements.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no validation state is kept between calls.
        Validator validator = new Validator();
        validator.validate(this);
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

}
