package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SubPlotLineComplexType.
 */
public class SubPlotLineComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _viewPermission;

    /**
     * Raw list of visibility group strings. Only the String-typed add and set methods keep it that
     * way, which the casts in the getters depend on.
     */
    private java.util.ArrayList _visibilityGroupList;

    private LineElements _lineElements;

    /**
     * Raw list that relies on the typed methods in the same way, here for
     * DescriptiveStatisticalFunctionComplexType.
     */
    private java.util.ArrayList _descriptiveFunctionList;

    private TimeSeriesSetComplexType _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public SubPlotLineComplexType() {
        super();
        // Both lists are created here. An object with no groups or functions reports a count of 0
        // and gives empty arrays, never null.
        _visibilityGroupList = new ArrayList();
        _descriptiveFunctionList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addDescriptiveFunction(final DescriptiveStatisticalFunctionComplexType vDescriptiveFunction)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are accepted.
        _descriptiveFunctionList.add(vDescriptiveFunction);
    }

    /**
     * 
     * 
     * @param index
     * @param vDescriptiveFunction
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addDescriptiveFunction(final int index, final DescriptiveStatisticalFunctionComplexType vDescriptiveFunction)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size, and size appends. Later elements move one place to the
        // right.
        _descriptiveFunctionList.add(index, vDescriptiveFunction);
    }

    public void addVisibilityGroup(final java.lang.String vVisibilityGroup)
    throws java.lang.IndexOutOfBoundsException {
        // Appends the group name as given. The same name may be added more than once.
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
        // Valid indexes run from 0 to size, and size appends.
        _visibilityGroupList.add(index, vVisibilityGroup);
    }

    /**
     * Method clearDescriptiveFunction.
     */
    public void clearDescriptiveFunction() {
        _descriptiveFunctionList.clear();
    }

    /**
     * Method clearVisibilityGroup.
     */
    public void clearVisibilityGroup() {
        _visibilityGroupList.clear();
    }

    /**
     * Method enumerateDescriptiveFunction.
     * 
     * @return an Enumeration over all
     * DescriptiveStatisticalFunctionComplexType elements
     */
    public java.util.Enumeration enumerateDescriptiveFunction() {
        // The enumeration is backed by the live list. Changing the list during the walk throws
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_descriptiveFunctionList.iterator());
    }

    /**
     * Method enumerateVisibilityGroup.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateVisibilityGroup() {
        // Also backed by the live list, with the same rule for changes during the walk.
        return new org.exolab.castor.util.IteratorEnumeration(_visibilityGroupList.iterator());
    }

    /**
     * Returns the value of field 'descriptiveFunction'.
     * 
     * @param index
     * @return the value of field 'DescriptiveFunction'.
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public DescriptiveStatisticalFunctionComplexType getDescriptiveFunction(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _descriptiveFunctionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (DescriptiveStatisticalFunctionComplexType) _descriptiveFunctionList.get(index);
    }

    /**
     * Returns the value of field 'descriptiveFunction'.
     * 
     * @return the value of field 'DescriptiveFunction'.
     */
    public DescriptiveStatisticalFunctionComplexType[] getDescriptiveFunction() {
        // Builds a new array on every call. The function objects in it are shared with the list.
        int size = _descriptiveFunctionList.size();
        DescriptiveStatisticalFunctionComplexType[] mArray = new DescriptiveStatisticalFunctionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (DescriptiveStatisticalFunctionComplexType) _descriptiveFunctionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDescriptiveFunctionCount.
     * 
     * @return the size of this collection
     */
    public int getDescriptiveFunctionCount() {
        return _descriptiveFunctionList.size();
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
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public TimeSeriesSetComplexType getTimeSeriesSet() {
        return this._timeSeriesSet;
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
        // Builds a new array on every call, so changing it has no effect on the stored groups.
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
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false. Any other exception from validation still
        // propagates.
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
     * Method removeDescriptiveFunction.
     * 
     * @param vDescriptiveFunction
     * @return true if the object was removed from the collection.
     */
    public boolean removeDescriptiveFunction(final DescriptiveStatisticalFunctionComplexType vDescriptiveFunction) {
        // Removes the first element equal to the argument. Later duplicates remain.
        boolean removed = _descriptiveFunctionList.remove(vDescriptiveFunction);
        return removed;
    }

    /**
     * Method removeVisibilityGroup.
     * 
     * @param vVisibilityGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeVisibilityGroup(final java.lang.String vVisibilityGroup) {
        // Uses String equality and removes only the first matching name.
        boolean removed = _visibilityGroupList.remove(vVisibilityGroup);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vDescriptiveFunction
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setDescriptiveFunction(final int index, final DescriptiveStatisticalFunctionComplexType vDescriptiveFunction)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _descriptiveFunctionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _descriptiveFunctionList.set(index, vDescriptiveFunction);
    }

    /**
     * Clears before reading the array length. A null array therefore leaves the list empty and
     * then throws NullPointerException.
     */
    public void setDescriptiveFunction(final DescriptiveStatisticalFunctionComplexType[] vDescriptiveFunctionArray) {
        //-- copy array
        _descriptiveFunctionList.clear();

        for (int i = 0; i < vDescriptiveFunctionArray.length; i++) {
                _descriptiveFunctionList.add(vDescriptiveFunctionArray[i]);
        }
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
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(final TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(final java.lang.String viewPermission) {
        // Stored as given. Passing null clears the permission.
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
     * Replaces all groups with the array contents in order. A null array empties the list before
     * the NullPointerException.
     */
    public void setVisibilityGroup(final java.lang.String[] vVisibilityGroupArray) {
        //-- copy array
        _visibilityGroupList.clear();

        for (int i = 0; i < vVisibilityGroupArray.length; i++) {
                _visibilityGroupList.add(vVisibilityGroupArray[i]);
        }
    }

    /**
     * Method unmarshalSubPlotLineComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SubPlotLineComplexType
     */
    public static nl.ixvodex.fews.castor.SubPlotLineComplexType unmarshalSubPlotLineComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches because the target class is passed to the unmarshaller explicitly.
        return (nl.ixvodex.fews.castor.SubPlotLineComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SubPlotLineComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made for each call, so no state carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
