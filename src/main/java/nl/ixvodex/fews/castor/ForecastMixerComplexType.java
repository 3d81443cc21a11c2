package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ForecastMixerComplexType.
 * 
 */
public class ForecastMixerComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _mixingList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastMixerComplexType() {
        super();
        // Starts empty, but the descriptor requires at least one mixing element. A freshly built
        // instance therefore fails validate until addMixing is called.
        this._mixingList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vMixing
     */
    public void addMixing(final nl.ixvodex.fews.castor.ForecastMixingComplexType vMixing)
    throws java.lang.IndexOutOfBoundsException {
        // Appends. The unmarshalling handler in the descriptor calls this once for each mixing
        // element it reads, so document order is kept.
        this._mixingList.add(vMixing);
    }

    /**
     * 
     * 
     * @param index
     * @param vMixing
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMixing(final int index, final nl.ixvodex.fews.castor.ForecastMixingComplexType vMixing)
    throws java.lang.IndexOutOfBoundsException {
        // An index equal to the current size appends. Larger or negative indexes make ArrayList
        // throw.
        this._mixingList.add(index, vMixing);
    }

    /**
     * Method clearMixing.
     */
    public void clearMixing() {
        this._mixingList.clear();
    }

    /**
     * Method enumerateMixing.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ForecastMixingComplexType elements
     */
    public java.util.Enumeration enumerateMixing() {
        // Backed by the live list, so do not add or remove entries while enumerating.
        return new org.exolab.castor.util.IteratorEnumeration(this._mixingList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ForecastMixingComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.ForecastMixingComplexType getMixing(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._mixingList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.ForecastMixingComplexType) _mixingList.get(index);
    }

    /**
     * Method getMixing.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ForecastMixingComplexType[] getMixing() {
        int size = this._mixingList.size();
        nl.ixvodex.fews.castor.ForecastMixingComplexType[] mArray = new nl.ixvodex.fews.castor.ForecastMixingComplexType[size];
        
        for (int index = 0; index < size; index++) {
            // Copies references into a new array. Editing the array leaves the list unchanged.
            mArray[index] = (nl.ixvodex.fews.castor.ForecastMixingComplexType) _mixingList.get(index);
        }
        
        return mArray;
    }

    /**
     * Method getMixingCount.
     * 
     * @return the size of this collection
     */
    public int getMixingCount(
    ) {
        return this._mixingList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Reports false for an empty mixing list, because the descriptor sets minOccurs to 1.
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
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeMixing.
     * 
     * @param vMixing
     * @return true if the object was removed from the collection.
     */
    public boolean removeMixing(final nl.ixvodex.fews.castor.ForecastMixingComplexType vMixing) {
        // Uses equals, removes at most one entry, and returns false if none matched.
        boolean removed = _mixingList.remove(vMixing);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vMixing
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setMixing(final int index, final nl.ixvodex.fews.castor.ForecastMixingComplexType vMixing)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._mixingList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place and keeps the list size.
        this._mixingList.set(index, vMixing);
    }

    /**
     * 
     * 
     * @param vMixingArray
     */
    public void setMixing(final nl.ixvodex.fews.castor.ForecastMixingComplexType[] vMixingArray) {
        //-- copy array
        _mixingList.clear();
        
        for (int i = 0; i < vMixingArray.length; i++) {
                // The earlier clear means the array fully replaces the old contents. A null array
                // leaves the list empty, then throws.
                this._mixingList.add(vMixingArray[i]);
        }
    }

    /**
     * Method unmarshal.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ForecastMixerComplexType
     */
    public static nl.ixvodex.fews.castor.ForecastMixerComplexType unmarshalForecastMixerComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ForecastMixerComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecastMixerComplexType.class, reader);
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
        // Runs the descriptor-driven checks, including the minimum of one mixing element.
        validator.validate(this);
    }

}
