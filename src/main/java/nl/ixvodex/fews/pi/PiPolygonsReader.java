/*
 * Parses a polygons XML file through a shared Castor unmarshaller in the constructor and then
 * turns it into time series of polygon coverages. read() resolves the file's time zone once, then
 * builds each polygon's header and time step from its start date, start and end dates and time
 * step. It converts every event into a Coverage keyed by the event time, rejecting events off the
 * time step or outside the start–end period. Each coverage pairs shape points, built with the
 * file's geodatum, with the shape values and, only when every shape has one, with centroids. GMT
 * is used when the file declares no time zone; setDefaultTimeZone must be called before read() to
 * change that.
 */
package nl.ixvodex.fews.pi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.DateTimeComplexType;
import nl.ixvodex.fews.castor.pi.PolygonCentroidComplexType;
import nl.ixvodex.fews.castor.pi.PolygonComplexType;
import nl.ixvodex.fews.castor.pi.PolygonEventComplexType;
import nl.ixvodex.fews.castor.pi.PolygonShapeComplexType;
import nl.ixvodex.fews.castor.pi.PolygonsComplexType;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.PolygonsGeometry;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoPoint;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

public class PiPolygonsReader {

	// -------------------------------------------------------------------------
	// Static Data
	// -------------------------------------------------------------------------

	public static Unmarshaller unmarshaller = new Unmarshaller(
			PolygonsComplexType.class);

	// -------------------------------------------------------------------------
	// Data
	// -------------------------------------------------------------------------

	private PolygonsComplexType polygonsComplexType;
	/**
	 * Consulted only when the file carries no time zone of its own.
	 */
	private TimeZone defaultTimeZone = DateUtils.GMT;

	// -------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------

	public PiPolygonsReader(File configFile) throws PiIoException {

		// A null argument gives NullPointerException and a missing file IllegalArgumentException,
		// both before parsing; parse failures arrive as PiIoException.
		if (configFile == null) {
			throw new NullPointerException("Argument configFile == null"); //$NON-NLS-1$
		}
		if (!configFile.exists()) {
			throw new IllegalArgumentException("Config file does not exist: "
					+ configFile.getPath());
		}

		// The whole file is parsed here, so every later getter and read() works on this in-memory
		// tree.
		polygonsComplexType = unmarshal(configFile);

	}

	public PiPolygonsReader(String path) throws PiIoException {
		this(new File(path));
	}

	// -------------------------------------------------------------------------
	// Unmarshalling
	// -------------------------------------------------------------------------

	private PolygonsComplexType unmarshal(File configFile)
			throws PiIoException {

		// Declared outside the try so the finally block can close it whichever branch leaves.
		BufferedReader reader = null;
		try {

			// FileReader decodes with the platform's default charset.
			reader = new BufferedReader(new FileReader(configFile));
			InputSource is = new InputSource(reader);
			Object object = unmarshaller.unmarshal(is);
			// A null result from Castor is turned into a PiIoException naming the file path.
			if (object == null) {
				throw new PiIoException(
						"Could not unmarshal longitudinal profiles file: "
								+ configFile.getPath());
			}

			return (PolygonsComplexType) object;

		} catch (FileNotFoundException e) {
			throw new PiIoException(e.getMessage(), e);
		} catch (MarshalException e) {
			throw new PiIoException(e.getMessage(), e);
		} catch (ValidationException e) {
			throw new PiIoException(e.getMessage(), e);
		} finally {
			// A failure while closing is swallowed so it cannot replace the result or the
			// exception already on its way out.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// nothing more can be done here
				}
			}
		}
	}

	public GeoDatum getGeoDatum() {
		// The geodatum name in the file is mapped through GeoDatum.get; the assert is checked only
		// when assertions are enabled.
		GeoDatum res = GeoDatum.get(polygonsComplexType.getGeoDatum());
		assert res != null;
		return res;
	}

	public void getPolygonCount() {
		polygonsComplexType.getPolygonCount();
	}

	public TimeZone getTimeZone() {
		// The file stores its time zone as a number, which TimeZoneUtils converts into a TimeZone.
		if (!polygonsComplexType.hasTimeZone())
			return defaultTimeZone;
		return TimeZoneUtils.createTimeZoneFromDouble(polygonsComplexType
				.getTimeZone());
	}

	public void setDefaultTimeZone(TimeZone defaultTimeZone) {
		// Rejecting null keeps getTimeZone() from ever returning null through the default.
		if (defaultTimeZone == null)
			throw new IllegalArgumentException("defaultTimeZone == null"); //$NON-NLS-1$
		this.defaultTimeZone = defaultTimeZone;
	}

	public TimeZone getDefaultTimeZone() {
		return defaultTimeZone;
	}

	/**
	 * @return a {@link TimeSeriesArrays} containing all of the time series
	 *         contained in this polygons file.
	 */
	public TimeSeriesArrays read() throws PiIoException {
		PolygonComplexType[] castor = polygonsComplexType.getPolygon();
		// Sized to the number of polygons, one time series array per polygon.
		TimeSeriesArrays polygonArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, castor.length);
		// Resolved once and applied to the start, end and event times of every polygon.
		TimeZone timeZone = getTimeZone();
        for (int i = 0; i < castor.length; i++) {
			TimeSeriesArray polygonArray = readPolygonArray(castor[i], timeZone);
            polygonArrays.add(polygonArray);
        }
        return polygonArrays;
	}

	private TimeSeriesArray readPolygonArray(
			PolygonComplexType polygonComplexType, TimeZone timeZone) throws PiIoException {
		
		DateTimeComplexType startDate = polygonComplexType.getStartDate();
		DateTimeComplexType endDate = polygonComplexType.getEndDate();
		// The start and end dates are read in the file's time zone and become the period that
		// bounds the events.
		long start = PiCastorUtils.getDateTime(startDate, timeZone);
		long end = PiCastorUtils.getDateTime(endDate, timeZone);
		Period period = new Period(start, end);

		TimeStep timeStep;
		try {
			// The time step is anchored at the polygon's start time; a ValidationException becomes
			// a PiIoException that carries only its message.
			timeStep = PiCastorUtils.createTimeStepFromPiCastorAndStartTime(
					polygonComplexType.getTimeStep(), start);
		} catch (ValidationException e) {
			throw new PiIoException(e.getMessage());
		}

		PiTimeSeriesHeader header  = new PiTimeSeriesHeader();
		header.setLocationId(polygonComplexType.getLocationId());
		header.setParameterId(polygonComplexType.getParameterId());
        header.setTimeStep(timeStep);

        
		PolygonEventComplexType[] events = polygonComplexType.getEvent();
		// An equidistant step lets the array be sized to the number of step times in the period;
		// otherwise 100 slots are reserved.
		int initialCapacity = 100; // in case not equidistant time step
		if (timeStep.isEquidistant()) {
			initialCapacity = timeStep.getNrOfTimesInPeriod(period);
		}

		TimeSeriesArray polygonArray = new TimeSeriesArray(
				TimeSeriesArray.Type.COVERAGE, header, header.getTimeStep(),
				initialCapacity);
        for (int i = 0; i < events.length; i++) {
			Coverage coverage = readCoverage(events[i]);
			// Each event's separate date and time parts are combined into milliseconds in the same
			// time zone.
			long eventTime = PiCastorUtils.getDateTime(events[i].getDate(), events[i].getTime(), timeZone);
			
			// Events are checked against the time step first and the period second; either failure
			// aborts the whole read as a corrupt file.
			if (!timeStep.isValidTime(eventTime)) {
				throw new PiIoException("Corrupt file:Event time is not valid according to time step:" + new Date(eventTime) + ":" + timeStep);
			}

			if (!period.contains(eventTime)) {
				throw new PiIoException("Corrupt file:Event time is outside the specified period in the header" + new Date(eventTime) + ":" + period);
			}
					
			// Each coverage is stored under its event time.
			polygonArray.putOriginal(eventTime, coverage);
        }
        return polygonArray;
	}

	private Coverage readCoverage(PolygonEventComplexType data) {
		// The arrays share the shape index, so entry ishape of each belongs to the same shape.
		GeoMultiPoint[] shapes = new GeoMultiPoint[data.getShapeCount()];
		float[] values = new float[data.getShapeCount()];
		float[] areas = new float[data.getShapeCount()];
		GeoPoint[] centroids = new GeoPoint[data.getShapeCount()];

		// The geodatum is looked up again for each event; an unknown name aborts with a
		// RuntimeException.
		GeoDatum geoDatumType = GeoDatum.get(polygonsComplexType
				.getGeoDatum());

		if (geoDatumType == null)
			throw new RuntimeException(
					"unknown geodatum in polygonsComplexType, should never happen with valid xml and xsd:"
							+ polygonsComplexType.getGeoDatum());

		for (int ishape = 0; ishape < data.getShapeCount(); ishape++) {
			PolygonShapeComplexType complexType = data.getShape(ishape);
			shapes[ishape] = PiCastorUtils.createFromCastor(complexType,
					geoDatumType);
			values[ishape] = (float) complexType.getValue(); // should be safe, float big enough
			areas[ishape] = (float) complexType.getArea(); // should be safe, float big enough
			PolygonCentroidComplexType centroid = complexType.getCentroid();
			// A single shape without a centroid drops the centroid array, and later shapes then
			// skip theirs, so centroids survive only when every shape has one.
			if (centroid == null) {
				centroids = null; // preferably have other subclass of
									// polygonsgeometry later..
			}
			if (centroids != null) {
				centroids[ishape] = geoDatumType
						.createXYZ(centroid.getX(), centroid
								.getY(), centroid.getZ());
			}
		}
		// The geometry receives null centroids in that case; with zero shapes it receives an empty
		// array.
		PolygonsGeometry polygonsGeometry = new PolygonsGeometry(shapes,
				centroids);
		// Values stay aligned with the shapes by index.
		return new Coverage(polygonsGeometry, values);
	}
}
