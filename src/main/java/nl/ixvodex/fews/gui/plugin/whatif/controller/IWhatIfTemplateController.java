/*
 * Declares registration of listeners for the start and end of a what-if create session and for
 * deletion, plus methods that fire each event.
 */
package nl.ixvodex.fews.gui.plugin.whatif.controller;

import nl.ixvodex.util.Listener;

public interface IWhatIfTemplateController {

    void attachStartWhatIfCreateSession(Listener listener);

    void attachEndWhatIfCreateSession(Listener listener);

    void attachDeleteWhatIfListener(Listener listener);

    void deleteWhatIf();

    void startWhatIfCreateSession();

    void endWhatIfCreateSession();

}
