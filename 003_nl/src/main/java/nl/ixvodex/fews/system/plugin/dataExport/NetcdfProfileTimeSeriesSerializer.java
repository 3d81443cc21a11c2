/*
 * Writes time series defined on profile (branch) geometries to a NetCDF file laid out as a network
 * of numbered nodes joined by two-node elements. write first gathers the distinct locations and
 * parameters and numbers each distinct node label in the order it is first met, filling the
 * instance maps that every helper reads afterwards. It then defines all dimensions and variables,
 * calls dataFile.create(), and only after that writes times, realizations, node coordinates and
 * names, connections and data values. Node numbers in nodeMap start at 1, while data arrays index
 * nodes by that number minus one.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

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
import nl.ixvodex.util.NetcdfUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.GeometryUtils;
import nl.ixvodex.util.coverage.ProfileGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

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
	private static final Logger log = Logger
			.getLogger(NetcdfProfileTimeSeriesSerializer.class);

	/**
	 * Names of the network dimensions and variables: nodenames is a char matrix of nonodes by
	 * nchar, and connections is an int matrix of noelements by nodesperelement.
	 */
	private static final String NODENAMES_DIM = "nonodes";
	private static final String NODENAMES_NAME = "nodenames";
	private static final String NODENAMES_LEN_NAME = "nchar";
	private static final String CONNECTIONS_DIM = "noelements";
	private static final String CONNECTIONS_NAME = "connections";
	private static final String NODESPERELEM_LEN_NAME = "nodesperelement";

	/**
	 * Labels longer than this are cut off when written to nodenames.
	 */
	private static final int NODENAMES_LEN = 40;
	/**
	 * Each element joins exactly two nodes, a left one and a right one.
	 */
	private static final int NODESPERELEM_LEN = 2;

	/**
	 * Profile geometry per location id, holding only locations whose geometry is a
	 * ProfileGeometry; being a HashMap, its iteration order in writeConnections and
	 * findPointFromGeometries is hash order, not location order.
	 */
	private HashMap<String, ProfileGeometry> profileGeometries = new HashMap<String, ProfileGeometry>();
	/**
	 * Node number to label, with numbers handed out consecutively from 1 and each label stored
	 * once; key order drives the row order of the x, y and nodenames variables.
	 */
	private TreeMap<Integer, String> nodeMap = new TreeMap<Integer, String>(
			new NodeComp());
	/**
	 * First header seen per location id, in order of first appearance; writeData walks branches in
	 * this order.
	 */
	private LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<String, TimeSeriesHeader>();
	private LinkedHashMap<String, TimeSeriesHeader> parameterMap = new LinkedHashMap<String, TimeSeriesHeader>();

	/**
	 * Orders node numbers by their natural Integer order; it is raw, so keys must be Integers or
	 * the casts fail.
	 */
	static class NodeComp implements Comparator {
		public int compare(Object first, Object second) {
			Integer ai = (Integer) first;
			Integer bi = (Integer) second;
			return ai.compareTo(bi);
		}
	}

	/**
	 * Implements actual creation of the netcdf content.
	 */
	@Override
	protected void write(TimeSeriesContent timeSeriesContent)
			throws Exception
    {
		// Distinct forecast times in first-seen order, turned into forecast reference time
		// variables below.
		Set<Long> forecastTimes = new LinkedHashSet<Long>();
		// Collect Locations and Parameters in separate maps
		for (int i = 0, n = timeSeriesContent.getTimeSeriesCount(); i < n; i++) {
			timeSeriesContent.setTimeSeriesIndex(i);
			TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
			// Only the first header per location is kept, so its geometry is the one exported for
			// that branch.
			if (!locationMap.containsKey(header.getLocationId())) {
				locationMap.put(header.getLocationId(), header);
			}
			if (!parameterMap.containsKey(header.getParameterId())) {
				parameterMap.put(header.getParameterId(), header);
			}
			forecastTimes.add(header.getForecastTime());
		}

		// Nothing is defined or written when either map is empty.
		if (locationMap.isEmpty() || parameterMap.isEmpty()) {
			log.error("No locations and/or parameters to export, export to netcdf will be aborted");
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug(" Number of Locations " + locationMap.size() + " ; "
					+ locationMap.keySet());
		}

		if (log.isDebugEnabled()) {
			log.debug(" Number of Parameters " + parameterMap.size() + " ; "
					+ parameterMap.keySet());
		}

		// Snapshot of the keys so branches can be addressed by position.
		String[] locationKeySet = locationMap.keySet().toArray(
				new String[locationMap.size()]);
		// Counter for node numbers; the first new label gets 1. Example: branch A with labels
		// a1,a2,a3 and branch B with a3,b1 give a1=1, a2=2, a3=3, b1=4 and totalConnections = 2 +
		// 1 = 3.
		Integer lastKey = 0;
		int totalConnections = 0;
		Geometry geometry;
		for (int iBranch = 0; iBranch < locationMap.size(); iBranch++) {
			TimeSeriesHeader header = locationMap
					.get(locationKeySet[iBranch]);
			geometry = header.getGeometry();
			if (geometry instanceof ProfileGeometry) {
				ProfileGeometry profGeo = (ProfileGeometry) geometry;
				if (!profileGeometries.containsKey(header.getLocationId())) {
					profileGeometries.put(header.getLocationId(), profGeo);
					// A profile of n points yields n-1 elements, counted even when some of its
					// labels are already known.
					totalConnections += (geometry.size() - 1);
					for (int i = 0; i < geometry.size(); i++) {
						String label = geometry.getLabel(i);
						// A label shared by several branches becomes a single node.
						if (!nodeMap.containsValue(label)) {
							nodeMap.put(lastKey = lastKey + 1, label);
						}
					}
				}
			}
		}

		// Aborts when no location carried a profile geometry.
		if (nodeMap.isEmpty() || profileGeometries.isEmpty()) {
			log.error("No nodes and profiles found for export to netcdf, export will be aborted");
			return;
		}

		int timeCount = getTimeCount(timeSeriesContent);

		// create required units string
		String timeUnitString = NetcdfUtils.createTimeUnitString(timeSeriesContent.getDefaultTimeZone());

		// create time variable
		Dimension timeDimension = NetcdfUtils.createTimeVariable(dataFile, timeCount, timeUnitString);

		long[] forecastTimesArray = LongArrayUtils.unbox(forecastTimes.toArray(new Long[forecastTimes.size()]));

		Map<Long, ForecastReferenceTimeVariableProperties> forecastTimeForecastReferenceTimeVariablePropertiesMap;
		forecastTimeForecastReferenceTimeVariablePropertiesMap = NetcdfUtils.createForecastReferenceTimeVariables(dataFile, forecastTimesArray, timeUnitString);

		boolean ensembles = false;
		// An empty list means no series is an ensemble member, so no realization dimension is
		// made.
		List<Integer> ensembleIndicesList = createEnsembleIndicesList(timeSeriesContent);
		if (!ensembleIndicesList.isEmpty()) {
			ensembles = true;
		}

		// create realization variable if timeSeries contains ensembles
		Dimension realizationDimension = null;
		if (ensembles) {
			realizationDimension = NetcdfUtils.createRealizationVariable(dataFile, ensembleIndicesList.size());
		}

		// create dimensions
		Dimension nonodes = dataFile.addDimension(NODENAMES_DIM, nodeMap.size());
		Dimension nchar = dataFile.addDimension(NODENAMES_LEN_NAME, NODENAMES_LEN);
		Dimension noelements = dataFile.addDimension(CONNECTIONS_DIM, totalConnections);
		Dimension nodesperelem = dataFile.addDimension(NODESPERELEM_LEN_NAME, NODESPERELEM_LEN);

		// The datum of the first location's geometry is used for all node coordinates and the
		// global coordinate system.
		TimeSeriesHeader firstHeader = locationMap.get(locationKeySet[0]);
		GeoDatum geoDatum = firstHeader.getGeometry().getGeoDatum();

		createXYDimensions(geoDatum, nonodes);
		createDimensionForNodenames(nonodes, nchar);
		createDimensionConnections(noelements, nodesperelem);

		float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());

		createProfileDataVariables(timeDimension, realizationDimension, nonodes, forecastTimeForecastReferenceTimeVariablePropertiesMap, missingValue);

		NetcdfUtils.addGlobalAttributes(dataFile, metadata, "CF-1.4", getCoordinateSystem(geoDatum));

		// Ends the definition phase; every write below depends on the variables defined above.
		dataFile.create();

		// fill time and reference time variable(s)
		NetcdfUtils.writeTimeVariableValues(dataFile, timeSeriesContent, timeUnitString);
		NetcdfUtils.writeForecastReferenceTimeVariableValues(dataFile, forecastTimeForecastReferenceTimeVariablePropertiesMap, timeUnitString);

		// Write ensembles if available
		if (ensembles) {
			NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndicesList);
		}

		// Write the grid node data
		writeXYandNodes(nonodes, nchar);

		// Write the connections
		writeConnections(noelements, nodesperelem);

		// write the actual data values
		writeData(timeSeriesContent, nonodes, ensembleIndicesList, missingValue);
	}

	/**
	 * Defines one float variable per parameter over (time, nodes), or (time, realization, nodes)
	 * when the parameter's first header is an ensemble member. It throws IllegalStateException if
	 * such a header appears while no realization dimension was made. The coordinates attribute
	 * points to the reference time variable matching that header's forecast time, when one exists.
	 */
	private void createProfileDataVariables(Dimension timeDimension,
            Dimension realizationDimension, Dimension nodesDimension,
            Map<Long, ForecastReferenceTimeVariableProperties> forecastTimeForecastReferenceTimeVariablePropertiesMap, float missingValue)
    {
		String[] parameterSet = parameterMap.keySet().toArray(new String[parameterMap.size()]);

		for (int iParameter = 0; iParameter < parameterSet.length; iParameter++) {
			TimeSeriesHeader header = parameterMap.get(parameterSet[iParameter]);
			ArrayList<Dimension> dimensions = new ArrayList<Dimension>();
			dimensions.add(timeDimension);
			boolean partOfEnsemble = NetcdfUtils.isPartOfEnsemble(header);
			if (partOfEnsemble) {
				if (realizationDimension == null) {
					throw new IllegalStateException("realizationDimension not initialized.");
				}
				dimensions.add(realizationDimension);
			}

			dimensions.add(nodesDimension);

			String variableName = getVarname(header);
			dataFile.addVariable(variableName, DataType.FLOAT, dimensions);

			// add standard name
			String standardNameString = NetcdfUtils.getStandardNameString(header.getStandardName(), header.getStandardNameModifier());
			if (standardNameString != null && !standardNameString.isEmpty()) {
				dataFile.addVariableAttribute(variableName, "standard_name", standardNameString);
			}
			dataFile.addVariableAttribute(variableName, "long_name", variableName);
			dataFile.addVariableAttribute(variableName, "units",
					header.getUnit());

			dataFile.addVariableAttribute(variableName, "_FillValue", Float.valueOf(missingValue));
			ForecastReferenceTimeVariableProperties forecastReferenceTimeVariableProperties = forecastTimeForecastReferenceTimeVariablePropertiesMap.get(header.getForecastTime());
			if (forecastReferenceTimeVariableProperties != null) {
				String coordinates = forecastReferenceTimeVariableProperties.getForecastReferenceTimeVariableName();
				dataFile.addVariableAttribute(variableName, "coordinates", coordinates);
			}
			String cellMethod = NetcdfUtils.getCellMethod(header);
			if (cellMethod != null && !cellMethod.isEmpty()) {
				dataFile.addVariableAttribute(variableName, "cell_methods", "time: " + cellMethod);
			}
			if (partOfEnsemble) {
				dataFile.addVariableAttribute(variableName, "ensemble", header.getEnsembleId());
			}
		}
	}

	/**
	 * Builds one full in-memory array per parameter and writes it in one call. For each branch it
	 * finds the series for the parameter, location and, with ensembles, the member index, then
	 * reads every content time and scatters the profile values onto global node positions. Cells
	 * no series reaches keep the array's initial zero.
	 */
	private void writeData(TimeSeriesContent timeSeriesContent,
			Dimension nodesDimension, List<Integer> ensembleIndicesList,
            float missingValue) throws IOException
    {
		String[] parameterSet = parameterMap.keySet().toArray(
				new String[parameterMap.size()]);
		String[] locationSet = locationMap.keySet().toArray(
				new String[locationMap.size()]);

		for (int iParameter = 0; iParameter < parameterSet.length; iParameter++) {
			Array array;
			TimeSeriesHeader th = parameterMap.get(parameterSet[iParameter]);
			String parameterId = th.getParameterId();
			// Check for Ensembles
			boolean ensembles = false;
			if (NetcdfUtils.isPartOfEnsemble(th)) {
				ensembles = true;
			}
			if (ensembles) {
				// The realization axis is indexed by position in ensembleIndicesList, not by the
				// member index itself.
				ArrayFloat.D3 ar3D = new ArrayFloat.D3(timeSeriesContent.getContentTimeCount(),
						ensembleIndicesList.size(), nodesDimension.getLength());
				for (int iBranch = 0; iBranch < locationMap.size(); iBranch++) {
					String branchId = locationMap.get(locationSet[iBranch]).getLocationId();
					for (int realizationIndex = 0; realizationIndex < ensembleIndicesList
							.size(); realizationIndex++) {

						int ensembleMemberIndex = ensembleIndicesList
								.get(realizationIndex);

						// Check if timeseries exists
						boolean isTimeSeriesFound = false;
						// The search leaves timeSeriesContent positioned on the matching series,
						// which is what readCoverageValues below reads from.
						for (int i = 0, n = timeSeriesContent
								.getTimeSeriesCount(); i < n; i++) {
							timeSeriesContent.setTimeSeriesIndex(i);
							TimeSeriesHeader header = timeSeriesContent
									.getTimeSeriesHeader();
							if (header.parameterIdEquals(parameterId)
									&& header.locationIdEquals(branchId)
									&& header.getEnsembleMemberIndex() == ensembleMemberIndex) {
								isTimeSeriesFound = true;
								break;
							}
						}

						ProfileGeometry profGeom = profileGeometries.get(branchId);
						float[] values;
						// Skipped when no series matches or the location had no profile geometry.
						if (isTimeSeriesFound && profGeom != null) {
							for (int i = 0, n = timeSeriesContent
									.getContentTimeCount(); i < n; i++) {
								timeSeriesContent.setContentTimeIndex(i);
								// One value per profile point, in the geometry's point order.
								values = new float[profGeom.size()];
								try {
									timeSeriesContent.readCoverageValues(values);
								} catch (IOException e) {
									log.error("Error while reading values for parameter:"
											+ timeSeriesContent.getTimeSeriesHeader().getParameterId());
									throw new RuntimeException(e);
								}
								for (int iPoint = 0; iPoint < profGeom.size(); iPoint++) {
									float value = values[iPoint];
									// NaN values become the fill value declared in the variable's
									// _FillValue attribute.
									if (Float.isNaN(value)) {
										value = missingValue;
									}
									
									String label = profGeom.getLabel(iPoint);
									// A node shared by branches is written by each of them, so the
									// last branch processed wins; -1 means the label is unknown
									// and the value is dropped.
									Integer nodeNr = findNodeFromNodeMap(label);
									if (nodeNr > 0) {
										ar3D.set(i, realizationIndex,
												nodeNr - 1, value);
									}
								}
							}
						}
					}
				}
				array = ar3D;
			} else {
				ArrayFloat.D2 ar2D = new ArrayFloat.D2(
						timeSeriesContent.getContentTimeCount(),
						nodesDimension.getLength());
				for (int iBranch = 0; iBranch < locationMap.size(); iBranch++) {
					String branchId = locationMap.get(locationSet[iBranch]).getLocationId();

					// Check if timeseries exists
					boolean isTimeSeriesFound = false;
					// Same search as the ensemble branch but without a member index, so the first
					// series with this parameter and location is used.
					for (int i = 0, n = timeSeriesContent.getTimeSeriesCount(); i < n; i++) {
						timeSeriesContent.setTimeSeriesIndex(i);
						TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
						if (header.parameterIdEquals(parameterId) && header.locationIdEquals(branchId)) {
							isTimeSeriesFound = true;
							break;
						}
					}

					ProfileGeometry profGeom = profileGeometries.get(branchId);
					float[] values;
					if (isTimeSeriesFound && profGeom != null) {
						for (int i = 0, n = timeSeriesContent.getContentTimeCount(); i < n; i++) {
							timeSeriesContent.setContentTimeIndex(i);
							values = new float[profGeom.size()];
							try {
								timeSeriesContent.readCoverageValues(values);
							} catch (IOException e) {
								log.error("Error while reading values for parameter:"+timeSeriesContent.getTimeSeriesHeader().getParameterId());
								throw new RuntimeException(e);
							}
							for (int iPoint = 0; iPoint < profGeom.size(); iPoint++) {
								float value = values[iPoint];
								if (Float.isNaN(value)) {
									value = missingValue;
								}
								String label = profGeom.getLabel(iPoint);
								// Node number minus one gives the column; example: node 3 goes to
								// column 2.
								Integer nodeNr = findNodeFromNodeMap(label);
								if (nodeNr > 0) {
									ar2D.set(i, nodeNr - 1, value);
								}
							}
						}
					}
				}
				array = ar2D;
			}
			// The name comes from the parameter's first header, matching the name given in
			// createProfileDataVariables.
			String variableName = getVarname(th);
			try {
				dataFile.write(variableName, array);
			} catch (IllegalArgumentException eArg) {
				log.error("Invalid variable name based on CF-conventions: "+ variableName);
				// A name the NetCDF layer rejects is reported as an IOException.
				throw new IOException(eArg);
			} catch (InvalidRangeException e) {
				log.error("Invalid Range for variable with id:" + variableName);
				throw new RuntimeException(e);
			}

		}
	}

	/**
	 * Writes x, y and the label of each node in node-number order; the row counter i advances only
	 * for nodes whose point is found. Coordinates are cast to float before being stored in the
	 * double arrays, and labels are copied up to nchar characters.
	 */
	private void writeXYandNodes(Dimension nonodes, Dimension nchar)
			throws IOException {
		ArrayDouble.D1 xArray = new ArrayDouble.D1(nonodes.getLength());
		ArrayDouble.D1 yArray = new ArrayDouble.D1(nonodes.getLength());
		ArrayChar.D2 nodeNames = new ArrayChar.D2(nonodes.getLength(),
				nchar.getLength());

		Set entrySet = nodeMap.entrySet();
		Iterator iter = entrySet.iterator();
		Index imaX = xArray.getIndex();
		Index imaY = yArray.getIndex();
		Index imaName = nodeNames.getIndex();
		int i = 0;
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>) iter
					.next();
			String label = (String) entry.getValue();
			GeoPoint pt = findPointFromGeometries(label);
			if (pt == null)
				continue;
			float x = (float) pt.getX();
			float y = (float) pt.getY();
			xArray.setDouble(imaX.set(i), x);
			yArray.setDouble(imaY.set(i), y);
			for (int j = 0; j < label.length() && j < nchar.getLength(); j++) {
				nodeNames.setChar(imaName.set(i, j), label.charAt(j));
			}
			i++;
		}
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
	 * Defines the nonodes by nchar character variable that holds one label per node.
	 */
	private void createDimensionForNodenames(Dimension nonodes, Dimension nchar) {
		ArrayList<Dimension> namesDims = new ArrayList<Dimension>();
		namesDims.add(nonodes);
		namesDims.add(nchar);
		dataFile.addVariable(NODENAMES_NAME, DataType.CHAR, namesDims);
		dataFile.addVariableAttribute(NODENAMES_NAME, "long_name",
				"name of the node <branch>_<offset>");
	}

	/**
	 * Defines the y and x coordinate variables on the node dimension, using the datum's units and
	 * name.
	 */
	private void createXYDimensions(GeoDatum geoDatum,
            Dimension nonodes) {
		String units = NetcdfUtils.getCoordinateUnitString(geoDatum);
		NetcdfUtils.createCoordinateVariable(dataFile, "y", nonodes, "projection_y_coordinate", "y coordinate according to " + geoDatum.getName(), units, "Y", 9.96921E36);
		NetcdfUtils.createCoordinateVariable(dataFile, "x", nonodes, "projection_x_coordinate", "x coordinate according to " + geoDatum.getName(), units, "X", 9.96921E36);
	}

	/**
	 * Defines the element-by-two int variable; unset cells carry -999 as fill value.
	 */
	private void createDimensionConnections(Dimension noelements,
            Dimension nodesperelem) {
		ArrayList<Dimension> connDims = new ArrayList<Dimension>();
		connDims.add(noelements);
		connDims.add(nodesperelem);
		dataFile.addVariable(CONNECTIONS_NAME, DataType.INT, connDims);
		dataFile.addVariableAttribute(CONNECTIONS_NAME, "long_name", "Left and right node for each element");
        dataFile.addVariableAttribute(CONNECTIONS_NAME, "_FillValue", Integer.valueOf(-999));
	}

	/**
	 * Fills the connections matrix branch by branch; each geometry reserves size-1 rows starting
	 * at connIndex, matching totalConnections counted in write.
	 */
	private void writeConnections(Dimension noelements,
			Dimension nodesperelem) throws Exception {
		ArrayInt.D2 d = new ArrayInt.D2(noelements.getLength(),
				nodesperelem.getLength());
		int connIndex = 0;
		ProfileGeometry geom;
		for (String branchId : profileGeometries.keySet()) {
			geom = profileGeometries.get(branchId);
			writedataConnections(geom, d, connIndex);
			connIndex += (geom.size() - 1);
		}
	
		dataFile.write(CONNECTIONS_NAME, d);		
	}

	/**
	 * Pairs consecutive known nodes along one profile and writes them from row connIndex on.
	 * Example: labels numbered 1, 2, 3 give rows (1,2) and (2,3). Stored values are 1-based node
	 * numbers, unlike the zero-based columns in writeData. connIndex is a local copy; the caller
	 * advances its own index.
	 */
	private void writedataConnections(ProfileGeometry geom,
			ArrayInt array, int connIndex){
		Integer leftNode = -1;
		Integer rightNode = -1;
		Index ima = array.getIndex();
		int count = 0;
		for (int i = 0; i < geom.size(); i++) {
			String label = geom.getLabel(i);
			Integer nodeNr = findNodeFromNodeMap(label);
			if (nodeNr > 0) {
				// The first known node only becomes the left end; each later one closes an element
				// and then becomes the next left end.
				if (count++ == 0) {
					leftNode = nodeNr;
				} else {
					rightNode = nodeNr;
				}
				if (count >= 2) {
					if ((leftNode > 0) && (rightNode > 0)) {
						array.setInt(ima.set(connIndex, 0), leftNode);
						array.setInt(ima.set(connIndex++, 1), rightNode);
						leftNode = rightNode;
					}
				}
			}
		}
	}

	/**
	 * Linear scan from label to node number, returning -1 when the label is absent; callers test
	 * for a value above zero.
	 */
	private Integer findNodeFromNodeMap(String nodeName) {
		Set entrySet = nodeMap.entrySet();
		Iterator iter = entrySet.iterator();
		while (iter.hasNext()) {
			@SuppressWarnings("unchecked")
			Map.Entry<Integer,String> entry = (Map.Entry<Integer,String>) iter.next();
			if ( ((String) entry.getValue()).equals(nodeName))
				return entry.getKey();
		}
		return -1;
	}

	/**
	 * Returns the point of the first geometry, in hash order, holding this label, or null if none
	 * does; shared labels take their coordinates from whichever branch is met first.
	 */
	private GeoPoint findPointFromGeometries(String nodeName) {
		ProfileGeometry g1;
		for (String branchId : profileGeometries.keySet()) {
			g1 = (ProfileGeometry) profileGeometries.get(branchId);
			for (int i=0;i<g1.size();i++) {
				if (nodeName.equals(g1.getLabel(i))) {
					return GeometryUtils.getPoint(g1, i);
				}
			}
		}
		return null;
	}

}
