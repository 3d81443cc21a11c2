/*
 * Wraps an ordered list of ExportLogMessagesActivityComplexType entries for Castor XML binding.
 * Entries are appended or inserted with addLogMessagesExportActivity, read back one at a time, as
 * a copied array or as an Enumeration, and replaced as a whole through the array setter. The
 * descriptor class in this package maps each entry to a logMessagesExportActivity element and
 * allows zero of them, so an empty wrapper still validates.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * LogMessagesExportActivitiesComplexType
**/
public class LogMessagesExportActivitiesComplexType implements java.io.Serializable {

	/**
	 * Owned by this object; it accepts duplicates and null entries, and every read casts elements
	 * back to ExportLogMessagesActivityComplexType.
	 */
	private java.util.ArrayList _logMessagesExportActivityList;

	public LogMessagesExportActivitiesComplexType() {
		super();
		// Starts empty rather than null, so the count is 0 and the array getter returns an empty
		// array for a fresh object.
		this._logMessagesExportActivityList = new ArrayList();
	}

	public void addLogMessagesExportActivity(ExportLogMessagesActivityComplexType vLogMessagesExportActivity) throws java.lang.IndexOutOfBoundsException {
		this._logMessagesExportActivityList.add(vLogMessagesExportActivity);
	}

	public void addLogMessagesExportActivity(int index, ExportLogMessagesActivityComplexType vLogMessagesExportActivity) throws java.lang.IndexOutOfBoundsException {
		// ArrayList.add(int, E) shifts later entries right and throws IndexOutOfBoundsException
		// for an index below 0 or above the size; an index equal to the size appends.
		this._logMessagesExportActivityList.add(index, vLogMessagesExportActivity);
	}

	public void clearLogMessagesExportActivity() {
		this._logMessagesExportActivityList.clear();
	}

	public java.util.Enumeration enumerateLogMessagesExportActivity() {
		return new org.exolab.castor.util.IteratorEnumeration(this._logMessagesExportActivityList.iterator());
	}

	public ExportLogMessagesActivityComplexType getLogMessagesExportActivity(int index) throws java.lang.IndexOutOfBoundsException {
		// A negative index is rejected here before the list is read.
		if ((index < 0) || (index > this._logMessagesExportActivityList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (ExportLogMessagesActivityComplexType) _logMessagesExportActivityList.get(index);
	}

	public ExportLogMessagesActivityComplexType[] getLogMessagesExportActivity() {
		int size = this._logMessagesExportActivityList.size();
		// Copies into a new array each call, so changing the returned array does not change the
		// list, though both point to the same entry objects.
		ExportLogMessagesActivityComplexType[] mArray = new ExportLogMessagesActivityComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ExportLogMessagesActivityComplexType) this._logMessagesExportActivityList.get(index);
		}
		return mArray;
	}

	public int getLogMessagesExportActivityCount() {
		return this._logMessagesExportActivityList.size();
	}

	public boolean isValid() {
		// Turns a ValidationException from validate into false; other exceptions raised during
		// validation are not caught.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removeLogMessagesExportActivity(ExportLogMessagesActivityComplexType vLogMessagesExportActivity) {
		// Removes only the first entry for which equals returns true and reports false when
		// nothing matched.
		return this._logMessagesExportActivityList.remove(vLogMessagesExportActivity);
	}

	public void setLogMessagesExportActivity(int index, ExportLogMessagesActivityComplexType vLogMessagesExportActivity) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > this._logMessagesExportActivityList.size())) {
			throw new IndexOutOfBoundsException();
		}
		this._logMessagesExportActivityList.set(index, vLogMessagesExportActivity);
	}

	public void setLogMessagesExportActivity(ExportLogMessagesActivityComplexType[] vLogMessagesExportActivityArray) {
		// Replaces all entries in array order; a null array throws NullPointerException after the
		// list has already been emptied.
		this._logMessagesExportActivityList.clear();
		for (int i = 0; i < vLogMessagesExportActivityArray.length; i++) {
			this._logMessagesExportActivityList.add(vLogMessagesExportActivityArray[i]);
		}
	}

	public static LogMessagesExportActivitiesComplexType unmarshalLogMessagesExportActivitiesComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor creates the object from the reader's XML, and the result is cast to this class.
		return (LogMessagesExportActivitiesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LogMessagesExportActivitiesComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
