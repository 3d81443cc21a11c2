/*
 * Corrects a model output series by adding, at each output time, the corrections value whose time
 * has the same astronomical number. Both numbers come from
 * AstronomicalNumberFunction.getAstronomicalNumber, given the time and a correction time read from
 * a numeric location attribute when one is configured. setFunctionComplexType and setRegionConfig
 * must run before init, which resolves the attribute definition. calculate then scans the
 * corrections once for each output value.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review;

import java.util.Date;

import nl.ixvodex.fews.castor.TidalCorrectionByAstronomicalNumberComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.AstronomicalNumberFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodInputFunction;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Will take a time series with tidal corrections, together with a model output time series and will correct the output with the time series tidal corrections.
 * It will take a model times series output, and try to find a corresponding correction with the same astronomical number in the same tidal cycle.
 */
public class TidalCorrectionByMatchingAstronomicalFunction implements ExtendViewPeriodInputFunction, Calculation, FunctionComplexTypeConsumer<TidalCorrectionByAstronomicalNumberComplexType>, RegionConfigConsumer, Initializable {

    private static final Logger log = LogManager.getLogger();

    private RegionConfig regionConfig = null;
    /**
     * NONE means no attribute is configured; getCorrectionTime then returns 0 for every location
     * and time.
     */
    private AttributeDef attributeDef = AttributeDef.NONE;
    private String attributeId = null;

    @Input
    TimeSeriesArray modelCorrections = null;

    @Input
    TimeSeriesArray modelOutput = null;

    @Output
    TimeSeriesArray output = null;

    @Override
    public boolean extendNonEquidistantInput() {
        return true;
    }

    @Override
    public void init() throws Exception {
        // Without a configured attribute id no lookup is needed, and attributeDef stays NONE.
        if (attributeId == null) {
            return;
        }
        // Requires setRegionConfig to have run before init.
        attributeDef = regionConfig.getAttributeDefs().get(attributeId);
    }

    @Override
    public void calculate() {
        Location locationTidalCorrections = ((FewsTimeSeriesHeader) modelCorrections.getHeader()).getLocation();
        Location locationTidalCorrected = ((FewsTimeSeriesHeader) modelOutput.getHeader()).getLocation();
        // Output times with no matching correction are skipped, so output is written only where a
        // match was found; a NaN model value still produces NaN.
        for (int i = 0; i < modelOutput.size(); i++) {
            long time = modelOutput.getTime(i);
            float value = modelOutput.getValue(i);
            // Each series uses its own location's attribute, so the output and the corrections can
            // have different correction times.
            double astronomicalNumber = AstronomicalNumberFunction.getAstronomicalNumber(time, getCorrectionTime(locationTidalCorrected, time));
            float correction = getCorrection(locationTidalCorrections, astronomicalNumber);
            if (Float.isNaN(correction)) {
                if (log.isDebugEnabled()) {
                    log.debug("It was not possible to find a matching astronomical number for location " + locationTidalCorrected + " at time "
                            + new Date(time) + " and astronomical number:" + astronomicalNumber);
                }
                continue;
            }
            output.put(time, value + correction);
        }
    }

    /**
     * Returns the first correction whose astronomical number equals the given one under exact
     * double comparison, or NaN when none does. The scan is linear, so calculate costs the output
     * size times the corrections size.
     */
    private float getCorrection(Location location, double astronomicalNumber) {
        for (int i = 0; i < modelCorrections.size(); i++) {
            long time = modelCorrections.getTime(i);
            if (astronomicalNumber == AstronomicalNumberFunction.getAstronomicalNumber(time, getCorrectionTime(location, time))) {
                return modelCorrections.getValue(i);
            }
        }
        return Float.NaN;
    }

    private double getCorrectionTime(Location location, long time) {
        double correctionTime = 0;
        if (attributeDef != AttributeDef.NONE) {
            // The attribute is read at the given time, so a time-dependent attribute can give
            // different correction times along the series.
            correctionTime = location.getAttributes(time).getNumber(TaskRunDescriptor.NONE, attributeDef);
        }
        return correctionTime;
    }

    private float getCorrection(double[] astronomicalNumbers, double astronomicalNumber) {
        for (int i = 0; i < astronomicalNumbers.length; i++) {
            if (astronomicalNumbers[i] == astronomicalNumber) {
                return modelCorrections.getValue(i);
            }
        }
        return Float.NaN;
    }

    @Override
    public void setFunctionComplexType(TidalCorrectionByAstronomicalNumberComplexType complexType) throws Exception {
        attributeId = complexType.getCorrectionTimeLocationAttribute();

    }

    @Override
    public void setRegionConfig(RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
    }
}
