package nl.ixvodex.fews.system.synch;

import nl.ixvodex.fews.castor.ModifierComplexType;
import nl.ixvodex.fews.castor.ModifierComplexTypeChoice;

import org.w3c.dom.Document;

/**
 * Base for modifiers tied to one non-empty table ID; createSynchModifier picks the subclass from
 * the configuration.
 */
public abstract class SynchModifier {
	
	/** 
	 * Contains the table identifier
	 */
	private String tableId;
	
	/**
	 * Contructs a SynchModifier
	 * @param tableId the table identifier
	 * @throws IllegalArgumentException if <code>tableId</code> is null or empty.
	 */
	public SynchModifier(String tableId) {

		if (tableId == null || tableId.length() == 0)
			throw new IllegalArgumentException("Invalid table Id for modifier.");

		this.tableId = tableId;
	}
	
	/**
	 * @return a representation of this modifier in a xml document.
	 */
	public abstract Document getAsXmlDocument() throws SynchException;

	/**
	 * Returns an instance of the modifier specified by the supplied castor representation of the modifier.
	 * 
	 * @param config
	 * @return a new modifier.
	 */
	public static SynchModifier createSynchModifier(ModifierComplexType config) {

		// if we didn't get a modifier config, assume there isn't one
		if (config == null)
			return null;

		// get tableId
		String tableId = config.getTableId();
		ModifierComplexTypeChoice choice = config.getModifierComplexTypeChoice();
		// figure out which modifier we should create
		if (tableId.equalsIgnoreCase("LogEntries")) {
			return new LogType(tableId, choice.getLogType());
			
		} else if (tableId.equalsIgnoreCase("TimeSeries")) {
			//get the filtering attrs
			return new SynchLevel(tableId, choice.getSynchLevel(), config.getDownloadDataOnDemand());

		} else if (choice.getSynchLevelCount() >= 1) {
			//get the filtering attrs
			return new SynchLevel(tableId, choice.getSynchLevel(), config.getDownloadDataOnDemand());

		} else if (choice.hasOnlyActive()) {
			return new OnlyActiveModifier(tableId, choice.getOnlyActive());
			
		} else {

			throw new IllegalArgumentException("Unknown modifier configuration for table " + tableId);
		}
	}

	
	/**
	 * @return the tableId
	 */
	public String getTableId() {
		return tableId;
	}
}
