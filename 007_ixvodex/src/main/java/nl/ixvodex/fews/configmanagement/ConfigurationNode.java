/*
 * Models one node of a configuration tree on top of Swing's DefaultMutableTreeNode, with the node
 * name as its user object. Most fields are metadata fixed in the constructor; a few (active
 * version, selected row, validation data) can be changed afterwards. Version rows are built lazily
 * into a cached ConfigVersionData, and the description and creation-time getters read fixed
 * offsets from the end of those rows. File counters and title-node lookup walk up through parents
 * that are ConfigurationNodes. The compareTo method orders nodes by table, subdirectory, name,
 * type and active version.
 */
package nl.ixvodex.fews.configmanagement;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.util.CompoundKey;

/**
 * Represents a Configuration Tree node
 */
public final class ConfigurationNode extends DefaultMutableTreeNode implements Comparable<ConfigurationNode>
{
	public static final String[] SAME_TYPE_CHILD = new String[] { "SAME_TYPE" };
	/**
	 * Must match the whole node name: a run of non-whitespace characters, a dot, then one of the
	 * listed extensions, matched case-insensitively. "Module.XML" and "a.b.csv" match, while "my
	 * file.xml" and "report.xml.bak" do not.
	 */
	public static final Pattern ADDITIONAL_DIFF_TEXT_FILE_PATTERN = Pattern.compile("[^\\s]+\\.(?i)(xml|html|txt|properties|csv|asc|prj|svg|css|js|kml|shtml)");

	private String configType;
	private final String subdirectory; //Only applicable for the nodes containing individual files
	private String activeVersion;
	private ConfigVersionData configVersionData = null;
	private final ConfigFileTypeSimpleType configFileTypeSimpleType;
	private final boolean titleNode; //represents the top nodes of table with given data relation
	private final DataRelationSimpleType dataRelationSimpleType;
	private final String tableName;
	private final String columnName;
	private int selectedRow;  //this can be used to temporarily hold the selected version row
	private List<ConfigValidationRef> configRefs;
  private ValidationState validationState;
	private String[] childTypes;
	private final boolean validationRequired;
	private final boolean nameContainsSpace;
	/**
	 * Not set by the constructor; it is changed only through the increment, decrease and reset
	 * methods.
	 */
	private int fileCounter  = 0;
	/**
	 * Passed on unchanged to every ConfigVersionData built by this node, so each rebuild of the
	 * versions model sees this same map.
	 */
	private final Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesVersionList;

	public ConfigurationNode(String nodeName, String subdirectory, String configType, boolean titleNode,
													 DataRelationSimpleType dataRelationSimpleType, String tableName, String columnName,
													 String activeVersion, ConfigFileTypeSimpleType configFileTypeSimpleType, int selectedRow,
													 List<ConfigValidationRef> configRefs, ValidationState validationState,
													 String[] childTypes, boolean validationRequired, boolean nameContainsSpace, Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesVersionList)
	{
		super(nodeName);
		this.configType = configType;
		this.dataRelationSimpleType = dataRelationSimpleType;
		this.tableName = tableName;
		this.columnName = columnName;
		this.subdirectory = subdirectory;
		this.activeVersion = activeVersion;
		this.configFileTypeSimpleType = configFileTypeSimpleType;
		this.selectedRow = selectedRow;
		this.configRefs = configRefs;
    this.validationState = validationState;
		this.titleNode = titleNode;
		this.nameContainsSpace = nameContainsSpace;
		this.childTypes = childTypes;
		this.validationRequired = validationRequired;
		this.deletedConfigFilesVersionList = deletedConfigFilesVersionList;
	}

	public String getConfigType()
	{
		return configType;
	}

	public String getSubdirectory() {
		return subdirectory;
	}

	/**
	 * Recursively collects every descendant with a non-empty active version, keyed by its name
	 * string, and skips this node. Because the map is keyed by name, a node visited later replaces
	 * an earlier one with the same name: each child is put first, then its subtree, then the next
	 * sibling.
	 */
	public Map<String, ConfigurationNode> getActiveConfigurationSubNodes()
	{
		HashMap<String, ConfigurationNode> activeNodes = new HashMap<String, ConfigurationNode>();
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			ConfigurationNode childNode = (ConfigurationNode) getChildAt(i);

			if(childNode.getActiveVersion() != null && !childNode.getActiveVersion().isEmpty())
			{
				activeNodes.put((String)childNode.getUserObject(), childNode);
			}
			// A leaf has a null or empty children vector, so the recursion stops there.
			if(childNode.children != null && childNode.children.size() > 0)
			{
				activeNodes.putAll(childNode.getActiveConfigurationSubNodes());
			}
		}
		return activeNodes;
	}

	public void setConfigType(String configType)
	{
		this.configType = configType;
	}

	public boolean isTitleNode()
	{
		return titleNode;
	}

	public DataRelationSimpleType getDataRelation()
	{
		return dataRelationSimpleType;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public String getTableName()
	{
		return tableName;
	}

	/**
	 * Reads the versions model, building it on first use through getConfigVersionData, so calling
	 * this can trigger a full version load.
	 */
	public String getDescription()
	{
		List<Object[]> data = getConfigVersionData().getVersionsModel();
		// An out-of-range selectedRow, such as -1, falls back to the first row.
		Object[] versionRow = selectedRow >= 0 && selectedRow < data.size() ? data.get(selectedRow) : data.get(0);

		if (versionRow.length < 1)
		{
			return "";
		}

		// The description is taken from the third-from-last element of the row, so the row layout
		// must keep that position. For a 6-element row, this is index 3.
		return (String) versionRow[versionRow.length - 3];
	}

	public long getFileCreationTime()
	{
		List<Object[]> data = getConfigVersionData().getVersionsModel();
		Object[] versionRow = selectedRow >= 0 && selectedRow < data.size() ? data.get(selectedRow) : data.get(0);

		if (versionRow.length < 1)
		{
			return 0L;
		}

		// The creation time is the fifth-from-last element, unboxed from a Long. For a 6-element
		// row, this is index 1.
		return (Long) versionRow[versionRow.length - 5];
	}

	/**
	 * Without an active version, this falls back to the description of the selected row. Otherwise
	 * it matches the active version against the first element of each row.
	 */
	public String getActiveDescription()
	{
		String active = getActiveVersion();
		if (active == null)
		{
			return getDescription();
		}
		List<Object[]> data = getConfigVersionData().getVersionsModel();
		// falls back to the last row when no row matches the active version
		Object[] activeRow = {"unknown"};
		for (Object[] versionRow : data)
		{
			activeRow = versionRow;
			if (versionRow.length > 0)
			{
				if (versionRow[0].equals(active))
				{
					break; 
				}
			}
		}

		return (String) activeRow[activeRow.length - 3];
	}

	/**
	 * Unlike getActiveDescription, this returns 0 rather than falling back to the selected row
	 * when there is no active version.
	 */
	public long getActiveFileCreationTime()
	{
		String active = getActiveVersion();
		if (active == null)
		{
			return 0L;
		}
		List<Object[]> data = getConfigVersionData().getVersionsModel();
		// falls back to the last row when no row matches the active version
		Object[] activeRow = {"unknown"};
		for (Object[] versionRow : data)
		{
			activeRow = versionRow;
			if (versionRow.length > 0)
			{
				if (versionRow[0].equals(active))
				{
					break;
				}
			}
		}

		return (Long) activeRow[activeRow.length - 5];
	}

	public ConfigFileTypeSimpleType getFileType()
	{
		return configFileTypeSimpleType;
	}

	/**
	 * Only XML, HTML and TXT count as text types here. Other text-like extensions are handled by
	 * isDiffComparable through the name pattern.
	 */
	public static boolean isTextConfigFileType(ConfigFileTypeSimpleType fileType)
	{
		return fileType == ConfigFileTypeSimpleType.XML || fileType == ConfigFileTypeSimpleType.HTML || fileType == ConfigFileTypeSimpleType.TXT;
	}

	public boolean isTextConfigFileType(){
		return isTextConfigFileType(configFileTypeSimpleType);
	}

	public boolean isDiffComparable()
	{
		// The name is turned into text with String.valueOf, so a null user object becomes "null"
		// and does not match the pattern.
		return isTextConfigFileType() || ADDITIONAL_DIFF_TEXT_FILE_PATTERN.matcher(String.valueOf(userObject)).matches();
	}

	public int getSelectedRow()
	{
		return selectedRow;
	}

	public void setSelectedRow(int selectedRow)
	{
		this.selectedRow = selectedRow;
	}

	public List<ConfigValidationRef> getConfigRefs()
	{
		return configRefs;
	}

	public void setConfigRefs(List<ConfigValidationRef> configRefs)
	{
		this.configRefs = configRefs;
	}

  public ValidationState getValidationState()
  {
    return validationState;
  }

  public void setValidationState(ValidationState validationState)
  {
    this.validationState = validationState;
  }

	public String getActiveVersion()
	{
		return activeVersion;
	}

	public void setActiveVersion(String activeVersion)
	{
		this.activeVersion = activeVersion;
	}

	/**
	 * Builds the version data once and caches it. Later calls return the same object until
	 * setConfigVersionData or getRefreshedConfigVersionData replaces it.
	 */
	public ConfigVersionData getConfigVersionData()
	{
		if(configVersionData == null)
		{
			ConfigVersionData newVersionData = new ConfigVersionData();
			newVersionData.updateVersionsModel(this, deletedConfigFilesVersionList);
			configVersionData = newVersionData;
		}
		return configVersionData;
	}

	/**
	 * Always rebuilds the version data, then replaces the cached instance so that later
	 * getConfigVersionData calls see the fresh rows.
	 */
	public ConfigVersionData getRefreshedConfigVersionData()
	{
		ConfigVersionData newVersionData = new ConfigVersionData();
		newVersionData.updateVersionsModel(this, deletedConfigFilesVersionList);
		configVersionData = newVersionData;
		return configVersionData;
	}

	/**
	 * Passing null here makes the next getConfigVersionData call rebuild the data.
	 */
	public void setConfigVersionData(ConfigVersionData configVersionData)
	{
		this.configVersionData = configVersionData;
	}

	public String[] getChildTypes()
	{
		return childTypes;
	}

	public void setChildTypes(String[] childTypes)
	{
		this.childTypes = childTypes;
	}

	public boolean isValidationRequired()
	{
		return validationRequired;
	}

	/**
	 * Walks up the parent chain to the nearest title node, starting with this node itself. It
	 * returns null when it reaches the root or a parent that is not a ConfigurationNode without
	 * finding one.
	 */
	public ConfigurationNode findTitleNode()
	{
		if(isTitleNode())
		{
			return this;
		}
		else if(parent instanceof ConfigurationNode)
		{
			return ((ConfigurationNode)parent).findTitleNode();
		}
		else
		{
			return null;
		}
	}

	public boolean nameContainsSpace()
	{
		return nameContainsSpace;
	}

	/**
	 * Adds one to this node and to every ConfigurationNode ancestor, so each ancestor counts the
	 * files in its whole subtree.
	 */
	public void incrementFileCounter()
	{
		fileCounter++;
		if(parent instanceof ConfigurationNode)
		{
			((ConfigurationNode)parent).incrementFileCounter();
		}
	}

	/**
	 * Subtracts n along the same ancestor chain as incrementFileCounter, keeping the subtree
	 * totals consistent.
	 */
	public void decreaseFileCounter(int n)
	{
		fileCounter -= n;
		if(parent instanceof ConfigurationNode)
		{
			((ConfigurationNode)parent).decreaseFileCounter(n);
		}
	}

	public int getFileCounter()
	{
		return fileCounter;
	}

	/**
	 * Resets only this node. Ancestors keep the counts that were added through this node.
	 */
	public void resetFileCounter()
	{
		fileCounter = 0;
	}

	@Override
	public int compareTo(ConfigurationNode other) {
		// A null argument returns -1, so null sorts after any node.
		if(other == null) {
			return -1;
		}
		if(this == other) {
			return 0;
		}
		int v;
		if((v = tableName.compareTo(other.tableName)) != 0) {
			return v;
		}
		if((v = subdirectory.compareTo(other.subdirectory)) != 0) {
			return v;
		}
		// Names are compared case-insensitively first, then case-sensitively. "abc" and "ABD" sort
		// by letters, while "abc" and "ABC" are still told apart, so only identical names reach
		// the type comparison.
		if((v = ((String)getUserObject()).compareToIgnoreCase((String)other.getUserObject())) != 0) {
			return v;
		}
		if((v = ((String)getUserObject()).compareTo((String)other.getUserObject())) != 0) {
			return v;
		}
		// A null config type sorts before any non-null type. The active version below follows the
		// same rule.
		if(configType == null) {
			if(other.configType == null) {
				v = 0;
			} else {
				v = -1;
			}
		} else {
			if(other.configType == null) {
				v = 1;
			} else {
				v = configType.compareTo(other.configType);
			}
		}
		if(v != 0) {
			return v;
		}
		if(activeVersion == null) {
			if(other.activeVersion == null) {
				v = 0;
			} else {
				v = -1;
			}
		} else {
			if(other.activeVersion == null) {
				v = 1;
			} else {
				v = activeVersion.compareTo(other.activeVersion);
			}
		}
		if(v != 0) {
			return v;
		}
		return 0;
	}
}
