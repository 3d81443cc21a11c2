package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class GridPlotComplexTypeChoice.
 */
public class GridPlotComplexTypeChoice implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _obsoleteTimeSeriesSetChoice
	 */
	private ObsoleteTimeSeriesSetChoice _obsoleteTimeSeriesSetChoice;

	/**
	 * Field _animatedLayerChoiceList
	 */
	private ArrayList _animatedLayerChoiceList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public GridPlotComplexTypeChoice() {
		super();
		// The list is created here and never reassigned, so the accessors below never need a null
		// check on it.
		_animatedLayerChoiceList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vAnimatedLayerChoice
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addAnimatedLayerChoice(final AnimatedLayerChoice vAnimatedLayerChoice) throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts null and duplicate entries, so neither is rejected here; the element
		// goes after the current last one.
		this._animatedLayerChoiceList.add(vAnimatedLayerChoice);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vAnimatedLayerChoice
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addAnimatedLayerChoice(final int index, final AnimatedLayerChoice vAnimatedLayerChoice) throws java.lang.IndexOutOfBoundsException {
		// ArrayList accepts an index from 0 to size inclusive; an index equal to size appends, and
		// anything outside that range throws IndexOutOfBoundsException.
		this._animatedLayerChoiceList.add(index, vAnimatedLayerChoice);
	}

	/**
	 * Method clearAnimatedLayerChoice.
	 */
	public void clearAnimatedLayerChoice() {
		this._animatedLayerChoiceList.clear();
	}

	/**
	 * Method enumerateAnimatedLayerChoice.
	 * 
	 * @return an Enumeration over all elements of this collection
	 */
	public java.util.Enumeration enumerateAnimatedLayerChoice() {
		// The enumeration wraps an iterator over the live list, so adding or removing entries
		// while it is being read makes the iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._animatedLayerChoiceList.iterator());
	}

	/**
	 * Method getAnimatedLayerChoice.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return the value of the AnimatedLayerChoice at the given index
	 */
	public AnimatedLayerChoice getAnimatedLayerChoice(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._animatedLayerChoiceList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (AnimatedLayerChoice) _animatedLayerChoiceList.get(index);
	}

	/**
	 * Method getAnimatedLayerChoice.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public AnimatedLayerChoice[] getAnimatedLayerChoice() {
		// A zero-length typed array lets toArray allocate a new array of the right element type
		// and size. The returned array is separate from the list, but the elements in it are the
		// same objects.
		final AnimatedLayerChoice[] array = new AnimatedLayerChoice[0];
		return (AnimatedLayerChoice[]) this._animatedLayerChoiceList.toArray(array);
	}

	/**
	 * Method getAnimatedLayerChoiceCount.
	 * 
	 * @return the size of this collection
	 */
	public int getAnimatedLayerChoiceCount() {
		return this._animatedLayerChoiceList.size();
	}

	/**
	 * Returns the value of field 'obsoleteTimeSeriesSetChoice'.
	 * 
	 * @return the value of field 'obsoleteTimeSeriesSetChoice'.
	 */
	public ObsoleteTimeSeriesSetChoice getObsoleteTimeSeriesSetChoice() {
		return this._obsoleteTimeSeriesSetChoice;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Any ValidationException is swallowed here, so callers only see false and lose the
		// reason; call validate directly to get the message.
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vAnimatedLayerChoice
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeAnimatedLayerChoice(final AnimatedLayerChoice vAnimatedLayerChoice) {
		// Only the first entry equal to the argument by equals is removed; later duplicates stay
		// in the list.
		final boolean removed = _animatedLayerChoiceList.remove(vAnimatedLayerChoice);
		return removed;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vAnimatedLayerChoice
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setAnimatedLayerChoice(final int index, final AnimatedLayerChoice vAnimatedLayerChoice) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._animatedLayerChoiceList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._animatedLayerChoiceList.set(index, vAnimatedLayerChoice);
	}

	/**
	 * 
	 * 
	 * @param vAnimatedLayerChoiceArray
	 */
	public void setAnimatedLayerChoice(final AnimatedLayerChoice[] vAnimatedLayerChoiceArray) {
		// -- copy array
		_animatedLayerChoiceList.clear();
		// The list is cleared before the array is read, so a null array leaves the list empty and
		// then throws NullPointerException. Entries are copied one by one, so later changes to the
		// array do not reach the list.
		for (int i = 0; i < vAnimatedLayerChoiceArray.length; i++) {
			this._animatedLayerChoiceList.add(vAnimatedLayerChoiceArray[i]);
		}
	}

	/**
	 * Sets the value of field 'obsoleteTimeSeriesSetChoice'.
	 * 
	 * @param obsoleteTimeSeriesSetChoice
	 *            the value of field 'obsoleteTimeSeriesSetChoice'.
	 */
	public void setObsoleteTimeSeriesSetChoice(final ObsoleteTimeSeriesSetChoice obsoleteTimeSeriesSetChoice) {
		// This field has no has-flag; null is the only way to tell that it is unset.
		this._obsoleteTimeSeriesSetChoice = obsoleteTimeSeriesSetChoice;
	}

	/**
	 * Method unmarshal.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled nl.ixvodex.fews.castor.GridPlotComplexTypeChoice
	 */
	public static nl.ixvodex.fews.castor.GridPlotComplexTypeChoice unmarshalGridPlotComplexTypeChoice(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The cast holds because the unmarshaller is asked for this exact class.
		return (nl.ixvodex.fews.castor.GridPlotComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GridPlotComplexTypeChoice.class, reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator is made on every call, so no validator state is carried between calls.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
