package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * 
 * 					grid display defaults.
 * 				
 */
public class GridDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _title
     */
    private java.lang.String _title;

    /**
     * Field _showPlotTreeHideAllToolWindows
     */
    private boolean _showPlotTreeHideAllToolWindows;

    /**
     * keeps track of state for field: _showPlotTreeHideAllToolWindows
     */
    private boolean _has_showPlotTreeHideAllToolWindows;

    /**
     * Function used to extract the ID from the shape file
     */
    private java.lang.String _exportShapeIdFunction;

    /**
     * Field _defaultsList
     */
    private java.util.ArrayList _defaultsList;

    /**
     * Field _gridDisplayComplexTypeChoiceList
     */
    private java.util.ArrayList _gridDisplayComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridDisplayComplexType() {
        super();
        // Both lists are created here so that accessors never see null. A display with no defaults
        // or choices holds empty lists.
        this._defaultsList = new ArrayList();
        // The choice list is independent of the defaults list. Clearing or filling one never
        // touches the other.
        this._gridDisplayComplexTypeChoiceList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vDefaults
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDefaults(final GridDisplayDefaultsComplexType vDefaults)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end and keeps insertion order. Duplicates and nulls are not rejected.
        this._defaultsList.add(vDefaults);
    }

    /**
     * 
     * 
     * @param index
     * @param vDefaults
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDefaults(final int index, final GridDisplayDefaultsComplexType vDefaults)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index. ArrayList throws for an index below zero or
        // above the count.
        this._defaultsList.add(index, vDefaults);
    }

    /**
     * 
     * 
     * @param vGridDisplayComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGridDisplayComplexTypeChoice(final GridDisplayComplexTypeChoice vGridDisplayComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Appends a choice at the end. Choices keep the order they were added in.
        this._gridDisplayComplexTypeChoiceList.add(vGridDisplayComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vGridDisplayComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addGridDisplayComplexTypeChoice(final int index, final GridDisplayComplexTypeChoice vGridDisplayComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index and shifts later choices up.
        this._gridDisplayComplexTypeChoiceList.add(index, vGridDisplayComplexTypeChoice);
    }

    /**
     * Method clearDefaults
     * 
     */
    public void clearDefaults()
    {
        this._defaultsList.clear();
    }

    /**
     * Method clearGridDisplayComplexTypeChoice
     * 
     */
    public void clearGridDisplayComplexTypeChoice()
    {
        this._gridDisplayComplexTypeChoiceList.clear();
    }

    /**
     * Method deleteShowPlotTreeHideAllToolWindows
     * 
     */
    public void deleteShowPlotTreeHideAllToolWindows()
    {
        // Only the flag is cleared; the stored value is left as it was.
        // getShowPlotTreeHideAllToolWindows still returns the last set value, so check
        // hasShowPlotTreeHideAllToolWindows first.
        this._has_showPlotTreeHideAllToolWindows= false;
    }

    /**
     * Method enumerateDefaults
     * 
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateDefaults()
    {
        // Enumerates the live defaults list. Changing it during the walk makes the underlying
        // iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(this._defaultsList.iterator());
    }

    /**
     * Method enumerateGridDisplayComplexTypeChoice
     * 
     * 
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateGridDisplayComplexTypeChoice()
    {
        // Enumerates the live choice list, with the same failure if it changes while being read.
        return new org.exolab.castor.util.IteratorEnumeration(this._gridDisplayComplexTypeChoiceList.iterator());
    }

    /**
     * Returns the value of field 'defaults'.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return GridDisplayDefaultsComplexType
     */
    public GridDisplayDefaultsComplexType getDefaults(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._defaultsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (GridDisplayDefaultsComplexType) this._defaultsList.get(index);
    }

    /**
     * Returns the value of field 'defaults'.
     * 
     * @return GridDisplayDefaultsComplexType
     */
    public GridDisplayDefaultsComplexType[] getDefaults()
    {
        // Returns a new array each call. The defaults objects in it are shared with this display.
        final int size = this._defaultsList.size();
        final GridDisplayDefaultsComplexType[] mArray = new GridDisplayDefaultsComplexType[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (GridDisplayDefaultsComplexType) this._defaultsList.get(index);
        }
        
        return mArray;
    }

    /**
     * Method getDefaultsCount
     * 
     * 
     * 
     * @return int
     */
    public int getDefaultsCount()
    {
        return this._defaultsList.size();
    }

    /**
     * Returns the value of field 'exportShapeIdFunction'.
     * 
     * @return String
     * @return the value of field 'exportShapeIdFunction'.
     */
    public java.lang.String getExportShapeIdFunction()
    {
        // Null means no function was set.
        return this._exportShapeIdFunction;
    }

    /**
     * Returns the value of field 'gridDisplayComplexTypeChoice'.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return GridDisplayComplexTypeChoice
     */
    public GridDisplayComplexTypeChoice getGridDisplayComplexTypeChoice(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._gridDisplayComplexTypeChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (GridDisplayComplexTypeChoice) this._gridDisplayComplexTypeChoiceList.get(index);
    }

    /**
     * Returns the value of field 'gridDisplayComplexTypeChoice'.
     * 
     * @return GridDisplayComplexTypeChoice
     */
    public GridDisplayComplexTypeChoice[] getGridDisplayComplexTypeChoice()
    {
        // Returns a new array each call. The choice objects are shared, not copied.
        final int size = this._gridDisplayComplexTypeChoiceList.size();
        final GridDisplayComplexTypeChoice[] mArray = new GridDisplayComplexTypeChoice[size];
        
        for (int index = 0; index < size; index++) {
            mArray[index] = (GridDisplayComplexTypeChoice) this._gridDisplayComplexTypeChoiceList.get(index);
        }
        
        return mArray;
    }

    /**
     * Method getGridDisplayComplexTypeChoiceCount
     * 
     * 
     * 
     * @return int
     */
    public int getGridDisplayComplexTypeChoiceCount()
    {
        return this._gridDisplayComplexTypeChoiceList.size();
    }

    /**
     * The number of plot groups given in place (choices holding a gridPlotGroup), as the older
     * schema listed them.
     */
    public int getGridPlotGroupCount()
    {
        int count = 0;
        for (int i = 0, n = getGridDisplayComplexTypeChoiceCount(); i < n; i++) {
            if (getGridPlotGroupOfChoice(i) != null) count++;
        }
        return count;
    }

    /**
     * The index-th plot group given in place (see getGridPlotGroupCount).
     */
    public GridPlotGroupComplexType getGridPlotGroup(final int index)
    {
        for (int i = 0, n = getGridDisplayComplexTypeChoiceCount(), count = 0; i < n; i++) {
            GridPlotGroupComplexType group = getGridPlotGroupOfChoice(i);
            if (group == null) continue;
            if (count++ == index) return group;
        }
        throw new IndexOutOfBoundsException();
    }

    private GridPlotGroupComplexType getGridPlotGroupOfChoice(final int index)
    {
        GridDisplayComplexTypeChoice choice = getGridDisplayComplexTypeChoice(index);
        if (choice == null || choice.getGridDisplayComplexTypeChoiceItem() == null) return null;
        return choice.getGridDisplayComplexTypeChoiceItem().getGridPlotGroup();
    }

    /**
     * Returns the value of field 'showPlotTreeHideAllToolWindows'.
     * 
     * @return boolean
     * @return the value of field 'showPlotTreeHideAllToolWindows'.
     */
    public boolean getShowPlotTreeHideAllToolWindows()
    {
        // Returns false both when the value is false and when it was never set or was deleted. Use
        // hasShowPlotTreeHideAllToolWindows to tell them apart.
        return this._showPlotTreeHideAllToolWindows;
    }

    /**
     * Returns the value of field 'title'.
     * 
     * @return String
     * @return the value of field 'title'.
     */
    public java.lang.String getTitle()
    {
        return this._title;
    }

    /**
     * Method hasShowPlotTreeHideAllToolWindows
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasShowPlotTreeHideAllToolWindows()
    {
        // True only between a set call and a later delete call.
        return this._has_showPlotTreeHideAllToolWindows;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Any validation failure becomes false and the detail is lost.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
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
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vDefaults
     * @return true if the object is removed from the collection.
     */
    public boolean removeDefaults(final GridDisplayDefaultsComplexType vDefaults)
    {
        // Removes only the first equal entry in list order. Returns false if none matched.
        boolean removed = _defaultsList.remove(vDefaults);
        return removed;
    }

    /**
     * 
     * 
     * @param vGridDisplayComplexTypeChoice
     * @return true if the object is removed from the collection.
     */
    public boolean removeGridDisplayComplexTypeChoice(final GridDisplayComplexTypeChoice vGridDisplayComplexTypeChoice)
    {
        // Removes only the first equal choice. The order of the remaining choices is kept.
        boolean removed = _gridDisplayComplexTypeChoiceList.remove(vGridDisplayComplexTypeChoice);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vDefaults
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDefaults(final int index, final GridDisplayDefaultsComplexType vDefaults)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._defaultsList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place without changing the count.
        this._defaultsList.set(index, vDefaults);
    }

    /**
     * 
     * 
     * @param defaultsArray
     */
    public void setDefaults(final GridDisplayDefaultsComplexType[] defaultsArray)
    {
        //-- copy array
        _defaultsList.clear();
        
        // The old defaults were already cleared. A null array throws here and leaves the list
        // empty.
        for (int i = 0; i < defaultsArray.length; i++) {
                this._defaultsList.add(defaultsArray[i]);
        }
    }

    /**
     * Sets the value of field 'exportShapeIdFunction'. The field
     * 'exportShapeIdFunction' has the following description:
     * Function used to extract the ID from the shape file
     * 
     * @param exportShapeIdFunction the value of field
     * 'exportShapeIdFunction'.
     */
    public void setExportShapeIdFunction(final java.lang.String exportShapeIdFunction)
    {
        this._exportShapeIdFunction = exportShapeIdFunction;
    }

    /**
     * 
     * 
     * @param index
     * @param vGridDisplayComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setGridDisplayComplexTypeChoice(final int index, final GridDisplayComplexTypeChoice vGridDisplayComplexTypeChoice)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._gridDisplayComplexTypeChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the other list is unaffected.
        this._gridDisplayComplexTypeChoiceList.set(index, vGridDisplayComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param gridDisplayComplexTypeChoiceArray
     */
    public void setGridDisplayComplexTypeChoice(final GridDisplayComplexTypeChoice[] gridDisplayComplexTypeChoiceArray)
    {
        //-- copy array
        _gridDisplayComplexTypeChoiceList.clear();
        
        for (int i = 0; i < gridDisplayComplexTypeChoiceArray.length; i++) {
                // The old choices were already cleared. A null array throws here and leaves the
                // choice list empty.
                this._gridDisplayComplexTypeChoiceList.add(gridDisplayComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Sets the value of field 'showPlotTreeHideAllToolWindows'.
     * 
     * @param showPlotTreeHideAllToolWindows the value of field
     * 'showPlotTreeHideAllToolWindows'.
     */
    public void setShowPlotTreeHideAllToolWindows(final boolean showPlotTreeHideAllToolWindows)
    {
        this._showPlotTreeHideAllToolWindows = showPlotTreeHideAllToolWindows;
        // Setting the flag makes the value count as present. A later delete clears it again.
        this._has_showPlotTreeHideAllToolWindows = true;
    }

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(final java.lang.String title)
    {
        this._title = title;
    }

    /**
     * Method unmarshalGridDisplayComplexType
     * 
     * 
     * 
     * @param reader
     * @return GridDisplayComplexType
     */
    public static nl.ixvodex.fews.castor.GridDisplayComplexType unmarshalGridDisplayComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new display from the reader. Both lists start empty before the document's
        // entries are added.
        return (nl.ixvodex.fews.castor.GridDisplayComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GridDisplayComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on each call.
        validator.validate(this);
    }

}
