package nl.ixvodex.fews.master.data.synchdata;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.util.XmlProcessor;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base abstract class for all Manipulaters. Manipulaters are the master-slave
 * synchronisation resource and manipulate most of the database and has a number
 * of methods for populating and changing the data.
 */
public abstract class SynchDataManipulater {
	private static Logger log = Logger.getLogger(SynchDataManipulater.class);

	/**
	 * The string identifying what kind of information this manipulater handles.
	 */
	private final String myRecordType;
	/**
	 * If true, data associated with this manipulater is a combination of
	 * database- and BLOB-type data.
	 */
	private final boolean amLobType;
	/**
	 * The string identifying within a xml synchdata document that the element
	 * is of this Manipulater's type.
	 */
	private final String myXmlElement;
	/**
	 * Whether the insertMultiple and the insert methods manage system
	 * activities.
	 */
	private final boolean amManagingSytemActivities;

	/**
	 * Passed unchanged to addObjectField with the LOB list of complete messages. It is false when
	 * the four-argument constructor is used.
	 */
	private boolean blobsAlreadyCompressed; // wanneer een .zip-file reeds gezipt is

	public static final String SEARCH_XML_NAME = "dataselect";
	public static final int MAX_PKS_IN_QUERY = 50;
	public static final String DATA_XML_NAME = "synchdata";

	protected SynchDataManipulater(String theRecordType, boolean isLobType,
			String theXmlElement, boolean isManagingSystemActivities) {
		// Delegates with blobsAlreadyCompressed set to false.
		this(theRecordType, isLobType, theXmlElement, isManagingSystemActivities, false);
	}

	protected SynchDataManipulater(String theRecordType, boolean isLobType,
			String theXmlElement, boolean isManagingSystemActivities, boolean blobsAlreadyCompressed) {
		super();
		myRecordType = theRecordType;
		amLobType = isLobType;
		myXmlElement = theXmlElement;
		amManagingSytemActivities = isManagingSystemActivities;
		this.blobsAlreadyCompressed = blobsAlreadyCompressed;
	}

	/**
	 * Instantiate a set of SynchData objects from a data message.
	 *
	 * @param theMsg
	 *            Message from which to obtain the data
	 * @param theSchema
	 *            Schema used to read the XML information of the message
	 * @param theXmlProcessor
	 *            XML processor to use for decoding the information
	 * @throws MCException
	 *             On seriously malformed message
	 * @return List of SynchData corresponding to the records contained
	 *         in the message.
	 */
	public List getFromMsg(Msg theMsg, InputStream theSchema, XmlProcessor theXmlProcessor) throws MCException {
		// Get XML document from message
		Document aMetaDoc = theMsg.getXMLField(theSchema, theXmlProcessor);
		if (aMetaDoc == null) {
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to parse XML information in message.");
		}
		// The LOB list is the field after the XML field, so the message must move on before
		// getObjectField reads it.
		theMsg.goNextField();
		boolean amComplete = isComplete(aMetaDoc);
		// If both complete and a lob type, unserialize lob data from message
		List lobData = null;
		// LOB data travels only in complete messages of a LOB type, matching what
		// fillCompleteMessage writes.
		if (amComplete && amLobType) {
			lobData = (List) theMsg.getObjectField();
		}
		// Create objects
		NodeList nodeList = aMetaDoc.getElementsByTagName(myXmlElement);
		List<SynchData> resultList = new ArrayList<SynchData>(nodeList.getLength());
		for (int i = 0; i < nodeList.getLength(); i++) {
			SynchData anEntry = constructFromXml(nodeList.item(i), amComplete);
			if (amComplete && amLobType) {
				// Element i takes LOB list entry i, so the list must follow the document order of
				// the elements.
				anEntry.setLobData(lobData.get(i));
			}
			resultList.add(anEntry);
		}
		return resultList;
	}

	/**
	 * Execute a query on the database for the information requested in theDoc.
	 *
	 * @param theDoc XML document containing information for the objects
	 * @param theConn Database to receive the query
	 * @throws MCException If there is a failure in constructing the query parameters
	 * or in executing the query
	 *
	 * @return query giving the SynchData records requested in theDoc.
	 */
	public abstract SynchQuery getFromDatabase(Document theDoc, DatabaseConnection theConn) throws MCException;

	/**
	 * Execute a list query on the database for the information requested in theDoc.
	 *
	 * @param theDoc XML document containing information for the objects
	 * @param theConn Database to receive the query
	 * @throws MCException If there is a failure in constructing the query parameters
	 * or in executing the query
	 *
	 * @return query giving the SynchData records requested in theDoc.
	 */
	public abstract SynchQuery getListFromDatabase(Document theDoc, DatabaseConnection theConn) throws MCException;

	/**
	 * Find the existence of the records contained in a List and insert any that
	 * do not exist currently or replace older records with any that exist
	 * already.
	 *
	 * @param synchDataStatements
	 *            Prepared SQL statements for determining existence of, inserting
	 *            and updating the record
	 * @param sysActStatements
	 *            Prepared SQL statements for seeing if a System Activity record
	 *            exists and for inserting it (may be null)
	 * @param theData
	 *            List containing the SynchData objects
	 * @param theConn
	 *            Database to insert the records into
	 * @param isOverwriteNewer
	 *            Whether or not to overwrite the same record in the database if
	 *            the supplied record is older
	 * @param theProblemRecords
	 *            List to add any problem records to
	 * @param isCheckingExistence
	 *            Whether to check for the record's existence before attempting
	 *            to insert a record.
	 * @throws MCException
	 */
	private void insertMultiple(PreparedStatement[] synchDataStatements,
			PreparedStatement[] sysActStatements, List theData, DatabaseConnection theConn, boolean isOverwriteNewer,
			List<ProblemRecord> theProblemRecords, boolean isCheckingExistence) throws MCException {
		// Do the inserts in a transaction.
		theConn.beginTransaction(); // Second level;
		// The batch runs in one enclosing transaction with a nested transaction per record, so a
		// failing record is ended on its own while the others still reach the outer commit.
		try {
			// Shared by all records of this call, so each taskRunId's SystemActivities row is
			// looked up once, even when the id repeats, unless a failed record's rollback undid it.
			Set<Object> lastTaskRunId = new HashSet<Object>();
			for (Iterator iter = theData.iterator(); iter.hasNext();) {
				Object anUncheckedRecord = iter.next();
				// IllegalArgumentException is not an MCException, so it escapes the per-record
				// handler and aborts the whole batch before the outer commit.
				if (!(anUncheckedRecord instanceof SynchData)) {
					throw new IllegalArgumentException("Records must be SynchData type.");
				}
				SynchData aRecord = (SynchData) anUncheckedRecord;
				// for each object to insert we want a transaction, so there is
				// no interference between them.
				int aCheckedCount = lastTaskRunId.size();
				theConn.beginTransaction(); // Third level
				try {
					insertOneOfMany(isCheckingExistence, aRecord, theConn, synchDataStatements, sysActStatements,
							isOverwriteNewer, lastTaskRunId);
					theConn.commit(); // Comit lowest level
				} catch (MCException e) {
					// The lowest level rollback also undoes a system activity row inserted for
					// this record, so its taskRunId must be checked again.
					if (lastTaskRunId.size() > aCheckedCount) {
						lastTaskRunId.remove(aRecord.getSystemActivityInformation()[0]);
					}
					// Determine if the exception was just a problem with a
					// duplicate
					// record. In this case, just continue.
					if (!theConn.isExceptionDuplicateRecord(e)) {
						// In all other cases, perform the following:
						if (theProblemRecords == null) {
							// No list to which to add nonduplicate problem
							// records: just rethrow the exception.
							throw e;
						} else {
							// Create and store problem record
							ProblemRecord problemRecord = new ProblemRecord(getRecordType(), aRecord.getPrimaryKey(), e);
							// The loop then goes on with the next record, and the outer commit
							// still runs.
							theProblemRecords.add(problemRecord);
							log.error(problemRecord.toString() + ", table " + aRecord.getDBTableName()
									+ ", last modification time " + aRecord.getLastModification() + ", taskRunId "
									+ aRecord.getTaskRunId(), e);
						} // end else list not null
					} // end not duplicate exception
				} finally {
					// Runs whether the record committed or failed, keeping the nesting balanced
					// before the next record opens its own transaction.
					theConn.endTransaction(); // Terminate lowest level transaction
				}
			}
			// Commit, if no exceptions which would roll back have arisen
			theConn.commit(); // Commit second level

		} finally {
			// Reached without the outer commit when an exception escapes the loop.
			theConn.endTransaction(); // Terminate second level transaction
		}
	}

	/**
	 * Find the existence of the records contained in a List and insert any that
	 * do not exist currently or replace older records with any that exist
	 * already.
	 *
	 * @param theData
	 *            List containing the SynchData objects
	 * @param theConn
	 *            Database to insert the records into
	 * @param isOverwriteNewer
	 *            Whether or not to overwrite the same record in the database if
	 *            the supplied record is older
	 * @param theProblemRecords
	 *            List to add any problem records to
	 * @param isCheckingExistence
	 *            Whether to check for the record's existence before attempting
	 *            to insert a record.
	 * @throws MCException
	 */
	public void insertMultiple(List theData, DatabaseConnection theConn, boolean isOverwriteNewer,
			List<ProblemRecord> theProblemRecords, boolean isCheckingExistence) throws MCException {
		// Prepare statements needed for this loop
		PreparedStatement existsStatement = theConn.prepareStatement(getExistsQuery());
		// Each statement is closed in its own finally, in reverse order of preparation, so those
		// already prepared are closed even when a later prepare or the insert loop throws.
		try {
			PreparedStatement updateStatement = theConn.prepareStatement(getUpdateQuery());
			try {
				PreparedStatement insertStatement;
				insertStatement = theConn.prepareStatement(getInsertQuery());
				try {
					// Null when system activities are not managed. insertOneOfMany only uses these
					// statements when they are.
					PreparedStatement sysactExistsStatement = amManagingSytemActivities
							? theConn.prepareStatement("SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?")
							: null;
					try {
						PreparedStatement sysactInsertStatment = amManagingSytemActivities
								? theConn.prepareStatement("INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)")
								: null;
						try {
							// Do inserting
							PreparedStatement[] sysActStatements = { sysactExistsStatement, sysactInsertStatment };
							// insertOneOfMany reads these by position: 0 exists, 1 insert, 2
							// update.
							PreparedStatement[] synchDataStatements = { existsStatement, insertStatement, updateStatement };
							insertMultiple(synchDataStatements, sysActStatements, theData, theConn, isOverwriteNewer,
									theProblemRecords, isCheckingExistence);

						} finally {
							if (sysactInsertStatment != null) {
								theConn.closeStatement(sysactInsertStatment);
							}
						}
					} finally {
						if (sysactExistsStatement != null) {
							theConn.closeStatement(sysactExistsStatement);
						}
					}
				} finally {
					theConn.closeStatement(insertStatement);
				}
			} finally {
				theConn.closeStatement(updateStatement);
			}
		} finally {
			theConn.closeStatement(existsStatement);
		}
	}

	/**
	 * Insert one object into the database, find out whether it already exists
	 * and if this should be replaced
	 *
	 * @param isCheckingExistence
	 *            Whether to check for the record's existence before inserting
	 * @param theRecord
	 *            Object to insert.
	 * @param theConn
	 *            Database to insert the record into
	 * @param theSynchDataStatements
	 *            Exists, insert and update statements for the record. The
	 *            update replaces a current entry in the database if the
	 *            inserted data is *newer* than the existing database entry.
	 * @param theSysActStatements
	 *            Exists and insert statements for the system activity
	 * @param isOverwriteNewer
	 *            Whether to overwrite an existing record regardless of its age
	 * @param theLastTaskRunIds
	 *            Task run ids whose system activity has already been checked
	 * @throws MCException
	 */

	private void insertOneOfMany(boolean isCheckingExistence, SynchData theRecord, DatabaseConnection theConn,
			PreparedStatement[] theSynchDataStatements, PreparedStatement[] theSysActStatements,
			boolean isOverwriteNewer, Set<Object> theLastTaskRunIds) throws MCException {
		// The index order must match the arrays built in the public insertMultiple. The system
		// activity entries are null when system activities are not managed, and are only used when
		// they are.
		PreparedStatement aSysActExistsStatement = theSysActStatements[0];
		PreparedStatement aSysActInsertStatment = theSysActStatements[1];

		PreparedStatement anExistsStatement = theSynchDataStatements[0];
		PreparedStatement anInsertStatement = theSynchDataStatements[1];
		PreparedStatement anUpdateStatement = theSynchDataStatements[2];

		// First check if it exists, or replace if occurring record is more
		// recent.
		if (isCheckingExistence) {
			Object aExisting[] = theConn.executePreparedQueryOneRow(anExistsStatement, theRecord.getPrimaryKey());
			// A null row means no record has this primary key. The system activity row is ensured
			// first, then the record is inserted. An existing row goes to the timestamp comparison
			// instead.
			if (aExisting == null) {
				// Verify system activity
				Object[] taskRunInfo;
				if (amManagingSytemActivities) {
					taskRunInfo = theRecord.getSystemActivityInformation();
					if (!theLastTaskRunIds.contains(taskRunInfo[0])) {
						// Verify existence
						Object[] sysActivityResult = theConn.executePreparedQueryOneRow(aSysActExistsStatement,
								new Object[] { taskRunInfo[0] });
						if (sysActivityResult == null) {
							// System activity does not exist yet: insert it now.
							theConn.executePreparedStatement(aSysActInsertStatment, taskRunInfo, true);
						}
						// Note that this TaskRunId has been checked
						theLastTaskRunIds.add(taskRunInfo[0]);
					}
				}
				theConn.executePreparedStatement(anInsertStatement, theRecord.getDBParams(), true);
			} else if (((Date) aExisting[0]).before(theRecord.getLastModification()) || isOverwriteNewer) {
				// Reached when the row exists and its last modification, the Date in the first
				// column of the exists query, is strictly before the incoming one, or when
				// isOverwriteNewer is set. Example: a stored 10:00 with an incoming 10:05 is
				// updated. An incoming 10:00 or 09:55 leaves the row as it is unless
				// isOverwriteNewer is set.
				theConn.executePreparedStatement(anUpdateStatement, theRecord.getDBParams(), true);
			}
		} else {
			// Include insertion of system activity
			Object[] taskRunInfo = theRecord.getSystemActivityInformation();
			// getSystemActivityInformation is called even when system activities are not managed.
			// Element 0 is the taskRunId, and the whole array is bound in order to taskRunId,
			// taskRunType and localAvailableTime.
			if (amManagingSytemActivities && !theLastTaskRunIds.contains(taskRunInfo[0])) {
				// Verify existence
				Object[] sysActivityResult = theConn.executePreparedQueryOneRow(aSysActExistsStatement,
						new Object[] { taskRunInfo[0] });
				if (sysActivityResult == null) {
					// System activity does not exist yet: insert it now.
					theConn.executePreparedStatement(aSysActInsertStatment, taskRunInfo, true);
				}
				// Note that this TaskRunId has been checked
				theLastTaskRunIds.add(taskRunInfo[0]);
			}
			// Insert the record, looking for duplicate exceptions.
			try {
				// Without the existence check an existing record is never updated. A failed insert
				// either propagates or, if the row turns out to exist, is dropped.
				theConn.executePreparedStatement(anInsertStatement, theRecord.getDBParams(), false);
			} catch (MCException e) {
				// Duplicate key violations cannot be identified by all the JDBC
				// drivers. A recognised duplicate is passed on; otherwise check
				// whether the record already exists.

				if (theConn.isExceptionDuplicateRecord(e)) {
					// A recognised duplicate is rethrown so the handler in insertMultiple, which
					// tests isExceptionDuplicateRecord again, skips the record without listing it
					// as a problem.
					throw e;
				} else {
					// Check whether the record exists on our given primary key
					Object aExisting[] = theConn.executePreparedQueryOneRow(anExistsStatement, theRecord
							.getPrimaryKey());
					// When the row does exist the exception is swallowed, so an unrecognised
					// duplicate ends the same way as a recognised one.
					if (aExisting == null) {
						// Record does not exist: the failure was not a
						// duplicate on our key. This is a serious problem.
						throw e; // Raise original exception
					}
				} // end not recognised as duplicate record exception

			} // End insert exception
		} // end is not checking existence
	}

	/**
	 * Returns the query string which looks up an existing record by its primary
	 * key. The first column returned is the record's last modification time.
	 *
	 * @return Query for the existence of a record.
	 */
	protected abstract String getExistsQuery();

	/**
	 * Returns a query string which is usable to insert an object of this type
	 * into a database.
	 *
	 * @return Query which expects the object's data as values.
	 */
	protected abstract String getInsertQuery();

	/**
	 * Returns a query string which is usable to update an existing database
	 * entry with an object's data.
	 *
	 * @return Query which expects placeholders for the new object's data and
	 *         the primary key fields
	 */
	protected abstract String getUpdateQuery();

	/**
	 * Get a SynchData object from a record obtained from a database.
	 *
	 * @param theDbRecord
	 *            Database record from which the object must be obtained, as an
	 *            array of objects.
	 * @return SynchData mapped from the record
	 * @throws MCException
	 */
	protected abstract SynchData constructFromDbQuery(Object[] theDbRecord) throws MCException;

	/**
	 * Create a SynchData object from an Xml node.
	 *
	 * @param theNode
	 *            XML node containing the object.
	 * @param isComplete
	 *            Indicates the node is complete.
	 * @return SynchData mapped from the node
	 * @throws MCException
	 */
	protected abstract SynchData constructFromXml(Node theNode, boolean isComplete) throws MCException;

	/**
	 * Create a SynchData object from an Object[] data. This allows single
	 * insertions of records based on ad hoc collections of data.
	 *
	 * By default, this type of instantiation is not allowed.
	 */
	public SynchData instantiateFromArray(Object[] theData) throws MCException {
		// Subclasses that support array construction override this. Otherwise every call fails.
		throw new MCFatalException("Illegal use of this method. It is not implemented for type: " + getRecordType());
	}

	/**
	 * Give the identifier for what type of data this object deals with
	 *
	 * @return record type of this manipulater
	 */
	public String getRecordType() {
		return myRecordType;
	}

	/**
	 * Determine whether the message from which the document required by this
	 * object is complete or not.
	 *
	 * @param theDoc
	 *            Document to analyse
	 * @throws MCException
	 *             if this is not a document root of type "synchdata"
	 * @return whether the document indicates that the message is complete
	 */
	protected boolean isComplete(Document theDoc) throws MCException {
		// Verify it is a data type message
		Element aRoot = theDoc.getDocumentElement();
		if (aRoot.getNodeName().equals(DATA_XML_NAME) == false) {
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Root element of message incorrect. Got: "
					+ aRoot.getNodeName() + ", expected: " + DATA_XML_NAME);
		}
		// Verify isComplete attribute has been set
		String complete = aRoot.getAttribute("completemessage");
		// Under DOM an absent attribute reads as an empty string, so a missing value and an empty
		// value are both rejected.
		if (complete.length() == 0) {
			throw new MCInvalidRequestException("ErrorInvalidMessage",
					"Received message missing required completemessage attribute");
		}
		// Only "true", in any letter case, gives true. Any other value, such as "yes" or "1",
		// gives false.
		return Boolean.valueOf(complete).booleanValue();
	}

	/**
	 * Checks whether the given document represents an element with the
	 * expectedRecType.
	 *
	 * Note that synchquery documents must have exactly ONE recordtype element.
	 *
	 * @param theDoc
	 * @param theExpectedRecType
	 * @return whether the record type of the document equals the expected one
	 */
	protected boolean checkRecordType(Document theDoc, String theExpectedRecType) throws MCException {
		boolean toReturn;
		// A null document counts as a mismatch, not an error.
		if (theDoc == null) {
			toReturn = false;
		} else {
			NodeList aList = theDoc.getElementsByTagName("recordtype");
			// The recordtype element is searched anywhere in the document and must occur exactly
			// once. Zero or two both fail.
			if (aList.getLength() != 1) {
				throw new MCInvalidRequestException("ErrorInvalidMessage",
						"Selection string must include exactly 1 RecordType specifier. Got " + aList.getLength()
								+ " specifiers.");
			}
			// A missing type attribute or a null expected type surfaces as a NullPointerException,
			// which is turned into an invalid request here.
			try {
				NamedNodeMap attribs = aList.item(0).getAttributes();
				String docRecType = attribs.getNamedItem("type").getNodeValue();
				toReturn = theExpectedRecType.equals(docRecType);
			} catch (Exception e) {
				throw new MCInvalidRequestException("ErrorInvalidMessage",
						"Unable to retrieve record type from search element.");
			}
		}
		return toReturn;
	}

	public String getSearchElementName() {
		return SEARCH_XML_NAME;
	}

	//
	//
	// Basic methods implemented by parent class. In most cases, these will not
	// need
	// to be overwritten by any subclasses of SynchDataManipulater.
	//
	//

	public boolean isLobtype() {
		return amLobType;
	}

	/**
	 * Add objects with isComplete data to the given message, including
	 * meta-data in the header.
	 *
	 * @param theContents
	 *            SynchData objects to fill with
	 * @param theMsg
	 *            Message to receive the data. Must (0) be a new Msg
	 * @param theXmlProcessor
	 * @throws MCException
	 */
	public void fillCompleteMessage(List<SynchData> theContents, Msg theMsg, XmlProcessor theXmlProcessor)
			throws MCException {
		// The XML field is written before the LOB list, which is the order getFromMsg reads them
		// in.
		setMessageMetadata(theContents, theMsg, false, theXmlProcessor);
		// Get lob portion
		ArrayList<Object> lobData = new ArrayList<Object>(theContents.size());
		// The LOBs of all records go into one flat list, record by record and in LOB index order.
		// The initial capacity of one per record only sizes the list.
		for (Iterator<SynchData> iter = theContents.iterator(); iter.hasNext();) {
			SynchData aRecord = iter.next();
			for (int i = 0; i < aRecord.getNumLobs(); i++) {
				lobData.add(aRecord.getLobData(i));
			}
		}
		// Put data portion in message
		theMsg.addObjectField(lobData, blobsAlreadyCompressed);
	}

	/**
	 * Add objects without lobdata to the given message, including listdata in
	 * the header.
	 *
	 * @param theContents
	 *            SynchData objects to fill with
	 * @param theMsg
	 *            Message to receive the data. Must (0) be a new Msg
	 * @param theXmlProcessor
	 * @throws MCException
	 */
	public void fillListMessage(List<SynchData> theContents, Msg theMsg, XmlProcessor theXmlProcessor)
			throws MCException {
		setMessageMetadata(theContents, theMsg, true, theXmlProcessor);
	}

	/**
	 * Helper for the fill* abstract methods. Sets the metadata for the
	 * message. Can be set to include or omit listdata as required.
	 *
	 * @param theContents
	 *            List of SynchData objects from which metadata will be obtained
	 * @param theMsg
	 *            Message to receive the metadata. Must (0) be a new Msg *
	 * @param isList
	 *            Whether the data message is a fill or list message. If this is
	 *            true, listdata will be used, and metadata not.
	 * @param theXmlProcessor
	 * @throws MCException
	 */
	private void setMessageMetadata(List<SynchData> theContents, Msg theMsg, boolean isList,
			XmlProcessor theXmlProcessor) throws MCException {
		// Construct meta-data
		Document theMetadata = XmlProcessor.getNewDocument();
		Element aDataRoot = theMetadata.createElement(DATA_XML_NAME);
		// List messages carry completemessage "false" and listdata. Complete ones carry "true" and
		// metadata, and this flag decides whether getFromMsg reads LOBs.
		aDataRoot.setAttribute("completemessage", String.valueOf(!isList));
		for (Iterator<SynchData> iter = theContents.iterator(); iter.hasNext();) {
			SynchData aRecord = iter.next();
			if (isList) {
				aRecord.addListData(aDataRoot);
			} else {
				aRecord.addMetaData(aDataRoot);
			}
		}
		// The root is attached only after its children are added. The document has no root element
		// before this.
		theMetadata.appendChild(aDataRoot);
		//
		// Construct message
		//
		theMsg.addXMLField(theMetadata, theXmlProcessor);
	}

	/**
	 * Must indicate whether or not instantiateFromXml is mutable.
	 */
	public abstract boolean isMutable();

	/**
	 * This method utility method to convert object parameter values from
	 * strings that represent values taken from an XML document, into the actual
	 * object that is used to retrieve a database record. The default
	 * implementation just returns the string itself.
	 *
	 * For example, floating point primary key values may have to be converted
	 * to Double objects.
	 *
	 * @param pkParam
	 *            The parameter value in the form of a string, which thus needs
	 *            converting.
	 * @param pkAttributeName
	 *            The name of the XML attribute where the pkParam was obtained.
	 * @return the converted parameter value
	 */
	public Object convertPKParamObject(String pkParam, String pkAttributeName) {
		// The default keeps the string. Subclasses with non-string key columns convert here.
		return pkParam;
	}

	/**
	 * Get the SQL statement which obtains the LOB portion of this BLOB-type
	 * object.
	 *
	 * @return The query string, or null if not applicable.
	 */
	public String getLobDataQuery() {
		// Null for types without a separate LOB query.
		return null;
	}
}
