package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ExplorerDateTimeSettingsComplexType.
 * 
 */
@SuppressWarnings("serial")
public class ExplorerDateTimeSettingsComplexType implements java.io.Serializable {

    /**
     * Field _description.
     */
    private String _description;

    /**
     * Field _explorerDateTimeSettingsComplexTypeChoiceList.
     */
    private java.util.ArrayList _explorerDateTimeSettingsComplexTypeChoiceList;

    /**
     * Field _dateTimeFormat.
     */
    private String _dateTimeFormat;

    /**
     * Field _cardinalTimeStep.
     */
    private TimeStepComplexType _cardinalTimeStep;

    /**
     * Field _adjustSystemTimeAutomatically.
     */
    private boolean _adjustSystemTimeAutomatically;

    /**
     * keeps track of state for field: _adjustSystemTimeAutomatically
     */
    private boolean _has_adjustSystemTimeAutomatically;

    /**
     * Field _systemTimeTrigger.
     */
    private SystemTimeTriggerComplexType _systemTimeTrigger;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public ExplorerDateTimeSettingsComplexType() {
	// The list is created once here and never replaced, so the list methods below can rely on it
	// being non-null.
	super();
	this._explorerDateTimeSettingsComplexTypeChoiceList = new java.util.ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Method addExplorerDateTimeSettingsComplexTypeChoice.
     * 
     * @param vExplorerDateTimeSettingsComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index given
     *             is outside the bounds of the collection
     */
    public void addExplorerDateTimeSettingsComplexTypeChoice(final ExplorerDateTimeSettingsComplexTypeChoice vExplorerDateTimeSettingsComplexTypeChoice)
	    throws java.lang.IndexOutOfBoundsException {
	// Appends at the end; ArrayList accepts null elements and duplicates alike.
	this._explorerDateTimeSettingsComplexTypeChoiceList.add(vExplorerDateTimeSettingsComplexTypeChoice);
    }

    /**
     * Method addExplorerDateTimeSettingsComplexTypeChoice.
     * 
     * @param index
     * @param vExplorerDateTimeSettingsComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index given
     *             is outside the bounds of the collection
     */
    public void addExplorerDateTimeSettingsComplexTypeChoice(final int index,
	    final ExplorerDateTimeSettingsComplexTypeChoice vExplorerDateTimeSettingsComplexTypeChoice)
	    throws java.lang.IndexOutOfBoundsException {
	// ArrayList.add takes indexes 0 through size inclusive. On a list of 3, index 3 appends and
	// index 4 throws IndexOutOfBoundsException.
	this._explorerDateTimeSettingsComplexTypeChoiceList.add(index, vExplorerDateTimeSettingsComplexTypeChoice);
    }

    /**
     * Method clearExplorerDateTimeSettingsComplexTypeChoice.
     */
    public void clearExplorerDateTimeSettingsComplexTypeChoice() {
	// Empties the list in place; arrays returned earlier by the array getter keep their elements.
	this._explorerDateTimeSettingsComplexTypeChoiceList.clear();
    }

    /**
     * Method deleteAdjustSystemTimeAutomatically.
     */
    public void deleteAdjustSystemTimeAutomatically() {
	// Only the flag is lowered; getAdjustSystemTimeAutomatically() keeps its last value.
	this._has_adjustSystemTimeAutomatically = false;
    }

    /**
     * Method enumerateExplorerDateTimeSettingsComplexTypeChoice.
     * 
     * @return an Enumeration over all
     *         ExplorerDateTimeSettingsComplexTypeChoice elements
     */
    public java.util.Enumeration enumerateExplorerDateTimeSettingsComplexTypeChoice() {
	// Wraps a live iterator over the list. Adding or removing choices while the enumeration is in
	// use makes the next step throw ConcurrentModificationException.
	return new org.exolab.castor.util.IteratorEnumeration(this._explorerDateTimeSettingsComplexTypeChoiceList.iterator());
    }

    /**
     * Returns the value of field 'adjustSystemTimeAutomatically'.
     * 
     * @return the value of field 'AdjustSystemTimeAutomatically'.
     */
    public boolean getAdjustSystemTimeAutomatically() {
	// False both when never set and when set to false; hasAdjustSystemTimeAutomatically() tells
	// them apart.
	return this._adjustSystemTimeAutomatically;
    }

    /**
     * Returns the value of field 'cardinalTimeStep'.
     * 
     * @return the value of field 'CardinalTimeStep'.
     */
    public TimeStepComplexType getCardinalTimeStep() {
	return this._cardinalTimeStep;
    }

    /**
     * Returns the value of field 'dateTimeFormat'.
     * 
     * @return the value of field 'DateTimeFormat'.
     */
    public String getDateTimeFormat() {
	return this._dateTimeFormat;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public String getDescription() {
	return this._description;
    }

    /**
     * Method getExplorerDateTimeSettingsComplexTypeChoice.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index given
     *             is outside the bounds of the collection
     * @return the value of the
     *         ExplorerDateTimeSettingsComplexTypeChoice at the given
     *         index
     */
    public ExplorerDateTimeSettingsComplexTypeChoice getExplorerDateTimeSettingsComplexTypeChoice(final int index)
	    throws java.lang.IndexOutOfBoundsException {
	// check bounds for index
	if ((index < 0) || (index > this._explorerDateTimeSettingsComplexTypeChoiceList.size())) {
	    // Negative indexes stop here. An index equal to the size passes the check, but
	    // ArrayList.get then throws the same exception type.
	    throw new IndexOutOfBoundsException();
	}

	// The cast holds for every element, because the add and set methods accept only this element
	// type.
	return (ExplorerDateTimeSettingsComplexTypeChoice) this._explorerDateTimeSettingsComplexTypeChoiceList.get(index);
    }

    /**
     * Method getExplorerDateTimeSettingsComplexTypeChoice.
     * 
     * @return the value of the
     *         ExplorerDateTimeSettingsComplexTypeChoice
     */
    public ExplorerDateTimeSettingsComplexTypeChoice[] getExplorerDateTimeSettingsComplexTypeChoice() {
	int size = this._explorerDateTimeSettingsComplexTypeChoiceList.size();
	// A new array on each call: changing it leaves the list alone, though its elements are the
	// same objects.
	ExplorerDateTimeSettingsComplexTypeChoice[] mArray = new ExplorerDateTimeSettingsComplexTypeChoice[size];
	for (int index = 0; index < size; index++) {
	    mArray[index] = (ExplorerDateTimeSettingsComplexTypeChoice) this._explorerDateTimeSettingsComplexTypeChoiceList.get(index);
	}
	// An empty list gives a zero-length array, never null.
	return mArray;
    }

    /**
     * Method getExplorerDateTimeSettingsComplexTypeChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getExplorerDateTimeSettingsComplexTypeChoiceCount() {
	// Counts null entries too, since the list accepts them.
	return this._explorerDateTimeSettingsComplexTypeChoiceList.size();
    }

    /**
     * Returns the value of field 'systemTimeTrigger'.
     * 
     * @return the value of field 'SystemTimeTrigger'.
     */
    public SystemTimeTriggerComplexType getSystemTimeTrigger() {
	// Null unless set; no default trigger is created.
	return this._systemTimeTrigger;
    }

    /**
     * Method hasAdjustSystemTimeAutomatically.
     * 
     * @return true if AdjustSystemTimeAutomatically has been set
     */
    public boolean hasAdjustSystemTimeAutomatically() {
	return this._has_adjustSystemTimeAutomatically;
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
	    // Only ValidationException becomes false; other exceptions from validation propagate.
	    return false;
	}
	return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     *             object is an invalid instance according to the
     *             schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
	    org.exolab.castor.xml.ValidationException {
	Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     *             object is an invalid instance according to the
     *             schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during
     *             marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
	    org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	// Events go to the given SAX handler rather than a Writer.
	Marshaller.marshal(this, handler);
    }

    /**
     * Method removeExplorerDateTimeSettingsComplexTypeChoice.
     * 
     * @param vExplorerDateTimeSettingsComplexTypeChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeExplorerDateTimeSettingsComplexTypeChoice(final ExplorerDateTimeSettingsComplexTypeChoice vExplorerDateTimeSettingsComplexTypeChoice) {
	// ArrayList.remove(Object) drops only the first element equal to the argument; later
	// duplicates stay, and false means none matched.
	boolean removed = _explorerDateTimeSettingsComplexTypeChoiceList.remove(vExplorerDateTimeSettingsComplexTypeChoice);
	return removed;
    }

    /**
     * Sets the value of field 'adjustSystemTimeAutomatically'.
     * 
     * @param adjustSystemTimeAutomatically the value of field
     *            'adjustSystemTimeAutomatically'.
     */
    public void setAdjustSystemTimeAutomatically(final boolean adjustSystemTimeAutomatically) {
	this._adjustSystemTimeAutomatically = adjustSystemTimeAutomatically;
	// Marks an explicit false as present, distinct from the unset default.
	this._has_adjustSystemTimeAutomatically = true;

    }

    /**
     * Sets the value of field 'cardinalTimeStep'.
     * 
     * @param cardinalTimeStep the value of field 'cardinalTimeStep'.
     */
    public void setCardinalTimeStep(final TimeStepComplexType cardinalTimeStep) {
	this._cardinalTimeStep = cardinalTimeStep;
    }

    /**
     * Sets the value of field 'dateTimeFormat'.
     * 
     * @param dateTimeFormat the value of field 'dateTimeFormat'.
     */
    public void setDateTimeFormat(final String dateTimeFormat) {
	this._dateTimeFormat = dateTimeFormat;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final String description) {
	this._description = description;
    }

    /**
     * 
     * 
     * @param index
     * @param vExplorerDateTimeSettingsComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index given
     *             is outside the bounds of the collection
     */
    public void setExplorerDateTimeSettingsComplexTypeChoice(final int index,
	    final ExplorerDateTimeSettingsComplexTypeChoice vExplorerDateTimeSettingsComplexTypeChoice)
	    throws java.lang.IndexOutOfBoundsException {
	// check bounds for index
	if ((index < 0) || (index > this._explorerDateTimeSettingsComplexTypeChoiceList.size())) {
	    // For a list of 3, index 3 passes this check, and ArrayList.set then throws
	    // IndexOutOfBoundsException; set never grows the list.
	    throw new IndexOutOfBoundsException();
	}
	// Replaces the element in place, so the list size stays the same.
	this._explorerDateTimeSettingsComplexTypeChoiceList.set(index, vExplorerDateTimeSettingsComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param explorerDateTimeSettingsComplexTypeChoiceArray
     */
    public void setExplorerDateTimeSettingsComplexTypeChoice(
	    final ExplorerDateTimeSettingsComplexTypeChoice[] explorerDateTimeSettingsComplexTypeChoiceArray) {
	// -- copy array
	this._explorerDateTimeSettingsComplexTypeChoiceList.clear();

	// The list is cleared before this loop, so a null array throws NullPointerException here and
	// leaves the list empty.
	for (int i = 0; i < explorerDateTimeSettingsComplexTypeChoiceArray.length; i++) {
	    // Copies element references one by one, null entries included; later changes to the array
	    // do not reach the list.
	    this._explorerDateTimeSettingsComplexTypeChoiceList.add(explorerDateTimeSettingsComplexTypeChoiceArray[i]);
	}
    }

    /**
     * Sets the value of field 'systemTimeTrigger'.
     * 
     * @param systemTimeTrigger the value of field 'systemTimeTrigger'
     *            .
     */
    public void setSystemTimeTrigger(final SystemTimeTriggerComplexType systemTimeTrigger) {
	this._systemTimeTrigger = systemTimeTrigger;
    }

    /**
     * Method unmarshalExplorerDateTimeSettingsComplexType.
     * 
     * @param freader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     *             null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     *             object is an invalid instance according to the
     *             schema
     */
    public static nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType unmarshalExplorerDateTimeSettingsComplexType(final java.io.Reader freader)
	    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
	// Unmarshaller.unmarshal returns Object; the cast matches the class passed as the target.
	return (nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType) Unmarshaller.unmarshal(
		nl.ixvodex.fews.castor.ExplorerDateTimeSettingsComplexType.class, freader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     *             object is an invalid instance according to the
     *             schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
	// A fresh Validator per call; no validation state is kept on this object.
	Validator validator = new Validator();
	validator.validate(this);
    }
}
