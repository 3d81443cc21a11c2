package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class DisplayGroupsComplexType.
 */
public class DisplayGroupsComplexType
        implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _version
     */
    private java.lang.String _version = "1.0";

    /**
     * Field _description
     */
    private java.lang.String _description;

    /**
     * Field _plotList
     */
    private java.util.ArrayList _plotList;

    /**
     * Field _displayGroupList
     */
    private java.util.ArrayList _displayGroupList;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayGroupsComplexType() {
        super();
        // version starts at "1.0" both from the field initializer and from this call.
        setVersion("1.0");
        // Both lists are created up front, so each count starts at 0 and the list accessors never
        // see a null list. description stays null until set.
        _plotList = new ArrayList();
        _displayGroupList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method addDisplayGroup.
     *
     * @param vDisplayGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayGroup(nl.ixvodex.fews.castor.DisplayGroupComplexType vDisplayGroup)
            throws java.lang.IndexOutOfBoundsException {
        // This appends at the end. Duplicates and null are accepted.
        _displayGroupList.add(vDisplayGroup);
    }

    /**
     * Method addDisplayGroup.
     *
     * @param index
     * @param vDisplayGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addDisplayGroup(int index, nl.ixvodex.fews.castor.DisplayGroupComplexType vDisplayGroup)
            throws java.lang.IndexOutOfBoundsException {
        // index may run from 0 to the current size. Outside that range ArrayList throws
        // IndexOutOfBoundsException.
        _displayGroupList.add(index, vDisplayGroup);
    }

    /**
     * Method addPlot.
     *
     * @param vPlot
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPlot(nl.ixvodex.fews.castor.PlotComplexType vPlot)
            throws java.lang.IndexOutOfBoundsException {
        // Plots live in their own list. Adding a plot does not touch the display group list.
        _plotList.add(vPlot);
    }

    /**
     * Method addPlot.
     *
     * @param index
     * @param vPlot
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPlot(int index, nl.ixvodex.fews.castor.PlotComplexType vPlot)
            throws java.lang.IndexOutOfBoundsException {
        // index may run from 0 to the current plot count. Outside that range ArrayList throws
        // IndexOutOfBoundsException.
        _plotList.add(index, vPlot);
    }

    /**
     * Method clearDisplayGroup.
     */
    public void clearDisplayGroup() {
        _displayGroupList.clear();
    }

    /**
     * Method clearPlot.
     */
    public void clearPlot() {
        _plotList.clear();
    }

    /**
     * Method enumerateDisplayGroup.
     *
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.DisplayGroupComplexType elements
     */
    public java.util.Enumeration enumerateDisplayGroup() {
        // The enumeration walks the live list. Changing the list while enumerating can make the
        // underlying iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_displayGroupList.iterator());
    }

    /**
     * Method enumeratePlot.
     *
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.PlotComplexType elements
     */
    public java.util.Enumeration enumeratePlot() {
        // The same live-list rule applies to plots.
        return new org.exolab.castor.util.IteratorEnumeration(_plotList.iterator());
    }

    /**
     * Returns the value of field 'description'.
     *
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription() {
        return this._description;
    }

    /**
     * Method getDisplayGroup.
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.DisplayGroupComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.DisplayGroupComplexType getDisplayGroup(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _displayGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (DisplayGroupComplexType) _displayGroupList.get(index);
    }

    /**
     * Method getDisplayGroup.Returns the contents of the collection
     *  in an Array.
     *
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.DisplayGroupComplexType[] getDisplayGroup() {
        // This builds a new array on each call, with shared elements. An empty list gives a
        // zero-length array, never null.
        int size = _displayGroupList.size();
        nl.ixvodex.fews.castor.DisplayGroupComplexType[] mArray = new nl.ixvodex.fews.castor.DisplayGroupComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (DisplayGroupComplexType) _displayGroupList.get(index);
        }
        return mArray;
    }

    /**
     * Method getDisplayGroupCount.
     *
     * @return the size of this collection
     */
    public int getDisplayGroupCount() {
        return _displayGroupList.size();
    }

    /**
     * Method getPlot.
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.PlotComplexType at the given index
     */
    public nl.ixvodex.fews.castor.PlotComplexType getPlot(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _plotList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (PlotComplexType) _plotList.get(index);
    }

    /**
     * Method getPlot.Returns the contents of the collection in an
     * Array.
     *
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.PlotComplexType[] getPlot() {
        // This builds a new array on each call, with shared elements. An empty list gives a
        // zero-length array, never null.
        int size = _plotList.size();
        nl.ixvodex.fews.castor.PlotComplexType[] mArray = new nl.ixvodex.fews.castor.PlotComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (PlotComplexType) _plotList.get(index);
        }
        return mArray;
    }

    /**
     * Method getPlotCount.
     *
     * @return the size of this collection
     */
    public int getPlotCount() {
        return _plotList.size();
    }

    /**
     * Returns the value of field 'version'.
     *
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion() {
        return this._version;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // A ValidationException becomes false. Other exceptions still propagate.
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
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // As the throws clause states, an instance that breaks the schema rules can fail with a
        // ValidationException instead of producing output.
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
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeDisplayGroup.
     *
     * @param vDisplayGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeDisplayGroup(nl.ixvodex.fews.castor.DisplayGroupComplexType vDisplayGroup) {
        // Removal matches with equals and removes only the first match. It returns false if
        // nothing matched.
        boolean removed = _displayGroupList.remove(vDisplayGroup);
        return removed;
    }

    /**
     * Method removePlot.
     *
     * @param vPlot
     * @return true if the object was removed from the collection.
     */
    public boolean removePlot(nl.ixvodex.fews.castor.PlotComplexType vPlot) {
        // Removal matches with equals and removes only the first matching plot. It returns false
        // if nothing matched.
        boolean removed = _plotList.remove(vPlot);
        return removed;
    }

    /**
     * Sets the value of field 'description'.
     *
     * @param description the value of field 'description'.
     */
    public void setDescription(java.lang.String description) {
        this._description = description;
    }

    /**
     * Method setDisplayGroup.
     *
     * @param index
     * @param vDisplayGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setDisplayGroup(int index, nl.ixvodex.fews.castor.DisplayGroupComplexType vDisplayGroup)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _displayGroupList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _displayGroupList.set(index, vDisplayGroup);
    }

    /**
     * Method setDisplayGroup.
     *
     * @param displayGroupArray
     */
    public void setDisplayGroup(nl.ixvodex.fews.castor.DisplayGroupComplexType[] displayGroupArray) {
        //-- copy array
        _displayGroupList.clear();
        // The list is cleared first, so the array replaces the contents. A null array throws
        // NullPointerException after the list is already empty.
        for (int i = 0; i < displayGroupArray.length; i++) {
            _displayGroupList.add(displayGroupArray[i]);
        }
    }

    /**
     * Method setPlot.
     *
     * @param index
     * @param vPlot
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPlot(int index, nl.ixvodex.fews.castor.PlotComplexType vPlot)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _plotList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _plotList.set(index, vPlot);
    }

    /**
     * Method setPlot.
     *
     * @param plotArray
     */
    public void setPlot(nl.ixvodex.fews.castor.PlotComplexType[] plotArray) {
        //-- copy array
        _plotList.clear();
        // The plot list is cleared first, so the array replaces the contents. A null array throws
        // NullPointerException after the list is already empty.
        for (int i = 0; i < plotArray.length; i++) {
            _plotList.add(plotArray[i]);
        }
    }

    /**
     * Sets the value of field 'version'.
     *
     * @param version the value of field 'version'.
     */
    public void setVersion(java.lang.String version) {
        this._version = version;
    }

    /**
     * Method unmarshalDisplayGroupsComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.DisplayGroupsComplexType
     */
    public static nl.ixvodex.fews.castor.DisplayGroupsComplexType unmarshalDisplayGroupsComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the unmarshaller is told which class to build.
        return (nl.ixvodex.fews.castor.DisplayGroupsComplexType)
                Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayGroupsComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is used on each call. It checks this object against its class
        // descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
