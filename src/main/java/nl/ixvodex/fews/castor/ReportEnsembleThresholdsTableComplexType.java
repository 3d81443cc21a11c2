package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.CellEnumStringType;
import nl.ixvodex.fews.castor.types.TableStyleEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class ReportEnsembleThresholdsTableComplexType.
 *
 */
@SuppressWarnings("serial")
public class ReportEnsembleThresholdsTableComplexType implements Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * id (uniek) int_id_req
     */
    private String _id;

    /**
     * id of associated map
     */
    private String _mapId;

    /**
     * Field _cellType.
     */
    private CellEnumStringType _cellType;

    /**
     * Field _tableStyle.
     */
    private TableStyleEnumStringType _tableStyle;

    /**
     * Field _reportEnsembleThresholdsTableComplexTypeChoice.
     */
    private ReportEnsembleThresholdsTableComplexTypeChoice _reportEnsembleThresholdsTableComplexTypeChoice;

    /**
     * aggregation timestep
     */
    private TimeStepComplexType _aggregationTimeStep;

    /**
     * time interval of the time header
     */
    private int _timeHeaderInterval;

    /**
     * keeps track of state for field: _timeHeaderInterval
     */
    private boolean _has_timeHeaderInterval;

    /**
     * time header date/time format (java simpledate format)
     */
    private String _timeHeaderDisplayFormat;

    /**
     * Field _reportEnsembleThresholdsTableComplexTypeChoice2.
     */
    private ReportEnsembleThresholdsTableComplexTypeChoice2 _reportEnsembleThresholdsTableComplexTypeChoice2;

    /**
     * scrollable table, default false
     */
    private boolean _scrollableTable = false;

    /**
     * keeps track of state for field: _scrollableTable
     */
    private boolean _has_scrollableTable;

    // ----------------/
    // - Constructors -/
    // ----------------/

    public ReportEnsembleThresholdsTableComplexType() {
        super();
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     */
    public void deleteScrollableTable() {
        // Only the flag is cleared; _scrollableTable keeps its last value, so getScrollableTable
        // can still return true afterwards. Check hasScrollableTable first.
        this._has_scrollableTable = false;
    }

    /**
     */
    public void deleteTimeHeaderInterval() {
        // Only the flag is cleared; getTimeHeaderInterval keeps returning the last value set, so
        // check hasTimeHeaderInterval first.
        this._has_timeHeaderInterval = false;
    }

    /**
     * Returns the value of field 'aggregationTimeStep'. The field
     * 'aggregationTimeStep' has the following description: aggregation timestep
     *
     * @return TimeStepComplexType
     */
    public TimeStepComplexType getAggregationTimeStep() {
        return this._aggregationTimeStep;
    }

    /**
     * Returns the value of field 'cellType'.
     *
     * @return CellEnumStringType
     */
    public CellEnumStringType getCellType() {
        return this._cellType;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the following
     * description: id (uniek) int_id_req
     *
     * @return String
     */
    public String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'mapId'. The field 'mapId' has the following
     * description: id of associated map
     *
     * @return String
     */
    public String getMapId() {
        return this._mapId;
    }

    /**
     * Returns the value of field
     * 'reportEnsembleThresholdsTableComplexTypeChoice'.
     *
     * @return ReportEnsembleThresholdsTableComplexTypeChoice
     */
    public ReportEnsembleThresholdsTableComplexTypeChoice getReportEnsembleThresholdsTableComplexTypeChoice() {
        return this._reportEnsembleThresholdsTableComplexTypeChoice;
    }

    /**
     * Returns the value of field
     * 'reportEnsembleThresholdsTableComplexTypeChoice2'.
     *
     * @return ReportEnsembleThresholdsTableComplexTypeChoice2
     */
    public ReportEnsembleThresholdsTableComplexTypeChoice2 getReportEnsembleThresholdsTableComplexTypeChoice2() {
        return this._reportEnsembleThresholdsTableComplexTypeChoice2;
    }

    /**
     * Returns the value of field 'scrollableTable'. The field
     * 'scrollableTable' has the following description: scrollable table,
     * default false
     *
     * @return boolean
     */
    public boolean getScrollableTable() {
        // Returns false both when never set and when set to false; hasScrollableTable tells the
        // two apart.
        return this._scrollableTable;
    }

    /**
     * Returns the value of field 'tableStyle'.
     *
     * @return TableStyleEnumStringType
     */
    public TableStyleEnumStringType getTableStyle() {
        return this._tableStyle;
    }

    /**
     * Returns the value of field 'timeHeaderDisplayFormat'. The field
     * 'timeHeaderDisplayFormat' has the following description: time header
     * date/time format (java simpledate format)
     *
     * @return String
     */
    public String getTimeHeaderDisplayFormat() {
        // The format string is stored as given; nothing here checks that it is a valid date
        // pattern.
        return this._timeHeaderDisplayFormat;
    }

    /**
     * Returns the value of field 'timeHeaderInterval'. The field
     * 'timeHeaderInterval' has the following description: time interval of the
     * time header.
     *
     * @return int
     */
    public int getTimeHeaderInterval() {
        // Returns 0 before any call to setTimeHeaderInterval; hasTimeHeaderInterval tells an unset
        // interval from an explicit 0.
        return this._timeHeaderInterval;
    }

    /**
     * Method hasScrollableTable.
     *
     * @return true if scrollableTable has been set
     */
    public boolean hasScrollableTable() {
        return this._has_scrollableTable;
    }

    /**
     * Method hasTimeHeaderInterval.
     *
     * @return true if timeHeaderInterval has been set
     */
    public boolean hasTimeHeaderInterval() {
        return this._has_timeHeaderInterval;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Any ValidationException becomes false and its message is lost; call validate to see why
        // the object is invalid.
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
    public void marshal(final Writer out) throws MarshalException, ValidationException {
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
    public void marshal(final ContentHandler handler) throws IOException, MarshalException,
            ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'aggregationTimeStep'. The field
     * 'aggregationTimeStep' has the following description: aggregation timestep
     *
     * @param aggregationTimeStep the value of field 'aggregationTimeStep'.
     */
    public void setAggregationTimeStep(final TimeStepComplexType aggregationTimeStep) {
        // Stored by reference, so later changes to the passed TimeStepComplexType show up in this
        // object.
        this._aggregationTimeStep = aggregationTimeStep;
    }

    /**
     * Sets the value of field 'cellType'.
     *
     * @param cellType the value of field 'cellType'.
     */
    public void setCellType(final CellEnumStringType cellType) {
        this._cellType = cellType;
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the following
     * description: id (uniek) int_id_req
     *
     * @param id the value of field 'id'.
     */
    public void setId(final String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'mapId'. The field 'mapId' has the following
     * description: id of associated map
     *
     * @param mapId the value of field 'mapId'.
     */
    public void setMapId(final String mapId) {
        this._mapId = mapId;
    }

    /**
     * Sets the value of field 'reportEnsembleThresholdsTableComplexTypeChoice'
     * .
     *
     * @param reportEnsembleThresholdsTableComplexTypeChoice
     */
    public void setReportEnsembleThresholdsTableComplexTypeChoice(
            final ReportEnsembleThresholdsTableComplexTypeChoice reportEnsembleThresholdsTableComplexTypeChoice) {
        this._reportEnsembleThresholdsTableComplexTypeChoice = reportEnsembleThresholdsTableComplexTypeChoice;
    }

    /**
     * Sets the value of field 'reportEnsembleThresholdsTableComplexTypeChoice2'
     * .
     *
     * @param reportEnsembleThresholdsTableComplexTypeChoice2
     */
    public void setReportEnsembleThresholdsTableComplexTypeChoice2(
            final ReportEnsembleThresholdsTableComplexTypeChoice2 reportEnsembleThresholdsTableComplexTypeChoice2) {
        // Choice2 carries a single threshold, a list of threshold ids or a threshold group id. The
        // object is stored by reference, not copied.
        this._reportEnsembleThresholdsTableComplexTypeChoice2 = reportEnsembleThresholdsTableComplexTypeChoice2;
    }

    /**
     * Sets the value of field 'scrollableTable'. The field 'scrollableTable'
     * has the following description: scrollable table, default false
     *
     * @param scrollableTable the value of field 'scrollableTable'.
     */
    public void setScrollableTable(final boolean scrollableTable) {
        this._scrollableTable = scrollableTable;
        // The flag is set even for false, so an explicit false can be told apart from the unset
        // default.
        this._has_scrollableTable = true;
    }

    /**
     * Sets the value of field 'tableStyle'.
     *
     * @param tableStyle the value of field 'tableStyle'.
     */
    public void setTableStyle(final TableStyleEnumStringType tableStyle) {
        this._tableStyle = tableStyle;
    }

    /**
     * Sets the value of field 'timeHeaderDisplayFormat'. The field
     * 'timeHeaderDisplayFormat' has the following description: time header
     * date/time format (java simpledate format)
     *
     * @param timeHeaderDisplayFormat the value of field
     *            'timeHeaderDisplayFormat'.
     */
    public void setTimeHeaderDisplayFormat(final String timeHeaderDisplayFormat) {
        this._timeHeaderDisplayFormat = timeHeaderDisplayFormat;
    }

    /**
     * Sets the value of field 'timeHeaderInterval'. The field
     * 'timeHeaderInterval' has the following description: time interval of the
     * time header.
     *
     * @param timeHeaderInterval the value of field 'timeHeaderInterval'.
     */
    public void setTimeHeaderInterval(final int timeHeaderInterval) {
        this._timeHeaderInterval = timeHeaderInterval;
        // The flag is set even for 0, so an explicit 0 can be told apart from an interval that was
        // never set.
        this._has_timeHeaderInterval = true;
    }

    /**
     *
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     */
    public static ReportEnsembleThresholdsTableComplexType unmarshalReportEnsembleThresholdsTableComplexType(
            final Reader reader) throws MarshalException, ValidationException {
        // The cast holds because this class is passed to the Unmarshaller as the target type.
        return (ReportEnsembleThresholdsTableComplexType) Unmarshaller.unmarshal(
                ReportEnsembleThresholdsTableComplexType.class, reader);
    }

    /**
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     */
    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        // A new Validator is built on each call; it checks this object against the field rules
        // registered for its class.
        validator.validate(this);
    }

}
