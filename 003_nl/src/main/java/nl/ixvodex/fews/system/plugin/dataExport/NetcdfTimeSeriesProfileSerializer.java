/*
 * Exports profile time series to NetCDF as a node network. Each location with a ProfileGeometry is
 * a branch, its labelled points become numbered nodes, and each pair of neighbouring points
 * becomes a two-node connection. Each parameter becomes one variable of values per time, optional
 * realization, and node. write keeps the first header per location and per parameter, numbers the
 * nodes and registers the profiles, defines dimensions and variables, calls dataFile.create(),
 * then writes time, realization, coordinates, names, connections and data. profileGeometries,
 * nodeMap and locationMap are filled by write and read by all the writers and lookups; write does
 * not reset them.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nl.ixvodex.fews.system.plugin.dataImport.NetcdfUtils;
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

public class NetcdfTimeSeriesProfileSerializer extends NetcdfTimeSeriesAbstractSerializer {
	private static final Logger log = Logger.getLogger(NetcdfTimeSeriesProfileSerializer.class);

	@Override
	String getExportType() {
		return "NETCDF-CF_PROFILE";
	}

	private static final String NODENAMES_DIM = "nonodes";
	private static final String NODENAMES_NAME = "nodenames";
	private static final String NODENAMES_LEN_NAME = "nchar";
	private static final String CONNECTIONS_DIM = "noelements";
	private static final String CONNECTIONS_NAME = "connections";
	private static final String NODESPERELEM_LEN_NAME = "nodesperelement";
	private static final int NODENAMES_LEN = 40;
	private static final int NODESPERELEM_LEN = 2;
	
	

	/**
	 * Profile geometry per location id, registered once per location; writeConnections and
	 * findPointFromGeometries both walk it in HashMap order.
	 */
	private HashMap<String, ProfileGeometry> profileGeometries = new HashMap<String, ProfileGeometry>();
	/**
	 * Node number to label, numbered from 1 in order of first appearance across profiles, so a
	 * label shared by several profiles is one node; the ascending keys set the row order of x, y
	 * and nodenames.
	 */
	private TreeMap<Integer, String> nodeMap = new TreeMap<Integer, String>(new NodeComp());
	/**
	 * First header seen per location id, in insertion order, which fixes the order branches are
	 * processed and which location supplies the geo datum.
	 */
	private LinkedHashMap<String, TimeSeriesHeader> locationMap = new LinkedHashMap<String, TimeSeriesHeader>();

	/**
	 * Comparator class for sorting the nodeMap.
     */
	class NodeComp implements Comparator {
		@Override
		public int compare(Object a, Object b)
		{
			Integer aInt = (Integer)a;
			Integer bInt = (Integer)b;
			return aInt.compareTo(bInt);
		}
	}

	@Override
	protected void write(final TimeSeriesContent timeSeriesContent) throws Exception {
		int totalConnections = 0;
		Dimension realizationDimension = null;
		// Needed for ascending list of node IDs
		Integer lastKey = 0;
		ProfileGeometry profGeo;
		TimeSeriesHeader header;
		TimeSeriesHeader firstHeader;
		Geometry geometry;

		// Get all the available header data so we could do a netcdf export
		final int n = timeSeriesContent.getTimeSeriesCount();
		for (int i = 0; i < n; i++) {
			timeSeriesContent.setTimeSeriesIndex(i);
			final TimeSeriesHeader timeSeriesHeader = timeSeriesContent.getTimeSeriesHeader();
			if (!locationMap.containsKey(timeSeriesHeader.getLocationId()))
				locationMap.put(timeSeriesHeader.getLocationId(), timeSeriesHeader);
			// Keyed by parameter id; the first header per parameter later decides whether that
			// parameter's variable gets a realization axis.
			if (!parameterMap.containsKey(timeSeriesHeader.getParameterId()))
				parameterMap.put(timeSeriesHeader.getParameterId(), timeSeriesHeader);
		}
		
		// Returning here adds no definitions and does not call create().
		if (locationMap.size() <= 0 || parameterMap.size() <= 0) {
			log.error("No locations and/or parameters to export, export to netcdf will be aborted");
			return;
		}

		if (log.isDebugEnabled())
			log.debug(" Number of Locations " + locationMap.size() + " ; " + locationMap.keySet() );
		if (log.isDebugEnabled())
			log.debug(" Number of Parameters " + parameterMap.size() + " ; " + parameterMap.keySet() );

		String[] locationKeySet = (String[])locationMap.keySet().toArray(new String[locationMap.size()]);
		
		for (int iBranch=0;  iBranch<locationMap.size(); iBranch++) {
			header = (TimeSeriesHeader)locationMap.get(locationKeySet[iBranch]);
			geometry = header.getGeometry();
			
			// Register the profile geometry of each location once
			if (geometry instanceof ProfileGeometry) {
				profGeo = (ProfileGeometry)geometry;
				
				if (!profileGeometries.containsKey(header.getLocationId())) {
					profileGeometries.put(header.getLocationId(), profGeo);
					// Adding all nodes and connections found
					totalConnections += geometry.size() - 1;

					for (int i = 0; i < geometry.size(); i++) {
						final String label = geometry.getLabel(i);
						// containsValue scans all labels, so a label already numbered by an
						// earlier profile keeps its first number.
						if (!nodeMap.containsValue(label))
							nodeMap.put(lastKey += 1, label);
					}
				}
			}
		}
		
		if (nodeMap.size() <= 0 || profileGeometries.size() <= 0) {
			log.error("No nodes and profiles found for export to netcdf, export will be aborted");
			return;
        }

		timeDim = createTimeVariable(timeSeriesContent);
		
		boolean ensembles = false;
        final List<Integer> ensembleIndicesList = createEnsembleIndicesList(timeSeriesContent);
		if (!ensembleIndicesList.isEmpty()) {
			ensembles = true;
		}

		if (ensembles) {
        	realizationDimension = NetcdfUtils.createRealizationVariable(dataFile, ensembleIndicesList.size());
        }

		// Creating the dimensions and variables to store the nodes and connections 
		final Dimension nonodes = dataFile.addDimension(NODENAMES_DIM, nodeMap.size());
		final Dimension nchar = dataFile.addDimension(NODENAMES_LEN_NAME, NODENAMES_LEN);
		final Dimension noelements = dataFile.addDimension(CONNECTIONS_DIM, totalConnections);
		final Dimension nodesperelem = dataFile.addDimension(NODESPERELEM_LEN_NAME, NODESPERELEM_LEN);
		
		// retrieve the geodatum of the first available geometry
		firstHeader = (TimeSeriesHeader)locationMap.get(locationKeySet[0]);
		final GeoDatum geoDatum = firstHeader.getGeometry().getGeoDatum();
		
		createXYDimensions(geoDatum, nonodes);
		createDimensionForNodenames(nonodes, nchar);
		createDimensionConnections(noelements, nodesperelem);

		// Derived from the content's default missing value; writeData also uses it to pre-fill
		// arrays and replace NaN values.
		final float missingValue = NetcdfUtils.getFillValueForWritingDataVariable(timeSeriesContent.getDefaultMissingValue());
		// Creating the timeseries variables
		createProfileDataVariables(timeSeriesContent, realizationDimension, nonodes, missingValue);

		final String coordinateSystem = getCoordinateSystem(geoDatum);
		NetcdfUtils.createGlobalAttributesCF1_4(dataFile, getExportType(), coordinateSystem);
		
		// Leaves define mode; everything below only writes values into the variables defined
		// above.
		dataFile.create();
		
		writeTimeVariableValues(timeSeriesContent);
		
		if (ensembles) {
        	NetcdfUtils.writeRealizationVariableValues(dataFile, ensembleIndicesList);
        }

		writeXYandNodes(nonodes, nchar);
		writeConnections(noelements, nodesperelem);
		writeData(timeSeriesContent, nonodes, ensembleIndicesList, missingValue);

	}

	/**
	 * Builds one array per parameter, pre-filled with missingValue, and places each branch's
	 * coverage values at its node columns. Nodes without data keep the fill. A node shared by
	 * several branches ends with the value of the last branch in locationMap order.
	 */
	private void writeData(TimeSeriesContent timeSeriesContent, Dimension nodesDimension, List<Integer> ensembleIndicesList, float missingValue) throws java.io.IOException {
		Array array = null;
		String variableName = null;
		TimeSeriesHeader timeSeriesHeader = null;
		String parameterId;
		ProfileGeometry profileGeometry;
		int contentTimeCount;
		String branchId;
		float value;
		
		final String[] parameterSet = parameterMap.keySet().toArray(new String[parameterMap.size()]);
		final String[] locationSet = locationMap.keySet().toArray(new String[locationMap.size()]);
		
		for (int iParameter=0; iParameter<parameterSet.length; iParameter++) {
			timeSeriesHeader = (TimeSeriesHeader)parameterMap.get(parameterSet[iParameter]);
			parameterId = timeSeriesHeader.getParameterId();
			
			boolean ensembles = false;
			// Only the first header stored for the parameter decides between the time x
			// realization x node and the time x node layout.
			if (NetcdfUtils.isPartOfEnsemble(timeSeriesHeader)) {
				ensembles = true;
            }
			
			if (ensembles) {
				final ArrayFloat.D3 array3D = new ArrayFloat.D3(timeSeriesContent.getContentTimeCount(), ensembleIndicesList.size(), 
	                    										   nodesDimension.getLength());
				
				// Pre-filling marks every node, member and time that no series covers as missing.
				Arrays.fill((float[]) array3D.getStorage(), missingValue);
				for (int iBranch=0; iBranch<locationMap.size(); iBranch++) {
					branchId = ((TimeSeriesHeader)locationMap.get(locationSet[iBranch])).getLocationId();
					
					for (int realizationIndex = 0; realizationIndex < ensembleIndicesList.size(); realizationIndex++) {
						final int ensembleMemberIndex = ensembleIndicesList.get(realizationIndex);
						boolean isTimeSeriesFound = false;
						
						final int n = timeSeriesContent.getTimeSeriesCount();
						// The break leaves timeSeriesContent positioned at the matching series,
						// and readCoverageValues below depends on that position.
						for (int i = 0; i < n; ++i) {
							timeSeriesContent.setTimeSeriesIndex(i);
							final TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
		
							if (header.parameterIdEquals(parameterId) && header.locationIdEquals(branchId) && 
									header.getEnsembleMemberIndex() == ensembleMemberIndex) {
								isTimeSeriesFound = true;
								break;
							}
						}
						profileGeometry = (ProfileGeometry)((ProfileGeometry)profileGeometries.get(branchId));
						if (isTimeSeriesFound && profileGeometry != null) {
							contentTimeCount = timeSeriesContent.getContentTimeCount();
							for (int i = 0; i < contentTimeCount; ++i) {
								timeSeriesContent.setContentTimeIndex(i);
                    			// The buffer has one slot per profile point; readCoverageValues
                    			// fills it for the series selected above and the time index just
                    			// set.
                    			final float[] values = new float[profileGeometry.size()];
                    			try {
                        			timeSeriesContent.readCoverageValues(values);
								} catch (final IOException ioe) {
									log.error("Error while reading values for parameter:" + timeSeriesContent.getTimeSeriesHeader().getParameterId());
									throw new RuntimeException(ioe);
								}
								for (int iPoint=0; iPoint<profileGeometry.size(); iPoint++) {
									value = values[iPoint];
									if (Float.isNaN(value)) {
										value = missingValue;
									}
									final Integer nodeNr = findNodeFromNodeMap(profileGeometry.getLabel(iPoint));
									// -1 means the label has no node and the value is dropped;
									// node numbers start at 1, so column nodeNr-1 is used.
									if (nodeNr > 0) {
										array3D.set(i, realizationIndex, nodeNr-1, value);
                                    }
								} // for
							} // for
						}
					}
				}
				array = array3D;
			} else {
				final ArrayFloat.D2 array2D = new ArrayFloat.D2(timeSeriesContent.getContentTimeCount(), 
                        										   nodesDimension.getLength());
				Arrays.fill((float[]) array2D.getStorage(), missingValue);
				for (int iBranch = 0; iBranch < locationMap.size(); ++iBranch) {
					branchId = ((TimeSeriesHeader)locationMap.get(locationSet[iBranch])).getLocationId();

					boolean isTimeSeriesFound = false;
					final int n = timeSeriesContent.getTimeSeriesCount();
					for (int i = 0; i < n; ++i) {
						timeSeriesContent.setTimeSeriesIndex(i);
						final TimeSeriesHeader header = timeSeriesContent.getTimeSeriesHeader();
						// Without an ensemble check, the first series with matching parameter and
						// location is used, whatever its member index.
						if (header.parameterIdEquals(parameterId) && header.locationIdEquals(branchId)) {
							isTimeSeriesFound = true;
							break;
						}
					}
					
					profileGeometry = (ProfileGeometry)profileGeometries.get(branchId);
		
					if (isTimeSeriesFound && profileGeometry != null) {
						contentTimeCount = timeSeriesContent.getContentTimeCount();
						for (int i = 0; i < contentTimeCount; ++i) {
							timeSeriesContent.setContentTimeIndex(i);
							final float[] values = new float[profileGeometry.size()];
							try {
								timeSeriesContent.readCoverageValues(values);
							} catch (final IOException ioe) {
								log.error("Error while reading values for parameter:" + timeSeriesContent.getTimeSeriesHeader().getParameterId());
								throw new RuntimeException(ioe);
							}
							for (int iPoint=0; iPoint<profileGeometry.size(); ++iPoint) {
								value = values[iPoint];
								if (Float.isNaN(value)) {
									value = missingValue;
								}
								final Integer nodeNr = findNodeFromNodeMap(profileGeometry.getLabel(iPoint));
								if (nodeNr > 0) {
									array2D.set(i, nodeNr - 1, value);
                                }
							} // for iPoint
						} // for content time count
					}
				}
				array = array2D;
			}
			
			variableName = getVarname(timeSeriesHeader);
			
			// A name rejected by the writer is rethrown as IOException, and a shape mismatch as
			// RuntimeException, after logging the name.
			try {
				dataFile.write(variableName, array);
			} catch (IllegalArgumentException eArg) {
				log.error("Invalid variable name based on CF-conventions: " + variableName);
				throw new IOException(eArg);
	        } catch (InvalidRangeException e) {
	        	log.error("Invalid Range for variable with id:"+ variableName);
				throw new RuntimeException(e);
			}
			
		} // for iParameter
		
	} // writeData()

	/**
	 * Fills x, y and names row by row in ascending node number; the row counter i advances only
	 * when a point is found for the label.
	 */
	private void writeXYandNodes(final Dimension nonodes, final Dimension nchar) throws java.io.IOException {
		final ArrayDouble.D1 xArray = new ArrayDouble.D1(nonodes.getLength());
		final ArrayDouble.D1 yArray = new ArrayDouble.D1(nonodes.getLength());
		final ArrayChar.D2 nodeNames = new ArrayChar.D2(nonodes.getLength(), nchar.getLength());
		
		final Set entrySet = nodeMap.entrySet();
		final Iterator iter = entrySet.iterator();
		final Index imaX = xArray.getIndex();
		final Index imaY = yArray.getIndex();
		final Index imaName = nodeNames.getIndex();
		int i = 0;
		while ( iter.hasNext() ){
			final Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>)iter.next();
			final String label = entry.getValue();
			final GeoPoint pt = findPointFromGeometries(label);
			if (pt == null) {
				continue;
            }
			final double x = pt.getX();
			final double y = pt.getY();
			xArray.setDouble(imaX.set(i), x);
			yArray.setDouble(imaY.set(i), y);

			// Names longer than nchar are cut: a 45-character label keeps its first 40 characters,
			// and shorter labels leave the rest of the row unset.
			for (int j = 0; j < Math.min(label.length(), nchar.getLength()); j++) {
				nodeNames.setChar(imaName.set(i, j), label.charAt(j));
            }
			++i;
		}
		
		try {
        	dataFile.write(NODENAMES_NAME, nodeNames);
        	dataFile.write("y", yArray);
        	dataFile.write("x", xArray);
        } catch (final InvalidRangeException e) {
        	log.error("Invalid Range for XY/node variable");
			throw new RuntimeException(e);
        }
	}

	private void createDimensionForNodenames(final Dimension nonodes, final Dimension nchar) {
		final ArrayList<Dimension> namesDims = new ArrayList<Dimension>();
		namesDims.add(nonodes);
		namesDims.add(nchar);
		dataFile.addVariable(NODENAMES_NAME, DataType.CHAR, namesDims);
		dataFile.addVariableAttribute(NODENAMES_NAME, "long_name", "name of the node <branch>_<offset>");
	}

	private void createXYDimensions(final GeoDatum geoDatum, final Dimension nonodes) {
		final ArrayList<Dimension> xDims = new ArrayList<Dimension>();
		xDims.add(nonodes);
		final ArrayList<Dimension> yDims = new ArrayList<Dimension>();
		yDims.add(nonodes);
		dataFile.addVariable("y", DataType.DOUBLE, yDims);
		dataFile.addVariable("x", DataType.DOUBLE, xDims);
		dataFile.addVariableAttribute("y", "standard_name", "projection_y_coordinate");
		dataFile.addVariableAttribute("x", "standard_name", "projection_x_coordinate");
		dataFile.addVariableAttribute("y", "long_name", "y coordinate in local grid");
		dataFile.addVariableAttribute("x", "long_name", "x coordinate in local grid");
		
		// Both axes take their unit from the same geo datum.
		yUnit = NetcdfUtils.getCoordinateUnitString(geoDatum);
		xUnit = NetcdfUtils.getCoordinateUnitString(geoDatum);
		
		dataFile.addVariableAttribute("y", "units", yUnit);
		dataFile.addVariableAttribute("x", "units", xUnit);
		dataFile.addVariableAttribute("y", "axis", "Y");
		dataFile.addVariableAttribute("x", "axis", "X");
		dataFile.addVariableAttribute("y", "_FillValue", Double.valueOf(9.96921E36));
		dataFile.addVariableAttribute("x", "_FillValue", Double.valueOf(9.96921E36));
	}

	private void createDimensionConnections(final Dimension noelements, final Dimension nodesperelem) {
		final ArrayList<Dimension> connDims = new ArrayList<Dimension>();
		connDims.add(noelements);
		connDims.add(nodesperelem);
		dataFile.addVariable(CONNECTIONS_NAME, DataType.INT, connDims);
		dataFile.addVariableAttribute(CONNECTIONS_NAME, "long_name", "Left and right node for each element");
		// -999 marks connection rows that are never written.
		dataFile.addVariableAttribute(CONNECTIONS_NAME, "_FillValue", Integer.valueOf(-999));
	}

	/**
	 * Each profile takes profGeo.size()-1 consecutive rows from the running connIndex. Example:
	 * profiles of 3 and 4 points fill rows 0-1 and 2-4, matching the totalConnections count from
	 * write.
	 */
	private void writeConnections(final Dimension noelements, final Dimension nodesperelem) throws Exception {
		final ArrayInt.D2 connectionArray = new ArrayInt.D2(noelements.getLength(), nodesperelem.getLength());
		int connIndex = 0;
		for (final String branchId : profileGeometries.keySet()) {
			final ProfileGeometry profGeo = profileGeometries.get(branchId);
			writedataConnections(profGeo, connectionArray, connIndex);
			connIndex += profGeo.size() - 1;
		}
		
		dataFile.write(CONNECTIONS_NAME, connectionArray);
	}

	/**
	 * Pairs neighbouring points that have node numbers and writes them from row connIndex on.
	 * connIndex is a local copy, so the caller advances its own counter. Example: labels with
	 * nodes 1, 2, 3 give rows (1,2) and (2,3).
	 */
	private void writedataConnections(ProfileGeometry geometry, ArrayInt array, int connIndex) {
		String label;
		Integer leftNode = -1;
		Integer rightNode = -1;
		Index ima = array.getIndex();
		final Integer zero = 0;
		final Integer one = 1;
		int count = 0;
		for (int i = 0; i < geometry.size(); i++) {
			label = geometry.getLabel(i);
			final Integer nodeNr = findNodeFromNodeMap(label);
			// A point whose label has no node is skipped, so its neighbours on both sides are
			// paired directly.
			if (nodeNr > 0) {
				if (count == 0)
					leftNode = nodeNr;
				else
					rightNode = nodeNr;

				count++;

				if (count >= 2 && leftNode > 0 && rightNode > 0) {
					array.setInt(ima.set(connIndex, zero), leftNode);
					array.setInt(ima.set(connIndex, one), rightNode);
					// The right node becomes the next left node, chaining the connections along
					// the profile.
					leftNode = rightNode;
					connIndex++;
				}
			}
		}
	}

    /**
     * Private method to find the node number given a node
     */
    private Integer findNodeFromNodeMap(final String nodeName) {
    	// Linear scan over all nodes; returns -1 when the label is absent, which callers test with
    	// > 0.
    	final Set entrySet = nodeMap.entrySet();
		final Iterator iter = entrySet.iterator();
		while (iter.hasNext()) {
			final Map.Entry<Integer, String> entry = (Map.Entry<Integer, String>)iter.next();
			if (entry.getValue().equals(nodeName))
				return entry.getKey();
		}
		
		return -1;
    }

    /**
     * Private method to find the point of a node given its name
     */
    private GeoPoint findPointFromGeometries(final String nodeName) {
    	// Returns the point of the first profile, in HashMap order, that contains the label, or
    	// null when none does.
    	ProfileGeometry profGeo;
    	
    	for (final String branchId : profileGeometries.keySet()) {
			profGeo = profileGeometries.get(branchId);
			
			for (int i = 0; i < profGeo.size(); i++) {
				if (nodeName.equals(profGeo.getLabel(i))) {
					return GeometryUtils.getPoint(profGeo, i);
                }
            }
		}
		
		return null;
    }
	
} // class NetcdfTimeSeriesProfileSerializer
