/*
 * Prepares the input for a Delft3D-PART run from the template .inp. A single scan fills
 * $(PART_TIMESERIES:...) lines and reads the T0 reference time, and start, stop and run id
 * substitutions are then added. Time-series lines are filled with whatever refTime holds when they
 * are read, so a T0 line further down does not affect them. No other files are prepared.
 */
package nl.ixvodex.fews.adapter.delft3d;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class Delft3DPartPreAdapter extends Delft3DModulePreAdapter
{
	private String segmentFunction[];
    /**
     * Milliseconds of the T0 date, 0 until a T0 line has been parsed. It keeps its previous value
     * when the template has no T0 line.
     */
    private long refTime;

	public Delft3DPartPreAdapter(Delft3DAdapterConfiguration cfg)
	{
		this.config = cfg;
	}

    @Override
	public String[] getInputFiles()
	{
		String[] files = null;
		// The template .inp plus filename.dat.
		files = Delft3DUtils.addElem(files, config.getRunId()+".inp");
		files = Delft3DUtils.addElem(files, "filename.dat");
		return files;
	}

    @Override
	public String[] getSubstitutions(Period period, TimeSeriesArrays arrays)
	{
		String[] substitutions = null;

        try {
            BufferedReader reader = new BufferedReader(new FileReader(new File(config.getModelDir(), config.getRunId() + ".inp") ));
            try {
                String line;
                while((line=reader.readLine()) != null) {
                    if(line.trim().toUpperCase().startsWith("$(PART_TIMESERIES:")) {
                        String series = filledInTimeSeries(line,period,arrays);
                        // The whole untrimmed line is the key, and its value is null when a named
                        // series is missing.
                        substitutions = Delft3DUtils.addSub(substitutions, line, series);
                    }
                    if(line.trim().toUpperCase().trim().startsWith("'T0:")) {
			            DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
                        // substring(5) works on the trimmed line, so "'T0: 2000.01.01 00:00:00"
                        // may be indented. Parsing uses the default time zone.
                        Date refDate = dateFormat.parse(line.trim().substring(5));
                        refTime = refDate.getTime();
                    }
                }
            } catch(IOException e) {
                Delft3DUtils.setErrorMessage("Error reading template input file:" + ExceptionUtils.getMessage(e));
            } catch(ParseException e) {
                Delft3DUtils.setErrorMessage("Error reading template input file (reference time - T0):" + ExceptionUtils.getMessage(e));
            } finally {
                if(reader != null) reader.close();
            }
        } catch(IOException e) {
            Delft3DUtils.setErrorMessage("Error opening template input to file:" + ExceptionUtils.getMessage(e));
        }
		// Start and stop are written by partDateTime relative to refTime, which is 0 or the value
		// from an earlier call if T0 was absent or failed to parse.
		substitutions = Delft3DUtils.addSub(substitutions, "PART_TIME_START", Delft3DUtils.partDateTime(refTime, period.getStartTime()));
		substitutions = Delft3DUtils.addSub(substitutions, "PART_TIME_STOP", Delft3DUtils.partDateTime(refTime, period.getEndTime()));
		substitutions = Delft3DUtils.addSub(substitutions,"PART_RUNID", config.getRunId());
		return substitutions;
	}

	/**
	 * Rows start with each time of the first series written by partDateTime relative to refTime,
	 * followed by the value of every named series at that index. No record count is added and no
	 * time offset is applied.
	 */
	private String filledInTimeSeries(final String keyline, final Period period, final TimeSeriesArrays arrays)
	{
		TimeSeriesArray[] tms;
		String data;
		String series = null;

		error = false;
		errorMessage = null;

		tms = Delft3DUtils.getTimeSeriesByName(keyline, arrays);

		if(tms == null) {
			error = true;
			errorMessage = Delft3DUtils.getErrorMessage();
			return null;
		}

		for(int tm = 0; tm < tms[0].size(); tm++) {
			data = Delft3DUtils.partDateTime(refTime, tms[0].getTime(tm));
			for(int idx = 0; idx < tms.length;  idx++) {
				data += " " + Float.toString(tms[idx].getValue(tm));
			}
			series = Delft3DUtils.addLine(series, data);		
		}


		return series;
	}
	
    /**
     * Nothing is prepared for this module, so state files are not copied.
     */
    @Override
	public void prepareOtherFiles(final Period period, TimeSeriesArrays arrays, File[] stateFiles)
	{
	}

    private void copyStateFiles(File[] stateFiles)
    {
    }
}
