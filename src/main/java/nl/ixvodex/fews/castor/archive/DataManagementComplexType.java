/*
 * Bean for data-management settings: four String values (outputFile, backupFolder, eventsFolder,
 * archiveConfigFolder), an int numberOfDataSetsLimit and a list of RuleComplexType entries called
 * lifeTimeRules. Because a primitive cannot be null, the int has a companion flag.
 * setNumberOfDataSetsLimit sets both the value and the flag, deleteNumberOfDataSetsLimit clears
 * only the flag, and hasNumberOfDataSetsLimit reports it. The rules list is created in the
 * constructor and exposed through add, insert, remove, clear, indexed and array accessors, and an
 * Enumeration. The marshal, unmarshal and validate methods pass the whole object to Castor.
 */
package nl.ixvodex.fews.castor.archive;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class DataManagementComplexType implements Serializable {

    private      String _outputFile;

    /**
     * Primitive, so it reads 0 until set; check hasNumberOfDataSetsLimit to tell an unset limit
     * from an explicit 0.
     */
    private      int _numberOfDataSetsLimit;

    /** keeps track of state for field: _numberOfDataSetsLimit */
    private      boolean _has_numberOfDataSetsLimit;

    private      String _backupFolder;

    private      String _eventsFolder;

    private      String _archiveConfigFolder;

    /**
     * Raw list holding RuleComplexType entries; the getters cast each element back to that type.
     */
    private      ArrayList _lifeTimeRulesList;

    public DataManagementComplexType() {
        super();
        this._lifeTimeRulesList = new ArrayList();
    }

    /**
     * Appends to the end; ArrayList keeps duplicates and null entries.
     */
    public void addLifeTimeRules(RuleComplexType vLifeTimeRules)
            throws IndexOutOfBoundsException {
        _lifeTimeRulesList.add(vLifeTimeRules);
    }

    /**
     * Inserts at index and shifts later rules right; ArrayList throws IndexOutOfBoundsException
     * for an index below 0 or above the size.
     */
    public void addLifeTimeRules(int index, RuleComplexType vLifeTimeRules)
            throws IndexOutOfBoundsException {
        _lifeTimeRulesList.add(index, vLifeTimeRules);
    }

    public void clearLifeTimeRules() {
        _lifeTimeRulesList.clear();
    }

    /**
     * Clears only the flag. For example, after setNumberOfDataSetsLimit(5) then this call,
     * hasNumberOfDataSetsLimit is false but getNumberOfDataSetsLimit still returns 5.
     */
    public void deleteNumberOfDataSetsLimit()
    {
        this._has_numberOfDataSetsLimit= false;
    }

    /**
     * Wraps the live iterator, so modifying the rules list while enumerating makes ArrayList throw
     * ConcurrentModificationException.
     */
    public Enumeration enumerateLifeTimeRules() {
        return new org.exolab.castor.util.IteratorEnumeration(_lifeTimeRulesList.iterator());
    }

    public String getArchiveConfigFolder() {
        return this._archiveConfigFolder;
    }

    public String getBackupFolder() {
        return this._backupFolder;
    }

    public String getEventsFolder() {
        return this._eventsFolder;
    }

    public RuleComplexType getLifeTimeRules(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _lifeTimeRulesList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (RuleComplexType) _lifeTimeRulesList.get(index);
    }

    /**
     * Builds a new array, so changing it leaves the list unchanged; an empty list yields a
     * zero-length array.
     */
    public RuleComplexType[] getLifeTimeRules() {
        int size = _lifeTimeRulesList.size();
        RuleComplexType[] mArray = new RuleComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (RuleComplexType) _lifeTimeRulesList.get(index);
        }
        return mArray;
    }

    public int getLifeTimeRulesCount() {
        return _lifeTimeRulesList.size();
    }

    /**
     * Returns the stored value whatever the flag says.
     */
    public int getNumberOfDataSetsLimit()
    {
        return this._numberOfDataSetsLimit;
    }

    public String getOutputFile() {
        return this._outputFile;
    }

    public boolean hasNumberOfDataSetsLimit()
    {
        return this._has_numberOfDataSetsLimit;
    }

    public boolean isValid() {
        try {
            validate();
        }
        catch (ValidationException ex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first rule equal to vLifeTimeRules by RuleComplexType's equals and reports
     * whether one was removed.
     */
    public boolean removeLifeTimeRules(RuleComplexType vLifeTimeRules) {
        boolean removed = _lifeTimeRulesList.remove(vLifeTimeRules);
        return removed;
    }

    public void setArchiveConfigFolder(String archiveConfigFolder) {
        this._archiveConfigFolder = archiveConfigFolder;
    }

    public void setBackupFolder(String backupFolder) {
        this._backupFolder = backupFolder;
    }

    public void setEventsFolder(String eventsFolder) {
        this._eventsFolder = eventsFolder;
    }

    public void setLifeTimeRules(int index, RuleComplexType vLifeTimeRules)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _lifeTimeRulesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the rule at index in place; the list size stays the same.
        _lifeTimeRulesList.set(index, vLifeTimeRules);
    }

    /**
     * Replaces all rules: the clear happens before the copy, so a null array throws
     * NullPointerException and leaves the list empty.
     */
    public void setLifeTimeRules(RuleComplexType[] lifeTimeRulesArray) {
        //-- copy array
        _lifeTimeRulesList.clear();

        for (int i = 0; i < lifeTimeRulesArray.length; i++) {
            _lifeTimeRulesList.add(lifeTimeRulesArray[i]);
        }
    }

    /**
     * Sets the value and the flag together, so even a call with 0 counts as a set limit.
     */
    public void setNumberOfDataSetsLimit(int numberOfDataSetsLimit)
    {
        this._numberOfDataSetsLimit = numberOfDataSetsLimit;
        this._has_numberOfDataSetsLimit = true;
    }

    public void setOutputFile(String outputFile) {
        this._outputFile = outputFile;
    }

    /**
     * Castor builds the instance from reader; the cast narrows the Object that unmarshal returns.
     */
    public static nl.ixvodex.fews.castor.archive.DataManagementComplexType unmarshalDataManagementComplexType(Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.archive.DataManagementComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.DataManagementComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        {
            // Each call uses a new Validator, which checks this object against the rules of its
            // Castor class descriptor.
            Validator validator = new Validator();
            validator.validate(this);
        }
    }

}
