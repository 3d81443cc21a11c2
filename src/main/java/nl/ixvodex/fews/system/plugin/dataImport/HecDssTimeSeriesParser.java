/*
 * Reads a HEC-DSS file through the HEC libraries and feeds each cataloged time series record into
 * a TimeSeriesContentHandler, skipping paired data. The public parse walks the file catalog and
 * calls the private parse for each pathname. That method builds a header from the pathname parts
 * and the container, filters it on the C part against parameterFilter, reports the estimated
 * period and then pushes every time/value pair. Times go through toMillis, which shares one
 * HecTime object and the zone offset captured at the start of parse, so that offset must be set
 * before any record is read. getAvailableParameters is a separate static scan returning the
 * distinct C parts.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;
import hec.heclib.util.Heclib;
import hec.hecmath.DSS;
import hec.hecmath.DSSFile;
import hec.hecmath.HecMath;
import hec.hecmath.HecMathException;
import hec.io.DataContainer;
import hec.io.PairedDataContainer;
import hec.io.TimeSeriesContainer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;

public class HecDssTimeSeriesParser implements FileParser<TimeSeriesContentHandler> {

	private static final Logger log = Logger.getLogger(HecDssTimeSeriesParser.class);

	static {
		// turn off debug logging in DSS
		Heclib.zset("MLEVEL", "", 0);
	}

	private TimeSeriesContentHandler contentHandler = null;
	private DSSFile dssFile = null;
	/**
	 * Optional set of pathnames to import; when null, every cataloged pathname is parsed.
	 */
	private Set<String> dssPaths = null;

	/**
	 * Scratch objects that are overwritten on every toMillis and createHeader call.
	 */
	private HecTime hecTime = new HecTime();
	private DSSPathname dssPathName = new DSSPathname();
	/**
	 * Raw offset in ms of the handler's default zone, set at the start of parse and subtracted in
	 * toMillis.
	 */
	private long timeZoneOffset = 0L;

	private String parameterFilter = "";

	@Override
	public void parse(File file, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException
	{
		this.contentHandler = timeSeriesContentHandler;
		// Both -901 and -902 are treated as missing values by the handler.
		this.contentHandler.addMissingValue(-901f);
		this.contentHandler.addMissingValue(-902f);

		// The offset is taken once as a fixed raw offset, so the default zone must not use
		// daylight saving; the assert states that precondition.
		assert !timeSeriesContentHandler.getDefaultTimeZone().useDaylightTime();
		timeZoneOffset = timeSeriesContentHandler.getDefaultTimeZone().getRawOffset();

		dssFile = DSS.open(file.getPath());
		try {
			Vector<String> pathnames = dssFile.getCatalogedPathnames();
			for (String pathname : pathnames) {
				// A failure in one record is logged as a warning and the loop moves on to the next
				// pathname; this includes the IOException for unsupported containers.
				try {
					if (dssPaths == null || dssPaths.contains(pathname)) {
						parse(pathname);
					}
				} catch (Exception e) {
					log.warn(e.getMessage());
				}
			}
		} finally {
			// The file is closed even when reading fails, and the .dsc file with the same base
			// name next to the input is then deleted.
			dssFile.close();

			// try to cleanup catalog
			boolean successful = FileUtils.getFileWithOtherExtension(file, "dsc").delete();
			assert successful;
		}
	}

	private void parse(String dssPath) throws IOException, HecMathException
	{
		HecMath hecMath = dssFile.read(dssPath);
		DataContainer container = hecMath.getData();
		if (container instanceof TimeSeriesContainer) {
			TimeSeriesContainer timeSeriesContainer = (TimeSeriesContainer) hecMath.getData();

			TimeSeriesHeader header = createHeader(dssPath, timeSeriesContainer);
			// Null means the C part did not match parameterFilter, so the record is dropped before
			// the handler sees it.
			if (header == null) return;

			// The estimated period is set before the header is passed in.
			contentHandler.setEstimatedPeriod(getPeriod(timeSeriesContainer));
			contentHandler.setNewTimeSeriesHeader(header);

			// If the handler rejects this header for all times, no values are pushed.
			if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) return;
			for (int i = 0; i < timeSeriesContainer.numberValues; i++) {
				contentHandler.setTime(toMillis(timeSeriesContainer.times[i]));
				contentHandler.setValue((float) timeSeriesContainer.values[i]);
				// An error on one value is logged, and the remaining values of the series are
				// still applied.
				try {
					contentHandler.applyCurrentFields();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		} else if (container instanceof PairedDataContainer) {
			// paired data is skipped
		} else {
			// Thrown back to the catalog loop in the public parse, which logs it and continues.
			throw new IOException("Unsupported DSS data container found: " + container.getClass());
		}
	}

	private TimeSeriesHeader createHeader(String dssPath, TimeSeriesContainer container) {
		dssPathName.setPathname(dssPath);

		DefaultTimeSeriesHeader res = new DefaultTimeSeriesHeader();

		String aPart = dssPathName.getAPart();
		String bPart = dssPathName.getBPart();
		// Example: A part "RIVER" and B part "GAUGE1" give location "RIVER/GAUGE1"; an empty A
		// part gives just "GAUGE1".
		String locationId = aPart.length() > 0 ? aPart + '/' + bPart : bPart;
		res.setLocationId(locationId);

		String parameterId = dssPathName.getCPart();
		res.setParameterId(parameterId);

		res.setTimeStep(getTimeStep(container));

		// The filter is a regular expression searched anywhere in the C part, compiled anew for
		// each record.
		Pattern pattern = Pattern.compile(parameterFilter);
		Matcher matcher = pattern.matcher(parameterId);
		if (!matcher.find()) return null;

		// UNSTEADY versions are marked instantaneous and get no qualifier; all others carry the F
		// part as their only qualifier.
		if (container.version.startsWith("UNSTEADY")) {
			res.setParameterType(ParameterType.INSTANTANEOUS);
		}
		else {
			res.setQualifierIds(new String[] { dssPathName.getFPart() });
		}

		// Empty units and the literal undef leave the header unit unset.
		if (container.units != null && container.units.length() > 0 && !container.units.equals("undef")) {
			res.setUnit(container.units);
		}

		return res;
	}

	private Period getPeriod(TimeSeriesContainer container) {
		// An empty series gets Period.NEVER instead of a span built from its start and end times.
		if (container.numberValues == 0) return Period.NEVER;
		return new Period(toMillis(container.startTime), toMillis(container.endTime));
	}

	private TimeStep getTimeStep(TimeSeriesContainer container)
	{

		//nonequidistant
		if (container.interval == 0) return IrregularTimeStep.INSTANCE;

		// equidistant
		long timeStepMillis = container.interval * 60000L;
		// The interval is in minutes, so 60 gives 3,600,000 ms. The offset is minus the first
		// time's millis modulo the step: a first value at 00:30 gives 1,800,000 and an offset of
		// -1,800,000. An empty series uses offset 0.
		long timeZoneOffsetMillis = container.numberValues == 0
				? 0
				: - toMillis(getStartTime(container)) % timeStepMillis;
		return SimpleEquidistantTimeStep.getInstance(timeStepMillis, timeZoneOffsetMillis);
	}

	private long toMillis(int hecTime) {
		// Example: with a default zone of UTC+1 the raw offset is 3,600,000, so every converted
		// time is 3,600,000 ms earlier than the result of HecTime's getTimeInMillis.
		this.hecTime.set(hecTime);
		return this.hecTime.getTimeInMillis() - timeZoneOffset;
	}

	private int getStartTime(TimeSeriesContainer container) {
		if (container.times != null && container.times.length > 0) {
			// When an explicit times array is present, its first entry is preferred over
			// startTime.
			return container.times[0];
		} else {
			return container.startTime;
		}
	}

	/**
	 * Set before parse; createHeader applies it to each record's C part.
	 */
	public void setParameterFilter(String parameterFilter) {
		this.parameterFilter = parameterFilter;
	}

	/**
	 * Opens the file by canonical path and lists each distinct C part once, in catalog order. A
	 * pathname that fails is logged and skipped, and the file is closed even on error.
	 */
	public static List<String> getAvailableParameters(File path) throws IOException
	{
		List<String> parameters = new ArrayList<String>();
		DSSFile dssFile = DSS.open(path.getCanonicalPath());
		try {
			Vector<String> dssPaths = dssFile.getCatalogedPathnames();
			for (String dssPath : dssPaths) {
				try {
					DSSPathname dssPathName = new DSSPathname();
					dssPathName.setPathname(dssPath);

					String parameterId = dssPathName.getCPart();

					if (!parameters.contains(parameterId)) {
						parameters.add(parameterId);
					}
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		}
		finally {
			dssFile.close();
		}
		return parameters;
	}
}
