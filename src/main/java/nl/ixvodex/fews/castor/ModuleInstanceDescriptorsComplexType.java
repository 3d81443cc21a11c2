package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ModuleInstanceDescriptorsComplexType.
 */
public class ModuleInstanceDescriptorsComplexType implements java.io.Serializable {


    //--------------------------/
    //   Member Variables /
    //--------------------------/

    /**
     * Field _version.
     */
    private java.lang.String _version = "1.0";

    /**
     * Field _items.
     */
    private java.util.ArrayList _items;


    //----------------/
    //   Constructors /
    //----------------/

    public ModuleInstanceDescriptorsComplexType() {
        super();
        // This repeats the field initializer, so a new instance reports version "1.0" until
        // setVersion runs. setVersion stores any string, null included.
        setVersion("1.0");
        // The list is created once here and never replaced, so the item methods never meet a null
        // list. It starts empty.
        this._items = new ArrayList();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexType()


    //-----------/
    //   Methods /
    //-----------/

    /**
     * Method addModuleInstanceDescriptorsComplexTypeItem.
     * 
     * @param vModuleInstanceDescriptorsComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceDescriptorsComplexTypeItem(final nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem vModuleInstanceDescriptorsComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null items and duplicates are kept as separate entries.
        this._items.add(vModuleInstanceDescriptorsComplexTypeItem);
    } //-- void addModuleInstanceDescriptorsComplexTypeItem(nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem) 

    /**
     * Method addModuleInstanceDescriptorsComplexTypeItem.
     * 
     * @param index
     * @param vModuleInstanceDescriptorsComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceDescriptorsComplexTypeItem(final int index, final nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem vModuleInstanceDescriptorsComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList shifts the item at this index and all later ones up by one. An index equal to
        // the current count appends. Below zero or above the count, ArrayList throws
        // IndexOutOfBoundsException.
        this._items.add(index, vModuleInstanceDescriptorsComplexTypeItem);
    } //-- void addModuleInstanceDescriptorsComplexTypeItem(int, nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem) 

    /**
     * Method clearModuleInstanceDescriptorsComplexTypeItem.
     */
    public void clearModuleInstanceDescriptorsComplexTypeItem() {
        // Empties the list but keeps the same list object.
        this._items.clear();
    } //-- void clearModuleInstanceDescriptorsComplexTypeItem() 

    /**
     * Method enumerateModuleInstanceDescriptorsComplexTypeItem.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem
     * elements
     */
    public java.util.Enumeration enumerateModuleInstanceDescriptorsComplexTypeItem() {
        // The enumeration walks the live list through its iterator, not a copy. Adding or removing
        // items while it is in use makes the ArrayList iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._items.iterator());
    } //-- java.util.Enumeration enumerateModuleInstanceDescriptorsComplexTypeItem() 

    /**
     * Method getModuleInstanceDescriptorsComplexTypeItem.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem
     * at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem getModuleInstanceDescriptorsComplexTypeItem(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._items.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Every method of this class that puts items in the list takes this item type, so the cast
        // holds for items added through them.
        return (nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem) _items.get(index);
    } //-- nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem getModuleInstanceDescriptorsComplexTypeItem(int) 

    /**
     * Method getModuleInstanceDescriptorsComplexTypeItem.Returns
     * the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem[] getModuleInstanceDescriptorsComplexTypeItem() {
        // The size is read once. The array is new on every call but holds the same item
        // references. Reordering or replacing slots in it leaves the list unchanged, while changes
        // made to an item are seen through both.
        final int size = this._items.size();
        final nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem[] mArray = new nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem) _items.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem[] getModuleInstanceDescriptorsComplexTypeItem() 

    /**
     * Method getModuleInstanceDescriptorsComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getModuleInstanceDescriptorsComplexTypeItemCount() {
        return this._items.size();
    } //-- int getModuleInstanceDescriptorsComplexTypeItemCount() 

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion() {
        return this._version;
    } //-- java.lang.String getVersion() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false. Any other exception from validate reaches
        // the caller.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML to the writer. This method does not close the writer.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeModuleInstanceDescriptorsComplexTypeItem.
     * 
     * @param vModuleInstanceDescriptorsComplexTypeItem
     * @return true if the object was removed from the collection.
     */
    public boolean removeModuleInstanceDescriptorsComplexTypeItem(final nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem vModuleInstanceDescriptorsComplexTypeItem) {
        // Removes only the first element equal to the argument, judged by the item's equals.
        // Returns false and leaves the list as it was when nothing matches.
        final boolean removed = _items.remove(vModuleInstanceDescriptorsComplexTypeItem);
        return removed;
    } //-- boolean removeModuleInstanceDescriptorsComplexTypeItem(nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem) 

    /**
     * Method setModuleInstanceDescriptorsComplexTypeItem.
     * 
     * @param index
     * @param vModuleInstanceDescriptorsComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModuleInstanceDescriptorsComplexTypeItem(final int index, final nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem vModuleInstanceDescriptorsComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._items.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, so the count does not change.
        this._items.set(index, vModuleInstanceDescriptorsComplexTypeItem);
    } //-- void setModuleInstanceDescriptorsComplexTypeItem(int, nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem) 

    /**
     * Method setModuleInstanceDescriptorsComplexTypeItem.
     * 
     * @param moduleInstanceDescriptorsComplexTypeItemArray
     */
    public void setModuleInstanceDescriptorsComplexTypeItem(final nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem[] moduleInstanceDescriptorsComplexTypeItemArray) {
        //-- copy array
        _items.clear();
        // The list is cleared before the array is read. A null array therefore leaves the list
        // empty and then throws NullPointerException. Null entries are copied in as they are, and
        // later changes to the array do not reach the list.
        for (int i = 0; i < moduleInstanceDescriptorsComplexTypeItemArray.length; i++) {
            this._items.add(moduleInstanceDescriptorsComplexTypeItemArray[i]);
        }
    } //-- void setModuleInstanceDescriptorsComplexTypeItem(nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexTypeItem[]) 

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(final java.lang.String version) {
        this._version = version;
    } //-- void setVersion(java.lang.String) 

    /**
     * Method unmarshalModuleInstanceDescriptorsComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexType unmarshalModuleInstanceDescriptorsComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new object from the reader's content. The cast matches the class passed
        // in.
        return (nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ModuleInstanceDescriptorsComplexType unmarshalModuleInstanceDescriptorsComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on every call, so no validation state carries over between
        // calls.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
