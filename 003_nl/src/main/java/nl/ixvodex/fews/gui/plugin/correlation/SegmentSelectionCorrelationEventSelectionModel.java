/*
 * Extends the correlation event selection model so the downstream location can be chosen by id
 * across every configured travel-times set. setDownstreamLocation gathers each downstream location
 * with that id and remembers which travel-times sets supplied them. getTravelTimes later maps the
 * selected location back to its set by reference. Selecting a downstream location reloads the
 * display configuration for that set and parameter, and in every case then reloads the downstream
 * event sets and recomputes the correlation.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.CorrelationDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetInfo;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimeLocation;
import nl.ixvodex.fews.util.display.CorrelationDisplayOptions;

/**
 * This extended model supports user specified time series as downstream
 * location.
 *
 */
public class SegmentSelectionCorrelationEventSelectionModel extends CorrelationEventSelectionModel {

    /**
     * Travel-times sets that define the current downstream location id, each at most once; it
     * holds only NONE until a location id is set, so lookups have an entry before any selection.
     */
    private ArrayList<TravelTimes> travelTimes;

    public SegmentSelectionCorrelationEventSelectionModel(final FewsEnvironment fewsEnv) throws DataStoreException {
        super(fewsEnv);
        travelTimes = new ArrayList<TravelTimes>();
        travelTimes.add(TravelTimes.NONE);
    }

    /**
     * A null id clears both the sets and the offered locations. Otherwise a set is kept once even
     * when several of its downstream locations share the id, and NONE is put back when no set
     * matches, so this path never leaves the list empty.
     */
    public void setDownstreamLocation(final String locationId) throws Exception {
        travelTimes.clear();
        if (locationId == null) {
            setDownstreamTravelTimeLocationList(null);
            return;
        }

        final TravelTimesList list = getCorrelationController().getTravelTimesList();
        // Collected in a hash set, so equal locations coming from different travel-times sets
        // merge into one entry of the offered list.
        final TravelTimeLocations downstreamLocations = new TravelTimeLocations();

        for (TravelTimes traveltimes : list) {
            for (TravelTimeLocation travelTimeLocation : traveltimes.getDownstreamLocations().getTravelTimeLocations()) {
                if (travelTimeLocation.getId().equals(locationId)) {
                    downstreamLocations.add(travelTimeLocation);
                    if (!travelTimes.contains(traveltimes)) {
                        travelTimes.add(traveltimes);
                    }
                }
            }
        }
        if(travelTimes.isEmpty()) {
            travelTimes.add(TravelTimes.NONE);
        }
        setDownstreamTravelTimeLocationList(downstreamLocations.getTravelTimeLocations());
    }

    @Override
    protected void setSelectedDownstreamLocation(final TravelTimeLocation selectedDownstreamLocation) throws Exception {
        super.setSelectedDownstreamLocation(selectedDownstreamLocation);
        // The finally block runs the event reload and the correlation even when no configuration
        // matches; the IllegalStateException still reaches the caller afterwards.
        try {
            loadCorrelationDisplayConfiguration();
        } finally {
            loadDownstreamEventSets();
            computeCorrelation();
        }
    }

    /**
     * Reloads the correlation display configuration that matches the travel
     * times and the parameter of the selected downstream location.
     */
    protected void loadCorrelationDisplayConfiguration() throws Exception {

        final CorrelationDisplayComplexType localOldConfiguration = this.configuration;
        final CorrelationDisplayOptions localOldCorrelationDisplayOptions = this.correlationDisplayOptions;
        // Cleared before the search so a failed lookup leaves no stale configuration from the
        // previous location.
        this.configuration = null;
        this.correlationDisplayOptions = null;
        final TravelTimeLocation selectedDownstreamLocation = getSelectedDownstreamLocation();

        final ConfigFile[] configFiles = getCorrelationDisplayConfigFiles();

        for (final ConfigFile configFile : configFiles) {

            final CorrelationDisplayComplexType correlationDisplayComplexType = (CorrelationDisplayComplexType) configFile.unmarshal(CorrelationDisplayComplexType.class);

            if (!correlationDisplayComplexType.getTravelTimesDescriptorId().equals(this.getTravelTimes().getId())) {
                continue;
            }
            final TimeSeriesSetInfo inputTimeSerieInfo = correlationDisplayComplexType.getInputTimeSerieInfo();
            // Without a parameter id on the location, the first file bound to the travel-times set
            // wins; with one, the file's input parameter must match as well.
            if (selectedDownstreamLocation.getParameterId() == null) {
                this.configuration = correlationDisplayComplexType;
                break;
            } else {
                if (inputTimeSerieInfo.getParameterId().equals(selectedDownstreamLocation.getParameterId())) {
                    this.configuration = correlationDisplayComplexType;
                    break;
                }
            }
        }

        if (this.configuration == null) {
            throw new IllegalStateException(String.format("Could not find matching CorrelationDisplayConfigFile for TravelTimesFile %s and input parameter %s!", new Object[]{getTravelTimes().getId(), selectedDownstreamLocation.getParameterId()}));
        }

        // Retain correlation display options if new correlation display is
        // equals, but convert to new DisplayOptions if the configurations
        // differ.
        if (this.configuration == localOldConfiguration) {
            this.correlationDisplayOptions = (CorrelationDisplayOptions) localOldCorrelationDisplayOptions;
        } else {
            this.correlationDisplayOptions = CorrelationDisplayOptions.createFromCator(this.configuration.getCorrelationDisplayOptions());
        }
    }

    @Override
    protected TravelTimes getTravelTimes() {
        TravelTimeLocation[] downstreamLocations;
        // Matches by reference identity against the selected location, so only the exact objects
        // collected by setDownstreamLocation are found; when none is found, NONE is returned.
        for( TravelTimes traveltimes : travelTimes) {
            downstreamLocations = traveltimes.getDownstreamLocations().getTravelTimeLocations();
            for( TravelTimeLocation downsteramLocation : downstreamLocations ) {
                if( downsteramLocation == getSelectedDownstreamLocation() ) {
                    return traveltimes;
                }
            }
        }
        return TravelTimes.NONE;
    }

}
