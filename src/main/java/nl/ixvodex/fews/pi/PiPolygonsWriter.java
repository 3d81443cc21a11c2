/*
 * Builds a Castor polygons tree from polygon coverage time series and marshals it to a file as
 * UTF-8 XML under a Polygons root element. write() stamps the file-level geodatum and time zone,
 * then converts each array's header, time step, period and events. Each event becomes a list of
 * shapes whose points and values come from the coverage geometry. The geodatum and time zone
 * default to GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936 and GMT; their setters ignore null and
 * must be called before write(). The tree is held in a field and only added to, so a second
 * write() on one instance marshals the earlier polygons again.
 */
package nl.ixvodex.fews.pi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.DateTimeComplexType;
import nl.ixvodex.fews.castor.pi.PolygonComplexType;
import nl.ixvodex.fews.castor.pi.PolygonEventComplexType;
import nl.ixvodex.fews.castor.pi.PolygonPtComplexType;
import nl.ixvodex.fews.castor.pi.PolygonShapeComplexType;
import nl.ixvodex.fews.castor.pi.PolygonsComplexType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.variables.PropertyVariables;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

public class PiPolygonsWriter {

	/**
	 * Accumulates one polygon per written array and is marshalled as a whole.
	 */
	private PolygonsComplexType polygonsComplexType;
	/**
	 * Only stored here; the file is first opened inside write().
	 */
	private File polygonFile;
	private GeoDatum geoDatumType = GeoDatum.ORDINANCE_SURVEY_GREAT_BRITAIN_1936;
	private TimeZone timeZone = DateUtils.GMT;
	/**
	 * Captured at construction; when null the default schema location is written.
	 */
	private final PropertyVariables variables;

	public PiPolygonsWriter(String path) {
		this(new File(path));
	}

	public PiPolygonsWriter(File profilesFile) {

		// A null file is rejected immediately.
		if (profilesFile == null) {
			throw new NullPointerException("Argument mapStacksFile missing"); //$NON-NLS-1$
		}

		this.polygonFile = profilesFile;
		this.polygonsComplexType = new PolygonsComplexType();

		if (PropertyVariables.isInitialized()) {
			variables = PropertyVariables.getInstance();
		} else {
			variables = null;
		}
	}

	/**
	 * Null is ignored, keeping the previous or default geodatum.
	 */
	public void setGeoDatumType(GeoDatum geoDatumType) {
		if (geoDatumType != null)
			this.geoDatumType = geoDatumType;
	}

	/**
	 * Same as setGeoDatumType, including ignoring null.
	 */
	public void setGeoDatum(GeoDatum geoDatum) {
		setGeoDatumType(geoDatum);
	}

	/**
	 * Null is ignored; the zone set here is used for both the file header and every event time.
	 */
	public void setTimeZone(TimeZone timeZone) {
		if (timeZone != null)
			this.timeZone = timeZone;
	}

	/**
	 * Converts milliseconds into a Castor date-time in the writer's time zone.
	 */
	private DateTimeComplexType getDateTime(long dateTime) {
		return PiCastorUtils.createPiDateTime(dateTime, timeZone);
	}

	public void write(TimeSeriesArrays polygonArrays) throws PiIoException {

		try {

			// Null or empty input returns without creating or touching the output file.
			if (polygonArrays == null || polygonArrays.size() == 0)
				return;

			// A single scalar series rejects the whole batch before anything is converted or
			// written.
			if (polygonArrays.containsScalars())
				throw new PiIoException("Only 'TimeSeriesPolygonArray' supported"); //$NON-NLS-1$

			// The geodatum is written by name, which the reader maps back through GeoDatum.get.
			polygonsComplexType.setGeoDatum(geoDatumType.getName());
			polygonsComplexType.setTimeZone(TimeZoneUtils
					.getTimeZoneAsDouble(timeZone));

			int n = polygonArrays.size();
			for (int i = 0; i < n; i++) {
				TimeSeriesArray array = polygonArrays.get(i);
				// Every array must carry a PiTimeSeriesHeader, otherwise the cast fails with
				// ClassCastException.
				PiTimeSeriesHeader header = (PiTimeSeriesHeader) array.getHeader();
				writeTimeSeriesArray(header, array);
			}

			// The file is opened only after all arrays are converted, so a conversion failure
			// leaves any existing file as it was.
			BufferedWriter fileWriter = new BufferedWriter(
					new OutputStreamWriter(
							new FileOutputStream(polygonFile), "UTF-8")); //$NON-NLS-1$
            try {
                Marshaller marshaller = new Marshaller(fileWriter);
                marshaller.setRootElement("Polygons");
            
                // The same rule as for parameters applies: the property value is a directory
                // prefix to which pi_polygons.xsd is appended.
                if (variables != null && variables.containsKey("PI_SCHEMALOCATION")) { //$NON-NLS-1$
                	marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/PI " + variables.getURL("PI_SCHEMALOCATION") + "pi_polygons.xsd"); //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$                                       
                } else {
                	marshaller.setSchemaLocation("http://www.ixvodex.nl/fews/PI http://fews.ixvodex.nl/schemas/version1.0/pi-schemas/pi_polygons.xsd");                                       
                }
                marshaller.marshal(polygonsComplexType);
            }
            finally {
                // Closed even when marshalling fails.
                fileWriter.close();
            }        
		} catch (IOException e) {
			throw new PiIoException(e.getMessage(), e);
		} catch (MarshalException e) {
			throw new PiIoException(e.getMessage(), e);
		} catch (ValidationException e) {
			throw new PiIoException(e.getMessage(), e);
		}
	}

	private void writeTimeSeriesArray(PiTimeSeriesHeader header,
			TimeSeriesArray array) throws PiIoException {

		PolygonComplexType castorProfile = new PolygonComplexType();
				
		// Add header parameter
		castorProfile.setLocationId(header.getLocationId());
		castorProfile.setParameterId(header.getParameterId());
				
		// Any missing value makes the written time step non-equidistant instead of the header's
		// step.
		if (array.countMissings()>0) {
			castorProfile.setTimeStep(PiCastorUtils.getPiTimeStepCastorObject(NoneEquidistantTimeStep.INSTANCE));    
		} else {
			castorProfile.setTimeStep(PiCastorUtils.getPiTimeStepCastorObject(header.getTimeStep()));
		}

		// Add the duration      
		Period viewPeriod = array.getPeriod();
		// An array without a period gets start and end both set to the current time, rounded to
		// whole seconds and snapped to the nearest time of the header's step.
		if (viewPeriod == Period.NEVER) {
			long dummyTime = header.getTimeStep().nearestTime(DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis()));
			DateTimeComplexType castorDate = getDateTime(dummyTime);
			castorProfile.setStartDate(castorDate);
			castorProfile.setEndDate(castorDate);
		} else {
			castorProfile.setStartDate(getDateTime(viewPeriod.getStartTime()));
			castorProfile.setEndDate(getDateTime(viewPeriod.getEndTime()));
		}

		// Add the events (to the profile)   
		castorProfile.setEvent(getEvents(array));
		// The converted polygon is appended to the shared tree.
		polygonsComplexType.addPolygon(castorProfile);
	}

	@Override
	public String toString() {
		return polygonsComplexType.toString();
	}

	private PolygonEventComplexType[] getEvents(TimeSeriesArray array)
	throws PiIoException {

		if (array == null)
			throw new NullPointerException("Argument 'array' missing"); //$NON-NLS-1$

		// Create arraylist to store the events into
		ArrayList eventList = new ArrayList();

		// An event whose coverage is null yields no shapes and is skipped, so the output can hold
		// fewer events than the array has times.
		for (int i = 0; i < array.size(); i++) {
			
			PolygonEventComplexType event = new PolygonEventComplexType();

			// Add the date and time
			long dateTime = array.getTime(i);
			// The date-time is split into its date and time parts, which the event stores
			// separately.
			DateTimeComplexType piDateTime = PiCastorUtils
					.createPiDateTime(dateTime, timeZone);
			event.setDate(piDateTime.getDate());
			event.setTime(piDateTime.getTime());
			PolygonShapeComplexType[] shapeComplexTypes = getPolygonShape(array
					.getCoverage(i));
			if (shapeComplexTypes != null) {
				event.setShape(shapeComplexTypes);
				eventList.add(event);
			}
		}

		// The result is a typed array sized exactly to the kept events, possibly empty.
		PolygonEventComplexType[] events = new PolygonEventComplexType[eventList
				.size()];
		return (PolygonEventComplexType[]) eventList
				.toArray(events);
	}

	private PolygonShapeComplexType[] getPolygonShape(Coverage polygon)
	throws PiIoException {

		if (polygon == null) {
			return null;
		}

		Geometry geometry = polygon.getGeometry();
		// One shape is written per geometry cell, in cell order.
		PolygonShapeComplexType[] shapeComplexTypes = new PolygonShapeComplexType[geometry
		                                                                          .getCellCount()];
		float[] values = new float[geometry.getCellCount()];
		try {
			// All cell values are read in one pass, so values[i] belongs to cell i; an IOException
			// is wrapped in PiIoException.
			polygon.read(values);
		} catch (IOException e) {
			throw new PiIoException(e.getMessage(), e);
		}
		for (int i = 0; i < shapeComplexTypes.length; i++) {
			shapeComplexTypes[i] = new PolygonShapeComplexType();
			try {
				GeoMultiPoint polygonShape = geometry
				.getCellBorder(i);
				shapeComplexTypes[i].setPt(getPolygonPoint(polygonShape));
				float value = values[i];
				// A NaN value leaves the shape without a value instead of writing NaN.
				if (!Float.isNaN(value)) {
					shapeComplexTypes[i].setValue(value);
				}
			} catch (Exception e) {
				throw new PiIoException(e.getMessage(), e);
			}

			// The area and centroid are optional -> do not use them.
		}
		return shapeComplexTypes;
	}

	private PolygonPtComplexType[] getPolygonPoint(GeoMultiPoint polygonShape) {

		// A null border gives a null point array for that shape.
		if (polygonShape == null) {
			return null;
		}

		PolygonPtComplexType[] ptComplexTypes = new PolygonPtComplexType[polygonShape
		                                                                 .size()];

		double[] xs = new double[polygonShape.size()];
		double[] ys = new double[polygonShape.size()];
		double[] zs = new double[polygonShape.size()];
		// One scratch buffer, sized by getMinByteBufferSize, is reused for the x, y and height
		// reads.
		byte[] buffer = new byte[polygonShape.getMinByteBufferSize()];
		polygonShape.readXs(xs, buffer);
		polygonShape.readYs(ys, buffer);
		polygonShape.readHeights(zs, buffer);

		int n = polygonShape.size();
		for (int i = 0; i < n; i++) {
			ptComplexTypes[i] = new PolygonPtComplexType();
			ptComplexTypes[i].setX(xs[i]);
			ptComplexTypes[i].setY(ys[i]);
			ptComplexTypes[i].setZ(zs[i]);
		}

		return ptComplexTypes;
	}

	/**
	 * Nothing is held open between calls, since write() opens and closes its file writer itself.
	 */
	public void close() {
	}

}
