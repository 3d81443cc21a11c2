/*
 * Holds the content of one Castor-bound XML sequence as four independent ordered lists:
 * module-instance maps, first-choice items, qualifier-id functions and second-choice items. Each
 * list has the same set of operations: append or insert, clear, enumerate, get one element or a
 * copied array, count, remove by equality, set one slot and replace the whole list. The lists are
 * created in the constructor and never reassigned, so no accessor sees a null list. Marshalling,
 * unmarshalling and validation are handed to Castor's Marshaller, Unmarshaller and Validator, and
 * isValid turns a validation failure into false.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class CompactIdMapSequence implements Serializable {
    /**
     * Raw lists written only through the typed add and set methods of this class, which is what
     * lets the getters cast each element back to its declared type.
     */
    private ArrayList _moduleInstanceList;
    private ArrayList _compactIdMapSequenceChoiceList;
    private ArrayList _qualifierIdFunctionList;
    private ArrayList _compactIdMapSequenceChoice2List;

    /**
     * All four lists are built up front, so a fresh object gives empty results, not failures; for
     * example getModuleInstanceCount() returns 0 and getModuleInstance() returns a zero-length
     * array.
     */
    public CompactIdMapSequence() {
        _moduleInstanceList = new ArrayList<>();
        _compactIdMapSequenceChoiceList = new ArrayList<>();
        _qualifierIdFunctionList = new ArrayList<>();
        _compactIdMapSequenceChoice2List = new ArrayList<>();
    }

    /**
     * Appends at the end, so the list keeps the order in which items were added.
     */
    public void addCompactIdMapSequenceChoice(CompactIdMapSequenceChoice vCompactIdMapSequenceChoice) throws IndexOutOfBoundsException {
        _compactIdMapSequenceChoiceList.add(vCompactIdMapSequenceChoice);
    }

    /**
     * Inserts at index and shifts later elements right; ArrayList accepts 0 through size
     * inclusive, so index == size appends and any other value throws IndexOutOfBoundsException.
     */
    public void addCompactIdMapSequenceChoice(int index, CompactIdMapSequenceChoice vCompactIdMapSequenceChoice) throws IndexOutOfBoundsException {
        _compactIdMapSequenceChoiceList.add(index, vCompactIdMapSequenceChoice);
    }

    /**
     * Same append-and-insert pair as above, applied to the second-choice list.
     */
    public void addCompactIdMapSequenceChoice2(CompactIdMapSequenceChoice2 vCompactIdMapSequenceChoice2) throws IndexOutOfBoundsException {
        _compactIdMapSequenceChoice2List.add(vCompactIdMapSequenceChoice2);
    }

    public void addCompactIdMapSequenceChoice2(int index, CompactIdMapSequenceChoice2 vCompactIdMapSequenceChoice2) throws IndexOutOfBoundsException {
        _compactIdMapSequenceChoice2List.add(index, vCompactIdMapSequenceChoice2);
    }

    /**
     * Module-instance entries use the same append and positional insert rules as the choice lists.
     */
    public void addModuleInstance(ModuleInstanceIdMapComplexType vModuleInstance) throws IndexOutOfBoundsException {
        _moduleInstanceList.add(vModuleInstance);
    }

    public void addModuleInstance(int index, ModuleInstanceIdMapComplexType vModuleInstance) throws IndexOutOfBoundsException {
        _moduleInstanceList.add(index, vModuleInstance);
    }

    public void addQualifierIdFunction(QualifierIdFunctionMapComplexType vQualifierIdFunction) throws IndexOutOfBoundsException {
        _qualifierIdFunctionList.add(vQualifierIdFunction);
    }

    public void addQualifierIdFunction(int index, QualifierIdFunctionMapComplexType vQualifierIdFunction) throws IndexOutOfBoundsException {
        _qualifierIdFunctionList.add(index, vQualifierIdFunction);
    }

    /**
     * Empties the list and keeps the same list object, so later adds go into it.
     */
    public void clearCompactIdMapSequenceChoice() {
        _compactIdMapSequenceChoiceList.clear();
    }

    public void clearCompactIdMapSequenceChoice2() {
        _compactIdMapSequenceChoice2List.clear();
    }

    public void clearModuleInstance() {
        _moduleInstanceList.clear();
    }

    public void clearQualifierIdFunction() {
        _qualifierIdFunctionList.clear();
    }

    /**
     * The Enumeration wraps a live iterator over the list, not a copy; changing the list while
     * enumerating makes ArrayList's fail-fast iterator throw ConcurrentModificationException on
     * the next element.
     */
    public Enumeration enumerateCompactIdMapSequenceChoice() {
        return new IteratorEnumeration(_compactIdMapSequenceChoiceList.iterator());
    }

    public Enumeration enumerateCompactIdMapSequenceChoice2() {
        return new IteratorEnumeration(_compactIdMapSequenceChoice2List.iterator());
    }

    public Enumeration enumerateModuleInstance() {
        return new IteratorEnumeration(_moduleInstanceList.iterator());
    }

    public Enumeration enumerateQualifierIdFunction() {
        return new IteratorEnumeration(_qualifierIdFunctionList.iterator());
    }

    public CompactIdMapSequenceChoice getCompactIdMapSequenceChoice(int index) throws IndexOutOfBoundsException {
        if(index < 0 || index > _compactIdMapSequenceChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (CompactIdMapSequenceChoice)_compactIdMapSequenceChoiceList.get(index);
    }

    /**
     * Copies the list into a new array of exactly its size, so three elements give a length-3
     * array and an empty list gives length 0; writes to the array do not reach the list, but the
     * elements themselves are shared references.
     */
    public CompactIdMapSequenceChoice[] getCompactIdMapSequenceChoice() {
        int size = _compactIdMapSequenceChoiceList.size();
        CompactIdMapSequenceChoice[] mArray = new CompactIdMapSequenceChoice[size];
        for(int index = 0; index < size; index++) {
            mArray[index] = (CompactIdMapSequenceChoice)_compactIdMapSequenceChoiceList.get(index);
        }
        return mArray;
    }

    public CompactIdMapSequenceChoice2 getCompactIdMapSequenceChoice2(int index) throws IndexOutOfBoundsException {
        if(index < 0 || index > _compactIdMapSequenceChoice2List.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (CompactIdMapSequenceChoice2)_compactIdMapSequenceChoice2List.get(index);
    }

    public CompactIdMapSequenceChoice2[] getCompactIdMapSequenceChoice2() {
        int size = _compactIdMapSequenceChoice2List.size();
        CompactIdMapSequenceChoice2[] mArray = new CompactIdMapSequenceChoice2[size];
        for(int index = 0; index < size; index++) {
            mArray[index] = (CompactIdMapSequenceChoice2)_compactIdMapSequenceChoice2List.get(index);
        }
        return mArray;
    }

    /**
     * Count comes straight from the list size and matches the length of the array returned by the
     * matching getter.
     */
    public int getCompactIdMapSequenceChoice2Count() {
        return _compactIdMapSequenceChoice2List.size();
    }

    public int getCompactIdMapSequenceChoiceCount() {
        return _compactIdMapSequenceChoiceList.size();
    }

    public ModuleInstanceIdMapComplexType getModuleInstance(int index) throws IndexOutOfBoundsException {
        if(index < 0 || index > _moduleInstanceList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ModuleInstanceIdMapComplexType)_moduleInstanceList.get(index);
    }

    public ModuleInstanceIdMapComplexType[] getModuleInstance() {
        int size = _moduleInstanceList.size();
        ModuleInstanceIdMapComplexType[] mArray = new ModuleInstanceIdMapComplexType[size];
        for(int index = 0; index < size; index++) {
            mArray[index] = (ModuleInstanceIdMapComplexType)_moduleInstanceList.get(index);
        }
        return mArray;
    }

    public int getModuleInstanceCount() {
        return _moduleInstanceList.size();
    }

    public QualifierIdFunctionMapComplexType getQualifierIdFunction(int index) throws IndexOutOfBoundsException {
        if(index < 0 || index > _qualifierIdFunctionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (QualifierIdFunctionMapComplexType)_qualifierIdFunctionList.get(index);
    }

    public QualifierIdFunctionMapComplexType[] getQualifierIdFunction() {
        int size = _qualifierIdFunctionList.size();
        QualifierIdFunctionMapComplexType[] mArray = new QualifierIdFunctionMapComplexType[size];
        for(int index = 0; index < size; index++) {
            mArray[index] = (QualifierIdFunctionMapComplexType)_qualifierIdFunctionList.get(index);
        }
        return mArray;
    }

    public int getQualifierIdFunctionCount() {
        return _qualifierIdFunctionList.size();
    }

    /**
     * Runs validate and reports a ValidationException as false instead of throwing it; any other
     * runtime exception still propagates to the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Castor finds the descriptor for this class and writes the object as XML to the writer; a
     * MarshalException or ValidationException propagates if writing or validation fails.
     */
    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Same marshalling, but the output goes out as SAX events to the handler instead of text.
     */
    public void marshal(ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first element equal to the argument under equals and returns whether one
     * was found; later duplicates stay in the list.
     */
    public boolean removeCompactIdMapSequenceChoice(CompactIdMapSequenceChoice vCompactIdMapSequenceChoice) {
        return _compactIdMapSequenceChoiceList.remove(vCompactIdMapSequenceChoice);
    }

    public boolean removeCompactIdMapSequenceChoice2(CompactIdMapSequenceChoice2 vCompactIdMapSequenceChoice2) {
        return _compactIdMapSequenceChoice2List.remove(vCompactIdMapSequenceChoice2);
    }

    public boolean removeModuleInstance(ModuleInstanceIdMapComplexType vModuleInstance) {
        return _moduleInstanceList.remove(vModuleInstance);
    }

    public boolean removeQualifierIdFunction(QualifierIdFunctionMapComplexType vQualifierIdFunction) {
        return _qualifierIdFunctionList.remove(vQualifierIdFunction);
    }

    public void setCompactIdMapSequenceChoice(int index, CompactIdMapSequenceChoice vCompactIdMapSequenceChoice) throws IndexOutOfBoundsException {
        if(index < 0 || index > _compactIdMapSequenceChoiceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _compactIdMapSequenceChoiceList.set(index, vCompactIdMapSequenceChoice);
    }

    /**
     * Replaces the whole list: it clears first and then appends the array elements in order, so
     * passing {a, b} leaves exactly [a, b]; a null array throws NullPointerException after the
     * clear, leaving the list empty.
     */
    public void setCompactIdMapSequenceChoice(CompactIdMapSequenceChoice[] compactIdMapSequenceChoiceArray) {
        _compactIdMapSequenceChoiceList.clear();
        for(int index = 0; index < compactIdMapSequenceChoiceArray.length; index++) {
            _compactIdMapSequenceChoiceList.add(compactIdMapSequenceChoiceArray[index]);
        }
    }

    public void setCompactIdMapSequenceChoice2(int index, CompactIdMapSequenceChoice2 vCompactIdMapSequenceChoice2) throws IndexOutOfBoundsException {
        if(index < 0 || index > _compactIdMapSequenceChoice2List.size()) {
            throw new IndexOutOfBoundsException();
        }
        _compactIdMapSequenceChoice2List.set(index, vCompactIdMapSequenceChoice2);
    }

    public void setCompactIdMapSequenceChoice2(CompactIdMapSequenceChoice2[] compactIdMapSequenceChoice2Array) {
        _compactIdMapSequenceChoice2List.clear();
        for(int index = 0; index < compactIdMapSequenceChoice2Array.length; index++) {
            _compactIdMapSequenceChoice2List.add(compactIdMapSequenceChoice2Array[index]);
        }
    }

    public void setModuleInstance(int index, ModuleInstanceIdMapComplexType vModuleInstance) throws IndexOutOfBoundsException {
        if(index < 0 || index > _moduleInstanceList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _moduleInstanceList.set(index, vModuleInstance);
    }

    /**
     * Same clear-then-append replacement for module instances; an empty array leaves the list
     * empty.
     */
    public void setModuleInstance(ModuleInstanceIdMapComplexType[] moduleInstanceArray) {
        _moduleInstanceList.clear();
        for(int index = 0; index < moduleInstanceArray.length; index++) {
            _moduleInstanceList.add(moduleInstanceArray[index]);
        }
    }

    public void setQualifierIdFunction(int index, QualifierIdFunctionMapComplexType vQualifierIdFunction) throws IndexOutOfBoundsException {
        if(index < 0 || index > _qualifierIdFunctionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _qualifierIdFunctionList.set(index, vQualifierIdFunction);
    }

    public void setQualifierIdFunction(QualifierIdFunctionMapComplexType[] qualifierIdFunctionArray) {
        _qualifierIdFunctionList.clear();
        for(int index = 0; index < qualifierIdFunctionArray.length; index++) {
            _qualifierIdFunctionList.add(qualifierIdFunctionArray[index]);
        }
    }

    /**
     * Castor builds a new CompactIdMapSequence from the XML read from reader and the result is
     * cast back; malformed or unmatched input surfaces as MarshalException or ValidationException.
     */
    public static CompactIdMapSequence unmarshalCompactIdMapSequence(Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (CompactIdMapSequence) Unmarshaller.unmarshal(CompactIdMapSequence.class, reader);
    }

    /**
     * A new Validator checks this object against the rules registered in its class descriptor and
     * throws ValidationException when one is broken.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
