/*
 * Drives event selection from a chosen correlation display config file. Selecting a file
 * unmarshals its configuration, looks up the matching travel times and loads the downstream event
 * sets. It then offers only the downstream travel-time locations whose parameter fits the
 * configured input series. Picking a downstream location also triggers a correlation computation.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import nl.ixvodex.fews.castor.CorrelationDisplayComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.traveltimes.TravelTimeLocation;
import nl.ixvodex.fews.util.display.CorrelationDisplayOptions;

public class DisplayCorrelationEventSelectionModel extends CorrelationEventSelectionModel {

	private ConfigFile selectedConfigFile = null;
	private TravelTimes travelTimes = null;

	public DisplayCorrelationEventSelectionModel( FewsEnvironment environment ) throws Exception {
		super( environment );
	}

	/**
	 * The steps must run in this order, because loading the configuration sets configuration and
	 * travelTimes, which the filter below reads. A location without a parameter id is kept for any
	 * input parameter; one with a different id is dropped.
	 */
	public void setSelectedConfigFile( ConfigFile selectedConfigFile ) throws Exception {
		this.selectedConfigFile = selectedConfigFile;
		loadCorrelationDisplayConfiguration();
		loadDownstreamEventSets();
		final String parameterId = configuration.getInputTimeSerieInfo().getParameterId();
		final TravelTimeLocations locations = new TravelTimeLocations();
		for( TravelTimeLocation travelTimeLocation : travelTimes.getDownstreamLocations().getTravelTimeLocations() )

			if( travelTimeLocation.getParameterId() == null ||
				travelTimeLocation.getParameterId().equals( parameterId ) )

				locations.add( travelTimeLocation );

		setDownstreamTravelTimeLocationList( locations.getTravelTimeLocations() );
	}

	public ConfigFile getSelectedConfigFile(){
		return selectedConfigFile;
	}

	/**
	 * The previous configuration and options are cleared before unmarshalling, so both stay null
	 * if unmarshal throws. If unmarshal returns the same object as before, the old options are
	 * reused; otherwise they are rebuilt from the new configuration's options.
	 */
	private void loadCorrelationDisplayConfiguration() throws Exception {

		final CorrelationDisplayComplexType configuration = this.configuration;
		final CorrelationDisplayOptions correlationDisplayOptions = this.correlationDisplayOptions;
		this.configuration = null;
		this.correlationDisplayOptions = null;

		this.configuration = (CorrelationDisplayComplexType) selectedConfigFile.unmarshal( CorrelationDisplayComplexType.class );
		travelTimes = getCorrelationController().getTravelTimesList().get( this.configuration.getTravelTimesDescriptorId() );

		if( this.configuration == configuration ){
			this.correlationDisplayOptions = (CorrelationDisplayOptions)correlationDisplayOptions;
		} else {
			this.correlationDisplayOptions = CorrelationDisplayOptions.createFromCator( this.configuration.getCorrelationDisplayOptions() );
		}
	}

	/**
	 * Recomputes the correlation right after the base class records the new location.
	 */
	protected void setSelectedDownstreamLocation( TravelTimeLocation travelTimeLocation ) throws Exception {
		super.setSelectedDownstreamLocation( travelTimeLocation );
		computeCorrelation();
	}

	public TravelTimes getTravelTimes() {
		return travelTimes;
	}

	public void dispose() {
	}
}
