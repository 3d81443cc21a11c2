package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SubPlotVariableLineWidthComplexType.
 */
public class SubPlotVariableLineWidthComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _viewPermission;

    private java.util.ArrayList _visibilityGroupList;

    private LineElements _lineElements;

    private java.lang.String _markerColor;

    /**
     * A primitive int defaults to 0, so a 0 from the getter does not tell an explicit zero from an
     * unset value. Check hasLineWidthScaleFactor for that.
     */
    private int _lineWidthScaleFactor;

    /**
     * Only setLineWidthScaleFactor changes this flag, and it always sets it to true. Once set, the
     * factor counts as present for the life of the object.
     */
    private boolean _has_lineWidthScaleFactor;

    /**
     * The value, line width and line colour time series sets are independent of each other. Each
     * stays null until its setter is called.
     */
    private TimeSeriesSetComplexType _valueTimeSeriesSet;

    private TimeSeriesSetComplexType _lineWidthTimeSeriesSet;

    private TimeSeriesSetComplexType _lineColorTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public SubPlotVariableLineWidthComplexType() {
        super();
        // Only the visibility group list needs creating here. The other reference fields start as
        // null.
        _visibilityGroupList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addVisibilityGroup(final java.lang.String vVisibilityGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Appends the name as given. Duplicates and null are kept.
        _visibilityGroupList.add(vVisibilityGroup);
    }

    /**
     * 
     * 
     * @param index
     * @param vVisibilityGroup
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addVisibilityGroup(final int index, final java.lang.String vVisibilityGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size, and size appends. Later names move one place to the
        // right.
        _visibilityGroupList.add(index, vVisibilityGroup);
    }

    /**
     * Method clearVisibilityGroup.
     */
    public void clearVisibilityGroup() {
        _visibilityGroupList.clear();
    }

    /**
     * Method enumerateVisibilityGroup.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateVisibilityGroup() {
        // The enumeration walks the live list. Changing the list during the walk throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_visibilityGroupList.iterator());
    }

    /**
     * Returns the value of field 'lineColorTimeSeriesSet'.
     * 
     * @return the value of field 'LineColorTimeSeriesSet'.
     */
    public TimeSeriesSetComplexType getLineColorTimeSeriesSet() {
        return this._lineColorTimeSeriesSet;
    }

    /**
     * Returns the value of field 'lineElements'.
     * 
     * @return the value of field 'LineElements'.
     */
    public LineElements getLineElements() {
        return this._lineElements;
    }

    /**
     * Returns the value of field 'lineWidthScaleFactor'.
     * 
     * @return the value of field 'LineWidthScaleFactor'.
     */
    public int getLineWidthScaleFactor() {
        return this._lineWidthScaleFactor;
    }

    /**
     * Returns the value of field 'lineWidthTimeSeriesSet'.
     * 
     * @return the value of field 'LineWidthTimeSeriesSet'.
     */
    public TimeSeriesSetComplexType getLineWidthTimeSeriesSet() {
        return this._lineWidthTimeSeriesSet;
    }

    /**
     * Returns the value of field 'markerColor'.
     * 
     * @return the value of field 'MarkerColor'.
     */
    public java.lang.String getMarkerColor() {
        return this._markerColor;
    }

    /**
     * Returns the value of field 'valueTimeSeriesSet'.
     * 
     * @return the value of field 'ValueTimeSeriesSet'.
     */
    public TimeSeriesSetComplexType getValueTimeSeriesSet() {
        return this._valueTimeSeriesSet;
    }

    /**
     * Returns the value of field 'viewPermission'.
     * 
     * @return the value of field 'ViewPermission'.
     */
    public java.lang.String getViewPermission() {
        return this._viewPermission;
    }

    /**
     * Method getVisibilityGroup.
     * 
     * @param index
     * @return the value of the java.lang.String at the given
     * index
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public java.lang.String getVisibilityGroup(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _visibilityGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _visibilityGroupList.get(index);
    }

    /**
     * Method getVisibilityGroup. Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getVisibilityGroup() {
        // Builds a new array on every call, so edits to it never reach the stored list.
        int size = _visibilityGroupList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _visibilityGroupList.get(index);
        }
        return mArray;
    }

    /**
     * Method getVisibilityGroupCount.
     * 
     * @return the size of this collection
     */
    public int getVisibilityGroupCount() {
        return _visibilityGroupList.size();
    }

    /**
     * Method hasLineWidthScaleFactor.
     * 
     * @return true if LineWidthScaleFactor has been set
     */
    public boolean hasLineWidthScaleFactor() {
        return this._has_lineWidthScaleFactor;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException becomes false. Other exceptions from validation are not
            // caught.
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
     * @throws org.exolab.castor.xml.MarshalException if object
     * is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeVisibilityGroup.
     * 
     * @param vVisibilityGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeVisibilityGroup(final java.lang.String vVisibilityGroup) {
        // Removes only the first name equal to the argument.
        boolean removed = _visibilityGroupList.remove(vVisibilityGroup);
        return removed;
    }

    /**
     * Sets the value of field 'lineColorTimeSeriesSet'.
     * 
     * @param lineColorTimeSeriesSet the value of field
     * 'lineColorTimeSeriesSet'.
     */
    public void setLineColorTimeSeriesSet(final TimeSeriesSetComplexType lineColorTimeSeriesSet) {
        this._lineColorTimeSeriesSet = lineColorTimeSeriesSet;
    }

    /**
     * Sets the value of field 'lineElements'.
     * 
     * @param lineElements the value of field 'lineElements'.
     */
    public void setLineElements(final LineElements lineElements) {
        this._lineElements = lineElements;
    }

    /**
     * Sets the value of field 'lineWidthScaleFactor'.
     * 
     * @param lineWidthScaleFactor the value of field
     * 'lineWidthScaleFactor'.
     */
    public void setLineWidthScaleFactor(final int lineWidthScaleFactor) {
        // Setting any value, including 0, marks the factor as present.
        this._lineWidthScaleFactor = lineWidthScaleFactor;
        this._has_lineWidthScaleFactor = true;
    }

    /**
     * Sets the value of field 'lineWidthTimeSeriesSet'.
     * 
     * @param lineWidthTimeSeriesSet the value of field
     * 'lineWidthTimeSeriesSet'.
     */
    public void setLineWidthTimeSeriesSet(final TimeSeriesSetComplexType lineWidthTimeSeriesSet) {
        this._lineWidthTimeSeriesSet = lineWidthTimeSeriesSet;
    }

    /**
     * Sets the value of field 'markerColor'.
     * 
     * @param markerColor the value of field 'markerColor'.
     */
    public void setMarkerColor(final java.lang.String markerColor) {
        this._markerColor = markerColor;
    }

    /**
     * Sets the value of field 'valueTimeSeriesSet'.
     * 
     * @param valueTimeSeriesSet the value of field
     * 'valueTimeSeriesSet'.
     */
    public void setValueTimeSeriesSet(final TimeSeriesSetComplexType valueTimeSeriesSet) {
        this._valueTimeSeriesSet = valueTimeSeriesSet;
    }

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(final java.lang.String viewPermission) {
        // Stored as given. Null clears it.
        this._viewPermission = viewPermission;
    }

    /**
     * 
     * 
     * @param index
     * @param vVisibilityGroup
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setVisibilityGroup(final int index, final java.lang.String vVisibilityGroup)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _visibilityGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _visibilityGroupList.set(index, vVisibilityGroup);
    }

    /**
     * The list is cleared before the array length is read. A null array leaves no groups and then
     * throws NullPointerException.
     */
    public void setVisibilityGroup(final java.lang.String[] vVisibilityGroupArray) {
        //-- copy array
        _visibilityGroupList.clear();

        for (int i = 0; i < vVisibilityGroupArray.length; i++) {
                _visibilityGroupList.add(vVisibilityGroupArray[i]);
        }
    }

    /**
     * Method unmarshalSubPlotVariableLineWidthComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SubPlotVariableLineWidthComplexType
     */
    public static nl.ixvodex.fews.castor.SubPlotVariableLineWidthComplexType unmarshalSubPlotVariableLineWidthComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches because the target class is passed in explicitly.
        return (nl.ixvodex.fews.castor.SubPlotVariableLineWidthComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SubPlotVariableLineWidthComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
