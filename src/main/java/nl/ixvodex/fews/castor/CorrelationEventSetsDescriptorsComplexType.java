package nl.ixvodex.fews.castor;

import java.io.IOException;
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
 * Class CorrelationEventSetsDescriptorsComplexType.
 */
public class CorrelationEventSetsDescriptorsComplexType implements Serializable
{
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	private ArrayList _correlationEventSetsDescriptorList = new ArrayList();

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addCorrelationEventSetsDescriptor.
	 * 
	 * @param vCorrelationEventSetsDescriptor
	 */
	public void addCorrelationEventSetsDescriptor(
			final CorrelationEventSetsDescriptorComplexType vCorrelationEventSetsDescriptor)
					throws IndexOutOfBoundsException
			{
		// The list is raw, but all add and set paths take
		// CorrelationEventSetsDescriptorComplexType, so the casts in both getters hold. Null
		// entries are accepted.
		_correlationEventSetsDescriptorList
		.add(vCorrelationEventSetsDescriptor);
			}

	/**
	 * Method addCorrelationEventSetsDescriptor.
	 * 
	 * @param vCorrelationEventSetsDescriptor
	 */
	public void addCorrelationEventSetsDescriptor(
			final int index,
			final CorrelationEventSetsDescriptorComplexType vCorrelationEventSetsDescriptor)
					throws IndexOutOfBoundsException
			{
		// ArrayList allows an index from 0 up to the current size. An index equal to size appends;
		// other values throw IndexOutOfBoundsException and nothing is inserted.
		_correlationEventSetsDescriptorList.add(index,
				vCorrelationEventSetsDescriptor);
			} // -- void
	// addCorrelationEventSetsDescriptor(int,
	// CorrelationEventSetsDescriptor)

	public void clearCorrelationEventSetsDescriptor()
	{
		// Clears in place; arrays handed out earlier keep their entries.
		_correlationEventSetsDescriptorList.clear();
	} // -- void clearCorrelationEventSetsDescriptor()

	/**
	 * Method enumerateCorrelationEventSetsDescriptor.
	 * 
	 * @return an Enumeration over all
	 *         include elements of type
	 *         CorrelationEventSetsDescriptor
	 */
	public Enumeration enumerateCorrelationEventSetsDescriptor()
	{
		// Backed by a live iterator: changing the list while the enumeration is still in use makes
		// the next step throw ConcurrentModificationException.
		return new IteratorEnumeration(
				_correlationEventSetsDescriptorList.iterator());
	} // -- Enumeration enumerateCorrelationEventSetsDescriptor()

	/**
	 * Method getCorrelationEventSetsDescriptor.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 * @return the value of the
	 *         CorrelationEventSetsDescriptor at the
	 *         given index
	 */
	public CorrelationEventSetsDescriptorComplexType getCorrelationEventSetsDescriptor(final int index)
			throws IndexOutOfBoundsException
			{
		// check bounds for index
		if (index < 0
				|| index > _correlationEventSetsDescriptorList.size())
		{
			throw new IndexOutOfBoundsException();
		}

		// Returns the stored object itself, so changes to it show up in this collection. A null
		// entry comes back as null.
		return (CorrelationEventSetsDescriptorComplexType) _correlationEventSetsDescriptorList
				.get(index);
			} // -- CorrelationEventSetsDescriptor
	// getCorrelationEventSetsDescriptor(int)

	/**
	 * Method getCorrelationEventSetsDescriptor.Returns
	 * the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public CorrelationEventSetsDescriptorComplexType[] getCorrelationEventSetsDescriptor()
	{
		final int size = this._correlationEventSetsDescriptorList
				.size();
		// Sized from the count read just above; an empty list gives a zero-length array, never
		// null.
		final CorrelationEventSetsDescriptorComplexType[] mArray = new CorrelationEventSetsDescriptorComplexType[size];

		for (int index = 0; index < size; index++)
		{
			mArray[index] = (CorrelationEventSetsDescriptorComplexType) this._correlationEventSetsDescriptorList
					.get(index);
		}
		// A new array is built per call. Writing into it leaves the list unchanged, though the
		// elements are shared.
		return mArray;
	} // -- CorrelationEventSetsDescriptor[]
	// getCorrelationEventSetsDescriptor()

	/**
	 * Method getCorrelationEventSetsDescriptorCount.
	 * 
	 * @return the size of this collection
	 */
	public int getCorrelationEventSetsDescriptorCount()
	{
		return this._correlationEventSetsDescriptorList.size();
	} // -- int getCorrelationEventSetsDescriptorCount()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to
	 *         the schema
	 */
	public boolean isValid()
	{
		try
		{
			validate();
		}
		catch (final ValidationException vex)
		{
			// Only ValidationException is mapped to false; other exceptions from validate
			// propagate to the caller.
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final Writer out) throws MarshalException,
			ValidationException
			{
		Marshaller.marshal(this, out);
			} // -- void marshal(Writer)

			/**
			 * Method marshal.
			 * 
			 * @param handler
			 */
			public void marshal(final ContentHandler handler) throws IOException,
			MarshalException, ValidationException
			{
				Marshaller.marshal(this, handler);
			} // -- void marshal(ContentHandler)

			/**
			 * Method removeCorrelationEventSetsDescriptor.
			 * 
			 * @param vCorrelationEventSetsDescriptor
			 * @return true if the object was removed from the
			 *         collection.
			 */
			public boolean removeCorrelationEventSetsDescriptor(
					final CorrelationEventSetsDescriptorComplexType vCorrelationEventSetsDescriptor)
			{
				// Matches by equals and removes the first match only, so a descriptor added twice
				// stays once after one call. Returns false when absent.
				final boolean removed = _correlationEventSetsDescriptorList
						.remove(vCorrelationEventSetsDescriptor);
				return removed;
			} // --
	// boolean
	// removeCorrelationEventSetsDescriptor(CorrelationEventSetsDescriptor)

	/**
	 * Method setCorrelationEventSetsDescriptor.
	 * 
	 * @param index
	 * @param vCorrelationEventSetsDescriptor
	 * @throws IndexOutOfBoundsException
	 *             if the index given is outside
	 *             the bounds of the collection
	 */
	public void setCorrelationEventSetsDescriptor(
			final int index,
			final CorrelationEventSetsDescriptorComplexType vCorrelationEventSetsDescriptor)
					throws IndexOutOfBoundsException
			{
		// check bounds for index
		if (index < 0
				|| index > _correlationEventSetsDescriptorList.size())
		{
			throw new IndexOutOfBoundsException();
		}
		// Overwrites in place; the size stays the same.
		_correlationEventSetsDescriptorList.set(index,
				vCorrelationEventSetsDescriptor);
			}

	/**
	 * Method setCorrelationEventSetsDescriptor.
	 * 
	 * @param correlationEventSetsDescriptorArray
	 */
	public void setCorrelationEventSetsDescriptor(
			final CorrelationEventSetsDescriptorComplexType[] correlationEventSetsDescriptorArray)
	{
		// -- copy array
		_correlationEventSetsDescriptorList.clear();

		// The clear above runs first, so a null array throws NullPointerException after the old
		// entries are gone. Element references are copied, not the objects.
		for (int i = 0; i < correlationEventSetsDescriptorArray.length; i++)
		{
			this._correlationEventSetsDescriptorList
			.add(correlationEventSetsDescriptorArray[i]);
		}
	} // -- void setCorrelationEventSetsDescriptor(CorrelationEventSetsDescriptor)

	/**
	 * Method unmarshalCorrelationEventSetsDescriptorsComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorsComplexType
	 */
	public static CorrelationEventSetsDescriptorsComplexType unmarshalCorrelationEventSetsDescriptorsComplexType(
			final java.io.Reader reader) throws MarshalException,
			ValidationException
			{
		// The unmarshaller is told the target class, so the cast agrees with what it builds.
		return (CorrelationEventSetsDescriptorsComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorsComplexType.class,
						reader);
			} // -- nl.ixvodex.fews.castor.CorrelationEventSetsDescriptorsComplexType
	// unmarshalCorrelationEventSetsDescriptorsComplexType(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate() throws ValidationException
	{
		// A new Validator is created per call; nothing is shared between validations.
		final Validator validator = new Validator();
		validator.validate(this);
	} // -- void validate()
}
