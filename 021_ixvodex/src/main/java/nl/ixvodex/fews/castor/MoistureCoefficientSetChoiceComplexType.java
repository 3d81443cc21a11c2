package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class MoistureCoefficientSetChoiceComplexType.
 */
public class MoistureCoefficientSetChoiceComplexType implements java.io.Serializable {


    /**
     * Holds optical-depth and soil-moisture coefficient sets in two separate lists. Filling one
     * list never clears the other, so both can be non-empty at once. The lists are raw, so only
     * the typed add and set methods keep the casts on read valid.
     */
    private ArrayList _opticalDepthList;

    private ArrayList _soilMoistureList;


      //----------------/
     //- Constructors -/
    //----------------/

    public MoistureCoefficientSetChoiceComplexType() {
        super();
        // Both lists are created here and never replaced, so no accessor needs a null check. A
        // fresh instance reports a count of zero and returns empty arrays.
        this._opticalDepthList = new ArrayList();
        this._soilMoistureList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addOpticalDepth(final MoistureOpticalDepthCoefficientSetComplexType vOpticalDepth)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null entries and duplicates are stored as given.
        this._opticalDepthList.add(vOpticalDepth);
    }

    public void addOpticalDepth(final int index, final MoistureOpticalDepthCoefficientSetComplexType vOpticalDepth)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts any index from 0 to the current size inclusive and shifts later
        // entries up. Any other index throws IndexOutOfBoundsException. For a list of 3, index 3
        // appends and index 4 throws.
        this._opticalDepthList.add(index, vOpticalDepth);
    }

    public void addSoilMoisture(final MoistureSoilMoistureCoefficientSetComplexType vSoilMoisture)
    throws java.lang.IndexOutOfBoundsException {
        // Same rules as addOpticalDepth, applied to the soil-moisture list only.
        this._soilMoistureList.add(vSoilMoisture);
    }

    public void addSoilMoisture(final int index, final MoistureSoilMoistureCoefficientSetComplexType vSoilMoisture)
    throws java.lang.IndexOutOfBoundsException {
        this._soilMoistureList.add(index, vSoilMoisture);
    }

    /**
     * Method clearOpticalDepth.
     */
    public void clearOpticalDepth() {
        this._opticalDepthList.clear();
    }

    /**
     * Method clearSoilMoisture.
     */
    public void clearSoilMoisture() {
        this._soilMoistureList.clear();
    }

    /**
     * Method enumerateOpticalDepth.
     * 
     * @return an Enumeration over all
     * possible elements of this collection
     */
    public java.util.Enumeration enumerateOpticalDepth() {
        // The enumeration walks the live list. Adding or removing entries while it is in use makes
        // the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._opticalDepthList.iterator());
    }

    /**
     * Method enumerateSoilMoisture.
     * 
     * @return an Enumeration over all
     * possible elements of this collection
     */
    public java.util.Enumeration enumerateSoilMoisture() {
        return new org.exolab.castor.util.IteratorEnumeration(this._soilMoistureList.iterator());
    }

    public MoistureOpticalDepthCoefficientSetComplexType getOpticalDepth(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._opticalDepthList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (MoistureOpticalDepthCoefficientSetComplexType) _opticalDepthList.get(index);
    }

    /**
     * Method getOpticalDepth.Returns the contents of the
     * collection in an Array.
     * 
     * @return MoistureOpticalDepthCoefficientSetComplexType[]
     */
    public MoistureOpticalDepthCoefficientSetComplexType[] getOpticalDepth() {
        // A new array is built on each call, so writing into it leaves the list unchanged. The
        // elements are still the same objects this instance holds.
        int size = this._opticalDepthList.size();
        MoistureOpticalDepthCoefficientSetComplexType[] mArray = new MoistureOpticalDepthCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (MoistureOpticalDepthCoefficientSetComplexType) this._opticalDepthList.get(index);
        }
        return mArray;
    }

    /**
     * Method getOpticalDepthCount.
     * 
     * @return the size of this collection
     */
    public int getOpticalDepthCount() {
        return this._opticalDepthList.size();
    }

    public MoistureSoilMoistureCoefficientSetComplexType getSoilMoisture(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._soilMoistureList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (MoistureSoilMoistureCoefficientSetComplexType) _soilMoistureList.get(index);
    }

    /**
     * Method getSoilMoisture.Returns the contents of the
     * collection in an Array.
     * 
     * @return MoistureSoilMoistureCoefficientSetComplexType[]
     */
    public MoistureSoilMoistureCoefficientSetComplexType[] getSoilMoisture() {
        int size = this._soilMoistureList.size();
        MoistureSoilMoistureCoefficientSetComplexType[] mArray = new MoistureSoilMoistureCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (MoistureSoilMoistureCoefficientSetComplexType) this._soilMoistureList.get(index);
        }
        return mArray;
    }

    /**
     * Method getSoilMoistureCount.
     * 
     * @return the size of this collection
     */
    public int getSoilMoistureCount() {
        return this._soilMoistureList.size();
    }

    /**
     * Only a ValidationException is turned into false. Any other exception from validate reaches
     * the caller.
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
        // Marshals this instance through Castor's static Marshaller, which may reject it with a
        // ValidationException.
        Marshaller.marshal(this, out);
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
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first entry that equals the argument. Returns false and leaves the list
     * unchanged when none matches.
     */
    public boolean removeOpticalDepth(final MoistureOpticalDepthCoefficientSetComplexType vOpticalDepth) {
        boolean removed = _opticalDepthList.remove(vOpticalDepth);
        return removed;
    }

    public boolean removeSoilMoisture(final MoistureSoilMoistureCoefficientSetComplexType vSoilMoisture) {
        boolean removed = _soilMoistureList.remove(vSoilMoisture);
        return removed;
    }

    public void setOpticalDepth(final int index, final MoistureOpticalDepthCoefficientSetComplexType vOpticalDepth)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._opticalDepthList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._opticalDepthList.set(index, vOpticalDepth);
    }

    /**
     * The list is cleared before the array is read. A null array therefore leaves the list empty
     * and then throws NullPointerException. Entries are copied by reference and the array itself
     * is not kept.
     */
    public void setOpticalDepth(final MoistureOpticalDepthCoefficientSetComplexType[] opticalDepthArray) {
        //-- copy array
        _opticalDepthList.clear();

        for (int i = 0; i < opticalDepthArray.length; i++) {
                this._opticalDepthList.add(opticalDepthArray[i]);
        }
    }

    public void setSoilMoisture(final int index, final MoistureSoilMoistureCoefficientSetComplexType vSoilMoisture)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._soilMoistureList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._soilMoistureList.set(index, vSoilMoisture);
    }

    /**
     * Same clear-then-copy order as setOpticalDepth, so a null array empties the soil-moisture
     * list before failing.
     */
    public void setSoilMoisture(final MoistureSoilMoistureCoefficientSetComplexType[] soilMoistureArray) {
        //-- copy array
        _soilMoistureList.clear();

        for (int i = 0; i < soilMoistureArray.length; i++) {
                this._soilMoistureList.add(soilMoistureArray[i]);
        }
    }

    /**
     * Method unmarshalMoistureCoefficientSetChoiceComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * MoistureCoefficientSetChoiceComplexType
     */
    public static nl.ixvodex.fews.castor.MoistureCoefficientSetChoiceComplexType unmarshalMoistureCoefficientSetChoiceComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor is asked for exactly this class, which is what makes the cast hold. Input it
        // cannot read ends in MarshalException or ValidationException.
        return (nl.ixvodex.fews.castor.MoistureCoefficientSetChoiceComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MoistureCoefficientSetChoiceComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no state carries over and the object is checked
        // as it stands at that moment.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
