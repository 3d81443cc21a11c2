package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TransformationsComplexType.
**/
public class TransformationsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _version;

    /**
     * Created in the constructor and afterwards only cleared or refilled, so it stays non-null.
     */
    private java.util.ArrayList _transformationList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransformationsComplexType() {
        super();
        // Each new instance, including one built by the unmarshaller through this constructor,
        // starts at version "1.1" until a setter or the parsed document changes it.
        setVersion("1.1");
        _transformationList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTransformation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addTransformation(
            final nl.ixvodex.fews.castor.TransformationComplexType vTransformation)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end; null and duplicate transformations are accepted.
        _transformationList.add(vTransformation);
    }

    /**
     * 
     * 
     * @param index
     * @param vTransformation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addTransformation(
            final int index,
            final nl.ixvodex.fews.castor.TransformationComplexType vTransformation)
    throws java.lang.IndexOutOfBoundsException
    {
        // Index from 0 to size inclusive. With 2 transformations, index 2 appends and index 3
        // makes ArrayList throw IndexOutOfBoundsException.
        _transformationList.add(index, vTransformation);
    }

    /**
     * Method clearTransformation.
    **/
    public void clearTransformation(
    ) {
        _transformationList.clear();
    }

    /**
     * Method enumerateTransformation.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TransformationComplexType elements
    **/
    public java.util.Enumeration enumerateTransformation(
    ) {
        // Backed by the live list. Changing it during enumeration makes the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_transformationList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TransformationComplexType at the
     * given index
    **/
    public nl.ixvodex.fews.castor.TransformationComplexType getTransformation(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _transformationList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Only the typed add and set methods fill this private list, so the cast holds.
        return (nl.ixvodex.fews.castor.TransformationComplexType) _transformationList.get(index);
    }

    /**
     * Method getTransformation.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
    **/
    public nl.ixvodex.fews.castor.TransformationComplexType[] getTransformation(
    ) {
        nl.ixvodex.fews.castor.TransformationComplexType[] array = new nl.ixvodex.fews.castor.TransformationComplexType[0];
        // An empty list gives a zero-length array, not null. The array is new, and its elements
        // are shared with the list.
        return (nl.ixvodex.fews.castor.TransformationComplexType[]) this._transformationList.toArray(array);
    }

    /**
     * Method getTransformationCount.
     * 
     * @return the size of this collection
    **/
    public int getTransformationCount(
    ) {
        return _transformationList.size();
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
    **/
    public java.lang.String getVersion(
    ) {
        return this._version;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
    **/
    public boolean isValid(
    ) {
        try {
            // The exception is swallowed; call validate to see what failed.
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
    **/
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    **/
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeTransformation(
            final nl.ixvodex.fews.castor.TransformationComplexType vTransformation) {
        // Only the first equal transformation is removed. Returns false when none matches.
        boolean removed = _transformationList.remove(vTransformation);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vTransformation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void setTransformation(
            final int index,
            final nl.ixvodex.fews.castor.TransformationComplexType vTransformation)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _transformationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the size is unchanged.
        _transformationList.set(index, vTransformation);
    }

    public void setTransformation(
            final nl.ixvodex.fews.castor.TransformationComplexType[] vTransformationArray) {
        //-- copy array
        _transformationList.clear();

        // The list was cleared before the array is read, so a null array throws
        // NullPointerException with the list left empty. Later changes to the array do not reach
        // the list.
        for (int i = 0; i < vTransformationArray.length; i++) {
                _transformationList.add(vTransformationArray[i]);
        }
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
    **/
    public void setVersion(
            final java.lang.String version) {
        this._version = version;
    }

    /**
     * Method unmarshalTransformationsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TransformationsComplexType
    **/
    public static nl.ixvodex.fews.castor.TransformationsComplexType unmarshalTransformationsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the class it is given, so the cast matches.
        return (nl.ixvodex.fews.castor.TransformationsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
    **/
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
