/*
 * Creates a Ribasim parameter file from a text template by putting the simulation start and end
 * into six placeholders. write reads every template line, computes the six values from the period,
 * then writes each line with the placeholders replaced to the output file, overwriting it. The
 * values are year, time-step index and day within the step for start and end, computed in GMT.
 * Only time-step code 3 (decade) uses decade numbering; code 1 and every other code use month and
 * day of month.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

public class RibasimParFile {


	/**
	 * Position i here matches values[i] from getReplaceValues, so both arrays must keep the same
	 * order.
	 */
	public static final String[] keywordsToReplace = new String[]{"%BEGYEAR%", "%BEGTIMESTEP%","%BEGDAY%",
																  "%ENDYEAR%", "%ENDTIMESTEP%","%ENDDAY%"};

	private int simulationTimestep;
	private File templateFile;
	private File outputFile;


	public RibasimParFile(File templateFile, File outputFile,int simulationTimestep)
			throws IllegalArgumentException {
		if (templateFile == null) {
			throw new IllegalArgumentException(" Argument 'templateFile' is null !");
		}
		if (outputFile == null) {
			throw new IllegalArgumentException(" Argument 'outputFile' is null !");
		}
		
		this.templateFile = templateFile;
		this.outputFile = outputFile;
		this.simulationTimestep=simulationTimestep;
}
	
	
	public void write(Period period) throws AdapterException,IllegalArgumentException {
		if (period == null) {
			throw new IllegalArgumentException(" Argument 'period' is null !");
		}
		// The whole template is held in memory before the output is opened, so a template read
		// error leaves any existing output file untouched.
		ArrayList templateFileContent = readTemplateFile();
		String[] wordsToReplaceWith = getReplaceValues(period);
		writeOutputFile(templateFileContent, wordsToReplaceWith);
	}
		
	

	private ArrayList readTemplateFile() throws AdapterException {
		try {
			ArrayList fileContent = new ArrayList();
			BufferedReader reader = new BufferedReader(new FileReader(templateFile));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					fileContent.add(line);
				}
			}
			finally {
				reader.close();
			}
			return fileContent;
		}
		catch (IOException e) {
			throw new AdapterException("Error while reading template file:" + ExceptionUtils.getMessage(e),e);
		}
	}
	
	private void writeOutputFile(ArrayList templateFileContent, String[] wordsToReplaceWith) throws AdapterException {

		PrintStream printStream;
		try {
			// Opening truncates any existing output file; a failure is rethrown without the
			// original cause, only the path.
			printStream = new PrintStream(new FileOutputStream(outputFile));
		}
		catch (Exception e) {
			throw new AdapterException("Cannot open file " + outputFile.getAbsolutePath());
		}

		try {
			for (int i = 0; i < templateFileContent.size(); i++) {
				String newline = (String) templateFileContent.get(i);
				for (int j = 0; j < keywordsToReplace.length; j++) {
					// Each line is passed through all six keywords in turn, so one line may
					// contain several different placeholders.
					newline = TextUtils.replaceFirst(newline,keywordsToReplace[j], wordsToReplaceWith[j]
                    );
				}
				// PrintStream does not throw IOException on write; write errors are only recorded
				// in its error flag.
				printStream.println(newline);
			}
		}
		finally {
			// Closed in finally so the file handle is released even if a replacement throws.
			printStream.close();
		}
	}
	
	private String[] getReplaceValues(Period period) {
			String[] values = new String[keywordsToReplace.length];
	
			// GMT keeps the year, step and day independent of the JVM's default time zone.
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	
			// For example, with decade steps a start of 15 Mar 2001 GMT gives BEGYEAR 2001,
			// BEGTIMESTEP 2*3+2 = 8 and BEGDAY 5.
			calendar.setTimeInMillis(period.getStartDate().getTime());
			values[0] = String.valueOf(RibasimAdapterUtil.getYear(calendar));
			values[1]= String.valueOf(getTimestep(calendar)) ;
			values[2]= String.valueOf(getTimestepDay(calendar)) ;
	
	
			calendar.setTimeInMillis(period.getEndDate().getTime());
			values[3] = String.valueOf(RibasimAdapterUtil.getYear(calendar));
			values[4]= String.valueOf(getTimestep(calendar)) ;
			values[5]= String.valueOf(getTimestepDay(calendar)) ;
	
	
	
			return values;
	}
	
	
	/**
	 * Code 1 and the fallback branch both return the month, so only code 3 changes the result.
	 */
	private int getTimestep(Calendar calendar) {
		if (simulationTimestep==1){
			return RibasimAdapterUtil.getMonth(calendar);
		}
		else if (simulationTimestep==3){
			return RibasimAdapterUtil.getDecade(calendar);
		}
		else{
			// default month
			return RibasimAdapterUtil.getMonth(calendar);
		}
	}
	
	private int getTimestepDay(Calendar calendar) {
		if (simulationTimestep==1){
			return RibasimAdapterUtil.getMonthDay(calendar);
		}
		else if (simulationTimestep==3){
			return RibasimAdapterUtil.getDecadeDay(calendar);
		}
		else{
			// default month
			return RibasimAdapterUtil.getMonthDay(calendar);
		}
	}
}
