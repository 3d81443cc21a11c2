/*
 * Reads and writes archive records and blobs in the Archives table, keyed by the pair taskRunId
 * and subjectTaskRunId. getListData turns the key pairs into a "dataselect" DOM document and lets
 * ArchiveManipulater fetch matching records; insertData passes records to
 * ArchiveManipulater.insertMultiple and returns the problems it collects. getArchiveBlob and
 * setArchiveBlob copy their arguments into instance fields that extract, insert and getParams then
 * read, so these fields are overwritten on every such call.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.Archive;
import nl.ixvodex.fews.master.data.forecastdata.ArchiveManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.util.Clasz;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ArchivesData implements ArchiveData {

	/**
	 * Built once in the constructor and reused by each createDocument call.
	 */
	private DocumentBuilder documentBuilder;

    /**
     * Used only as the recordtype attribute in the select document; the SQL strings below name the
     * table themselves.
     */
    private static final String DATABASE_TABLE = "Archives";


	private String taskRunId = null;
	private String name = null;
	private String subjectTaskRunId = null;
	private byte[] archiveData = null;
	/**
	 * When true, insert updates an existing row whatever its stored creation time.
	 */
	private boolean isOverwriteNewer = false;
	private ArchiveManipulater archiveManipulater;

	/**
	 * A parser configuration failure is rethrown as ForecastArchiverException.
	 */
	public ArchivesData()throws ForecastArchiverException{
		try {
			documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			archiveManipulater = new ArchiveManipulater();
		}
		catch(ParserConfigurationException pce){
			throw new ForecastArchiverException(pce.getMessage(), pce);
		}
	}

	/**
	 * Each key must be a String[] of taskRunId and subjectTaskRunId. The results are cast to
	 * Archive[], so every record returned must be an Archive.
	 */
	protected SynchData[] getListData(final Set keys, final DatabaseConnection connection) throws ForecastArchiverException {

		if (keys == null) throw new NullPointerException("Argument 'keys' missing");
		if (connection == null) throw new NullPointerException("Argument 'connection' missing");

		Document document = createDocument(keys);
		try{
			List results = archiveManipulater.getListFromDatabase(document, connection).getAllResults();
			Archive[] archives = new Archive[results.size()];
			return (Archive[]) results.toArray( archives );
		}
		catch(MCException mce){
			throw new ForecastArchiverException(mce.getMessage(), mce);
		}
	}

	private Document createDocument(final Collection keys) {

        Document document = documentBuilder.newDocument();

		Element dataSelectTag = document.createElement("dataselect");
		document.appendChild(dataSelectTag);

		Element recordTypeTag =  document.createElement("recordtype");
		recordTypeTag.setAttribute("type", DATABASE_TABLE);
		dataSelectTag.appendChild(recordTypeTag);

		// A key that is null or not exactly two long is silently left out, and a key that is not a
		// String[] throws ClassCastException. For example, {"A","B"} becomes <primarykey
		// taskrunid="A" subjecttaskrunid="B"/>.
		Object[] objectKeys = keys.toArray();
		for (int i=0; i<objectKeys.length;i++){
			String[] ids = (String[]) objectKeys[i];
			Element primaryKeyTag = document.createElement("primarykey");
			if(ids != null && ids.length == 2){
				primaryKeyTag.setAttribute("taskrunid", ids[0]);
				primaryKeyTag.setAttribute("subjecttaskrunid", ids[1]);
				dataSelectTag.appendChild(primaryKeyTag);
			}
		}
        return document;
	}

	@Override
	public List<ProblemRecord> insertData(final SynchData[] synchData, final DatabaseConnection connection)throws ForecastArchiverException {
        if (synchData == null)
            throw new NullPointerException("Argument 'synchData' missing");
        if (connection == null)
            throw new NullPointerException("Argument 'connection' missing");

        ArrayList<ProblemRecord> problems = new ArrayList<ProblemRecord>();
        // The array is copied into a list because insertMultiple takes a List; record-level
        // problems go into the problems list rather than being thrown.
        List<SynchData> list = new ArrayList<SynchData>(synchData.length);
        for (int i = 0; i < synchData.length; i++) {
            list.add(synchData[i]);
        }

        try {
            archiveManipulater.insertMultiple(list, connection, false, problems, true);
        }
		catch(MCException mce){
			throw new ForecastArchiverException(mce.getMessage(), mce);
		}

        return problems;
    }

	@Override
	public List<ProblemRecord> insertData(SynchData[] synchData,
			DatabaseConnection connection, DataIdMap dataIdMap)
			throws ForecastArchiverException {
		// The id map is ignored; archive records are inserted just as in the two-argument form.
		return insertData(synchData, connection);
	}


	public byte[] getArchiveBlob(String ntaskRunId, String nsubjectTaskRunId, DatabaseConnection connection)throws ForecastArchiverException{
		if(ntaskRunId == null)
			throw new NullPointerException("Argument 'taskRunId' missing");
		if(nsubjectTaskRunId == null)
			throw new NullPointerException("Argument 'subjectTaskRunId' missing");

		// The keys are stored in fields because extract reads them from there.
		this.taskRunId = ntaskRunId;
		this.subjectTaskRunId = nsubjectTaskRunId;

		try {
			return extract( connection );
		}
		catch (MCException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}


	public void setArchiveBlob(String taskRunId, String subjectTaskRunId, byte[] archiveData,
			DatabaseConnection databaseConnection, String subjectName) throws ForecastArchiverException{
		if(taskRunId == null)
			throw new NullPointerException("Argument 'taskRunId' missing");

		if(subjectTaskRunId == null)
			throw new NullPointerException("Argument 'subjectTaskRunId' missing");

		if(archiveData == null)
			throw new NullPointerException("Argument 'archiveData' missing");

		if(databaseConnection == null)
			throw new NullPointerException("Argument 'databaseConnection' missing");

		this.name = subjectName;
		this.taskRunId = taskRunId;
		this.subjectTaskRunId = subjectTaskRunId;
		this.archiveData = archiveData;


		try {
			insert( databaseConnection );
		}
		catch (MCException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}


	private byte[] extract( DatabaseConnection databaseConnection ) throws MCException{
		databaseConnection.beginTransaction();
		try{
			Object[] objects = databaseConnection.executeQueryOneRow("SELECT blob FROM Archives WHERE taskRunId=? AND subjectTaskRunId=? ", new Object[]{taskRunId, subjectTaskRunId});
			// A missing row gives an empty byte array, so callers never get null back.
			if(objects == null){
				return Clasz.bytes.emptyArray();
			}
			return (byte[]) objects[0];
		}
		finally{
			databaseConnection.endTransaction();
		}
	}

	private void insert( DatabaseConnection databaseConnection ) throws MCException{
		databaseConnection.beginTransaction();
		try{
			// Decides between INSERT and UPDATE by checking for an existing row with the same key
			// pair.
			Object[] objects = databaseConnection.executeQueryOneRow("SELECT creationTime FROM Archives WHERE taskRunId=? AND subjectTaskRunId=?", new Object[]{taskRunId, subjectTaskRunId});
			Object[] params = getParams();
			if(objects == null){
				databaseConnection.executeStatement("INSERT INTO Archives(subjectName, blob, creationTime, expiryTime, localAvailableTime, taskRunId, subjectTaskRunId) VALUES (?, ?, ?, ?, ?, ?, ?)", params);
			}else{
				//only overwrite if newer data
				Date creationTime = (Date) objects[0];
				// params[4] is the new creation time, the current moment. A stored creationTime of
				// 10:00 with now at 10:05 passes the test and the row is rewritten; getParams is
				// called again for the update, so the written times are taken a moment later.
				if(creationTime.before((Date) params[4]) || isOverwriteNewer){
					databaseConnection.executeStatement("UPDATE Archives SET subjectName=?, blob=?, creationTime=?, expiryTime=?, localAvailableTime=? WHERE taskRunId=? AND subjectTaskRunId=?",getParams());
				}
			}
			// Commits in every branch, including when an existing row was left unchanged.
			databaseConnection.commit();
		}
		finally{
			databaseConnection.endTransaction();
		}
	}

	/**
	 * The order matches both the INSERT and the UPDATE column lists. creationTime and
	 * localAvailableTime both get the current time, expiryTime gets NULL_DATE, and a null name or
	 * blob is replaced by the typed null markers of DatabaseConnection.
	 */
	private Object[] getParams() {
		Date expiryTime = new Date();
		return new Object[]{name == null ? DatabaseConnection.NULL_STRING : name, archiveData == null ? DatabaseConnection.NULL_BLOB : archiveData, expiryTime, DatabaseConnection.NULL_DATE, expiryTime, taskRunId, subjectTaskRunId};
	}
}
