/*
 * Describes one step of a module instance for the workflow navigator: an id naming the step, its
 * input and output time series sets, any output files, an optional id map and unit conversion,
 * locations that fall outside its time series sets, and accumulated messages. The add methods wrap
 * each time series set or config file in a navigator object tagged as input, output or module
 * parameter file. The getters return the internal collections themselves, so whoever fills a
 * process and whoever displays it share the same lists.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;

public class ModuleProcess implements AdditionalDataProvider {
    private final String id;
    /**
     * Both stay null until set, and their setters refuse null, so once set they cannot be cleared.
     */
    private String idMap = null;
    private String unitConversion = null;
    /**
     * Starts empty so the getter never returns null even if the setter is never called.
     */
    private Set<Location> locationsOutsideTimeSeriesSets = new HashSet<Location>();
    /**
     * Created on the first message, which lets getMessage tell "no messages" (null) apart from an
     * empty text.
     */
    private StringBuffer messages = null;
    private ArrayList<NavigatorTimeSeriesSet> inputTimeSeriesSets = new ArrayList<NavigatorTimeSeriesSet>();
    private ArrayList<NavigatorTimeSeriesSet> outputTimeSeriesSets = new ArrayList<NavigatorTimeSeriesSet>();
    private ArrayList<NavigatorFile> outputFiles = new ArrayList<NavigatorFile>();


    public ModuleProcess(String id) {
        if (id == null)
            throw new IllegalArgumentException("id == null");
        this.id = id;
    }


    /**
     * Each message ends with a newline; adding "a" then "b" makes getMessage return "a\nb\n".
     */
    public void addMessage(String message) {
        if ( message == null )
            throw new IllegalArgumentException("message == null");

        if ( messages == null )
            messages = new StringBuffer();
        messages.append(message);
        messages.append("\n");
    }


    public void setIdMap(String idMap) {
        if (idMap == null)
            throw new IllegalArgumentException("idMap == null");
        this.idMap = idMap;
    }


    public void setUnitConversion(String unitConversion) {
        if (unitConversion == null)
            throw new IllegalArgumentException("unitConversion == null");
        this.unitConversion = unitConversion;
    }


    public void setLocationsOutsideTimeSeriesSets(Set<Location> locations) {
        if ( locations == null )
            throw new IllegalArgumentException("locations == null");
        // Stores the caller's set itself, so later changes to that set are visible through this
        // process.
        locationsOutsideTimeSeriesSets = locations;
    }


    public Set<Location> getLocationsOutsideTimeSeriesSets() {
        return locationsOutsideTimeSeriesSets;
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
        if ( messages != null )
            return messages.toString();
        else
            return null;
    }


    /**
     * Walks the collection by index and hands each set to the single-set overload, so one null
     * entry throws and leaves the sets before it already added.
     */
    public void addInput(TimeSeriesSets timeSeriesSets) {
        int n = timeSeriesSets.size();
        for (int i=0; i < n; i++)
            addInput(timeSeriesSets.get(i));
    }


    public void addOutput(TimeSeriesSets timeSeriesSets) {
        int n = timeSeriesSets.size();
        for (int i=0; i < n; i++)
            addOutput(timeSeriesSets.get(i));
    }


    /**
     * Each added set is wrapped with INPUT_TIMESERIES, and output sets with OUTPUT_TIMESERIES, so
     * the navigator can tell their direction by type.
     */
    public void addInput(TimeSeriesSet timeSeriesSet) {
        if (timeSeriesSet == null)
            throw new IllegalArgumentException("timeSeriesSet == null");

        inputTimeSeriesSets.add(new NavigatorTimeSeriesSet(timeSeriesSet, NavigatorObjectType.INPUT_TIMESERIES));
    }


    public void addOutput(TimeSeriesSet timeSeriesSet) {
        if (timeSeriesSet == null)
            throw new IllegalArgumentException("timeSeriesSet == null");

        outputTimeSeriesSets.add(new NavigatorTimeSeriesSet(timeSeriesSet, NavigatorObjectType.OUTPUT_TIMESERIES));
    }
    
    
    public void addOutputFile(ConfigFile configFile) {
        if ( configFile == null )
            throw new IllegalArgumentException("configFile == null");
        
        // Output files are always tagged as module parameter files, as this is the only kind of
        // file a process holds.
        outputFiles.add(new NavigatorFile(configFile, NavigatorObjectType.MODULE_PARAMETER_FILE));
    }


    /**
     * Returns the live list; the same holds for getOutput and getOutputFiles.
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
