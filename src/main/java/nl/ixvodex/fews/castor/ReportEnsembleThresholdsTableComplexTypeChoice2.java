package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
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
 * Class ReportEnsembleThresholdsTableComplexTypeChoice2.
 *
 */
@SuppressWarnings("serial")
public class ReportEnsembleThresholdsTableComplexTypeChoice2 implements
        Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _singleThreshold.
     */
    private SingleThresholdComplexType _singleThreshold;

    /**
     * Field _thresholdIdList.
     */
    private ArrayList _thresholdIdList;

    /**
     * Field _thresholdGroupId.
     */
    private String _thresholdGroupId;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public ReportEnsembleThresholdsTableComplexTypeChoice2() {
        super();
        // The list is created up front, so add, count and enumerate work on a new object without
        // null checks; the count starts at 0.
        this._thresholdIdList = new ArrayList();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     *
     * @param vThresholdId
     * @throws IndexOutOfBoundsException if the index given is outside the
     *             bounds of the collection
     */
    public void addThresholdId(final String vThresholdId)
            throws IndexOutOfBoundsException {
        // No checks are made, so duplicate ids and null are both stored.
        this._thresholdIdList.add(vThresholdId);
    }

    /**
     *
     * @param index
     * @param vThresholdId
     * @throws IndexOutOfBoundsException if the index given is outside the
     *             bounds of the collection
     */
    public void addThresholdId(final int index, final String vThresholdId)
            throws IndexOutOfBoundsException {
        // ArrayList allows an index equal to the size, which appends; a larger or negative index
        // throws IndexOutOfBoundsException.
        this._thresholdIdList.add(index, vThresholdId);
    }

    /**
     */
    public void clearThresholdId() {
        this._thresholdIdList.clear();
    }

    /**
     */
    public Enumeration enumerateThresholdId() {
        // The enumeration runs over the live list; adding or removing ids while enumerating makes
        // the ArrayList iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(this._thresholdIdList.iterator());
    }

    /**
     * Returns the value of field 'singleThreshold'.
     *
     * @return SingleThresholdComplexType
     */
    public SingleThresholdComplexType getSingleThreshold() {
        return this._singleThreshold;
    }

    /**
     * Returns the value of field 'thresholdGroupId'.
     *
     * @return String
     */
    public String getThresholdGroupId() {
        return this._thresholdGroupId;
    }

    /**
     *
     * @param index
     * @throws IndexOutOfBoundsException if the index given is outside the
     *             bounds of the collection
     */
    public String getThresholdId(final int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._thresholdIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) this._thresholdIdList.get(index);
    }

    /**
     * Returns the value of field 'thresholdId'.
     *
     * @return String
     */
    public String[] getThresholdId() {
        // Returns a new array, so changing it does not alter the list; an empty list gives an
        // array of length 0.
        final int size = this._thresholdIdList.size();
        final String[] mArray = new String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (String) this._thresholdIdList.get(index);
        }

        return mArray;
    }

    /**
     * Method getThresholdIdCount.
     *
     * @return the size of this collection
     */
    public int getThresholdIdCount() {
        return this._thresholdIdList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * @param out
     * @throws MarshalException if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     */
    public void marshal(final Writer out) throws MarshalException,
            ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * @param handler
     * @throws IOException if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     * @throws MarshalException if object is null or if any SAXException is
     *             thrown during marshaling
     */
    public void marshal(final ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     *
     * @param vThresholdId
     */
    public boolean removeThresholdId(final String vThresholdId) {
        // Only the first id equal to the argument is removed; returns false when no id matches.
        final boolean removed = _thresholdIdList.remove(vThresholdId);
        return removed;
    }

    /**
     * Sets the value of field 'singleThreshold'.
     *
     * @param singleThreshold the value of field 'singleThreshold'.
     */
    public void setSingleThreshold(
            final SingleThresholdComplexType singleThreshold) {
        this._singleThreshold = singleThreshold;
    }

    /**
     * Sets the value of field 'thresholdGroupId'.
     *
     * @param thresholdGroupId the value of field 'thresholdGroupId'.
     */
    public void setThresholdGroupId(final String thresholdGroupId) {
        this._thresholdGroupId = thresholdGroupId;
    }

    /**
     *
     * @param index
     * @param vThresholdId
     * @throws IndexOutOfBoundsException if the index given is outside the
     *             bounds of the collection
     */
    public void setThresholdId(final int index, final String vThresholdId)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._thresholdIdList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the id at that position; the list size does not change.
        this._thresholdIdList.set(index, vThresholdId);
    }

    /**
     *
     * @param vThresholdIdArray
     */
    public void setThresholdId(final String[] vThresholdIdArray) {
        // -- copy array
        _thresholdIdList.clear();

        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty. Elements are copied one by one, so later
        // changes to the array do not reach the list.
        for (int i = 0; i < vThresholdIdArray.length; i++) {
            this._thresholdIdList.add(vThresholdIdArray[i]);
        }
    }

    /**
     *
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     */
    public static ReportEnsembleThresholdsTableComplexTypeChoice2 unmarshalReportEnsembleThresholdsTableComplexTypeChoice2(
            final Reader reader) throws MarshalException,
            ValidationException {
        return (ReportEnsembleThresholdsTableComplexTypeChoice2) Unmarshaller
                .unmarshal(
                        ReportEnsembleThresholdsTableComplexTypeChoice2.class,
                        reader);
    }

    /**
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     */
    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        // A new Validator is built on each call and checks this object against the rules
        // registered for its class.
        validator.validate(this);
    }

}
