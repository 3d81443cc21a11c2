/*
 * Configures how log entries are gathered into an attachment, extending AbstractattachmentType
 * with a sort order, an entry count limit, a maximum log age, an event code filter, a log level
 * threshold, the log content and a list of body column headers. The two primitive limits each
 * carry a has flag, so an unset limit can be told apart from a limit of 0, while the object fields
 * are null until set. Only maxlogage can be unset again, through deleteMaxlogage. isValid,
 * validate and both marshal methods are overridden to hand this object to Castor.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.LogentrysortorderType;
import nl.ixvodex.fews.castor.types.LoglevelTypes;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * To configure log entries as an attachment.
**/
public class LogentriesattachmentType extends AbstractattachmentType implements java.io.Serializable {

	private LogentrysortorderType _sortorder;

	/**
	 * Defaults to 0; it only means a real limit when hasMaxentrycount returns true.
	 */
	private int _maxentrycount;

	private boolean _has_maxentrycount;

	/**
	 * Defaults to 0 until setMaxlogage is called; hasMaxlogage tells whether the value is in
	 * effect.
	 */
	private long _maxlogage;

	private boolean _has_maxlogage;

	private java.lang.String _eventcodefilter;

	private LoglevelTypes _loglevelthreshold;

	private LogContentComplexType _logContent;

	/**
	 * Column header strings in insertion order; starts empty, and duplicates and null are
	 * accepted.
	 */
	private java.util.ArrayList _bodyColumnHeaderList;

	public LogentriesattachmentType() {
		super();
		this._bodyColumnHeaderList = new ArrayList();
	}

	public void addBodyColumnHeader(java.lang.String vBodyColumnHeader) throws java.lang.IndexOutOfBoundsException {
		this._bodyColumnHeaderList.add(vBodyColumnHeader);
	}

	/**
	 * ArrayList.add(int, E) shifts later headers right and throws IndexOutOfBoundsException for an
	 * index below 0 or above the size; an index equal to the size appends.
	 */
	public void addBodyColumnHeader(int index, java.lang.String vBodyColumnHeader) throws java.lang.IndexOutOfBoundsException {
		this._bodyColumnHeaderList.add(index, vBodyColumnHeader);
	}

	public void clearBodyColumnHeader() {
		this._bodyColumnHeaderList.clear();
	}

	public void deleteMaxlogage() {
		// Clears only the flag and leaves the stored age as it was: after setMaxlogage(48) then
		// deleteMaxlogage, getMaxlogage still returns 48 while hasMaxlogage returns false.
		this._has_maxlogage = false;
	}

	public java.util.Enumeration enumerateBodyColumnHeader() {
		return new org.exolab.castor.util.IteratorEnumeration(this._bodyColumnHeaderList.iterator());
	}

	public java.lang.String getBodyColumnHeader(int index) throws java.lang.IndexOutOfBoundsException {
		// A negative index is rejected here before the list is read.
		if ((index < 0) || (index > this._bodyColumnHeaderList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _bodyColumnHeaderList.get(index);
	}

	public java.lang.String[] getBodyColumnHeader() {
		int size = this._bodyColumnHeaderList.size();
		// Copies into a new array each call, so changes to the returned array do not reach the
		// stored headers.
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) this._bodyColumnHeaderList.get(index);
		}
		return mArray;
	}

	public int getBodyColumnHeaderCount() {
		return this._bodyColumnHeaderList.size();
	}

	public java.lang.String getEventcodefilter() {
		return this._eventcodefilter;
	}

	public LogContentComplexType getLogContent() {
		return this._logContent;
	}

	public LoglevelTypes getLoglevelthreshold() {
		return this._loglevelthreshold;
	}

	public int getMaxentrycount() {
		return this._maxentrycount;
	}

	public long getMaxlogage() {
		return this._maxlogage;
	}

	public LogentrysortorderType getSortorder() {
		return this._sortorder;
	}

	public boolean hasMaxentrycount() {
		return this._has_maxentrycount;
	}

	public boolean hasMaxlogage() {
		return this._has_maxlogage;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	@Override
	public boolean isValid() {
		// A ValidationException becomes false; other exceptions raised by validate still
		// propagate.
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
	 */
	@Override
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	@Override
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	public boolean removeBodyColumnHeader(java.lang.String vBodyColumnHeader) {
		// Removes only the first header equal to the argument and returns false if none matches.
		return this._bodyColumnHeaderList.remove(vBodyColumnHeader);
	}

	public void setBodyColumnHeader(int index, java.lang.String vBodyColumnHeader) throws java.lang.IndexOutOfBoundsException {
		if ((index < 0) || (index > this._bodyColumnHeaderList.size())) {
			throw new IndexOutOfBoundsException();
		}
		this._bodyColumnHeaderList.set(index, vBodyColumnHeader);
	}

	public void setBodyColumnHeader(java.lang.String[] vBodyColumnHeaderArray) {
		// Replaces all headers in array order; a null array throws NullPointerException after the
		// old headers have already been cleared.
		this._bodyColumnHeaderList.clear();
		for (int i = 0; i < vBodyColumnHeaderArray.length; i++) {
			this._bodyColumnHeaderList.add(vBodyColumnHeaderArray[i]);
		}
	}

	public void setEventcodefilter(java.lang.String vEventcodefilter) {
		this._eventcodefilter = vEventcodefilter;
	}

	public void setLogContent(LogContentComplexType vLogContent) {
		this._logContent = vLogContent;
	}

	public void setLoglevelthreshold(LoglevelTypes vLoglevelthreshold) {
		this._loglevelthreshold = vLoglevelthreshold;
	}

	public void setMaxentrycount(int vMaxentrycount) {
		this._maxentrycount = vMaxentrycount;
		// Also marks the count as present; there is no delete method for it, so the flag stays
		// true once any count, even 0, has been set.
		this._has_maxentrycount = true;
	}

	public void setMaxlogage(long vMaxlogage) {
		this._maxlogage = vMaxlogage;
		// Setting 0 still marks the age as present, until deleteMaxlogage clears the flag.
		this._has_maxlogage = true;
	}

	public void setSortorder(LogentrysortorderType vSortorder) {
		this._sortorder = vSortorder;
	}

	public static LogentriesattachmentType unmarshalLogentriesattachmentType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor creates the object from the reader's XML, and the result is cast to this subtype.
		return (LogentriesattachmentType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LogentriesattachmentType.class, reader);
	}

	/**
	 * Method validate.
	 */
	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created per call and checks this object against the constraints
		// Castor holds for its class.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
