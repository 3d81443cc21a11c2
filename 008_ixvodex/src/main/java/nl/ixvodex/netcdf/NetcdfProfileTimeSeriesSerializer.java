/*
 * Writes profile time series to a NetCDF file as a one-dimensional network: every distinct label
 * in the series' profile geometries becomes a node, and every pair of consecutive points within a
 * profile becomes an element joining two nodes. write gathers the distinct locations, parameters
 * and forecast times and numbers the nodes. It then defines the dimensions and the coordinate,
 * node-name, connection and data variables, calls dataFile.create, and only after that writes
 * values. The node number held in nodeMap ties the parts together: node n is stored at index n-1
 * of the data arrays, coordinate and name rows follow the same ascending number order, and the
 * connections variable stores the numbers themselves.
 */
package nl.ixvodex.netcdf;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.ma2.Array;
import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;

public class NetcdfProfileTimeSeriesSerializer extends NetcdfTimeSeriesAbstractSerializer {
    private static final Logger log = LogManager.getLogger();
    private static final String NODENAMES_DIM = "nonodes";
    private static final String NODENAMES_NAME = "nodenames";
    private static final String NODENAMES_LEN_NAME = "nchar";
    private static final String CONNECTIONS_DIM = "noelements";
    private static final String CONNECTIONS_NAME = "connections";
    private static final String NODESPERELEM_LEN_NAME = "nodesperelement";
    private static final int NODENAMES_LEN = 40;
    private static final int NODESPERELEM_LEN = 2;

    /**
     * Profile geometry per location id; only locations whose geometry is a ProfileGeometry are put
     * here. Its HashMap iteration order decides the order of profile blocks in the connections
     * variable and which profile supplies a shared label's point in findPointFromGeometries.
     */
    private HashMap<String, ProfileGeometry> profileGeometries = new HashMap<String, ProfileGeometry>();
    /**
     * Node number (counting from 1, in the order labels are first met) to node label. Each label
     * appears at most once, since write checks containsValue before adding it.
     */
    private TreeMap<Integer, String> nodeMap = new TreeMap<Integer, String>(new NodeComp());
    /**
     * First header met for each location id, and in parameterMap for each parameter id, kept in
     * first-seen order; later series with the same id add nothing. Both maps are private and never
     * cleared, so their content stays across calls on the same instance.
     */
    private LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<String, TimeSeriesHeader>();
    private LinkedHashMap<String, TimeSeriesHeader> parameterMap = new LinkedHashMap<String, TimeSeriesHeader>();

    /**
     * Orders Integer keys ascending, the same as their natural order; a non-Integer key would fail
     * its cast with ClassCastException.
     */
    static class NodeComp implements Comparator {
        @Override
        public int compare(final Object o, final Object o1) {
            return ((Integer) o).compareTo((Integer) o1);
        }
    }

    /**
     * Runs in two phases tied to dataFile.create: everything before it only defines dimensions,
     * variables and attributes, and everything after it writes values. The early returns, when no
     * locations, parameters, nodes or profiles are found, happen before create is reached.
     */
    @Override
    protected void write(final TimeSeriesContent timeSeriesContent) throws Exception {

        // collect meta data
        final Set<Long> forecastTimes = new LinkedHashSet<Long>();
        // One pass over all series collects the metadata: containsKey keeps the first header per
        // id, and the LinkedHashSet keeps each forecast time once in first-seen order, which is
        // the order handed to the forecast reference time variables.
        final int count = timeSeriesContent.getTimeSeriesCount();
        for (int i = 0; i < count; i++) {
            timeSeriesContent.setTimeSeriesIndex(i);
            final TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
            if (!locationMap.containsKey(header.getLocationId())) {
                locationMap.put(header.getLocationId(), header);
            }
            if (!parameterMap.containsKey(header.getParameterId())) {
                parameterMap.put(header.getParameterId(), header);
            }
            forecastTimes.add(header.getForecastTime());
        }

        if (locationMap.isEmpty() || parameterMap.isEmpty()) {
            log.error("No locations and/or parameters to export, export to netcdf will be aborted");
            return;
        }
        if (log.isDebugEnabled())
            log.debug(" Number of Locations " + locationMap.size() + " ; " + locationMap.keySet());
        if (log.isDebugEnabled())
            log.debug(" Number of Parameters " + parameterMap.size() + " ; " + parameterMap.keySet());
        // build dataset and geometries
        String[] availableLocationIds = locationMap.keySet().toArray(new String[locationMap.size()]);
        int nodeNumber = 0;
        int profileSize = 0;
        TimeSeriesHeader tsHeader;
        // Numbers the nodes over the profile locations in locationMap order. Example: profile P1
        // with labels A, B, C and profile P2 with labels C, D give A=1, B=2, C=3, D=4, so the
        // shared label C becomes a single node. Locations with other geometry types are skipped.
        for (int i = 0; i < locationMap.size(); i++) {
            tsHeader = locationMap.get(availableLocationIds[i]);
            Geometry geometry = tsHeader.getGeometry();
            if (geometry instanceof ProfileGeometry) {
                ProfileGeometry profileGeometry = (ProfileGeometry) geometry;
                if (!profileGeometries.containsKey(tsHeader.getLocationId())) {
                    profileGeometries.put(tsHeader.getLocationId(), profileGeometry);
                    // A profile of n points has n-1 segments, so P1 and P2 above add 2 + 1 = 3
                    // elements; writeConnections advances its row offset by the same amount, so
                    // the two must stay in step.
                    profileSize += geometry.size() - 1;
                    for (int size = 0; size < geometry.size(); size++) {
                        String nodeName = geometry.getLabel(size);
                        if (!nodeMap.containsValue(nodeName)) {
                            nodeNumber++;
                            nodeMap.put(nodeNumber, nodeName);
                        }
                    }
                }
            }
        }
        // Without at least one profile node there is nothing to lay out along the nonodes
        // dimension, so the export stops here.
        if (nodeMap.isEmpty() || profileGeometries.isEmpty()) {
            log.error("No nodes and profiles found for export to netcdf, export will be aborted");
            return;
        }

        final int timeSize = getTimeCount(timeSeriesContent);
        final String timeUnit = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());
        final Dimension timeDimension = NetcdfUtils.createTimeVariable(dataFile, timeSize, timeUnit);
        final long[] forecastTimesArray = LongArrayUtils.unbox(forecastTimes.toArray(new Long[forecastTimes.size()]));
        // One forecast reference time variable per distinct forecast time;
        // createProfileDataVariables later looks up each parameter's variable by its header's
        // forecast time.
        final Map<Long, ForecastReferenceTimeVariableProperties> forecastTimeVariables = NetcdfUtils
                .createForecastReferenceTimeVariables(dataFile, forecastTimesArray, timeUnit);

        boolean isPartOfEnsemble = false;
        Dimension realizationDimension = null;
        // A non-empty list of ensemble member indices adds a realization dimension sized to the
        // number of members, placed between time and nodes in each ensemble data variable.
        final List<Integer> ensembleMemberIndices = createEnsembleIndicesList(timeSeriesContent);
        if (!ensembleMemberIndices.isEmpty())
            isPartOfEnsemble = true;

        if (isPartOfEnsemble)
            realizationDimension = NetcdfUtils.createRealizationVariable(dataFile, ensembleMemberIndices.size());

        // nonodes has one entry per numbered node, nchar fixes 40 characters per node name,
        // noelements holds the summed segment count and nodesperelement the left and right node of
        // each segment.
        Dimension nonodesDim = dataFile.addDimension(NODENAMES_DIM, nodeMap.size());
        Dimension nodeNamesDim = dataFile.addDimension(NODENAMES_LEN_NAME, NODENAMES_LEN);
        Dimension nonoElems = dataFile.addDimension(CONNECTIONS_DIM, profileSize);
        Dimension nodesperelemDim = dataFile.addDimension(NODESPERELEM_LEN_NAME, NODESPERELEM_LEN);

        // write the variables
        final GeoDatum geoDatum = locationMap.get(availableLocationIds[0]).getGeometry().getGeoDatum();
        // The geo datum comes from the first location's geometry and serves every node; coordinate
        // variables run along nonodes, with lat/lon only when the includeLatLonCoordinates
        // property is true.
        boolean includeLatLonCoordinates = properties.getBool("includeLatLonCoordinates", false);
        NetcdfUtils.createCoordinateVariables(dataFile, geoDatum, nonodesDim, includeLatLonCoordinates, false);
        createDimensionForNodenames(nonodesDim, nodeNamesDim);
        createDimensionConnections(nonoElems, nodesperelemDim);

        final float fillValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent
                .getDefaultMissingValue());
        createProfileDataVariables(timeDimension, realizationDimension, nonodesDim, forecastTimeVariables, fillValue);

        NetcdfUtils.addGlobalAttributes(dataFile, metadata, "CF-1.4", getCoordinateSystem(geoDatum));

        // Ends define mode: every dimension, variable and attribute must be added before this
        // line, and every write must come after it.
        dataFile.create();

        // write the data
        NetcdfUtils.writeTimeVariableValues(dataFile, timeSeriesContent, timeUnit);
        NetcdfUtils.writeForecastReferenceTimeVariableValues(dataFile, forecastTimeVariables, timeUnit);

        if (isPartOfEnsemble)
            NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleMemberIndices);

        // Node coordinates and names, then connections, then one data array per parameter; all
        // three read the nodeMap and profileGeometries built above.
        writeCoordinateVariablesAndNodes(nonodesDim, nodeNamesDim, includeLatLonCoordinates);
        writeConnections(nonoElems, nodesperelemDim);
        writeData(timeSeriesContent, nonodesDim, ensembleMemberIndices, fillValue);
    }

    /**
     * Defines one FLOAT variable per distinct parameter, shaped (time, nodes) or, for an ensemble
     * header, (time, realization, nodes), so the one nonodes axis carries every profile.
     * Attributes come from the parameter's first header: standard_name and cell_methods only when
     * non-empty, long_name set to the variable name, units, the fill value, a coordinates link to
     * the matching forecast reference time variable, and the ensemble id for ensemble parameters.
     */
    private void createProfileDataVariables(final Dimension timeDimension, final Dimension realizationDimension,
            final Dimension nonoDimension, final Map<Long, ForecastReferenceTimeVariableProperties> forecastTimeVariables,
            final float fillValue) {
        // put dimensions for each parameter
        String[] availableParameterIds = parameterMap.keySet().toArray(new String[parameterMap.size()]);
        for (int i = 0; i < availableParameterIds.length; i++) {
            final TimeSeriesHeader header = parameterMap.get(availableParameterIds[i]);
            final ArrayList<Dimension> dimensions = new ArrayList<Dimension>();
            dimensions.add(timeDimension);

            final boolean isPartOfEnsemble = NetcdfUtils.isPartOfEnsemble(header);
            if (isPartOfEnsemble) {
                // realizationDimension is null when createEnsembleIndicesList returned no indices;
                // an ensemble header then has no dimension to use, so definition stops with
                // IllegalStateException.
                if (realizationDimension == null)
                    throw new IllegalStateException("realizationDimension not initialized.");
                dimensions.add(realizationDimension);
            }

            dimensions.add(nonoDimension);

            final String varname = getVarname(header);
            dataFile.addVariable(varname, DataType.FLOAT, dimensions);

            final String standardName = NetcdfUtils
                    .getStandardNameString(header.getStandardName(), header.getStandardNameModifier());
            if (standardName != null && !standardName.isEmpty())
                dataFile.addVariableAttribute(varname, "standard_name", standardName);
            dataFile.addVariableAttribute(varname, "long_name", varname);

            dataFile.addVariableAttribute(varname, "units", header.getUnit());
            dataFile.addVariableAttribute(varname, "_FillValue", fillValue);
            // When the header's forecast time has no entry in the map, no coordinates attribute is
            // written.
            final ForecastReferenceTimeVariableProperties refTimeVariableProperties = forecastTimeVariables.get(header
                    .getForecastTime());
            if (refTimeVariableProperties != null) {
                final String forecastReferenceTimeVariableName = refTimeVariableProperties
                        .getForecastReferenceTimeVariableName();
                dataFile.addVariableAttribute(varname, "coordinates", forecastReferenceTimeVariableName);
            }

            final String cellMethod = NetcdfUtils.getCellMethod(header);
            if (cellMethod != null && !cellMethod.isEmpty())
                dataFile.addVariableAttribute(varname, "cell_methods", "time: " + cellMethod);

            if (isPartOfEnsemble) {
                dataFile.addVariableAttribute(varname, "ensemble", header.getEnsembleId());
            }
        }
    }

    /**
     * Builds each parameter's whole array in memory and writes it with one dataFile.write call.
     * For each location (and ensemble member) it searches all series for the match; a match leaves
     * timeSeriesContent positioned on that series, which readCoverageValues then reads per time
     * step. Values go to index nodeIndex-1 of the node axis, so a node shared by two profiles
     * holds the value of the later location in locationMap order. Node cells no series reaches are
     * not set here.
     */
    private void writeData(final TimeSeriesContent timeSeriesContent, final Dimension nonodesDim,
            final List<Integer> ensembleMemberIndices, final float fillValue) throws IOException {
        String[] availablePramaterIds = parameterMap.keySet().toArray(new String[parameterMap.size()]);
        String[] availableLocationIds = locationMap.keySet().toArray(new String[locationMap.size()]);
        TimeSeriesHeader parameterHeader;
        for (int p = 0; p < availablePramaterIds.length; p++) {
            parameterHeader = parameterMap.get(availablePramaterIds[p]);
            String currentParameterId = parameterHeader.getParameterId();
            boolean isPartOfEnsembleSet = false;
            if (NetcdfUtils.isPartOfEnsemble(parameterHeader))
                isPartOfEnsembleSet = true;

            Array data = null;
            // Ensemble parameters get a 3-D array indexed (time, em, node), where em is the
            // position in ensembleMemberIndices, not the member index itself.
            if (isPartOfEnsembleSet) {
                data = new ArrayFloat.D3(timeSeriesContent.getContentTimeCount(), ensembleMemberIndices.size(),
                        nonodesDim.getLength());
                for (int l = 0; l < locationMap.size(); l++) {
                    String currentLocationId = locationMap.get(availableLocationIds[l]).getLocationId();
                    for (int em = 0; em < ensembleMemberIndices.size(); em++) {
                        int ensembleMemberIndex = ensembleMemberIndices.get(em);
                        // find index of timeseries
                        boolean ensembleMemberIndexFound = false;
                        // Linear search for the series with this parameter, location and member
                        // index, repeated for every location and member. The break keeps
                        // timeSeriesContent on the found series for the reads below.
                        for (int s = 0, count2 = timeSeriesContent.getTimeSeriesCount(); s < count2; s++) {
                            timeSeriesContent.setTimeSeriesIndex(s);
                            TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
                            if (header.parameterIdEquals(currentParameterId)
                                    && header.locationIdEquals(currentLocationId)
                                    && header.getEnsembleMemberIndex() == ensembleMemberIndex) {
                                ensembleMemberIndexFound = true;
                                break;
                            }
                        }
                        final ProfileGeometry profileGeometry = profileGeometries.get(currentLocationId);

                        // A missing series or a location without profile geometry leaves this
                        // slice of the array untouched.
                        if (ensembleMemberIndexFound && profileGeometry != null) {
                            // copy values and add to data array
                            for (int t = 0, timeCount = timeSeriesContent.getContentTimeCount(); t < timeCount; t++) {
                                timeSeriesContent.setContentTimeIndex(t);
                                // One value per profile point, read in the geometry's point order
                                // so values[g] belongs to label g.
                                final float[] values = new float[profileGeometry.size()];
                                try {
                                    timeSeriesContent.readCoverageValues(values);
                                } catch (IOException e) {
                                    log.error("Error while reading values for parameter:"
                                            + timeSeriesContent.getTimeSeriesHeader().getParameterId());
                                    throw new RuntimeException(e);
                                }
                                String label;

                                for (int g = 0; g < profileGeometry.size(); g++) {
                                    float value = values[g];
                                    // NaN marks a missing value and is stored as the fill value
                                    // also declared in the variable's _FillValue attribute.
                                    if (Float.isNaN(value))
                                        value = fillValue;
                                    label = profileGeometry.getLabel(g);
                                    // findNodeFromNodeMap returns a node number from 1, or -1 for
                                    // an unknown label; node 3 goes to index 2, and -1 is skipped.
                                    Integer nodeIndex = findNodeFromNodeMap(label);
                                    if (nodeIndex > 0) {
                                        ((ArrayFloat.D3) data).set(t, em, (nodeIndex -1), value);
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Non-ensemble parameters use a 2-D (time, node) array and the same search without
                // the member condition, taking the first series that matches parameter and
                // location.
                data = new ArrayFloat.D2(timeSeriesContent.getContentTimeCount(), nonodesDim.getLength());
                for (int l = 0; l < locationMap.size(); l++) {
                    String currentLocationId = locationMap.get(availableLocationIds[l]).getLocationId();
                    // find index of timeseries
                    boolean seriesFound = false;
                    for (int s = 0, count2 = timeSeriesContent.getTimeSeriesCount(); s < count2; s++) {
                        timeSeriesContent.setTimeSeriesIndex(s);
                        TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
                        if (header.parameterIdEquals(currentParameterId) && header.locationIdEquals(currentLocationId)) {
                            seriesFound = true;
                            break;
                        }
                    }
                    ProfileGeometry profileGeometry = profileGeometries.get(currentLocationId);

                    if (seriesFound && profileGeometry != null) {
                        // copy values and add to data array
                        for (int t = 0, timeCount = timeSeriesContent.getContentTimeCount(); t < timeCount; t++) {
                            timeSeriesContent.setContentTimeIndex(t);
                            final float[] values = new float[profileGeometry.size()];
                            try {
                                timeSeriesContent.readCoverageValues(values);
                            } catch (IOException e) {
                                log.error("Error while reading values for parameter:"
                                        + timeSeriesContent.getTimeSeriesHeader().getParameterId());
                                throw new RuntimeException(e);
                            }
                            String label;
                            for (int g = 0; g < profileGeometry.size(); g++) {
                                float value = values[g];
                                if (Float.isNaN(value))
                                    value = fillValue;
                                label = profileGeometry.getLabel(g);
                                Integer nodeIndex = findNodeFromNodeMap(label);
                                if (nodeIndex > 0) {
                                    ((ArrayFloat.D2) data).set(t, (nodeIndex - 1), value);
                                }
                            }
                        }
                    }
                }
            }
            final String varName = getVarname(parameterHeader);
            // An IllegalArgumentException from the write is reported as a CF-invalid variable name
            // and rethrown as IOException; an InvalidRangeException is rethrown unchecked.
            try {
                dataFile.write(varName, data);
            } catch (IllegalArgumentException e) {
                log.error("Invalid variable name based on CF-conventions: " + varName);
                throw new IOException(e);
            } catch (InvalidRangeException e) {
                log.error("Invalid Range for variable with id:" + varName);
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Fills x, y, optional lat/lon and the char node names in ascending node number order, so row
     * next normally equals node number minus one, matching the data arrays and the 1-based numbers
     * in connections. Coordinates come from the first profile geometry carrying the label. When
     * lat/lon are not wanted they get zero-length arrays and null indexes that are never written.
     */
    private void writeCoordinateVariablesAndNodes(Dimension nonodesDim, Dimension nodeNamesDim,
            boolean includeLatLonCoordinates) throws IOException {
        ArrayDouble.D1 x = new ArrayDouble.D1(nonodesDim.getLength());
        ArrayDouble.D1 y = new ArrayDouble.D1(nonodesDim.getLength());
        ArrayDouble.D1 lat = includeLatLonCoordinates ? new ArrayDouble.D1(nonodesDim.getLength())
                : new ArrayDouble.D1(0);
        ArrayDouble.D1 lon = includeLatLonCoordinates ? new ArrayDouble.D1(nonodesDim.getLength())
                : new ArrayDouble.D1(0);
        ArrayChar.D2 nodenames = new ArrayChar.D2((nonodesDim.getLength()), (nodeNamesDim.getLength()));

        Iterator<Map.Entry<Integer, String>> it = nodeMap.entrySet().iterator();
        int next = 0;
        Index xIndex = x.getIndex();
        Index yIndex = y.getIndex();
        Index latIndex = (includeLatLonCoordinates ? lat.getIndex() : null);
        Index lonIndex = (includeLatLonCoordinates ? lon.getIndex() : null);
        Index nodenamesIndex = nodenames.getIndex();

        while (it.hasNext()) {
            Map.Entry<Integer, String> pairs = (Map.Entry<Integer, String>) it.next();
            String nodeName = pairs.getValue();
            GeoPoint pt = findPointFromGeometries(nodeName);
            // A label without a point is skipped and next does not advance, so every later node
            // moves up one row and no longer matches its node number.
            if (pt == null)
                continue;

            x.setDouble(xIndex.set(next), pt.getX());
            y.setDouble(yIndex.set(next), pt.getY());

            if (includeLatLonCoordinates){
                lat.set(latIndex.set(next), pt.getLatitude());
                lon.set(lonIndex.set(next), pt.getLongitude());
            }
            
            // A row holds NODENAMES_LEN (40) chars, so a longer name is cut to that length. A
            // shorter name leaves the rest of its row unset.
            for (int i = 0; i < nodeName.length() && i < NODENAMES_LEN; i++) {
                nodenames.setChar(nodenamesIndex.set(next, i), nodeName.charAt(i));
            }
            next++;
        }

        // These writes come after dataFile.create, and each name must match a variable defined
        // before it.
        try {
            dataFile.write("nodenames", nodenames);
            dataFile.write("y", y);
            dataFile.write("x", x);
            if (includeLatLonCoordinates){
                dataFile.write("lat", lat);
                dataFile.write("lon", lon);
            }
        } catch (InvalidRangeException e) {
            log.error("Invalid Range for XY/node variable");
            throw new RuntimeException(e);
        }
    }

    /**
     * Defines the char variable nodenames as a (nonodes, nchar) matrix, one fixed-width row per
     * node.
     */
    private void createDimensionForNodenames(Dimension nonodesDim, Dimension nodeNamesDim) {
        final ArrayList<Dimension> dimensions = new ArrayList<Dimension>();
        dimensions.add(nonodesDim);
        dimensions.add(nodeNamesDim);

        dataFile.addVariable(NODENAMES_NAME, DataType.CHAR, dimensions);
        dataFile.addVariableAttribute(NODENAMES_NAME, "long_name", "name of the node <branch>_<offset>");
    }

    /**
     * Defines connections as a (noelements, 2) int matrix; column 0 holds the left node number,
     * column 1 the right, and -999 is declared as its fill value.
     */
    private void createDimensionConnections(Dimension noOfElements, Dimension nodesPerElem) {
        final ArrayList<Dimension> dimensions = new ArrayList<Dimension>();
        dimensions.add(noOfElements);
        dimensions.add(nodesPerElem);

        dataFile.addVariable(CONNECTIONS_NAME, DataType.INT, dimensions);
        dataFile.addVariableAttribute(CONNECTIONS_NAME, "long_name", "Left and right node for each element");
        dataFile.addVariableAttribute(CONNECTIONS_NAME, "_FillValue", -999);
    }

    /**
     * Gives each profile a block of size-1 consecutive rows from the running offset, in
     * profileGeometries iteration order. Example: a 3-point profile first and a 2-point profile
     * second fill rows 0-1 and row 2, exactly the 3 rows that write reserved.
     */
    private void writeConnections(Dimension noOfElements, Dimension nodesPerElem) throws Exception {
        ArrayInt.D2 connections = new ArrayInt.D2((noOfElements.getLength()), (nodesPerElem.getLength()));
        int nodeIndex = 0;
        for (String location : profileGeometries.keySet()) {
            ProfileGeometry geometry = profileGeometries.get(location);
            writedataConnections(geometry, (ArrayInt) connections, nodeIndex);
            nodeIndex += geometry.size() - 1;
        }
        dataFile.write(CONNECTIONS_NAME, connections);
    }

    /**
     * Walks the profile's labels and joins each found node to the previous found node, writing one
     * row per pair from row nodeIndex on; nodeIndex here is a row offset, not a node number.
     * Example: labels A, B, C with numbers 1, 2, 3 and offset 0 give row 0 = (1, 2) and row 1 =
     * (2, 3). A label absent from nodeMap gives -1 and is passed over, joining its neighbours
     * directly and leaving the block a row short.
     */
    private void writedataConnections(ProfileGeometry geometry, ArrayInt connections, int nodeIndex) {
        Integer left = -1;
        Integer right = -1;
        Index connectionIndex = connections.getIndex();
        int count = 0;
        int elementsIndex = nodeIndex;
        for (int g = 0; g < geometry.size(); g++) {
            String label = geometry.getLabel(g);
            Integer index = findNodeFromNodeMap(label);
            if (index > 0) {
                if (count == 0) {
                    left = index;
                    count++;
                } else {
                    right = index;
                    count++;
                    if (count >= 2 && left > 0 && right > 0) {
                        connections.setInt(connectionIndex.set(elementsIndex, 0), left);
                        connections.setInt(connectionIndex.set(elementsIndex, 1), right);
                        // The right node becomes the left node of the next segment, chaining the
                        // profile point by point.
                        left = right;
                        elementsIndex++;
                    }
                }
            }
        }
    }

    /**
     * Reverse lookup by linear scan over nodeMap, returning the label's node number (from 1) or -1
     * when absent; callers test for a value above 0.
     */
    private Integer findNodeFromNodeMap(String nodeName) {
        for (Map.Entry<Integer, String> values : nodeMap.entrySet()) {
            if (values.getValue().equals(nodeName)) {
                return values.getKey();
            }
        }
        return -1;
    }

    /**
     * Returns the point of the first geometry, in profileGeometries iteration order, that has a
     * point with this label, or null when none has; a label shared between profiles takes its
     * coordinates from whichever comes first.
     */
    private GeoPoint findPointFromGeometries(String nodeName) {
        for (String key : profileGeometries.keySet()) {
            ProfileGeometry geometry = profileGeometries.get(key);
            for (int i = 0, n = geometry.size(); i < n; i++) {
                if (nodeName.equals(geometry.getLabel(i)))
                    return GeometryUtils.getPoint(geometry, i);
            }
        }
        return null;
    }
}
