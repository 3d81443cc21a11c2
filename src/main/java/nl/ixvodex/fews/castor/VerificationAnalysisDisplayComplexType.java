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
 * Specifies the filter and the presentation properties for the verification analysis display.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal", "RedundantTypeArguments", "FieldNeverAssigned", "MismatchedReadAndWriteOfArray"})
public class VerificationAnalysisDisplayComplexType implements Serializable {

    /**
     * Ids of the topology nodes for which all flood periods are shown.
     */
    private ArrayList _showAllFloodPeriodsTopologyNodeIdList;

    /**
     * Time window with respect to the time zero for which boundary flood events are to be shown
     */
    private RelativePeriodComplexType _viewPeriod;

    /**
     * Date-time format used to display a date time.
     */
    private java.lang.String _dateTimeFormat;

    /**
     * File name of the dialogmoduleinstance which will be opened when selecting a flood period. This dialog should present the Verification Analysis Flood period dialog.
     */
    private java.lang.String _floodPeriodModuleConfigFileName;

    /**
     * ArchiveEventType id of the event type which is created when a new flood period has to be created.
     */
    private java.lang.String _floodPeriodArchiveEventTypeId;

    /**
     * ArchiveEventType id of the event type which is created when a new flood event has to be created.
     */
    private java.lang.String _floodEventArchiveEventTypeId;

    /**
     * List of additional data tabs which are to be added to the Verification Analysis display
     */
    private ArrayList _showDataTabList;

    // Both lists start empty rather than null, so the counts, enumerations and array getters work
    // on a fresh instance. The single-valued fields stay null until they are set or unmarshalled.
    public VerificationAnalysisDisplayComplexType() {
        super();
        _showAllFloodPeriodsTopologyNodeIdList = new ArrayList<String>();
        _showDataTabList = new ArrayList<VerificationAnalysisDataTabComplexType>();
    }

    // Appends at the end. ArrayList checks neither duplicates nor null, so both are kept. The
    // descriptor's list handler adds ids read from XML through
    // addShowAllFloodPeriodsTopologyNodeId.
    public void addShowAllFloodPeriodsTopologyNodeId(final String vShowAllFloodPeriodsTopologyNodeId) throws IndexOutOfBoundsException {
        _showAllFloodPeriodsTopologyNodeIdList.add(vShowAllFloodPeriodsTopologyNodeId);
    }

    // ArrayList accepts index 0 to size inclusive, and index == size appends. Later entries shift
    // one place right, so on [a,b], inserting c at 1 gives [a,c,b].
    public void addShowAllFloodPeriodsTopologyNodeId(final int index, final String vShowAllFloodPeriodsTopologyNodeId) throws IndexOutOfBoundsException {
        _showAllFloodPeriodsTopologyNodeIdList.add(index, vShowAllFloodPeriodsTopologyNodeId);
    }

    // Appends at the end. The same tab object may be added twice and is then held twice.
    public void addShowDataTab(final VerificationAnalysisDataTabComplexType vShowDataTab) throws IndexOutOfBoundsException {
        _showDataTabList.add(vShowDataTab);
    }

    public void addShowDataTab(final int index, final VerificationAnalysisDataTabComplexType vShowDataTab) throws IndexOutOfBoundsException {
        _showDataTabList.add(index, vShowDataTab);
    }

    public void clearShowAllFloodPeriodsTopologyNodeId() {
        _showAllFloodPeriodsTopologyNodeIdList.clear();
    }

    public void clearShowDataTab() {
        _showDataTabList.clear();
    }

    // The enumeration walks the live list's iterator. Adding or removing ids before it finishes
    // makes ArrayList throw ConcurrentModificationException.
    public Enumeration enumerateShowAllFloodPeriodsTopologyNodeId() {
        return new IteratorEnumeration(_showAllFloodPeriodsTopologyNodeIdList.iterator());
    }

    public Enumeration enumerateShowDataTab() {
        return new IteratorEnumeration(_showDataTabList.iterator());
    }

    /**
     * Returns the format of the date.
     *
     * @return the value of field 'DateTimeFormat'.
     */
    public java.lang.String getDateTimeFormat() {
        return _dateTimeFormat;
    }

    /**
     * Returns the value of field 'FloodEventArchiveEventTypeId'. The field 'FloodEventArchiveEventTypeId' has the following
     * description: ArchiveEventType id of the event type which is created when a new flood event has to be created.
     *
     * @return the value of field 'FloodEventArchiveEventTypeId'.
     */
    public java.lang.String getFloodEventArchiveEventTypeId() {
        return _floodEventArchiveEventTypeId;
    }

    /**
     * Returns the value of field 'FloodPeriodArchiveEventTypeId'. The field 'FloodPeriodArchiveEventTypeId' has the
     * following description: ArchiveEventType id of the event type which is created when a new flood period has to be
     * created.
     *
     * @return the value of field 'FloodPeriodArchiveEventTypeId'.
     */
    public java.lang.String getFloodPeriodArchiveEventTypeId() {
        return _floodPeriodArchiveEventTypeId;
    }

    /**
     * Returns the value of field 'FloodPeriodModuleConfigFileName'.The field
     * 'FloodPeriodModuleConfigFileName' has the following
     * description: File name of the dialogmoduleinstance which will be
     * opened when selecting a
     *  flood period. This dialog should present the Verification
     * Analysis Flood period dialog.
     *
     * @return the value of field 'FloodPeriodModuleConfigFileName'.
     */
    public java.lang.String getFloodPeriodModuleConfigFileName() {
        return _floodPeriodModuleConfigFileName;
    }

    public java.lang.String getShowAllFloodPeriodsTopologyNodeId(final int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _showAllFloodPeriodsTopologyNodeIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (String) _showAllFloodPeriodsTopologyNodeIdList.get(index);
    }

    // Returns a new array of the current size, never null: an empty list gives length 0. Replacing
    // its slots leaves the list untouched.
    public java.lang.String[] getShowAllFloodPeriodsTopologyNodeId() {
        int size = _showAllFloodPeriodsTopologyNodeIdList.size();
        String[] mArray = new String[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (String) _showAllFloodPeriodsTopologyNodeIdList.get(index);
        }

        return mArray;
    }

    public int getShowAllFloodPeriodsTopologyNodeIdCount() {
        return _showAllFloodPeriodsTopologyNodeIdList.size();
    }

    public VerificationAnalysisDataTabComplexType getShowDataTab(final int index)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _showDataTabList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (VerificationAnalysisDataTabComplexType) _showDataTabList.get(index);
    }

    // The array is new, but the tabs in it are the same objects held in the list. Changing a
    // returned tab changes the one held here.
    public VerificationAnalysisDataTabComplexType[] getShowDataTab() {
        int size = _showDataTabList.size();
        VerificationAnalysisDataTabComplexType[] mArray = new VerificationAnalysisDataTabComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (VerificationAnalysisDataTabComplexType) _showDataTabList.get(index);
        }

        return mArray;
    }

    public int getShowDataTabCount() {
        return _showDataTabList.size();
    }

    /**
     * Returns the value of field 'ViewPeriod'. The field 'ViewPeriod' has the following description: Time window with
     * respect to the time zero for which boundary flood events
     * are to be shown
     *
     * @return the value of field 'ViewPeriod'.
     */
    public RelativePeriodComplexType getViewPeriod() {
        return _viewPeriod;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException becomes false. Any other exception raised during validation
        // still propagates.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }

        return true;
    }

    /**
     * @param out
     * @throws ValidationException    if this object is an invalid instance according to the schema
     */
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        // viewPeriod, dateTimeFormat and floodPeriodModuleConfigFileName must be set before
        // writing, because the descriptor marks them required.
        Marshaller.marshal(this, out);
    }

    /**
     * @param handler
     * @throws IOException      if an IOException occurs during marshaling
     * @throws ValidationException    if this object is an invalid instance according to the schema
     */
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    // Removes only the first entry equal to the given id and returns false when there is none.
    // Other duplicates of it remain.
    public boolean removeShowAllFloodPeriodsTopologyNodeId(final String vShowAllFloodPeriodsTopologyNodeId) {
        return _showAllFloodPeriodsTopologyNodeIdList.remove(vShowAllFloodPeriodsTopologyNodeId);
    }

    // Matching uses the equals of VerificationAnalysisDataTabComplexType, and only the first match
    // is removed.
    public boolean removeShowDataTab(final VerificationAnalysisDataTabComplexType vShowDataTab) {
        return _showDataTabList.remove(vShowDataTab);
    }

    /**
     * Sets the value of field 'DateTimeFormat'.
     *
     * @param dateTimeFormat the value of field 'DateTimeFormat'.
     */
    public void setDateTimeFormat(final java.lang.String dateTimeFormat) {
        // An empty string is accepted here but fails validation, because the descriptor requires
        // at least one character.
        _dateTimeFormat = dateTimeFormat;
    }

    /**
     * Sets the value of field 'FloodEventArchiveEventTypeId'. The field 'FloodEventArchiveEventTypeId' has the following
     * description: ArchiveEventType id of the event type which is created when a new flood event has to be created.
     *
     * @param floodEventArchiveEventTypeId the value of field 'FloodEventArchiveEventTypeId'.
     */
    public void setFloodEventArchiveEventTypeId(final java.lang.String floodEventArchiveEventTypeId) {
        // Optional, so null is fine. A set id must be 1 to 64 characters, so a 65-character id
        // fails validation.
        _floodEventArchiveEventTypeId = floodEventArchiveEventTypeId;
    }

    /**
     * Sets the value of field 'FloodPeriodArchiveEventTypeId'. The field 'FloodPeriodArchiveEventTypeId' has the following
     * description: ArchiveEventType id of the event type which is created when a new flood period has to be created.
     *
     * @param floodPeriodArchiveEventTypeId the value of field 'FloodPeriodArchiveEventTypeId'.
     */
    public void setFloodPeriodArchiveEventTypeId(final java.lang.String floodPeriodArchiveEventTypeId) {
        // Optional, so null is fine. A set id must be 1 to 64 characters long.
        _floodPeriodArchiveEventTypeId = floodPeriodArchiveEventTypeId;
    }

    /**
     * Sets the value of field 'FloodPeriodModuleConfigFileName'.The
     * field 'FloodPeriodModuleConfigFileName' has the following
     * description: File name of the dialogmoduleinstance which will be
     * opened when selecting a
     *  flood period. This dialog should present the Verification
     * Analysis Flood period dialog.
     *
     * @param floodPeriodModuleConfigFileName the value of field 'FloodPeriodModuleConfigFileName'.
     */
    public void setFloodPeriodModuleConfigFileName(final java.lang.String floodPeriodModuleConfigFileName) {
        _floodPeriodModuleConfigFileName = floodPeriodModuleConfigFileName;
    }

    public void setShowAllFloodPeriodsTopologyNodeId(final int index, final String vShowAllFloodPeriodsTopologyNodeId)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _showAllFloodPeriodsTopologyNodeIdList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _showAllFloodPeriodsTopologyNodeIdList.set(index, vShowAllFloodPeriodsTopologyNodeId);
    }

    // Empties the list first and then refills it in array order, so this replaces rather than
    // merges. For example, [a,b] with array {c} becomes [c]. The array itself is not kept.
    public void setShowAllFloodPeriodsTopologyNodeId(final String[] vShowAllFloodPeriodsTopologyNodeIdArray) {
        //-- copy array
        _showAllFloodPeriodsTopologyNodeIdList.clear();

        for (int i = 0; i < vShowAllFloodPeriodsTopologyNodeIdArray.length; i++) {
            _showAllFloodPeriodsTopologyNodeIdList.add(vShowAllFloodPeriodsTopologyNodeIdArray[i]);
        }
    }

    public void setShowDataTab(final int index, final VerificationAnalysisDataTabComplexType vShowDataTab)
            throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _showDataTabList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _showDataTabList.set(index, vShowDataTab);
    }

    // Replaces the whole list with the array's tabs in array order. Later changes to the array do
    // not reach the list.
    public void setShowDataTab(final VerificationAnalysisDataTabComplexType[] vShowDataTabArray) {
        //-- copy array
        _showDataTabList.clear();

        for (int i = 0; i < vShowDataTabArray.length; i++) {
            _showDataTabList.add(vShowDataTabArray[i]);
        }
    }

    /**
     * Sets the value of field 'ViewPeriod'. The field 'ViewPeriod' has the following description: Time window with respect
     * to the time zero for which boundary flood events are to
     * be shown
     *
     * @param viewPeriod the value of field 'ViewPeriod'.
     */
    public void setViewPeriod(final RelativePeriodComplexType viewPeriod) {
        // null is accepted here but makes validate() fail, since viewPeriod has minOccurs 1.
        _viewPeriod = viewPeriod;
    }

    /**
     * Method unmarshalVerificationAnalysisDisplayComplexType.
     *
     * @param reader
     * @throws ValidationException    if the XML data would not be valid according to the schema
     */
    public static nl.ixvodex.fews.castor.VerificationAnalysisDisplayComplexType unmarshalVerificationAnalysisDisplayComplexType(final Reader reader) throws MarshalException, ValidationException {
        // Unmarshaller.unmarshal returns Object, hence the cast to this type.
        return (nl.ixvodex.fews.castor.VerificationAnalysisDisplayComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.VerificationAnalysisDisplayComplexType.class, reader);
    }

    /**
     * @throws ValidationException if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        // Rules come from VerificationAnalysisDisplayComplexTypeDescriptor: three fields are
        // required, and each string needs at least one character.
        new Validator().validate(this);
    }

}
