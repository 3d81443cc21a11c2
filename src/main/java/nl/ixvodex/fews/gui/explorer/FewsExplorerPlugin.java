package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.util.Disposable;

/**
 * Started through run with the shared environment and a parameter string; isAlive and toFront act
 * on an already started plugin.
 */
public interface FewsExplorerPlugin extends Disposable {
    public void run(FewsEnvironment environment, String parameters);
    public boolean isAlive();
    public void toFront();
}
