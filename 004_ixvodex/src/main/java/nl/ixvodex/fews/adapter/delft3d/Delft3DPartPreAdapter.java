/*
 * Prepares a Delft3D-PART run from a template input file. getSubstitutions reads the run's .inp
 * template from the model directory line by line. For each recognised placeholder line it records
 * a pair: the placeholder text and its replacement, built from the given time series, the period
 * or the configuration. Some placeholders also write files: a TEKAL data file in the work
 * directory, mapstack grid files, and a polygon block appended to an ini file. The refTime field,
 * parsed from the T0 line, is shared state that all time conversions are relative to, so T0 must
 * come before any PART_TIME or time series placeholder in the template. IO and parse errors go to
 * the Delft3DUtils error message instead of being thrown.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Locale;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoMultiPoint;
import nl.ixvodex.util.geodatum.GeoMultiPoints;
import nl.ixvodex.util.io.ShapeFileReader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public final class Delft3DPartPreAdapter implements Delft3DModulePreAdapter {

	/**
	 * Milliseconds. Stays 0 until a T0 line is parsed, so any time converted before that uses a
	 * zero reference.
	 */
	private long refTime; //reference time, read from the T0 line of the template input file
	private Delft3DModuleAdapterConfiguration config;

	public Delft3DPartPreAdapter(Delft3DModuleAdapterConfiguration config) {
		this.config = config;
	}

	/**
	 * For run id "run1" this gives {"run1.inp", "filename.dat"}.
	 */
	public String[] getInputFiles() {
		String[] inputFiles = null;
		inputFiles = Delft3DUtils.addElem(inputFiles, config.getRunId() + ".inp");
		inputFiles = Delft3DUtils.addElem(inputFiles, "filename.dat");
		return inputFiles;
	}

	private String[] getSubstitutions(Period period, TimeSeriesArrays otherTimeSeriesArrays) {
		String tekalFileName = null;
		String[] substitutions = Clasz.strings.emptyArray();

		try {
			File seriesFile = new File(config.getModelDir(), config.getRunId() + ".inp");

			BufferedReader reader = new BufferedReader(new FileReader(seriesFile));
			File shapeFile = null;
			File iniFile = null;

			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// Needed because each check below calls substring(1), which would throw on an
					// empty string.
					if( line.trim().length() == 0) continue;

					// Checks skip the first character of the trimmed, upper-cased line, so any
					// one-character prefix matches. The raw line is the key replaced by the
					// generated rows. The replacement is null when no series matches.
					if (line.trim().toUpperCase().substring(1).startsWith("(PART_TIMESERIES:")) {
						String timeSeries = filledInTimeSeries(line, period, otherTimeSeriesArrays);
						substitutions = Delft3DUtils.addSub(substitutions, line, timeSeries);
					}

					if (line.trim().toUpperCase().substring(1).startsWith("(PART_NUMBER_BREAKPOINTS:")) {
						String timeSeries = filledInNumberBreakPoints(line, period, otherTimeSeriesArrays);
						substitutions = Delft3DUtils.addSub(substitutions, line, timeSeries);
					}

					// This placeholder may sit mid-line. position is found in the line minus its
					// first character, so line.substring(position) starts one character earlier.
					// For example, "x $(D3D_VALUES:a)" gives position 2 and the key
					// "$(D3D_VALUES:a)".
					if (line.trim().toUpperCase().substring(1).indexOf("(D3D_VALUES:") >= 0) {
						int position = line.toUpperCase().substring(1).indexOf("(D3D_VALUES:");
						String value = filledInValues(line.substring(position), otherTimeSeriesArrays, false);
						substitutions = Delft3DUtils.addSub(substitutions, line.substring(position), value);
					}

					// The name is kept for a later TEKAL_VALUES line, so TEKAL_FILE must come
					// first; otherwise tekalFileName is still null when the file is built.
					if (line.trim().toUpperCase().substring(1).startsWith("(TEKAL_FILE:")) {
						tekalFileName = getFileName(line);
						substitutions = Delft3DUtils.addSub(substitutions, line, "");
					}

					if (line.trim().toUpperCase().substring(1).startsWith("(TEKAL_VALUES:")) {
						String data = filledInValues(line, otherTimeSeriesArrays, true);
						String[] HISfileSubstitution = Clasz.strings.emptyArray();
						HISfileSubstitution = Delft3DUtils.addSub(HISfileSubstitution, "$(TEKAL_VALUES)", data);
						// Copies the TEKAL template from the model directory to the work
						// directory, with "$(TEKAL_VALUES)" replaced by the header-prefixed value
						// block.
						Delft3DUtils.substitute(new File(config.getModelDir(), tekalFileName), new File(config.getWorkDir(), tekalFileName), HISfileSubstitution);
						substitutions = Delft3DUtils.addSub(substitutions, line, "");
					}
					if (line.trim().toUpperCase().substring(1).startsWith("(PART_MAPSTACK:")) {

						convertMapstack(line);
						substitutions = Delft3DUtils.addSub(substitutions, line, "");
					}

					if (line.trim().toUpperCase().trim().startsWith("'T0:")) {
						DateFormat refTimeFormat = (DateFormat) FastDateFormat.getInstance("yyyy.MM.dd HH:mm:ss",
								config.getDefaultTimeZone(), Locale.US, null);
						// The date is read from index 5 of the untrimmed line, so leading
						// whitespace before 'T0: shifts the parse position.
						refTime = refTimeFormat.parse(line.substring(5)).getTime();
					}

					if (line.trim().toUpperCase().trim().startsWith("^(PART_TIME:")) {
						DateFormat partDateTimeFormat = (DateFormat) FastDateFormat.getInstance("yyyy.MM.dd HH:mm",
								config.getDefaultTimeZone(), Locale.US, null);
						long timefromInputfile = partDateTimeFormat.parse(line.substring(14)).getTime();
						// Unlike the cases above, the key here is the trimmed line. The date, read
						// from index 14 in yyyy.MM.dd HH:mm form, becomes its offset text relative
						// to refTime.
						substitutions = Delft3DUtils.addSub(substitutions, line.trim(), Delft3DUtils.partDateTime(refTime, timefromInputfile));
					}
					
					if (line.trim().toUpperCase().trim().startsWith("^(PART_SHAPEFILE:")) {
						int st = line.indexOf(":") + 1;
						int e = line.indexOf(")");
						// The shapefile path is resolved against the work directory, not the model
						// directory.
						shapeFile = new File(config.getWorkDir(), line.substring(st, e).trim());
						//remove part_shape_file from inp
						substitutions = Delft3DUtils.addSub(substitutions, line.trim(), "");
					}
					
					if (line.trim().toUpperCase().trim().startsWith("^(PART_INIFILE:")) {
						int st = line.indexOf(":") + 1;
						int e = line.indexOf(")");
						iniFile = new File(line.substring(st, e).trim());
						// The path is kept as given, but with backslashes turned to slashes, e.g.
						// "data\poly.ini" becomes "data/poly.ini".
						substitutions = Delft3DUtils.addSub(substitutions, line.trim(), iniFile.getPath().replace('\\','/'));
					}
					
				}//end while
				// Done after the scan so the shapefile and ini placeholders may appear in either
				// order.
				if (shapeFile != null && iniFile != null) {
					preparePolygonFile(shapeFile, iniFile);
				}
			} finally {
				reader.close();
			}

		} catch (IOException e) {
			// After an error, the method still returns the pairs gathered so far plus the fixed
			// pairs below.
			Delft3DUtils.setErrorMessage("Error reading template input file:" + ExceptionUtils.getMessage(e));
		} catch (ParseException pe) {
			Delft3DUtils.setErrorMessage("Error reading template input file (reference time - T0 or PART_TIME):" + ExceptionUtils.getMessage(pe));
		}
		

		// The fixed keys are added in both bare and ^( ) form, using refTime as it stands after
		// the scan.
		substitutions = Delft3DUtils.addSub(substitutions, "PART_TIME_START",
				Delft3DUtils.partDateTime(refTime, period.getStartTime()));
		substitutions = Delft3DUtils.addSub(substitutions, "^(PART_TIME_START)",
				Delft3DUtils.partDateTime(refTime, period.getStartTime()));
		substitutions = Delft3DUtils.addSub(substitutions, "PART_TIME_STOP",
				Delft3DUtils.partDateTime(refTime, period.getEndTime()));
		substitutions = Delft3DUtils.addSub(substitutions, "^(PART_TIME_STOP)",
				Delft3DUtils.partDateTime(refTime, period.getEndTime()));
		substitutions = Delft3DUtils.addSub(substitutions, "PART_RUNID",
				config.getRunId());
		substitutions = Delft3DUtils.addSub(substitutions, "^(PART_RUNID)",
				config.getRunId());

		return substitutions;

	}

	public String[] getSubstitutions(String[] templateLines, Period period, TimeSeriesArrays otherTimeSeriesArrays) {
		// templateLines is not read; the template is read from disk instead.
		return getSubstitutions(period, otherTimeSeriesArrays);
	}

	private String getFileName(String line) {
		String fileName = null;
		int st = line.indexOf(":") + 1;
		int e = line.indexOf(")");
		// Gives the trimmed text between the first ':' and the first ')', e.g. "^(TEKAL_FILE:
		// a.tek)" gives "a.tek". A line without ')' makes substring throw.
		fileName = line.substring(st, e).trim();
		return fileName;
	}

	private String filledInTimeSeries(String line, Period period, TimeSeriesArrays otherTimeSeriesArrays) {
		String strData = null;

		TimeSeriesArray[] tsArray = Delft3DUtils.getTimeSeriesByName(line, otherTimeSeriesArrays);

		if (tsArray == null) {
			return null;
		}

		// Makes one row per step of the first series: the offset time, then each series' value at
		// that step cast to float. Every series needs at least as many steps as the first. For
		// example, two series of 3 steps give 3 rows of a time and 2 values.
		for (int j = 0; j < tsArray[0].size(); j++) {
			String dataLine = Delft3DUtils.partDateTime(refTime, tsArray[0].getTime(j));

			for (int k = 0; k < tsArray.length; k++) {
				dataLine += " " + Float.toString((float) tsArray[k].getValue(j));
			}
			strData = Delft3DUtils.addLine(strData, dataLine);
		}

		return strData;
	}

	private String filledInNumberBreakPoints(String line, Period period, TimeSeriesArrays otherTimeSeriesArrays) {
		String strData = null;

		TimeSeriesArray[] tsArray = Delft3DUtils.getTimeSeriesByName(line, otherTimeSeriesArrays);
		if (tsArray == null) {
			return null;
		}

		// The replacement is only the step count of the first series, e.g. "48".
		strData = Delft3DUtils.addLine(strData, Integer.toString(tsArray[0].size()));

		return strData;
	}

	private String filledInValues(String line,  TimeSeriesArrays otherTimeSeriesArrays, boolean header) {
		String strData = null;
		
		TimeSeriesArray[] tsArray = Delft3DUtils.getTimeSeriesByName(line, otherTimeSeriesArrays);
		if (tsArray == null) {
			return null;
		}
		if (header) {
			// The header is "<steps> <series count>", e.g. "3 2". Value rows have no time column,
			// and each value has a leading space.
			strData = Delft3DUtils.addLine(strData, tsArray[0].size() + " " + tsArray.length);
		}
		
		for (int j = 0; j < tsArray[0].size(); j++) {
			String dataLine = "";
			for (int k = 0; k < tsArray.length; k++) {
				dataLine += " " + Float.toString((float) tsArray[k].getValue(j));
			}
			strData = Delft3DUtils.addLine(strData, dataLine);
		}
		//if no data, put in "-1.0" as value for every series
		if(tsArray[0].size() == 0) {
			String nullValue = "";
			for (int k = 0; k < tsArray.length; k++) {
				nullValue += " " + "-1.0";
			}
			strData = Delft3DUtils.addLine(strData, nullValue);
		}
		
		return strData;
	}

	private void convertMapstack(String line) {
		String mapstackName = line.substring(line.indexOf(':') + 1, line.indexOf(')')).trim();
		if (mapstackName.indexOf(',') >= 0) {
			// "^(PART_MAPSTACK: flow, x)" gives "flow".
			mapstackName = mapstackName.substring(0, mapstackName.indexOf(','));
		}
		if (config instanceof Delft3DAdapterNetcdfRunFileConfiguration) {
			// Only the message is set here; unlike the branches below, the error flag is not
			// raised.
			Delft3DUtils.setErrorMessage("Error in configuration: " + this.getClass().getSimpleName()
					+ ".convertMapstack not supported when using netcdf run info file.");
			return;
		}

		// The cast assumes any non-netcdf configuration is the XML one.
		if (((Delft3DAdapterXmlConfiguration) config).getGeometry() != null) {
			String MAPFORMAT = config.getFieldFileFormat();
			if (MAPFORMAT == null || "old".equalsIgnoreCase(MAPFORMAT)) {
				Delft3DUtils.setErrorMessage(
						"Error in configuration: \"old\" format for mapstack files not supported in Delft3D-PART applications");
				Delft3DUtils.setError(true);
			} else if (MAPFORMAT.toUpperCase().contains("CURVILINEAR") || "new".equalsIgnoreCase(MAPFORMAT)) {
				Delft3DUtils.curvilineargrid_Writer(mapstackName, config, refTime);
				// Note: no support for netcdf run info file
			} else if (MAPFORMAT.toUpperCase().contains("EQUIDISTANT")) {
				Delft3DUtils.equidistantgrid_Writer(mapstackName, (Delft3DAdapterXmlConfiguration) config, refTime);
				// Note: no support for netcdf run info file
			}
		} else {
			Delft3DUtils.setErrorMessage("Error in configuration: no geometry defined - to be used with mapstacks");
			Delft3DUtils.setError(true);
		}

	}
	
	private void preparePolygonFile(File shapeFile, File iniFile) throws IOException {
		// Reads every shape with the WGS 1984 datum, then opens the ini copy in the work directory
		// in append mode, so its template content is kept.
		ShapeFileReader shapeReader = new ShapeFileReader(shapeFile, GeoDatum.WGS_1984, true);
		GeoMultiPoints polygons = shapeReader.readAll();
		shapeReader.close();
		File iniWorkFile = new File(config.getWorkDir(), iniFile.getPath());
		BufferedWriter writer = new BufferedWriter(new FileWriter(iniWorkFile, true));
		try {
		//only one polygon allowed: write only the first one
		if (polygons.size() != 1) {
			Delft3DUtils.setErrorMessage("Error in shape file: only one part (single polygon) allowed");
			Delft3DUtils.setError(true);
			// With no shapes, nothing is written because get(0) would fail. With several, the
			// error is flagged and the first is still written.
			if (polygons.size() == 0) return;
		}
		writer.write("\nL001\n");
		// Writes "<vertex count> 2" and then one "x y" line per vertex. Locale.US keeps '.' as the
		// decimal sign, and %f gives six decimals, e.g. 4.5 becomes "4.500000".
		writer.write(String.format("%d %d\n", polygons.get(0).size(), 2));
		GeoMultiPoint polygon = polygons.get(0);
		for (int v = 0; v < polygon.size(); v++) {
			writer.write(String.format(Locale.US, "%f %f\n", polygon.getX(v), polygon.getY(v)));
		}
		} finally {
			writer.close();
		}
	}


	/**
	 * Does nothing; all PART files are prepared during getSubstitutions.
	 */
	public void prepareOtherFiles(Period period, TimeSeriesArrays otherTimeSeriesArrays, File[] files) {
	}

}
