package nl.ixvodex.fews.system.data.config;

import java.util.ArrayList;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logs missing location sets directly, or collects them while in the possibly-ignore mode and logs them
 * when that mode is left, unless they were marked to be ignored.
 */
public class MissingLocationSetsLogger {

    private static final Logger log = LogManager.getLogger();
    public static final Clasz<MissingLocationSetsLogger> clasz = Clasz.get(MissingLocationSetsLogger.class);

    private boolean ignoreMissingLocationsMode = false;
    private boolean ignoreMissingLocationSets = false;

    /**
     * Each entry pairs a location set id with its attributes line, kept until the possibly-ignore
     * mode is left.
     */
    private ArrayList<Box<String, String>> missingLocationsSets = new ArrayList<>();

    /**
     * Add missing location set.
     *
     * @param locationSetId  locationSetId
     * @param attributesLine attributes line
     */
    public void addMissingLocationSet(String locationSetId, String attributesLine) {
        // Outside the possibly-ignore mode, errors are logged immediately.
        if (!ignoreMissingLocationsMode) { //normal
            log.error("Config.Error:Location set with id " + locationSetId + " does not exist\n" + attributesLine);
        } else {
            missingLocationsSets.add(new Box<>(locationSetId, attributesLine));
        }
    }

    public void switchToPossiblyIgnoreMissingLocationsSetsMode() {
        ignoreMissingLocationsMode = true;
    }

    /**
     * Applies only up to the next leave of the mode; leaving resets it.
     */
    public void ignoreMissingLocationSets() {
        ignoreMissingLocationSets = true;
    }

    /**
     * Logs the collected entries unless they were marked to be ignored. The flag and buffer are
     * then reset, so each mode session decides independently.
     */
    public void leavePossiblyIgnoreMissingLocationsSetsMode() {
        ignoreMissingLocationsMode = false;
        if (!ignoreMissingLocationSets) {
            for (Box<String, String> box : missingLocationsSets) {
                log.error("Config.Error:Location set with id " + box.getObject0() + " does not exist\n" + box.getObject1());
            }
        }
        ignoreMissingLocationSets = false;
        missingLocationsSets.clear();
    }
}
