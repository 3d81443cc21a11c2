package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.ixvodex.util.NetcdfUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.FileSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import ucar.nc2.NetcdfFileWriteable;

/**
 * Abstract class for Netcdf serializers.
 */

public abstract class NetcdfTimeSeriesAbstractSerializer implements FileSerializer<TimeSeriesContent>,
        MetadataConsumer, PropertiesConsumer, VariableDecoratorConsumer, NetcdfFileWriterPrePostProcessingConsumer {
    /**
     * Set only while write() runs; serialize assigns it and resets it to null afterwards.
     */
    protected NetcdfFileWriteable dataFile = null;
    protected Metadata metadata = null;
    protected VariableDecoratorFunction variableDecoratorFunction = null;
    protected NetcdfFileWriterPrePostProcessingFunction netcdfFileWriterPrePostProcessingFunction = null;
    protected Properties properties = null;

    public void setVariableDecoratorFunction(VariableDecoratorFunction variableDecoratorFunction) {
        this.variableDecoratorFunction = variableDecoratorFunction;
    }

    public void setNetcdfFileWriterPrePostProcessingFunction(NetcdfFileWriterPrePostProcessingFunction netcdfFileWriterPrePostProcessingFunction) {
        this.netcdfFileWriterPrePostProcessingFunction = netcdfFileWriterPrePostProcessingFunction;
    }


    /**
     * @param metadata the metadata object.
     * @see nl.ixvodex.fews.system.plugin.dataExport.MetadataConsumer#setMetadata(Metadata)
     */
    public final void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * @param content the object to be serialized.
     * @param file    the file to serialize the object to.
     * @throws Exception
     * @see nl.ixvodex.util.io.FileSerializer#serialize(Object, java.io.File)
     */
    public final void serialize(final TimeSeriesContent content, final File file) throws Exception {
        if (content == null) {
            throw new IllegalArgumentException("content == null");
        }
        if (file == null) {
            throw new IllegalArgumentException("file == null");
        }

        // preProcess chooses the path actually written; postProcess receives the requested file
        // and runs only if write and close both succeed.
        if (netcdfFileWriterPrePostProcessingFunction != null) {
            File initialFile = netcdfFileWriterPrePostProcessingFunction.preProcess(file);
            dataFile = NetcdfFileWriteable.createNew(initialFile.getPath(), false);
            try {
                write(content);
            } finally {
                // Closed in finally so the file handle is released even when write throws.
                dataFile.close();
                dataFile = null;
            }
            netcdfFileWriterPrePostProcessingFunction.postProcess(file);
        } else {
            dataFile = NetcdfFileWriteable.createNew(file.getPath(), false);
            try {
                write(content);
            } finally {
                dataFile.close();
                dataFile = null;
            }
        }
    }

    protected abstract void write(TimeSeriesContent timeSeriesContent) throws Exception;

    /**
     * A null datum yields "Unknown" instead of failing.
     */
    protected String getCoordinateSystem(final GeoDatum geoDatum) {
        if (geoDatum == null) {
            return "Unknown";
        }
        return geoDatum.getName();
    }

    protected int getTimeCount(final TimeSeriesContent timeSeriesContent) {
        return timeSeriesContent.getContentTimeCount();
    }

    /**
     * The variable name is the parameter id; a null id throws IllegalArgumentException.
     */
    protected String getVarname(final TimeSeriesHeader fewsTimeSeriesHeader) {
        // name of the variable is the parameter id
        final String parameterId = fewsTimeSeriesHeader.getParameterId();
        if (parameterId == null) {
            throw new IllegalArgumentException("parameterId is null.");
        }
        return parameterId;
    }

    /**
     * @param timeSeriesContent the timeSeries collection
     * @return the list of existing (non-missing) realizations (sorted order)
     * @throws Exception new generic general exception.
     */
    protected final List<Integer> createEnsembleIndicesList(final TimeSeriesContent timeSeriesContent) throws Exception {
        // Leaves the content positioned on the last series, so callers must set the series index
        // again before reading.
        final List<TimeSeriesHeader> res = new ArrayList<TimeSeriesHeader>();
        final int n = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < n; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            final TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
            // Only checked when assertions are enabled.
            assert header != null;
            res.add(header);
        }
        return createEnsembleIndicesList(res.toArray(new TimeSeriesHeader[res.size()]));
    }

// ----------------------------------------------------------------------------------
// Utility helper methods for this and derived classes
// ----------------------------------------------------------------------------------

    /**
     * Methods takes an array of time series headers that may be part of an ensemble.
     * and makes a list of the ensemble member numbers (realizations sorted order) of each
     * ensemble, if it is part of an ensemble.
     * <p/>
     * Since the file has a single realization dimension, each
     * ensemble must have exactly the same ensemble member index set. If this is
     * not the case, an exception is thrown to prevent saving an incomplete file.
     *
     * @param timeSeriesHeaders the timeSeriesHeader collection containing time series headers to check
     * @return the set of existing (non-missing) realizations (sorted order)
     * @throws Exception new generic general exception.
     */
    protected final List<Integer> createEnsembleIndicesList(final TimeSeriesHeader[] timeSeriesHeaders) throws Exception {
        // get unique ensembleMember indices per ensemble and put in Map
        final HashMap<String, List<Integer>> variableEnsembleIndicesMap = new HashMap<String, List<Integer>>();
        final int n = timeSeriesHeaders.length;
        for (int i = 0; i < n; i++) {
            final TimeSeriesHeader timeSeriesHeader = timeSeriesHeaders[i];
            final boolean partOfEnsemble = NetcdfUtils.isPartOfEnsemble(timeSeriesHeader);
            if (partOfEnsemble) {
                final int ensembleMemberIndex = timeSeriesHeader.getEnsembleMemberIndex();
                // Members with a negative index are ignored, even when the header belongs to an
                // ensemble.
                if (ensembleMemberIndex >= 0) {
                    final String variableName = getVarname(timeSeriesHeader);
                    // Grouped per variable name, with each member index counted once per variable.
                    if (!variableEnsembleIndicesMap.containsKey(variableName)) {
                        variableEnsembleIndicesMap.put(variableName, new ArrayList<Integer>());
                    }
                    List<Integer> ensembleIndicesList = variableEnsembleIndicesMap.get(variableName);
                    if (!ensembleIndicesList.contains(ensembleMemberIndex)) {
                        ensembleIndicesList.add(ensembleMemberIndex);
                    }
                }
            }
        }
        // Stays empty when no series has a member index of 0 or more, and callers then create no
        // realization dimension.
        List<Integer> sharedEnsembleIndicesList = new ArrayList<Integer>();
        if (!variableEnsembleIndicesMap.isEmpty()) {
            // the sorted ensembleMember indices of each ensemble should match,
            // throw an exception if they don't.
            for (List<Integer> ensembleIndicesList : variableEnsembleIndicesMap.values()) {
                // Sorted first so the order of appearance does not matter, e.g. {2, 0, 1} equals
                // {0, 1, 2}.
                Collections.sort(ensembleIndicesList);
            }
            final List<Integer> firstEnsembleIndicesList = variableEnsembleIndicesMap.values().iterator().next();
            for (List<Integer> ensembleIndicesList : variableEnsembleIndicesMap.values()) {
                // Every variable must have the same member set; {0, 1, 2} against {0, 1} throws
                // instead of writing a file with gaps.
                if (!ensembleIndicesList.equals(firstEnsembleIndicesList)) {
                    throw new Exception("Not all ensemble member indices are the same. " +
                            "For a netcdf-export it is required that all ensembles have exactly the same ensemble member indices.");
                }
            }
            // The returned list is the sorted list held in the map.
            sharedEnsembleIndicesList = firstEnsembleIndicesList;
        }
        return sharedEnsembleIndicesList;
    }

    /**
     * @param properties serializer-properties-object for e.g. user-message-options
     * @see nl.ixvodex.util.PropertiesConsumer
     */
    public void setProperties(final Properties properties) {
        this.properties = properties;
    }

}
