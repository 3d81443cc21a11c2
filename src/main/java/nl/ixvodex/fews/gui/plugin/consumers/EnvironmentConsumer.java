package nl.ixvodex.fews.gui.plugin.consumers;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;

/**
 * A display or editor that is handed the explorer's environment (region config, system time, date format).
 */
public interface EnvironmentConsumer {
    void setEnvironment(FewsEnvironment environment);
}
