/*
 * Holds two independent ordered lists, message template strings and MessageTemplateComplexType
 * objects, and is stored as one value inside ForecasterNotesElements through its choice field.
 * Each list has the same set of operations: append or insert, replace by index, remove by value,
 * clear, copy out as an array, count and enumerate. The methods do not couple the two lists, so
 * filling one leaves the other untouched. The marshal, unmarshal and validate calls hand the whole
 * object to Castor, which applies whatever rules its class descriptor holds.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Internal choice value storage
 */
public class ForecasterNotesElementsChoice implements java.io.Serializable {
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _messageTemplateList
	 */
	private java.util.ArrayList _messageTemplateList;

	/**
	 * Field _msgTemplateList
	 */
	private java.util.ArrayList _msgTemplateList;

	// ----------------/
	// - Constructors -
	// ----------------/

	public ForecasterNotesElementsChoice() {
		super();
		_messageTemplateList = new java.util.ArrayList();
		// Both lists start empty, so counts return 0 and the array getters return zero-length
		// arrays on a new object.
		_msgTemplateList = new java.util.ArrayList();
	}

	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addMessageTemplate
	 * 
	 * @param vMessageTemplate
	 */
	public void addMessageTemplate(final java.lang.String vMessageTemplate)
			throws java.lang.IndexOutOfBoundsException {
		_messageTemplateList.add(vMessageTemplate);
	}

	/**
	 * Method addMessageTemplate
	 * 
	 * @param index
	 * @param vMessageTemplate
	 */
	public void addMessageTemplate(final int index,
			final java.lang.String vMessageTemplate)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts before the element at index and shifts later ones along. An index equal to the
		// count appends, and ArrayList throws IndexOutOfBoundsException for anything below 0 or
		// above the count.
		_messageTemplateList.add(index, vMessageTemplate);
	}

	/**
	 * Method addMsgTemplate
	 * 
	 * @param vMsgTemplate
	 */
	public void addMsgTemplate(
			final nl.ixvodex.fews.castor.MessageTemplateComplexType vMsgTemplate)
			throws java.lang.IndexOutOfBoundsException {
		// Stores the reference, not a copy, so the caller's later edits to the template object are
		// seen here.
		_msgTemplateList.add(vMsgTemplate);
	}

	/**
	 * Method addMsgTemplate
	 * 
	 * @param index
	 * @param vMsgTemplate
	 */
	public void addMsgTemplate(
			final int index,
			final nl.ixvodex.fews.castor.MessageTemplateComplexType vMsgTemplate)
			throws java.lang.IndexOutOfBoundsException {
		_msgTemplateList.add(index, vMsgTemplate);
	}

	/**
	 * Method clearMessageTemplate
	 */
	public void clearMessageTemplate() {
		_messageTemplateList.clear();
	}

	/**
	 * Method clearMsgTemplate
	 */
	public void clearMsgTemplate() {
		_msgTemplateList.clear();
	}

	/**
	 * Method enumerateMessageTemplate
	 */
	public java.util.Enumeration enumerateMessageTemplate() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_messageTemplateList.iterator());
	}

	/**
	 * Method enumerateMsgTemplate
	 */
	public java.util.Enumeration enumerateMsgTemplate() {
		// Wraps the live iterator, so changing the list before the enumeration is done makes the
		// next element call fail with ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_msgTemplateList.iterator());
	}

	/**
	 * Method getMessageTemplate
	 * 
	 * @param index
	 */
	public java.lang.String getMessageTemplate(final int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _messageTemplateList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _messageTemplateList.get(index);
	}

	/**
	 * Method getMessageTemplate
	 */
	public java.lang.String[] getMessageTemplate() {
		// Copies entries into a fresh array; for [a, b] the result is a two-element array the
		// caller can change without touching this list.
		int size = _messageTemplateList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _messageTemplateList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getMessageTemplateCount
	 */
	public int getMessageTemplateCount() {
		return _messageTemplateList.size();
	}

	/**
	 * Method getMsgTemplate
	 * 
	 * @param index
	 */
	public nl.ixvodex.fews.castor.MessageTemplateComplexType getMsgTemplate(
			final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _msgTemplateList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.MessageTemplateComplexType) _msgTemplateList
				.get(index);
	}

	/**
	 * Method getMsgTemplate
	 */
	public nl.ixvodex.fews.castor.MessageTemplateComplexType[] getMsgTemplate() {
		int size = _msgTemplateList.size();
		nl.ixvodex.fews.castor.MessageTemplateComplexType[] mArray = new nl.ixvodex.fews.castor.MessageTemplateComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.MessageTemplateComplexType) _msgTemplateList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getMsgTemplateCount
	 */
	public int getMsgTemplateCount() {
		return _msgTemplateList.size();
	}

	/**
	 * Method isValid
	 */
	public boolean isValid() {
		try {
			// Only ValidationException maps to false; other runtime exceptions from validation
			// reach the caller.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Sends the same content as SAX events to the handler instead of writing text.
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeMessageTemplate
	 * 
	 * @param vMessageTemplate
	 */
	public boolean removeMessageTemplate(
			final java.lang.String vMessageTemplate) {
		// Removes the first entry equal to the argument by String.equals. A second copy stays, and
		// false means no entry matched.
		boolean removed = _messageTemplateList.remove(vMessageTemplate);
		return removed;
	}

	/**
	 * Method removeMsgTemplate
	 * 
	 * @param vMsgTemplate
	 */
	public boolean removeMsgTemplate(
			final nl.ixvodex.fews.castor.MessageTemplateComplexType vMsgTemplate) {
		boolean removed = _msgTemplateList.remove(vMsgTemplate);
		return removed;
	}

	/**
	 * Method setMessageTemplate
	 * 
	 * @param index
	 * @param vMessageTemplate
	 */
	public void setMessageTemplate(final int index,
			final java.lang.String vMessageTemplate)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _messageTemplateList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_messageTemplateList.set(index, vMessageTemplate);
	}

	/**
	 * Method setMessageTemplate
	 * 
	 * @param vMessageTemplateArray
	 */
	public void setMessageTemplate(
			final java.lang.String[] vMessageTemplateArray) {
		// -- copy array
		_messageTemplateList.clear();
		// Clears first, then copies each element. A null array therefore empties the list before
		// throwing NullPointerException, and a later change to the caller's array does not reach
		// this list.
		for (int i = 0; i < vMessageTemplateArray.length; i++) {
			_messageTemplateList.add(vMessageTemplateArray[i]);
		}
	}

	/**
	 * Method setMsgTemplate
	 * 
	 * @param index
	 * @param vMsgTemplate
	 */
	public void setMsgTemplate(
			final int index,
			final nl.ixvodex.fews.castor.MessageTemplateComplexType vMsgTemplate)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _msgTemplateList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_msgTemplateList.set(index, vMsgTemplate);
	}

	/**
	 * Method setMsgTemplate
	 * 
	 * @param vMsgTemplateArray
	 */
	public void setMsgTemplate(
			final nl.ixvodex.fews.castor.MessageTemplateComplexType[] vMsgTemplateArray) {
		// -- copy array
		_msgTemplateList.clear();
		for (int i = 0; i < vMsgTemplateArray.length; i++) {
			_msgTemplateList.add(vMsgTemplateArray[i]);
		}
	}

	/**
	 * Method unmarshalForecasterNotesElementsChoice
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.ForecasterNotesElementsChoice unmarshalForecasterNotesElementsChoice(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor builds a new instance from the reader; the cast holds because this class is
		// passed as the target type.
		return (nl.ixvodex.fews.castor.ForecasterNotesElementsChoice) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ForecasterNotesElementsChoice.class,
						reader);
	}

	/**
	 * Method validate
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		// Each call uses a new Validator, so no validator state carries over from one validation
		// to the next.
		validator.validate(this);
	}

}
