/*
 * Plain log4j Logger subclass, created by the logger factory that LoggingConfigurator installs.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import org.apache.log4j.Logger;

public class WaterCoachLogger extends Logger {
    protected WaterCoachLogger(String name) {
        super(name);
    }
}
