package nl.ixvodex.fews.master.data.forecastdata;

import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * SynchData concrete for an ModuleParameterModifier object
 */
public class ModuleParameterModifier extends SynchData {
	/**
	 * Unique identifying ID for Serialization
	 */
	private static final long serialVersionUID = 219732137873954171L;

	/**
	 * The parameters that are fields in the table.
	 */
	private String taskRunId, modifierId, moduleInstanceId;

	private Integer synchLevel;

	private Date creationTime, expiryTime;

	private String systemActivityType;

	// The contents of the modifiers
	private char[] configXml;

	/**
	 * Parameter to indicate if this object is complete - if false, the object does not have lob data
	 */
	private boolean amComplete;

	/**
	 * Index of the primary key in the row read from the database
	 */
	private static final int PK_INDEX = 0;

	/**
	 * Index of the synch identifier in the row read from the database
	 */
	private static final int IDENT_INDEX = 3;

	/**
	 * Index of the expiry time in the row read from the database
	 */
	private static final int EXPIRY_TIME_INDEX = 6;

	/**
	 * The number of LOBs in this object
	 */
	private static final int NUM_BLOBS = 1;

	/**
	 * The name ModuleParameterModifier objects formatted as XML using the standard XML schema
	 */
	public static final String XML_ELEMENT_NAME = "moduleparametermodifier";

	/**
	 * The record type for Modifiers using this format
	 */
	public static final String RECORD_TYPE = "ModuleParameterModifiers";

	/**
	 * The database table name that holds this data
	 */
	public static final String DATABASE_TABLE = "ModuleParameterModifiers";

	/**
	 * A query to see if an object with a given primary key exists
	 */
	static final String EXISTS_SQL = "SELECT creationTime FROM " + DATABASE_TABLE + " WHERE taskrunId = ? AND modifierId = ?";

	/**
	 * A statement to insert data
	 */
	static final String INSERT_SQL = "INSERT INTO " + DATABASE_TABLE + " (moduleInstanceId, configXml, synchLevel, creationTime, expiryTime, localAvailableTime, taskrunId, modifierId) " + " VALUES(?,?,?,?,?,?,?,?)";

	/**
	 * A statement to update data
	 */
	static final String UPDATE_SQL = "UPDATE " + DATABASE_TABLE + " SET " + " moduleInstanceId=?, configXml=?, synchLevel=?, creationTime=?, expiryTime=?, localAvailableTime=? "
			+ "WHERE taskrunId = ? AND modifierId = ?";

	/**
	 * Constructor -- Used when creating from data from the database.
	 *
	 * @param theData The Data Objects from the DB data query.
	 */
	public ModuleParameterModifier(Object[] theData) {
		// The list query returns three columns (taskRunId, modifierId, creationTime) and the full
		// query returns eight, so any row longer than three is read as complete. The column order
		// here must match the select in ModuleParameterModifierManipulater.
		amComplete = theData.length > 3;
		taskRunId = (String) theData[0];
		modifierId = (String) theData[1];
		creationTime = (Date) theData[2];

		// Check to see if creating complete object.
		if (amComplete) {
			moduleInstanceId = (String) theData[3];
			configXml = (char[]) theData[4];
			synchLevel = (Integer) theData[5];

			// The database marks a NULL expiry with SqlNull and it becomes null here. getDBParams
			// turns null back into NULL_DATE.
			if (theData[6] instanceof DatabaseConnection.SqlNull) {
				expiryTime = null;
			} else {
				expiryTime = (Date) theData[6];
			}

			// Index 7 is taskRunType from the SystemActivities join, used again when the record
			// creates its own SystemActivities row.
			systemActivityType = (String) theData[7];
		}
	}

	/**
	 * Creates a ModuleParameterModifier from an XML object.
	 *
	 * @param theMetaData The XML object to read from.
	 * @param isComplete  If true the lobs should be set after creation.
	 * @throws MCException Thrown if there is an error parsing the XML object.
	 */
	public ModuleParameterModifier(Node theMetaData, boolean isComplete) throws MCException {
		if (!theMetaData.getNodeName().equals(XML_ELEMENT_NAME)) {
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to create ModuleParameterModifier with wrong XML node. Got " + theMetaData.getNodeName());
		}

		amComplete = isComplete;

		NamedNodeMap data = theMetaData.getAttributes();

		// A missing required attribute causes a NullPointerException, and a non-numeric synchlevel
		// causes a NumberFormatException. Both are reported as an invalid message. Only expirytime
		// is optional.
		try {
			taskRunId = data.getNamedItem("taskrunid").getNodeValue();
			modifierId = data.getNamedItem("modifierid").getNodeValue();
			creationTime = StringUtils.parseTime(data.getNamedItem("creationtime").getNodeValue());

			if (amComplete) {
				moduleInstanceId = data.getNamedItem("moduleinstanceid").getNodeValue();
				synchLevel = new Integer(data.getNamedItem("synchlevel").getNodeValue());
				systemActivityType = data.getNamedItem("sysacttype").getNodeValue();

				if (data.getNamedItem("expirytime") != null) {
					expiryTime = StringUtils.parseTime(data.getNamedItem("expirytime").getNodeValue());
				}
			}
		} catch (Exception e) {
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Error parsing ModuleParameterModifier XML metadata", e);
		}
	}

	// Doc copied from superclass
	@Override
	protected void addListData(Node theRoot) throws MCException {
		try {
			Element modParamModifierElement = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);

			modParamModifierElement.setAttribute("taskrunid", taskRunId);
			modParamModifierElement.setAttribute("modifierid", modifierId);
			modParamModifierElement.setAttribute("creationtime", StringUtils.formatTime(creationTime));

			theRoot.appendChild(modParamModifierElement);
		} catch (Exception e) {
			throw new MCUnavailableException("Unable to obtain ModuleParamaterModifier metadata", e);
		}
	}

	// Doc copied from superclass
	@Override
	protected void addMetaData(Node theRoot) throws MCException {
		try {
			Element modParamModifierElement = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);

			modParamModifierElement.setAttribute("taskrunid", taskRunId);
			modParamModifierElement.setAttribute("modifierid", modifierId);
			modParamModifierElement.setAttribute("moduleinstanceid", moduleInstanceId);
			// This needs a complete object. Otherwise synchLevel is null and the failure surfaces
			// as MCUnavailableException.
			modParamModifierElement.setAttribute("synchlevel", String.valueOf(synchLevel.intValue()));
			modParamModifierElement.setAttribute("creationtime", StringUtils.formatTime(creationTime));
			modParamModifierElement.setAttribute("sysacttype", systemActivityType);

			if (expiryTime != null) {
				modParamModifierElement.setAttribute("expirytime", StringUtils.formatTime(expiryTime));
			}

			theRoot.appendChild(modParamModifierElement);
		} catch (Exception e) {
			throw new MCUnavailableException("Unable to obtain ModuleParameterModifier metadata", e);
		}
	}

	// Doc copied from superclass
	@Override
	protected Object[] getDBParams() {
		// The order must follow the INSERT_SQL and UPDATE_SQL placeholders, with the key last, so
		// one array serves both. localAvailableTime is always the current time.
		return new Object[]{moduleInstanceId, configXml, synchLevel, creationTime,
				                   expiryTime == null ? DatabaseConnection.NULL_DATE : expiryTime, new Date(), taskRunId, modifierId};
	}

	// Doc copied from superclass
	@Override
	public Date getLastModification() throws MCException {
		// creationTime is the only timestamp, and insert uses it for its newer-than check.
		return creationTime;
	}

	// Doc copied from superclass
	@Override
	protected Object getLobData(int theLobIndex) throws MCException {
		// The index is ignored because there is exactly one LOB, configXml.
		if (!amComplete) {
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Request for BLOB data from incomplete object");
		}

		return configXml;
	}

	// Doc copied from superclass
	@Override
	public int getLobSize() {
		return configXml == null ? 0 : configXml.length;
	}

	// Doc copied from superclass
	@Override
	protected int getNumLobs() {
		return NUM_BLOBS;
	}

	// Doc copied from superclass
	@Override
	public Object[] getPrimaryKey() throws MCException {
		return new Object[]{taskRunId, modifierId};
	}

	// Doc copied from superclass
	@Override
	public Object[] getSystemActivityInformation() throws MCException {
		// The activity time is the time of this call, not creationTime.
		return new Object[]{taskRunId, systemActivityType, new Date()};
	}

	// Doc copied from superclass
	@Override
	public String getTaskRunId() {
		return taskRunId;
	}

	// Doc copied from superclass
	@Override
	public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException {
		// An incomplete object has no moduleInstanceId, synchLevel or LOB to write.
		if (!amComplete) {
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to insert incomplete ModuleParamterModifier entry (taskRunId=" + taskRunId + ", modifierId=" + modifierId + ") into the database");
		}

		theConn.beginTransaction();

		try {
			Object[] existing = theConn.executeQueryOneRow(EXISTS_SQL, new Object[]{taskRunId, modifierId});

			if (existing == null) {
				// The SystemActivities row is created before the modifier row when it is missing,
				// so the join in the full select can find this record.
				if (theConn.executeQueryOneRow("SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?", new Object[]{taskRunId}) == null) {
					theConn.executeStatement("INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)", new Object[]{taskRunId, systemActivityType, new Date()});
				}

				theConn.executeStatement(INSERT_SQL, getDBParams());
			} else if (isOverwriteNewer || creationTime.after((Date) existing[0])) {
				theConn.executeStatement(UPDATE_SQL, getDBParams());
			}

			// Commit is reached only if every statement succeeded. endTransaction still runs on
			// failure.
			theConn.commit();
		} finally {
			theConn.endTransaction();
		}
	}

	// Doc copied from superclass
	@Override
	public boolean isComplete() {
		return amComplete;
	}

	// Doc copied from superclass
	@Override
	public void setExpiryTime(Date theExpiryTime) throws MCException {
		expiryTime = theExpiryTime;
	}

	// Doc copied from superclass
	@Override
	public void setLobData(Object theData) {
		// Null clears the LOB. Any type other than char[] is rejected.
		if (theData == null) {
			configXml = null;
		} else if (theData instanceof char[]) {
			configXml = (char[]) theData;
		} else {
			throw new IllegalArgumentException("Wrong type passed to setLobData method");
		}
	}

	// Doc copied from superclass
	@Override
	public void setTaskRunId(String theTaskRunId) {
		taskRunId = theTaskRunId;
	}

	// Doc copied from superclass
	@Override
	public String getDBTableName() {
		return DATABASE_TABLE;
	}
}
