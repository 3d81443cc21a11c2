/*
 * Maps each tick value through a scalar lookup table. The direction is fixed at construction:
 * domain value to value when the flag is true, otherwise the reverse.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.io.IOException;

import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.util.scalars.ScalarMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LookupAxisTicksConverter implements AxisTicksConverter {

    private static final Logger log = LogManager.getLogger();

    private final ScalarMap lookupTable;
    private final boolean domainValueToValue;

    public LookupAxisTicksConverter(ScalarMap lookupTable, boolean domainValueToValue) {
        this.lookupTable = lookupTable;
        this.domainValueToValue = domainValueToValue;
    }

    @Override
    public float convert(float ticks, long tickTime) {
        // The tick time is ignored and 0 is passed as the second lookup argument. An IOException
        // is logged and turned into NaN instead of being thrown to the caller.
        try {
            return domainValueToValue
                    ? lookupTable.toValue(ticks, 0)
                    : lookupTable.toDomainValue(ticks, 0);
        } catch (IOException e) {
            log.error(e);
            return Float.NaN;
        }
    }
}
