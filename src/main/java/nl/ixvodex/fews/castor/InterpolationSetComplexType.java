package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class InterpolationSetComplexType.
 */
public class InterpolationSetComplexType implements Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Id of interpolation.
     */
    private String _interpolationId;

    /**
     * Internal choice value storage
     */
    private ArrayList _interpolationSetComplexTypeChoiceList;

    /**
     * A single object, unlike the first choice, which may repeat and is kept in a list.
     */
    private InterpolationSetComplexTypeChoice2 _interpolationSetComplexTypeChoice2;

    //----------------/
    //- Constructors -/
    //----------------/

    public InterpolationSetComplexType() {
        super();
        // The list is created here and never replaced, so it is never null; with no entries the
        // count is 0 and the array getter returns an empty array.
        this._interpolationSetComplexTypeChoiceList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vInterpolationSetComplexTypeChoice
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInterpolationSetComplexTypeChoice(final InterpolationSetComplexTypeChoice vInterpolationSetComplexTypeChoice)
    throws IndexOutOfBoundsException {
        // Appends; null and duplicate entries are both accepted.
        this._interpolationSetComplexTypeChoiceList.add(vInterpolationSetComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vInterpolationSetComplexTypeChoice
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInterpolationSetComplexTypeChoice(final int index, final InterpolationSetComplexTypeChoice vInterpolationSetComplexTypeChoice)
    throws IndexOutOfBoundsException {
        // index may equal the current size to append at the end; a larger or negative index throws
        // IndexOutOfBoundsException from the list.
        this._interpolationSetComplexTypeChoiceList.add(index, vInterpolationSetComplexTypeChoice);
    }

    /**
     * Method clearInterpolationSetComplexTypeChoice
     */
    public void clearInterpolationSetComplexTypeChoice() {
        this._interpolationSetComplexTypeChoiceList.clear();
    }

    /**
     * Method enumerateInterpolationSetComplexTypeChoice
     */
    public Enumeration enumerateInterpolationSetComplexTypeChoice() {
        // Enumerates the live list; changing the list while enumerating makes the iterator fail
        // with ConcurrentModificationException.
        return new IteratorEnumeration(this._interpolationSetComplexTypeChoiceList.iterator());
    }

    /**
     * Returns the value of field 'interpolationId'. The field
     * 'interpolationId' has the following description: Id of
     * interpolation.
     * 
     * @return the value of field 'interpolationId'.
     */
    public String getInterpolationId() {
        return this._interpolationId;
    }

    /**
     * Method getInterpolationSetComplexTypeChoice
     * 
     * 
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public InterpolationSetComplexTypeChoice getInterpolationSetComplexTypeChoice(final int index)
    throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._interpolationSetComplexTypeChoiceList.size()) {
            // Any index outside 0 to size-1 ends in IndexOutOfBoundsException, thrown either here
            // or by the list.
            throw new IndexOutOfBoundsException();
        }

        return (InterpolationSetComplexTypeChoice) _interpolationSetComplexTypeChoiceList.get(index);
    }

    /**
     * Method getInterpolationSetComplexTypeChoice
     */
    public InterpolationSetComplexTypeChoice[] getInterpolationSetComplexTypeChoice() {
        int size = this._interpolationSetComplexTypeChoiceList.size();
        // Copies into a new array of the list's size: replacing array slots does not change the
        // list, but the elements themselves are shared.
        InterpolationSetComplexTypeChoice[] mArray = new InterpolationSetComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (InterpolationSetComplexTypeChoice) this._interpolationSetComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * Returns the value of field 'interpolationSetComplexTypeChoice2'.
     * 
     * @return the value of field 'interpolationSetComplexTypeChoice2'.
     */
    public InterpolationSetComplexTypeChoice2 getInterpolationSetComplexTypeChoice2() {
        return this._interpolationSetComplexTypeChoice2;
    }

    /**
     * Method getInterpolationSetComplexTypeChoiceCount
     */
    public int getInterpolationSetComplexTypeChoiceCount() {
        return this._interpolationSetComplexTypeChoiceList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final Writer out)
    throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeInterpolationSetComplexTypeChoice
     * 
     * 
     * 
     * @param vInterpolationSetComplexTypeChoice
     */
    public boolean removeInterpolationSetComplexTypeChoice(final InterpolationSetComplexTypeChoice vInterpolationSetComplexTypeChoice) {
        boolean removed = _interpolationSetComplexTypeChoiceList.remove(vInterpolationSetComplexTypeChoice);
        // Removes only the first entry equal to the argument; returns false and changes nothing if
        // there is none.
        return removed;
    }

    /**
     * Sets the value of field 'interpolationId'. The field
     * 'interpolationId' has the following description: Id of
     * interpolation.
     * 
     * @param interpolationId the value of field 'interpolationId'.
     */
    public void setInterpolationId(final String interpolationId) {
        this._interpolationId = interpolationId;
    }

    /**
     * 
     * 
     * @param index
     * @param vInterpolationSetComplexTypeChoice
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setInterpolationSetComplexTypeChoice(final int index, final InterpolationSetComplexTypeChoice vInterpolationSetComplexTypeChoice)
    throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._interpolationSetComplexTypeChoiceList.size()) {
            // Any index outside 0 to size-1 ends in IndexOutOfBoundsException, thrown either here
            // or by the list.
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the list size stays the same.
        this._interpolationSetComplexTypeChoiceList.set(index, vInterpolationSetComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param interpolationSetComplexTypeChoiceArray
     */
    public void setInterpolationSetComplexTypeChoice(final InterpolationSetComplexTypeChoice[] interpolationSetComplexTypeChoiceArray) {
        //-- copy array
        _interpolationSetComplexTypeChoiceList.clear();

        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty.
        for (int i = 0; i < interpolationSetComplexTypeChoiceArray.length; i++) {
            // Entries are copied by reference; later changes to the array do not affect the list.
            this._interpolationSetComplexTypeChoiceList.add(interpolationSetComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Sets the value of field 'interpolationSetComplexTypeChoice2'.
     * 
     * @param interpolationSetComplexTypeChoice2 the value of field
     * 'interpolationSetComplexTypeChoice2'.
     */
    public void setInterpolationSetComplexTypeChoice2(final InterpolationSetComplexTypeChoice2 interpolationSetComplexTypeChoice2) {
        // Null is accepted and unsets the second choice.
        this._interpolationSetComplexTypeChoice2 = interpolationSetComplexTypeChoice2;
    }

    /**
     * Method unmarshalInterpolationSetComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.InterpolationSetComplexType unmarshalInterpolationSetComplexType(
            final Reader reader) throws MarshalException, ValidationException {
        // The cast relies on the unmarshaller returning an instance of the class passed as root
        // type.
        return (nl.ixvodex.fews.castor.InterpolationSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.InterpolationSetComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
