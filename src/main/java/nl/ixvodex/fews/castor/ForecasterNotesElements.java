package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ForecasterNotesElements.
 */
public class ForecasterNotesElements implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _columns
	 */
	private nl.ixvodex.fews.castor.NotesTableColumnsComplexType _columns;

	/**
	 * Field _maxNumberOfLinesInTableRow
	 */
	private java.lang.String _maxNumberOfLinesInTableRow;

	/**
	 * Field _defaultTopologyNodeId
	 */
	private java.lang.String _defaultTopologyNodeId;

	/**
	 * Field _defaultAreaId
	 */
	private java.lang.String _defaultAreaId;

	/**
	 * Internal choice value storage
	 */
	private nl.ixvodex.fews.castor.ForecasterNotesElementsChoice _forecasterNotesElementsChoice;

	/**
	 * Field _eventCodeList
	 */
	private java.util.ArrayList _eventCodeList;

	/**
   * Field _userTemplateList.
   */
  private java.util.ArrayList _userTemplateList;

	/**
	 * Field _multipleForecasterNotesMaker
	 */
	private nl.ixvodex.fews.castor.MultipleForecasterNotesMakerComplexType _multipleForecasterNotesMaker;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ForecasterNotesElements() {
		// Only the two lists are created here. The columns, both ids, the row line limit, the
		// choice holder and the notes maker stay null until set, so their getters can return null.
		super();
		_eventCodeList = new java.util.ArrayList();
    _userTemplateList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addEventCode.
	 * 
	 * @param vEventCode
	 */
	public void addEventCode(
			final nl.ixvodex.fews.castor.EventCodeComplexType vEventCode)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end of the list. A null argument is stored as it is.
		_eventCodeList.add(vEventCode);
	}

	/**
	 * Method addEventCode.
	 * 
	 * @param index
	 * @param vEventCode
	 */
	public void addEventCode(
			final int index,
			final nl.ixvodex.fews.castor.EventCodeComplexType vEventCode)
			throws java.lang.IndexOutOfBoundsException {
		// The index may run from 0 to the current size. Passing the size appends; any other value
		// makes the list throw IndexOutOfBoundsException.
		_eventCodeList.add(index, vEventCode);
	}

	/**
   * Method addUserTemplate.
   * 
   * @param vUserTemplate
   */
  public void addUserTemplate(
      final java.lang.String vUserTemplate)
      throws java.lang.IndexOutOfBoundsException {
    // Appends at the end. User templates are plain strings, unlike the event codes.
    _userTemplateList.add(vUserTemplate);
  }

  /**
   * Method addUserTemplate.
   * 
   * @param index
   * @param vUserTemplate
   */
  public void addUserTemplate(
      final int index,
      final java.lang.String vUserTemplate)
      throws java.lang.IndexOutOfBoundsException {
    // The same index range applies as for event codes: 0 up to the size inclusive.
    _userTemplateList.add(index, vUserTemplate);
  }

  /**
	 * Method clearEventCode.
	 */
	public void clearEventCode() {
		_eventCodeList.clear();
	}

	/**
	 * Method clearUserTemplate.
	 */
	public void clearUserTemplate() {
		_userTemplateList.clear();
	}

	/**
	 * Method enumerateEventCode.
	 * 
	 * @return an Enumeration over all java.lang.Object elements
	 */
	public java.util.Enumeration enumerateEventCode() {
		// Runs over the live list. Changing the list while enumerating makes the iterator fail.
		return new org.exolab.castor.util.IteratorEnumeration(
				_eventCodeList.iterator());
	}

	/**
	 * Method enumerateUserTemplate.
	 * 
	 * @return an Enumeration over all java.lang.Object elements
	 */
	public java.util.Enumeration enumerateUserTemplate() {
		return new org.exolab.castor.util.IteratorEnumeration(
		    _userTemplateList.iterator());
	}

	/**
	 * Returns the value of field 'columns'.
	 * 
	 * @return the value of field 'Columns'.
	 */
	public nl.ixvodex.fews.castor.NotesTableColumnsComplexType getColumns() {
		// Returns the held object itself, so changes made through it show up in this object.
		return _columns;
	}

	/**
	 * Returns the value of field 'defaultAreaId'.
	 * 
	 * @return the value of field 'DefaultAreaId'.
	 */
	public java.lang.String getDefaultAreaId() {
		return _defaultAreaId;
	}

	/**
	 * Returns the value of field 'defaultTopologyNodeId'.
	 * 
	 * @return the value of field 'DefaultTopologyNodeId'.
	 */
	public java.lang.String getDefaultTopologyNodeId() {
		return _defaultTopologyNodeId;
	}

	/**
	 * Method getEventCode.
	 * 
	 * @param index
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.EventCodeComplexType at the given index
	 */
	public nl.ixvodex.fews.castor.EventCodeComplexType getEventCode(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _eventCodeList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.EventCodeComplexType) _eventCodeList
				.get(index);
	}

	/**
	 * Method getEventCode.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.EventCodeComplexType[] getEventCode() {
		int size = _eventCodeList.size();
		nl.ixvodex.fews.castor.EventCodeComplexType[] mArray = new nl.ixvodex.fews.castor.EventCodeComplexType[size];
		for (int index = 0; index < size; index++) {
			// The array is new, but the EventCodeComplexType objects in it are the ones this
			// object holds.
			mArray[index] = (nl.ixvodex.fews.castor.EventCodeComplexType) _eventCodeList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getEventCodeCount.
	 * 
	 * @return the size of this collection
	 */
	public int getEventCodeCount() {
		return _eventCodeList.size();
	}

	/**
	 * Returns the value of field
	 * 'forecasterNotesElementsChoice'. The field
	 * 'forecasterNotesElementsChoice' has the following
	 * description: Internal choice value storage
	 * 
	 * @return the value of field 'ForecasterNotesElementsChoice'.
	 */
	public nl.ixvodex.fews.castor.ForecasterNotesElementsChoice getForecasterNotesElementsChoice() {
		// The choice holder carries the message template lists. It is null until set, and this
		// class never creates one.
		return this._forecasterNotesElementsChoice;
	}

	/**
	 * Returns the value of field 'maxNumberOfLinesInTableRow'.
	 * 
	 * @return the value of field 'MaxNumberOfLinesInTableRow'.
	 */
	public java.lang.String getMaxNumberOfLinesInTableRow() {
		// The value is kept as text. Nothing in this class parses it or checks its range.
		return _maxNumberOfLinesInTableRow;
	}

	/**
	 * Returns the value of field 'multipleForecasterNotesMaker'.
	 * 
	 * @return the value of field 'MultipleForecasterNotesMaker'.
	 */
	public nl.ixvodex.fews.castor.MultipleForecasterNotesMakerComplexType getMultipleForecasterNotesMaker() {
		return _multipleForecasterNotesMaker;
	}

	/**
	 * Method getUserTemplate.
	 * 
	 * @param index
	 * @return the value of the java.lang.String at the given index
	 */
	public java.lang.String getUserTemplate(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _userTemplateList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because only the String-typed add and set methods fill this list.
		return (java.lang.String) _userTemplateList.get(index);
	}

	/**
	 * Method getUserTemplate.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getUserTemplate() {
		int size = _userTemplateList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _userTemplateList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getUserTemplateCount.
	 * 
	 * @return the size of this collection
	 */
	public int getUserTemplateCount() {
		return _userTemplateList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only a ValidationException becomes false. Other exceptions still propagate.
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
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor takes element names and order from the class descriptor for this type.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeEventCode.
	 * 
	 * @param vEventCode
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeEventCode(
			final nl.ixvodex.fews.castor.EventCodeComplexType vEventCode) {
		// Removes only the first entry equal to the argument, and returns false when none matches.
		boolean removed = _eventCodeList.remove(vEventCode);
		return removed;
	}

	/**
	 * Method removeUserTemplate.
	 * 
	 * @param vUserTemplate
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeUserTemplate(
	    final java.lang.String vUserTemplate) {
		boolean removed = _userTemplateList.remove(vUserTemplate);
		return removed;
	}

	/**
	 * Sets the value of field 'columns'.
	 * 
	 * @param columns the value of field 'columns'.
	 */
	public void setColumns(
			final nl.ixvodex.fews.castor.NotesTableColumnsComplexType columns) {
		this._columns = columns;
	}

	/**
	 * Sets the value of field 'defaultAreaId'.
	 * 
	 * @param defaultAreaId the value of field 'defaultAreaId'.
	 */
	public void setDefaultAreaId(final java.lang.String defaultAreaId) {
		this._defaultAreaId = defaultAreaId;
	}

	/**
	 * Sets the value of field 'defaultTopologyNodeId'.
	 * 
	 * @param defaultTopologyNodeId the value of field
	 * 'defaultTopologyNodeId'.
	 */
	public void setDefaultTopologyNodeId(
			final java.lang.String defaultTopologyNodeId) {
		this._defaultTopologyNodeId = defaultTopologyNodeId;
	}

	/**
	 * Method setEventCode.
	 * 
	 * @param index
	 * @param vEventCode
	 */
	public void setEventCode(
			final int index,
			final nl.ixvodex.fews.castor.EventCodeComplexType vEventCode)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _eventCodeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the entry in place, so the count does not change.
		_eventCodeList.set(index, vEventCode);
	}

	/**
	 * Method setEventCode.
	 * 
	 * @param vEventCodeArray
	 */
	public void setEventCode(
			final nl.ixvodex.fews.castor.EventCodeComplexType[] vEventCodeArray) {
		// -- copy array
		_eventCodeList.clear();
		for (int i = 0; i < vEventCodeArray.length; i++) {
			// The list is cleared before the array is read. A null array throws
			// NullPointerException and leaves the list empty.
			_eventCodeList.add(vEventCodeArray[i]);
		}
	}

	/**
	 * Sets the value of field 'forecasterNotesElementsChoice'.
	 * The field 'forecasterNotesElementsChoice' has the following
	 * description: Internal choice value storage
	 * 
	 * @param forecasterNotesElementsChoice the value of field
	 * 'forecasterNotesElementsChoice'.
	 */
	public void setForecasterNotesElementsChoice(
			final nl.ixvodex.fews.castor.ForecasterNotesElementsChoice forecasterNotesElementsChoice) {
		// Replaces the whole holder. The lists in the previous holder no longer belong to this
		// object.
		this._forecasterNotesElementsChoice = forecasterNotesElementsChoice;
	}

	/**
	 * Sets the value of field 'maxNumberOfLinesInTableRow'.
	 * 
	 * @param maxNumberOfLinesInTableRow the value of field
	 * 'maxNumberOfLinesInTableRow'.
	 */
	public void setMaxNumberOfLinesInTableRow(
			final java.lang.String maxNumberOfLinesInTableRow) {
		this._maxNumberOfLinesInTableRow = maxNumberOfLinesInTableRow;
	}

	/**
	 * Sets the value of field 'multipleForecasterNotesMaker'.
	 * 
	 * @param multipleForecasterNotesMaker the value of field
	 * 'multipleForecasterNotesMaker'.
	 */
	public void setMultipleForecasterNotesMaker(
			final nl.ixvodex.fews.castor.MultipleForecasterNotesMakerComplexType multipleForecasterNotesMaker) {
		this._multipleForecasterNotesMaker = multipleForecasterNotesMaker;
	}

	/**
	 * Method setUserTemplate.
	 * 
	 * @param index
	 * @param vUserTemplate
	 */
	public void setUserTemplate(
			final int index,
			final java.lang.String vUserTemplate)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _userTemplateList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_userTemplateList.set(index, vUserTemplate);
	}

	/**
	 * Method setUserTemplate.
	 * 
	 * @param vUserTemplateArray
	 */
	public void setUserTemplate(
			final java.lang.String[] vUserTemplateArray) {
		// -- copy array
		_userTemplateList.clear();
		for (int i = 0; i < vUserTemplateArray.length; i++) {
			// The list is cleared first, so a null array leaves it empty before the
			// NullPointerException. Null elements are copied as they are.
			_userTemplateList.add(vUserTemplateArray[i]);
		}
	}

	/**
	 * Method unmarshalForecasterNotesElements.
	 * 
	 * @param reader
	 * @return the constructed object
	 */
	public static nl.ixvodex.fews.castor.ForecasterNotesElements unmarshalForecasterNotesElements(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast holds because the class passed to the unmarshaller is this class.
		return (nl.ixvodex.fews.castor.ForecasterNotesElements) Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.ForecasterNotesElements.class,
						reader);
	}

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		// A new Validator is made on each call, and the whole object is checked again each time.
		validator.validate(this);
	}

}
