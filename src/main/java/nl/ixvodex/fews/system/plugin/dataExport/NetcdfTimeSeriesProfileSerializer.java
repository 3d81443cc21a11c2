/*
 * Exports profile time series to a netCDF file as a node network. Each profile geometry
 * contributes labelled nodes with x/y coordinates, consecutive nodes are joined into two-node
 * connection elements, and every parameter becomes a time-by-node array. write collects unique
 * locations and parameters, numbers the distinct node labels from 1 upward in nodeMap, and defines
 * dimensions and variables. It then calls dataFile.create, and only after that writes time,
 * coordinates, names, connections and data. The fields are filled by write and read by the write
 * helpers, so those helpers depend on write having run first.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

import ucar.ma2.ArrayChar;
import ucar.ma2.ArrayDouble;
import ucar.ma2.ArrayFloat;
import ucar.ma2.ArrayInt;
import ucar.ma2.DataType;
import ucar.ma2.Index;
import ucar.ma2.InvalidRangeException;
import ucar.nc2.Dimension;

public class NetcdfTimeSeriesProfileSerializer extends NetcdfTimeSeriesAbstractSerializer {
    private final static Logger log = Logger.getLogger(NetcdfTimeSeriesProfileSerializer.class);

    private static final String NODENAMES_DIM = "nonodes";        
    private static final String NODENAMES_NAME = "nodenames";    
    private static final String NODENAMES_LEN_NAME = "nchar";
    private static final String CONNECTIONS_DIM = "noelements";
    private static final String CONNECTIONS_NAME = "connections";
    private static final String NODESPERELEM_LEN_NAME = "nodesperelement";

    private static final int NODENAMES_LEN = 40;
    /**
     * Each connection element holds exactly a left and a right node number.
     */
    private static final int NODESPERELEM_LEN = 2;

    /**
     * Profile geometry per location id; it is filled in write and iterated in its own HashMap
     * order by writeConnections and findPointFromGeometries.
     */
    private HashMap<String, ProfileGeometry> profileGeometries = new HashMap<String, ProfileGeometry>();
    /**
     * Maps a 1-based node number to a node label. Numbers are assigned in first-seen order and
     * each label appears once, so a node shared by several profiles gets a single number.
     */
    private TreeMap<Integer, String> nodeMap = new TreeMap<Integer, String>(new NodeComp());
    /**
     * First header seen for each location id, kept in the order locations first occur in the
     * content; this order drives branch iteration in write and writeData.
     */
    private LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<String, TimeSeriesHeader>();

    /**
     * Orders node numbers ascending, the same as Integer natural order, so nodeMap iterates from
     * node 1 upward.
     */
    class NodeComp implements Comparator {
        @Override
        public int compare(Object a, Object b) {
        	Integer aInt = (Integer) a;
        	Integer bInt = (Integer) b;
            return aInt.compareTo(bInt);            
        }
    }

    @Override
    String getExportType() {
        return "NETCDF-CF_PROFILE";
    }

    /**
     * The netCDF define phase (dimensions, variables, attributes) must finish before
     * dataFile.create, and every dataFile.write call comes after it.
     */
    @Override
    protected void write(TimeSeriesContent timeSeriesContent) throws Exception {
       	{
       		int n = timeSeriesContent.getTimeSeriesCount();
       		for (int i = 0; i < n; i++) {
       		    timeSeriesContent.setTimeSeriesIndex(i);
       			TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
				// Only the first header for each location and each parameter is kept, so later
				// series with the same id do not replace it.
				if (!locationMap.containsKey(header.getLocationId()))
				    locationMap.put(header.getLocationId(), header);
				if (!parameterMap.containsKey(header.getParameterId()))
				    parameterMap.put(header.getParameterId(), header);
			}
   		}

        // With no series at all, nothing is defined or created and the method returns early.
        if (locationMap.size() <= 0 || parameterMap.size() <= 0) {
            log.error("No locations and/or parameters to export, export to netcdf will be aborted");
            return;
        }
        if (log.isDebugEnabled())
            log.debug(" Number of Locations " + locationMap.size() + " ; " + locationMap.keySet());
        if (log.isDebugEnabled())
            log.debug(" Number of Parameters " + parameterMap.size() + " ; " + parameterMap.keySet());

        String[] locationKeySet = locationMap.keySet().toArray(new String[locationMap.size()]);

        // Node numbers start at 1 because lastKey is pre-incremented. findNodeFromNodeMap uses -1
        // for not found, and the data writers subtract 1 to get the array column.
        Integer lastKey = 0;
        int totalConnections = 0;
        for (int iBranch = 0; iBranch < locationMap.size(); iBranch++) {
        	TimeSeriesHeader header = locationMap.get(locationKeySet[iBranch]);
            Geometry geometry = header.getGeometry();
            // Locations whose geometry is not a ProfileGeometry contribute no nodes and no
            // connections.
            if (geometry instanceof ProfileGeometry) {
                ProfileGeometry profGeo = (ProfileGeometry) geometry;
                // Add profile to branch list, this list is used for the Connections array
                // This is assumed to be created per node that is a part of a profile.
                // So place all nodes for all profiles on the list
                if (!profileGeometries.containsKey(header.getLocationId())) {
                    profileGeometries.put(header.getLocationId(), profGeo);
                    // Connections are created between all Nodes for a profile. So reserve for possible number of objects
                    totalConnections += geometry.size() - 1;
                    for (int i = 0; i < geometry.size(); i++) {
                        String label = geometry.getLabel(i);
                        // Add nodename to Map
                        if (!nodeMap.containsValue(label)) {
                            nodeMap.put(++lastKey, label);
                        }
                    }
                }
            }
        }

        // Aborts when no profile or no node was collected, before any dimension is defined.
        if (nodeMap.size() <= 0 || profileGeometries.size() <= 0) {
            log.error("No nodes and profiles found for export to netcdf, export will be aborted");
            return;
        }

        timeDim = createTimeVariable(timeSeriesContent);

        // First create the the dimensions
        Dimension nonodes = dataFile.addDimension(NODENAMES_DIM, nodeMap.size());    // No of nodes (num(nodenames))
        Dimension nchar = dataFile.addDimension(NODENAMES_LEN_NAME, NODENAMES_LEN); // Nodenamelength (len(nodenames))
        Dimension noelements = dataFile.addDimension(CONNECTIONS_DIM, totalConnections);  // No of elements (connections)
        Dimension nodesperelem = dataFile.addDimension(NODESPERELEM_LEN_NAME, NODESPERELEM_LEN); // 2 (nodes per element)

        // Fetch the datum based on first geometry. All output will be in this datum!
        TimeSeriesHeader header = locationMap.get(locationKeySet[0]);
        // The datum of the first collected location fixes the coordinate units for all x and y
        // values.
        GeoDatum geoDatum = header.getGeometry().getGeoDatum();

        // Then Create all the variable dimensions
        createXYDimensions(geoDatum, nonodes);
        createDimensionForNodenames(nonodes, nchar);
        createDimensionConnections(noelements, nodesperelem);

        // save all parameter arrays into a temporary map
        LinkedHashMap<String, ArrayDouble.D2> dataMap = new LinkedHashMap<String, ArrayDouble.D2>();
        // Fills dataMap with one array per parameter id; writeData looks arrays up by parameter id
        // and skips parameters with no entry.
        createVariablesForParameters(timeSeriesContent, nonodes, dataMap);

        // Fill the attributes of dataFile with the one last global attribute CF
        addGlobalAttributes(geoDatum);

        // EXECUTE!! create the file
        dataFile.create();

        // Write the time dimension
        writeTimeDimension(timeSeriesContent);

        // Write the XY and nodes array data
        writeXYandNodes(nonodes, nchar);

        // Write the connections array data
        writeConnections(noelements, nodesperelem);

        // write dataMap
        writeData(timeSeriesContent, dataMap);
    }

    /**
     * For each parameter, fills its time-by-node array from every profile location and writes it
     * once after all locations are processed. Column nodeNr-1 places each profile point at its
     * node, so a node shared by several profiles ends up with the value from the last location
     * processed.
     */
    private void writeData(TimeSeriesContent timeSeriesContent, LinkedHashMap<String, ArrayDouble.D2> dataMap) throws IOException {
        String[] parameterSet = parameterMap.keySet().toArray(new String[parameterMap.size()]);
        String[] locationSet = locationMap.keySet().toArray(new String[locationMap.size()]);

        for (int iParameter = 0; iParameter < parameterSet.length; iParameter++) {
        	String parameter = parameterMap.get(parameterSet[iParameter]).getParameterId();
            ArrayDouble.D2 d2 = dataMap.get(parameter);
            String varName = "";
            if (d2 != null) {
                for (int iBranch = 0; iBranch < locationMap.size(); iBranch++) {
                	String branchId = locationMap.get(locationSet[iBranch]).getLocationId();
                	boolean isTimeSeriesFound = false;
                	boolean isCurrentParameter = true;
                	int n = timeSeriesContent.getTimeSeriesCount();
                	// Finds the first series with this parameter and location. The break leaves
                	// the content positioned on that series, which the readCoverageValues call
                	// below relies on.
                	for (int i = 0; i < n; i++) {
                	    timeSeriesContent.setTimeSeriesIndex(i);
            			TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
            			if (header.parameterIdEquals(parameter) && header.locationIdEquals(branchId)) {
                    		// varName comes from the matched header and is kept across locations,
                    		// so the array is written under the name of the last match.
                    		varName = getVarname(header);
                    		isTimeSeriesFound = true;
                    		isCurrentParameter = header.parameterIdEquals(parameter);
                    		break;
                    	}
                	}
                	// Locations without a profile geometry add nothing to the array.
                	ProfileGeometry profGeo = profileGeometries.get(branchId); 
                	if (profGeo == null)
                	    continue;
            		if (isTimeSeriesFound) {
                        int n1 = timeSeriesContent.getContentTimeCount();
                        for (int i = 0; i < n1; i++) {
            			    timeSeriesContent.setContentTimeIndex(i);
                            // Holds one value per profile point, read for the current content time
                            // index.
                            float[] values = new float[profGeo.size()];
                            try {                        
                                timeSeriesContent.readCoverageValues(values);
                            } catch (IOException e) {
                                log.error("Error while reading values for parameter:" + timeSeriesContent.getTimeSeriesHeader().getParameterId());
                                throw new RuntimeException(e);
                            }
                            for (int iPoint = 0; iPoint < profGeo.size(); iPoint++) {
                                double value = values[iPoint];
                                // NaN values are stored as the content's default missing value.
                                if (Double.isNaN(value))
                                    value = timeSeriesContent.getDefaultMissingValue();
                                // Now find node number for this label
                                Integer nodeNr = findNodeFromNodeMap(profGeo.getLabel(iPoint));
                                if (nodeNr > 0)
                                    d2.set(i, nodeNr - 1, value);  // In array the numbers start from 0...
                            }
                        }
            		}
            		// no data found for parameter-location, fill array with MV
            		else if (isCurrentParameter) {
                        int n1 = timeSeriesContent.getContentTimeCount();
                        for (int i = 0; i < n1; i++) {
                            for (int iPoint = 0; iPoint < profGeo.size(); iPoint++) {
                                // Now find node number for this label
                                Integer nodeNr = findNodeFromNodeMap(profGeo.getLabel(iPoint));
                                if (nodeNr > 0)
                                    d2.set(i, nodeNr - 1, timeSeriesContent.getDefaultMissingValue());  // In array the numbers start from 0...
                            }
                        }
            		}
                }
                // An IllegalArgumentException from the write, logged as a name not valid under CF,
                // is rethrown as IOException; a range error becomes an unchecked exception.
                try {
                    dataFile.write(varName, d2);
                } catch (IllegalArgumentException eArg) {
                    log.error("Invalid variable name based on CF-conventions: " + varName);
                    throw new IOException(eArg);
                } catch (InvalidRangeException e) {
                    log.error("Invalid Range for variable with id:" + varName);
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Writes coordinates and names row by row in ascending node number, so row i holds node i+1 as
     * used by the connections and data columns. The point for each label is taken from the first
     * profile containing it, in HashMap order.
     */
    private void writeXYandNodes(Dimension nonodes, Dimension nchar) throws IOException {
        ArrayFloat.D1 xArray = new ArrayFloat.D1(nonodes.getLength());    // Array of for the XCoordinates
        ArrayFloat.D1 yArray = new ArrayFloat.D1(nonodes.getLength());    // Array of for the YCoordinates
        ArrayChar.D2 nodeNames = new ArrayChar.D2(nonodes.getLength(), nchar.getLength());    // 2D Array of ArrayChar Strings for NodeNames

        Set entrySet = nodeMap.entrySet();
        Iterator iter = entrySet.iterator();

        // Fill Coordinate array's x and y and nodenames based on profile geometries
        Index imaX = xArray.getIndex();
        Index imaY = yArray.getIndex();
        Index imaName = nodeNames.getIndex();
        int i = 0;
        while (iter.hasNext()) {
        	Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>)iter.next();
        	// The label is used to look up its point and is copied into the name row cut to nchar
        	// (40) characters; a 45-character label keeps its first 40.
        	String label = entry.getValue();
            GeoPoint pt = findPointFromGeometries(label);
            // The row counter i advances only for labels that have a point.
            if (pt == null) {
                continue;
            }
            // Fill x and y variable array
            float x = (float) pt.getX();
            float y = (float) pt.getY();
            xArray.setFloat(imaX.set(i), x);
            yArray.setFloat(imaY.set(i), y);

            // Fill name char array
            for (int j = 0; j < Math.min(label.length(), nchar.getLength()); j++)
                nodeNames.setChar(imaName.set(i, j), label.charAt(j));
            i++;
        }

        // These writes come after dataFile.create and use the variable names defined in
        // createXYDimensions and createDimensionForNodenames.
        try {
            dataFile.write(NODENAMES_NAME, nodeNames);
            dataFile.write("y", yArray);
            dataFile.write("x", xArray);
        } catch (InvalidRangeException e) {
            log.error("Invalid Range for XY/node variable");
            throw new RuntimeException(e);
        }
    }

    /**
     * Defines nodenames as a char matrix of nonodes rows by nchar columns, one fixed-width name
     * per node.
     */
    private void createDimensionForNodenames(Dimension nonodes, Dimension nchar) {
        ArrayList<Dimension> namesDims = new ArrayList<Dimension>();
        namesDims.add(nonodes);
        namesDims.add(nchar);
        dataFile.addVariable(NODENAMES_NAME, DataType.CHAR, namesDims);
        dataFile.addVariableAttribute(NODENAMES_NAME, "long_name", "name of the node <branch>_<offset>");
    }

    /**
     * Defines float x and y variables along the node dimension with CF projection-coordinate
     * attributes; both units come from the same datum.
     */
    private void createXYDimensions(GeoDatum geoDatum, Dimension nonodes) {
        ArrayList<Dimension> xDims = new ArrayList<Dimension>();
        xDims.add(nonodes);
        ArrayList<Dimension> yDims = new ArrayList<Dimension>();
        yDims.add(nonodes);

        dataFile.addVariable("y", DataType.FLOAT, yDims);
        dataFile.addVariable("x", DataType.FLOAT, xDims);

        dataFile.addVariableAttribute("y", "standard_name", "projection_y_coordinate");
        dataFile.addVariableAttribute("x", "standard_name", "projection_x_coordinate");

        dataFile.addVariableAttribute("x", "long_name", "x coordinate in local grid");
        dataFile.addVariableAttribute("y", "long_name", "y coordinate in local grid");

        yUnit = getCoordinateUnit(geoDatum);
        xUnit = getCoordinateUnit(geoDatum);
        dataFile.addVariableAttribute("y", "units", yUnit);
        dataFile.addVariableAttribute("x", "units", xUnit);

        dataFile.addVariableAttribute("y", "axis", "Y");
        dataFile.addVariableAttribute("x", "axis", "X");

        dataFile.addVariableAttribute("y", "_FillValue", Float.valueOf(9.96921E36F));
        dataFile.addVariableAttribute("x", "_FillValue", Float.valueOf(9.96921E36F));

    }

    /**
     * Defines connections as an int matrix of element rows by two columns holding 1-based node
     * numbers, with -999 as the declared fill value.
     */
    private void createDimensionConnections(Dimension noelements, Dimension nodesperelem) {
        ArrayList<Dimension> connDims = new ArrayList<Dimension>();
        connDims.add(noelements);
        connDims.add(nodesperelem);
        dataFile.addVariable(CONNECTIONS_NAME, DataType.INT, connDims);
        dataFile.addVariableAttribute(CONNECTIONS_NAME, "long_name", "Left and right node for each element");
        dataFile.addVariableAttribute(CONNECTIONS_NAME, "_FillValue", Integer.valueOf(-999));
    }

    /**
     * Each profile gets a block of size-1 rows starting at connIndex, and the blocks follow the
     * HashMap order of profileGeometries. Example: profiles of 3 then 4 points fill rows 0-1 and
     * then rows 2-4.
     */
    private void writeConnections(Dimension noelements, Dimension nodesperelem) {
        ArrayInt.D2 d = new ArrayInt.D2(noelements.getLength(), nodesperelem.getLength());
        int connIndex = 0;
        for (String branchId :profileGeometries.keySet()) {
        	ProfileGeometry profGeo = profileGeometries.get(branchId);
            writedataConnections(profGeo, d, connIndex);

            connIndex += profGeo.size() - 1; // for each node add connections, last node does not have connection info
        }
        try {
            dataFile.write(CONNECTIONS_NAME, d);
        } catch (IOException e) {
            log.error("ERROR writing Array of Int");
            throw new RuntimeException(e);
        } catch (InvalidRangeException e) {
            log.error("Invalid Range for connections variable");
            throw new RuntimeException(e);
        }
    }

    /**
     * Joins consecutive points whose labels resolve to a node. The first one found becomes the
     * left node, and each later one is paired with the previous one and then becomes the new left.
     * Labels A, B, C numbered 1, 2, 3 give rows (1,2) and (2,3). connIndex is a local copy, so the
     * caller advances its own index separately.
     */
    private void writedataConnections(ProfileGeometry geometry, ArrayInt array, int connIndex) {

        Integer leftNode = -1;
        Integer rightNode = -1;
        Index ima = array.getIndex();
        int count = 0;
        for (int i = 0; i < geometry.size(); i++) {
            String label = geometry.getLabel(i);
            Integer nodeNr = findNodeFromNodeMap(label);
            // Unresolved labels are skipped, so the pair bridges over them and the block uses
            // fewer rows.
            if (nodeNr <= 0) // node no found skip!
                continue;
            if (count == 0)
                leftNode = nodeNr;
            else
                rightNode = nodeNr;
            count++;
            if (count >= 2 && leftNode > 0 && rightNode > 0) {
                // fill the array get from the general connections array this particular lement that has the two
                // vertical nodes first column = left
                array.setInt(ima.set(connIndex, 0), leftNode);
                array.setInt(ima.set(connIndex, 1), rightNode);
                leftNode = rightNode;
                connIndex++;
            }
        }
    }

    /**
     * Linear search over nodeMap values; it returns the 1-based node number, or -1 when the label
     * is absent, so callers test for > 0.
     */
    private Integer findNodeFromNodeMap(String nodeName) {
        Set entrySet = nodeMap.entrySet();
        Iterator iter = entrySet.iterator();
        while (iter.hasNext()) {
			Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>)iter.next();
            if (entry.getValue().equals(nodeName))
                return entry.getKey();
        }
        return -1;
    }

    /**
     * Returns the point from the first profile, in HashMap order, that has this label, or null if
     * none does.
     */
    private GeoPoint findPointFromGeometries(String nodeName) {
    	
		for (String branchId :profileGeometries.keySet()) {
			ProfileGeometry profGeo = profileGeometries.get(branchId);
			for (int i = 0; i < profGeo.size(); i++) {
		        if (nodeName.equals(profGeo.getLabel(i)))
		            return profGeo.getPoint(i);
			}
		}
    	return null;
	}
}
