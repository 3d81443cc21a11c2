package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;

/**
 * Interface that needs to be implemented by Process
 * run - performs the required actions
 * endsAtStartTimeNextTransformation - is required when a transformation ends a time when another transformation starts
 */
public interface TransformationProcess {
	public void run() throws Exception;
	public void setVariableStorage (VariableStorage variableStorage);
	/**
	 * Set to true when another transformation in the same group starts exactly where this one's
	 * period ends.
	 */
	public void endsAtStartTimeNextTransformation(boolean endsAtStartTimeNextTransformation);
	public boolean isEndsAtStartTimeNextTransformation();
	}
