/*
 * Declares what a forecast dialog's host supplies: the FEWS environment, named button-action
 * dispatch and a forecast-manager refresh.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;

public interface ForecastDialogEnvironment {

    FewsEnvironment getFewsEnvironment();
    
	void buttonActionPerform(String actionName);
	
	void refreshForecastManager();
    
}
