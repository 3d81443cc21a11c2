/*
 * Copies one input time series into the output, limited to the output header's view period, with
 * separate switches that skip flags, properties, comments, flag sources or flag source columns.
 * calculate picks a path from the output time step. A regular output is filled index by index,
 * assuming input and output share the same layout. An irregular output either takes the whole
 * input in one putAll, when no switch is on, or is merged time by time. setFunctionComplexType
 * must run before calculate, because every path reads the skip switches from the configuration it
 * stores.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge;

import nl.ixvodex.fews.castor.MergeCopyComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CopyFunction implements Calculation, FunctionComplexTypeConsumer<MergeCopyComplexType>,
                                      RegionConfigConsumer, TaskRunDescriptorConsumer {
    private final static Logger log = LogManager.getLogger();
    /**
     * Holds the five skip switches; it stays null until setFunctionComplexType runs, and calculate
     * reads it with no null check.
     */
    private MergeCopyComplexType mergeCopyComplexType = null;

    @Input
    TimeSeriesArray<?> input = null;
    @Output
    TimeSeriesArray<?> output = null;

    @Override
    public void setRegionConfig(RegionConfig regionConfig) {
        // not needed
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        // not needed
    }

    @Override
    public void calculate() throws Exception {
        // With an empty input the output is left exactly as it was.
        if(input.isEmpty()) {
            return;
        }
        // True only when none of the five skip switches is set; it is consulted only on the
        // irregular path.
        boolean canCopyAll = !mergeCopyComplexType.getSkipFlags() &&
            !mergeCopyComplexType.getSkipProperties() &&
            !mergeCopyComplexType.getSkipComments() &&
            !mergeCopyComplexType.getSkipFlagSources() &&
            !mergeCopyComplexType.getSkipFlagsSourceColumns();
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)output.getHeader();
        if(output.getHeader().getTimeStep().isRegular()) {
            setOutputFieldsForRegularTimes(input, header);
        } else {
            // This shortcut copies every input time, without the view period check that both loops
            // apply.
            if(canCopyAll) {
                // nothing is skipped, copy everything at once
                output.putAll(input);
                return;
            }
            setOutputFieldsForIrregularTimes(input, header);
        }
    }

    /**
     * Assuming the same time series layout.
     */
    private void setOutputFieldsForRegularTimes(TimeSeriesArray<?> input,
                                                FewsTimeSeriesHeader header) {
        // Input index i is written to output index i, so this is only correct when both series
        // have the same start time and step; times outside the header's view period leave their
        // output slot untouched.
        for(int i = 0; i < input.size(); i++) {
            if(header.getViewPeriod().contains(input.getTime(i))) {
                output.setValue(i, input.getValue(i));
                if(!mergeCopyComplexType.getSkipFlags()) {
                    output.setFlag(i, input.getFlag(i));
                }
                if(!mergeCopyComplexType.getSkipProperties()) {
                    output.setProperties(i, input.getProperties(i));
                }
                if(!mergeCopyComplexType.getSkipComments()) {
                    output.setComment(i, input.getComment(i));
                }
                if(!mergeCopyComplexType.getSkipFlagSources()) {
                    output.setFlagSource(i, input.getFlagSource(i));
                }
                if(!mergeCopyComplexType.getSkipFlagsSourceColumns()) {
                    // Every flag source column the input reports is copied at the same index; the
                    // loop variable is a byte, matching the column parameter type.
                    for (byte col = 0; col < input.getFlagSourceColumnCount(); col++) {
                        output.setColumnFlagSource(i, col, input.getColumnFlagSource(i, col));
                    }
                }
            }
        }
    }

    /**
     * Merge the input TA into the output TA and set the TA's properties.
     */
    private void setOutputFieldsForIrregularTimes(TimeSeriesArray<?> input,
                                                  FewsTimeSeriesHeader header) {
        for(int i = 0; i < input.size(); i++) {
            Period viewPeriod = header.getViewPeriod();
            long time = input.getTime(i);
            if(viewPeriod.contains(time)) {
                // put inserts the time into the output if it is not there yet, so output and input
                // indices can differ.
                output.put(time, input.getValue(i));
                // The output index is looked up after the put, so flags, properties, comments and
                // flag sources land at the slot that now holds this time.
                int index = output.indexOfTime(time);
                if(!mergeCopyComplexType.getSkipFlags()) {
                    output.setFlag(index, input.getFlag(i));
                }
                if(!mergeCopyComplexType.getSkipProperties()) {
                    output.setProperties(index, input.getProperties(i));
                }
                if(!mergeCopyComplexType.getSkipComments()) {
                    output.setComment(index, input.getComment(i));
                }
                if(!mergeCopyComplexType.getSkipFlagSources()) {
                    output.setFlagSource(index, input.getFlagSource(i));
                }
                if(!mergeCopyComplexType.getSkipFlagsSourceColumns()) {
                    for (byte col = 0; col < input.getFlagSourceColumnCount(); col++) {
                        output.setColumnFlagSource(index, col, input.getColumnFlagSource(i, col));
                    }
                }
            }
        }
    }

    @Override
    public void setFunctionComplexType(MergeCopyComplexType type) throws Exception {
        mergeCopyComplexType = type;
    }
}
