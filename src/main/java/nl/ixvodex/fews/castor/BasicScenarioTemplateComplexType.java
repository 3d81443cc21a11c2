package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class BasicScenarioTemplateComplexType.
 */
public class BasicScenarioTemplateComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public BasicScenarioTemplateComplexType() {
        super();
        // Items start as an empty list, while name and description start null.
        this._items = new ArrayList();
    } //-- nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public void addBasicScenarioTemplateComplexTypeItem(
            final nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem vBasicScenarioTemplateComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // Appends an item at the end. Null and duplicate entries are accepted.
        this._items.add(vBasicScenarioTemplateComplexTypeItem);
    } //-- void addBasicScenarioTemplateComplexTypeItem(nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem) 

    /**
     * 
     * 
     * @param index
     * @param vBasicScenarioTemplateComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addBasicScenarioTemplateComplexTypeItem(
            final int index,
            final nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem vBasicScenarioTemplateComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList requires 0 <= index <= size. An index equal to the size appends, and later
        // items shift one place right.
        this._items.add(index, vBasicScenarioTemplateComplexTypeItem);
    } //-- void addBasicScenarioTemplateComplexTypeItem(int, nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem) 

    /**
     * Method clearBasicScenarioTemplateComplexTypeItem.
     */
    public void clearBasicScenarioTemplateComplexTypeItem(
    ) {
        // Removes all items but leaves name and description as they are.
        this._items.clear();
    } //-- void clearBasicScenarioTemplateComplexTypeItem() 

    /**
     * Method enumerateBasicScenarioTemplateComplexTypeItem.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem
     * elements
     */
    public java.util.Enumeration enumerateBasicScenarioTemplateComplexTypeItem(
    ) {
        // Enumerates the live item list through its own iterator, not a snapshot.
        return new org.exolab.castor.util.IteratorEnumeration(this._items.iterator());
    } //-- java.util.Enumeration enumerateBasicScenarioTemplateComplexTypeItem() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem
     * at the given index
     */
    public nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem getBasicScenarioTemplateComplexTypeItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._items.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Every adder and setter takes a BasicScenarioTemplateComplexTypeItem, and this cast
        // relies on that.
        return (nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem) _items.get(index);
    } //-- nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem getBasicScenarioTemplateComplexTypeItem(int) 

    /**
     * Method getBasicScenarioTemplateComplexTypeItem.Returns the
     * contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem[] getBasicScenarioTemplateComplexTypeItem(
    ) {
        // Returns a new array each call. The item objects are shared with the list, so changing
        // one changes the template.
        int size = this._items.size();
        nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem[] mArray = new nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem) _items.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem[] getBasicScenarioTemplateComplexTypeItem() 

    /**
     * Method getBasicScenarioTemplateComplexTypeItemCount.
     * 
     * @return the size of this collection
     */
    public int getBasicScenarioTemplateComplexTypeItemCount(
    ) {
        // Counts items only. Name and description are not part of this count.
        return this._items.size();
    } //-- int getBasicScenarioTemplateComplexTypeItemCount() 

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    } //-- java.lang.String getDescription() 

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException maps to false. Other exceptions reach the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeBasicScenarioTemplateComplexTypeItem.
     * 
     * @param vBasicScenarioTemplateComplexTypeItem
     * @return true if the object was removed from the collection.
     */
    public boolean removeBasicScenarioTemplateComplexTypeItem(
            final nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem vBasicScenarioTemplateComplexTypeItem) {
        // Removes only the first item equal to the argument. With duplicates, the others remain.
        boolean removed = _items.remove(vBasicScenarioTemplateComplexTypeItem);
        return removed;
    } //-- boolean removeBasicScenarioTemplateComplexTypeItem(nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem) 

    /**
     * 
     * 
     * @param index
     * @param vBasicScenarioTemplateComplexTypeItem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setBasicScenarioTemplateComplexTypeItem(
            final int index,
            final nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem vBasicScenarioTemplateComplexTypeItem)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._items.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Overwrites one item without changing the count.
        this._items.set(index, vBasicScenarioTemplateComplexTypeItem);
    } //-- void setBasicScenarioTemplateComplexTypeItem(int, nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem) 

    public void setBasicScenarioTemplateComplexTypeItem(
            final nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem[] basicScenarioTemplateComplexTypeItemArray) {
        //-- copy array
        _items.clear();

        // Clears first, then copies in array order, so the list matches the array exactly. A null
        // array throws after the items are already cleared.
        for (int i = 0; i < basicScenarioTemplateComplexTypeItemArray.length; i++) {
            this._items.add(basicScenarioTemplateComplexTypeItemArray[i]);
        }
    } //-- void setBasicScenarioTemplateComplexTypeItem(nl.ixvodex.fews.castor.BasicScenarioTemplateComplexTypeItem[]) 

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        // Stored without any check. Null is accepted.
        this._description = description;
    } //-- void setDescription(java.lang.String) 

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        // Stored without any check. Null and empty names are both accepted here.
        this._name = name;
    } //-- void setName(java.lang.String) 

    /**
     * Method unmarshalBasicScenarioTemplateComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType
     */
    public static nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType unmarshalBasicScenarioTemplateComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads one template from the reader. Schema violations are reported as
        // ValidationException.
        return (nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.BasicScenarioTemplateComplexType unmarshalBasicScenarioTemplateComplexType(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator on each call, so no state is shared between runs.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 


      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _description
     */
    private java.lang.String _description;

    /**
     * Field _items
     */
    private java.util.ArrayList _items;


}
