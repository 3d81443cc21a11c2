package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class GridDisplayComplexType.
 */
public class GridDisplayComplexType implements Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public GridDisplayComplexType() {
        super();
        // Both lists exist from construction on, so an object with no defaults or plot groups
        // reports counts of 0 and returns empty arrays.
        this._defaultsList = new ArrayList();
        // Kept separate from the defaults list. The two collections are sized, ordered and cleared
        // independently.
        this._gridPlotGroupList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addDefaults(final GridDisplayDefaultsComplexType vDefaults)
    throws IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate entries are both stored, because ArrayList
        // accepts them.
        this._defaultsList.add(vDefaults);
    }

    /**
     * 
     * 
     * @param index
     * @param vDefaults
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDefaults(final int index, final GridDisplayDefaultsComplexType vDefaults)
    throws IndexOutOfBoundsException {
        // Accepts 0 through the current size, where size appends. Entries at and after the index
        // shift right by one, and ArrayList throws IndexOutOfBoundsException for other positions.
        this._defaultsList.add(index, vDefaults);
    }

    public void addGridPlotGroup(final GridPlotGroupComplexType vGridPlotGroup)
    throws IndexOutOfBoundsException {
        // Plot groups keep the order in which they are appended. Nulls and repeats are not
        // rejected.
        this._gridPlotGroupList.add(vGridPlotGroup);
    }

    /**
     * 
     * 
     * @param index
     * @param vGridPlotGroup
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGridPlotGroup(final int index, final GridPlotGroupComplexType vGridPlotGroup)
    throws IndexOutOfBoundsException {
        // Inserting at 1 into [g0, g1] gives [g0, new, g1]. An index above the size makes
        // ArrayList throw.
        this._gridPlotGroupList.add(index, vGridPlotGroup);
    }

    /**
     * Method clearDefaults.
     */
    public void clearDefaults() {
        // Empties only the defaults. Plot groups and the title are left untouched.
        this._defaultsList.clear();
    }

    /**
     * Method clearGridPlotGroup.
     */
    public void clearGridPlotGroup() {
        this._gridPlotGroupList.clear();
    }

    /**
     * Method enumerateDefaults.
     * 
     * @return an Enumeration over all possible elements of
     * this collection
     */
    public Enumeration enumerateDefaults() {
        // Iterates the live defaults list. Changing it during iteration makes the iterator throw
        // ConcurrentModificationException.
        return new IteratorEnumeration(this._defaultsList.iterator());
    }

    /**
     * Method enumerateGridPlotGroup.
     * 
     * @return an Enumeration over all possible elements of
     * this collection
     */
    public Enumeration enumerateGridPlotGroup() {
        // Backed by the plot group list itself, so adding or removing groups mid-iteration fails
        // with ConcurrentModificationException.
        return new IteratorEnumeration(this._gridPlotGroupList.iterator());
    }

    /**
     * Returns the value at the given index
     * 
     * @param index
     * @return the value at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public GridDisplayDefaultsComplexType getDefaults(final int index)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._defaultsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (GridDisplayDefaultsComplexType) _defaultsList.get(index);
    }

    /**
     * Method getDefaults.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public GridDisplayDefaultsComplexType[] getDefaults() {
        final int size = this._defaultsList.size();
        // A new array is built on every call, so resizing or reordering it does not affect this
        // object. The defaults objects inside are shared, not copied.
        final GridDisplayDefaultsComplexType[] mArray = new GridDisplayDefaultsComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (GridDisplayDefaultsComplexType) this._defaultsList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDefaultsCount.
     * 
     * @return the size of this collection
     */
    public int getDefaultsCount() {
        return this._defaultsList.size();
    }

    /**
     * Returns the value at the given index
     * 
     * @param index
     * @return the value at the given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public GridPlotGroupComplexType getGridPlotGroup(final int index)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._gridPlotGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (GridPlotGroupComplexType) _gridPlotGroupList.get(index);
    }

    /**
     * Method getGridPlotGroup.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public GridPlotGroupComplexType[] getGridPlotGroup() {
        final int size = this._gridPlotGroupList.size();
        // Zero groups give a zero-length array, never null. Elements are the same objects held in
        // the list.
        final GridPlotGroupComplexType[] mArray = new GridPlotGroupComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (GridPlotGroupComplexType) this._gridPlotGroupList.get(index);
        }
        return mArray;
    }

    /**
     * Method getGridPlotGroupCount.
     * 
     * @return the size of this collection
     */
    public int getGridPlotGroupCount() {
        return this._gridPlotGroupList.size();
    }

    /**
     * Returns the value of field 'title'.
     * 
     * @return the value of field 'Title'.
     */
    public String getTitle() {
        return this._title;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Collapses the ValidationException to false. Call validate() to get the reason.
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
     * @param vDefaults
     * @return true if the object was removed from the collection.
     */
    public boolean removeDefaults(final GridDisplayDefaultsComplexType vDefaults) {
        // Removes at most the first entry equal to the argument (by equals). Returns false when
        // none matched.
        boolean removed = _defaultsList.remove(vDefaults);
        return removed;
    }

    /**
     * 
     * 
     * @param vGridPlotGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeGridPlotGroup(final GridPlotGroupComplexType vGridPlotGroup) {
        // Removes only the first match, so a group added twice still appears once afterwards.
        boolean removed = _gridPlotGroupList.remove(vGridPlotGroup);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vDefaults
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDefaults(final int index, final GridDisplayDefaultsComplexType vDefaults)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._defaultsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._defaultsList.set(index, vDefaults);
    }

    /**
     * Clears the list before reading the array. A null array therefore leaves no defaults behind
     * when the NullPointerException is thrown.
     */
    public void setDefaults(final GridDisplayDefaultsComplexType[] defaultsArray) {
        //-- copy array
        _defaultsList.clear();
        
        for (int i = 0; i < defaultsArray.length; i++) {
                this._defaultsList.add(defaultsArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vGridPlotGroup
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setGridPlotGroup(final int index, final GridPlotGroupComplexType vGridPlotGroup)
    throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._gridPlotGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._gridPlotGroupList.set(index, vGridPlotGroup);
    }

    /**
     * Replaces all plot groups in array order. Because the clear comes first, a null array empties
     * the list before failing.
     */
    public void setGridPlotGroup(final GridPlotGroupComplexType[] gridPlotGroupArray) {
        //-- copy array
        _gridPlotGroupList.clear();
        
        for (int i = 0; i < gridPlotGroupArray.length; i++) {
                this._gridPlotGroupList.add(gridPlotGroupArray[i]);
        }
    }

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(final String title) {
        // Null clears the title. No has-flag is kept for object fields.
        this._title = title;
    }

    /**
     * Method unmarshalGridDisplayComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.GridDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.GridDisplayComplexType unmarshalGridDisplayComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads the XML from the reader and returns a new instance. This class is passed as
        // the target, so the cast holds.
        return (nl.ixvodex.fews.castor.GridDisplayComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GridDisplayComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // Each call uses a new Validator, which throws ValidationException on a schema violation.
        Validator validator = new Validator();
        validator.validate(this);
    }

    
      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _title
     */
    private String _title;

    /**
     * Field _defaultsList
     */
    private ArrayList _defaultsList;

    /**
     * Field _gridPlotGroupList
     */
    private ArrayList _gridPlotGroupList;
}
