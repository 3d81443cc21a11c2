package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * One alternative of the panel choice. Its descriptor uses a choice compositor over a
 * valueProperty list and a newLine element.
 */
public class ForecastCreationPanelComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _valuePropertyList;

    /**
     * Non-null means a newLine element is present.
     */
    private EmptyElement _newLine;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastCreationPanelComplexTypeChoiceItem() {
        super();
        // Starts empty. The descriptor sets minOccurs 1 for valueProperty, so at least one entry
        // must be added when this alternative is used.
        _valuePropertyList = new ArrayList<EntryValuePropertyComplexType>();
    } //-- nl.ixvodex.fews.castor.ForecastCreationPanelComplexTypeChoiceItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addValueProperty.
     * 
     * @param vValueProperty
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValueProperty(
            final EntryValuePropertyComplexType vValueProperty)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. ArrayList accepts null and duplicate entries.
        _valuePropertyList.add(vValueProperty);
    } //-- void addValueProperty(EntryValuePropertyComplexType) 

    /**
     * Method addValueProperty.
     * 
     * @param index
     * @param vValueProperty
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValueProperty(
            final int index,
            final EntryValuePropertyComplexType vValueProperty)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the element now at index and shifts later ones right. ArrayList throws
        // IndexOutOfBoundsException below 0 or above the size.
        _valuePropertyList.add(index, vValueProperty);
    } //-- void addValueProperty(int, EntryValuePropertyComplexType) 

    /**
     * Method clearValueProperty.
     */
    public void clearValueProperty(
    ) {
        _valuePropertyList.clear();
    } //-- void clearValueProperty() 

    /**
     * Method enumerateValueProperty.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateValueProperty(
    ) {
        // Wraps the live iterator. Changing the list during enumeration makes ArrayList's iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_valuePropertyList.iterator());
    } //-- java.util.Enumeration enumerateValueProperty() 

    /**
     * Returns the value of field 'newLine'.
     * 
     * @return the value of field 'NewLine'.
     */
    public EmptyElement getNewLine(
    ) {
        return this._newLine;
    } //-- EmptyElement getNewLine() 

    /**
     * Method getValueProperty.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the EntryValuePropertyComplexType at
     * the given index
     */
    public EntryValuePropertyComplexType getValueProperty(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _valuePropertyList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (EntryValuePropertyComplexType) _valuePropertyList.get(index);
    } //-- EntryValuePropertyComplexType getValueProperty(int) 

    /**
     * Method getValueProperty.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public EntryValuePropertyComplexType[] getValueProperty(
    ) {
        EntryValuePropertyComplexType[] array = new EntryValuePropertyComplexType[0];
        // The result is a new array sized to the list, empty rather than null for an empty list.
        // Its elements are shared with the list.
        return (EntryValuePropertyComplexType[]) this._valuePropertyList.toArray(array);
    } //-- EntryValuePropertyComplexType[] getValueProperty() 

    /**
     * Method getValuePropertyCount.
     * 
     * @return the size of this collection
     */
    public int getValuePropertyCount(
    ) {
        return this._valuePropertyList.size();
    } //-- int getValuePropertyCount() 

    /**
     * Method removeValueProperty.
     * 
     * @param vValueProperty
     * @return true if the object was removed from the collection.
     */
    public boolean removeValueProperty(
            final EntryValuePropertyComplexType vValueProperty) {
        // Removes only the first matching entry.
        boolean removed = _valuePropertyList.remove(vValueProperty);
        return removed;
    } //-- boolean removeValueProperty(EntryValuePropertyComplexType) 

    /**
     * Sets the value of field 'newLine'.
     * 
     * @param newLine the value of field 'newLine'.
     */
    public void setNewLine(
            final EmptyElement newLine) {
        this._newLine = newLine;
    } //-- void setNewLine(EmptyElement) 

    /**
     * Method setValueProperty.
     * 
     * @param index
     * @param vValueProperty
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setValueProperty(
            final int index,
            final EntryValuePropertyComplexType vValueProperty)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _valuePropertyList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the size is unchanged.
        _valuePropertyList.set(index, vValueProperty);
    } //-- void setValueProperty(int, EntryValuePropertyComplexType) 

    /**
     * Method setValueProperty.
     * 
     * @param valuePropertyArray
     */
    public void setValueProperty(
            final EntryValuePropertyComplexType[] valuePropertyArray) {
        //-- copy array
        _valuePropertyList.clear();

        // The list was cleared first, so the array replaces all entries. A null array throws
        // NullPointerException after the clear.
        for (int i = 0; i < valuePropertyArray.length; i++) {
                this._valuePropertyList.add(valuePropertyArray[i]);
        }
    } //-- void setValueProperty(EntryValuePropertyComplexType[]) 

}
