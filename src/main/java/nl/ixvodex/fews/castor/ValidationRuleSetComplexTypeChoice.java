/*
 * Holds one choice group of a validation rule set: an ordered list of extreme-value rules plus a
 * single extreme-values-functions object. The constructor creates the list empty, and the list is
 * managed through append, insert, replace, remove, clear, count, indexed get and whole-array get
 * and set. The functions object has a plain getter and setter. XML marshalling, unmarshalling and
 * validation are handed to Castor.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class ValidationRuleSetComplexTypeChoice implements java.io.Serializable {

	/**
	 * Never null after construction, and each read casts its elements to ExtremeValuesComplexType.
	 */
	private java.util.ArrayList _extremeValuesList;
	private ExtremeValuesFunctionsComplexType _extremeValuesFunctions;

	public ValidationRuleSetComplexTypeChoice() {
		super();
		_extremeValuesList = new ArrayList();
	}

	/**
	 * Appends at the end; as with any ArrayList, null entries and duplicates are kept.
	 */
	public void addExtremeValues(ExtremeValuesComplexType vExtremeValues) throws java.lang.IndexOutOfBoundsException {
		_extremeValuesList.add(vExtremeValues);
	}

	/**
	 * Inserts at index and shifts later entries right; an index equal to the count appends, while
	 * a negative or larger index throws IndexOutOfBoundsException from ArrayList.
	 */
	public void addExtremeValues(int index, ExtremeValuesComplexType vExtremeValues) throws java.lang.IndexOutOfBoundsException {
		_extremeValuesList.add(index, vExtremeValues);
	}

	public void clearExtremeValues() {
		_extremeValuesList.clear();
	}

	public java.util.Enumeration enumerateExtremeValues() {
		// Wraps the list's own iterator, so the enumeration reads the live list; changing the list
		// structurally while enumerating can throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_extremeValuesList.iterator());
	}

	public ExtremeValuesComplexType getExtremeValues(int index) throws java.lang.IndexOutOfBoundsException {
		//Check bounds against our collection
		if ((index < 0) || (index > _extremeValuesList.size())) {
			throw new IndexOutOfBoundsException();
		}

		// The check above catches negative indexes; any index not below the count still ends in
		// IndexOutOfBoundsException, here or inside ArrayList.get.
		return (ExtremeValuesComplexType) _extremeValuesList.get(index);
	}

	public ExtremeValuesComplexType[] getExtremeValues() {
		// Copies the current references into a fresh array, so three stored rules give a
		// three-element array holding those same objects.
		int size = _extremeValuesList.size();
		ExtremeValuesComplexType[] mArray = new ExtremeValuesComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (ExtremeValuesComplexType) _extremeValuesList.get(index);
		}

		return mArray;
	}

	public int getExtremeValuesCount() {
		return _extremeValuesList.size();
	}

	public ExtremeValuesFunctionsComplexType getExtremeValuesFunctions() {
		return _extremeValuesFunctions;
	}

	public boolean isValid() {
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Removes only the first entry equal to the argument by equals and returns false when none
	 * matches, leaving the list unchanged.
	 */
	public boolean removeExtremeValues(ExtremeValuesComplexType vExtremeValues) {
		boolean removed = _extremeValuesList.remove(vExtremeValues);
		return removed;
	}

	public void setExtremeValues(int index, ExtremeValuesComplexType vExtremeValues) throws java.lang.IndexOutOfBoundsException {
		//Check bounds against our collection
		if ((index < 0) || (index > _extremeValuesList.size())) {
			throw new IndexOutOfBoundsException();
		}
		// ArrayList.set replaces an existing entry and never grows the list; to append, use
		// addExtremeValues.
		_extremeValuesList.set(index, vExtremeValues);
	}

	public void setExtremeValues(ExtremeValuesComplexType[] extremeValuesArray) {
		//-- copy array
		_extremeValuesList.clear();

		// The old contents are cleared first, so this is a full replacement; with a null array the
		// clear still happens before the NullPointerException, which leaves the list empty.
		for (int i = 0; i < extremeValuesArray.length; i++) {
			_extremeValuesList.add(extremeValuesArray[i]);
		}
	}

	public void setExtremeValuesFunctions(ExtremeValuesFunctionsComplexType extremeValuesFunctions) {
		_extremeValuesFunctions = extremeValuesFunctions;
	}

	public static ValidationRuleSetComplexTypeChoice unmarshalValidationRuleSetComplexTypeChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (ValidationRuleSetComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(ValidationRuleSetComplexTypeChoice.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
