package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * One choice item, made of a list of value properties and an optional new-line marker. The list is
 * created at declaration and never reassigned, so it is never null.
 */
public class ValuePropertiesEntryDisplayComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _valuePropertyList = new ArrayList();

    /**
     * Null when no new-line element is present.
     */
    private EmptyElement _newLine;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addValueProperty
     * 
     * @param vValueProperty
     */
    public void addValueProperty(final EntryValuePropertyComplexType vValueProperty)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end and accepts null or duplicate entries.
        _valuePropertyList.add(vValueProperty);
    } //-- void addValueProperty(nl.ixvodex.fews.castor.EntryValuePropertyComplexType) 

    /**
     * Method addValueProperty
     * 
     * @param index
     * @param vValueProperty
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addValueProperty(final int index, final EntryValuePropertyComplexType vValueProperty)
        throws java.lang.IndexOutOfBoundsException
    {
        _valuePropertyList.add(index, vValueProperty);
    } //-- void addValueProperty(int, nl.ixvodex.fews.castor.EntryValuePropertyComplexType) 

    /**
     * Method clearValueProperty
     */
    public void clearValueProperty()
    {
        _valuePropertyList.clear();
    } //-- void clearValueProperty() 

    /**
     * Method enumerateValueProperty
     * 
     * @return Enumeration
     */
    public java.util.Enumeration enumerateValueProperty()
    {
        // Wraps a live iterator, so changing the list during enumeration makes it throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_valuePropertyList.iterator());
    } //-- java.util.Enumeration enumerateValueProperty() 

    public EmptyElement getNewLine() {
        return this._newLine;
    } //-- nl.ixvodex.fews.castor.EmptyElement getNewLine() 

    /**
     * Method getValueProperty
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return EntryValuePropertyComplexType
     */
    public EntryValuePropertyComplexType getValueProperty(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _valuePropertyList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (EntryValuePropertyComplexType) _valuePropertyList.get(index);
    } //-- nl.ixvodex.fews.castor.EntryValuePropertyComplexType getValueProperty(int) 

    /**
     * Method getValueProperty
     * 
     * @return EntryValuePropertyComplexType
     */
    public EntryValuePropertyComplexType[] getValueProperty()
    {
        int size = _valuePropertyList.size();
        EntryValuePropertyComplexType[] mArray = new EntryValuePropertyComplexType[size];
        for (int index = 0; index < size; index++) {
            // Fills a new array each call, while sharing the element instances with the list.
            mArray[index] = (EntryValuePropertyComplexType) _valuePropertyList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.EntryValuePropertyComplexType[] getValueProperty() 

    /**
     * Method getValuePropertyCount
     * 
     * @return int
     */
    public int getValuePropertyCount()
    {
        return _valuePropertyList.size();
    } //-- int getValuePropertyCount() 

    /**
     * Method removeValueProperty
     * 
     * @param vValueProperty
     * @return boolean
     */
    public boolean removeValueProperty(final EntryValuePropertyComplexType vValueProperty)
    {
        // Removes only the first equal element and returns false when none matches.
        boolean removed = _valuePropertyList.remove(vValueProperty);
        return removed;
    } //-- boolean removeValueProperty(nl.ixvodex.fews.castor.EntryValuePropertyComplexType) 

    /**
     * Sets the value of field 'newLine'.
     * 
     * @param newLine the value of field 'newLine'.
     */
    public void setNewLine(final EmptyElement newLine)
    {
        this._newLine = newLine;
    } //-- void setNewLine(nl.ixvodex.fews.castor.EmptyElement) 

    /**
     * Method setValueProperty
     * 
     * @param index
     * @param vValueProperty
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setValueProperty(final int index, final EntryValuePropertyComplexType vValueProperty)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _valuePropertyList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _valuePropertyList.set(index, vValueProperty);
    } //-- void setValueProperty(int, nl.ixvodex.fews.castor.EntryValuePropertyComplexType) 

    /**
     * Method setValueProperty
     * 
     * @param valuePropertyArray
     */
    public void setValueProperty(final EntryValuePropertyComplexType[] valuePropertyArray)
    {
        //-- copy array
        _valuePropertyList.clear();
        
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty.
        for (int i = 0; i < valuePropertyArray.length; i++) {
            _valuePropertyList.add(valuePropertyArray[i]);
        }
    } //-- void setValueProperty(nl.ixvodex.fews.castor.EntryValuePropertyComplexType) 

}
