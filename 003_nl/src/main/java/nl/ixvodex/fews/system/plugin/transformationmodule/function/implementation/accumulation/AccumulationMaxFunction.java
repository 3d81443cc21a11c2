/*
 * Writes a running maximum of the input into the output, so each time step holds the largest
 * reliable, non-NaN value seen so far. The running maximum is kept in fields, so it carries over
 * if calculate is called again on the same instance. For scalars each output gets the current
 * maximum, which is NaN until the first valid value. For coverages the maximum is kept per cell,
 * and a missing input grid repeats the last maximum grid. Leading output steps before the first
 * input grid are filled with NaN grids after the loop. Other series types are only logged as
 * errors.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.accumulation;

import java.util.Arrays;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AccumulationMaxFunction implements Calculation
{
    private static final Logger log = LogManager.getLogger();
    @Input
    TimeSeriesArray input = null;

    @Output
    TimeSeriesArray output = null;

    /**
     * Boxed so it can be passed through floatValue and compared directly; it holds NaN until the
     * first reliable value.
     */
    private Float max = Float.NaN;
    /**
     * Allocated from the first non-null input grid, sized to its cell count, and then updated in
     * place per cell.
     */
    private float[] maxValues = null;
    private Geometry geometry = null;

    @Override
    public void calculate() throws Exception
    {
        TransformationModuleUtils.validateScalarsOrGrids(input, output);


        if (input.getType().equals(TimeSeriesArray.Type.SCALAR))
        {
            for (int i = 0; i < input.size(); i++)
            {
                // The first valid value seeds the maximum, because a comparison against NaN is
                // always false.
                if (Float.isNaN(max) && input.isValueReliable(i) && !Float.isNaN(input.getValue(i)))
                {
                    max = input.getValue(i);
                }
                if (!Float.isNaN(input.getValue(i)) && input.isValueReliable(i) && input.getValue(i) > max)
                {
                    max = input.getValue(i);
                }
                output.setValue(i, max.floatValue());
                output.setFlag(i, (byte) 0);
            }
        }
        else if (input.getType().equals(TimeSeriesArray.Type.COVERAGE))
        {
            for (int i = 0; i < input.size(); i++)
            {
                Coverage coverage = input.getCoverage(i);

                // A missing grid repeats the previous maximum grid; before any grid has been seen,
                // that output step is left empty for the fill loop below.
                if (coverage == null)
                {
                    if (maxValues != null)
                    {
                        output.setValue(i, maxValues, geometry);
                        output.flush();
                    }
                }
                else
                {
                    if (maxValues == null)
                    {
                        maxValues = new float[coverage.getGeometry().size()];
                        Arrays.fill(maxValues, Float.NaN);
                    }
                    if (geometry == null)
                    {
                        geometry = coverage.getGeometry();
                    }

                    float[] values = new float[geometry.size()];

                    coverage.read(values);
                    // NaN inputs never lower or replace a cell's maximum, and a cell that is still
                    // NaN takes the first non-NaN value it gets.
                    for (int k = 0; maxValues.length > k; k++)
                    {
                        if (Float.isNaN(maxValues[k]) && !Float.isNaN(values[k]) )
                        {
                            maxValues[k] = values[k];
                        }
                        else if (!Float.isNaN(values[k]) && values[k] > maxValues[k])
                        {
                            maxValues[k] = values[k];
                        }
                    }
                    output.setValue(i, maxValues, geometry);
                    output.flush();
                }
            }

            if (geometry == null)
            {
                return; //all input grids were missing, so output should be empty too.
            }

            final float[] values = new float[geometry.size()];
            Arrays.fill(values, Float.NaN);

            //Fill up the leading timesteps without output with NaN grids
            for (int i = 0; input.size() > i && output.getCoverage(i) == null; i++)
            {
                output.setValue(i, values, geometry);
                output.flush();
            }
        }
        else
        {
            log.error("Time series type {} is not supported in accumulation max transformation", input.getType());
        }
    }
}
