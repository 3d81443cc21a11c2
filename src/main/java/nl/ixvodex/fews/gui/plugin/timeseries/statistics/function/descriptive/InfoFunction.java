/*
 * Returns identifying data about a series instead of a number, picking the field by the function
 * type given at construction. INFO returns the array itself, and null for a null array. The other
 * kinds read the header and return null when the array or the header is null. The parameter-name
 * and module-instance kinds also need a FewsTimeSeriesHeader, and types outside these six give
 * null.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.descriptive;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class InfoFunction extends DescriptiveStatisticalFunction {

	protected InfoFunction(String name, FunctionType functionType) {
		super(name, functionType, 0.0, Long.MIN_VALUE, false);
	}

	@Override
	public Object calculate(TimeSeriesArray array) {
		switch (getFunctionType()) {
			case INFO:
				return array;
			case INFOLOCATIONID:
				return ((array != null) && (array.getHeader() != null)) ? array.getHeader().getLocationId() :  null;
			case INFOLOCATIONNAME:
				return ((array != null) && (array.getHeader() != null)) ? array.getHeader().getLocationName() :  null;
			case INFOPARAMETERID:
				return ((array != null) && (array.getHeader() != null)) ? array.getHeader().getParameterId() : null;
			case INFOPARAMETERNAME:
				if ((array != null) && (array.getHeader() != null)) {
					// Any other header type gives null; the name comes from the parameter object's
					// toString.
					if (array.getHeader() instanceof FewsTimeSeriesHeader == false) return null;
					FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)array.getHeader();
					return fewsTimeSeriesHeader.getParameter().toString();
				} else {
					return null;
				}
			case INFOMODULEINSTANCE:
				if ((array != null) && (array.getHeader() != null)) {
					if (array.getHeader() instanceof FewsTimeSeriesHeader == false) return null;
					FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)array.getHeader();
					// A missing time series set, or a null or empty descriptor list, gives null.
					if ((fewsTimeSeriesHeader.getTimeSeriesSet() == null) || 
						(fewsTimeSeriesHeader.getTimeSeriesSet().getModuleInstanceDescriptors() == null) ||
						(fewsTimeSeriesHeader.getTimeSeriesSet().getModuleInstanceDescriptors().size() == 0)) {
						return null;
					} else {
						// Only the first descriptor's name is returned, even when the list holds
						// several.
						return fewsTimeSeriesHeader.getTimeSeriesSet().getModuleInstanceDescriptors().get(0).getName();
					}
				} else {
					return null;
				}
			default: 
				return null;
		}
		
	}
 
}
