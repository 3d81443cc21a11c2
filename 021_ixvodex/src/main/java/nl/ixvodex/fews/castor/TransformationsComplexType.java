package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TransformationsComplexType
 */
public class TransformationsComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //---------------

    public TransformationsComplexType() {
        super();
        // Field initializers have already set _version to "1.1" when this body runs, so this call
        // keeps the same value; unmarshalling or a later setVersion can replace it.
        setVersion("1.1");
        // Created here so accessors never meet a null list; a new instance has zero
        // transformations.
        this._transformationList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //----------

    public void addTransformation(
            final TransformationComplexType vTransformation)
    throws java.lang.IndexOutOfBoundsException {
        this._transformationList.add(vTransformation);
    }

    /**
     * 
     * 
     * @param index
     * @param vTransformation
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTransformation(
            final int index,
            final TransformationComplexType vTransformation)
    throws java.lang.IndexOutOfBoundsException {
        // Index 0 through size is accepted, with size meaning append; anything else is rejected by
        // ArrayList with IndexOutOfBoundsException.
        this._transformationList.add(index, vTransformation);
    }

    /**
     * Method clearTransformation
     */
    public void clearTransformation() {
        this._transformationList.clear();
    }

    /**
     * Method enumerateTransformation
     */
    public java.util.Enumeration enumerateTransformation() {
        // Backed by the live list's iterator: changing the list while enumerating can make
        // ArrayList throw ConcurrentModificationException.
        return new org.exolab.castor.util.
        IteratorEnumeration(this._transformationList.iterator());
    }

    /**
     * Method getTransformation
     * 
     * @param index
     */
    public TransformationComplexType getTransformation(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._transformationList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Only indexes 0 to size minus one return an element; all others end in
        // IndexOutOfBoundsException, here or inside ArrayList.get.
        return (TransformationComplexType) _transformationList.get(index);
    }

    /**
     * Method getTransformation
     */
    public TransformationComplexType[] getTransformation() {
        final int size = this._transformationList.size();
        // Copies references into a new array; reordering the array does not touch the list, but
        // edits to an element are seen through this object.
        final TransformationComplexType[] mArray = new TransformationComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TransformationComplexType) this._transformationList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTransformationCount
     */
    public int getTransformationCount() {
        return this._transformationList.size();
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'version'.
     */
    public String getVersion() {
        return this._version;
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Turns only ValidationException into false; other exceptions from validation are not
            // caught.
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML using its class mapping and may validate first, which
        // is why ValidationException is declared.
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeTransformation
     * 
     * @param vTransformation
     */
    public boolean removeTransformation(
            final TransformationComplexType vTransformation) {
        // Removes just the first element equal to the argument; returns false and changes nothing
        // when no element matches.
        boolean removed = _transformationList.remove(vTransformation);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vTransformation
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTransformation(
            final int index,
            final TransformationComplexType vTransformation)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._transformationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces an existing entry only; set never extends the list, so index must be below
        // size.
        this._transformationList.set(index, vTransformation);
    }

    public void setTransformation(
            final TransformationComplexType[] transformationArray) {
        //-- copy array
        _transformationList.clear();

        // The list is cleared before the array is read, so a null array leaves it empty and then
        // throws NullPointerException.
        for (int i = 0; i < transformationArray.length; i++) {
                this._transformationList.add(transformationArray[i]);
        }
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final String version) {
        this._version = version;
    }

    /**
     * Method unmarshalTransformationsComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.TransformationsComplexType unmarshalTransformationsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance of exactly this class from the reader, which makes the cast
        // hold.
        return (nl.ixvodex.fews.castor.TransformationsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

    /**
     * Default for objects built in code; setVersion stores any string, null included.
     */
    private java.lang.String _version = "1.1";

    private java.util.ArrayList _transformationList;
}
