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
 * Class SystemsComplexType.
 */
@SuppressWarnings("ALL")
public class SystemsComplexType implements Serializable {


	//--------------------------/
	//- Class/Member Variables -/
	//--------------------------/

	/**
	 * Field _systemList.
	 */
	private ArrayList _systemList;


	//----------------/
	//- Constructors -/
	//----------------/

    public SystemsComplexType() {
        super();
        // The list starts empty, never null, so the accessors below need no null check.
        _systemList = new ArrayList<>();
    }

    //-----------/
	//- Methods -/
	//-----------/

	/**
	 * Method addSystem.
	 *
	 * @param vSystem
	 */
	public void addSystem(final nl.ixvodex.fews.castor.SystemComplexType vSystem)
			throws IndexOutOfBoundsException {
		// Appends at the end. A null argument is stored as it is.
		_systemList.add(vSystem);
	}

	/**
	 * Method addSystem.
	 *
	 * @param index
	 * @param vSystem
	 * @throws IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void addSystem(final int index, final nl.ixvodex.fews.castor.SystemComplexType vSystem)
			throws IndexOutOfBoundsException {
		// Inserts at index and shifts later entries up. ArrayList accepts an index from 0 to the
		// current size inclusive and throws for anything else.
		_systemList.add(index, vSystem);
	}

	/**
	 * Method clearSystem.
	 */
	public void clearSystem() {
		_systemList.clear();
	}

	/**
	 * Method enumerateSystem.
	 *
	 * @return an Enumeration over all possible elements of this
	 * collection
	 */
	public Enumeration enumerateSystem() {
		// The enumeration walks the live list. Changing the list while enumerating makes the
		// iterator throw ConcurrentModificationException.
		return new IteratorEnumeration(_systemList.iterator());
	}

	/**
	 * Method getSystem.
	 *
	 * @param index
	 * @return the value of the field 'System'.
	 * @throws IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public nl.ixvodex.fews.castor.SystemComplexType getSystem(final int index)
			throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _systemList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The list is raw. The cast holds because only the typed add and set methods put entries
		// into it.
		return (nl.ixvodex.fews.castor.SystemComplexType) _systemList.get(index);
	}

	/**
	 * Method getSystem.Returns the contents of the collection in
	 * an Array.
	 *
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.SystemComplexType[] getSystem() {
		final int size = _systemList.size();
		// A fresh array of the list's length is returned, and it is empty for an empty list.
		// Changing the array does not change the list, but the elements are shared.
		final nl.ixvodex.fews.castor.SystemComplexType[] mArray = new nl.ixvodex.fews.castor.SystemComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.SystemComplexType) _systemList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getSystemCount.
	 *
	 * @return the size of this collection
	 */
	public int getSystemCount() {
		return _systemList.size();
	}

	/**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (ValidationException vex) {
            // Only ValidationException becomes false. Other exceptions from validation propagate.
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final Writer out)
            throws MarshalException,
            ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws IOException if an IOException occurs during marshaling
     * @throws MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

	/**
	 * Method removeSystem.
	 *
	 * @param vSystem
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeSystem(final nl.ixvodex.fews.castor.SystemComplexType vSystem) {
		// Removes the first entry that equals vSystem. If there is none, the list is unchanged and
		// the method returns false.
		return _systemList.remove(vSystem);
	}

	/**
	 * Method setSystem.
	 *
	 * @param index
	 * @param vSystem
	 * @throws IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public void setSystem(final int index, final nl.ixvodex.fews.castor.SystemComplexType vSystem)
			throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _systemList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// Replaces the entry in place, so the list size stays the same.
		_systemList.set(index, vSystem);
	}

	/**
	 * Method setSystem.
	 *
	 * @param vSystemArray
	 */
	public void setSystem(final nl.ixvodex.fews.castor.SystemComplexType[] vSystemArray) {
		//-- copy array
		_systemList.clear();

		// The list is cleared before this loop runs. A null array therefore leaves it empty when
		// the NullPointerException is thrown. Null elements are copied in as they are.
		for (int i = 0; i < vSystemArray.length; i++) {
			_systemList.add(vSystemArray[i]);
		}
	}

	/**
	 * Method unmarshalSystemsComplexType.
	 *
	 * @param reader
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.SystemsComplexType
	 */
	public static nl.ixvodex.fews.castor.SystemsComplexType unmarshalSystemsComplexType(final Reader reader)
			throws MarshalException, ValidationException {
		return (nl.ixvodex.fews.castor.SystemsComplexType) Unmarshaller.unmarshal(SystemsComplexType.class, reader);
	}

	/**
	 * Method validate.
	 *
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void validate()
			throws ValidationException {
		final Validator validator = new Validator();
		// Each call uses a new Validator, which checks this object against its descriptor. That
		// includes the at-least-one-system rule in SystemsComplexTypeDescriptor.
		validator.validate(this);
	}

}
