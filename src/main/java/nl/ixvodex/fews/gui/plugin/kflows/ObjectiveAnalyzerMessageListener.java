/*
 * Callback that receives message strings; NONE is a do-nothing instance whose isNone returns true,
 * for use in place of null.
 */
package nl.ixvodex.fews.gui.plugin.kflows;

import nl.ixvodex.util.NotNone;

public interface ObjectiveAnalyzerMessageListener extends NotNone {

    ObjectiveAnalyzerMessageListener NONE = new ObjectiveAnalyzerMessageListener() {
        public boolean isNone() {
            return true;
        }

        @Override
        public void fire(final String string) {
        }
    };

    void fire(String message);

}
