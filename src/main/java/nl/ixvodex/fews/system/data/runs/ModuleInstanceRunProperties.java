/*
 * Collects what one module instance exchanged during one task run: the two identifying ids, an
 * optional relative view period, and four sets of exported and imported module instance states and
 * time series blobs. The constructor fixes the ids and starts each set empty. Callers then fill
 * the sets through the add methods or swap whole sets through the setters, and toString dumps
 * everything as one text block.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import nl.ixvodex.util.RelativePeriod;

public class ModuleInstanceRunProperties {

	private String taskRunId;
	private String moduleInstanceId;
	private RelativePeriod relativeViewPeriod;
	private Set exportedModuleInstanceStates;
	private Set importedModuleInstanceStates;
	private Set exportedTimeSeriesBlobs;
	private Set importedTimeSeriesBlobs;

	public ModuleInstanceRunProperties(String taskRunId, String moduleInstanceId) {
		// Both ids are required, and null and the empty string are rejected alike, so the id
		// getters never return either.
		if (taskRunId == null || taskRunId.length() == 0)
			throw new IllegalArgumentException("TaskRunId cannot be null.");
		if (moduleInstanceId == null || moduleInstanceId.length() == 0)
			throw new IllegalArgumentException("ModuleInstanceID cannot be null.");
		
		this.taskRunId = taskRunId;
		this.moduleInstanceId = moduleInstanceId;
		// These are raw HashSets, so adding an element equal to one already held leaves the set
		// unchanged.
		this.exportedModuleInstanceStates = new HashSet();
		this.importedModuleInstanceStates = new HashSet();
		this.exportedTimeSeriesBlobs = new HashSet();
		this.importedTimeSeriesBlobs = new HashSet();
	}
	
	public void addExportedModuleInstanceState(ModuleInstanceState state) {
		// Null elements are refused here, so a set filled only through these add methods holds no
		// nulls.
		if (state == null)
			throw new IllegalArgumentException("State cannot be null.");
		
		exportedModuleInstanceStates.add(state);
	}
	
	public void addImportedModuleInstanceState(ModuleInstanceState state) {
		if (state == null)
			throw new IllegalArgumentException("State cannot be null.");
		
		importedModuleInstanceStates.add(state);
	}
	
	public void addExportedTimeSeriesBlob(TaskRunPropertiesTimeSeriesBlob blob) {
		if (blob == null)
			throw new IllegalArgumentException("TimeSeriesBlob cannot be null.");
		
		exportedTimeSeriesBlobs.add(blob);
	}
	
	public void addImportedTimeSeriesBlob(TaskRunPropertiesTimeSeriesBlob blob) {
		if (blob == null)
			throw new IllegalArgumentException("TimeSeriesBlob cannot be null.");
		
		importedTimeSeriesBlobs.add(blob);
	}
	
	@Override
    public String toString() {
    	// Writes the header, then the two ids each on its own line, then the view period if set,
    	// then exported states, exported blobs, imported states and imported blobs. Set elements
    	// are appended back to back with no separator, in the iteration order of each set.
    	StringBuffer sb = new StringBuffer();
    	
    	sb.append("ModuleInstanceRunProperties:\n");
    	sb.append(getTaskRunId() + "\n");
    	sb.append(getModuleInstanceId() + "\n");
    	    	
    	if (getRelativeViewPeriod() != null)
    		sb.append(getRelativeViewPeriod().toString());
    	
    	if (!exportedModuleInstanceStates.isEmpty()) {
    		Iterator iter = exportedModuleInstanceStates.iterator();
    		while (iter.hasNext())
    			sb.append(iter.next());
    	}
    	
    	if (!exportedTimeSeriesBlobs.isEmpty()) {
    		Iterator iter = exportedTimeSeriesBlobs.iterator();
    		while (iter.hasNext())
    			sb.append(iter.next());
    	}
    	
    	if (!importedModuleInstanceStates.isEmpty()) {
    		Iterator iter = importedModuleInstanceStates.iterator();
    		while (iter.hasNext())
    			sb.append(iter.next());
    	}
    	
    	if (!importedTimeSeriesBlobs.isEmpty()) {
    		Iterator iter = importedTimeSeriesBlobs.iterator();
    		while (iter.hasNext())
    			sb.append(iter.next());
    	}	
    	    	
    	return sb.toString();
    }
	
	public String getTaskRunId() {
		return taskRunId;
	}

	public String getModuleInstanceId() {
		return moduleInstanceId;
	}

	public RelativePeriod getRelativeViewPeriod() {
		return relativeViewPeriod;
	}

	public void setRelativeViewPeriod(RelativePeriod relativeViewPeriod) {
		this.relativeViewPeriod = relativeViewPeriod;
	}
	
	/**
	 * Returns the live set itself, so changes made through it show up in this object and in
	 * toString.
	 */
	public Set getExportedModuleInstanceStates() {
		return exportedModuleInstanceStates;
	}
	
	/**
	 * Replaces the set outright, and later addExportedModuleInstanceState calls write into the set
	 * given here.
	 */
	public void setExportedModuleInstanceStates(Set exportedModuleInstanceStates) {
		this.exportedModuleInstanceStates = exportedModuleInstanceStates;
	}

	public Set getImportedModuleInstanceStates() {
		return importedModuleInstanceStates;
	}
	
	public void setImportedModuleInstanceStates(Set importedModuleInstanceStates) {
		this.importedModuleInstanceStates = importedModuleInstanceStates;
	}
	
	public Set getExportedTimeSeriesBlobs() {
		return exportedTimeSeriesBlobs;
	}
	
	public void setExportedTimeSeriesBlobs(Set exportedTimeSeriesBlobs) {
		this.exportedTimeSeriesBlobs = exportedTimeSeriesBlobs;
	}

	public Set getImportedTimeSeriesBlobs() {
		return importedTimeSeriesBlobs;
	}
	
	public void setImportedTimeSeriesBlobs(Set importedTimeSeriesBlobs) {
		this.importedTimeSeriesBlobs = importedTimeSeriesBlobs;
	}

}
