/*
 * Writes threshold skill score data and reports as character-separated text to one file, through a
 * buffered PrintStream opened by the constructor and closed by close(). Each write overload
 * produces a different layout: a raw event dump, an observed and forecast pair dump, a header plus
 * per-location rows, a full report ending in a table's contents, and a listing of group and
 * location criteria. All of them share the stream, the column separator and the date format, so
 * the separator must be set before the first write and close() must come last to flush buffered
 * output. PrintStream hides I/O failures, so several methods turn its error flag into an
 * IOException.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.swing.JTable;

import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;

public class ThresholdsFileWriter
{
	private static final String clearText = 
		ThresholdSkillScoreDisplay.getLanguage().getString("ThresholdSkillScoreIndicators.clearText"); 
	private static final char stringEncloseChar = '\"';
	/**
	 * The US symbols keep the decimal point a period in every default locale, so 1.23456 prints as
	 * "1.235" and 2 as "2.000".
	 */
	private static final NumberFormat decimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
	/**
	 * Uses the default locale, so grouping separators follow the platform: in a US locale 1234567
	 * prints as "1,234,567".
	 */
	private static final NumberFormat intFormat = NumberFormat.getIntegerInstance();
	
	private final File file;
	/**
	 * Applies to every field written after it changes, so it should be set before the first write
	 * call.
	 */
	private char columnSeparatorChar = ',';
	private SimpleDateFormat dateTimeFormat;
	private PrintStream printStream;
	/**
	 * Set only by the three-argument constructor and read only by writeThresholds.
	 */
	private ThresholdSkillScoreEvent[] thresholdEvents;
	private Messages language = ThresholdSkillScoreDisplay.getLanguage();
	
	/**
	 * Opens the file at once, creating or truncating it; FileNotFoundException comes from
	 * FileOutputStream when the path can't be opened for writing. This form keeps the events that
	 * write() dumps.
	 */
	public ThresholdsFileWriter( final File file
							   , final SimpleDateFormat dateTimeFormat
                               , final ThresholdSkillScoreEvent[] thresholdEvents 
							   ) throws FileNotFoundException
	{
		// Checked before any stream exists, so a null file leaves no file handle open.
		if( file == null )
		{
			throw new IllegalArgumentException( "file == null" );
		}

		this.file = file;
		final BufferedOutputStream outputStream = new BufferedOutputStream( new FileOutputStream( file ) );
		this.printStream = new PrintStream( outputStream );
		this.dateTimeFormat = dateTimeFormat;
        this.thresholdEvents = thresholdEvents;
	}

	/**
	 * Same as the other constructor but without events, so write() can't be used with an instance
	 * built this way.
	 */
	public ThresholdsFileWriter( final File file
							   , final SimpleDateFormat dateTimeFormat
							   ) throws FileNotFoundException
	{
		if( file == null )
		{
			throw new IllegalArgumentException( "file == null" );
		}

		this.file = file;
		final BufferedOutputStream outputStream = new BufferedOutputStream( new FileOutputStream( file ) );
		this.printStream = new PrintStream( outputStream );
		this.dateTimeFormat = dateTimeFormat;
	}

	public File getFile() { return file; }  

	public void setColumnSeparatorChar( char separatorChar )
	{
		columnSeparatorChar = separatorChar;
	}
	
	/**
	 * Writes two lines per pair, observed first and forecast second, both tagged with the pair's
	 * array index, then a blank line; a missing side becomes a fixed placeholder line so each pair
	 * still takes three lines.
	 */
	public void write( ThresholdPair[] thresholdPair ) throws IOException
	{
		ThresholdSkillScoreEvent event;
		
		for( int i=0; i<thresholdPair.length; i++ )
		{
			event = thresholdPair[i].getObserved();
			if( event != null )
			{
				printThresholdEvent(false, i, event);
				printStream.println();
			}
			else
				printStream.println("no matching observed");
			
			event = thresholdPair[i].getForecast();
			if( event != null )
			{
				printThresholdEvent(false, i, event);
				printStream.println();
			}
			else
				printStream.println("no matching forecast");

			printStream.println();
		}
		
		// checkError flushes the stream and reports any failure PrintStream swallowed during the
		// loop.
		if( printStream.checkError() )
		{
			throw new IOException();
		}
	}
	
	/**
	 * Writes the header block for the per-location rows: the period, the selected crossing types
	 * and a title line whose columns line up with the fields written by write(Location, ...).
	 */
	public void write( Period period, boolean showUpEventsOnly, SelectedThresholdCrossingTypes selectedThresholdTypes ) throws IOException
	{
		// Period
		StringBuffer buffer = new StringBuffer();
		// Without a period a lone separator is printed, giving two empty fields so the line keeps
		// the same column count as "start,end".
		if( period == null )
		{
			buffer.append( columnSeparatorChar );
		}
		else
		{
			buffer.append( dateTimeFormat.format( period.getStartDate() ) );
			buffer.append( columnSeparatorChar );
			buffer.append( dateTimeFormat.format( period.getEndDate() ) );
		}
		printStream.print(buffer);
		printStream.println();

		// Selected threshold types
		String upDown;
		if( showUpEventsOnly )
			upDown = "UP";
		else
			upDown = "UP DOWN";
		// Types are printed one per line after the UP or UP DOWN marker line.
		writeMapItems( "\n", upDown, selectedThresholdTypes );
		
		// write column titles
		buffer = new StringBuffer();
		buffer.append( "ID" );
		buffer.append( columnSeparatorChar );
		buffer.append( "NAME" );
		buffer.append( columnSeparatorChar );
		buffer.append( "POD" );
		buffer.append( columnSeparatorChar );
		buffer.append( "FAR" );
		buffer.append( columnSeparatorChar );
		buffer.append( "CSI" );
		buffer.append( columnSeparatorChar );
		buffer.append( "CR" );
		buffer.append( columnSeparatorChar );
		buffer.append( "FFOT" );
		buffer.append( columnSeparatorChar );
		buffer.append( "BIAS" );
		buffer.append( columnSeparatorChar );
		buffer.append( "A" );
		buffer.append( columnSeparatorChar );
		buffer.append( "B" );
		buffer.append( columnSeparatorChar );
		buffer.append( "C" );
		buffer.append( columnSeparatorChar );
		buffer.append( "E" );
		buffer.append( columnSeparatorChar );
		buffer.append( "F" );
		buffer.append( columnSeparatorChar );
		buffer.append( "MIN T0" );
		buffer.append( columnSeparatorChar );
		buffer.append( "MAX T0" );
		buffer.append( columnSeparatorChar );
		buffer.append( "MAX DISPATCH TIME" );
		buffer.append( columnSeparatorChar );
		buffer.append( "TIME TOO EARLY" );
		buffer.append( columnSeparatorChar );
		buffer.append( "TIME TOO LATE" );
		buffer.append( columnSeparatorChar );
		// The open-ended last title stands for the variable number of parameter columns each row
		// appends.
		buffer.append( "PARAMETERS..." );
		printStream.print(buffer);
		printStream.println();
 	}

	/**
	 * Writes one location's data row in the column order of the header title line; every field,
	 * including the last parameter, is followed by a separator. No error check is made here, so
	 * failures surface only at a later checkError or close.
	 */
	public void write( Location location, LinkedHashMap selectedParametersLocations,
					   SkillScorePeriods skillScorePeriods, SkillScoreIndicators indicators )
		throws IOException
	{
		StringBuffer buffer = new StringBuffer();

		// ID, name
		buffer.append( location.getId() );
		buffer.append( columnSeparatorChar );
		buffer.append( location.getName() );
		buffer.append( columnSeparatorChar );
		
		// Skill scores
		buffer.append( ThresholdSkillScoreUtil.formatNumberForReport( indicators.getPod() ) );
		buffer.append( columnSeparatorChar );
		buffer.append( ThresholdSkillScoreUtil.formatNumberForReport( indicators.getFar() ) );
		buffer.append( columnSeparatorChar );
		buffer.append( ThresholdSkillScoreUtil.formatNumberForReport( indicators.getCsi() ) );
		buffer.append( columnSeparatorChar );
		buffer.append( ThresholdSkillScoreUtil.formatNumberForReport( indicators.getCr() ) );
		buffer.append( columnSeparatorChar );
		buffer.append( ThresholdSkillScoreUtil.relativeTimeToDDHHMMForReport( indicators.getFfot() ) );
		buffer.append( columnSeparatorChar );
		buffer.append( ThresholdSkillScoreUtil.relativeTimeToHHMMForReport( indicators.getBias() ) );
		buffer.append( columnSeparatorChar );
		buffer.append( indicators.getA() );
		buffer.append( columnSeparatorChar );
		buffer.append( indicators.getB() );
		buffer.append( columnSeparatorChar );
		buffer.append( indicators.getC() );
		buffer.append( columnSeparatorChar );
		buffer.append( indicators.getE() );
		buffer.append( columnSeparatorChar );
		buffer.append( indicators.getF() );
		buffer.append( columnSeparatorChar );

		// Criteria periods
		buffer.append( this.getPeriodText( skillScorePeriods.getMinTimeZeroDifference() ) );
		buffer.append( columnSeparatorChar );
		buffer.append( this.getPeriodText( skillScorePeriods.getMaxTimeZeroDifference() ) );
		buffer.append( columnSeparatorChar );
		buffer.append( this.getPeriodText( skillScorePeriods.getDispatchTimeDifference() ) );
		buffer.append( columnSeparatorChar );
		buffer.append( this.getPeriodText( skillScorePeriods.getEarlyDifference() ) );
		buffer.append( columnSeparatorChar );
		buffer.append( this.getPeriodText( skillScorePeriods.getLateDifference() ) );
		buffer.append( columnSeparatorChar );

		// Selected parameters
		HashMap map = getSelectedParameters( selectedParametersLocations );
		Iterator iter = map.values().iterator();
		String item;
		while( iter.hasNext() )
		{
			item = (String)iter.next();
			buffer.append( item );
			buffer.append( columnSeparatorChar );
		}

		printStream.print(buffer);
		printStream.println();
		
	}

	/**
	 * Writes the complete human-readable report: period, crossing types, wrapped group and
	 * parameter lists, criteria periods, indicators, and finally the table's header and every
	 * cell. Each section is followed by blank lines to separate it from the next.
	 */
	public void write( Period period, LinkedHashMap groupAndLocationNames, LinkedHashMap selectedParametersLocations,
					   boolean showUpEventsOnly, SelectedThresholdCrossingTypes selectedThresholdTypes,
					   SkillScorePeriods skillScorePeriods, SkillScoreIndicators indicators, JTable table)
		throws IOException
	{
		StringBuffer buffer = new StringBuffer();
		
		// Period
		buffer.append( "Period: " );
		if( period == null )
		{
			buffer.append( "unknown" );
		}
		else
		{
			buffer.append( dateTimeFormat.format( period.getStartDate() ) );
			// Range form "start -  end" differs from the header overload, which puts a separator
			// between the two dates.
			buffer.append( " -  " );
			buffer.append( dateTimeFormat.format( period.getEndDate() ) );
		}
		printStream.print(buffer);
		printStream.println();

		// Selected threshold types
		String comment;
		comment = "Selected threshold types ";
		if( showUpEventsOnly )
			comment += "(only up events selected) :"; 
		else
			comment += "(both up and down events selected) :"; 
		writeMapItems( "\n", comment, selectedThresholdTypes );
		printStream.println();
		printStream.println();

		// Groups and/or locations
		writeMapItems( 80, ", ", "Selected groups and/or locations:", groupAndLocationNames );
		printStream.println();
		printStream.println();

		// Selected parameters
		writeSelectedParameters( selectedParametersLocations );
		printStream.println();
		printStream.println();

		// Skill score periods
		writeSkillScorePeriods( skillScorePeriods );
		printStream.println();
		printStream.println();

		// Skill score Indicators
		writeIndicators( indicators );
		printStream.println();
		printStream.println();

		// Table content
		int numrows = table.getRowCount();
        int numcols = table.getColumnCount();
		int totColWidth = 0;
		
		// column headers
		for( int j=0; j<numcols; j++ )
		{
			printStream.print(table.getColumnName( j ));
			printStream.print(columnSeparatorChar);
		}
		printStream.println();
		
		// table data
		for( int i=0; i<numrows; i++ )
 	    {
			for( int j=0; j<numcols; j++ )
		    {
				Object object = table.getValueAt(i,j);
				// toText keeps numbers and dates in the same formats the rest of the file uses.
				String text = toText(object);
				printStream.print(text);
				printStream.print(columnSeparatorChar);
			}
			printStream.println();
 	    }

		if( printStream.checkError() )
		{
			throw new IOException();
		}
		
 	}

	/**
	 * For each group writes its id, its criteria, then each location's id and name with its own
	 * criteria. Criteria fall back from location to group to the global set, so a location without
	 * its own criteria repeats its group's, or the global ones if the group has none. This
	 * overload declares no IOException and makes no error check.
	 */
	public void write( ThresholdSkillScoreGroups groups, SkillScorePeriods globalCriteria) 
	{
		for( int i=0; i<groups.size(); i++ )
		{
			ThresholdSkillScoreGroup group = groups.get( i );

			// Group id
			printStream.print( group.getId() );
			printStream.println();
				
			// Group Skill score periods
			SkillScorePeriods groupCriteria = group.getCriteria();
			if( groupCriteria != null )
			{
				writeSkillScorePeriods( groupCriteria );
			}
			else
			{
				writeSkillScorePeriods( globalCriteria );
			}
			printStream.println();
				
			// Locations
			Iterator iter = group.getLocations().values().iterator();
			SkillScorePeriods locationCriteria;
			while( iter.hasNext() )
			{
				ThresholdSkillScoreLocation location = (ThresholdSkillScoreLocation)iter.next();
				printStream.print( location.getId() );
				printStream.print( columnSeparatorChar );
				printStream.print( location.getName() );
				printStream.println();
			
				// Location Skill score periods
				locationCriteria = location.getCriteria();
				if( locationCriteria != null )
				{
					writeSkillScorePeriods( locationCriteria );
				}
				else if( groupCriteria != null )
				{
					writeSkillScorePeriods( groupCriteria );
				}
				else
				{
					writeSkillScorePeriods( globalCriteria );
				}
				
				printStream.println();
			
			}

			printStream.println();
		}
	}

	/**
	 * Dumps the events passed to the three-argument constructor, one line each, with all time
	 * columns.
	 */
	public void write() throws IOException
	{
		writeThresholds();
	}

	/**
	 * Closing flushes the buffer, so an error flag set afterwards reports problems during the
	 * final write as well as earlier ones.
	 */
	public void close() throws IOException
	{
		printStream.close();

		if( printStream.checkError() )
		{
			throw new IOException( "Can not close" );
		}
	}

	/**
	 * Uses the array index as the entry id, so ids run 0, 1, 2 in array order.
	 */
	private void writeThresholds() throws IOException
	{
		ThresholdSkillScoreEvent event;
		
		for( int i=0; i<thresholdEvents.length; i++ )
		{
			event = thresholdEvents[i];
			printThresholdEvent(true, i, event);
			printStream.println();
		}
		
		if( printStream.checkError() )
		{
			throw new IOException();
		}
	}

	/**
	 * A null or empty value writes nothing at all, leaving two adjacent separators, which marks an
	 * empty field; other values are wrapped in double quotes.
	 */
	private void printString(String str)
	{
		if( str != null && str.length() > 0 )	// no empty strings / omit null values
		{
			printStream.print( stringEncloseChar );
			printStream.print( str );
			printStream.print( stringEncloseChar );
		}
	}

	/**
	 * Prints one event as fields that each end in a separator; the id and numeric fields are
	 * written bare, text fields go through printString. With writeAllTimes set, three extra
	 * columns all hold the same current time, so that layout has three more fields than the pair
	 * dump.
	 */
	private void printThresholdEvent(boolean writeAllTimes, int entryId, ThresholdSkillScoreEvent event)
	{
		printStream.print( entryId );
		printStream.print( columnSeparatorChar );
		printString( event.getTaskRunId() );
		printStream.print( columnSeparatorChar );
		printString( event.getModuleInstanceId() );
		printStream.print( columnSeparatorChar );
		printString( event.getThresholdValueSetId() );
		printStream.print( columnSeparatorChar );
		printString( event.getParameterId() );
		printStream.print( columnSeparatorChar );
		printString( event.getLocationId() );
		printStream.print( columnSeparatorChar );
		printString( event.getThresholdId() );
		printStream.print( columnSeparatorChar );
		printString( event.getRateOfChange() );
		printStream.print( columnSeparatorChar );
		printString( event.getUnitsFromTimeSpan() );
		printStream.print( columnSeparatorChar );
		printStream.print( event.getThresholdTypeAndCrossingDirectionInteger() );
		printStream.print( columnSeparatorChar );
		printString( event.getTimeSeriesType().getName() );
		printStream.print( columnSeparatorChar );
		// Event and creation times are epoch milliseconds, turned into Date objects for the shared
		// date format.
		printStream.print( dateTimeFormat.format( new Date( event.getEventTime() ) ) );
		printStream.print( columnSeparatorChar );
		printStream.print( decimalFormat.format( event.getEventValue() ) );
		printStream.print( columnSeparatorChar );
		printString( event.getEventActionId() );
		printStream.print( columnSeparatorChar );
		// The issued flag is written as 1 or 0 instead of true or false.
		int isIssued = 0;
		if( event.isIssued() )
			isIssued = 1;
		printStream.print( isIssued );
		printStream.print( columnSeparatorChar );
		printStream.print( dateTimeFormat.format( new Date( event.getCreationTime() ) ) );
		printStream.print( columnSeparatorChar );
		if( writeAllTimes )
		{
			Date date = new Date( System.currentTimeMillis() );
			printStream.print( dateTimeFormat.format( date ) );
			printStream.print( columnSeparatorChar );
			printStream.print( dateTimeFormat.format( date ) );
			printStream.print( columnSeparatorChar );
			printStream.print( dateTimeFormat.format( date ) );
			printStream.print( columnSeparatorChar );
		}
		printStream.print( dateTimeFormat.format( new Date( event.getTaskRunTimeZero() ) ) );
		printStream.print( columnSeparatorChar );	
	}

	/**
	 * Chooses a format by runtime type: null gives an empty cell, Float and Double use three
	 * decimals, Long uses locale grouping, Date uses the report's date format. Integer and all
	 * other types fall through to toString, so an Integer 1234 prints as "1234" while a Long 1234
	 * may print as "1,234".
	 */
	private String toText(Object object)
	{
		if( object == null )
        {
            return "";
        }
        else if( object instanceof Float || object instanceof Double )
        {
			Number n = (Number)object;
            return decimalFormat.format( n.doubleValue() );
        }
        else if( object instanceof Long )
        {
			Number n = (Number)object;
            return intFormat.format( n.longValue() );
        }
        else if( object instanceof Date )
        {
            return dateTimeFormat.format( (Date)object );
        }
        else
        {
            return object.toString();
        }
	}
	
	/**
	 * Writes one "label:" and value pair per line, with labels from the message bundle; a null set
	 * of indicators gives a single notice line instead of throwing.
	 */
	private void writeIndicators( SkillScoreIndicators indicators )
	{
		if( indicators == null )
		{
			printStream.print( "Skill score Indicators (POD,FAR...) not computed" );
			printStream.println();
			return;
		}
		
 		printStream.print( language.getString( "ThresholdSkillScoreIndicators.POD" ) + ":" );
		printStream.print( columnSeparatorChar );
		printStream.print( ThresholdSkillScoreUtil.formatNumberOutput(indicators.getPod()) );
		printStream.println();
		
 		printStream.print( language.getString( "ThresholdSkillScoreIndicators.FAR" ) + ":" );
		printStream.print( columnSeparatorChar );
		printStream.print( ThresholdSkillScoreUtil.formatNumberOutput(indicators.getFar()) );
		printStream.println();
		
		printStream.print( language.getString( "ThresholdSkillScoreIndicators.CSI" ) + ":" ); 
		printStream.print( columnSeparatorChar );
		printStream.print( ThresholdSkillScoreUtil.formatNumberOutput(indicators.getCsi()) );
		printStream.println();
		
		printStream.print( language.getString( "ThresholdSkillScoreIndicators.CR" ) + ":" ); 
		printStream.print( columnSeparatorChar );
		printStream.print( ThresholdSkillScoreUtil.formatNumberOutput(indicators.getCr()) );
		printStream.println();
		
		printStream.print( language.getString( "ThresholdSkillScoreIndicators.FFOT" ) + ":" ); 
		printStream.print( columnSeparatorChar );
		printStream.print( ThresholdSkillScoreUtil.relativeTimeToDDHHMMString( indicators.getFfot() ) );
		printStream.println();
		
		printStream.print( language.getString( "ThresholdSkillScoreIndicators.BIAS" ) + ":" ); 
		printStream.print( columnSeparatorChar );
		printStream.print( ThresholdSkillScoreUtil.relativeTimeToHHMMString( indicators.getBias() ) );
		printStream.println(); 
	}

	/**
	 * Writes four of the criteria periods, each as a localized label and its value on one line;
	 * the dispatch time difference is written only in the per-location rows.
	 */
	private void writeSkillScorePeriods( SkillScorePeriods skillScorePeriods )
	{
		printStream.print( language.getString( "ThresholdSkillScorePeriodSelectDialog.minT0Difference" ) + ":" );
		printStream.print( columnSeparatorChar );
		printStream.print( getPeriodText( skillScorePeriods.getMinTimeZeroDifference() ) );
		printStream.println();
		
		printStream.print( language.getString( "ThresholdSkillScorePeriodSelectDialog.maxT0Difference" ) + ":" );
		printStream.print( columnSeparatorChar );
		printStream.print( getPeriodText( skillScorePeriods.getMaxTimeZeroDifference() ) );
		printStream.println();
		
		printStream.print( language.getString( "ThresholdSkillScorePeriodSelectDialog.earlyDifference" ) + ":" );
		printStream.print( columnSeparatorChar );
		printStream.print( getPeriodText( skillScorePeriods.getEarlyDifference() ) );
		printStream.println();
		
		printStream.print( language.getString( "ThresholdSkillScorePeriodSelectDialog.lateDifference" ) + ":" );
		printStream.print( columnSeparatorChar );
		printStream.print( getPeriodText( skillScorePeriods.getLateDifference() ) );
		printStream.println();
	}

	/**
	 * Divides by the chosen unit's length in milliseconds; integer division drops any remainder,
	 * so if the unit is one hour (3,600,000 ms), 5,400,000 ms prints as 1 followed by the unit's
	 * name.
	 */
	private String getPeriodText( long relTime )
	{
		TimeUnit largestUnit = TimeUnit.getLargestUnit( relTime, TimeUnit.HOUR );
		long numberOfUnits = relTime/largestUnit.getMillis();
		return numberOfUnits + " " + largestUnit.getName();
	}

	/**
	 * Collects each distinct parameter id once, stored as both key and value so later code can
	 * iterate the values as strings; a null map yields an empty result.
	 */
	private HashMap getSelectedParameters( LinkedHashMap parametersLocations )
	{
		HashMap parMap = new HashMap();
		if( parametersLocations == null )
			return parMap;
		Iterator iter = parametersLocations.values().iterator();
		
		ParameterLocationModule parLocMod;
		String parId;
		while( iter.hasNext() )
		{
			parLocMod = (ParameterLocationModule)iter.next();
			parId = parLocMod.getParameter().getId();
			// A repeated parameter id keeps the first entry and is skipped.
			if( parMap.get( parId ) == null )
				parMap.put( parId, parId );
		}
				
		return parMap;
	}

	private void writeSelectedParameters( LinkedHashMap parametersLocations )
	{
		HashMap parMap = getSelectedParameters( parametersLocations );
		writeMapItems( 80, ", ", "Selected parameters:", parMap );
			
	}

	/**
	 * Prints the comment line, then each type name followed by itemSeparator. With "\n" the last
	 * name ends its own line and the final println adds a blank line, so two types A and B give
	 * "comment\nA\nB\n\n".
	 */
	private void writeMapItems( String itemSeparator, 
			                    String comment, 
								SelectedThresholdCrossingTypes map )
	{
		printStream.print( comment );
		printStream.println();
		String item;
		Iterator<SkillScoreThresholdCrossingType> iter = map.getIterator();
		while( iter.hasNext() )
		{
			item = iter.next().getName();
			printStream.print( item );
			printStream.print( itemSeparator );
		}
		printStream.println();
	}

	/**
	 * Packs the map's string values into lines shorter than maxLineWidth, each item followed by
	 * itemSeparator, then ends with a blank line. Values are cast to String, so the map must hold
	 * only strings.
	 */
	private void writeMapItems( int maxLineWidth, 
			                    String itemSeparator, 
		                        String comment, 
		                        HashMap map )
	{
        int sepLength = itemSeparator.length();
		
		printStream.print( comment );
		printStream.println();
		StringBuffer buffer = new StringBuffer();
		
		Iterator iter = map.values().iterator();
		String item;
		while( iter.hasNext() )
		{
			item = (String)iter.next();
			// An item joins the current line only if the line stays under the limit: with width 80
			// and separator ", ", a 70-character buffer takes a 6-character item (78), but a
			// 78-character buffer sends a 5-character item (85) to a new line.
			if( buffer.length() + item.length() + sepLength < maxLineWidth )
			{
				buffer.append( item );
				buffer.append( itemSeparator );
			}
			else
			{
				// line full: flush it and start the next line with this item
				printStream.print( buffer );
				printStream.println();
				buffer = new StringBuffer();
				buffer.append( item );
				buffer.append( itemSeparator );
			}
		}
		// Prints the last, partly filled line, which the loop leaves in the buffer.
		if( buffer.length() > 0 )
		{
			printStream.print( buffer );
			printStream.println();
		}
		printStream.println();
	}

	/**
	 * Finds each column's widest text, starting from the header length and widening for every
	 * cell's toText result, so a column titled "ID" holding "1234" gets width 4.
	 */
	private int[] determineColumnWidths( JTable table )
	{
        int numrows = table.getRowCount();
        int numcols = table.getColumnCount();
		int[] colWidths = new int[numcols];
		
		// column titles
		for( int j=0; j<numcols; j++ )
		{
			colWidths[j] = table.getColumnName( j ).length();
		}
		
		// table data
		for( int i=0; i<numrows; i++ )
 	    {
			for( int j=0; j<numcols; j++ )
		    {
				Object object = table.getValueAt(i,j);
				String text = toText(object);
				colWidths[j] = Math.max( colWidths[j], text.length() );
			}
 	    }
		return colWidths;
	}
}
