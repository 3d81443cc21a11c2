package nl.ixvodex.fews.gui.plugin.consumers;

/**
 * A display that ExplorerPluginLauncher.switchToDisplay tells, once it is shown, which help id
 * (tab) was asked for; the id may be null.
 */
public interface ActivatedConsumer {
    void onActivated(String helpId);
}
