package nl.ixvodex.fews.configmanagement.analysis;

import java.util.ArrayList;

/**
 * This class <code>AnalysisTimeSeriesSets</code> class for storing more
 * information for a <code>AnalysisNode</code>. This class holds moduleInstanceName
 * and the respective TimeSeriesSets in that ModuleInstance
 */

public class AnalysisTimeSeriesSets {

	/**
	 * Name of the module instance
	 */
	String mModuleInstanceName;
	/**
	 * Stored as passed, so later changes made through the caller's reference show here.
	 */
	ArrayList mTimeSeriesSetGroupList;
	boolean mIsInputOnly = false;
	boolean mIsOutputOnly = true;

	/**
	 * Constructor method
	 * @param moduleInstanceName
	 * @param timeSeriesSetGroupList
	 * @param isOutputOnly
	 * @param isInputOnly
	 */
	public AnalysisTimeSeriesSets(String moduleInstanceName,
								  ArrayList timeSeriesSetGroupList,
								  boolean isOutputOnly,
								  boolean isInputOnly) {

		// Constructor order is isOutputOnly then isInputOnly, the reverse of the field order.
		// Nothing stops both flags being true.
		this.mModuleInstanceName = moduleInstanceName;
		this.mTimeSeriesSetGroupList = timeSeriesSetGroupList;
		this.mIsOutputOnly = isOutputOnly;
		this.mIsInputOnly = isInputOnly;
	}

	/**
	 * Method getModuleInstanceName returns data member
	 *
	 * @return Returns the mModuleInstanceName.
	 */
	public String getModuleInstanceName() {
		return mModuleInstanceName;
	}

	/**
	 * Method getTimeSeriesSetGroupList returns data member
	 *
	 * @return Returns the mTimeSeriesSetGroupList.
	 */
	public ArrayList getTimeSeriesSetGroupList() {
		return mTimeSeriesSetGroupList;
	}
	/**
	 * Method isOutputOnly returns data member
	 *
	 * @return Returns the mIsOutputOnly.
	 */
	public boolean isOutputOnly() {
		return mIsOutputOnly;
	}

	/**
	 * Method isInputOnly returns data member
	 *
	 * @return Returns the mIsInputOnly.
	 */
	public boolean isInputOnly() {
		return mIsInputOnly;
	}

}
