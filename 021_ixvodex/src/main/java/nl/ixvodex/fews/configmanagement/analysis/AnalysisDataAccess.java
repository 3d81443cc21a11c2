package nl.ixvodex.fews.configmanagement.analysis;

import java.io.StringReader;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import nl.ixvodex.fews.configmanagement.ConfigConnection;
import nl.ixvodex.fews.configmanagement.ConfigDataAccess;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Reads configuration content from the database and walks the analysis tree, collecting module
 * instance nodes while skipping excluded workflows.
 */
public class AnalysisDataAccess {
//	 Logger for this class
	private static final Logger log = Logger.getLogger(AnalysisDataAccess.class);
//	 ConfigDataAccess hold instances of config rule, region and lookup object
	ConfigDataAccess mConfigDataAccess;
//	 Active RegionConfig
	RegionConfig mActiveRegionConfig;
	String[] mExcludedWorkflowNames;

	/**
	 * Constructor method
	 *
	 * @param configDataAccess -
	 *            holds instances of configuration rule, region and lookup
	 *            objects.
	 * @param activeRegionConfig -
	 *            the RegionConfig object
	 * @param excludedWorkflowNames -
	 *            workflow ids that are skipped when collecting module instances
	 */
	public AnalysisDataAccess(ConfigDataAccess configDataAccess, RegionConfig activeRegionConfig,
							  String [] excludedWorkflowNames) {
		mConfigDataAccess = configDataAccess;
		mActiveRegionConfig = activeRegionConfig;
		mExcludedWorkflowNames = excludedWorkflowNames;
	}

	/**
	 * Method getActiveRegionConfig returns object
	 *
	 * @return Returns the activeRegionConfig.
	 */
	public RegionConfig getActiveRegionConfig() {
		return mActiveRegionConfig;
	}

	/**
	 * Method setActiveRegionConfig - Sets the active RegionConfig object.
	 *
	 * @param activeRegionConfig
	 */
	public void setActiveRegionConfig(RegionConfig activeRegionConfig) {
		mActiveRegionConfig = activeRegionConfig;
	}

	/**
	 * Method getConfigDataAccess returns object
	 *
	 * @return Returns the mConfigDataAccess.
	 */
	public ConfigDataAccess getConfigDataAccess() {
		return mConfigDataAccess;
	}

	/**
	 * getExcludedWorkflowNames
	 */
	public String [] getExcludedWorkflowNames() {
		return mExcludedWorkflowNames;
	}

	/**
	 * Method getContentHashMap.
	 *
	 * @param tableName -
	 *            table from which select is done
	 * @param columnName -
	 *            columns from which parameter to be retrieved
	 * @param contentHashMap -
	 *            Hashmap in which id's and their corresponding content (from
	 *            SQL Resultset) to be stored
	 * @param ids -
	 *            list to which the retrieved id's are added
	 */
	public void getContentHashMap(String tableName, String columnName, HashMap contentHashMap, ArrayList ids) {
//		Get a SQL statement
		Statement statement = ConfigConnection.getStatement();
		// curId holds each column value while reading, then each id being looked up in the second
		// loop.
		String  curId = "";

//		Form a select query for retrieving ID
		String sqlString = "SELECT distinct " + columnName + " FROM " + tableName;

		try {
//			Execute the select query ans set the resultset to ID and Content
			ResultSet resultSet = statement.executeQuery(sqlString);
			try {
				ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
				int columnCount = 0;
				String curColumnName = "";
//				A two DIMENSIONAL loop to get Column Names and then value inside each column
				while (resultSet.next()) {
					columnCount = resultSetMetaData.getColumnCount();
					for (int columnIndex = 1; columnIndex < columnCount + 1; columnIndex++) {
						curColumnName = resultSetMetaData.getColumnName(columnIndex);
						curId = resultSet.getString(curColumnName); //gets value of that column
						ids.add(curId);
					}
				}
			}
			finally {
				// The result set is closed before the per-id lookups below run their own queries.
				resultSet.close();
			}

			// This walks the whole list, including any entries the caller put in before this call.
			for (int i = 0; i < ids.size(); i++) {
				curId = (String) ids.get(i);
//				Get the active version for that ID
				String activeVersion = mConfigDataAccess.getActiveVersionFromDB(tableName, columnName, curId);
//				For Active version, get it's content and store it in contentHashMap
				String content = ConfigDataAccess.retrieveContentFromDB(tableName, columnName, curId, activeVersion);
				// A repeated id overwrites the earlier entry with the same content lookup.
				contentHashMap.put(curId, content);
			}
		}
		catch (Exception e) {
			// Any exception ends the work here: it is logged and rethrown unchecked, as the map
			// and list are filled only up to that point.
			log.error("Error reading content from table " + tableName, e);
			throw new RuntimeException("Error reading content from table " + tableName, e);
		}
	}

	/**
	 * Method for unmarshalling an XML content
	 *
	 * @param castorClass -
	 *            an object castor class type
	 * @param content -
	 *            XML string content
	 * @return UnmarshalledObject
	 */
	public Object unmarshallXmlContent(Class castorClass, String content) {
		InputSource inputSource = new InputSource(new StringReader(content));
		Unmarshaller unmarshaller;
		Object configObject;
		try {
			unmarshaller = new Unmarshaller(castorClass);
			// With validation off, content that fails Castor's validation rules still unmarshals.
			unmarshaller.setValidation(false);
			configObject = unmarshaller.unmarshal(inputSource);
			return configObject;
		}
		catch (MarshalException e) {
			// Failures are logged at debug level only and give null, so callers must check for
			// null.
			log.debug("Error reading content XML", e);
			return null;
		}
		catch (ValidationException e) {
			log.debug("Error reading content XML", e);
			return null;
		}
	}

	/**
	 * Method to collect the ModuleInstance nodes under a root or workflow node
	 * and return them as a list.
	 *
	 * @param parentNode
	 * @return list of ModuleInstance AnalysisNodes
	 */
	public ArrayList getModuleInstances(AnalysisNode parentNode) {
		ArrayList moduleInstanceList = new ArrayList();
		// Only root and workflow nodes are walked. Any other node type gives an empty list.
		if ((parentNode.getAnalysisNodeTypeEnum() == AnalysisNodeTypeEnum.ROOTNODE)
				|| (parentNode.getAnalysisNodeTypeEnum() == AnalysisNodeTypeEnum.WORKFLOW)) {
			processWorkFlowNode(parentNode, moduleInstanceList);
		}
		return moduleInstanceList;
	}

	/**
	 * Method to add the ModuleInstance children of a node to the list,
	 * descending into workflows that are not excluded.
	 *
	 * @param parentNode
	 * @param moduleInstanceList
	 */
	private void processWorkFlowNode(AnalysisNode parentNode, ArrayList moduleInstanceList) {
		AnalysisNode curNode;
		// Depth-first, in child order. Module instances directly under the start node are always
		// collected. Excluded workflows below it are not entered, and other child types are
		// ignored.
		Enumeration childNodeEnum = parentNode.children();
		while (childNodeEnum.hasMoreElements()) {
			curNode = (AnalysisNode) childNodeEnum.nextElement();
			if (curNode.getAnalysisNodeTypeEnum() == AnalysisNodeTypeEnum.MODULEINSTANCE) {
				moduleInstanceList.add(curNode);
			}
			else if (curNode.getAnalysisNodeTypeEnum() == AnalysisNodeTypeEnum.WORKFLOW) {
				if (checkForExcludedWorkflow(curNode.getId()) == false) {
					processWorkFlowNode(curNode, moduleInstanceList);
				}
			}
		}
	}

	/**
	 * checkForExcludedWorkflow
	 */
	public boolean checkForExcludedWorkflow(String curWorkflowId) {
		boolean isExcluded = false;

		// With no exclusion list, every workflow is included.
		if (mExcludedWorkflowNames == null) {return false;}

		for (int j=0; j < mExcludedWorkflowNames.length; j++) {
			// The match ignores case. A null entry in the list never matches, but a null id throws
			// NullPointerException.
			if (curWorkflowId.equalsIgnoreCase(mExcludedWorkflowNames[j])) {
				isExcluded = true;
			}
		}
		return isExcluded;
	}

}
