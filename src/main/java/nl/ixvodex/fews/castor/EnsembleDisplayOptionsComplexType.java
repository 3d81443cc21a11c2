package nl.ixvodex.fews.castor;

import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class EnsembleDisplayOptionsComplexType.
 */
@SuppressWarnings({"ComparableImplementedButEqualsNotOverridden", "InstanceMethodNamingConvention"})
public class EnsembleDisplayOptionsComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

    //- Instance Members ---------------/

	private String _ensembleId;
	// The list is created with the object and never replaced. It is never null, and the count is 0
	// when the list is empty.
	private java.util.ArrayList _ensembleMemberDisplayOptionsList = new java.util.ArrayList();

    // -----------/
	// - Methods -/
	// -----------/

	public void addEnsembleMemberDisplayOptions(EnsembleMemberDisplayOptionsComplexType vEnsembleMemberDisplayOptions) throws IndexOutOfBoundsException {
		// Null and duplicate entries are accepted, and order is preserved as added.
		_ensembleMemberDisplayOptionsList.add(vEnsembleMemberDisplayOptions);
	}

	public void addEnsembleMemberDisplayOptions(int index, EnsembleMemberDisplayOptionsComplexType vEnsembleMemberDisplayOptions) throws IndexOutOfBoundsException {
		// Index may equal the current size, which appends; ArrayList throws for any index outside
		// 0..size.
		_ensembleMemberDisplayOptionsList.add(index, vEnsembleMemberDisplayOptions);
	}

	public void clearEnsembleMemberDisplayOptions() {
		_ensembleMemberDisplayOptionsList.clear();
	}

	/**
	 * Method enumerateEnsembleMemberDisplayOptions.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public Enumeration enumerateEnsembleMemberDisplayOptions() {
		// The enumeration walks the live list. Changing the list while it is in use makes the next
		// step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_ensembleMemberDisplayOptionsList.iterator());
	}

	/**
	 * Returns the value of field 'ensembleId'.
	 * 
	 * @return the value of field 'EnsembleId'.
	 */
	public String getEnsembleId() {
		return _ensembleId;
	}

	/**
	 * Method getEnsembleMemberDisplayOptions.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException if the index given is
	 * outside the bounds of the collection
	 */
	public EnsembleMemberDisplayOptionsComplexType getEnsembleMemberDisplayOptions(int index) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _ensembleMemberDisplayOptionsList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (EnsembleMemberDisplayOptionsComplexType) _ensembleMemberDisplayOptionsList.get(index);
	}

	/**
	 * Method getEnsembleMemberDisplayOptions.Returns the contents
	 * of the collection in another Object[]
	 * 
	 * @return EnsembleMemberDisplayOptionsComplexType[] an array
	 * containing all the elements of the collection
	 */
	public EnsembleMemberDisplayOptionsComplexType[] getEnsembleMemberDisplayOptions() {
		// Returns a new array each call. The elements are the same objects that the list holds.
		int size = _ensembleMemberDisplayOptionsList.size();
		EnsembleMemberDisplayOptionsComplexType[] mArray = new EnsembleMemberDisplayOptionsComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (EnsembleMemberDisplayOptionsComplexType) _ensembleMemberDisplayOptionsList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getEnsembleMemberDisplayOptionsCount.
	 * 
	 * @return the size of this collection
	 */
	public int getEnsembleMemberDisplayOptionsCount() {
		return _ensembleMemberDisplayOptionsList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException is turned into false; any other runtime exception from validate
		// still propagates.
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}

		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws IOException if an IOException occurs during
	 * marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removeEnsembleMemberDisplayOptions(EnsembleMemberDisplayOptionsComplexType vEnsembleMemberDisplayOptions) {
		// Removes only the first element for which equals returns true. Returns false when nothing
		// matched.
		boolean removed = _ensembleMemberDisplayOptionsList.remove(vEnsembleMemberDisplayOptions);
		return removed;
	}

	/**
	 * Sets the value of field 'ensembleId'.
	 * 
	 * @param ensembleId the value of field 'ensembleId'.
	 */
	public void setEnsembleId(String ensembleId) {
		// Stored as given, with no check; null is accepted.
		_ensembleId = ensembleId;
	}

	public void setEnsembleMemberDisplayOptions(int index, EnsembleMemberDisplayOptionsComplexType vEnsembleMemberDisplayOptions) throws IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _ensembleMemberDisplayOptionsList.size()) {
			throw new IndexOutOfBoundsException();
		}

		_ensembleMemberDisplayOptionsList.set(index, vEnsembleMemberDisplayOptions);
	}

	// Replaces the whole list. A null array throws NullPointerException after the list has already
	// been cleared.
	public void setEnsembleMemberDisplayOptions(EnsembleMemberDisplayOptionsComplexType[] ensembleMemberDisplayOptionsArray) {
		//-- copy array
		_ensembleMemberDisplayOptionsList.clear();

		for (int i = 0; i < ensembleMemberDisplayOptionsArray.length; i++) {
			_ensembleMemberDisplayOptionsList.add(ensembleMemberDisplayOptionsArray[i]);
		}
	}

	/**
	 * Method unmarshalEnsembleDisplayOptionsComplexType.
	 * 
	 * @param reader
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 * @return the unmarshaled EnsembleDisplayOptionsComplexType
	 */
	public static EnsembleDisplayOptionsComplexType unmarshalEnsembleDisplayOptionsComplexType(java.io.Reader reader) throws MarshalException, ValidationException {
		// The cast holds because the class argument fixes the type of the root object that is
		// returned.
		return (EnsembleDisplayOptionsComplexType) Unmarshaller.unmarshal(EnsembleDisplayOptionsComplexType.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void validate() throws ValidationException {
		// A new Validator is created on every call. It checks this object, including each member
		// display option, against the class descriptor.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
