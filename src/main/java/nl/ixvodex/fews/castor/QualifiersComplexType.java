package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * complex type qualifiersComplexType.
 */
public class QualifiersComplexType implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _persistentIdsCsvFilesGroup
     */
    private nl.ixvodex.fews.castor.PersistentIdsCsvFilesGroup _persistentIdsCsvFilesGroup;

    /**
     * Field _allowReferencingUndefinedQualifiers
     */
    private boolean _allowReferencingUndefinedQualifiers;

    /**
     * keeps track of state for field:
     * _allowReferencingUndefinedQualifiers
     */
    private boolean _has_allowReferencingUndefinedQualifiers;

    /**
     * Field _qualifierList
     */
    private java.util.ArrayList _qualifierList;

    /**
     * unlimited CSV files with qualifier definitions .
     */
    private java.util.ArrayList _csvFileList;

    /**
     * Field _qualifierRootNode
     */
    private nl.ixvodex.fews.castor.QualifierNodeComplexType _qualifierRootNode;


      //----------------/
     //- Constructors -/
    //----------------/

    public QualifiersComplexType() {
        super();
        // Both lists are created eagerly, so counts start at zero and getters never see a null
        // list. The root node and the persistent-ids group stay null until set.
        _qualifierList = new ArrayList();
        _csvFileList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vCsvFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCsvFile(
            final nl.ixvodex.fews.castor.QualifiersCsvFileComplexType vCsvFile)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; a null entry is stored as given.
        _csvFileList.add(vCsvFile);
    }

    /**
     * 
     * 
     * @param index
     * @param vCsvFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCsvFile(
            final int index,
            final nl.ixvodex.fews.castor.QualifiersCsvFileComplexType vCsvFile)
    throws java.lang.IndexOutOfBoundsException {
        // The index may be 0 up to the current size inclusive. ArrayList throws
        // IndexOutOfBoundsException otherwise.
        _csvFileList.add(index, vCsvFile);
    }

    /**
     * 
     * 
     * @param vQualifier
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addQualifier(
            final nl.ixvodex.fews.castor.QualifierComplexType vQualifier)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end and accepts duplicates. The same qualifier added twice is listed
        // twice.
        _qualifierList.add(vQualifier);
    }

    /**
     * 
     * 
     * @param index
     * @param vQualifier
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addQualifier(
            final int index,
            final nl.ixvodex.fews.castor.QualifierComplexType vQualifier)
    throws java.lang.IndexOutOfBoundsException {
        _qualifierList.add(index, vQualifier);
    }

    public void clearCsvFile(
    ) {
        _csvFileList.clear();
    }

    public void clearQualifier(
    ) {
        // Empties the list in place. Arrays returned earlier keep their entries.
        _qualifierList.clear();
    }

    /**
     * Method deleteAllowReferencingUndefinedQualifiers.
     */
    public void deleteAllowReferencingUndefinedQualifiers(
    ) {
        // Only the presence flag is cleared and the stored value is left as it was.
        // hasAllowReferencingUndefinedQualifiers() then reports false while the getter still
        // returns the old value.
        this._has_allowReferencingUndefinedQualifiers= false;
    }

    /**
     * Method enumerateCsvFile.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateCsvFile(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(_csvFileList.iterator());
    }

    /**
     * Method enumerateQualifier.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateQualifier(
    ) {
        // The enumeration is backed by the live list. Changing the list while enumerating makes
        // the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_qualifierList.iterator());
    }

    /**
     * Returns the value of field
     * 'allowReferencingUndefinedQualifiers'.
     * 
     * @return the value of field 'AllowReferencingUndefinedQualifie
     * rs'.
     */
    public boolean getAllowReferencingUndefinedQualifiers(
    ) {
        // Returns false when the value was never set, the same as an explicit false. Call
        // hasAllowReferencingUndefinedQualifiers() to tell the two apart.
        return this._allowReferencingUndefinedQualifiers;
    }

    /**
     * Returns the value of field 'csvFile'. The field 'csvFile'
     * has the following description: unlimited CSV files with
     * qualifier definitions .
     * 
     * @param index
     * @return the value of field 'CsvFile'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.QualifiersCsvFileComplexType getCsvFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _csvFileList.size())) {
            // Reached for a negative index or one above the size. An index equal to the size
            // passes here, and ArrayList.get rejects it with the same exception type.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.QualifiersCsvFileComplexType) _csvFileList.get(index);
    }

    /**
     * Returns the value of field 'csvFile'. The field 'csvFile'
     * has the following description: unlimited CSV files with
     * qualifier definitions .
     * 
     * @return the value of field 'csvFile'.
     */
    public nl.ixvodex.fews.castor.QualifiersCsvFileComplexType[] getCsvFile(
    ) {
        // The result is a new array of exact size, empty rather than null when no CSV files are
        // listed.
        nl.ixvodex.fews.castor.QualifiersCsvFileComplexType[] array = new nl.ixvodex.fews.castor.QualifiersCsvFileComplexType[0];
        return (nl.ixvodex.fews.castor.QualifiersCsvFileComplexType[]) _csvFileList.toArray(array);
    }

    /**
     * Method getCsvFileCount.
     * 
     * @return the size of this collection
     */
    public int getCsvFileCount(
    ) {
        return _csvFileList.size();
    }

    /**
     * Returns the value of field 'persistentIdsCsvFilesGroup'.
     * 
     * @return the value of field 'PersistentIdsCsvFilesGroup'.
     */
    public nl.ixvodex.fews.castor.PersistentIdsCsvFilesGroup getPersistentIdsCsvFilesGroup(
    ) {
        // Null when the group was never set.
        return this._persistentIdsCsvFilesGroup;
    }

    /**
     * Returns the value of field 'qualifier'.
     * 
     * @param index
     * @return the value of field 'Qualifier'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.QualifierComplexType getQualifier(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _qualifierList.size())) {
            // Same bounds rule as getCsvFile(int): any index outside 0..size-1 ends in
            // IndexOutOfBoundsException.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.QualifierComplexType) _qualifierList.get(index);
    }

    /**
     * Returns the value of field 'qualifier'.
     * 
     * @return the value of field 'qualifier'.
     */
    public nl.ixvodex.fews.castor.QualifierComplexType[] getQualifier(
    ) {
        nl.ixvodex.fews.castor.QualifierComplexType[] array = new nl.ixvodex.fews.castor.QualifierComplexType[0];
        return (nl.ixvodex.fews.castor.QualifierComplexType[]) _qualifierList.toArray(array);
    }

    /**
     * Method getQualifierCount.
     * 
     * @return the size of this collection
     */
    public int getQualifierCount(
    ) {
        return _qualifierList.size();
    }

    /**
     * Returns the value of field 'qualifierRootNode'.
     * 
     * @return the value of field 'QualifierRootNode'.
     */
    public nl.ixvodex.fews.castor.QualifierNodeComplexType getQualifierRootNode(
    ) {
        // Null until set. The qualifier list and this tree are held independently.
        return this._qualifierRootNode;
    }

    /**
     * Method hasAllowReferencingUndefinedQualifiers.
     * 
     * @return true if the field 'allowReferencingUndefinedQualifiers'
     * has been set
     */
    public boolean hasAllowReferencingUndefinedQualifiers(
    ) {
        return this._has_allowReferencingUndefinedQualifiers;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException maps to false. Other runtime exceptions propagate.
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
        // Castor writes the whole structure, including the qualifier list, CSV files and root
        // node.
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
     * @param vCsvFile
     * @return true if the object was removed from the collection.
     */
    public boolean removeCsvFile(
            final nl.ixvodex.fews.castor.QualifiersCsvFileComplexType vCsvFile) {
        // Uses equals of the CSV file type and removes only the first match. Returns false when
        // nothing matches.
        boolean removed = _csvFileList.remove(vCsvFile);
        return removed;
    }

    /**
     * 
     * 
     * @param vQualifier
     * @return true if the object was removed from the collection.
     */
    public boolean removeQualifier(
            final nl.ixvodex.fews.castor.QualifierComplexType vQualifier) {
        // QualifierComplexType does not override equals, so only the very same instance is
        // removed, and only its first occurrence.
        boolean removed = _qualifierList.remove(vQualifier);
        return removed;
    }

    /**
     * Sets the value of field 'allowReferencingUndefinedQualifiers'.
     * 
     * @param allowReferencingUndefinedQualifiers the value of
     * field 'allowReferencingUndefinedQualifiers'.
     */
    public void setAllowReferencingUndefinedQualifiers(
            final boolean allowReferencingUndefinedQualifiers) {
        this._allowReferencingUndefinedQualifiers = allowReferencingUndefinedQualifiers;
        // The flag is set even when the value is false, so an explicit false stays distinct from
        // never set.
        this._has_allowReferencingUndefinedQualifiers = true;
    }

    /**
     * 
     * 
     * @param index
     * @param vCsvFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setCsvFile(
            final int index,
            final nl.ixvodex.fews.castor.QualifiersCsvFileComplexType vCsvFile)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _csvFileList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place. An index equal to the size passes the check above, and ArrayList.set
        // then throws.
        _csvFileList.set(index, vCsvFile);
    }

    /**
     * 
     * 
     * @param vCsvFileArray
     */
    public void setCsvFile(
            final nl.ixvodex.fews.castor.QualifiersCsvFileComplexType[] vCsvFileArray) {
        //-- copy array
        _csvFileList.clear();

        // The list was cleared first. A null array throws NullPointerException and leaves it
        // empty. Entries are copied by reference.
        for (int i = 0; i < vCsvFileArray.length; i++) {
                _csvFileList.add(vCsvFileArray[i]);
        }
    }

    /**
     * Sets the value of field 'persistentIdsCsvFilesGroup'.
     * 
     * @param persistentIdsCsvFilesGroup the value of field
     * 'persistentIdsCsvFilesGroup'.
     */
    public void setPersistentIdsCsvFilesGroup(
            final nl.ixvodex.fews.castor.PersistentIdsCsvFilesGroup persistentIdsCsvFilesGroup) {
        this._persistentIdsCsvFilesGroup = persistentIdsCsvFilesGroup;
    }

    /**
     * 
     * 
     * @param index
     * @param vQualifier
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setQualifier(
            final int index,
            final nl.ixvodex.fews.castor.QualifierComplexType vQualifier)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > _qualifierList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _qualifierList.set(index, vQualifier);
    }

    /**
     * 
     * 
     * @param vQualifierArray
     */
    public void setQualifier(
            final nl.ixvodex.fews.castor.QualifierComplexType[] vQualifierArray) {
        //-- copy array
        _qualifierList.clear();

        // Same order as setCsvFile(array): clear, then copy references. The array itself is not
        // kept.
        for (int i = 0; i < vQualifierArray.length; i++) {
                _qualifierList.add(vQualifierArray[i]);
        }
    }

    /**
     * Sets the value of field 'qualifierRootNode'.
     * 
     * @param qualifierRootNode the value of field
     * 'qualifierRootNode'.
     */
    public void setQualifierRootNode(
            final nl.ixvodex.fews.castor.QualifierNodeComplexType qualifierRootNode) {
        // Stored by reference, so later changes to the node show through here.
        this._qualifierRootNode = qualifierRootNode;
    }

    /**
     * Method unmarshalQualifiersComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.QualifiersComplexType
     */
    public static nl.ixvodex.fews.castor.QualifiersComplexType unmarshalQualifiersComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed as the unmarshalling target.
        return (nl.ixvodex.fews.castor.QualifiersComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.QualifiersComplexType.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator is made per call. It throws ValidationException when the structure
        // breaks a schema rule.
        validator.validate(this);
    }

}
