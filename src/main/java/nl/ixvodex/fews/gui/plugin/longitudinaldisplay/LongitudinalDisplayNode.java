/*
 * Wraps one configured longitudinal display. The shortcuts tree shows its configured name through
 * toString, and the dialog gets from it a time series set, resolved against a region config in
 * GMT, and the unit of its x axis.
 */
package nl.ixvodex.fews.gui.plugin.longitudinaldisplay;

import nl.ixvodex.fews.castor.LongitudinalDisplayComplexType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.DateUtils;

import org.exolab.castor.xml.ValidationException;

/**
 * Node for a longitudinal profile display.
 */

@Deprecated
public class LongitudinalDisplayNode {
	private LongitudinalDisplayComplexType displayCastor;

  public LongitudinalDisplayNode(LongitudinalDisplayComplexType display){
		displayCastor = display;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		return displayCastor.getName();
	}

  /**
   * Builds a new set on each call; a ValidationException from the configuration is passed on to
   * the caller.
   */
  public TimeSeriesSet getTimeSeriesSet(RegionConfig regionConfig) throws ValidationException {
    return TimeSeriesSet.createFromCastor(displayCastor.getTimeSeriesSet(), regionConfig, DateUtils.GMT);
	}

	public String getUnit(){
		return displayCastor.getXaxis().getUnits().toString();
	}
}
