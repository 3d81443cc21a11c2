/*
 * Collects the inputs and outputs of one step of a module. Time series sets are wrapped as
 * NavigatorTimeSeriesSet with the input or output type and the process time. Parameter files are
 * wrapped as NavigatorFile of type MODULE_PARAMETER_FILE. An optional id map, unit conversion,
 * tool tip, messages and a set of locations outside the time series sets describe the step
 * further. Getters return the internal lists and set themselves.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.ToolTipProvider;

/**
 * ModuleProcess, used to chain different inputs and outputs, representing a process, or part of a process.
 */
public class ModuleProcess implements AdditionalDataProvider, ToolTipProvider {
    private final String id;            // Name of the process
    private String idMap = null;        // Id map used by process
    private String unitConversion = null;        // Unit conversion used by process

    private String toolTip = null;

    // All locations of the timeseries outside the given timeSeriesSets
    private Set<Location> locationsOutsideTimeSeriesSets = new HashSet<Location>();

    /**
     * The buffer is created on the first addMessage, so getMessage returns null until a message
     * has been added.
     */
    private StringBuffer messages = null;
    private ArrayList<NavigatorTimeSeriesSet> inputTimeSeriesSets = new ArrayList<NavigatorTimeSeriesSet>();
    private ArrayList<NavigatorTimeSeriesSet> outputTimeSeriesSets = new ArrayList<NavigatorTimeSeriesSet>();
    private ArrayList<NavigatorFile> outputFiles = new ArrayList<NavigatorFile>();

    /**
     * Set at construction and passed to every NavigatorTimeSeriesSet this process creates, so all
     * its inputs and outputs share one time.
     */
    private final long time;

    public ModuleProcess(String id, long time) {
        if (id == null) {
            throw new IllegalArgumentException("id == null");
        }
        this.id = id;
        this.time = time;
    }

    public void addMessage(String txt) {
        if (txt == null) {
            throw new IllegalArgumentException("message == null");
        }
        if (messages == null) {
            messages = new StringBuffer();
        }
        // Each message is followed by a newline; adding "a" and then "b" gives "a\nb\n".
        messages.append(txt);
        messages.append("\n");
    }

    public void setIdMap(String idMap) {
        if (idMap == null) {
            throw new IllegalArgumentException("idMap == null");
        }
        this.idMap = idMap;
    }

    public void setUnitConversion(String unitConversion) {
        if (unitConversion == null) {
            throw new IllegalArgumentException("unitConversion == null");
        }
        this.unitConversion = unitConversion;
    }

    public void setLocationsOutsideTimeSeriesSets(Set<Location> locationsOutsideTimeSeriesSets) {
        if (locationsOutsideTimeSeriesSets == null) {
            throw new IllegalArgumentException("locations == null");
        }
        // The given set itself is stored, replacing the initial empty set, so later changes the
        // caller makes to it are seen here.
        this.locationsOutsideTimeSeriesSets = locationsOutsideTimeSeriesSets;
    }

    @Override
    public Set<Location> getLocationsOutsideTimeSeriesSets() {
        return locationsOutsideTimeSeriesSets;
    }

    @Override
    public String getToolTip() {
        return toolTip;
    }

    public void setToolTip(String toolTip) {
        // Unlike the other setters, this one accepts null, which clears the tool tip.
        this.toolTip = toolTip;
    }

    public String getId() {
        return id;
    }

    public String getIdMap() {
        return idMap;
    }

    public String getUnitConversion() {
        return unitConversion;
    }

    public String getMessage() {
        return (messages != null) ? messages.toString() : null;
    }

    /**
     * Adds each set in index order through the single-set overload, which throws if any element is
     * null. A null argument fails at the size() call.
     */
    public void addInput(TimeSeriesSets timeSeriesSets) {
        for (int i = 0, size = timeSeriesSets.size(); i < size; ++i) {
            addInput(timeSeriesSets.get(i));
        }
    }

    public void addOutput(TimeSeriesSets timeSeriesSets) {
        for (int i = 0, size = timeSeriesSets.size(); i < size; ++i) {
            addOutput(timeSeriesSets.get(i));
        }
    }

    public void addInput(TimeSeriesSet timeSeriesSet) {
        if (timeSeriesSet == null) {
            throw new IllegalArgumentException("timeSeriesSet == null");
        }
        inputTimeSeriesSets.add(new NavigatorTimeSeriesSet(timeSeriesSet, NavigatorObjectType.INPUT_TIMESERIES, time));
    }

    public void addOutput(TimeSeriesSet timeSeriesSet) {
        if (timeSeriesSet == null) {
            throw new IllegalArgumentException("timeSeriesSet == null");
        }
        outputTimeSeriesSets.add(new NavigatorTimeSeriesSet(timeSeriesSet, NavigatorObjectType.OUTPUT_TIMESERIES, time));
    }

    public void addOutputFile(ConfigFile configFile) {
        if (configFile == null) {
            throw new IllegalArgumentException("configFile == null");
        }
        outputFiles.add(new NavigatorFile(configFile, NavigatorObjectType.MODULE_PARAMETER_FILE));
    }

    /**
     * This is the live list, so changing it changes this process.
     */
    public ArrayList<NavigatorTimeSeriesSet> getInput() {
        return inputTimeSeriesSets;
    }

    public ArrayList<NavigatorTimeSeriesSet> getOutput() {
        return outputTimeSeriesSets;
    }

    public ArrayList<NavigatorFile> getOutputFiles() {
        return outputFiles;
    }
}
