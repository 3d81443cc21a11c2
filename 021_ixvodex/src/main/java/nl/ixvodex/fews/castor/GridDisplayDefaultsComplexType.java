package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class GridDisplayDefaultsComplexType.
 */
public class GridDisplayDefaultsComplexType implements Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public GridDisplayDefaultsComplexType() {
        super();
        // Both id lists are created here so counts, arrays and enumerations work before any id has
        // been added.
        this._parameterGroupIdList = new ArrayList();
        // Parameter group ids and plot group ids live in separate lists, each with its own order
        // and size.
        this._plotGroupIdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addParameterGroupId(final String vParameterGroupId)
    throws IndexOutOfBoundsException {
        // Appends the id at the end. Duplicate and null ids are kept.
        this._parameterGroupIdList.add(vParameterGroupId);
    }

    /**
     * 
     * 
     * @param index
     * @param vParameterGroupId
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameterGroupId(final int index, final String vParameterGroupId)
    throws IndexOutOfBoundsException {
        // The index may equal the current size, which appends. Otherwise later ids move up one
        // place, so [p0, p1] with "x" at 0 becomes [x, p0, p1].
        this._parameterGroupIdList.add(index, vParameterGroupId);
    }

    public void addPlotGroupId(final String vPlotGroupId)
    throws IndexOutOfBoundsException {
        // Adds to the end of the plot group ids only. The parameter group ids are unaffected.
        this._plotGroupIdList.add(vPlotGroupId);
    }

    /**
     * 
     * 
     * @param index
     * @param vPlotGroupId
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPlotGroupId(final int index, final String vPlotGroupId)
    throws IndexOutOfBoundsException {
        // Valid indexes are 0 to size inclusive. Any other index makes ArrayList throw
        // IndexOutOfBoundsException.
        this._plotGroupIdList.add(index, vPlotGroupId);
    }

    /**
     * Method clearParameterGroupId.
     */
    public void clearParameterGroupId() {
        // Clears only the parameter group ids. Plot group ids, class breaks and map stay as they
        // are.
        this._parameterGroupIdList.clear();
    }

    /**
     * Method clearPlotGroupId.
     */
    public void clearPlotGroupId() {
        this._plotGroupIdList.clear();
    }

    /**
     * Method enumerateParameterGroupId.
     * 
     * @return an Enumeration over all possible elements of
     * this collection
     */
    public Enumeration enumerateParameterGroupId() {
        // Reads the live list. Changing parameter group ids while enumerating makes the iterator
        // throw ConcurrentModificationException.
        return new IteratorEnumeration(this._parameterGroupIdList.iterator());
    }

    /**
     * Method enumeratePlotGroupId.
     * 
     * @return an Enumeration over all possible elements of
     * this collection
     */
    public Enumeration enumeratePlotGroupId() {
        // Backed by the plot group id list itself. Modifying that list before the enumeration ends
        // makes it fail.
        return new IteratorEnumeration(this._plotGroupIdList.iterator());
    }

    /**
     * Returns the value of field 'classBreaks'.
     * 
     * @return the value of field 'ClassBreaks'.
     */
    public ClassBreaksComplexType getClassBreaks() {
        // Null when no class breaks were set. The stored object itself is returned, not a copy.
        return this._classBreaks;
    }

    /**
     * Returns the value of field 'geoMap'.
     * 
     * @return the value of field 'GeoMap'.
     */
    public GeoMapComplexType getGeoMap() {
        // Null until setGeoMap is called. Changes to the returned map object show up in this
        // object.
        return this._geoMap;
    }

    /**
     * Returns the value at the given index
     * 
     * @param index
     * @return the value at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public String getParameterGroupId(final int index)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._parameterGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (String) _parameterGroupIdList.get(index);
    }

    /**
     * Method getParameterGroupId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public String[] getParameterGroupId() {
        final int size = this._parameterGroupIdList.size();
        // Copies the ids into a new array each call, so changes to the array do not reach the
        // list. No ids give a zero-length array.
        final String[] mArray = new String[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) this._parameterGroupIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getParameterGroupIdCount.
     * 
     * @return the size of this collection
     */
    public int getParameterGroupIdCount() {
        return this._parameterGroupIdList.size();
    }

    /**
     * Returns the value at the given index
     * 
     * @param index
     * @return the value at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public String getPlotGroupId(final int index)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._plotGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (String) _plotGroupIdList.get(index);
    }

    /**
     * Method getPlotGroupId.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public String[] getPlotGroupId() {
        final int size = this._plotGroupIdList.size();
        // Returns a separate array in list order. Editing it leaves the plot group ids unchanged.
        final String[] mArray = new String[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (String) this._plotGroupIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getPlotGroupIdCount.
     * 
     * @return the size of this collection
     */
    public int getPlotGroupIdCount() {
        return this._plotGroupIdList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Turns a failed validation into false and drops the exception's message.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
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
     * 
     * 
     * @param vParameterGroupId
     * @return true if the object was removed from the collection.
     */
    public boolean removeParameterGroupId(final String vParameterGroupId) {
        // Removes only the first equal id. A repeated id stays in the list after one call.
        boolean removed = _parameterGroupIdList.remove(vParameterGroupId);
        return removed;
    }

    /**
     * 
     * 
     * @param vPlotGroupId
     * @return true if the object was removed from the collection.
     */
    public boolean removePlotGroupId(final String vPlotGroupId) {
        // Compares ids with String.equals and removes at most one. False means the id was not
        // present.
        boolean removed = _plotGroupIdList.remove(vPlotGroupId);
        return removed;
    }

    /**
     * Sets the value of field 'classBreaks'.
     * 
     * @param classBreaks the value of field 'classBreaks'.
     */
    public void setClassBreaks(final ClassBreaksComplexType classBreaks) {
        // Stores the reference as given. Null removes the class breaks.
        this._classBreaks = classBreaks;
    }

    /**
     * Sets the value of field 'geoMap'.
     * 
     * @param geoMap the value of field 'geoMap'.
     */
    public void setGeoMap(final GeoMapComplexType geoMap) {
        // The map object is held by reference, so changes made through the caller's reference are
        // visible here.
        this._geoMap = geoMap;
    }

    /**
     * 
     * 
     * @param index
     * @param vParameterGroupId
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setParameterGroupId(final int index, final String vParameterGroupId)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._parameterGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._parameterGroupIdList.set(index, vParameterGroupId);
    }

    /**
     * The clear runs before the array is read. A null array leaves the parameter group ids empty
     * when the NullPointerException is thrown.
     */
    public void setParameterGroupId(final String[] parameterGroupIdArray) {
        //-- copy array
        _parameterGroupIdList.clear();
        
        for (int i = 0; i < parameterGroupIdArray.length; i++) {
                this._parameterGroupIdList.add(parameterGroupIdArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vPlotGroupId
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPlotGroupId(final int index, final String vPlotGroupId)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._plotGroupIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._plotGroupIdList.set(index, vPlotGroupId);
    }

    /**
     * Replaces all plot group ids in array order. Clearing first means a null array empties the
     * list before failing.
     */
    public void setPlotGroupId(final String[] plotGroupIdArray) {
        //-- copy array
        _plotGroupIdList.clear();
        
        for (int i = 0; i < plotGroupIdArray.length; i++) {
                this._plotGroupIdList.add(plotGroupIdArray[i]);
        }
    }

    /**
     * Method unmarshalGridDisplayDefaultsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType
     */
    public static nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType unmarshalGridDisplayDefaultsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor creates the instance from the reader. Passing this class as the target type makes
        // the cast hold.
        return (nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GridDisplayDefaultsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator checks this object on every call and throws ValidationException on a
        // schema violation.
        Validator validator = new Validator();
        validator.validate(this);
    }

    
      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _parameterGroupIdList
     */
    private ArrayList _parameterGroupIdList;

    /**
     * Field _plotGroupIdList
     */
    private ArrayList _plotGroupIdList;

    /**
     * Field _classBreaks
     */
    private ClassBreaksComplexType _classBreaks;

    /**
     * Field _geoMap
     */
    private GeoMapComplexType _geoMap;
}
