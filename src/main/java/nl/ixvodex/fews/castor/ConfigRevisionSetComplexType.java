package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A revision set made of one required metaData, zero or more tableVersion entries and an optional
 * encodedPartitionSequences, in that element order.
 */
public class ConfigRevisionSetComplexType implements Serializable {

    private ConfigRevisionSetMetaDataComplexType _metaData;
    private ArrayList _tableVersionList;
    private ConfigRevisionPartitionSequences _encodedPartitionSequences;
    
    // -----------------------------------------------------------/
    // ----- Constructors ----------------------------------------/
    // -----------------------------------------------------------/

    public ConfigRevisionSetComplexType()
    {
        super();
        // Only the list is created here. metaData and encodedPartitionSequences stay null until
        // they are set or unmarshalled, so validate fails until metaData is present.
        _tableVersionList = new ArrayList<>();
    }

    // -----------------------------------------------------------/
    // ----- Methods ---------------------------------------------/
    // -----------------------------------------------------------/

    /**
     * 
     * 
     * @param vTableVersion
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTableVersion(final ConfigRevisionSetTableVersionComplexType vTableVersion)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end of the list. Null and duplicates are accepted.
        _tableVersionList.add(vTableVersion);
    } //-- void addTableVersion(nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vTableVersion
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTableVersion(final int index, final ConfigRevisionSetTableVersionComplexType vTableVersion)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at an index from 0 to size, where size appends. Any other index makes ArrayList
        // throw IndexOutOfBoundsException.
        _tableVersionList.add(index, vTableVersion);
    } //-- void addTableVersion(int, nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType) 

    /**
     * Method clearTableVersion
     * 
     */
    public void clearTableVersion()
    {
        _tableVersionList.clear();
    } //-- void clearTableVersion() 

    /**
     * Method enumerateTableVersion
     * 
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateTableVersion()
    {
        // This wraps a live iterator. Modifying the list during enumeration makes the next step
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_tableVersionList.iterator());
    } //-- java.util.Enumeration enumerateTableVersion() 

    /**
     * Returns the value of field 'encodedPartitionSequences'.
     * 
     * @return the value of field 'EncodedPartitionSequences'.
     */
    public ConfigRevisionPartitionSequences getEncodedPartitionSequences()
    {
        // This may be null, because the element is optional.
        return this._encodedPartitionSequences;
    } //-- ConfigRevisionPartitionSequences getEncodedPartitionSequences() 

    /**
     * Returns the value of field 'metaData'.
     * 
     * @return the value of field 'MetaData'.
     */
    public ConfigRevisionSetMetaDataComplexType getMetaData()
    {
        // This is null until set, and a null value fails validation because metaData is required.
        return this._metaData;
    } //-- ConfigRevisionSetMetaDataComplexType getMetaData() 

    /**
     * Method getTableVersion
     * 
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType at the
     * given index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public ConfigRevisionSetTableVersionComplexType getTableVersion(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _tableVersionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ConfigRevisionSetTableVersionComplexType) _tableVersionList.get(index);
    } //-- nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType getTableVersion(int) 

    /**
     * Method getTableVersion
     * 
     * 
     * @return this collection as an Array
     */
    public ConfigRevisionSetTableVersionComplexType[] getTableVersion()
    {
        // Each call builds a new array, which is empty when there are no table versions. The array
        // is separate from the list, but the elements are shared. Castor marshals the list through
        // this getter.
        int size = _tableVersionList.size();
        ConfigRevisionSetTableVersionComplexType[] mArray = new ConfigRevisionSetTableVersionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ConfigRevisionSetTableVersionComplexType) _tableVersionList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType[] getTableVersion() 

    /**
     * Method getTableVersionCount
     * 
     * 
     * @return the size of this collection
     */
    public int getTableVersionCount()
    {
        // Zero is a valid count, since tableVersion has no minimum.
        return _tableVersionList.size();
    } //-- int getTableVersionCount() 

    /**
     * Method isValid
     * 
     * 
     * @return true if this object passes validation
     */
    public boolean isValid()
    {
        try {
            this.validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
	 * @param out
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
	 * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeTableVersion
     * 
     * 
     * @param vTableVersion
     * @return true if the object was removed from the collection.
     */
    public boolean removeTableVersion(final ConfigRevisionSetTableVersionComplexType vTableVersion)
    {
        // Only the first element equal to the argument is removed. Other occurrences stay.
        boolean removed = _tableVersionList.remove(vTableVersion);
        return removed;
    } //-- boolean removeTableVersion(nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType) 

    /**
     * Sets the value of field 'encodedPartitionSequences'.
     * 
     * @param encodedPartitionSequences the value of field
     * 'encodedPartitionSequences'.
     */
    public void setEncodedPartitionSequences(final ConfigRevisionPartitionSequences encodedPartitionSequences)
    {
        // Null is allowed, since this element is optional.
        this._encodedPartitionSequences = encodedPartitionSequences;
    } //-- void setEncodedPartitionSequences(ConfigRevisionPartitionSequences) 

    /**
     * Sets the value of field 'metaData'.
     * 
     * @param metaData the value of field 'metaData'.
     */
    public void setMetaData(final ConfigRevisionSetMetaDataComplexType metaData)
    {
        // Null is accepted here, but it makes validate fail because metaData is required.
        this._metaData = metaData;
    } //-- void setMetaData(ConfigRevisionSetMetaDataComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vTableVersion
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTableVersion(final int index, final ConfigRevisionSetTableVersionComplexType vTableVersion)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _tableVersionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element at index and never appends.
        _tableVersionList.set(index, vTableVersion);
    } //-- void setTableVersion(int, nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType) 

    /**
     * 
     * 
     * @param tableVersionArray
     */
    public void setTableVersion(final ConfigRevisionSetTableVersionComplexType[] tableVersionArray)
    {
        //-- copy array
        _tableVersionList.clear();

        // The list was cleared above before the array is read. A null array therefore leaves the
        // list empty and then throws NullPointerException. Passing the result of getTableVersion()
        // is fine because that array is a copy.
        for (int i = 0; i < tableVersionArray.length; i++) {
            _tableVersionList.add(tableVersionArray[i]);
        }
    } //-- void setTableVersion(nl.ixvodex.fews.castor.ConfigRevisionSetTableVersionComplexType[]) 

    /**
     * Method unmarshalConfigRevisionSetComplexType
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ConfigRevisionSetComplexType
     */
    public static ConfigRevisionSetComplexType unmarshalConfigRevisionSetComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The input has to contain metaData, or this throws ValidationException.
        return (ConfigRevisionSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ConfigRevisionSetComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ConfigRevisionSetComplexType unmarshalConfigRevisionSetComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // Validation checks that metaData is present. tableVersion may be empty and
        // encodedPartitionSequences may be absent.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
