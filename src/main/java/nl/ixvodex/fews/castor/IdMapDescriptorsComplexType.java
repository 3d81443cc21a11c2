package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class IdMapDescriptorsComplexType.
 */
public class IdMapDescriptorsComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public IdMapDescriptorsComplexType() {
        super();
        // The field initializer already holds "1.0"; keep both literals equal, since the value set
        // here is the one left after construction.
        setVersion( "1.0" );
        // The list is created once here and never replaced, so no accessor checks it for null.
        _idMapDescriptorList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addIdMapDescriptor.
     * 
     * @param vIdMapDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addIdMapDescriptor(
            final IdMapDescriptorComplexType vIdMapDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the end; the raw list takes null and duplicates without complaint.
        _idMapDescriptorList.add(vIdMapDescriptor);
    } //-- void addIdMapDescriptor(nl.ixvodex.fews.castor.IdMapDescriptorComplexType) 

    /**
     * Method addIdMapDescriptor.
     * 
     * @param index
     * @param vIdMapDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addIdMapDescriptor(
            final int index,
            final IdMapDescriptorComplexType vIdMapDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        // The list accepts indexes 0 to size inclusive and shifts later descriptors one place
        // right; any other index throws.
        _idMapDescriptorList.add(index, vIdMapDescriptor);
    } //-- void addIdMapDescriptor(int, nl.ixvodex.fews.castor.IdMapDescriptorComplexType) 

    /**
     * Method clearIdMapDescriptor.
     */
    public void clearIdMapDescriptor(
    ) {
        // Empties the list but keeps the same list object.
        _idMapDescriptorList.clear();
    } //-- void clearIdMapDescriptor() 

    /**
     * Method enumerateIdMapDescriptor.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.IdMapDescriptorComplexType elements
     */
    public java.util.Enumeration enumerateIdMapDescriptor(
    ) {
        // Walks the live list, not a snapshot; adding or removing descriptors while enumerating
        // makes the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_idMapDescriptorList.iterator());
    } //-- java.util.Enumeration enumerateIdMapDescriptor() 

    /**
     * Method getIdMapDescriptor.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.IdMapDescriptorComplexType at the
     * given index
     */
    public IdMapDescriptorComplexType getIdMapDescriptor(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _idMapDescriptorList.size()) {
            // Negative indexes are refused here before the list is touched.
            throw new IndexOutOfBoundsException();
        }

        // The cast holds as long as the list is filled only through the typed add and set methods.
        return (IdMapDescriptorComplexType) _idMapDescriptorList.get(index);
    } //-- nl.ixvodex.fews.castor.IdMapDescriptorComplexType getIdMapDescriptor(int) 

    /**
     * Method getIdMapDescriptor.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public IdMapDescriptorComplexType[] getIdMapDescriptor(
    ) {
        // A fresh array on each call, so resizing it leaves the list alone; the descriptors inside
        // are shared references. An empty list gives a zero-length array, never null.
        int size = this._idMapDescriptorList.size();
        IdMapDescriptorComplexType[] array = new IdMapDescriptorComplexType[size];
        for (int index = 0; index < size; index++) {
            array[index] = (IdMapDescriptorComplexType) this._idMapDescriptorList.get(index);
        }
        return array;
    } //-- nl.ixvodex.fews.castor.IdMapDescriptorComplexType[] getIdMapDescriptor() 

    /**
     * Method getIdMapDescriptorCount.
     * 
     * @return the size of this collection
     */
    public int getIdMapDescriptorCount(
    ) {
        // Counts null entries too, since the list stores them.
        return this._idMapDescriptorList.size();
    } //-- int getIdMapDescriptorCount() 

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public String getVersion(
    ) {
        return this._version;
    } //-- java.lang.String getVersion() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException means invalid here; other exceptions pass through.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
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
        // The declared ValidationException lets an invalid object be refused instead of written.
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
     * Method removeIdMapDescriptor.
     * 
     * @param vIdMapDescriptor
     * @return true if the object was removed from the collection.
     */
    public boolean removeIdMapDescriptor(
            final IdMapDescriptorComplexType vIdMapDescriptor) {
        // Drops only the first element equal to the argument by equals; false when none matches,
        // and the list is then unchanged.
        boolean removed = _idMapDescriptorList.remove(vIdMapDescriptor);
        return removed;
    } //-- boolean removeIdMapDescriptor(nl.ixvodex.fews.castor.IdMapDescriptorComplexType) 

    /**
     * Method setIdMapDescriptor.
     * 
     * @param index
     * @param vIdMapDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setIdMapDescriptor(
            final int index,
            final IdMapDescriptorComplexType vIdMapDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _idMapDescriptorList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the size of the list stays the same.
        _idMapDescriptorList.set(index, vIdMapDescriptor);
    } //-- void setIdMapDescriptor(int, nl.ixvodex.fews.castor.IdMapDescriptorComplexType) 

    /**
     * Method setIdMapDescriptor.
     * 
     * @param idMapDescriptorArray
     */
    public void setIdMapDescriptor(
            final IdMapDescriptorComplexType[] idMapDescriptorArray) {
        //-- copy array
        _idMapDescriptorList.clear();

        // The list is cleared before the array is read, so a null array throws
        // NullPointerException with the list already empty; order and duplicates of the array are
        // kept.
        for (int i = 0; i < idMapDescriptorArray.length; i++) {
            this._idMapDescriptorList.add(idMapDescriptorArray[i]);
        }
    } //-- void setIdMapDescriptor(nl.ixvodex.fews.castor.IdMapDescriptorComplexType[]) 

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'Version'.
     */
    public void setVersion(
            final String version) {
        this._version = version;
    } //-- void setVersion(java.lang.String) 

    /**
     * Method unmarshalIdMapDescriptorsComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.IdMapDescriptorsComplexType
     */
    public static nl.ixvodex.fews.castor.IdMapDescriptorsComplexType unmarshalIdMapDescriptorsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static factory; the cast holds because this class is the target handed to the
        // unmarshaller.
        return (nl.ixvodex.fews.castor.IdMapDescriptorsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.IdMapDescriptorsComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.IdMapDescriptorsComplexType unmarshalIdMapDescriptorsComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call, so no state is shared between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _version
     */
    private String _version = "1.0";

    /**
     * Field _idMapDescriptorList
     */
    private ArrayList _idMapDescriptorList;


}
