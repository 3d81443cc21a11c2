/*
 * Holds the parsed content of a general adapter run XML document: one general section, an ordered
 * list of burn-in profiles and one activities section. Castor reads and writes it. The static
 * unmarshal method builds an instance from a document. The accessors then edit it, validate or
 * isValid check it, and either marshal method writes it back. Every list method works on one
 * shared ArrayList, so profile order is the order in which profiles were added or set.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

public class GeneralAdapterRunComplexType implements java.io.Serializable {
    private GeneralComplexType _general;
    /**
     * Raw list of burn-in profiles, created in the constructor so it is never null. The getters
     * cast each element to BurnInProfileComplexType.
     */
    private ArrayList _burnInProfileList;
    private ActivitiesComplexType _activities;

    public GeneralAdapterRunComplexType() {
        super();
        this._burnInProfileList = new ArrayList();
    }

    public void addBurnInProfile(BurnInProfileComplexType vBurnInProfile)
            throws IndexOutOfBoundsException {
        this._burnInProfileList.add(vBurnInProfile);
    }

    /**
     * Inserts before the given position and shifts later profiles up. ArrayList throws
     * IndexOutOfBoundsException for an index below 0 or above the current count, so an index equal
     * to the count appends.
     */
    public void addBurnInProfile(int index, BurnInProfileComplexType vBurnInProfile)
            throws IndexOutOfBoundsException {
        this._burnInProfileList.add(index, vBurnInProfile);
    }

    public void clearBurnInProfile() {
        this._burnInProfileList.clear();
    }

    /**
     * Wraps a live iterator over the list, so adding or removing profiles while enumerating makes
     * the iterator throw ConcurrentModificationException.
     */
    public Enumeration enumerateBurnInProfile() {
        return new org.exolab.castor.util.IteratorEnumeration(this._burnInProfileList.iterator());
    }

    public ActivitiesComplexType getActivities() {
        return this._activities;
    }

    public BurnInProfileComplexType getBurnInProfile(int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > this._burnInProfileList.size())
            throw new IndexOutOfBoundsException();
        return (BurnInProfileComplexType) _burnInProfileList.get(index);
    }

    /**
     * Copies the references into a new array: resizing the array leaves the list alone, but the
     * profiles themselves are shared.
     */
    public BurnInProfileComplexType[] getBurnInProfile() {
        int size = this._burnInProfileList.size();
        BurnInProfileComplexType[] mArray = new BurnInProfileComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (BurnInProfileComplexType) this._burnInProfileList.get(index);
        }
        return mArray;
    }

    public int getBurnInProfileCount() {
        return this._burnInProfileList.size();
    }

    public GeneralComplexType getGeneral() {
        return this._general;
    }

    /**
     * Only ValidationException is turned into false; any other exception from validate reaches the
     * caller.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first profile equal to the argument and reports whether one was found; later
     * profiles move down one position.
     */
    public boolean removeBurnInProfile(BurnInProfileComplexType vBurnInProfile) {
        boolean removed = _burnInProfileList.remove(vBurnInProfile);
        return removed;
    }

    public void setActivities(ActivitiesComplexType activities) {
        this._activities = activities;
    }

    public void setBurnInProfile(int index, BurnInProfileComplexType vBurnInProfile)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._burnInProfileList.size())
            throw new IndexOutOfBoundsException();
        this._burnInProfileList.set(index, vBurnInProfile);
    }

    /**
     * Replaces the whole list with the array's contents in array order. The list is cleared before
     * the array is read, so a null array leaves the list empty when the NullPointerException is
     * thrown.
     */
    public void setBurnInProfile(BurnInProfileComplexType[] vBurnInProfileArray) {
        //-- copy array
        _burnInProfileList.clear();

        for (int i = 0; i < vBurnInProfileArray.length; i++) {
            this._burnInProfileList.add(vBurnInProfileArray[i]);
        }
    }

    public void setGeneral(GeneralComplexType vGeneral) {
        this._general = vGeneral;
    }

    public static GeneralAdapterRunComplexType unmarshalGeneralAdapterRunComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (GeneralAdapterRunComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeneralAdapterRunComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
