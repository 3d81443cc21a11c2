package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ClassBreaksGroup.
 */
public class ClassBreaksGroup implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * An optional name for this group of break screenShotValues.
	 */
	private java.lang.String _description;

	/**
	 * The color that is used for a grid cell (or observation) with a
	 * missingValue.
	 */
	private java.lang.String _missingValueColor;

	/**
	 * Default is zero (i.e. no transparency). A value of 100 indicates
	 * full transparency.
	 */
	private int _missingValueOpaquenessPercentage;

	/**
	 * keeps track of state for field: _missingValueOpaquenessPercentage
	 */
	private boolean _has_missingValueOpaquenessPercentage;

	/**
	 * Controls the display of the parameter unit in the legend.
	 */
	private boolean _unitVisible = false;

	/**
	 * keeps track of state for field: _unitVisible
	 */
	private boolean _has_unitVisible;

	/**
	 * By default, all upper and lower borders are defined by the break
	 * screenShotValues that are defined below. In case of dynamic colour legends
	 * the class breaks need to be rescaled; rescaleAroundOrdinalValue is then
	 * used to create symmetrically rescaled class breakGroups.
	 */
	private float _rescaleAroundOrdinalValue;

	/**
	 * keeps track of state for field: _rescaleAroundOrdinalValue
	 */
	private boolean _has_rescaleAroundOrdinalValue;

	/**
	 * Field _classBreaksGroupSequence
	 */
	private nl.ixvodex.fews.castor.ClassBreaksGroupSequence _classBreaksGroupSequence;

	/**
	 * Field _classBreaksGroupSequence2
	 */
	private nl.ixvodex.fews.castor.ClassBreaksGroupSequence2 _classBreaksGroupSequence2;

	/**
	 * Internal choice value storage
	 */
	private java.util.ArrayList _classBreaksGroupChoiceList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ClassBreaksGroup() {
		// The int, float and boolean fields cannot be null, so each one has a _has_ flag that
		// records whether a value was set. The getters alone cannot tell an unset field from one
		// set to 0, 0.0f or false.
		super();
		// The choice list starts empty and holds raw entries that are cast on read.
		this._classBreaksGroupChoiceList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vClassBreaksGroupChoice
	 */
	public void addClassBreaksGroupChoice(
			final nl.ixvodex.fews.castor.ClassBreaksGroupChoice vClassBreaksGroupChoice)
			throws java.lang.IndexOutOfBoundsException {
		// Nulls and duplicates are accepted.
		this._classBreaksGroupChoiceList.add(vClassBreaksGroupChoice);
	} // -- void addClassBreaksGroupChoice(nl.ixvodex.fews.castor.ClassBreaksGroupChoice)

	/**
	 * 
	 * 
	 * @param index
	 * @param vClassBreaksGroupChoice
	 */
	public void addClassBreaksGroupChoice(final int index,
			final nl.ixvodex.fews.castor.ClassBreaksGroupChoice vClassBreaksGroupChoice)
			throws java.lang.IndexOutOfBoundsException {
		// The index may range from 0 to size inclusive; otherwise ArrayList throws
		// IndexOutOfBoundsException.
		this._classBreaksGroupChoiceList.add(index, vClassBreaksGroupChoice);
	} // -- void addClassBreaksGroupChoice(int, nl.ixvodex.fews.castor.ClassBreaksGroupChoice)

	/**
	 * Method clearClassBreaksGroupChoice.
	 */
	public void clearClassBreaksGroupChoice() {
		this._classBreaksGroupChoiceList.clear();
	} // -- void clearClassBreaksGroupChoice()

	/**
	 * Method deleteMissingValueOpaquenessPercentage.
	 */
	public void deleteMissingValueOpaquenessPercentage() {
		// Only the flag is cleared; the old value stays in the field. For example, after
		// setMissingValueOpaquenessPercentage(40) and then this call,
		// hasMissingValueOpaquenessPercentage() is false but the getter still returns 40.
		this._has_missingValueOpaquenessPercentage= false;
	} // -- void deleteMissingValueOpaquenessPercentage()

	/**
	 * Method deleteRescaleAroundOrdinalValue.
	 */
	public void deleteRescaleAroundOrdinalValue() {
		// Only the flag is cleared; getRescaleAroundOrdinalValue keeps returning the last value
		// set.
		this._has_rescaleAroundOrdinalValue= false;
	} // -- void deleteRescaleAroundOrdinalValue()

	/**
	 * Method deleteUnitVisible.
	 */
	public void deleteUnitVisible() {
		// Only the flag is cleared; getUnitVisible keeps returning the last value set.
		this._has_unitVisible= false;
	} // -- void deleteUnitVisible()

	/**
	 * Method enumerateClassBreaksGroupChoice.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateClassBreaksGroupChoice() {
		// The enumeration wraps a live iterator, so changing the list while enumerating fails on
		// the next step.
		return new org.exolab.castor.util.IteratorEnumeration(
				this._classBreaksGroupChoiceList.iterator());
	} // -- java.util.Enumeration enumerateClassBreaksGroupChoice()

	/**
	 * Method getClassBreaksGroupChoice.
	 * 
	 * @param index
	 * @return the value of the field 'ClassBreaksGroupChoice'.
	 */
	public nl.ixvodex.fews.castor.ClassBreaksGroupChoice getClassBreaksGroupChoice(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._classBreaksGroupChoiceList.size()) {
			throw new IndexOutOfBoundsException();
		}
		return (nl.ixvodex.fews.castor.ClassBreaksGroupChoice) _classBreaksGroupChoiceList
				.get(index);
	} // -- nl.ixvodex.fews.castor.ClassBreaksGroupChoice getClassBreaksGroupChoice(int)

	/**
	 * Method getClassBreaksGroupChoice.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.ClassBreaksGroupChoice[] getClassBreaksGroupChoice() {
		// The array is a snapshot of the list; the elements are shared with it.
		final int size = this._classBreaksGroupChoiceList.size();
		final nl.ixvodex.fews.castor.ClassBreaksGroupChoice[] mArray = 
				new nl.ixvodex.fews.castor.ClassBreaksGroupChoice[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ClassBreaksGroupChoice) _classBreaksGroupChoiceList
					.get(index);
		}
		return mArray;
	} // -- nl.ixvodex.fews.castor.ClassBreaksGroupChoice[] getClassBreaksGroupChoice()

	/**
	 * Method getClassBreaksGroupChoiceCount.
	 * 
	 * @return the size of this collection
	 */
	public int getClassBreaksGroupChoiceCount() {
		return this._classBreaksGroupChoiceList.size();
	} // -- int getClassBreaksGroupChoiceCount()

	/**
	 * Returns the value of field 'classBreaksGroupSequence'.
	 * 
	 * @return the value of field 'ClassBreaksGroupSequence'.
	 */
	public nl.ixvodex.fews.castor.ClassBreaksGroupSequence getClassBreaksGroupSequence(
			) {
		// This is null until set. It is kept apart from classBreaksGroupSequence2, and either one
		// or both may be null.
		return this._classBreaksGroupSequence;
	} // -- nl.ixvodex.fews.castor.ClassBreaksGroupSequence getClassBreaksGroupSequence()

	/**
	 * Returns the value of field 'classBreaksGroupSequence2'.
	 * 
	 * @return the value of field 'ClassBreaksGroupSequence2'.
	 */
	public nl.ixvodex.fews.castor.ClassBreaksGroupSequence2 getClassBreaksGroupSequence2(
			) {
		return this._classBreaksGroupSequence2;
	} // -- nl.ixvodex.fews.castor.ClassBreaksGroupSequence2 getClassBreaksGroupSequence2()

	/**
	 * Returns the value of field 'description'. The field 'description' has
	 * the following description: An optional name for this group of break
	 * screenShotValues.
	 * 
	 * @return the value of field 'Description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	} // -- java.lang.String getDescription()

	/**
	 * Returns the value of field 'missingValueColor'. The field 'missingValueColor' has the following description: The
	 * color that is used for a grid cell (or observation) with a
	 * missingValue.
	 * 
	 * @return the value of field 'MissingValueColor'.
	 */
	public java.lang.String getMissingValueColor() {
		return this._missingValueColor;
	} // -- java.lang.String getMissingValueColor()

	/**
	 * Returns the value of field 'missingValueOpaquenessPercentage'. The
	 * field 'missingValueOpaquenessPercentage' has the following description:
	 * Default is zero (i.e. no transparency). A value of 100 indicates
	 * full transparency.
	 * 
	 * @return the value of field 'MissingValueOpaquenessPercentage'.
	 */
	public int getMissingValueOpaquenessPercentage() {
		// This returns 0 when never set, the same as an explicit 0. Check
		// hasMissingValueOpaquenessPercentage to tell them apart.
		return this._missingValueOpaquenessPercentage;
	} // -- int getMissingValueOpaquenessPercentage()

	/**
	 * Returns the value of field 'rescaleAroundOrdinalValue'. The field
	 * 'rescaleAroundOrdinalValue' has the following description: By default,
	 * all upper and lower borders are defined by the break
	 * screenShotValues that are defined below. In case of dynamic colour
	 * legends the class breaks need to be rescaled; rescaleAroundOrdinalValue
	 * is then used to create symmetrically rescaled class breakGroups.
	 * 
	 * @return the value of field 'RescaleAroundOrdinalValue'.
	 */
	public float getRescaleAroundOrdinalValue() {
		// This returns 0.0f when never set. Since 0 is a plausible ordinal value, check
		// hasRescaleAroundOrdinalValue before rescaling around it.
		return this._rescaleAroundOrdinalValue;
	} // -- float getRescaleAroundOrdinalValue()

	/**
	 * Returns the value of field 'unitVisible'. The field 'unitVisible' has
	 * the following description: Controls the display of the parameter unit
	 * in the legend.
	 * 
	 * @return the value of field 'UnitVisible'.
	 */
	public boolean getUnitVisible() {
		// This returns false when never set, matching the initializer, so hasUnitVisible is the
		// only way to tell an explicit false.
		return this._unitVisible;
	} // -- boolean getUnitVisible()

	/**
	 * Method hasMissingValueOpaquenessPercentage.
	 * 
	 * @return true if at least one MissingValueOpaquenessPercentage has
	 * been added
	 */
	public boolean hasMissingValueOpaquenessPercentage() {
		return this._has_missingValueOpaquenessPercentage;
	} // -- boolean hasMissingValueOpaquenessPercentage()

	/**
	 * Method hasRescaleAroundOrdinalValue.
	 * 
	 * @return true if at least one RescaleAroundOrdinalValue has been added
	 */
	public boolean hasRescaleAroundOrdinalValue() {
		return this._has_rescaleAroundOrdinalValue;
	} // -- boolean hasRescaleAroundOrdinalValue()

	/**
	 * Method hasUnitVisible.
	 * 
	 * @return true if at least one UnitVisible has been added
	 */
	public boolean hasUnitVisible() {
		return this._has_unitVisible;
	} // -- boolean hasUnitVisible()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// The ValidationException is swallowed, so the caller only gets false.
		try {
			this.validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * 
	 * 
	 * @param vClassBreaksGroupChoice
	 */
	public boolean removeClassBreaksGroupChoice(
			final nl.ixvodex.fews.castor.ClassBreaksGroupChoice vClassBreaksGroupChoice) {
		// Removal uses equals and drops only the first match.
		final boolean removed = _classBreaksGroupChoiceList.remove(vClassBreaksGroupChoice);
		return removed;
	} // -- boolean removeClassBreaksGroupChoice(nl.ixvodex.fews.castor.ClassBreaksGroupChoice)

	/**
	 * 
	 * 
	 * @param index
	 * @param vClassBreaksGroupChoice
	 */
	public void setClassBreaksGroupChoice(final int index,
			final nl.ixvodex.fews.castor.ClassBreaksGroupChoice vClassBreaksGroupChoice) 
					throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._classBreaksGroupChoiceList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._classBreaksGroupChoiceList.set(index, vClassBreaksGroupChoice);
	} // -- void setClassBreaksGroupChoice(int, nl.ixvodex.fews.castor.ClassBreaksGroupChoice)

	/**
	 * 
	 * 
	 * @param vClassBreaksGroupChoiceArray
	 */
	public void setClassBreaksGroupChoice(
			final nl.ixvodex.fews.castor.ClassBreaksGroupChoice[] vClassBreaksGroupChoiceArray) {
		// -- copy array
		_classBreaksGroupChoiceList.clear();
		// The list is cleared before the loop, so a null array leaves the list empty and then
		// throws NullPointerException.
		for (int i = 0; i < vClassBreaksGroupChoiceArray.length; i++) {
			this._classBreaksGroupChoiceList.add(vClassBreaksGroupChoiceArray[i]);
		}
	} // -- void setClassBreaksGroupChoice(nl.ixvodex.fews.castor.ClassBreaksGroupChoice[])

	/**
	 * Sets the value of field 'classBreaksGroupSequence'.
	 * 
	 * @param classBreaksGroupSequence the value of field 'classBreaksGroupSequence'.
	 */
	public void setClassBreaksGroupSequence(
			final nl.ixvodex.fews.castor.ClassBreaksGroupSequence classBreaksGroupSequence) {
		this._classBreaksGroupSequence = classBreaksGroupSequence;
	} // -- void setClassBreaksGroupSequence(nl.ixvodex.fews.castor.ClassBreaksGroupSequence)

	/**
	 * Sets the value of field 'classBreaksGroupSequence2'.
	 * 
	 * @param classBreaksGroupSequence2 the value of field
	 * 'classBreaksGroupSequence2'.
	 */
	public void setClassBreaksGroupSequence2(
			final nl.ixvodex.fews.castor.ClassBreaksGroupSequence2 classBreaksGroupSequence2) {
		this._classBreaksGroupSequence2 = classBreaksGroupSequence2;
	} // -- void setClassBreaksGroupSequence2(nl.ixvodex.fews.castor.ClassBreaksGroupSequence2)

	/**
	 * Sets the value of field 'description'. The field 'description' has the
	 * following description: An optional name for this group of break
	 * screenShotValues.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(final java.lang.String description) {
		this._description = description;
	} // -- void setDescription(java.lang.String)

	/**
	 * Sets the value of field 'missingValueColor'. The field 'missingValueColor' has the following description: The
	 * color that is used for a grid cell (or observation) with a
	 * missingValue.
	 * 
	 * @param missingValueColor the value of field 'missingValueColor'.
	 */
	public void setMissingValueColor(final java.lang.String missingValueColor) {
		this._missingValueColor = missingValueColor;
	} // -- void setMissingValueColor(java.lang.String)

	/**
	 * Sets the value of field 'missingValueOpaquenessPercentage'. The
	 * field 'missingValueOpaquenessPercentage' has the following description:
	 * Default is zero (i.e. no transparency). A value of 100 indicates
	 * full transparency.
	 * 
	 * @param missingValueOpaquenessPercentage the value of field
	 * 'missingValueOpaquenessPercentage'.
	 */
	public void setMissingValueOpaquenessPercentage(final int missingValueOpaquenessPercentage) {
		// Nothing here keeps the percentage within 0..100; a value such as 150 is stored as given.
		this._missingValueOpaquenessPercentage = missingValueOpaquenessPercentage;
		// A setter is the only place that turns the flag on, so the value and the flag change
		// together.
		this._has_missingValueOpaquenessPercentage= true;
	} // -- void setMissingValueOpaquenessPercentage(int)

	/**
	 * Sets the value of field 'rescaleAroundOrdinalValue'. The field 'rescaleAroundOrdinalValue' has the following
	 * description: By default,
	 * all upper and lower borders are defined by the break
	 * screenShotValues that are defined below. In case of dynamic colour
	 * legends the class breaks need to be rescaled; rescaleAroundOrdinalValue
	 * is then used to create symmetrically rescaled class breakGroups.
	 * 
	 * @param rescaleAroundOrdinalValue the value of field 'rescaleAroundOrdinalValue'.
	 */
	public void setRescaleAroundOrdinalValue(final float rescaleAroundOrdinalValue) {
		this._rescaleAroundOrdinalValue = rescaleAroundOrdinalValue;
		// Set the flag after the value so hasRescaleAroundOrdinalValue only reports a stored
		// value.
		this._has_rescaleAroundOrdinalValue= true;
	} // -- void setRescaleAroundOrdinalValue(float)

	/**
	 * Sets the value of field 'unitVisible'. The field 'unitVisible' has the
	 * following description: Controls the display of the parameter unit
	 * in the legend.
	 * 
	 * @param unitVisible the value of field 'unitVisible'.
	 */
	public void setUnitVisible(final boolean unitVisible) {
		this._unitVisible = unitVisible;
		// The boolean needs a flag too, because false is also its default.
		this._has_unitVisible= true;
	} // -- void setUnitVisible(boolean)

	/**
	 * Method unmarshalClassBreaksGroup.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.ClassBreaksGroup
	 */
	public static nl.ixvodex.fews.castor.ClassBreaksGroup unmarshalClassBreaksGroup(
			final java.io.Reader reader)
					throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Unmarshaller.unmarshal returns Object, so the result is cast to this type.
		return (nl.ixvodex.fews.castor.ClassBreaksGroup) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ClassBreaksGroup.class, reader);
	} // -- nl.ixvodex.fews.castor.ClassBreaksGroup unmarshalClassBreaksGroup(java.io.Reader)

	/**
	 * 
	 * 
	 * @exception org.exolab.castor.xml.ValidationException
	 *                if this object is an invalid instance according to the schema
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made on each call and checks this object against its descriptor.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} // -- void validate()

}
