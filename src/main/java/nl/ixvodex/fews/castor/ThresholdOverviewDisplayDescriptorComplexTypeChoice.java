package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ThresholdOverviewDisplayDescriptorComplexTypeChoice.
 */
public class ThresholdOverviewDisplayDescriptorComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence.
     */
    private ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence _thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence;

    /**
     * Field _thresholdCrossingCountsTabList.
     */
    private java.util.ArrayList _thresholdCrossingCountsTabList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdOverviewDisplayDescriptorComplexTypeChoice() {
        // Only the tab list is created here. The sequence field stays null until its setter runs,
        // while the tab list is never null.
        super();
        this._thresholdCrossingCountsTabList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vThresholdCrossingCountsTab
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdCrossingCountsTab(
            final nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType vThresholdCrossingCountsTab)
    throws java.lang.IndexOutOfBoundsException {
        // Appends a tab at the end. The list order is the order returned by the array getter and
        // the enumeration.
        this._thresholdCrossingCountsTabList.add(vThresholdCrossingCountsTab);
    }

    /**
     * 
     * 
     * @param index
     * @param vThresholdCrossingCountsTab
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addThresholdCrossingCountsTab(
            final int index,
            final nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType vThresholdCrossingCountsTab)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current size inclusive, and later tabs move one place
        // right. Outside that range ArrayList throws IndexOutOfBoundsException.
        this._thresholdCrossingCountsTabList.add(index, vThresholdCrossingCountsTab);
    }

    /**
     * Method clearThresholdCrossingCountsTab.
     */
    public void clearThresholdCrossingCountsTab() {
        // Empties the tab list only. The sequence field keeps its value.
        this._thresholdCrossingCountsTabList.clear();
    }

    /**
     * Method enumerateThresholdCrossingCountsTab.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType
     * elements
     */
    public java.util.Enumeration enumerateThresholdCrossingCountsTab(
    ) {
        // Reads the live tab list through its iterator. Adding or removing tabs while enumerating
        // makes the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._thresholdCrossingCountsTabList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * ThresholdOverviewCrossingCountsTabComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType getThresholdCrossingCountsTab(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._thresholdCrossingCountsTabList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType) _thresholdCrossingCountsTabList.get(index);
    }

    /**
     * Method getThresholdCrossingCountsTab.Returns the contents of
     * the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType[] getThresholdCrossingCountsTab(
    ) {
        // A new array is built on each call, and an empty list gives a zero-length array, never
        // null. The tab objects are shared with the list, so changes to them show in both.
        final int size = this._thresholdCrossingCountsTabList.size();
        nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType[] array = new nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType) this._thresholdCrossingCountsTabList.get(index);
        }
        return array;
    }

    /**
     * Method getThresholdCrossingCountsTabCount.
     * 
     * @return the size of this collection
     */
    public int getThresholdCrossingCountsTabCount(
    ) {
        return this._thresholdCrossingCountsTabList.size();
    }

    /**
     * Returns the value of field
     * 'thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence'.
     * 
     * @return ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence
     * @return the value of field
     * 'thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence'.
     */
    public ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence getThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence(
    ) {
        // Returns null until a sequence has been set, and setting one does not touch the tab list.
        return this._thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Any validation failure becomes false and its exception is dropped. Call validate() to
        // see why.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vThresholdCrossingCountsTab
     * @return true if the object is removed from the collection.
     */
    public boolean removeThresholdCrossingCountsTab(
            final nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType vThresholdCrossingCountsTab) {
        // Removes only the first tab that equals the argument. Returns false and leaves the list
        // unchanged when nothing matches.
        final boolean removed = _thresholdCrossingCountsTabList.remove(vThresholdCrossingCountsTab);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vThresholdCrossingCountsTab
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setThresholdCrossingCountsTab(
            final int index,
            final nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType vThresholdCrossingCountsTab)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._thresholdCrossingCountsTabList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the tab in place, so the list size does not change.
        this._thresholdCrossingCountsTabList.set(index, vThresholdCrossingCountsTab);
    }

    /**
     * 
     * 
     * @param thresholdCrossingCountsTabArray
     */
    public void setThresholdCrossingCountsTab(
            final nl.ixvodex.fews.castor.ThresholdOverviewCrossingCountsTabComplexType[] thresholdCrossingCountsTabArray) {
        //-- copy array
        _thresholdCrossingCountsTabList.clear();

        // The list is cleared before the array is read. A null array throws NullPointerException
        // with the tabs already gone. The stored elements are the same references as in the array.
        for (int i = 0; i < thresholdCrossingCountsTabArray.length; i++) {
            this._thresholdCrossingCountsTabList.add(thresholdCrossingCountsTabArray[i]);
        }
    }

    /**
     * Sets the value of field
     * 'thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence'.
     * 
     * @param thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence the
     * value of field
     * 'thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence'.
     */
    public void setThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence(
            final ThresholdOverviewDisplayDescriptorComplexTypeChoiceSequence thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence) {
        // The reference is stored as given, and null clears the field.
        this._thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence = thresholdOverviewDisplayDescriptorComplexTypeChoiceSequence;
    }

    /**
     * Method unmarshalThresholdOverviewDisplayDescriptorComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoice unmarshalThresholdOverviewDisplayDescriptorComplexTypeChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance of this class from the reader. The cast matches the class
        // passed in.
        return (nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ThresholdOverviewDisplayDescriptorComplexTypeChoice.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so nothing carries over between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
