package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ModuleInstanceSetsComplexType.
 */
public class ModuleInstanceSetsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _version
     */
    private java.lang.String _version = "1.1";

    /**
     * Field _moduleInstanceSetList
     */
    private java.util.ArrayList _moduleInstanceSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleInstanceSetsComplexType() {
        super();
        // Repeats the field initializer, so every new instance starts at version "1.1" until
        // setVersion is called. Marshalling writes whatever value is held at that point.
        setVersion("1.1");
        // The list is created once here and never replaced. Every list method can rely on it being
        // non-null, and an empty list means no elements.
        this._moduleInstanceSetList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModuleInstanceSet
     * 
     * @param vModuleInstanceSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceSet(
            final nl.ixvodex.fews.castor.ModuleInstanceSetComplexType vModuleInstanceSet)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end. ArrayList accepts null and duplicates and stores them unchanged.
        _moduleInstanceSetList.add(vModuleInstanceSet);
    } //-- void addModuleInstanceSet(nl.ixvodex.fews.castor.ModuleInstanceSetComplexType) 

    /**
     * Method addModuleInstanceSet
     * 
     * @param index
     * @param vModuleInstanceSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleInstanceSet(
            final int index, final nl.ixvodex.fews.castor.ModuleInstanceSetComplexType vModuleInstanceSet)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList allows positions 0 to size inclusive and shifts later elements one place
        // right. For a list of 3, index 3 appends and index 4 throws IndexOutOfBoundsException.
        _moduleInstanceSetList.add(index, vModuleInstanceSet);
    } //-- void addModuleInstanceSet(int, nl.ixvodex.fews.castor.ModuleInstanceSetComplexType) 

    /**
     * Method clearModuleInstanceSet
     */
    public void clearModuleInstanceSet() {
        // Empties the list in place. Arrays returned earlier by the array getter keep their
        // elements.
        _moduleInstanceSetList.clear();
    } //-- void clearModuleInstanceSet() 

    /**
     * Method enumerateModuleInstanceSet
     */
    public java.util.Enumeration enumerateModuleInstanceSet() {
        // Wraps the list's live iterator. Changing the list while this enumeration is in use makes
        // the fail-fast ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_moduleInstanceSetList.iterator());
    } //-- java.util.Enumeration enumerateModuleInstanceSet() 

    /**
     * Method getModuleInstanceSet
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ModuleInstanceSetComplexType getModuleInstanceSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleInstanceSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (nl.ixvodex.fews.castor.ModuleInstanceSetComplexType) _moduleInstanceSetList.get(index);
    } //-- nl.ixvodex.fews.castor.ModuleInstanceSetComplexType getModuleInstanceSet(int) 

    /**
     * Method getModuleInstanceSet
     */
    public nl.ixvodex.fews.castor.ModuleInstanceSetComplexType[] getModuleInstanceSet(
    ) {
        //-- copy array
        final nl.ixvodex.fews.castor.ModuleInstanceSetComplexType[] mArray
                = new nl.ixvodex.fews.castor.ModuleInstanceSetComplexType
                        [_moduleInstanceSetList.size()];
        // Copies element references into a new array. Changing the array leaves the list
        // untouched, but the element objects are shared with it.
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ModuleInstanceSetComplexType) _moduleInstanceSetList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.ModuleInstanceSetComplexType[] getModuleInstanceSet() 

    /**
     * Method getModuleInstanceSetCount
     */
    public int getModuleInstanceSetCount(
    ) {
        return _moduleInstanceSetList.size();
    } //-- int getModuleInstanceSetCount() 

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion(
    ) {
        return this._version;
    } //-- java.lang.String getVersion() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        // Turns a ValidationException into false. Any other runtime exception still propagates to
        // the caller.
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The static Castor marshaller picks the XML mapping from this object's runtime class and
        // writes it to the writer.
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
     * Method removeModuleInstanceSet
     * 
     * @param vModuleInstanceSet
     */
    public boolean removeModuleInstanceSet(
            final nl.ixvodex.fews.castor.ModuleInstanceSetComplexType vModuleInstanceSet) {
        // Uses equals and removes only the first match. Returns false and leaves the list
        // unchanged when there is no match.
        boolean removed = _moduleInstanceSetList.remove(vModuleInstanceSet);
        return removed;
    } //-- boolean removeModuleInstanceSet(nl.ixvodex.fews.castor.ModuleInstanceSetComplexType) 

    /**
     * Method setModuleInstanceSet
     * 
     * @param index
     * @param vModuleInstanceSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModuleInstanceSet(
            final int index, final nl.ixvodex.fews.castor.ModuleInstanceSetComplexType vModuleInstanceSet)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleInstanceSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place, so the list size does not change.
        _moduleInstanceSetList.set(index, vModuleInstanceSet);
    } //-- void setModuleInstanceSet(int, nl.ixvodex.fews.castor.ModuleInstanceSetComplexType) 

    /**
     * Method setModuleInstanceSet
     * 
     * @param moduleInstanceSetArray
     */
    public void setModuleInstanceSet(
            final nl.ixvodex.fews.castor.ModuleInstanceSetComplexType[] moduleInstanceSetArray) {
        //-- copy array
        _moduleInstanceSetList.clear();
        // The list was cleared first, so afterwards it holds exactly the array's elements in array
        // order. A null array throws NullPointerException after the old contents are already gone.
        for (int i = 0; i < moduleInstanceSetArray.length; i++) {
            _moduleInstanceSetList.add(moduleInstanceSetArray[i]);
        }
    } //-- void setModuleInstanceSet(nl.ixvodex.fews.castor.ModuleInstanceSetComplexType[]) 

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final java.lang.String version) {
        this._version = version;
    } //-- void setVersion(java.lang.String) 

    /**
     * Method unmarshalModuleInstanceSetsComplexType
     * 
     * @param reader
     * @return ModuleInstanceSetsComplexType
     */
    public static nl.ixvodex.fews.castor.ModuleInstanceSetsComplexType unmarshalModuleInstanceSetsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class passed to the unmarshaller decides the type of the returned object, so the
        // cast matches it.
        return (nl.ixvodex.fews.castor.ModuleInstanceSetsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ModuleInstanceSetsComplexType.class, reader);
    } //-- ModuleInstanceSetsComplexType unmarshalModuleInstanceSetsComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Castor Validator is made on each call and checks this object against its class
        // descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
