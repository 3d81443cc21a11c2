/*
 * Reads HDF4 files (generic, MODIS-style or soil-moisture swaths) through the HDF object library
 * and turns their scientific datasets and vdata into scaled float arrays, coverages and grid
 * geometries. The constructor takes the swath direction and start time from the file name, and
 * readHeader must then open the file and index every SDS and Vdata node by name before read,
 * readGrid or readValues can find anything. For soil files setBoundaryAmsr picks a row window of
 * the 243-column swath around two corner points, builds the grid geometry and leaves the window in
 * firstValueIndex/lastValueIndex for the next read, which applies it and resets it. For
 * MODIS-style files setBoundaryModis loads latitude/longitude, getGridDefinition interpolates them
 * to a parameter's resolution, and getIndexMap builds a nearest-neighbour map that stays cached
 * until the dimensions or corners change.
 */
package nl.ixvodex.lib.hdf4;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import ncsa.hdf.hdflib.HDFException;
import ncsa.hdf.object.Attribute;
import ncsa.hdf.object.h4.H4File;
import ncsa.hdf.object.h4.H4SDS;
import ncsa.hdf.object.h4.H4Vdata;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.coverage.QuadrilateralGridGeometry;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.geodatum.Wgs1984Point;

import org.apache.log4j.Logger;

public class Hdf4Reader {

	private static final Logger log = Logger.getLogger(Hdf4Reader.class);
	private H4File h4File;
	private DefaultMutableTreeNode root;
	/**
	 * Node name to H4SDS or H4Vdata, in depth-first visiting order; null until readHeader runs.
	 */
	private LinkedHashMap availableParameterIds;
	private File file;
	/**
	 * Both flags come from the file-name suffix; ascending sets multiplier to -1 so rows are
	 * copied back to front.
	 */
	private boolean isDescendingSwap;
	private boolean isAscendingSwap;
	private long time;
	/**
	 * Flat index window into a dataset, -1 meaning unset; setBoundaryAmsr sets it and read applies
	 * it and resets both to -1.
	 */
	private int firstValueIndex;
	private int lastValueIndex;
	private QuadrilateralGridGeometry gridGeometry;

	/**
	 * Column count of a soil-moisture swath row, the same number setBoundaryAmsr divides by.
	 */
	private static final int MAXCOLS = 243;
	/**
	 * Either 1 or -1: the step direction along the source array when values are copied.
	 */
	private int multiplier;
	/**
	 * Rows and columns of the latitude grid (MODIS path) or of the selected swath window (soil
	 * path).
	 */
	private long[] gridDimensions = null;
	private float[] longitude = null;
	private float[] latitude = null;
	/**
	 * Row and column bounds used by getSelectedValues.
	 */
	private int bottomPos = Integer.MAX_VALUE;
	private int topPos = -1;
	private int leftPos = Integer.MAX_VALUE;
	private int rightPos = -1;
	/**
	 * Corners from the last setBoundaryModis call, compared to decide whether the cached index map
	 * is still valid.
	 */
	private GeoPoint topLeft;
	private GeoPoint bottomRight;
	
	
	/**
	 * Dimensions of the parameter last given to getGridDefinition; starting at -1 makes the first
	 * call always clear the cache flag.
	 */
	private long previousDims[];
	private long[] expandedDims;
	private Geometry expandedGeometry;
	private boolean indexMapCached = false;
	private IndexMap indexMap;
	/**
	 * Search centre shared between getNearestQuickly and findNearestGridPoint: each pass starts
	 * where the previous one ended.
	 */
	private int xCentre;
	private int yCentre;
	/**
	 * Coordinates interpolated by expandedGeometry to the resolution in expandedDims, row-major.
	 */
	private float[] expandedLongitude = null;
	private float[] expandedLatitude = null;
	/**
	 * Attribute keys, upper-case because getAttributes upper-cases every attribute name.
	 */
	private static final String GAIN = "GAIN";
	private static final String SCALEFACTOR = "SCALE FACTOR";
	private static final String OFFSET = "OFFSET";
	private static final String UNIT = "UNIT";
	private static final String KELVIN = "Kelvin";
	/**
	 * Throws when the file is missing; "hdf4"/"modis" (any case) go to getHdf4File, and a type
	 * goes to the soil path only when "soil" appears after its first character, since indexOf must
	 * be above 0; any other type leaves h4File null, so readHeader then throws.
	 */
	public Hdf4Reader(File file, String filetype)
	{
		if(!file.exists())
			throw new IllegalArgumentException(" File " + file.getPath() + "does not exist");
		this.file = file;
		firstValueIndex = -1;
		lastValueIndex=-1;
		
		gridGeometry = null;
		root = null;
		availableParameterIds = null;
		indexMapCached = false;
		multiplier = 1;
		previousDims = new long[2];
		previousDims[0] = -1;
		previousDims[1] = -1;
		if(filetype.equalsIgnoreCase("hdf4") || filetype.equalsIgnoreCase("modis"))
			getHdf4File(file);
		else if (filetype.toLowerCase().indexOf("soil") > 0)
			getHdfSoilMoistureFile(file);
	}
	
	/**
	 * The letter after the last underscore gives the direction, e.g. "..._D" is descending and
	 * "..._A" ascending; any other suffix or no underscore leaves both flags false.
	 */
	private void getHdf4File(File file)
	{
		isDescendingSwap = false;
		isAscendingSwap = false;
		String nameWithoutExt = FileUtils.getNameWithoutExt(file.getPath());
		int posSwatType = nameWithoutExt.lastIndexOf("_");
		if (posSwatType >= 0) 
		{
			String swapType = nameWithoutExt.substring(posSwatType + 1);
			isDescendingSwap = swapType.equalsIgnoreCase("D");
			isAscendingSwap = swapType.equalsIgnoreCase("A");
		}
		time = getStartTime(nameWithoutExt, posSwatType);
		if(isAscendingSwap)
			multiplier = -1;
		// The library's isThisType check rejects files that are not HDF4, so the reader never
		// starts on another format.
		h4File = new H4File(file.getPath(), 0);
		if(!h4File.isThisType(file.getPath()))
			throw new RuntimeException(" File " + file.getPath() + " type does not correspomnd to HDF4 format");
	}
	
	/**
	 * Here the direction letter is the character just before the last underscore, e.g. "...A_v2"
	 * is ascending; the name needs at least one character before that underscore for the substring
	 * call to succeed.
	 */
	private void getHdfSoilMoistureFile(File file)
	{
		isDescendingSwap = false;
		isAscendingSwap = false;
		String nameWithoutExt = FileUtils.getNameWithoutExt(file.getPath());
		int posSwatType = nameWithoutExt.lastIndexOf("_");
		if (posSwatType >= 0) 
		{
			String swapType = nameWithoutExt.substring(posSwatType - 1);
			isDescendingSwap = swapType.substring(0,1).equalsIgnoreCase("D");
			isAscendingSwap = swapType.substring(0,1).equalsIgnoreCase("A");
		}
		time = getStartTime(nameWithoutExt, posSwatType - 2);
		if(isAscendingSwap)
			multiplier = -1;
		h4File = new H4File(file.getPath(), 0);
		
	}
	
	public Hdf4Reader(String path, String filetype) {
		this(new File(path), filetype);
	}
	
	/**
	 * Requires readHeader; read only returns float[] or null, so the result is null for an unknown
	 * parameter or absent data, and the geometry is the one set by setBoundaryAmsr, so that must
	 * run first for a usable coverage.
	 */
	public Coverage readGrid(String parameter) throws Exception
    {
		if(root == null)
			throw new Exception(" File " + file.getPath() + " is not be read correctly, No Node Data Information Available");
    	if (availableParameterIds.containsKey(parameter))
    	{
    		Object array = read(parameter);
    		if (array instanceof float[])
    		{
    			Coverage res = new Coverage(gridGeometry);
    			res.putValues((float[]) array, Float.NaN);
    			return res;
			}
			else if(array instanceof byte[])
			{
			}
    		
    	}
		return null;
    }
	/**
	 * Same lookup as readGrid but returns the scaled values without a geometry; null when the
	 * parameter is unknown or holds no array.
	 */
	public float[] readValues(String parameter) throws Exception
    {
		if(root == null)
			throw new Exception(" File " + file.getPath() + " is not be read correctly, No Node Data Information Available");
    	if (availableParameterIds.containsKey(parameter))
    	{
    		Object array = read(parameter);
    		if (array instanceof float[])
			{
    			return (float[]) array;
    		}
			else if(array instanceof byte[])
			{
			}
    	}
		return null;
    }
	
	public void readHeader() throws Exception
	{
		if(h4File == null)
			throw new Exception(" File " + file.getPath() + " is not Opened for reading.");
		
		// A negative identifier from the library means the open failed.
		int fileIdentifier = h4File.open();
		if( fileIdentifier < 0)
			throw new Exception(" File " + file.getPath() + " cannot be opened");
		root = (DefaultMutableTreeNode) h4File.getRootNode();
		if(root == null)
			throw new Exception(" File " + file.getPath() + "cannot be read correctly, No Root Node found " );
		availableParameterIds = new LinkedHashMap();
		if (root != null) 
		{
			// Depth-first order visits children before parents; keys are the node labels, and when
			// two nodes share a label the first one visited is kept.
			Enumeration nodes = root.depthFirstEnumeration();
			while (nodes.hasMoreElements()) 
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
				Object obj = node.getUserObject();

				if (obj instanceof H4SDS) 
				{
					H4SDS sds = (H4SDS) obj;
					if (!availableParameterIds.containsKey(node.toString()))
						availableParameterIds.put(node.toString(), sds);
				} 
				else if (obj instanceof H4Vdata) 
				{
					H4Vdata vdata = (H4Vdata) obj;

					if (!availableParameterIds.containsKey(node.toString()))
						availableParameterIds.put(node.toString(), vdata);
				}
			}
		}
		
	}
	/**
	 * Does nothing when no file was set up by the constructor.
	 */
	public void close() throws Exception
	{
		if(h4File == null)
			return;
		h4File.close();
	}

	/**
	 * Dispatch mirrors the constructor: "soil" must appear after the first character; "hdf4",
	 * "modis" and "AMSR" match exactly and case-sensitively and all go to the MODIS path; any
	 * other type returns false without reading.
	 */
	public boolean setBoundary( nl.ixvodex.util.geodatum.GeoPoint geoPointTopLeft, nl.ixvodex.util.geodatum.GeoPoint geoPointBottomRight,String type ) throws Exception
	{
		if (type.toLowerCase().indexOf("soil") > 0)
			return setBoundaryAmsr(geoPointTopLeft,geoPointBottomRight);
		else if(type.equals("hdf4") || type.equals("modis") || type.equals("AMSR"))
			return setBoundaryModis(geoPointTopLeft,geoPointBottomRight);
		else
			return false;
			
	}
	/**
	 * Latitude and longitude are read in full here, because no window is set yet, then every point
	 * is scanned for the nearest one to each corner; the row window is widened by 20/21 rows,
	 * clamped to the swath, and stored for the next read. Example, descending: corner indices 5000
	 * and 24300 give rows 20 and 100, widened to 0 and 120, so firstValueIndex = 1, lastValueIndex
	 * = 119*243 = 28917 and the grid has 119 rows of 243.
	 */
	public boolean setBoundaryAmsr(nl.ixvodex.util.geodatum.GeoPoint geoPointTopLeft, nl.ixvodex.util.geodatum.GeoPoint geoPointBottomRight) throws Exception
	{
		if(h4File == null)
			return false;
	
		latitude = (float[]) read("Latitude");
		longitude = (float[]) read("Longitude");
		int nlength = latitude.length;
		int bottomRightPos = 0;
		int topLeftPos = 0;
		double minDistTopLeft = Double.MAX_VALUE;
		double minDistBottomRight = Double.MAX_VALUE;
		// Row count of the swath here; the variable is reused as the point count further down.
		int nGeoPoints = latitude.length / 243;
		
		for(int i = 0; i < nlength; ++i)
		{
			nl.ixvodex.util.geodatum.GeoPoint geoPoint = new Wgs1984Point(latitude[i], longitude[i]);
			double dist = geoPoint.distanceTo(geoPointTopLeft);
			if(dist < minDistTopLeft)
			{
				minDistTopLeft = dist;
				topLeftPos = i;
			}
			
			dist = geoPoint.distanceTo(geoPointBottomRight);
			if(dist < minDistBottomRight)
			{
				minDistBottomRight = dist;
				bottomRightPos = i;
			}
		}
		
		// Both nearest points at index 0 is taken as "no usable match".
		if(topLeftPos <= 0 && bottomRightPos <= 0)
			return false;
		
		
		int topValueRowIndex = topLeftPos/243;
		int bottomValueRowIndex = bottomRightPos/243;
		// Ascending swaths are walked backwards from firstValueIndex (multiplier -1), so the start
		// index sits at the higher row, e.g. rows 100 and 20 become 120 and 0, giving
		// firstValueIndex 28917 and lastValueIndex 1.
		if(isAscendingSwap) //special case. Ascending points have latitude from south to north
		{
			topValueRowIndex += 20;
			if(topValueRowIndex > nGeoPoints)
				topValueRowIndex = nGeoPoints;
			
			bottomValueRowIndex -= 21;
			if(bottomValueRowIndex < 0)
				bottomValueRowIndex = 0;
			
			firstValueIndex = (topValueRowIndex - 1) * 243;
			lastValueIndex = (bottomValueRowIndex) * 243 + 1;
			
		}
		else
		{
			topValueRowIndex -= 21;
			if(topValueRowIndex < 0)
				topValueRowIndex = 0;
			
			bottomValueRowIndex += 20;
			if(bottomValueRowIndex > nGeoPoints)
				bottomValueRowIndex = nGeoPoints;
			firstValueIndex = topValueRowIndex * 243 + 1;
			lastValueIndex = (bottomValueRowIndex - 1) * 243;
		}
				
		// In both branches this count is a whole multiple of 243, which the assert below relies
		// on.
		nGeoPoints = Math.abs(firstValueIndex - lastValueIndex) + 1;
		GeoPoint[] geoPoints = new GeoPoint[nGeoPoints];
		for(int i = 0; i < nGeoPoints; ++i)
		{
			geoPoints[i] = new Wgs1984Point(latitude[multiplier*i+firstValueIndex], longitude[multiplier*i+firstValueIndex]);
		}
		assert(geoPoints.length == (nGeoPoints/243) * 243);
		gridGeometry = new QuadrilateralGridGeometry(geoPoints, (nGeoPoints/243), 243);
		gridDimensions = new long[2];
		gridDimensions[0] =(long) (nGeoPoints/243);
		gridDimensions[1] =243;
		return true;
	}
	
	/**
	 * Loads the full latitude/longitude grid and its dimensions, then stores the corners; when a
	 * map is cached it is dropped only if a corner coordinate differs exactly, so repeated calls
	 * with the same corners keep the cached map.
	 */
	public boolean setBoundaryModis(GeoPoint geoPointTopLeft, GeoPoint geoPointBottomRight) throws Exception
	{
		if(h4File == null)
			return false;
	
		latitude = (float[]) read("Latitude");
		longitude = (float[]) read("Longitude");
		gridDimensions = getDimensions("Latitude");
		if(indexMapCached)
		{   
			if(topLeft.getLongitude() != geoPointTopLeft.getLongitude() ||topLeft.getLatitude() != geoPointTopLeft.getLatitude() || bottomRight.getLongitude() != geoPointBottomRight.getLongitude() || bottomRight.getLatitude() != geoPointBottomRight.getLatitude())
			{
				topLeft = geoPointTopLeft;
				bottomRight = geoPointBottomRight;
				indexMapCached = false;
			}
		}
		else
		{
			topLeft = geoPointTopLeft;
			bottomRight = geoPointBottomRight;
		}
		return true;
	}
	/**
	 * Returns the cached map whatever the arguments are; otherwise, for each requested cell in
	 * row-major order, finds the nearest expanded grid point within three average cell sizes and
	 * records the pair, so unmatched cells are simply left out and both arrays are trimmed to the
	 * match count. Needs getGridDefinition to have built the expanded coordinates first.
	 */
	public IndexMap getIndexMap(Geometry requested, Geometry defined)
	{
		int rows = requested.getRows();
	    int columns = requested.getCols();
	    if (indexMapCached) 
	     	return indexMap;
	    int[] srcIndex=new int[requested.size()];
	    int[] dstIndex=new int[requested.size()];
	    float maxDistance = 3.0f * getAverageCellSize();
	    int k = 0;
	    for (int j = 0; j < rows; j++) 
	    {
	    	for (int  i = 0; i < columns; i++) 
	    	{
	    		int index = i + j * columns;
	    		double x = requested.getX(index);
	    		double y = requested.getY(index);
	    		int nearest=getNearestQuickly(defined, x, y, maxDistance);
	    		if (nearest > -1) 
	    		{
	    			dstIndex[k] = index;
	    			srcIndex[k] = nearest;
	    			k++;
	    		}
	    	}
	    }
	    indexMap = new IndexMap(IntArrayUtils.copyOfRange(srcIndex,0, k), IntArrayUtils.copyOfRange(dstIndex, 0, k));
	    indexMapCached = true;	    		
	    return indexMap;
	}
	
	/**
	 * Square root of the bounding-box area per point, e.g. a 10 by 5 degree box with 50 points
	 * gives 1 degree.
	 */
	private float getAverageCellSize() 
	{
		float width = FloatArrayUtils.max(longitude) - FloatArrayUtils.min(longitude);
		float height = FloatArrayUtils.max(latitude) - FloatArrayUtils.min(latitude);
		return (float) Math.sqrt((width * height) / longitude.length);	
	}
	
	/**
	 * Coarse-to-fine search from centre (5000, 5000) with strides 1000, 100, 10 and 1; the first
	 * pass covers indices up to 15000 in each direction, and each later pass refines around the
	 * previous best. The distance is the sum of absolute longitude and latitude differences, and
	 * the result is the flat index into the expanded grid or -1 when the best point is too far.
	 */
	private int getNearestQuickly(Geometry geometry, double x, double y, float maxDistance) 
	{
		float minDistance = Float.MAX_VALUE;
		xCentre = 5000;
		yCentre = 5000;
		// coarse-to-fine search around the current centre
		for (int step = 1000; step >= 1; step /= 10) 
		{
			minDistance = findNearestGridPoint(x, y, step);
		}
		
		if (minDistance < maxDistance) 
		{
			int pos = xCentre + yCentre * (int) expandedDims[1];
			return pos;
		}
		else 
		{
			return -1;
		}
	}
	
	/**
	 * Scans a window of up to 20 by 20 positions with the given stride around the shared centre,
	 * moves the centre to the closest position found and returns its distance; x is compared with
	 * longitude and y with latitude.
	 */
	private float findNearestGridPoint(double x, double y, int step) 
	{
		int rows = (int) this.expandedDims[0];
		int cols = (int) this.expandedDims[1];
		int iC = xCentre;
		int jC = yCentre;
		int xPrev = -1;
		int yPrev = -1;		
		float previousDistance = Float.MAX_VALUE;
		for (int j = Math.max(0, jC - 10 * step); j < Math.min(jC + 10 * step, rows); j += step)
		{
			for (int i = Math.max(0, iC - 10 * step); i < Math.min(iC + 10 * step, cols); i += step) 
			{
				int k = i + j * cols;
				float xP = this.expandedLongitude[k];
				float yP = this.expandedLatitude[k];
				float distance = (float) (Math.abs(x - xP) + Math.abs(y - yP));
				if (distance < previousDistance) 
				{
					xPrev = i;
					yPrev = j;
					previousDistance = distance;
				}
			}
		}
		xCentre = xPrev;
		yCentre = yPrev;		
		return previousDistance;
	}	
	
	public long getTime()
	{
		return time;
	}
	
	public boolean isDescendingSwap()
	{
		return isDescendingSwap;
	}
	
	
	public boolean isAscendingSwap()
	{
		return isAscendingSwap;
	}
	
	/**
	 * For "modis"/"hdf4" (case-sensitive) this rebuilds the expanded coordinates for the
	 * parameter's dimensions, clears the index-map cache when those dimensions changed and returns
	 * null; any other type returns the geometry from setBoundaryAmsr. setBoundaryModis must run
	 * first, as the expansion uses its latitude, longitude and gridDimensions.
	 */
	public Geometry getGridDefinition(String parameterId, String fileType)
	{
		long[] dims = getDimensions(parameterId);
		if (fileType.equals("modis") || fileType.equals("hdf4")) 
		{
			expandedGeometry(dims);
			
			if(previousDims[0] != dims[0] || previousDims[1] != dims[1])
			{
				previousDims[0] = dims[0];
				previousDims[1] = dims[1];
				indexMapCached = false;
			}			
		}
		else
			return this.gridGeometry;
		return null;
	}
	
	public String toString() 
	{
		return new StringBuffer("HDF4 Reader")
		.append((this.h4File == null) ? "" : "; Using File " + h4File.getFilePath())
		.toString();
	}

	/**
	 * A rank of 0 or less is treated as not yet initialised, so init is called before the members
	 * are queried; the member names are only logged at debug level.
	 */
	private Object getH4Vdata(H4Vdata vdata) throws HDFException 
	{		
		int rank = vdata.getRank();
		if (rank <= 0) 
		{
			vdata.init();
		}
		
		int n = vdata.getMemberCount();
		String[] names = vdata.getMemberNames();
		
		if (log.isDebugEnabled()) 
		{
			for (int i = 0; i < n; i++) {
				log.debug(names[i]);
			}
		}

		List list = (List) vdata.read();
		if(list == null)
			return null;
		
		// return the first member that holds an array
		n = list.size();
		for (int i = 0; i < n; i++) 
		{
			Object mdata = list.get(i);
			if (mdata.getClass().isArray()) 
			{
				return  mdata;
			}
		}
		return null;
	}

	/**
	 * Names are upper-cased so the GAIN, OFFSET, SCALE FACTOR and UNIT lookups match whatever case
	 * the file uses; if two names collide after upper-casing, the later one wins.
	 */
	private HashMap getAttributes(Object obj) throws HDFException 
	{
		HashMap attributes = new HashMap();
		List info = null;
		if (obj instanceof H4SDS) 
		{
			H4SDS sds = (H4SDS) obj;
			info = sds.getMetadata();
		} 
		else if (obj instanceof H4Vdata)
		{
			H4Vdata vdata = (H4Vdata) obj;
			info = vdata.getMetadata();
		}
		if (info != null) 
		{				
			int n = info.size();
			for (int i = 0; i < n; i++) 
			{
				Attribute attr = (Attribute) info.get(i);
				attributes.put(attr.getName().toUpperCase(), attr.getValue());
			}
		}
		return attributes;
	}

	/**
	 * A non-array result is returned as null, so read treats it like absent data.
	 */
	private Object getH4DS(H4SDS sds) throws HDFException 
	{
		Object data = sds.read();
		if (data != null && data.getClass().isArray()) 
		{
			return data;
		}
		return null;
	}

	/**
	 * Every value becomes (scaleFactor * raw + offset) / gain, with defaults 1, 0 and 1; e.g. raw
	 * 300, scale 0.1, offset -10, gain 2 gives (30 - 10) / 2 = 10. Only float, short and byte
	 * arrays are converted; for other element types the result stays all zeros.
	 */
	protected Object read(String parameter) throws Exception 
	{

		if (availableParameterIds.containsKey(parameter)) 
		{
			Object obj = availableParameterIds.get(parameter);
			Object array = null;
			long[] dims;
			HashMap attributes = getAttributes(obj);
			if (obj instanceof H4SDS) 
			{
				H4SDS sds = (H4SDS) obj;
				array = getH4DS(sds);
				dims = sds.getDims();
			} 
			else if (obj instanceof H4Vdata) 
			{
				H4Vdata vdata = (H4Vdata) obj;
				array = getH4Vdata(vdata);
				dims = vdata.getDims();
			} 
			else 
			{
				throw new RuntimeException("At present obj of type " + obj+ " not supported ");
			}
			
			if (array != null) 
			{
				int count = 1;
				for (int i = 0; i < dims.length; i++) 
					count *= dims[i];

				float scaleFactor = getAttributeValue(SCALEFACTOR,attributes, 1.0f);;
				float offset = getAttributeValue(OFFSET,attributes);
				float gain = getAttributeValue(GAIN,attributes, 1.0f);
				float[] relevantFloats;
				// The window applies only when both indices are above 0, so a window starting at
				// flat index 0 is ignored and the whole dataset is read.
				if(firstValueIndex > 0 && lastValueIndex > 0)
				{
					relevantFloats = new float[Math.abs(firstValueIndex - lastValueIndex)+1];
					for (int i = 0; i < relevantFloats.length ; i++) 
					{
						if (array instanceof float[])
							relevantFloats[i] = (scaleFactor * ((float[]) array)[multiplier * i + firstValueIndex] + offset)/gain;
						else if(array instanceof short[])
							relevantFloats[i] = (scaleFactor * ((short[]) array)[multiplier *i + firstValueIndex] + offset)/gain;
						else if(array instanceof byte[])
							relevantFloats[i] = (scaleFactor * ((byte[]) array)[multiplier * i + firstValueIndex] + offset)/gain;
					}
				}
				else
				{
					// Whole-dataset path; it indexes dims[0] and dims[1], so the dataset must be
					// two-dimensional.
					relevantFloats = new float[count];
					firstValueIndex = 0;
					lastValueIndex = count - 1;
					// With multiplier -1 each row is mirrored: for 4 columns, row j reads source
					// index 3 - i + 4j, so output column 0 takes source column 3.
					if(isAscendingSwap)
						firstValueIndex = (int)dims[1] - 1;
					for(int j= 0; j < dims[0]; ++j)
					{
						for (int i = 0; i < dims[1] ; i++) 
						{
							int k = multiplier * i + firstValueIndex + j * (int)dims[1];
							int m = i + j * (int)dims[1];
							if (array instanceof float[])
								relevantFloats[m] = (scaleFactor * ((float[]) array)[k] + offset)/gain;
							else if(array instanceof short[])
								relevantFloats[m] = (scaleFactor * ((short[]) array)[k] + offset)/gain;
							else if(array instanceof byte[])
								relevantFloats[m] = (scaleFactor * ((byte[]) array)[k] + offset)/gain;
						}
					}	
				}
				
				boolean isTemp = false;
				if (attributes.containsKey(UNIT) && attributes.get(UNIT) instanceof String[])
				{
					isTemp = ((String[]) attributes.get(UNIT))[0].equalsIgnoreCase(KELVIN);
				}
				// Clearing the window here makes a window from setBoundaryAmsr apply to only one
				// read.
				firstValueIndex = -1;
				lastValueIndex = -1;
				return relevantFloats;
			}
		}
		return null;
	}
	
	/**
	 * Null when the parameter is not among the indexed nodes.
	 */
	private long[] getDimensions(String parameter)
	{
		long[] dims = null;
		if (availableParameterIds.containsKey(parameter)) 
		{
			Object obj = availableParameterIds.get(parameter);
			if (obj instanceof H4SDS) 
			{
				H4SDS sds = (H4SDS) obj;
				dims = sds.getDims();
			} 
			else if (obj instanceof H4Vdata) 
			{
				H4Vdata vdata = (H4Vdata) obj;
				dims = vdata.getDims();
			}
		}
		return dims;
	}
	
	
	/**
	 * Uses the first element of a float[] or String[] value; a missing attribute or any other
	 * value type yields the given default.
	 */
	private float getAttributeValue(String attributeId, HashMap attributes, float minValue)
	{
		float attribValue = minValue;
		if (attributes.containsKey(attributeId)) 
		{
			if (attributes.get(attributeId) instanceof float[]) 
				attribValue = ((float[]) attributes.get(attributeId))[0];
			if (attributes.get(attributeId)instanceof String[]) 
				attribValue = TextUtils.parseFloat(((String[]) attributes.get(attributeId))[0]);
		}
		return attribValue;
	}
	private float getAttributeValue(String attribute,HashMap attributes) 
	{
	   return getAttributeValue(attribute, attributes, 0.0f);
	}
	private long getStartTime(String fileNameWithoutExt,  int lastPosition) 
	{
		// The greedy leading ".*" makes the group take the last eight-digit date plus four-digit
		// time in the name, with an optional "T" between them.
		Pattern p = Pattern.compile(".*([0-9]{8}T?[0-9]{4}).*");
		Matcher m = p.matcher(fileNameWithoutExt);
		boolean matches = m.matches();
		long time =0;
		if(matches) 
		{
			// A name with the "T" form fails this pattern and falls to the second one; dates are
			// read in the JVM's default time zone. The result is 0 with no match and -1 when
			// neither pattern parses.
			DateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmm");
			String dateTimeString = m.group(1);
			try 
			{
				time = dateTimeFormat.parse(dateTimeString).getTime();
			} 
			catch (ParseException pe) 
			{
				dateTimeFormat = new SimpleDateFormat("yyyyMMdd'T'HHmm");
				try
				{
					time = dateTimeFormat.parse(dateTimeString).getTime();
				}
				catch(ParseException pet)
				{
					time = -1;
				}
			}
		}
		return time;
	}
	
	/**
	 * The reader's own map is returned, so changes to it change which parameters read can find;
	 * null before readHeader.
	 */
	public LinkedHashMap getAvailableParameterIds()
	{
		return this.availableParameterIds;
	}
	
	/**
	 * Each target cell maps to a fractional source position x = -0.5 + 0.5/scale + i/scale, which
	 * lines up cell centres; e.g. 2 source columns to 4 give -0.25, 0.25, 0.75 and 1.25. The base
	 * point is the truncated position, and the column and row increments are added to it
	 * separately, extrapolating from the previous column or row at the far edge, so the source
	 * grid needs at least two rows and columns. Nothing is rebuilt when the dimensions match
	 * expandedDims.
	 */
	private void expandedGeometry(long[] dims)
	{
		float scaleX = (float)dims[1] / (float) this.gridDimensions[1];
		float scaleY = (float)dims[0] / (float) this.gridDimensions[0];
		if(this.expandedDims != null && dims[0] == expandedDims[0] && dims[1] == expandedDims[1])
			return;
		 this.expandedDims = new long[2];
		 this.expandedDims[0] = dims[0];
		 this.expandedDims[1] = dims[1];
		 this.expandedLongitude = new float[(int) (dims[0] * dims[1])];
		 this.expandedLatitude = new float[(int) (dims[0] * dims[1])];
		 float deltaX = 1/scaleX;
		 float deltaY = 1/scaleY;
		 float xFirst = -0.5f + 0.5f/scaleX;
		 float yFirst = -0.5f + 0.5f/scaleY;
		 float lon=0.0f;
		 float lat=0.0f;
		 GeoPoint[] geoPoints = new GeoPoint[(int) (dims[0] * dims[1])]; 
		 int k=0;
		 int nColumns = (int)dims[1];
		 int nRows = (int)dims[0];
		 int nOrgColumns = (int)gridDimensions[1]; 
		 for(int j = 0; j < nRows; ++j)
		 {
			 for(int i = 0; i < nColumns; ++i)
			 {
				 float xPos = xFirst + (float)i * deltaX;
				 float yPos = yFirst + (float)j * deltaY;
				 
				 int iP = (int)xPos;
				 int jP = (int)yPos;
				 int kP = iP + jP * nOrgColumns;
				 lon = longitude[kP];
				 lat = latitude[kP];
				 
				 // interpolate linearly, extrapolating beyond the last column/row
				 if(xPos >= gridDimensions[1]-1)
				 {
					 lon += (xPos - (float)gridDimensions[1]+1.0f) * (longitude[kP] - longitude[kP - 1]);
					 lat += (xPos - (float)gridDimensions[1]+1.0f) * (latitude[kP] - latitude[kP - 1]);
				       
				 }
			     else
			     {
			    	 lon += (xPos - iP) * (longitude[kP+1] - longitude[kP]);
			    	 lat += (xPos - iP) * (latitude[kP+1] - latitude[kP]);
			     }
				 if(yPos >= gridDimensions[0]-1)
			     {
					 lon += (yPos - (float)gridDimensions[0]+1.0f) * (longitude[kP] - longitude[kP - nOrgColumns]);
					 lat += (yPos - (float)gridDimensions[0]+1.0f) * (latitude[kP] - latitude[kP - nOrgColumns]);
			       
			     }
			     else
			     {
			    	 lon += (yPos - jP) * (longitude[kP+nOrgColumns] - longitude[kP]);
				     lat += (yPos - jP) * (latitude[kP + nOrgColumns] - latitude[kP]);
			     }
				this.expandedLongitude[k] = lon;
				this.expandedLatitude[k] = lat;
				k++;
			 }
		 }
	}
	/**
	 * Copies rows bottomPos to topPos and columns leftPos to rightPos in row-major order; the
	 * source row stride used is topPos - bottomPos + 1.
	 */
	public float[] getSelectedValues(float values[])
	{
	
		int nColumns = topPos - bottomPos + 1;
		int nRows =rightPos-leftPos + 1;
		int nPoints = nRows * nColumns;
		float[] selectedValues = new float[nPoints];
		int k=0;
		for(int j = bottomPos; j <= topPos; ++j)
		{
			for(int i = leftPos; i <= rightPos; ++i)
			{
				int kP = i + j * nColumns;
				selectedValues[k] = values[kP]; 
				k++;
			}
		}
		return selectedValues;
	}
}
