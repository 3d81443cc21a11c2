/*
 * Holds the display settings of an archive module for Castor XML binding: a work folder, create
 * and delete event permission strings, an archive import workflow id, and four nested complex
 * types for level thresholds, the default historical event time step, download folders and search
 * data types. The constructor allocates nothing, so every object getter returns null until its
 * setter runs or unmarshalling fills it. The one primitive, disableDataDownloadAtOperatorClient,
 * has a has flag so an absent value can be told from false. Marshal, unmarshal and validate hand
 * the instance to Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ArchiveModuleDisplayComplexType implements Serializable {
    private ArchiveThresholdIdsComplexType _levelThresholds;
    private TimeStepComplexType _defaultHistoricalEventTimeStep;
    private String _workFolder;
    private String _createEventPermission;
    private String _deleteEventPermission;
    /**
     * Is false until set; only the has flag shows whether a value was ever given.
     */
    private boolean _disableDataDownloadAtOperatorClient;
    private boolean _has_disableDataDownloadAtOperatorClient;
    private DownloadFoldersComplexType _downloadFolders;
    private String _archiveImportWorkflowId;
    private SearchDataTypesComplexType _searchDataTypes;

    public ArchiveModuleDisplayComplexType() {
        super();
    }

    /**
     * Lowers the flag only; the boolean keeps its last value.
     */
    public void deleteDisableDataDownloadAtOperatorClient() {
        this._has_disableDataDownloadAtOperatorClient = false;
    }

    public String getArchiveImportWorkflowId() {
        return this._archiveImportWorkflowId;
    }

    public String getCreateEventPermission() {
        return this._createEventPermission;
    }

    public TimeStepComplexType getDefaultHistoricalEventTimeStep() {
        return this._defaultHistoricalEventTimeStep;
    }

    public String getDeleteEventPermission() {
        return this._deleteEventPermission;
    }

    public boolean getDisableDataDownloadAtOperatorClient() {
        return this._disableDataDownloadAtOperatorClient;
    }

    public DownloadFoldersComplexType getDownloadFolders() {
        return this._downloadFolders;
    }

    public ArchiveThresholdIdsComplexType getLevelThresholds() {
        return this._levelThresholds;
    }

    public SearchDataTypesComplexType getSearchDataTypes() {
        return this._searchDataTypes;
    }

    public String getWorkFolder() {
        return this._workFolder;
    }

    public boolean hasDisableDataDownloadAtOperatorClient() {
        return this._has_disableDataDownloadAtOperatorClient;
    }

    /**
     * A ValidationException becomes false and its detail is dropped; other runtime exceptions
     * still propagate.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setArchiveImportWorkflowId(String archiveImportWorkflowId) {
        this._archiveImportWorkflowId = archiveImportWorkflowId;
    }

    public void setCreateEventPermission(String createEventPermission) {
        this._createEventPermission = createEventPermission;
    }

    /**
     * Stores the reference as given, so later changes to that object show through here; null makes
     * the getter return null again.
     */
    public void setDefaultHistoricalEventTimeStep(TimeStepComplexType defaultHistoricalEventTimeStep) {
        this._defaultHistoricalEventTimeStep = defaultHistoricalEventTimeStep;
    }

    public void setDeleteEventPermission(String deleteEventPermission) {
        this._deleteEventPermission = deleteEventPermission;
    }

    /**
     * Setting any value, false included, also raises the has flag.
     */
    public void setDisableDataDownloadAtOperatorClient(boolean disableDataDownloadAtOperatorClient) {
        this._disableDataDownloadAtOperatorClient = disableDataDownloadAtOperatorClient;
        this._has_disableDataDownloadAtOperatorClient = true;
    }

    public void setDownloadFolders(DownloadFoldersComplexType downloadFolders) {
        this._downloadFolders = downloadFolders;
    }

    public void setLevelThresholds(ArchiveThresholdIdsComplexType levelThresholds) {
        this._levelThresholds = levelThresholds;
    }

    public void setSearchDataTypes(SearchDataTypesComplexType searchDataTypes) {
        this._searchDataTypes = searchDataTypes;
    }

    public void setWorkFolder(String workFolder) {
        this._workFolder = workFolder;
    }

    /**
     * Builds a new instance from the XML on the reader; Castor's exceptions pass through
     * unchanged.
     */
    public static ArchiveModuleDisplayComplexType unmarshalArchiveModuleDisplayComplexType(Reader reader) throws MarshalException, ValidationException {
        return (ArchiveModuleDisplayComplexType) Unmarshaller.unmarshal(ArchiveModuleDisplayComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        new Validator().validate(this);
    }
}
