package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class SubPlotComplexTypeSequenceItem.
 */
public class SubPlotComplexTypeSequenceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private LineElements _lineElements;

    /**
     * Raw list, so only the typed add and set methods keep every element a
     * DescriptiveStatisticalFunctionComplexType. The casts in the getters depend on that.
     */
    private java.util.ArrayList _descriptiveFunctionList;

    private TimeSeriesSetComplexType _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public SubPlotComplexTypeSequenceItem() {
        super();
        // The list is created here so the accessors never meet a null list. An item with no
        // functions has a count of 0 and gives back an empty array.
        _descriptiveFunctionList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addDescriptiveFunction(final DescriptiveStatisticalFunctionComplexType vDescriptiveFunction)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are accepted as given.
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
        // ArrayList accepts any index from 0 to size, and size appends. Elements at and after the
        // index move one place to the right.
        _descriptiveFunctionList.add(index, vDescriptiveFunction);
    }

    /**
     * Method clearDescriptiveFunction.
     */
    public void clearDescriptiveFunction() {
        _descriptiveFunctionList.clear();
    }

    /**
     * Method enumerateDescriptiveFunction.
     * 
     * @return an Enumeration over all
     * DescriptiveStatisticalFunctionComplexType elements
     */
    public java.util.Enumeration enumerateDescriptiveFunction() {
        // The enumeration walks the live list. Adding or removing through this object during the
        // walk makes the underlying iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_descriptiveFunctionList.iterator());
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
        // Builds a new array on every call, so reordering it leaves the list alone. Its elements
        // are the same objects the list holds, though.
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
     * Method removeDescriptiveFunction.
     * 
     * @param vDescriptiveFunction
     * @return true if the object was removed from the collection.
     */
    public boolean removeDescriptiveFunction(final DescriptiveStatisticalFunctionComplexType vDescriptiveFunction) {
        // Removes only the first element equal to the argument. Any later duplicates stay.
        boolean removed = _descriptiveFunctionList.remove(vDescriptiveFunction);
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
     * Replaces the whole list with the array contents, in array order. The list is cleared before
     * the array length is read, so a null array first empties the list and then throws
     * NullPointerException.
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

}
