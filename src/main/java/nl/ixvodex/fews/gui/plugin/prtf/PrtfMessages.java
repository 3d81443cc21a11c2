/*
 * Loads the package's messages bundle lazily and returns the shared instance; the static
 * initializer already triggers the load.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import nl.ixvodex.fews.util.language.Messages;

public class PrtfMessages {
    private static Messages messages = getLanguage();

    public static Messages getLanguage() {
        if( messages == null) {
            initLanguage();
        }
        return messages;
    }

    private static void initLanguage() {
        messages = Messages.initLanguage(PrtfMessages.class.getPackage().getName(), "messages");
    }
}
