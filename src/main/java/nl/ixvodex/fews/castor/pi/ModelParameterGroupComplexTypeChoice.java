package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ModelParameterGroupComplexTypeChoice.
 */
public class ModelParameterGroupComplexTypeChoice implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal field to keep track of the element order in the
     * complex type.
     */
    private java.util.ArrayList _parameterList;

    /**
     * Internal field to keep track of the element order in the
     * complex type.
     */
    private java.util.ArrayList _ensembleList;

    //----------------/
    //- Constructors -/
    //----------------/

    public ModelParameterGroupComplexTypeChoice() {
        super();
        // Both lists are created here and never reassigned, so accessors use them without a null
        // check.
        this._parameterList = new ArrayList();
        // The two lists are independent. Nothing in this class stops parameters and ensembles from
        // both holding entries.
        this._ensembleList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vEnsemble
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEnsemble(final nl.ixvodex.fews.castor.pi.EnsembleComplexType vEnsemble)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the ensemble list, and list order is element order. Null is not
        // rejected.
        this._ensembleList.add(vEnsemble);
    }

    /**
     * 
     * 
     * @param index
     * @param vEnsemble
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEnsemble(final int index, final nl.ixvodex.fews.castor.pi.EnsembleComplexType vEnsemble)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later ensembles right. With 2 ensembles, index 2 appends and index 3
        // makes the ArrayList throw IndexOutOfBoundsException.
        this._ensembleList.add(index, vEnsemble);
    }

    /**
     * 
     * 
     * @param vParameter
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameter(final nl.ixvodex.fews.castor.pi.ModelParameterComplexType vParameter)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end of the parameter list, and list order is element order. Null is not
        // rejected.
        this._parameterList.add(vParameter);
    }

    /**
     * 
     * 
     * @param index
     * @param vParameter
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameter(final int index, final nl.ixvodex.fews.castor.pi.ModelParameterComplexType vParameter)
            throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts later parameters right. An index below 0 or above the count makes the
        // ArrayList throw IndexOutOfBoundsException.
        this._parameterList.add(index, vParameter);
    }

    /**
     * Method clearEnsemble.
     */
    public void clearEnsemble() {
        // Empties only the ensemble list. Parameters are kept.
        this._ensembleList.clear();
    }

    /**
     * Method clearParameter.
     */
    public void clearParameter() {
        // Empties only the parameter list. Ensembles are kept.
        this._parameterList.clear();
    }

    /**
     * Method enumerateEnsemble.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.pi.EnsembleComplexType elements
     */
    public java.util.Enumeration enumerateEnsemble() {
        // Walks the live ensemble list. Changing that list during the walk makes the iterator fail
        // with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._ensembleList.iterator());
    }

    /**
     * Method enumerateParameter.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.pi.ModelParameterComplexType elements
     */
    public java.util.Enumeration enumerateParameter() {
        // Walks the live parameter list. Changing that list during the walk makes the iterator
        // fail with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._parameterList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.pi.EnsembleComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.pi.EnsembleComplexType getEnsemble(final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._ensembleList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The cast holds because ensembles only enter this private list through the typed methods
        // of this class.
        return (EnsembleComplexType) this._ensembleList.get(index);
    }

    /**
     * Method getEnsemble.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.pi.EnsembleComplexType[] getEnsemble() {
        // Each call returns a new array that holds the same ensemble objects. An empty list gives
        // a zero-length array.
        int size = this._ensembleList.size();
        nl.ixvodex.fews.castor.pi.EnsembleComplexType[] mArray = new nl.ixvodex.fews.castor.pi.EnsembleComplexType[size];
        for (int i = 0; i < size; i++) {
            mArray[i] = (EnsembleComplexType) this._ensembleList.get(i);
        }
        return mArray;
    }

    /**
     * Method getEnsembleCount.
     * 
     * @return the size of this collection
     */
    public int getEnsembleCount() {
        return this._ensembleList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.pi.ModelParameterComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.pi.ModelParameterComplexType getParameter(final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._parameterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The cast holds because parameters only enter this private list through the typed methods
        // of this class.
        return (ModelParameterComplexType) this._parameterList.get(index);
    }

    /**
     * Method getParameter.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.pi.ModelParameterComplexType[] getParameter() {
        // Each call returns a new array that holds the same parameter objects. An empty list gives
        // a zero-length array.
        int size = this._parameterList.size();
        nl.ixvodex.fews.castor.pi.ModelParameterComplexType[] mArray = new nl.ixvodex.fews.castor.pi.ModelParameterComplexType[size];
        for (int i = 0; i < size; i++) {
            mArray[i] = (ModelParameterComplexType) this._parameterList.get(i);
        }
        return mArray;
    }

    /**
     * Method getParameterCount.
     * 
     * @return the size of this collection
     */
    public int getParameterCount() {
        return this._parameterList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // A ValidationException becomes false. Other exceptions from validation are not
            // caught.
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
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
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
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeEnsemble.
     * 
     * @param vEnsemble
     * @return true if the object was removed from the collection.
     */
    public boolean removeEnsemble(final nl.ixvodex.fews.castor.pi.EnsembleComplexType vEnsemble) {
        // Removes only the first ensemble that is equal under equals. Returns false when none
        // matches.
        boolean removed = _ensembleList.remove(vEnsemble);
        return removed;
    }

    /**
     * Method removeParameter.
     * 
     * @param vParameter
     * @return true if the object was removed from the collection.
     */
    public boolean removeParameter(final nl.ixvodex.fews.castor.pi.ModelParameterComplexType vParameter) {
        // Removes only the first parameter that is equal under equals. Returns false when none
        // matches.
        boolean removed = _parameterList.remove(vParameter);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vEnsemble
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setEnsemble(final int index, final nl.ixvodex.fews.castor.pi.EnsembleComplexType vEnsemble)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._ensembleList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an ensemble in place, so the count does not change.
        this._ensembleList.set(index, vEnsemble);
    }

    /**
     * 
     * 
     * @param vEnsembleArray
     */
    public void setEnsemble(final nl.ixvodex.fews.castor.pi.EnsembleComplexType[] vEnsembleArray) {
        //-- copy array
        _ensembleList.clear();
        // Copies in array order after the clear. A null array throws NullPointerException and
        // leaves the ensemble list empty.
        for (int i = 0; i < vEnsembleArray.length; i++) {
            this._ensembleList.add(vEnsembleArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vParameter
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setParameter(final int index, final nl.ixvodex.fews.castor.pi.ModelParameterComplexType vParameter)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._parameterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces a parameter in place, so the count does not change.
        this._parameterList.set(index, vParameter);
    }

    /**
     * 
     * 
     * @param vParameterArray
     */
    public void setParameter(final nl.ixvodex.fews.castor.pi.ModelParameterComplexType[] vParameterArray) {
        //-- copy array
        _parameterList.clear();
        // Copies in array order after the clear. A null array throws NullPointerException and
        // leaves the parameter list empty.
        for (int i = 0; i < vParameterArray.length; i++) {
            this._parameterList.add(vParameterArray[i]);
        }
    }

    /**
     * Method unmarshalModelParameterGroupComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice unmarshalModelParameterGroupComplexTypeChoice(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Unmarshal builds an instance of the given class, so this cast holds.
        return (nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call keeps validation free of earlier state.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
