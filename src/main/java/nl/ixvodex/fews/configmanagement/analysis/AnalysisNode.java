package nl.ixvodex.fews.configmanagement.analysis;

import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.configmanagement.ValidationEnum;

/**
 * The class <code>AnalysisNode</code> is a utility class for storing more
 * information for a <code>DefaultMutableTreeNode</code>. This class holds, among
 * others, these data members: <b>mId</b> - holds the Id of the configuration
 * name. <b>mType</b> - holds the type of the analysis node. <b>mSelectedRow</b> -
 * holds the selected row index in the attribute table. <b>mIsTitle</b> -
 * holds a value of whether the node is tree title or a configuration name.
 * <b>mDataObject</b> - the data object represented by the node. This class
 * inherits from <code>DefaultMutableTreeNode</code> and it can be added to any
 * javax.swing.Jtree component just like the Tree Nodes.
 */

public class AnalysisNode extends DefaultMutableTreeNode {

	private static final String EXCLUDED = " [Excluded]";

	/*
	 * Holds the id of the configuration from which this object is
	 * created.
	 */
	private String mId;

	/* Type of the configuration */
	private String mType;

	/* Selected row in the attribute table */
	private int mSelectedRow;

//	 State of the validation
	private ValidationEnum mValidationState;
	private boolean mIsTitle;

	/**
	 * Compared by reference against the AnalysisNodeTypeEnum constants.
	 */
	private AnalysisNodeTypeEnum mAnalysisNodeType;

	/**
	 * For TIMESERIES nodes the renderer casts this to TimeSeriesSet. Null is allowed.
	 */
	private Object mDataObject;

	/**
	 * Tells time series tree nodes from workflow tree nodes. AnalysisPanel.selectTree repopulates
	 * only for module instances where this is false.
	 */
	private boolean mIsTimeSeriesTreeNode;

	/**
	 * Construct an analysis tree node object.
	 *
	 * @param name
	 * @param id
	 * @param type
	 * @param isTitle
	 * @param selectedRow
	 * @param validationState
	 * @param analysisNodeType
	 * @param dataObject
	 * @param isTimeSeriesTreeNode
	 */
	public AnalysisNode(String name, String id, String type,
			boolean isTitle, int selectedRow, ValidationEnum validationState,
			AnalysisNodeTypeEnum analysisNodeType, Object dataObject, boolean isTimeSeriesTreeNode) {

		// The name becomes the user object, so it is the label DefaultMutableTreeNode.toString
		// shows in the tree.
		super(name);
		// For workflow nodes this id is what checkForExcludedWorkflow matches against.
		this.mId = id;
		this.mType = type;
		this.mSelectedRow = selectedRow;
		this.mValidationState = validationState;
		this.mIsTitle = isTitle;
		this.mAnalysisNodeType = analysisNodeType;
		this.mDataObject = dataObject;
		this.mIsTimeSeriesTreeNode = isTimeSeriesTreeNode;
	}

	/**
	 * Method getId returns data member
	 *
	 * @return Returns the mId.
	 */
	public String getId() {
		return mId;
	}

	/**
	 * Method setConfigId
	 *
	 * @param id
	 *            The mId to set.
	 */
	public void setConfigId(String id) {
		// Changes the value getId returns.
		mId = id;
	}

	/**
	 * Method getConfigType returns data member
	 *
	 * @return Returns the mType.
	 */
	public String getConfigType() {
		return mType;
	}

	/**
	 * Method setConfigType
	 *
	 * @param type
	 *            The mType to set.
	 */
	public void setConfigType(String type) {
		mType = type;
	}

	/**
	 * Method isTitle returns data member
	 *
	 * @return Returns the mIsTitle.
	 */
	public boolean isTitle() {
		return mIsTitle;
	}

	/**
	 * Method setIsTitle
	 *
	 * @param isTitle
	 *            The mIsTitle to set.
	 */
	public void setIsTitle(boolean isTitle) {
		mIsTitle = isTitle;
	}

	/**
	 * Method getSelectedRow returns data member
	 *
	 * @return Returns the mSelectedRow.
	 */
	public int getSelectedRow() {
		return mSelectedRow;
	}

	/**
	 * Method setSelectedRow
	 *
	 * @param selectedRow
	 *            The mSelectedRow to set.
	 */
	public void setSelectedRow(int selectedRow) {
		mSelectedRow = selectedRow;
	}

	/**
	 * Method incrementSelectedRow increase the row to ne selected
	 */
	public void incrementSelectedRow() {
		// There is no range check, so the row can pass the last table row.
		mSelectedRow++;
	}

	/**
	 * Method decrementSelectedRow decrement the row to be selected
	 */
	public void decrementSelectedRow() {
		// There is no range check, so the row can drop below zero.
		mSelectedRow--;
	}

	/**
	 * Returns the mValidationState object
	 * @return ValidationEnum
	 */
	public ValidationEnum getValidationState() {
		return mValidationState;
	}

	/**
	 * Set mValidationState object
	 * @param validationState
	 */
	public void setValidationState(ValidationEnum validationState) {
		mValidationState = validationState;
	}

	/**
	 * @return Returns the mAnalysisNodeType.
	 */
	public AnalysisNodeTypeEnum getAnalysisNodeTypeEnum() {
		return mAnalysisNodeType;
	}

	/**
	 * @param analysisNodeType The mAnalysisNodeType to set.
	 */
	public void setAnalysisNodeTypeEnum(AnalysisNodeTypeEnum analysisNodeType) {
		this.mAnalysisNodeType = analysisNodeType;
	}
	/**
	 * @return Returns the mDataObject.
	 */
	public Object getDataObject() {
		return mDataObject;
	}

	/**
	 * @param dataObject The mDataObject to set.
	 */
	public void setDataObject(Object dataObject) {
		mDataObject = dataObject;
	}

	/**
	 * isTimeSeriesTreeNode
	 */
	public boolean isTimeSeriesTreeNode() {
		return mIsTimeSeriesTreeNode;
	}

	/**
	 setIsTimeSeriesTreeNode
	 @param isTimeSeriesTreeNode
	 */
	public void setIsTimeSeriesTreeNode(boolean isTimeSeriesTreeNode) {
		mIsTimeSeriesTreeNode = isTimeSeriesTreeNode;
	}
}
