/*
 * Holds the inline sequence part of a client configuration: an optional direct synch profile and
 * an ordered, possibly empty list of synch profiles. ClientConfigComplexTypeSequenceDescriptor
 * maps these to the directSynchProfile and synchProfile elements. During unmarshalling Castor
 * reaches the list through the array getter and the single-item add method. marshal, unmarshal and
 * validate hand the object to Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class ClientConfigComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DirectSynchProfileComplexType _directSynchProfile;

    /**
     * Raw list of SynchProfileComplexType, created empty in the constructor and never reassigned,
     * so it is never null; the getters' casts rely on the typed add and set methods.
     */
    private java.util.ArrayList _synchProfileList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClientConfigComplexTypeSequence() {
        super();
        _synchProfileList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addSynchProfile(
            nl.ixvodex.fews.castor.SynchProfileComplexType vSynchProfile)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; duplicates and null are accepted, as ArrayList allows both.
        _synchProfileList.add(vSynchProfile);
    }

    public void addSynchProfile(
            int index,
            nl.ixvodex.fews.castor.SynchProfileComplexType vSynchProfile)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later items right; with 2 items, index 2 appends and index 3 throws.
        _synchProfileList.add(index, vSynchProfile);
    }

    public void clearSynchProfile(
    ) {
        _synchProfileList.clear();
    }

    public java.util.Enumeration enumerateSynchProfile(
    ) {
        // Wraps a live iterator, so changing the list while enumerating makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_synchProfileList.iterator());
    }

    public nl.ixvodex.fews.castor.DirectSynchProfileComplexType getDirectSynchProfile(
    ) {
        return _directSynchProfile;
    }

    public nl.ixvodex.fews.castor.SynchProfileComplexType getSynchProfile(
            int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _synchProfileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Any index outside 0 to count minus 1 ends in IndexOutOfBoundsException.
        return (nl.ixvodex.fews.castor.SynchProfileComplexType) _synchProfileList.get(index);
    }

    public nl.ixvodex.fews.castor.SynchProfileComplexType[] getSynchProfile(
    ) {
        int size = _synchProfileList.size();
        // A new array is filled on each call, so replacing entries in it leaves the list
        // unchanged, though the profile objects are shared.
        nl.ixvodex.fews.castor.SynchProfileComplexType[] mArray = new nl.ixvodex.fews.castor.SynchProfileComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.SynchProfileComplexType) _synchProfileList.get(index);
        }
        return mArray;
    }

    public int getSynchProfileCount(
    ) {
        return _synchProfileList.size();
    }

    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Turns the ValidationException from validate into false instead of passing it on.
            return false;
        }
        return true;
    }

    public void marshal(
            java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeSynchProfile(
            nl.ixvodex.fews.castor.SynchProfileComplexType vSynchProfile) {
        // Removes only the first element equal to the argument; returns false when none matches.
        boolean removed = _synchProfileList.remove(vSynchProfile);
        return removed;
    }

    public void setDirectSynchProfile(
            nl.ixvodex.fews.castor.DirectSynchProfileComplexType directSynchProfile) {
        this._directSynchProfile = directSynchProfile;
    }

    public void setSynchProfile(
            int index,
            nl.ixvodex.fews.castor.SynchProfileComplexType vSynchProfile)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _synchProfileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the item at index; unlike the indexed add it never grows the list.
        _synchProfileList.set(index, vSynchProfile);
    }

    public void setSynchProfile(
            nl.ixvodex.fews.castor.SynchProfileComplexType[] vSynchProfileArray) {
        //-- copy array
        _synchProfileList.clear();
        // The list is cleared before the loop, so a 3-item array over 5 entries leaves 3, and a
        // null array throws NullPointerException after the old entries are gone.
        for (int i = 0; i < vSynchProfileArray.length; i++) {
                this._synchProfileList.add(vSynchProfileArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.ClientConfigComplexTypeSequence unmarshalClientConfigComplexTypeSequence(
            java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ClientConfigComplexTypeSequence) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ClientConfigComplexTypeSequence.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
