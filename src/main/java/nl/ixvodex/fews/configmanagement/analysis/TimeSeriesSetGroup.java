package nl.ixvodex.fews.configmanagement.analysis;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * An object class for an analysis tree time series set group
 * 
 * A TimeSeriesSetGroup objects contains all the configuration for an output time series set, 
 * the associated input time series sets, and the special/extra datasets added to the files.    
 */
public class TimeSeriesSetGroup{
	
	private static final Logger log = Logger.getLogger( TimeSeriesSetGroup.class );
	
	String mSetId;
	ArrayList mInputTimeSeriesSetsList;
	ArrayList mOutputTimeSeriesSetsList;
	String mSpecialDescription;
	boolean mHasExtraOutput;
	boolean mHasExtraInput;
	ArrayList mExtraOutputIdList;
	ArrayList mExtraInputIdList;

	/**
	 * The shorter constructors fill in an empty special description, no extra input or output, and
	 * new empty extra id lists. Groups built through them therefore never hold null lists.
	 */
	public TimeSeriesSetGroup(String setId, ArrayList outputTimeSeriesSetsList, ArrayList inputTimeSeriesSetsList){
		this(setId, outputTimeSeriesSetsList, inputTimeSeriesSetsList, "", false, false, new ArrayList(), new ArrayList());
	}
	
	public TimeSeriesSetGroup(String setId, ArrayList outputTimeSeriesSetsList, ArrayList inputTimeSeriesSetsList, String specialDescription){
		this(setId, outputTimeSeriesSetsList, inputTimeSeriesSetsList, specialDescription, false, false, new ArrayList(), new ArrayList());
	}
	
	public TimeSeriesSetGroup(String setId, ArrayList outputTimeSeriesSetsList, ArrayList inputTimeSeriesSetsList, boolean hasExtraOutput, boolean hasExtraInput, ArrayList extraOutputIdList, ArrayList extraInputIdList){
		this(setId, outputTimeSeriesSetsList, inputTimeSeriesSetsList, "", hasExtraOutput, hasExtraInput, extraOutputIdList, extraInputIdList);
	}
	
	/**
	 * All lists are stored as given and not copied. Later changes the caller makes to them show up
	 * in this group.
	 */
	public TimeSeriesSetGroup(String setId, ArrayList outputTimeSeriesSetsList, ArrayList inputTimeSeriesSetsList, String specialDescription, boolean hasExtraOutput, boolean hasExtraInput, ArrayList extraOutputIdList, ArrayList extraInputIdList){
		mSetId = setId;
		mOutputTimeSeriesSetsList = outputTimeSeriesSetsList;
		mInputTimeSeriesSetsList = inputTimeSeriesSetsList;
		mSpecialDescription = specialDescription;
		mHasExtraInput = hasExtraInput;
		mHasExtraOutput = hasExtraOutput;
		mExtraOutputIdList = extraOutputIdList;
		mExtraInputIdList = extraInputIdList;
	}

	public String getSetId(){
		return mSetId;
	}
	
	public ArrayList getOutputTimeSeriesSetsList(){
		return mOutputTimeSeriesSetsList; 
	}
	
	public void setOutputTimeSeriesSets(ArrayList ouputTimeSeriesSetsList){
		mOutputTimeSeriesSetsList = ouputTimeSeriesSetsList;
	}
	
	public ArrayList getInputTimeSeriesSetsList(){
		return mInputTimeSeriesSetsList; 
	}
	
	public void setInputTimeSeriesSets(ArrayList inputTimeSeriesSetsList){
		mInputTimeSeriesSetsList = inputTimeSeriesSetsList;
	}
	
	public String getSpecialDescription(){
		return mSpecialDescription;
	}
	
	public void setSpecialDescription(String specialDescription){
		mSpecialDescription = specialDescription;
	}
	
	public boolean hasExtraOutput(){
		return mHasExtraOutput;
	}
	
	public boolean hasExtraInput(){
		return mHasExtraInput;
	}
	
	public ArrayList getExtraOutputIdList(){
		return mExtraOutputIdList;
	}
	
	public ArrayList getExtraInputIdList(){
		return mExtraInputIdList;
	}
	
	/**
	 * Compares the targetGroup with the current TimeSeriesSetGroup object.
	 * 
	 * This comparison returns true iff the target group has the same set id and
	 * special description (ignoring case), the same extra input/output flags, and
	 * all of its input, output and extra id lists are contained in this group's lists.
	 * 
	 * Returns false if the groups do not match or if TimeSeriesSetGroup ID is null.
	 * 
	 * 
	 * @param targetGroup The target TimeSeriesSetGroup to compare with.
	 * @return True if contained; false otherwise
	 */
	public boolean containsTimesSeriesSetGroup(TimeSeriesSetGroup targetGroup){
		// Only this group's id is checked for null. A null id on the target just fails the
		// case-insensitive match below.
		if(mSetId == null){
			log.warn("TimeSeriesSetGroup Id is null.");
			return false;
		}
		// Check set Id
		if(!mSetId.equalsIgnoreCase(targetGroup.getSetId())){
			return false;
		}
		// Check Special Description
		if(!mSpecialDescription.equalsIgnoreCase(targetGroup.getSpecialDescription())){
			return false;
		}
		// Check hasExtraOutput()
		if(mHasExtraOutput != targetGroup.hasExtraOutput()){
			return false;
		}
		// Check hasExtraInput()
		if(mHasExtraInput != targetGroup.hasExtraInput()){
			return false;
		}
		// Check Output time series set id
		if(!mOutputTimeSeriesSetsList.containsAll(targetGroup.getOutputTimeSeriesSetsList())){
			return false;
		}
		//Check Input time series set id
		if(!mInputTimeSeriesSetsList.containsAll(targetGroup.getInputTimeSeriesSetsList())){
			return false;
		}
		//Check Extra Output id
		if(!mExtraOutputIdList.containsAll(targetGroup.getExtraOutputIdList())){
			return false;
		}
		//Check Extra Input id
		if(!mExtraInputIdList.containsAll(targetGroup.getExtraInputIdList())){
			return false;
		}
		
		return true;
	}
}
