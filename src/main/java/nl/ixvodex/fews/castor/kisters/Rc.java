/*
 * Holds one Rc element's data: naming, comment and unit strings, an optional int group, a state
 * and version choice with preset defaults, a reference, an optional replace flag, a Validities
 * object and an ordered list of Version entries. The primitive optional fields carry has flags
 * that the setters raise and the delete methods lower, since an int or boolean cannot be null;
 * object fields use null for unset. Castor fills and reads the object through these accessors,
 * with unmarshalRc as the entry from XML and marshal, validate and isValid writing or checking the
 * content.
 */
package nl.ixvodex.fews.castor.kisters;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.kisters.types.ReferenceType;
import nl.ixvodex.fews.castor.kisters.types.StateType;
import nl.ixvodex.fews.castor.kisters.types.VersionChoiceType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class Rc implements Serializable {
    private String _name;
    private int _group;
    /**
     * True only after setGroup; deleteGroup lowers it without touching _group, so getGroup alone
     * cannot tell whether a group was given.
     */
    private boolean _has_group;
    private String _comment;
    private String _srcUnit;
    private String _srcParaName;
    private String _dstUnit;
    /**
     * Preset to the Preliminary state; the constructor applies the same value again through
     * setState.
     */
    private StateType _state = StateType.valueOf("Preliminary");
    /**
     * Preset to ActiveVersion and applied again in the constructor through setVersionChoice.
     */
    private VersionChoiceType _versionChoice = VersionChoiceType.valueOf("ActiveVersion");
    /**
     * Stays null until setReference runs; no default is given.
     */
    private ReferenceType _reference;
    private boolean _replace = false;
    private boolean _has_replace;
    /**
     * Stays null until setValidities runs.
     */
    private Validities _validities;
    /**
     * Raw list of Version objects in insertion order; the typed accessors cast elements back to
     * Version.
     */
    private ArrayList _versionList;

    public Rc() {
        super();
        // Both enum fields start at these defaults, which callers may overwrite through the
        // setters.
        this.setState(StateType.valueOf("Preliminary"));
        this.setVersionChoice(VersionChoiceType.valueOf("ActiveVersion"));
        this._versionList = new ArrayList();
    }

    public void addVersion(Version vVersion)
            throws IndexOutOfBoundsException {
        this._versionList.add(vVersion);
    }

    public void addVersion(
            int index,
            Version vVersion)
            throws IndexOutOfBoundsException {
        // Inserts before the given position and shifts later entries; the index may be 0 to
        // getVersionCount(), and anything else throws IndexOutOfBoundsException from the list.
        this._versionList.add(index, vVersion);
    }

    public void clearVersion() {
        this._versionList.clear();
    }

    public void deleteGroup() {
        this._has_group = false;
    }

    public void deleteReplace() {
        // Lowers the flag only; _replace keeps its last value, and getReplace still returns it.
        this._has_replace = false;
    }

    public java.util.Enumeration enumerateVersion() {
        // Walks the live list rather than a copy.
        return new org.exolab.castor.util.IteratorEnumeration(this._versionList.iterator());
    }

    @SuppressWarnings("unused")
    public String getComment() {
        return this._comment;
    }

    @SuppressWarnings("unused")
    public String getDstUnit() {
        return this._dstUnit;
    }

    @SuppressWarnings("unused")
    public int getGroup() {
        return this._group;
    }

    @SuppressWarnings("unused")
    public String getName() {
        return this._name;
    }

    @SuppressWarnings("unused")
    public ReferenceType getReference() {
        return this._reference;
    }

    @SuppressWarnings("unused")
    public boolean getReplace() {
        return this._replace;
    }

    @SuppressWarnings("unused")
    public String getSrcParaName() {
        return this._srcParaName;
    }

    @SuppressWarnings("unused")
    public String getSrcUnit() {
        return this._srcUnit;
    }

    @SuppressWarnings("unused")
    public StateType getState() {
        return this._state;
    }

    @SuppressWarnings("unused")
    public Validities getValidities() {
        return this._validities;
    }

    /**
     * Any index outside 0 to getVersionCount() minus one ends in IndexOutOfBoundsException.
     */
    @SuppressWarnings({"IndexOfReplaceableByContains", "unused"})
    public Version getVersion(
            int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._versionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (Version) _versionList.get(index);
    }

    /**
     * Copies references into a new array, so changing the array leaves the list alone while the
     * Version objects stay shared; no versions gives a zero-length array.
     */
    @SuppressWarnings("unused")
    public Version[] getVersion() {
        int size = this._versionList.size();
        Version[] mArray = new Version[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Version) _versionList.get(index);
        }
        return mArray;
    }

    @SuppressWarnings("unused")
    public VersionChoiceType getVersionChoice() {
        return this._versionChoice;
    }

    @SuppressWarnings("unused")
    public int getVersionCount() {
        return this._versionList.size();
    }

    @SuppressWarnings("unused")
    public boolean hasGroup() {
        return this._has_group;
    }

    @SuppressWarnings("unused")
    public boolean hasReplace() {
        return this._has_replace;
    }

    @SuppressWarnings("unused")
    public boolean isValid() {
        // ValidationException alone maps to false; other exceptions from validate propagate.
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    @SuppressWarnings("unused")
    public void marshal(Writer out)
            throws MarshalException, ValidationException {
        // Writes this object as XML through Castor; content that breaks the mapping rules can end
        // in ValidationException.
        Marshaller.marshal(this, out);
    }

    @SuppressWarnings("unused")
    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    @SuppressWarnings("unused")
    public boolean removeVersion(Version vVersion) {
        // Removes the first entry equal by equals and returns false if none matches; later
        // duplicates remain.
        return this._versionList.remove(vVersion);
    }

    @SuppressWarnings("unused")
    public void setComment(
            String comment) {
        this._comment = comment;
    }

    @SuppressWarnings("unused")
    public void setDstUnit(
            String dstUnit) {
        this._dstUnit = dstUnit;
    }

    @SuppressWarnings("unused")
    public void setGroup(int group) {
        this._group = group;
        // Raising the flag here means even setGroup(0) counts as a given group.
        this._has_group = true;
    }

    @SuppressWarnings("unused")
    public void setName(
            String name) {
        this._name = name;
    }

    @SuppressWarnings("unused")
    public void setReference(
            ReferenceType reference) {
        this._reference = reference;
    }

    @SuppressWarnings("unused")
    public void setReplace(boolean replace) {
        this._replace = replace;
        // Even setReplace(false) counts as set, which the initial false does not.
        this._has_replace = true;
    }

    @SuppressWarnings("unused")
    public void setSrcParaName(
            String srcParaName) {
        this._srcParaName = srcParaName;
    }

    @SuppressWarnings("unused")
    public void setSrcUnit(
            String srcUnit) {
        this._srcUnit = srcUnit;
    }

    @SuppressWarnings("unused")
    public void setState(
            StateType state) {
        // Takes the value as given: setState(null) replaces the default, and getState then returns
        // null.
        this._state = state;
    }

    @SuppressWarnings("unused")
    public void setValidities(
            Validities validities) {
        this._validities = validities;
    }

    /**
     * Replaces an existing entry only; the index must be 0 to count minus one, otherwise
     * IndexOutOfBoundsException.
     */
    @SuppressWarnings("unused")
    public void setVersion(
            int index,
            Version vVersion)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._versionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._versionList.set(index, vVersion);
    }

    /**
     * Clears before copying, so a null array throws NullPointerException with the list already
     * empty; the array's order becomes the list order.
     */
    @SuppressWarnings("unused")
    public void setVersion(
            Version[] versionArray) {
        //-- copy array
        this._versionList.clear();

        for (int i = 0; i < versionArray.length; i++) {
            this._versionList.add(versionArray[i]);
        }
    }

    @SuppressWarnings("unused")
    public void setVersionChoice(
            VersionChoiceType versionChoice) {
        this._versionChoice = versionChoice;
    }

    @SuppressWarnings("unused")
    public static Rc unmarshalRc(Reader reader)
            throws MarshalException, ValidationException {
        // Builds a new Rc from the XML in reader through Castor; parse or mapping errors come back
        // as MarshalException.
        return (Rc) Unmarshaller.unmarshal(Rc.class, reader);
    }

    @SuppressWarnings("unused")
    public void validate()
            throws ValidationException {
        // A fresh Validator each call checks the object against its Castor descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
