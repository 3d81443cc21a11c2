package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class MergeSynopticComplexType.
 */
public class MergeSynopticComplexType extends
		FunctionWithCoefficientSetBaseComplexType implements
		java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _synopticPrecipitationList.
	 */
	private java.util.ArrayList _synopticPrecipitationList;

	/**
	 * Field _precipitationOneHour.
	 */
	private OutputVariableComplexType _precipitationOneHour;

	/**
	 * Field _className: name of the function implementation class.
	 */
	private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge.MergeSynopticFunction";

	// ----------------/
	// - Constructors -/
	// ----------------/

	public MergeSynopticComplexType() {
		super();
		// Elements are always InputVariableComplexType, because only the add and set methods fill
		// the list. The casts in the getters rely on this.
		_synopticPrecipitationList = new ArrayList<InputVariableComplexType>();
		// This is the same value as the field initializer. Going through setClassName means an
		// override of the setter also receives it.
		setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge.MergeSynopticFunction");

	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addSynopticPrecipitation.
	 * 
	 * @param vSynopticPrecipitation
	 * @throws IndexOutOfBoundsException if the collection already holds the
	 *             maximum number of elements
	 */
	public void addSynopticPrecipitation(final InputVariableComplexType vSynopticPrecipitation)
			throws java.lang.IndexOutOfBoundsException {
		// check maxOccurs value
		if (_synopticPrecipitationList.size() >= 5) {
			// The limit of 5 matches maxOccurs in the descriptor. A sixth add throws before the
			// list changes, for example when size is already 5.
			throw new IndexOutOfBoundsException();
		}
		_synopticPrecipitationList.add(vSynopticPrecipitation);
	}

	/**
	 * Method addSynopticPrecipitation.
	 * 
	 * @param index
	 * @param vSynopticPrecipitation
	 * @throws java.lang.IndexOutOfBoundsException if the index given is outside
	 *             the bounds of the collection
	 * @throws IndexOutOfBoundsException if the collection already holds the
	 *             maximum number of elements
	 */
	public void addSynopticPrecipitation(final int index,
			final InputVariableComplexType vSynopticPrecipitation) throws java.lang.IndexOutOfBoundsException {
		// check maxOccurs value
		if (_synopticPrecipitationList.size() >= 5) {
			// The same limit of 5 is checked before inserting. An index outside 0..size is still
			// rejected by ArrayList.add.
			throw new IndexOutOfBoundsException();
		}
		_synopticPrecipitationList.add(index, vSynopticPrecipitation);
	}

	/**
	 * Method clearSynopticPrecipitation.
	 */
	public void clearSynopticPrecipitation() {
		_synopticPrecipitationList.clear();
	}

	/**
	 * Method enumerateSynopticPrecipitation.
	 * 
	 * @return an Enumeration over all InputVariableComplexType elements
	 */
	public java.util.Enumeration enumerateSynopticPrecipitation() {
		// The enumeration wraps the live list iterator. Changing the list while enumerating makes
		// the iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_synopticPrecipitationList.iterator());
	}

	/**
	 * Returns the value of field 'className'.
	 * 
	 * @return the value of field 'ClassName'.
	 */
	@Override
	public String getClassName() {
		return _className;
	}

	/**
	 * Returns the value of field 'precipitationOneHour'.
	 * 
	 * @return the value of field 'PrecipitationOneHour'.
	 */
	public OutputVariableComplexType getPrecipitationOneHour() {
		return _precipitationOneHour;
	}

	/**
	 * Method getSynopticPrecipitation.
	 * 
	 * @param vIndex
	 * @throws java.lang.IndexOutOfBoundsException if the index given is outside
	 *             the bounds of the collection
	 * @return the value of the InputVariableComplexType at the given index
	 */
	public InputVariableComplexType getSynopticPrecipitation(
			final int vIndex) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((vIndex < 0) || (vIndex > _synopticPrecipitationList.size())) {
			throw new IndexOutOfBoundsException();
		}

		// The cast relies on the list holding only InputVariableComplexType elements.
		return (InputVariableComplexType) _synopticPrecipitationList
				.get(vIndex);
	}

	/**
	 * Method getSynopticPrecipitation. Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public InputVariableComplexType[] getSynopticPrecipitation() {
		final int size = _synopticPrecipitationList.size();
		// A new array is built on each call, so changing it leaves the list unchanged, though the
		// elements themselves are shared. An empty list gives an empty array, never null.
		final InputVariableComplexType[] mArray = new InputVariableComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (InputVariableComplexType) _synopticPrecipitationList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getSynopticPrecipitationCount.
	 * 
	 * @return the size of this collection
	 */
	public int getSynopticPrecipitationCount() {
		return _synopticPrecipitationList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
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
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	@Override
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Both overloads delegate to the static Marshaller, which rejects an instance that breaks
		// the schema.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 */
	@Override
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeSynopticPrecipitation.
	 * 
	 * @param vSynopticPrecipitation
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeSynopticPrecipitation(
			final InputVariableComplexType vSynopticPrecipitation) {
		// Removal uses equals and drops only the first matching entry.
		final boolean removed = _synopticPrecipitationList
				.remove(vSynopticPrecipitation);
		return removed;
	}

	/**
	 * Sets the value of field 'className'.
	 * 
	 * @param className the value of field 'className'.
	 */
	@Override
	public void setClassName(final String className) {
		_className = className;
	}

	/**
	 * Sets the value of field 'precipitationOneHour'.
	 * 
	 * @param precipitationOneHour the value of field 'precipitationOneHour'.
	 */
	public void setPrecipitationOneHour(
			final OutputVariableComplexType precipitationOneHour) {
		_precipitationOneHour = precipitationOneHour;
	}

	/**
	 * Method setSynopticPrecipitation.
	 * 
	 * @param vIndex
	 * @param vSynopticPrecipitation
	 * @throws java.lang.IndexOutOfBoundsException if the index given is outside
	 *             the bounds of the collection
	 */
	public void setSynopticPrecipitation(final int vIndex,
			final InputVariableComplexType vSynopticPrecipitation)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((vIndex < 0) || (vIndex > _synopticPrecipitationList.size())) {
			throw new IndexOutOfBoundsException();
		}
		// Replacement is capped at index 4, in line with the maximum of 5 entries.
		if (vIndex >= 5) {
			throw new IndexOutOfBoundsException();
		}

		// set only replaces an existing entry; it never grows the list.
		_synopticPrecipitationList.set(vIndex, vSynopticPrecipitation);
	}

	/**
	 * Method setSynopticPrecipitation.
	 * 
	 * @param vSynopticPrecipitationArray
	 */
	public void setSynopticPrecipitation(
			final InputVariableComplexType[] vSynopticPrecipitationArray) {
		// -- copy array
		_synopticPrecipitationList.clear();

		// The limit of 5 is not applied here, so a longer array is kept and only validate()
		// rejects it. A null array throws NullPointerException after the list has already been
		// cleared.
		for (int i = 0; i < vSynopticPrecipitationArray.length; i++) {
			_synopticPrecipitationList.add(vSynopticPrecipitationArray[i]);
		}
	}

	/**
	 * Method unmarshalMergeSynopticComplexType
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.MergeSynopticComplexType
	 */
	public static nl.ixvodex.fews.castor.MergeSynopticComplexType unmarshalMergeSynopticComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is passed to the Unmarshaller as the target type.
		return (nl.ixvodex.fews.castor.MergeSynopticComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.MergeSynopticComplexType.class,
						reader);
	}

	/**
	 * Method validate
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
