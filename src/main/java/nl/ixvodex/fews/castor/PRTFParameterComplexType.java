package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class PRTFParameterComplexType.
 */
public class PRTFParameterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * This attribute  contains the name of the tag which is shown in
     *  the PRTF set up window.
     * 
     */
    private java.lang.String _name;

    /**
     * This tag in XML must contain an id and an item.
     * 
     */
    private java.util.ArrayList _itemList;

    /**
     * This attribute represents the default value of the parameter.
     * 
     */
    private int _default;

    /**
     * keeps track of state for field: _default
     */
    private boolean _has_default;


      //----------------/
     //- Constructors -/
    //----------------/

    public PRTFParameterComplexType() {
        // Only the item list is created here, so item methods never meet a null list and
        // getItemCount() starts at 0. The name stays null, and the default stays 0 with
        // hasDefault() false, until their setters run.
        super();
        _itemList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.PRTFParameterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addItem
     * 
     * @param vItem
     */
    public void addItem(
            final nl.ixvodex.fews.castor.PRTFItemComplexType vItem)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate items are kept as given, because ArrayList
        // accepts both.
        _itemList.add(vItem);
    } //-- void addItem(nl.ixvodex.fews.castor.PRTFItemComplexType) 

    /**
     * Method addItem
     * 
     * @param index
     * @param vItem
     */
    public void addItem(
            final int index,
            final nl.ixvodex.fews.castor.PRTFItemComplexType vItem)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to getItemCount(), and later items shift one place right. Any
        // other index makes ArrayList throw IndexOutOfBoundsException.
        _itemList.add(index, vItem);
    } //-- void addItem(int, nl.ixvodex.fews.castor.PRTFItemComplexType) 

    /**
     * Method clearItem
     */
    public void clearItem(
    ) {
        _itemList.clear();
    } //-- void clearItem() 

    /**
     * Method deleteDefault
     */
    public void deleteDefault(
    ) {
        // Only the flag is cleared. getDefault() keeps returning the last value set, so callers
        // must check hasDefault() first.
        this._has_default= false;
    } //-- void deleteDefault() 

    /**
     * Method enumerateItem
     */
    public java.util.Enumeration enumerateItem(
    ) {
        // The enumeration walks the live list through its iterator. Adding or removing items while
        // enumerating makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_itemList.iterator());
    } //-- java.util.Enumeration enumerateItem() 

    /**
     * Returns the value of field 'default'. The field 'default'
     * has the following description: This attribute represents
     * the default value of the parameter.
     * 
     * @return the value of field 'default'.
     */
    public int getDefault(
    ) {
        // Returns 0 both when no default was set and when 0 was set; hasDefault() tells the two
        // apart.
        return this._default;
    } //-- int getDefault() 

    /**
     * Method getItem
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.PRTFItemComplexType getItem(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _itemList.size())) {
            // Negative indexes are rejected here. An index at or beyond getItemCount() ends in
            // IndexOutOfBoundsException, either here or from the list.
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.PRTFItemComplexType) _itemList.get(index);
    } //-- nl.ixvodex.fews.castor.PRTFItemComplexType getItem(int) 

    /**
     * Method getItem
     */
    public nl.ixvodex.fews.castor.PRTFItemComplexType[] getItem(
    ) {
        nl.ixvodex.fews.castor.PRTFItemComplexType[] array = new nl.ixvodex.fews.castor.PRTFItemComplexType[0];
        // The zero-length array only fixes the element type. toArray returns a new array, so
        // changing it leaves the list alone, though the items themselves are shared.
        return (nl.ixvodex.fews.castor.PRTFItemComplexType[]) _itemList.toArray(array);
    } //-- nl.ixvodex.fews.castor.PRTFItemComplexType[] getItem() 

    /**
     * Method getItemCount
     */
    public int getItemCount(
    ) {
        return _itemList.size();
    } //-- int getItemCount() 

    /**
     * Returns the value of field 'name'. The field 'name' has the
     * following description: This attribute contains the name of
     * the tag which is shown in
     *  the PRTF set up window.
     * 
     * @return the value of field 'name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    } //-- java.lang.String getName() 

    /**
     * Method hasDefault
     */
    public boolean hasDefault(
    ) {
        return this._has_default;
    } //-- boolean hasDefault() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // The ValidationException is dropped here; call validate() directly to learn which
            // rule failed.
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeItem
     * 
     * @param vItem
     */
    public boolean removeItem(
            final nl.ixvodex.fews.castor.PRTFItemComplexType vItem) {
        // Removes only the first item equal to vItem. Returns false and changes nothing when none
        // matches.
        return _itemList.remove(vItem);
    } //-- boolean removeItem(nl.ixvodex.fews.castor.PRTFItemComplexType) 

    /**
     * Sets the value of field 'default'. The field 'default' has
     * the following description: This attribute represents the
     * default value of the parameter.
     * 
     * @param vDefault the value of field 'default'.
     */
    public void setDefault(
            final int vDefault) {
        this._default = vDefault;
        // The flag is what marks the value as present, since an int of 0 alone cannot mean absent.
        this._has_default = true;
    } //-- void setDefault(int) 

    /**
     * Method setItem
     * 
     * @param index
     * @param vItem
     */
    public void setItem(
            final int index,
            final nl.ixvodex.fews.castor.PRTFItemComplexType vItem)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _itemList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _itemList.set(index, vItem);
    } //-- void setItem(int, nl.ixvodex.fews.castor.PRTFItemComplexType) 

    /**
     * Method setItem
     * 
     * @param itemArray
     */
    public void setItem(
            final nl.ixvodex.fews.castor.PRTFItemComplexType[] itemArray) {
        //-- copy array
        _itemList.clear();
        
        // The list is cleared before this loop, so a null array leaves it empty and then throws
        // NullPointerException. Items are added by reference, and later changes to the array do
        // not reach the list.
        for (int i = 0; i < itemArray.length; i++) {
                _itemList.add(itemArray[i]);
        }
    } //-- void setItem(nl.ixvodex.fews.castor.PRTFItemComplexType[]) 

    /**
     * Sets the value of field 'name'. The field 'name' has the
     * following description: This attribute contains the name of
     * the tag which is shown in
     *  the PRTF set up window.
     * 
     * @param vName the value of field 'name'.
     */
    public void setName(
            final java.lang.String vName) {
        this._name = vName;
    } //-- void setName(java.lang.String) 

    /**
     * Method unmarshalPRTFParameterComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.PRTFParameterComplexType unmarshalPRTFParameterComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Builds a new instance from the XML in reader. The cast holds because this class is
        // passed as the target type.
        return (nl.ixvodex.fews.castor.PRTFParameterComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PRTFParameterComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.PRTFParameterComplexType unmarshalPRTFParameterComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
