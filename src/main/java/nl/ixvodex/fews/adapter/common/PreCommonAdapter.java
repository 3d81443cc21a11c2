/*
 * Reads PI time series files from the import directory and writes each configured preprocessor
 * activity as one CSV file in the work directory. run initializes through the base class, then
 * handles each activity in turn. For each one, readTimeSeries gathers every array from the
 * activity's input files. writeAdapterFile then places each array in the column that its header
 * maps to. Columns with no mapped array are filled with missing values over the first array's
 * times, and two comment header lines listing locations and parameters come before the rows. Any
 * failure sets return level 1, which is passed to close, and main throws when run returns nonzero.
 */
package nl.ixvodex.fews.adapter.common;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.fews.castor.CommonAdapterActivityComplexType;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesReader;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.CsvTimeSeriesWriter;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class PreCommonAdapter extends CommonAdapter {
	public static void main(String[] args) throws Exception {
		PreCommonAdapter commonAdapter = new PreCommonAdapter();
		int returnCode = commonAdapter.run(args);
		// A nonzero level becomes an exception, so the JVM ends with a nonzero exit status instead
		// of exiting normally.
		if (returnCode != 0) {
			throw new Exception("PreCommonAdapter failed");
		}
	}
	public int run(String[] args) throws Exception {
		setDebugLevel(2);
		// If initialization fails, the run stops here, but close still receives that level.
		int returnLevel = super.initialize(getClass().getName(), args);
		if (returnLevel != 0) {
			return close(returnLevel);
		}
		try {
			// pre processing
			writeMsg("INFO\tStarted Common Adapter Preprocessor run " + new Date());
			CommonAdapterActivityComplexType[] preAdapterActivities = getConfig().getPreAdapterActivities();
			if(preAdapterActivities == null){
				super.writeError("No Preprocessor adapter activities defined.");
				// A missing activity list marks the run as failed but still reaches close below.
				returnLevel = 1;
			}else{
				super.writeDebug("Total Preprocessor Activities = " + preAdapterActivities.length);
				for (int i = 0; i < preAdapterActivities.length; i++) {
					CommonAdapterActivityComplexType preAdapterActivity=preAdapterActivities[i];
					// A non-time-series activity sets level 1, but the loop goes on with the
					// remaining activities.
					if (isTimeSeries(preAdapterActivity))  {
						writeDebug("Preprocessor Activity ("+ (i+1) + ") for TimeSeries");				
						TimeSeriesArrays timeSeriesArrays=readTimeSeries(preAdapterActivity.getInput());
						this.writeAdapterFile(preAdapterActivity, timeSeriesArrays);	
					}else{
						super.writeError("Functionality for Reading Longitudinal Profile Time series File is not available");	
						returnLevel=1;
					}					
				}
				// pre-processing complete
				writeMsg("INFO\tCompleted Common Adapter Preprocessor run " + new Date());
			}
		} catch (Exception e) {
			// Any exception from reading or writing leaves the loop, so the activities after the
			// failing one are not processed.
			writeError(ExceptionUtils.getMessage(e));
			returnLevel = 1;
		}	
		return close(returnLevel);
	}
	private void writeAdapterFile(CommonAdapterActivityComplexType preAdapterActivity,TimeSeriesArrays timeSeriesArrays) throws AdapterException {
		String[] output=preAdapterActivity.getOutput();
		// Exactly one output name is required; zero or several names abort this activity.
		if(output.length != 1)
			throw new AdapterException("Pre CommonAdapter activity expects single output file.");
		File adapterFile=new File(getConfig().getWorkDir(),output[0]);
		writeDebug("Writing TimeSeries to " + adapterFile.getName());
		// When the activity's choice has no time series part, no file is written and no error is
		// raised.
		if(preAdapterActivity.getCommonAdapterActivityComplexTypeChoice().getTimeSeries() != null){
			AdapterMapping mapping=AdapterMapping.createFromCastor(preAdapterActivity.getCommonAdapterActivityComplexTypeChoice().getTimeSeries().getMapping());
			// The first array supplies the time axis for every column; readTimeSeries has already
			// rejected an empty result, so index 0 exists.
			TimeSeriesArray timeSeriesArray=timeSeriesArrays.get(0);
			TimeSeriesArray[] arrays=generateEmptyArrays(timeSeriesArray,mapping.getColumnCount());
			String locations[] = new String[mapping.getColumnCount()];
			String parameters[] = new String[mapping.getColumnCount()];
			for (int i = 0; i < timeSeriesArrays.size(); i++) {
				TimeSeriesArray array=timeSeriesArrays.get(i);
				// Only lengths are compared, not the time values themselves.
				if(array.size()!=timeSeriesArrays.get(0).size())
					throw new AdapterException("Timeseries arrays must have the same length.");
				// Mapping columns are numbered from 1, so column 3 lands in arrays[2]; a result of
				// 0 or less drops the array. If two arrays map to the same column, the later one
				// replaces the earlier.
				int columnIndex =mapping.getColumnIndex(array.getHeader())-1;
				if (columnIndex >= 0) {
					locations[columnIndex] = mapping.getLocationId(columnIndex + 1);					
					parameters[columnIndex] = mapping.getParameterId(columnIndex + 1);					
					arrays[columnIndex] = array;
				}
			}
			// warn about mapped columns for which no values were found
			for (int i=0;i < arrays.length;i++){
				// This also fires for a mapped array whose values are all missing, not only for
				// columns left as placeholders.
				if(arrays[i].isCompletelyMissing())
					writeWarn("All values in a array with location - "+ mapping.getLocationId(i+1) + "; parameter - " + mapping.getParameterId(i+1)  + " missing. Possible cause check Configuration" );
			}	
			
			String headerLine1=writeHeaderLine1(locations);
			String headerLine2=writeHeaderLine2(parameters);
			writeCSVFile(adapterFile,preAdapterActivity,headerLine1,headerLine2,arrays);	
		}
	}
	
	private void writeCSVFile(File adapterFile,CommonAdapterActivityComplexType preAdapterActivity,
			String headerLine1, String headerLine2,TimeSeriesArray[] arrays) throws AdapterException {
		try {
			CsvTimeSeriesWriter writer=new CsvTimeSeriesWriter(adapterFile);
			try{
				writer.setColumnSeparatorChar(getConfig().getColumnSeperator());
				writer.setMissingValueText(String.valueOf(getConfig().getMissingValue()));
				// SimpleDateFormat only carries the activity's pattern and the configured zone
				// into FastDateFormat; Locale.US fixes any month or day names that are printed.
				SimpleDateFormat simpleDateFormat=new SimpleDateFormat(preAdapterActivity.getDateFormat());
				simpleDateFormat.setTimeZone(getConfig().getTimeZone());
				writer.setTimeFormat(FastDateFormat.getInstance(simpleDateFormat.toPattern(), simpleDateFormat.getTimeZone(), Locale.US, null));
				writer.setTimePrinted(true);
				writer.println(headerLine1);
			 	writer.println(headerLine2);
			 	writer.write(arrays);				
			}finally{
				// The writer is closed even when a write fails, and the IOException is then
				// rethrown as an AdapterException.
				writer.close();					
			}			
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}		
	}	
	/**
	 * Builds nSeries header-less arrays with the same times as array, every value marked as
	 * original missing, so unmapped columns print the missing-value text.
	 */
	private TimeSeriesArray[] generateEmptyArrays(TimeSeriesArray array,int nSeries) {
		TimeSeriesArray[] arrays = new TimeSeriesArray[nSeries];
		for (int i = 0; i < arrays.length; i++) {
			arrays[i] = new TimeSeriesArray(TimeSeriesHeader.NONE, IrregularTimeStep.INSTANCE, array.size());
			for (int j = 0, n = array.size(); j < n; j++) 
				arrays[i].putOriginalMissingValue(array.getTime(j));
		}
		return arrays;
	}	
	/**
	 * Clears the contents of both the work and export directories; config must be a
	 * CommonAdapterConfiguration, or the cast throws ClassCastException.
	 */
	protected void deleteFiles(ModuleAdapterConfiguration config) throws AdapterException {
		CommonAdapterConfiguration adapterConfig = (CommonAdapterConfiguration) config;
		try {
			FileUtils.delete(adapterConfig.getWorkDir().listFiles());
			FileUtils.delete(adapterConfig.getExportDir().listFiles());
		} catch (IOException e) {
			throw new AdapterException(e.getMessage(), e);
		}
	}
	
	/**
	 * Files are read in the given order and their arrays appended in that order, which decides
	 * which array is first and so sets the time axis.
	 */
	private TimeSeriesArrays readTimeSeries(String[] files) throws AdapterException {
			TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
			int i = 0;
			try {				
					while (i < files.length) {
					File file = new File(getConfig().getImportDir(), files[i]);
					// One absent file aborts reading for the whole activity.
					if (!file.exists())
						throw new AdapterException("Can not find import timeseries file: " + file.getPath());
					writeDebug("Reading TimeSeries File from " + file.getName());
					PiTimeSeriesReader reader = new PiTimeSeriesReader(file);
					try {
						timeSeriesArrays.addAll(reader.read());
					} finally {
						reader.close();
					}
					i++;
				}
				
			} catch (IOException e) {
				writeInfo(ExceptionUtils.getMessage(e));
				// A read failure is reported to the caller as an adapter exception.
				throw new AdapterException(ExceptionUtils.getMessage(e), e);
			}
			// An empty result is rejected so that writeAdapterFile can safely take element 0.
			if (timeSeriesArrays.size() == 0) {
				throw new AdapterException("No TimeSeries to load");
			}
		return timeSeriesArrays;
	}
	private String writeHeaderLine1(String locations[]) {
		// With zero columns the header is just "#".
		if (locations.length == 0)
			return "#";
		StringBuffer locationString=new StringBuffer();
		// Example: locations {A,B} with a comma separator give "#Locations:,A,B," — each entry is
		// followed by a separator, including the last.
		String colSep=TextUtils.string(getConfig().getColumnSeperator(),1);
		locationString.append("#Locations:" + colSep);
		for (int j = 0; j < locations.length; j++) {
			locationString.append(locations[j]);
			locationString.append(colSep);
		}
		return locationString.toString();
	}
	
	private String writeHeaderLine2(String parameters[]) {
		if (parameters.length == 0)
			return "#";
		StringBuffer locationString=new StringBuffer();
		String colSep=TextUtils.string(getConfig().getColumnSeperator(),1);
		locationString.append("#Date Column:" + colSep);
		for (int j = 0; j < parameters.length; j++) {
			// Parameters are wrapped in angle brackets, so {H} with a comma separator gives "#Date
			// Column:,<H>,".
			locationString.append("<"+ parameters[j] + ">" );
			locationString.append(colSep);
		}
		return locationString.toString();
	}
	public void deleteTemporaryFiles() {
	}
}
