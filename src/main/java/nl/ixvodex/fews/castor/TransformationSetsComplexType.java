package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TransformationSetsComplexType.
**/
public class TransformationSetsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _version;

    /**
     * Field _logLevel.
    **/
    private LogLevelEnumStringType _logLevel;

    /**
     * Created once in the constructor and only cleared or refilled afterwards, so it stays
     * non-null.
     */
    private java.util.ArrayList _transformationSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransformationSetsComplexType() {
        super();
        // Every new instance starts with version "1.1" and log level INFO. The unmarshaller also
        // builds instances through this no-argument constructor, so these values remain unless a
        // setter or the parsed document replaces them.
        setVersion("1.1");
        // The constant is looked up by its name each time an instance is built.
        setLogLevel(LogLevelEnumStringType.valueOf("INFO"));
        _transformationSetList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTransformationSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addTransformationSet(
            final nl.ixvodex.fews.castor.TransformationSetComplexType vTransformationSet)
    throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end; null and duplicate sets are accepted.
        _transformationSetList.add(vTransformationSet);
    }

    /**
     * 
     * 
     * @param index
     * @param vTransformationSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addTransformationSet(
            final int index,
            final nl.ixvodex.fews.castor.TransformationSetComplexType vTransformationSet)
    throws java.lang.IndexOutOfBoundsException
    {
        // Index from 0 to size inclusive. With 4 sets, index 4 appends and index 5 makes ArrayList
        // throw IndexOutOfBoundsException.
        _transformationSetList.add(index, vTransformationSet);
    }

    /**
     * Method clearTransformationSet.
    **/
    public void clearTransformationSet(
    ) {
        _transformationSetList.clear();
    }

    /**
     * Method enumerateTransformationSet.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.TransformationSetComplexType
     * elements
    **/
    public java.util.Enumeration enumerateTransformationSet(
    ) {
        // Walks the live list. Modifying it during the walk makes the iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_transformationSetList.iterator());
    }

    /**
     * Returns the value of field 'logLevel'.
     * 
     * @return the value of field 'LogLevel'.
    **/
    public LogLevelEnumStringType getLogLevel(
    ) {
        return this._logLevel;
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.TransformationSetComplexType at the
     * given index
    **/
    public nl.ixvodex.fews.castor.TransformationSetComplexType getTransformationSet(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _transformationSetList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Only the typed add and set methods put elements in, so the cast holds.
        return (nl.ixvodex.fews.castor.TransformationSetComplexType) _transformationSetList.get(index);
    }

    /**
     * Method getTransformationSet.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
    **/
    public nl.ixvodex.fews.castor.TransformationSetComplexType[] getTransformationSet(
    ) {
        nl.ixvodex.fews.castor.TransformationSetComplexType[] array = new nl.ixvodex.fews.castor.TransformationSetComplexType[0];
        // An empty list gives a zero-length array, not null. The array is new, and the set objects
        // in it are shared.
        return (nl.ixvodex.fews.castor.TransformationSetComplexType[]) this._transformationSetList.toArray(array);
    }

    /**
     * Method getTransformationSetCount.
     * 
     * @return the size of this collection
    **/
    public int getTransformationSetCount(
    ) {
        return _transformationSetList.size();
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
            // The exception is discarded; use validate to see the message.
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

    public boolean removeTransformationSet(
            final nl.ixvodex.fews.castor.TransformationSetComplexType vTransformationSet) {
        // Only the first equal set is removed. Returns false when none matches.
        boolean removed = _transformationSetList.remove(vTransformationSet);
        return removed;
    }

    /**
     * Sets the value of field 'logLevel'.
     * 
     * @param logLevel the value of field 'logLevel'.
    **/
    public void setLogLevel(
            final LogLevelEnumStringType logLevel) {
        this._logLevel = logLevel;
    }

    /**
     * 
     * 
     * @param index
     * @param vTransformationSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void setTransformationSet(
            final int index,
            final nl.ixvodex.fews.castor.TransformationSetComplexType vTransformationSet)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _transformationSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place without changing the size.
        _transformationSetList.set(index, vTransformationSet);
    }

    public void setTransformationSet(
            final nl.ixvodex.fews.castor.TransformationSetComplexType[] vTransformationSetArray) {
        //-- copy array
        _transformationSetList.clear();

        // The list was already cleared, so a null array throws NullPointerException with the list
        // left empty. The array is not kept after copying.
        for (int i = 0; i < vTransformationSetArray.length; i++) {
                _transformationSetList.add(vTransformationSetArray[i]);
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
     * Method unmarshalTransformationSetsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TransformationSetsComplexType
    **/
    public static nl.ixvodex.fews.castor.TransformationSetsComplexType unmarshalTransformationSetsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the class it is given, so this cast matches.
        return (nl.ixvodex.fews.castor.TransformationSetsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationSetsComplexType.class, reader);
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
