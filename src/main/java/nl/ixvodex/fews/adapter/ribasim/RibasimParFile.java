/*
 * Fills a parameter template for a run period. write reads every template line, computes six
 * values from the period's start and end in GMT, and writes each line with the placeholders
 * replaced. The values are year, timestep index and day within the timestep. The index and day
 * come from decades in decade mode and from months in every other mode.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

public class RibasimParFile {

	/**
	 * Order matters: keyword j is replaced by value j from getReplaceValues, first the three begin
	 * values and then the three end values.
	 */
	public final static String[] keywordsToReplace = {"%BEGYEAR%", "%BEGTIMESTEP%", "%BEGDAY%", "%ENDYEAR%", "%ENDTIMESTEP%", "%ENDDAY%"};

	private int simulationTimestep;
	private File templateFile;
	private File outputFile;


	public RibasimParFile(File templateFile, File outputFile, int simulationTimestep)  throws IllegalArgumentException {
		if ( templateFile == null)
			throw new IllegalArgumentException(" Argument 'templateFile' is null !");

		if ( outputFile == null)
			throw new IllegalArgumentException(" Argument 'outputFile' is null !");

		this.templateFile = templateFile;
		this.outputFile = outputFile;
		this.simulationTimestep = simulationTimestep ;
	}

	/**
	 * Throws IllegalArgumentException for a null period; the template is read completely before
	 * the output file is opened.
	 */
	public void write(Period period) throws AdapterException, IllegalArgumentException {

		if ( period == null)
			throw new IllegalArgumentException(" Argument 'period' is null !");

		ArrayList templateLines = readTemplateFile();
		String replaceValues[] = getReplaceValues(period);
		writeOutputFile(templateLines, replaceValues);
	}

	private ArrayList readTemplateFile() throws AdapterException {

		try {
			ArrayList listOfLines = new ArrayList();
			// FileReader uses the platform default charset. Lines are kept without terminators,
			// and println adds the platform line separator on output.
			BufferedReader bufferedReader = new BufferedReader(new FileReader(templateFile));
			try {
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					listOfLines.add(line);
				}
			} finally {
				bufferedReader.close();
			}
			return listOfLines;
 		} catch(IOException ioe) {
			throw new AdapterException("Error while reading template file:" + ExceptionUtils.getMessage(ioe), ioe);
		}


	}

	private void writeOutputFile(ArrayList lines, String replaceValues[] ) throws AdapterException {

		PrintStream stream;
		try {
			stream = new PrintStream(FileUtils.newBufferedOutputStream(this.outputFile));
		} catch (Exception e) {
			// An open failure is reported without the underlying cause.
			throw new AdapterException("Cannot open file " + this.outputFile.getAbsolutePath());
		}

		try {
			for (int i = 0; i<lines.size(); i++){
				String inLine = (String)lines.get(i);
				for (int j=0; j< keywordsToReplace.length; j++) {
					// Each keyword is passed to replaceFirst once per line, in array order.
					inLine = TextUtils.replaceFirst(inLine, keywordsToReplace[j], replaceValues[j]);
				}
				stream.println(inLine);
			}
			// PrintStream does not throw on write errors, so the error flag is checked once after
			// all lines are written.
			if (stream.checkError())
				throw new AdapterException("Error while writing file " + this.outputFile.getAbsolutePath());
		} finally {
			stream.close();
		}
	}

	private String[] getReplaceValues(Period period) {
		String replaceValues[] = new String[keywordsToReplace.length];

		FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
		calendar.setTimeInMillis(period.getStartDate().getTime());

		replaceValues[0] = String.valueOf(RibasimAdapterUtil.getYear(calendar));
		// Example in decade mode: a start of 25 December gives decade 11*3 + 3 = 36 and day 5.
		replaceValues[1] = String.valueOf(getTimestep(calendar));
		replaceValues[2] = String.valueOf(getTimestepDay(calendar));

		calendar.setTimeInMillis(period.getEndDate().getTime());

		replaceValues[3] = String.valueOf(RibasimAdapterUtil.getYear(calendar));
		replaceValues[4] = String.valueOf(getTimestep(calendar));
		replaceValues[5] = String.valueOf(getTimestepDay(calendar));

		return replaceValues;
	}

	/**
	 * Day, half-month and week modes fall through to the month number, the same as month mode.
	 */
	private int getTimestep(Calendar calendar) {

		if (this.simulationTimestep == RibasimAdapterConfiguration.SIMULATION_TIMESTEP_MONTH)
			return RibasimAdapterUtil.getMonth(calendar);
		else if (this.simulationTimestep == RibasimAdapterConfiguration.SIMULATION_TIMESTEP_DECADE)
			return RibasimAdapterUtil.getDecade(calendar);
		else
		 return RibasimAdapterUtil.getMonth(calendar);
	}

	private int getTimestepDay(Calendar calendar) {

		if (this.simulationTimestep == RibasimAdapterConfiguration.SIMULATION_TIMESTEP_MONTH)
			return RibasimAdapterUtil.getMonthDay(calendar);
		else if (this.simulationTimestep == RibasimAdapterConfiguration.SIMULATION_TIMESTEP_DECADE)
			return RibasimAdapterUtil.getDecadeDay(calendar);
		else
			return RibasimAdapterUtil.getMonthDay(calendar);
	}

}
