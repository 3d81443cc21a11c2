package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Choice between a group of CoefficientSets or a reference to a
 * CoefficientReferenceGroup
 */
public class MoistureOpticalDepthComplexTypeChoice implements java.io.Serializable {


    /**
     * reference to a CoefficientReferenceGroup
     */
    private CoefficientReferenceGroup _coefficientReferenceGroup;

    /**
     * The reference group and this list are separate fields. Setting one never clears the other,
     * so both can be filled at once. The list is created in the constructor and never replaced.
     */
    private ArrayList _coefficientSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public MoistureOpticalDepthComplexTypeChoice() {
        super();
        this._coefficientSetList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addCoefficientSet(final MoistureOpticalDepthCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Null entries and duplicates are stored as given.
        this._coefficientSetList.add(vCoefficientSet);
    }

    public void addCoefficientSet(final int index, final MoistureOpticalDepthCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList accepts an index from 0 to the current size inclusive. For a list of 2, index
        // 2 appends and index 3 throws IndexOutOfBoundsException.
        this._coefficientSetList.add(index, vCoefficientSet);
    }

    /**
     * Method clearCoefficientSet.
     */
    public void clearCoefficientSet()
    {
        this._coefficientSetList.clear();
    }

    /**
     * Method enumerateCoefficientSet.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration enumerateCoefficientSet()
    {
        // Walks the live list. Changing it during enumeration makes the ArrayList iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._coefficientSetList.iterator());
    }

    /**
     * Returns the value of field 'coefficientReferenceGroup'. The
     * field 'coefficientReferenceGroup' has the following
     * description: reference to a CoefficientReferenceGroup
     * 
     * @return the value of field 'CoefficientReferenceGroup'.
     */
    public CoefficientReferenceGroup getCoefficientReferenceGroup()
    {
        // Null until setCoefficientReferenceGroup is called.
        return this._coefficientReferenceGroup;
    }

    public MoistureOpticalDepthCoefficientSetComplexType getCoefficientSet(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._coefficientSetList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (MoistureOpticalDepthCoefficientSetComplexType) _coefficientSetList.get(index);
    }

    /**
     * Method getCoefficientSet.Returns the contents of the
     * collection in an Array.
     * 
     * @return MoistureOpticalDepthCoefficientSetComplexType[]
     */
    public MoistureOpticalDepthCoefficientSetComplexType[] getCoefficientSet()
    {
        // Builds a new array each call. The elements are shared with the list, so changing one
        // changes the held set.
        int size = this._coefficientSetList.size();
        MoistureOpticalDepthCoefficientSetComplexType[] mArray = new MoistureOpticalDepthCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (MoistureOpticalDepthCoefficientSetComplexType) this._coefficientSetList.get(index);
        }
        return mArray;
    }

    /**
     * Method getCoefficientSetCount.
     * 
     * @return the size of this collection
     */
    public int getCoefficientSetCount()
    {
        return this._coefficientSetList.size();
    }

    public boolean isValid()
    {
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
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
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
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeCoefficientSet(final MoistureOpticalDepthCoefficientSetComplexType vCoefficientSet)
    {
        // Removes only the first entry equal by equals. Returns false when none matches.
        boolean removed = _coefficientSetList.remove(vCoefficientSet);
        return removed;
    }

    /**
     * Sets the value of field 'coefficientReferenceGroup'. The
     * field 'coefficientReferenceGroup' has the following
     * description: reference to a CoefficientReferenceGroup
     * 
     * @param coefficientReferenceGroup the value of field
     * 'coefficientReferenceGroup'.
     */
    public void setCoefficientReferenceGroup(final CoefficientReferenceGroup coefficientReferenceGroup)
    {
        // Replaces the reference only and leaves the coefficient-set list untouched.
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    }

    public void setCoefficientSet(final int index, final MoistureOpticalDepthCoefficientSetComplexType vCoefficientSet)
    throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index >= this._coefficientSetList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._coefficientSetList.set(index, vCoefficientSet);
    }

    public void setCoefficientSet(final MoistureOpticalDepthCoefficientSetComplexType[] coefficientSetArray)
    {
        //-- copy array
        _coefficientSetList.clear();

        // The list is already cleared at this point. A null array leaves it empty and throws
        // NullPointerException. Entries are copied by reference.
        for (int i = 0; i < coefficientSetArray.length; i++) {
                this._coefficientSetList.add(coefficientSetArray[i]);
        }
    }

    /**
     * Method unmarshalMoistureOpticalDepthComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * MoistureOpticalDepthComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.MoistureOpticalDepthComplexTypeChoice unmarshalMoistureOpticalDepthComplexTypeChoice(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor is asked for exactly this class, which is what makes the cast hold.
        return (nl.ixvodex.fews.castor.MoistureOpticalDepthComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MoistureOpticalDepthComplexTypeChoice.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator per call, so results reflect the object's current state only.
        validator.validate(this);
    }

}
