/*
 * Keeps listeners in the order they were added and passes each environment event (logging in,
 * logged out, session connected, unacknowledged message changed, synchronisation finished) to
 * every registered listener, walking the list by index.
 */
package nl.ixvodex.fews.gui.explorer;

import java.util.ArrayList;
import java.util.List;

public class FewsEnvironmentListeners {
    /**
     * Duplicates are kept, so a listener added twice is called twice per event. remove drops only
     * its first occurrence.
     */
    private List list = new ArrayList();

    public void add(FewsEnvironmentListener listener) {
        list.add(listener);
    }

    public void remove(FewsEnvironmentListener listener) {
        list.remove(listener);
    }

    private FewsEnvironmentListener get(int index) {
        return (FewsEnvironmentListener)list.get(index);
    }

    public void fireLoggingIn() {
        // The size is read again on each step, so a listener added during firing is also called
        // for the same event.
        for (int i = 0; i < list.size(); i++) get(i).loggingIn();
    }

    public void fireLoggedOut() {
        for (int i = 0; i < list.size(); i++) get(i).loggedOut();
    }

    public void fireSessionConnected(boolean allow) {
        for (int i = 0; i < list.size(); i++) get(i).sessionConnected(allow);
    }

    public void fireUnacknowledgedMessageChanged() {
        for (int i = 0; i < list.size(); i++) get(i).unacknowledgedMessageChanged();
    }

    public void fireSynchronisationFinished() {
        for (int i = 0; i < list.size(); i++) get(i).synchronisationFinished();
    }

}
