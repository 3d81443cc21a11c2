package nl.ixvodex.fews.gui.plugin.scada;

import nl.ixvodex.fews.castor.ScadaPanelComplexType;

/**
 * List entry for a scada panel, shown by its name, or by its id when it has no name.
 */
public final class ScadaPanelListItem {
	/**
	 * The wrapped panel. toString assumes it is not null.
	 */
	private ScadaPanelComplexType scadaPanelComplexType = null;

	public ScadaPanelListItem(ScadaPanelComplexType scadaPanelComplexType){
		this.scadaPanelComplexType = scadaPanelComplexType;
	}

	public String toString(){
		// The name wins, and the id is used only when the name is null.
		return scadaPanelComplexType.getName() != null ? scadaPanelComplexType.getName() : scadaPanelComplexType.getId();
	}

	public ScadaPanelComplexType getScadaPanelComplexType() {
		return scadaPanelComplexType;
	}
}
