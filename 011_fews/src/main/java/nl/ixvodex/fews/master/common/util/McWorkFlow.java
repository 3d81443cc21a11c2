/*
 * Describes one master-controller workflow: its id, a second spelling of that id, a default time
 * and unit, a type code, and a properties document. The constructor works out the other spelling
 * from an "MC_" or "MC:" prefix. It also parses a classpath resource into the initial properties.
 * The equals overloads treat two workflows as the same when any spelling of one matches any
 * spelling of the other.
 */
package nl.ixvodex.fews.master.common.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Objects;

import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.common.mc.DeprecatedXMLUtils;

import org.w3c.dom.Document;

/**
 * Represents a fews workflow in term of workflowid and default time and unit.
 */
public class McWorkFlow {	
	private String workFlowId;
	/**
	 * Other spelling of the id, for example "MC:SystemAlerter" for "MC_SystemAlerter". It is null
	 * for ids that have neither prefix.
	 */
	private String alternativeWorkFlowId;
	private TimeUnitEnumStringType defaultTimeUnit;
	private int defaultTime;
	private Document properties;
	/**
	 * Expected to hold one of the four constants below.
	 */
	private int type;
	public final static int ROLLINGBARREL = 0;
	public final static int MARKEDRECORDMANAGER = 1;
	public final static int SYNCHRONISATION = 2;
	public final static int SYSTEMALERTER = 3;

	public McWorkFlow(String id, int defaultTime, TimeUnitEnumStringType unit, int type) {
		super();
		this.defaultTime = defaultTime;
		this.defaultTimeUnit = unit;
		workFlowId = id; 
		this.type = type;
		
		// id must not be null, because startsWith would throw. Only the first separator is
		// swapped, so "MC_A_B" becomes "MC:A_B".
		if (workFlowId.startsWith("MC_")) {
			alternativeWorkFlowId = workFlowId.replaceFirst("_",":");
		} else if (workFlowId.startsWith("MC:")) {
			alternativeWorkFlowId = workFlowId.replaceFirst(":","_");
		} 
		
		// The resource is resolved relative to this class's package. If it is missing, properties
		// stays null until setProperties is called.
		URL url = getClass().getResource("McEmptyProperties.xml");
		if (url != null){
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(url.openStream()));
			} catch(Exception e) {
				e.printStackTrace();
			}
			// The reader is closed in a finally block, so it is released even when parsing throws.
			try {
				properties = DeprecatedXMLUtils.parseXML(reader);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}		
	}

	/**
	 * @return the properties
	 */
	public Document getProperties() {
		return properties;
	}

	/**
	 * @param properties the properties to set
	 */
	public void setProperties(Document properties) {
		this.properties = properties;
	}

	public String getWorkFlowId() {
		return workFlowId;
	}

	public void setWorkFlowId(String workFlowId) {
		this.workFlowId = workFlowId;
	}

	/**
	 * Throws if no unit has been set, because toString is called on the field.
	 */
	public String getDefaultTimeUnit() {
		return defaultTimeUnit.toString();
	}

	public void setDefaultTimeUnit(TimeUnitEnumStringType unit) {
		this.defaultTimeUnit = unit;
	}

	public void setDefaultTimeUnit(String unitStr) {
		this.defaultTimeUnit = TimeUnitEnumStringType.valueOf(unitStr);
	}

	public int getDefaultTime() {
		return defaultTime;
	}

	public void setDefaultTime(int defaultTime) {
		this.defaultTime = defaultTime;
	}

	/**
	 * @param alternativeWorkFlowId the alternativeWorkFlowId to set
	 */
	public void setAlternativeWorkFlowId(String alternativeWorkFlowId) {
		this.alternativeWorkFlowId = alternativeWorkFlowId;
	}

	/**
	 * @return the alternativeWorkFlowId
	 */
	public String getAlternativeWorkFlowId() {
		return alternativeWorkFlowId;
	}

	/**
	 * This is an overload, not an override of equals(Object), so collections and hash maps still
	 * compare McWorkFlow objects by identity.
	 */
	public boolean equals(String id) {
		return Objects.equals(id, getWorkFlowId()) || Objects.equals(id, getAlternativeWorkFlowId());  
	}

	public boolean equals(McWorkFlow wf) {
		// Matches when any id of one workflow equals any id of the other. wf must not be null. The
		// last clause checks for null first, so two workflows without alternative ids do not match
		// just because both are null.
		return Objects.equals(wf.getWorkFlowId(), getWorkFlowId()) || 
		Objects.equals(wf.getWorkFlowId(), getAlternativeWorkFlowId()) || 
		Objects.equals(wf.getAlternativeWorkFlowId(), getWorkFlowId()) || 
		(getAlternativeWorkFlowId() != null && Objects.equals(wf.getAlternativeWorkFlowId(), getAlternativeWorkFlowId())); 		
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
}
