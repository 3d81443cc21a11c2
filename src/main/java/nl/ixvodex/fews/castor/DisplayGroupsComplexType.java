package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/** 
 * The DisplayGroups.xml file defines which time series are shown together and
 * in what way. Display groups can be nested. The order in the file defines the
 * default order in which they will be shown in the Time Series Plots tree.
 *  
 */
public class DisplayGroupsComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * A place to put documentation about the intention of this
     * particular DisplayGroupsConfig.
     */
    private java.lang.String _description;

    /**
     * Version of the configuration, defaults to "1.0".
     */
    private java.lang.String _version = "1.0";

    /**
     * used within the locationView
     */
    private java.util.ArrayList _plotList;

    /**
     * Defines a sequence of time series displays (pi:display) or
     * display groups (pi:displayGroup). This list is used by the
     * ’Time Series Plots’ option in the menu of FEWS explorer.
     */
    private java.util.ArrayList _displayGroupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayGroupsComplexType() {
        super();
        // Repeats the field initializer. Either one alone gives a new instance the version "1.0".
        setVersion("1.0");
        // Both lists are created here so the list methods never meet null. On empty lists the
        // array getters return zero-length arrays.
        _plotList = new ArrayList();
        _displayGroupList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @param vDisplayGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayGroup(nl.ixvodex.fews.castor.DisplayGroupComplexType vDisplayGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end; duplicates and null are accepted. Order in this list is the order
        // the groups are kept in.
        _displayGroupList.add(vDisplayGroup);
    } //-- void addDisplayGroup(nl.ixvodex.fews.castor.DisplayGroupComplexType) 

    /**
     * 
     * @param index
     * @param vDisplayGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayGroup(int index, nl.ixvodex.fews.castor.DisplayGroupComplexType vDisplayGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to size inclusive. Size appends; any other out-of-range value
        // makes ArrayList throw IndexOutOfBoundsException.
        _displayGroupList.add(index, vDisplayGroup);
    } //-- void addDisplayGroup(int, nl.ixvodex.fews.castor.DisplayGroupComplexType) 

    /**
     * 
     * @param vPlot
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPlot(nl.ixvodex.fews.castor.PlotComplexType vPlot)
        throws java.lang.IndexOutOfBoundsException
    {
        // Plots and display groups live in separate lists, so their order relative to each other
        // is not kept.
        _plotList.add(vPlot);
    } //-- void addPlot(nl.ixvodex.fews.castor.PlotComplexType) 

    /**
     * 
     * @param index
     * @param vPlot
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPlot(int index, nl.ixvodex.fews.castor.PlotComplexType vPlot)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to size inclusive, and later plots shift one place right.
        _plotList.add(index, vPlot);
    } //-- void addPlot(int, nl.ixvodex.fews.castor.PlotComplexType) 

    /**
     * Method clearDisplayGroup
     */
    public void clearDisplayGroup()
    {
        // Only the top-level list is emptied. The group objects that were removed are not changed.
        _displayGroupList.clear();
    } //-- void clearDisplayGroup() 

    /**
     * Method clearPlot
     */
    public void clearPlot()
    {
        _plotList.clear();
    } //-- void clearPlot() 

    /**
     * Method enumerateDisplayGroup
     */
    public java.util.Enumeration enumerateDisplayGroup()
    {
        // This is a live view over the list; changing the list while enumerating makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_displayGroupList.iterator());
    } //-- java.util.Enumeration enumerateDisplayGroup() 

    /**
     * Method enumeratePlot
     */
    public java.util.Enumeration enumeratePlot()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_plotList.iterator());
    } //-- java.util.Enumeration enumeratePlot() 

    /**
     * Returns the value of field 'description'. The field
     * 'description' has the following description: A place to put
     * documentation about the intention of this particular
     * DisplayGroupsConfig.
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Defines a sequence of time series displays (pi:display) or
     * display groups (pi:displayGroup). This list is used by the
     * ’Time Series Plots’ option in the menu of FEWS explorer.
     * 
     * @param index
     * @return DisplayGroupComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.DisplayGroupComplexType getDisplayGroup(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _displayGroupList.size()) {
            // A negative index stops here before the list is read.
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is raw. addDisplayGroup and setDisplayGroup only let
        // this type in.
        return (nl.ixvodex.fews.castor.DisplayGroupComplexType) _displayGroupList.get(index);
    } //-- nl.ixvodex.fews.castor.DisplayGroupComplexType getDisplayGroup(int) 

    /**
     * Defines a sequence of time series displays (pi:display) or
     * display groups (pi:displayGroup). This list is used by the
     * ’Time Series Plots’ option in the menu of FEWS explorer.
     * 
     * @return DisplayGroupComplexType[]
     */
    public nl.ixvodex.fews.castor.DisplayGroupComplexType[] getDisplayGroup()
    {
        // Snapshot copy: later changes to the list do not show in the returned array, but the
        // group objects are shared. For example, two groups give an array of length 2 in list
        // order.
        int size = _displayGroupList.size();
        nl.ixvodex.fews.castor.DisplayGroupComplexType[] mArray = new nl.ixvodex.fews.castor.DisplayGroupComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.DisplayGroupComplexType) _displayGroupList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.DisplayGroupComplexType[] getDisplayGroup() 

    /**
     * Method getDisplayGroupCount
     * 
     * @return int
     */
    public int getDisplayGroupCount()
    {
        return _displayGroupList.size();
    } //-- int getDisplayGroupCount() 

    /**
     * 
     * @param index
     * @return PlotComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.PlotComplexType getPlot(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _plotList.size()) {
            // A negative index stops here before the list is read.
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is raw. The typed plot methods only let this type
        // in.
        return (nl.ixvodex.fews.castor.PlotComplexType) _plotList.get(index);
    } //-- nl.ixvodex.fews.castor.PlotComplexType getPlot(int) 

    /**
     * 
     * @return PlotComplexType[]
     */
    public nl.ixvodex.fews.castor.PlotComplexType[] getPlot()
    {
        // Snapshot copy of the plot list. An empty list gives a zero-length array.
        int size = _plotList.size();
        nl.ixvodex.fews.castor.PlotComplexType[] mArray = new nl.ixvodex.fews.castor.PlotComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.PlotComplexType) _plotList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.PlotComplexType[] getPlot() 

    /**
     * Method getPlotCount
     * 
     * @return int
     */
    public int getPlotCount()
    {
        return _plotList.size();
    } //-- int getPlotCount() 

    /**
     * Returns the value of field 'version'.
     * 
     * @return String
     * @return the value of field 'version'.
     */
    public java.lang.String getVersion()
    {
        // Returns "1.0" until setVersion is called, and null if it was set to null.
        return this._version;
    } //-- java.lang.String getVersion() 

    /**
     * Method isValid
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        // Only ValidationException becomes false, and its message is lost. Call validate() to see
        // which rule failed.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeDisplayGroup
     * 
     * @param vDisplayGroup
     * @return boolean
     */
    public boolean removeDisplayGroup(nl.ixvodex.fews.castor.DisplayGroupComplexType vDisplayGroup)
    {
        // DisplayGroupComplexType does not override equals, so this removes only the very same
        // object, at its first position. An equal-looking copy is not found.
        boolean removed = _displayGroupList.remove(vDisplayGroup);
        return removed;
    } //-- boolean removeDisplayGroup(nl.ixvodex.fews.castor.DisplayGroupComplexType) 

    /**
     * Method removePlot
     * 
     * @param vPlot
     * @return boolean
     */
    public boolean removePlot(nl.ixvodex.fews.castor.PlotComplexType vPlot)
    {
        // Removes the first entry equal to the argument. It returns false and leaves the list as
        // it was when none matches.
        boolean removed = _plotList.remove(vPlot);
        return removed;
    } //-- boolean removePlot(nl.ixvodex.fews.castor.PlotComplexType) 

    /**
     * Sets the value of field 'description'. The field
     * 'description' has the following description: A place to put
     * documentation about the intention of this particular
     * DisplayGroupsConfig.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * 
     * @param index
     * @param vDisplayGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDisplayGroup(int index, nl.ixvodex.fews.castor.DisplayGroupComplexType vDisplayGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _displayGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces in place; the list size stays the same and the old group is dropped.
        _displayGroupList.set(index, vDisplayGroup);
    } //-- void setDisplayGroup(int, nl.ixvodex.fews.castor.DisplayGroupComplexType) 

    /**
     * 
     * @param vDisplayGroupArray
     */
    public void setDisplayGroup(nl.ixvodex.fews.castor.DisplayGroupComplexType[] vDisplayGroupArray)
    {
        //-- copy array
        _displayGroupList.clear();

        // The list was cleared above, so a null array leaves no display groups behind when its
        // length throws NullPointerException.
        for (int i = 0; i < vDisplayGroupArray.length; i++) {
                _displayGroupList.add(vDisplayGroupArray[i]);
        }
    } //-- void setDisplayGroup(nl.ixvodex.fews.castor.DisplayGroupComplexType[]) 

    /**
     * 
     * @param index
     * @param vPlot
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPlot(int index, nl.ixvodex.fews.castor.PlotComplexType vPlot)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _plotList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces in place; the list size stays the same and the old plot is dropped.
        _plotList.set(index, vPlot);
    } //-- void setPlot(int, nl.ixvodex.fews.castor.PlotComplexType) 

    /**
     * 
     * @param vPlotArray
     */
    public void setPlot(nl.ixvodex.fews.castor.PlotComplexType[] vPlotArray)
    {
        //-- copy array
        _plotList.clear();

        // The list was cleared above, so a null array leaves no plots behind when its length
        // throws NullPointerException.
        for (int i = 0; i < vPlotArray.length; i++) {
                _plotList.add(vPlotArray[i]);
        }
    } //-- void setPlot(nl.ixvodex.fews.castor.PlotComplexType[]) 

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(java.lang.String version)
    {
        // Null is stored as given and replaces the default "1.0".
        this._version = version;
    } //-- void setVersion(java.lang.String) 

    /**
     * Method unmarshalDisplayGroupsComplexType
     * 
     * @param reader
     * @return DisplayGroupsComplexType
     */
    public static nl.ixvodex.fews.castor.DisplayGroupsComplexType unmarshalDisplayGroupsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance from the reader, and the cast matches the class passed in.
        return (nl.ixvodex.fews.castor.DisplayGroupsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayGroupsComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.DisplayGroupsComplexType unmarshalDisplayGroupsComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is made on each call, so nothing carries over between validations.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
