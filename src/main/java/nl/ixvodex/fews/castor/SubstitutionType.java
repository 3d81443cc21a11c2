package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SubstitutionType.
 */
public class SubstitutionType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * A substitutable tag
     */
    private java.util.ArrayList _tagList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SubstitutionType() {
        super();
        // Raw list, created here so an empty substitution has a count of 0 rather than a null
        // list. Only the Tagtype-typed methods keep the elements castable to Tagtype.
        _tagList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addTag(final Tagtype vTag)
    throws java.lang.IndexOutOfBoundsException {
        // Appends in call order, and that order is kept by getTag and enumerateTag. Duplicates are
        // allowed.
        _tagList.add(vTag);
    }

    /**
     * 
     * 
     * @param index
     * @param vTag
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void addTag(final int index, final Tagtype vTag)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size, and size appends. Tags after the index move one place
        // to the right.
        _tagList.add(index, vTag);
    }

    /**
     * Method clearTag.
     */
    public void clearTag() {
        _tagList.clear();
    }

    /**
     * Method enumerateTag.
     * 
     * @return an Enumeration over all Tagtype elements
     */
    public java.util.Enumeration enumerateTag() {
        // The enumeration is backed by the live list. Adding or removing tags during the walk
        // throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_tagList.iterator());
    }

    /**
     * Method getTag.
     * 
     * @param index
     * @return the value of the Tagtype at the given index
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public Tagtype getTag(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _tagList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (Tagtype) _tagList.get(index);
    }

    /**
     * Method getTag. Returns the contents of the collection in an
     * Array.
     * 
     * @return this collection as an Array
     */
    public Tagtype[] getTag() {
        int size = _tagList.size();
        // Builds a new array on every call. Its Tagtype objects are the same instances stored in
        // the list.
        Tagtype[] mArray = new Tagtype[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (Tagtype) _tagList.get(index);
        }
        return mArray;
    }

    /**
     * Method getTagCount.
     * 
     * @return the size of this collection
     */
    public int getTagCount() {
        return _tagList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException is mapped to false. Other exceptions still propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object
     * is null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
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
     * Method removeTag.
     * 
     * @param vTag
     * @return true if the object was removed from the collection.
     */
    public boolean removeTag(final Tagtype vTag) {
        // Removes only the first tag equal to the argument.
        boolean removed = _tagList.remove(vTag);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vTag
     * @throws java.lang.IndexOutOfBoundsException if the
     * index given is outside the bounds of the collection
     */
    public void setTag(final int index, final Tagtype vTag)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _tagList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _tagList.set(index, vTag);
    }

    /**
     * Replaces all tags with the array contents, in array order. A null array empties the list
     * before throwing NullPointerException.
     */
    public void setTag(final Tagtype[] vTagArray) {
        //-- copy array
        _tagList.clear();

        for (int i = 0; i < vTagArray.length; i++) {
                _tagList.add(vTagArray[i]);
        }
    }

    /**
     * Method unmarshalSubstitutionType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.SubstitutionType
     */
    public static nl.ixvodex.fews.castor.SubstitutionType unmarshalSubstitutionType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches because the target class is passed to the unmarshaller.
        return (nl.ixvodex.fews.castor.SubstitutionType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SubstitutionType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is made for each call.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
