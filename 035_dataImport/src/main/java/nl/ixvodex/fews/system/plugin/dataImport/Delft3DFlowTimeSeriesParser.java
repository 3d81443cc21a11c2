/*
 * Imports Delft3D-FLOW point history results from pairs of NEFIS definition and data files into a
 * time series content handler. parse lists the directory's .def and .dat files and hands each
 * matched pair to importPointModelResults. That method reads the reference date, station names,
 * stored step indices and step length from the "his-const" and "his-info-series" groups. For each
 * header the handler wants, it finds the station and pushes one time and one value per
 * "his-series" step. The store is closed in the finally block on every path out, including the
 * early return on a bad date.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.lib.nefis.NefisStore;
import nl.ixvodex.util.SimpleFileFilter;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesDirParser;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;

public class Delft3DFlowTimeSeriesParser implements TimeSeriesDirParser {
	private static final Logger log = Logger.getLogger(Delft3DFlowTimeSeriesParser.class);

	public void parse(File dir, TimeSeriesContentHandler contentHandler)
			throws IOException {
		File[] defFiles = dir.listFiles(new SimpleFileFilter(new String[]{"def" }, "NEFIS definition file"));
		File[] datFiles = dir.listFiles(new SimpleFileFilter(new String[]{"dat" }, "NEFIS data file"));

		// Each definition file is paired with the data file of the same base name, and
		// only names containing "trih-" are imported.
		for (int i=0;i<defFiles.length;i++)
			if (defFiles[i] .getName().contains("trih-"))
			{
				File datFile = findDataFile(defFiles[i], datFiles);
				if (datFile == null)
				{
					log.warn("Can not find the NEFIS data file for " + defFiles[i].getName() + ", skipping");
					continue;
				}
				importPointModelResults(defFiles[i], datFile, contentHandler);
			}
	}

	/**
	 * Keeps everything up to and including the last dot and appends "dat", so "trih-run.def"
	 * expects "trih-run.dat", compared case-insensitively; a name without a dot expects plain
	 * "dat"; returns null when nothing matches.
	 */
	private static File findDataFile(File def, File[] datFiles) {
		String name = def.getName();
		String expected = name.substring(0, name.lastIndexOf('.') + 1) + "dat";
		for (File dat : datFiles)
			if (dat.getName().equalsIgnoreCase(expected))
				return dat;
		return null;
	}

	private void importPointModelResults(File def, File dat, TimeSeriesContentHandler contentHandler) throws IOException {
	
		NefisStore store = new NefisStore(def, dat);
		try {
		NefisStore.Group groupConst = store.getGroup("his-const");
		NefisStore.Group groupSeries = store.getGroup("his-series");
		NefisStore.Group groupInfoSeries = store.getGroup("his-info-series");
		
		final NefisStore.Element elementItdate = groupConst.getElement("ITDATE");
		final int[] valuesItdate = elementItdate.getIntegerValues();
		// ITDATE[0] is used as the yyyyMMdd part and ITDATE[1] as the time, zero-padded to six
		// digits (93000 becomes "093000"); zero or negative gives midnight.
		String dateTimeText = String.valueOf(valuesItdate[0]);
		if (valuesItdate[1] > 0)
			dateTimeText += String.format("%06d", valuesItdate[1]);
		else
			dateTimeText += "000000";
		Date t0;
		try
		{
			t0 = new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTimeText);
		} 
		catch (ParseException e)
		{
			log.warn("Can not parse date time from the NEFIS file: \"" + dateTimeText + "\", skipping " + def.getName(), e);
			return;
		}
		
		final NefisStore.Element elementNamst = groupConst.getElement("NAMST");
		final String[] stationNames = elementNamst.getStringValues();
		
		final NefisStore.Element elementIthisc = groupInfoSeries.getElement("ITHISC");
		final int[] timeSteps = elementIthisc.getIntegerValues();
	
		final NefisStore.Element elementTunit = groupConst.getElement("TUNIT");
		final NefisStore.Element elementDt = groupConst.getElement("DT");
		// The step length is the product of TUNIT and DT; it is multiplied by 1000 below, so it is
		// treated as seconds.
		final float dt = elementTunit.getRealValues()[0] * elementDt.getRealValues()[0];
		
		final TimeSeriesHeader[] headers = contentHandler.getWantedHeaders();
		int timeZoneOffset = contentHandler.getDefaultTimeZone().getRawOffset();
		
		for (TimeSeriesHeader header: headers)
		{
			log.info("Importing " + header.getLocationId() + ", " + header.getParameterId());
			NefisStore.Element elementVariable = groupSeries.getElement(header.getParameterId());
			// find the index for a station
			int stationIndex = -1;
			int pos = 0;
			for (String stationName: stationNames)
				if (stationName.equals(header.getLocationId()))
				{
					stationIndex = pos;
					break;
				}
				else pos++;
			if (stationIndex < 0)
			{
				log.warn("Can not find location \"" + header.getLocationId() + "\" " +
						"in the model results file, skipping");
				continue;
			}
			// The header is set only after the station is found, so a skipped header emits
			// nothing.
			contentHandler.setHeader(header);
			// The same counter indexes ITHISC, so that element must hold at least as many entries
			// as the series group's dimension size.
			for (int nTimeStep = 0; nTimeStep < groupSeries.getDimensionSize(); nTimeStep++)
			{
				final float[] oneTimeStepValues = elementVariable.getRealValues(nTimeStep);
				// Time is t0 plus stored step index times step milliseconds, minus the handler's
				// raw zone offset; e.g. index 10 with dt 60 gives 600000 ms after t0.
				// (int)(dt*1000F) truncates fractional milliseconds, and the long cast keeps the
				// product from overflowing int.
				contentHandler.setTime(t0.getTime() + (long)timeSteps[nTimeStep]*(int)(dt*1000F) - timeZoneOffset);
				// A single-element step is used for every station; otherwise the value at the
				// station's position is taken.
				if (oneTimeStepValues.length == 1)
					contentHandler.putValue(oneTimeStepValues[0]);
				else
					contentHandler.putValue(oneTimeStepValues[stationIndex]);
			}
		}
		} finally {
			store.close();
		}
	}
}
