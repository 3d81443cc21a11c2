/*
 * Collects static helpers for an adapter that prepares Delft3D model input and finds its output.
 * It fills templates through regex substitution pairs, grows small arrays, turns times into the
 * text forms used by the FLOW, WAQ, PART and WAVE modules, and picks time series by
 * "parameterId/locationId" name. Error state lives in static fields: substitute and
 * getTimeSeriesByName reset it, setErrorMessage sets it, and callers read okay, isError or
 * getErrorMessage afterwards. makeUnused must run before getTimeSeriesByName,
 * getFirstNonZeroTimeSeries or reportUnused, which all use the set it creates, and setTimeOffset
 * should run before the conversions that add the offset. The two grid writers turn PI map stacks
 * into meteo grid files, and the result-file methods map each module to its output files and build
 * headers from them through OdsStore.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.ModuleType;
import nl.ixvodex.fews.pi.PiMapStackUtils;
import nl.ixvodex.fews.pi.PiMapStacksReader;
import nl.ixvodex.fews.pi.PiStateDescriptor;
import nl.ixvodex.lib.ods.OdsStore;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class Delft3DUtils {

	/**
	 * Millisecond sizes held as doubles so that dividing a long difference by them gives
	 * fractional minutes or hours.
	 */
	private static final double MINUTE = 60 * 1000D;
	private static final double HOUR = 60 * MINUTE;
	private static final double SECOND = 1000D;
	/**
	 * Each thread has its own formatter because waqDateTime and hydDateTime change its time zone
	 * before formatting; all three start in GMT.
	 */
	private static final ThreadLocal<FastDateFormat> waqDateFormatThreadLocal = ThreadLocal.withInitial(
		() -> FastDateFormat.getInstance("yyyy/MM/dd-HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null));
	private static final ThreadLocal<FastDateFormat> hydDateFormat = ThreadLocal.withInitial(
		() -> FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null));
	private static final ThreadLocal<FastDateFormat> waveDateFormatThreadLocal = ThreadLocal.withInitial(
		() -> FastDateFormat.getInstance("yyyyMMdd.HHmm", TimeZoneUtils.GMT, Locale.US, null));
	/**
	 * Written as FileVersion in the headers of both grid writers.
	 */
	private static final String fileVersion = "1.03";
	/**
	 * Shared across all callers; holds the text of the last failure, or "" or null after a reset.
	 */
	private static String errorMessage = null;
	private static boolean error = false;
	/**
	 * Names "parameterId/locationId" of series not yet picked; null until makeUnused runs.
	 */
	private static Set<String> unusedSeries = null;
	/**
	 * Raw zone offset in milliseconds set by setTimeOffset; it is added to model time zero in
	 * flowTime, coupTime and the grid writers.
	 */
	private static long timeOffset = 0L;

	/**
	 * Linear scan; a null item never matches, while a null element in the array throws.
	 */
	public static boolean containsIgnoreCase(String[] array, String item) {
		for (String s : array)
			if (s.equalsIgnoreCase(item)) {
				return true;
			}
		return false;
	}

	/**
	 * Replaces any earlier set, so tracking starts afresh on each call; duplicate names collapse
	 * into one entry.
	 */
	static void makeUnused(TimeSeriesArrays series) {

		unusedSeries = new HashSet<>();
		for (int i = 0; i < series.size(); i++) {
			TimeSeriesHeader header = series.get(i).getHeader();
			String name = header.getParameterId() + "/" + header.getLocationId();
			unusedSeries.add(name);
		}
	}

	/**
	 * Returns null when every series was picked; with {"H/A","Q/B"} left it gives "Unused
	 * timeseries:  - H/A - Q/B", in set order.
	 */
	static String reportUnused() {
		if (!unusedSeries.isEmpty()) {
			StringBuilder builder = new StringBuilder("Unused timeseries: ");
			for (String s : unusedSeries) {
				builder.append(" - ");
				builder.append(s);
			}
			return builder.toString();
		}
		return null;
	}

	/**
	 * Appends a regex and replacement pair for substitute. A name starting with $ or ^ gets a
	 * leading backslash and escaped parentheses, so "$(T0)" becomes "\$\(T0\)". Any other name is
	 * wrapped, so "T0" also becomes "\$\(T0\)", and both match the literal text "$(T0)". The name
	 * must be non-empty after trimming. The value is used as a replaceAll replacement, so any $ or
	 * \ in it keeps its regex meaning.
	 */
	static String[] addSub(String[] array, String name, String value) {
		int first = 0;
		name = name.trim();
		String[] newArray;
		if (array != null) {
			first = array.length;
			newArray = new String[array.length + 2];
			for (int i = 0; i < first; i++) newArray[i] = array[i];
		} else
			newArray = new String[2];
		if (name.charAt(0) == '$') {
			newArray[first] = "\\" + name.replaceAll("([()])", "\\\\$1");
		} else if (name.charAt(0) == '^') {
			newArray[first] = "\\" + name.replaceAll("([()])", "\\\\$1");
		} else {
			newArray[first] = "\\$\\(" + name + "\\)";
		}
		newArray[first + 1] = value;
		return newArray;
	}

	/**
	 * Copies into an array one longer and treats null as empty, so the first call gives length
	 * one; building n elements this way copies O(n²) entries.
	 */
	static String[] addElem(String[] array, String name) {
		int first = 0;
		String[] newArray;
		if (array != null) {
			first = array.length;
			newArray = new String[array.length + 1];
			for (int i = 0; i < first; i++) newArray[i] = array[i];
		} else
			newArray = new String[1];
		newArray[first] = name;
		return newArray;
	}

	static boolean[] addElem(boolean[] array, boolean value) {
		int first = 0;
		boolean[] newArray;
		if (array != null) {
			first = array.length;
			newArray = new boolean[array.length + 1];
			for (int i = 0; i < first; i++) newArray[i] = array[i];
		} else
			newArray = new boolean[1];
		newArray[first] = value;
		return newArray;
	}

	/**
	 * A null message gives the bare line. An empty message gets a leading newline, which is what
	 * substitute and getTimeSeriesByName produce after they set the text to "".
	 */
	static String addLine(String message, String line) {
		if (message != null) message = message + "\n" + line;
		else
			message = line;
		return message;
	}

	/**
	 * Same growth rule as addElem, for files.
	 */
	static File[] addFile(File[] files, File name) {
		int first = 0;
		File[] newFiles;
		if (files != null) {
			first = files.length;
			newFiles = new File[files.length + 1];
			for (int i = 0; i < first; i++) newFiles[i] = files[i];
		} else
			newFiles = new File[1];
		newFiles[first] = name;
		return newFiles;
	}


	/**
	 * Reads the whole input, applies each pair in order as replaceAll, and writes the result. It
	 * returns null on success or an error text otherwise; failures appear only in the returned
	 * text, and the static flag stays cleared.
	 */
	static String substitute(File inputFile, File outputFile, String[] pairs) {

		error = false;
		errorMessage = "";

		String input = null;
		// read file
		try {
			FileReader reader = new FileReader(inputFile);
			try {
				// Sized from the byte length. The loop stops when the buffer is full or the stream
				// ends, and only count characters are kept, so a multi-byte encoding gives a
				// shorter string, not padding.
				char[] buffer = new char[(int) inputFile.length()];
				int count = 0, n;
				while (count < buffer.length && (n = reader.read(buffer, count, buffer.length - count)) > 0) count += n;
				input = new String(buffer, 0, count);
			}
			finally {
				try {reader.close(); } catch (IOException ignore) { ;}
			}
		}
		catch (FileNotFoundException ioException) {
			return "File not found: "+inputFile.getPath();
		}
		catch (IOException ioException) {
			return ("Error reading file ("+inputFile.getPath()+"): "+ExceptionUtils.getMessage(ioException));
		}
		// substitute string pairs
		for (int i = 0; i < pairs.length; i++) {
			if (pairs[i]!=null&&pairs[i+1]!=null)
				input = input.replaceAll(pairs[i], pairs[i+1]);
			i++;
		}
		// write file
		try {
			// The input is fully read before this point, so the output may be the same file as the
			// input.
			FileWriter writer = new FileWriter(outputFile);
			try {
				writer.write(input);
			}
			finally {
				try {writer.close(); } catch (IOException ignore) { ;}
			}
			return null;
		}
		catch (IOException ioException) {
			return ("Error opening/writing file ("+outputFile.getPath()+"): "+ExceptionUtils.getMessage(ioException));
		}
	}


	/**
	 * Minutes, as a double string, from timeSpecification up to the offset-shifted time zero; zero
	 * plus offset 7200000 and a spec of 3600000 give "60.0".
	 */
	static String flowTime(long timeSpecification, long modelTimeZero) {

		return Double.toString(((modelTimeZero+timeOffset)-timeSpecification)/Delft3DUtils.MINUTE);
	}

	/**
	 * The same difference in whole seconds; integer division truncates toward zero, so 90500 ms
	 * gives "90".
	 */
	static String coupTime(long timeSpecification, long modelTimeZero) {

		return Long.toString(((modelTimeZero+Delft3DUtils.timeOffset)-timeSpecification)/1000);
	}

	/**
	 * Formats the difference as if it were an epoch instant in the given zone, so a difference of
	 * zero prints 1970/01/01-00:00:00 in GMT but shifts in other zones; TimeZone.getTimeZone falls
	 * back to GMT for unknown ids.
	 */
	static String waqDateTime(String fewsTimeZoneId, long timeSpecification, long modelTimeZero) {
		waqDateFormatThreadLocal.get().setTimeZone(TimeZone.getTimeZone(fewsTimeZoneId));
		return waqDateFormatThreadLocal.get().format(timeSpecification - modelTimeZero);
	}

	/**
	 * Formats the absolute time in GMT with no model-zero shift.
	 */
	static String waveDateTime(long timeSpecification) {

		return waveDateFormatThreadLocal.get().format(timeSpecification);
	}

	/**
	 * Same rule as waqDateTime with the yyyyMMddHHmmss pattern; the thread's formatter is fetched
	 * once and reused.
	 */
	static String hydDateTime(String fewsTimeZoneId, long timeSpecification, long modelTimeZero) {

		FastDateFormat localHydDateFormat = hydDateFormat.get();
		localHydDateFormat.setTimeZone(TimeZone.getTimeZone(fewsTimeZoneId));
		return localHydDateFormat.format(timeSpecification - modelTimeZero);
	}

	/**
	 * Splits the difference into days, hours, minutes and seconds, separated by spaces; 90061000
	 * ms gives "1 1 1 1". Milliseconds are dropped, and a negative difference gives negative
	 * fields.
	 */
	static String partDateTime(long timeSpecification, long modelTimeZero) {
		String result = new String();
		long hour = 60*60*1000;
		long day = 24*hour;
		long min = 60*1000;
		long sec = 1000;
		long rest = timeSpecification-modelTimeZero;
		long days = rest/day;
		rest -= days*day;
		long hours = rest/hour;
		rest -= hours*hour;
		long mins = rest/min;
		rest -= mins*min;
		long s = rest%min/sec;
		result = days+" "+hours+" "+mins+" "+s;
		return result;
	}


	/**
	 * Takes the names between the first colon and the last ')' of a template line, so "x (ts: H/A,
	 * Q/B)" gives {"H/A","Q/B"}. Each name is matched case-insensitively against
	 * "parameterId/locationId", and each match leaves the unused set. Error state is reset, then
	 * every missing name and every length differing from the first found series is recorded. Any
	 * failure gives null.
	 */
	static TimeSeriesArray[] getTimeSeriesByName(String message, TimeSeriesArrays series) {

		error = false;
		errorMessage = "";
		TimeSeriesArray[] result;
		String[] strings;
		// Splits on a comma followed by at least one space, so "H/A,Q/B" stays a single name and
		// will not match.
		strings = message.substring(message.indexOf(':') + 1, message.lastIndexOf(")")).trim().split(", +", 0);
		result = new TimeSeriesArray[strings.length];
		for (int i = 0; i < result.length; i++)
			for (int j = 0; j < series.size(); j++) {
				TimeSeriesArray array = series.get(j);
				TimeSeriesHeader header = array.getHeader();
				String name = header.getParameterId() + "/" + header.getLocationId();
				if (name.equalsIgnoreCase(strings[i])) {
					result[i] = array;
					unusedSeries.remove(name);
					break;
				}
			}
		// The first resolved series sets the length that the others must have.
		int firstValidIndex = -1;
		for (int i = 0; i < result.length; i++)
			if (result[i] == null) {
				errorMessage = addLine(errorMessage,
					"Can not find timeseries " + strings[i] +
						" - please repair!");
				error = true;
			} else if (firstValidIndex == -1) firstValidIndex = i;
		if (firstValidIndex != -1) {
			boolean sizeMismatch = false;
			int size = result[firstValidIndex].size();
			for (int i = 1; i < result.length; i++)
				if (result[i] != null && result[i].size() != size) {
					errorMessage = addLine(errorMessage,
						"Timeseries " + strings[i] +
							" should have " + size +
							" elements - please repair!");
					error = true;
					sizeMismatch = true;
				}
			// The offending template line is added once, after all mismatches are listed.
			if (sizeMismatch) errorMessage = addLine(errorMessage, "Line in input file: " + message);
		} else {
			errorMessage = addLine(errorMessage, "(No valid timeseries found - line: " + message);
			error = true;
		}

		// Returns the array only when every name resolved and all lengths agreed.
		return error ? null : result;
	}

	/**
	 * The message is not read. Returns, as a one-element array, the first series in collection
	 * order that has a value other than zero and NaN, and marks it used; returns null when no
	 * series qualifies.
	 */
	static TimeSeriesArray[] getFirstNonZeroTimeSeries(String message, TimeSeriesArrays series) {
		for (int i=0; i<series.size();i++) {
			TimeSeriesArray array = series.get(i);
			for (int j = 0, l = array.size(); j < l; ++j)
				if (array.getValue(j)!=0F && !Float.isNaN(array.getValue(j))) {
					TimeSeriesArray[] result = new TimeSeriesArray[1];
					result[0] = array;
					TimeSeriesHeader header = array.getHeader();
					String name = header.getParameterId()+"/"+header.getLocationId();
					unusedSeries.remove(name);
					return result;
				}
		}
		return null;
	}

	/**
	 * Copies input to output line by line, ending each line with "\n". A line that contains
	 * parameter, tested as a plain substring but used unescaped in the regex, is replaced by the
	 * first space-free token after parameter plus ".dat", and that token is collected. With
	 * parameter "FILE", the line "  FILE  wind01 x" yields token "wind01" and output line
	 * "wind01.dat". Returns the tokens in order, or null if no line matched; I/O errors set the
	 * static error message.
	 */
	static String[] fillInMapStackFiles(File input, File output, String parameter) {

		String[] result = null;
		try {
			BufferedReader reader = new BufferedReader(new FileReader(input));
			try {
				BufferedWriter writer = new BufferedWriter(new FileWriter(output));
				try {
					String string;
					while ((string = reader.readLine()) != null) {
						if (string.indexOf(parameter) >= 0) {
							String pattern = ".*"+parameter+"[ ]*([^ ]+).*";
							if (result == null)
								result = new String[1];
							else {
								String[] newResult = new String[result.length+1];
								for (int i = 0; i < result.length; i++){
									newResult[i] = result[i];
								}
								result = newResult;
							}
							result[result.length-1] = string.replaceAll(pattern, "$1");
							string = string.replaceAll(pattern, "$1"+".dat");
						}
						writer.write(string);
						writer.write("\n");
					}
				} catch (IOException ignore) {
					Delft3DUtils.setErrorMessage(
						"Error updating input from template (" + output.getPath() + "): " +
							ExceptionUtils.getMessage(ignore));
				} finally {
					writer.close();
				}
			} finally {
				reader.close();
			}
		} catch (IOException ignore) {
			Delft3DUtils.setErrorMessage(
				"Error updating input from template (" + output.getPath() + "): " +
					ExceptionUtils.getMessage(ignore));
		}
		return result;
	}


	/**
	 * May be null or "" when no error was recorded, depending on which reset ran last.
	 */
	public static String getErrorMessage() {
		return errorMessage;
	}


	/**
	 * Sets the flag together with the text, so okay turns false.
	 */
	static void setErrorMessage(String message) {
		error = true;
		errorMessage = message;
	}

	/**
	 * Clearing sets the message to null, while substitute and getTimeSeriesByName reset it to "".
	 */
	static void setError(boolean value) {
		Delft3DUtils.error = value;
		if (!Delft3DUtils.error) errorMessage = null;
	}

	/**
	 * getRawOffset leaves out daylight saving, so a zone one hour east of GMT gives 3600000 all
	 * year.
	 */
	static void setTimeOffset(TimeZone timeZone) {
		timeOffset = timeZone.getRawOffset();
	}

	static long getTimeOffset() {
		return timeOffset;
	}


	/**
	 * True while no helper has recorded an error since the last reset.
	 */
	static boolean okay() {
		return !error;
	}


	/**
	 * Reads map_<name>.xml for the stack times and file-name pattern. It writes <name>.dat in the
	 * work dir with a curvilinear-grid header, then for each stack file a TIME line and that
	 * file's content after its first six lines. The quantity "name,unit" is split at the first
	 * comma. Errors go to setErrorMessage, and the method returns without throwing.
	 */
	static void curvilineargrid_Writer(String quantity, Delft3DModuleAdapterConfiguration configuration, long timeZero) {
		String name = quantity;
		String unit = null;
		int index = name.indexOf(',');
		if (index > 0) {
			name = name.substring(0, index);
			unit = quantity.substring(index + 1);
		}
		FastDateFormat fewsDateFormat = FastDateFormat
			.getInstance("yyyy-MM-dd HH:mm:ss Z", configuration.getDefaultTimeZone(), Locale.US, null);
		Date date = new Date(0);
		// The reference time is timeZero minus the offset, formatted in the configured default
		// zone; the TIME lines count hours from it.
		String firstDate = fewsDateFormat.format(timeZero - getTimeOffset());
		firstDate = firstDate.replaceFirst("00$", ":00"); // zone offset as +hh:mm
		long[] times;
		String pattern;
		try {
			PiMapStacksReader reader = new PiMapStacksReader(new File(configuration.getMapInputDir(), "map_" + name + ".xml"));
			try {
				reader.next();
				times = reader.getTimes();
				pattern = reader.getFileName();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			setErrorMessage("Could not read description of mapstacks for " + name + ": " + ExceptionUtils.getMessage(e));
			return;
		}
		// Any existing file is overwritten.
		File file = new File(configuration.getWorkDir(), name + ".dat");
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			try {
				writer.write("FileVersion         =    " + fileVersion);	writer.newLine();
				writer.write("FileType            =    meteo_on_curvilinear_grid");writer.newLine();
				writer.write("NODATA_value        =    -999.0"); writer.newLine();
				writer.write("grid_file           =    " + configuration.getAuxiliaryGridFile());writer.newLine();
				writer.write("first_data_value    =    grid_llcorner");writer.newLine();
				writer.write("data_row            =    grid_row");writer.newLine();
				writer.write("n_quantity          =    1");writer.newLine();
				writer.write("quantity1           =    " + name);writer.newLine();
				writer.write("unit1               =    " + unit);writer.newLine();
				writer.write("### END OF HEADER");writer.newLine();
				long timeOffset = Delft3DUtils.getTimeOffset();
				int stackCount = times.length;
				for (int i=0; i<stackCount; i++) {
					File mapFile = new File(configuration.getMapInputDir(), PiMapStackUtils.replacePattern(pattern, i, stackCount));
					BufferedReader reader = new BufferedReader(new FileReader(mapFile));
					char[] buffer;
					try {
						buffer = new char[(int) mapFile.length()];
						reader.read(buffer);
					} finally {
						reader.close();
					}
					// Hours since the reference time; times[i]+offset-timeZero of 5400000 ms gives
					// "1.5".
					String data = Double.toString(((times[i] + timeOffset) - timeZero)/Delft3DUtils.HOUR);
					date.setTime(timeOffset + timeZero);
					writer.write("TIME             =     " + data + " hours since " + firstDate); writer.newLine();
					// Each stack file's data starts after its sixth newline.
					int startDataPos = endOfHeader(buffer);
					writer.write(buffer, startDataPos, buffer.length - startDataPos);
				}
			}
			finally {
				try { writer.close(); }
				catch (IOException ignore) { ;}
			}
		} catch (IOException e) {
			setErrorMessage(
				"Error opening/writing file (" + file.getPath() + "): " + ExceptionUtils.getMessage(e));
		}
	}


	/**
	 * Delegates with the non-flow header layout.
	 */
	static void equidistantgrid_Writer(String quantity, Delft3DAdapterXmlConfiguration configuration, long timeZero) {
		equidistantgrid_Writer(quantity,configuration,timeZero,false);
	}

	/**
	 * Works like the curvilinear writer, but one header is written before the first stack's data,
	 * in one of two layouts. The non-flow layout takes size, corner and cell sizes from the
	 * configured geometry. The flow layout uses values read from the first stack file, writes the
	 * corner as llcenter, and prefixes the other lines with '*'.
	 */
	static void equidistantgrid_Writer(String quantity, Delft3DAdapterXmlConfiguration configuration, long timeZero, boolean flow) {
		String name = quantity;
		String unit = null;
		int index = name.indexOf(',');
		if (index > 0) {
			name = name.substring(0, index);
			unit = quantity.substring(index + 1);
		}
		FastDateFormat fewsDateFormat = FastDateFormat
			.getInstance("yyyy-MM-dd HH:mm:ss Z", configuration.getDefaultTimeZone(), Locale.US, null);
		Date date = new Date(0);
		String firstDate = fewsDateFormat.format(timeZero - getTimeOffset());
		firstDate = firstDate.replaceFirst("00$", ":00"); // zone offset as +hh:mm
		long[] times;
		String pattern;
		try {
			PiMapStacksReader reader = new PiMapStacksReader(new File(configuration.getMapInputDir(), "map_" + name + ".xml"));
			try {
				reader.next();
				times = reader.getTimes();
				pattern = reader.getFileName();
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			setErrorMessage("Could not read description of mapstacks for " + name + ": " + ExceptionUtils.getMessage(e));
			return;
		}
		File file = new File(configuration.getWorkDir(), name + ".dat");
		char[] buffer;
		try {
			BufferedWriter writer = new BufferedWriter(new FileWriter(file));
			try {
				long timeOffset = Delft3DUtils.getTimeOffset();
				File mapFile = new File(configuration.getMapInputDir(), PiMapStackUtils.replacePattern(pattern, 0, times.length));
				BufferedReader reader = new BufferedReader(new FileReader(mapFile));
				int n_cols,n_rows;
				double x_llcorner,y_llcorner,dx,dy;
				try {
					// The first five lines of the first stack file are expected to hold columns,
					// rows, x corner, y corner and cell size, in that order.
					n_cols = getIntValueFromLine(reader.readLine());
					n_rows = getIntValueFromLine(reader.readLine());
					x_llcorner = getDoubleValueFromLine(reader.readLine());
					y_llcorner = getDoubleValueFromLine(reader.readLine());
					// Only one cell-size line is read, so dy takes the value of dx.
					dx = dy = getDoubleValueFromLine(reader.readLine());
				} finally {
					reader.close();
				}

				int stackCount = times.length;
				for (int i=0; i<stackCount; i++) {
					mapFile = new File(configuration.getMapInputDir(), PiMapStackUtils.replacePattern(pattern, i, stackCount));
					reader = new BufferedReader(new FileReader(mapFile));
					try {
						buffer = new char[(int) mapFile.length()];
						reader.read(buffer);
					} finally {
						reader.close();
					}
					String data = Double.toString(((times[i] + timeOffset) - timeZero)/Delft3DUtils.HOUR);
					date.setTime(timeOffset + timeZero);
					int startDataPos = endOfHeader(buffer);
					int len = buffer.length-startDataPos;
					if (i==0) {
						if (!flow) {
							writer.write("### START OF HEADER");writer.newLine();
							writer.write("### This file is created by Example Hydraulics");writer.newLine();
							writer.write("### Additional commments");writer.newLine();
							writer.write("FileVersion     =    " + fileVersion);	writer.newLine();
							writer.write("FileType        =    meteo_on_equidistant_grid");
							writer.newLine();							writer.write("NODATA_value    =    -999.0");
							writer.newLine();							writer.write("n_cols          =    "+ configuration.getGeometry().getCols());
							writer.newLine();							writer.write("n_rows          =    "+ configuration.getGeometry().getRows());
							writer.newLine();							writer.write("grid_unit       =    degree");
							writer.newLine();							writer.write("x_llcorner      =    "+ configuration.getGeometry().getNorthWest().getX());
							writer.newLine();
							// Lower-left y is the northwest y minus cell height times rows; 53.0 -
							// 0.1*30 gives 50.0.
							y_llcorner = configuration.getGeometry().getNorthWest().getY() - configuration.getGeometry().getCellHeight()*configuration.getGeometry().getRows();
							writer.write("y_llcorner      =    "+ y_llcorner);
							writer.newLine();							writer.write("dx              =    "+ configuration.getGeometry().getCellWidth());
							writer.newLine();							writer.write("dy              =    "+ configuration.getGeometry().getCellHeight());
							writer.newLine();							writer.write("n_quantity      =    1");
							writer.newLine();							writer.write("quantity1       =    "+ name);
							writer.newLine();							writer.write("unit1           =    " + unit);
							writer.newLine();							writer.write("### END OF HEADER");
							writer.newLine();
						} else {
							writer.write("*### START OF HEADER");				writer.newLine();
							writer.write("*### This file is created by Example Hydraulics");				writer.newLine();
							writer.write("*### Additional commments");				writer.newLine();
							writer.write("*FileVersion     =    " + fileVersion);	writer.newLine();
							writer.write("*FileType        =    meteo_on_equidistant_grid");writer.newLine();
							writer.write("*NODATA_value    =    -999.0");writer.newLine();
							writer.write("n_cols =     "+ n_cols);writer.newLine();
							writer.write("n_rows =     "+ n_rows);
							writer.newLine();
							writer.write("x_llcenter = "+ x_llcorner);
							writer.newLine();
							writer.write("y_llcenter = "+ y_llcorner);
							writer.newLine();
							writer.write("cellsize     "+ dx + " " + dy);
							writer.newLine();
							writer.write("missing -999.0");
							writer.newLine();
						}
					}

					// The flow layout uses "TIME )" and HRS; the other uses "TIME =" and hours.
					if (flow)
						writer.write("TIME ) " + data + " HRS since " + firstDate);
					else
						writer.write("TIME             =     " + data + " hours since " + firstDate);
					writer.newLine();
					writer.write(buffer, startDataPos, len);
				}
			}
			finally {
				try { writer.close(); }
				catch (IOException ignore) { ;}
			}
		} catch (IOException e) {
			setErrorMessage(
				"Error opening/writing file (" + file.getPath() + "): " + ExceptionUtils.getMessage(e));
		}
	}

	/**
	 * Parses what follows the first space, or the whole line when there is no space;
	 * Integer.parseInt needs exactly one separating space, e.g. "ncols 120" gives 120.
	 */
	private static int getIntValueFromLine(String line) {
		int ix = line.indexOf(' ');
		String val = line.substring(ix+1);
		return Integer.parseInt(val);
	}

	/**
	 * Same split as the int version; Double.parseDouble also accepts surrounding whitespace.
	 */
	private static double getDoubleValueFromLine(String line) {
		int ix = line.indexOf(' ');
		String val = line.substring(ix+1);
		return Double.parseDouble(val);
	}

	/**
	 * Returns the index just after the sixth '\n', or -1 when the buffer has fewer than six
	 * newlines.
	 */
	private static int endOfHeader(char[] buffer) {
		int count = 0, i;
		for (i=0; i<buffer.length; i++) {
			if (buffer[i]=='\n') count++;
			if (count==6) return i+1;
		}
		return -1;
	}


	public static boolean isError() {
		return error;
	}


	/**
	 * Write locations in the descriptor's location order.
	 */
	public static File[] readOutputStateFileLocations(PiStateDescriptor descriptor) throws Exception {
		File[] files = new File[descriptor.getLocationCount()];
		for (int i = 0; i < files.length; i++)
			files[i] = descriptor.getLocation(i).getWriteLocation();
		return files;
	}

	/**
	 * Point-series results under the work dir: FLOW uses trih-<runId>.dat; WAQ uses <runId>.his,
	 * or .hda if .his is missing, plus .bal only if it exists; PART uses .his; WAVE gives null.
	 * Any other module throws, and the module text is compared case-sensitively.
	 */
	public static File[] getTimeSeriesModuleResultsFile(Delft3DModuleAdapterConfiguration configuration) throws IOException {

		String module = configuration.getModule();
		String runId = configuration.getRunId();
		if (module.equals(ModuleType.FLOW.toString())) {
			return new File[] {new File(configuration.getWorkDir() + "/trih-" + runId + ".dat")};
		} else if (module.equals(ModuleType.WAQ.toString())) {
			File[] files = new File[] {
				new File(configuration.getWorkDir() + "/" + runId + ".his"),
				new File(configuration.getWorkDir() + "/" + runId + ".bal")};
			if (!files[0].exists())
				files[0] = new File(configuration.getWorkDir() + "/" + runId + ".hda");
			if (!files[1].exists())
				return new File[] {files[0]};
			return files;
		} else if (module.equals(ModuleType.PART.toString())) {
			return new File[] {new File(configuration.getWorkDir() + "/" + runId + ".his")};
		} else if (module.equals(ModuleType.WAVE.toString())) {
			return null;
		}
		throw new IOException("Input point time series file type is unknown for module: " + module);
	}


	/**
	 * Map results: FLOW trim-<runId>.dat, WAQ .map or else .ada, PART both .map and .plo whether
	 * or not they exist, WAVE wavm-<runId>.dat; any other module throws.
	 */
	public static File[] getMapStackModuleResultsFile(Delft3DModuleAdapterConfiguration configuration) throws IOException {

		String module = configuration.getModule();
		String runId = configuration.getRunId();
		if (module.equals(ModuleType.FLOW.toString())) {
			return new File[] {new File(configuration.getWorkDir() + "/trim-" + runId + ".dat")};
		} else if (module.equals(ModuleType.WAQ.toString())) {
			File[] files = new File[] {
				new File(configuration.getWorkDir() + "/" + runId + ".map")};
			if (!files[0].exists())
				files[0] = new File(configuration.getWorkDir() + "/" + runId + ".ada");
			return files;
		} else if (module.equals(ModuleType.PART.toString())) {
			File[] files = new File[] {
				new File(configuration.getWorkDir() + "/" + runId + ".map"),
				new File(configuration.getWorkDir() + "/" + runId + ".plo")
			};
			return files;
		} else if (module.equals(ModuleType.WAVE.toString())) {
			return new File[] {new File(configuration.getWorkDir() + "/wavm-" + runId + ".dat")};
		}
		throw new IOException("Input map stack file type is unknown for module: " + module);
	}


	/**
	 * Builds one header per parameter and location pair found in the result files, each with
	 * qualifier "1". Returns null for no files or WAVE, and also when any file fails to open,
	 * dropping headers from earlier files. Result order follows the HashSet, not the files.
	 */
	public static DefaultTimeSeriesHeader[] getAllTimeSeriesOutputHeaders(Delft3DModuleAdapterConfiguration configuration) throws Exception {
		File[] files = getTimeSeriesModuleResultsFile(configuration);
		if (files == null || files.length == 0)
			return null;
		int qualifierId = 1;
		Set<DefaultTimeSeriesHeader> allHeaders = new HashSet<DefaultTimeSeriesHeader>();
		for (File file1 : files) {
			OdsStore odsFile;
			try {
				odsFile = new OdsStore(file1);
			} catch (IOException e) {
				return null;
			}
			for (String parameterId : odsFile.getParameters())
				for (String locationId : odsFile.getLocations(parameterId)) {
					DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
					header.setLocationId(locationId);
					header.setParameterId(parameterId);
					header.setQualifierIds(new String[]{String.valueOf(qualifierId)});
					allHeaders.add(header);
				}
		}
		return allHeaders.toArray(new DefaultTimeSeriesHeader[allHeaders.size()]);
	}

	/**
	 * Same scheme with one header per parameter, each under the location "unknown".
	 */
	public static DefaultTimeSeriesHeader[] getAllMapOutputHeaders(Delft3DModuleAdapterConfiguration configuration) throws Exception {
		File[] files = getMapStackModuleResultsFile(configuration);
		if (files == null || files.length == 0)
			return null;
		int qualifierId = 1;
		String locationId = "unknown";
		Set<DefaultTimeSeriesHeader> allHeaders = new HashSet<DefaultTimeSeriesHeader>();
		for (File file1 : files) {
			OdsStore odsFile;
			try {
				odsFile = new OdsStore(file1);
			} catch (IOException e) {
				return null;
			}
			for (String parameterId : odsFile.getParameters()) {
				DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
				header.setLocationId(locationId);
				header.setParameterId(parameterId);
				header.setQualifierIds(new String[] {String.valueOf(qualifierId)});
				allHeaders.add(header);
			}
		}
		return allHeaders.toArray(new DefaultTimeSeriesHeader[allHeaders.size()]);
	}

}
