package nl.ixvodex.fews.configmanagement;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;

/**
 * Tree node whose user object is the node name shown in the tree. It carries configuration
 * metadata and a file count that is kept for the node's whole subtree.
 */
public class ConfigurationNode extends DefaultMutableTreeNode
{
    private DataRelationSimpleType mDataRelation; //One to many, many to one
    private String          mTableName; //Name of the File section that was added in child nodes or top level items
    private String          mColumnName;        //Name of the attribute
    private String          mSubDir;        //Name of the cellID of the high level node
    private String          mType;              //Either stored or user defined
    private ConfigFileTypeSimpleType    mFileType;        //html, csv or none
    private int             mSelectedRow;  //Keeps track of the version selected by the user
    private ArrayList       mConfigRefs;
    private ValidationEnum  mValidationState;
    private String          mActiveVersion;  //eg. 15.
    private boolean mIsTitle; //=true for the root node and all immediate children
    private boolean mIsModified; // has changed since last saved in database
    private ConfigVersionData mConfigVersionData;
    private String[] mChildTypes;
    private boolean mIsValidationRequired;
    /**
     * @param isTitle true if this node is on the same hierarchical level as the MODULE nodes (not the CELLID nodes)
     * @param tableName - Name of the File section that was added in child nodes or top level items
     * @param fileType html, csv or none
     */
    public ConfigurationNode(String name,String subdir,String type, boolean isTitle, DataRelationSimpleType relationType, String tableName, String columnName,
    		String activeVersion, ConfigFileTypeSimpleType fileType, int selectedRow,
    		ArrayList configRefs, ValidationEnum validationState, boolean isModified, String[] childTypes, boolean isValidationRequired, boolean nameContainsSpace)
    {
        //name - is the same as the name in nodeName, e.g. CELLID
        //type - for custom nodes stored user defined, Standard Config Files are the type, and this is what the user gets to choose when adding new files to the tree hierarchy
        super(name);

        mType = type;
        mDataRelation = relationType;
        mTableName = tableName;
        mColumnName = columnName;
        mSubDir = subdir;
        mActiveVersion = activeVersion;
        mFileType = fileType;
        mSelectedRow = selectedRow;     //The selected row|version
        mConfigRefs = configRefs;
        mValidationState = validationState;
        mIsTitle = isTitle;
        mIsModified = isModified;
        this.nameContainsSpace = nameContainsSpace;
        
        // Version data is built on the first call to getConfigVersionData, not here.
        mConfigVersionData = null;
        mChildTypes = childTypes;
        
        mIsValidationRequired = isValidationRequired;
        
        // The count starts at zero even when the node is created with children, so callers must
        // count files through incrementFileCounter.
        fileCounter = 0;
    }
    
    public String getConfigType()
    {
    	return mType;
    }
    
    public String getSubDir()
    {
    	return mSubDir;
    }

    /**
     * Searches all descendants, not only direct children. A node with a null or "" active version
     * is left out, but its children are still searched. Results are keyed by node name, so a later
     * node with the same name replaces an earlier one.
     */
    public HashMap<String,ConfigurationNode> getActiveConfigurationSubNodes()
    {
    	HashMap<String,ConfigurationNode> configNodes = new HashMap<String,ConfigurationNode>();
    	for(Enumeration e = this.children(); e.hasMoreElements(); )
    	{
    		ConfigurationNode child = (ConfigurationNode)e.nextElement();
    		if(child.getActiveVersion() != null && !child.getActiveVersion().equals(""))
    			configNodes.put((String)child.getUserObject(), child);
    		
    		// children is the inherited field, which stays null until a first child is added.
    		if(child.children != null && child.children.size() > 0)
        		configNodes.putAll(child.getActiveConfigurationSubNodes());
    	}
    
    	return configNodes;
    }

    public void setConfigType(String type)
    {
        mType = type;
    }

    public boolean isTitle()
    {
        return mIsTitle;
    }
    public void setIsTitle(boolean isTitle)
    {
        mIsTitle = isTitle;
    }

    public DataRelationSimpleType getDataRelation()
    {
        return mDataRelation;
    }

    public void setDataRelation(DataRelationSimpleType relationType)
    {
        mDataRelation = relationType;
    }

    public String getColumnName()
    {
        return mColumnName;
    }

    public void setColumnName(String columnName)
    {
        mColumnName = columnName;
    }

    public String getTableName()
    {
        return mTableName;
    }
 
    public String getDescription()
    {
    	Vector versionsModel = getConfigVersionData().getVersionsModel();
        // A selected row outside the model, such as -1, falls back to row 0. An empty model still
        // fails on get(0).
        Object[] record = (Object[])versionsModel.get(mSelectedRow >= 0 && mSelectedRow < versionsModel.size() ? mSelectedRow : 0);
        if (record.length < 1)
            return "";

        // The description is the third field from the end. For example, a 7-field record gives
        // index 4.
        return (String)record[record.length-3];
    }

    public long getFileCreationTime()
    {
    	Vector versionsModel = getConfigVersionData().getVersionsModel();
        Object[] record = (Object[])versionsModel.get(mSelectedRow >= 0 && mSelectedRow < versionsModel.size() ? mSelectedRow : 0);
        if (record.length < 1)
            return 0;

        // The creation time is the fifth field from the end and must be a Timestamp. For example,
        // a 7-field record gives index 2.
        return ((Timestamp)record[record.length-5]).getTime();
    }

    /**
     * Finds the version row whose first field equals the active version. If no row matches, the
     * loop ends on the last row and that row's description is returned.
     */
    public String getActiveDescription()
    {
    	// select the active row from the version table and get the file description field
    	String activeVersion = getActiveVersion();
    	// Without an active version, the description of the selected row is used.
    	if (activeVersion == null)
        	return getDescription();
    	
    	Vector versionsModel = getConfigVersionData().getVersionsModel();
    	Object[] record = { "unknown" };
    	for (Iterator iter = versionsModel.iterator(); iter.hasNext(); )
        {
        	record = (Object[])iter.next();
        	if (record.length > 0 && record[0].equals(activeVersion))
        		break;
        }
        	
        if (versionsModel.isEmpty())
            return (String)record[0];
        return (String)record[record.length-3];
    }
    
    public long getActiveFileCreationTime()
    {
    	// select the active row from the version table and get the file creation time
    	String activeVersion = getActiveVersion();
    	// Unlike getActiveDescription, there is no fallback here: a null active version gives 0.
    	if (activeVersion == null)
        	return 0;
    	
    	Vector versionsModel = getConfigVersionData().getVersionsModel();
    	Object[] record = { "unknown" };
    	for (Iterator iter = versionsModel.iterator(); iter.hasNext(); )
        {
        	record = (Object[])iter.next();
        	if (record.length > 0 && record[0].equals(activeVersion))
        		break;
        }
        	
        if (versionsModel.isEmpty())
            return 0;
        return ((Timestamp)record[record.length-5]).getTime();
    }
    
    public void setTableName(String tableName)
    {
        mTableName = tableName;
    }

    public ConfigFileTypeSimpleType getFileType()
    {
        return mFileType;
    }

    public void setFileType(ConfigFileTypeSimpleType fileType)
    {
        mFileType = fileType;
    }

    public int getSelectedRow()
    {
        return mSelectedRow;
    }
    

    public void setSelectedRow(int selectedRow)
    {
        mSelectedRow = selectedRow;
    }
    
    /**
     * There is no bounds check. Readers such as getDescription map out-of-range rows to row 0.
     */
    public void incrementSelectedRow()
    {
        mSelectedRow++;
    }

    public void decrementSelectedRow()
    {
        mSelectedRow--;
    }

    public ArrayList getConfigRefs()
    {
        return mConfigRefs;
    }

    public void setConfigRefs(ArrayList configRefs)
    {
        mConfigRefs = configRefs;
    }

    public ValidationEnum getValidationState()
    {
        return mValidationState;
    }

    public void setValidationState(ValidationEnum validationState)
    {
        mValidationState = validationState;
    }

	public String getActiveVersion() 
	{
		return mActiveVersion;
	}
	
	public void setActiveVersion(String activeVersion) 
	{
		mActiveVersion = activeVersion;
	}

    public boolean isModified()
    {
        return mIsModified;
    }


    public void setIsModified(boolean isModified)
    {
        mIsModified = isModified;
    }    
    
    /**
     * Built once and then cached. Later database changes are not seen until
     * getRefreshedConfigVersionData or setConfigVersionData replaces it.
     */
    public ConfigVersionData getConfigVersionData() {
    	if (mConfigVersionData == null) {
    		ConfigVersionData versionsData = new ConfigVersionData();
    		versionsData.updateVersionsModel(this);
    		mConfigVersionData = versionsData;
    	}
    	return mConfigVersionData;
    }
    
    /**
     * Always rebuilds the version data and replaces the cached copy.
     */
    public ConfigVersionData getRefreshedConfigVersionData() {
    	ConfigVersionData versionsData = new ConfigVersionData();
		versionsData.updateVersionsModel(this);
		mConfigVersionData = versionsData;
		return mConfigVersionData;
	}
	
	public void setConfigVersionData(ConfigVersionData configVersionData) {
		mConfigVersionData = configVersionData;
	}

	public String[] getChildTypes()
	{
		return mChildTypes;
	}
	
	public void setChildTypes(String[] childTypes)
	{
		mChildTypes = childTypes;
	}

	public boolean isValidationRequired()
	{
		return mIsValidationRequired;
	}
	
	public static String[] SAME_TYPE_CHILD = { "SAME_TYPE" };
	
	/**
	 * Returns this node or the nearest ancestor marked as title. Returns null if a
	 * non-ConfigurationNode parent or the top is reached first.
	 */
	public ConfigurationNode findTitleNode()
	{
		if (isTitle())
			return this;
		if (parent != null && parent instanceof ConfigurationNode)
			return ((ConfigurationNode)parent).findTitleNode();
		return null;
	}
	
	private boolean nameContainsSpace;
	
	public boolean nameContainsSpace() {
		return nameContainsSpace;
	}
	
	private int fileCounter;

	/**
	 * Increments this node and every ConfigurationNode ancestor, so each node's count covers its
	 * subtree.
	 */
	public void incrementFileCounter()
	{
		fileCounter++;
		if (parent != null && parent instanceof ConfigurationNode)
			((ConfigurationNode)parent).incrementFileCounter();
	}
	
	public void decreaseFileCounter()
	{
		decreaseFileCounter(1);
	}

	/**
	 * Subtracts from this node and all ancestors. There is no floor at zero.
	 */
	public void decreaseFileCounter(int number)
	{
		fileCounter = fileCounter - number;
		if (parent != null && parent instanceof ConfigurationNode)
			((ConfigurationNode)parent).decreaseFileCounter(number);
	}

	public int getFileCounter()
	{
		return fileCounter;
	}

	/**
	 * Resets only this node. Ancestors keep counts that still include this subtree.
	 */
	public void resetFileCounter()
	{
		fileCounter = 0;
	}
}
