/*
 * Writes threshold skill score data as separator-delimited text to one file through a PrintStream
 * that the constructor opens. Each overloaded write method emits its own layout: raw threshold
 * events, observed/forecast pairs, a report header and per-location report rows, a full report
 * that ends with a dump of a Swing table, and per-group criteria. All of them share the stream,
 * the column separator and the date format. PrintStream swallows I/O errors, so most writers call
 * checkError and throw IOException. Callers should finish with close, which flushes the buffered
 * output and releases the file.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import javax.swing.JTable;

import nl.ixvodex.fews.gui.plugin.ParameterLocationModule;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;

/**
 * Export Threshold Skill Score data to a comma separated values (CSV) file
 *
 */

public class ThresholdsFileWriter {
    /**
     * Used by printString to wrap each non-empty text field in double quotes.
     */
    private static final char stringEncloseChar = '\"';
    /**
     * Always three decimals with US symbols, so the decimal mark is a dot whatever the default
     * locale is. For example, 2.5 becomes "2.500" and 1.23456 becomes "1.235".
     */
    private static final NumberFormat decimalFormat = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.US));
    /**
     * Takes the default locale, so grouping separators in long values depend on the machine's
     * settings.
     */
    private static final NumberFormat intFormat = NumberFormat.getIntegerInstance();

    /** Target file to write to */
    private final File file;

    /** The character that is used to separate each column. Default is comma */
    private char columnSeparatorChar = ',';

    /** Format formatter to format time values */
    private SimpleDateFormat dateTimeFormat;

    /** Print Stream to write to */
    private PrintStream printStream;

    /** ThresholdSkillScoreEvents to write */
    private ThresholdSkillScoreEvent[] thresholdEvents;


    /**
     * Opens the output stream at once, so the file stays held until close. Only this constructor
     * stores the events that the no-argument write() needs.
     */
    public ThresholdsFileWriter(File file,
                                SimpleDateFormat dateTimeFormat,
                                ThresholdSkillScoreEvent[] events) throws IOException {
        // A null file is rejected before any stream is opened.
        if (file == null) throw new IllegalArgumentException("file == null");

        this.file = file;
        final BufferedOutputStream outputStream = FileUtils.newBufferedOutputStream(file);
        // PrintStream never throws on a write failure; failures show up only through checkError.
        printStream = new PrintStream(outputStream);
        // Not null-checked here; every path that prints a time or a period needs this format.
        this.dateTimeFormat = dateTimeFormat;
        this.thresholdEvents = events;
    }

    /**
     * Leaves thresholdEvents null, so write() with no arguments would throw NullPointerException
     * on an instance built this way; use the other overloads.
     */
    public ThresholdsFileWriter(File file,
                                SimpleDateFormat dateTimeFormat) throws IOException {
        if (file == null) throw new IllegalArgumentException("file == null");

        this.file = file;
        final BufferedOutputStream outputStream = FileUtils.newBufferedOutputStream(file);
        printStream = new PrintStream(outputStream);
        this.dateTimeFormat = dateTimeFormat;
    }

    /** Get the file to write to */
    public File getFile() {
        return file;
    }

    /**
     * Takes effect for everything written afterwards, so set it before the first write to keep the
     * columns consistent.
     */
    public void setColumnSeparatorChar(char columnSeparatorChar) {
        this.columnSeparatorChar = columnSeparatorChar;
    }
    /**
     * For each pair, writes an observed line and then a forecast line, both prefixed with the
     * pair's index, followed by a blank line. A missing side prints a placeholder instead. For
     * example, pair 0 with no forecast gives the line "0,...", then "no matching forecast", then a
     * blank line.
     */
    public void write(ThresholdPair[] thresholdPairs) throws IOException{

      for (int i=0;i<thresholdPairs.length;i++){
          ThresholdSkillScoreEvent event = thresholdPairs[i].getObserved();
          if (event!=null){
              // Passing false leaves out the three current-time columns.
              printThresholdEvent(false,i,event);
              printStream.println();
          }
          else {
             printStream.println("no matching observed");
          }
          event = thresholdPairs[i].getForecast();
          if (event!=null){
              printThresholdEvent(false,i,event);
              printStream.println();
          }
          else {
             printStream.println("no matching forecast");
          }
          printStream.println();
      }
    // checkError flushes the stream and reports any failure from the writes above.
    if (printStream.checkError()) throw new IOException();
    }

/**
 * Starts the per-location report. It writes the period line, the list of selected crossing types
 * and the column header line. The rows then come from write(Location, ...), whose column order
 * must match this header.
 */
public void write(Period period,
                  boolean showOnlyUp,
                  SelectedThresholdCrossingTypes selectedThresholdCrossingTypes) throws IOException {

    StringBuffer sb =new StringBuffer();
    // With no period the line still holds a lone separator, so it reads as two empty fields.
    if (period == null){
       sb.append(columnSeparatorChar);
    }
    else {
        sb.append(dateTimeFormat.format(period.getStartDate()));
        sb.append(columnSeparatorChar);
        sb.append(dateTimeFormat.format(period.getEndDate()));
    }
    printStream.print(sb);
    printStream.println();

    String header = null;
    if (showOnlyUp){
      header = "UP";
    }
    else {
       header = "UP DOWN";
    }
    // Passing "\n" as the separator puts each crossing type name on its own line.
    writeMapItems("\n",header,selectedThresholdCrossingTypes);

/**
 * Write the report table header
 */

    StringBuffer sb1 = new StringBuffer();
    // The order of these names must stay in step with the append order in the row writer.
    // "PARAMETERS..." heads the variable number of parameter columns that end each row.
    sb1.append("ID");
    sb1.append(columnSeparatorChar);
    sb1.append("NAME");
    sb1.append(columnSeparatorChar);
    sb1.append("POD");
    sb1.append(columnSeparatorChar);
    sb1.append("FAR");
    sb1.append(columnSeparatorChar);
    sb1.append("CSI");
    sb1.append(columnSeparatorChar);
    sb1.append("CR");
    sb1.append(columnSeparatorChar);
    sb1.append("FFOT");
    sb1.append(columnSeparatorChar);
    sb1.append("BIAS");
    sb1.append(columnSeparatorChar);
    sb1.append("A");
    sb1.append(columnSeparatorChar);
    sb1.append("B");
    sb1.append(columnSeparatorChar);
    sb1.append("C");
    sb1.append(columnSeparatorChar);
    sb1.append("E");
    sb1.append(columnSeparatorChar);
    sb1.append("F");
    sb1.append(columnSeparatorChar);
    sb1.append("MIN T0");
    sb1.append(columnSeparatorChar);
    sb1.append("MAX T0");
    sb1.append(columnSeparatorChar);
    sb1.append("MAX DISPATCH TIME");
    sb1.append(columnSeparatorChar);
    sb1.append("TIME TOO EARLY");
    sb1.append(columnSeparatorChar);
    sb1.append("TIME TOO LATE");
    sb1.append(columnSeparatorChar);
    sb1.append("PARAMETERS...");
    printStream.print(sb1);
    printStream.println();
}



            /**
             * Write the current row of the report
             */

    public void write(Location location,
                      LinkedHashMap srv,
                      SkillScorePeriods skillScorePeriods,
                      SkillScoreIndicators skillScoreIndicators) throws IOException {
        // Builds one report row: id and name, then the four ratio indicators, FFOT and BIAS
        // formatted for the report, then the five raw counts, then five period columns. These
        // match the header's MIN T0, MAX T0, MAX DISPATCH TIME, TIME TOO EARLY and TIME TOO LATE.
        // The row ends with one column for each distinct parameter id.
        StringBuffer sb =new StringBuffer();
        sb.append(location.getId());
        sb.append(columnSeparatorChar);
        sb.append(location.getName());
        sb.append(columnSeparatorChar);
        sb.append(ThresholdSkillScoreUtil.formatNumberForReport(skillScoreIndicators.getPod()));
        sb.append(columnSeparatorChar);
        sb.append(ThresholdSkillScoreUtil.formatNumberForReport(skillScoreIndicators.getFar()));
        sb.append(columnSeparatorChar);
        sb.append(ThresholdSkillScoreUtil.formatNumberForReport(skillScoreIndicators.getCsi()));
        sb.append(columnSeparatorChar);
        sb.append(ThresholdSkillScoreUtil.formatNumberForReport(skillScoreIndicators.getCr()));
        sb.append(columnSeparatorChar);
        sb.append(ThresholdSkillScoreUtil.relativeTimeToDDHHMMForReport(skillScoreIndicators.getFfot()));
        sb.append(columnSeparatorChar);
        sb.append(ThresholdSkillScoreUtil.relativeTimeToHHMMForReport(skillScoreIndicators.getBias()));
        sb.append(columnSeparatorChar);
        // The counts are appended as they are, without any report formatting.
        sb.append(skillScoreIndicators.getA());
        sb.append(columnSeparatorChar);
        sb.append(skillScoreIndicators.getB());
        sb.append(columnSeparatorChar);
        sb.append(skillScoreIndicators.getC());
        sb.append(columnSeparatorChar);
        sb.append(skillScoreIndicators.getE());
        sb.append(columnSeparatorChar);
        sb.append(skillScoreIndicators.getF());
        sb.append(columnSeparatorChar);
        sb.append(getPeriodText(skillScorePeriods.getMinTimeZeroDifference()));
        sb.append(columnSeparatorChar);
        sb.append(getPeriodText(skillScorePeriods.getMaxTimeZeroDifference()));
        sb.append(columnSeparatorChar);
        sb.append(getPeriodText(skillScorePeriods.getDispatchTimeDifference()));
        sb.append(columnSeparatorChar);
        sb.append(getPeriodText(skillScorePeriods.getEarlyDifference()));
        sb.append(columnSeparatorChar);
        sb.append(getPeriodText(skillScorePeriods.getLateDifference()));
        sb.append(columnSeparatorChar);
        // getSelectedParameters returns a HashMap, so the parameter columns come out in hash order
        // rather than in the order of srv. Every parameter is followed by a separator, including
        // the last one.
        Collection c= getSelectedParameters(srv).values();
        for (Iterator iterator = c.iterator(); iterator.hasNext();) {
              String item = (String)iterator.next();
              sb.append(item);
              sb.append(columnSeparatorChar);
          }
        printStream.print(sb);
        printStream.println();
    }

   /**
    * Write the report: header, selections, indicators and table
    */

    public void write(Period period,
                      LinkedHashMap treeMap,
                      LinkedHashMap parameterMap,
                      boolean showOnlyUp,
                      SelectedThresholdCrossingTypes selectedThresholdCrossingTypes,
                      SkillScorePeriods selectedSkillScorePeriods,
                      SkillScoreIndicators selectedSkillScoreIndicators,
                      JTable table) throws IOException {
        // Writes the full report in this order: period, crossing types, groups or locations
        // wrapped at 80 characters, parameters, skill score periods, indicators, and finally the
        // table header and rows. Each section is followed by blank lines.
        StringBuffer sb =new StringBuffer();
        sb.append("Period: ");
        if (period == null){
            sb.append("unknown");
        }
        else {
           sb.append(dateTimeFormat.format(period.getStartDate()));
           // Produces, for example, "Period: <start> -  <end>" with both dates in dateTimeFormat.
           sb.append(" -  ");
           sb.append(dateTimeFormat.format(period.getEndDate()));
        }
        printStream.print(sb);
        printStream.println();

        String header = "Selected threshold types ";
        if (showOnlyUp){
          header+= "(only up events selected) :";
        }
        else {
          header+= "(both up and down events selected) :";
        }
        writeMapItems("\n",header,selectedThresholdCrossingTypes);
        printStream.println();
        printStream.println();
        header = "Selected groups and/or locations:";
        // The values of treeMap must be Strings, because writeMapItems casts each one.
        writeMapItems(80,", ",header,treeMap);
        printStream.println();
        printStream.println();
        writeSelectedParameters(parameterMap);
        printStream.println();
        printStream.println();
        // writeSkillScorePeriods dereferences its argument directly, so selectedSkillScorePeriods
        // must not be null. Null indicators, by contrast, only print a note.
        writeSkillScorePeriods(selectedSkillScorePeriods);
        printStream.println();
        printStream.println();
        writeIndicators(selectedSkillScoreIndicators);
        printStream.println();
        printStream.println();

        //Now go through the table and write to file
/**
 * Write the report table header
 */
        final int rowCount = table.getRowCount();
        final int colCount = table.getColumnCount();

        // Every column name is followed by a separator, the last one included, so header and rows
        // end in a trailing separator and keep the same field count.
        for (int col = 0; col < colCount; col++) {

            printStream.print(table.getColumnName(col));
            printStream.print(columnSeparatorChar);

        }
        printStream.println();

/**
 * Write the table rows
 */
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                // Cells are read in the table's view order and turned into text by toText.
                Object value = table.getValueAt(row,col);
                String s = toText(value);
                printStream.print(s);
                printStream.print(columnSeparatorChar);
            }
            printStream.println();
        }

    if(printStream.checkError()) throw new IOException();
}


      /**
       * For each group, prints its id and its own criteria, or the criteria passed in when the
       * group has none. Then, for each location, it prints id and name and the most specific
       * criteria available: the location's own, else the group's, else the default. This method
       * never calls checkError, so failures surface only at close.
       */
      public void write(ThresholdSkillScoreGroups groups, SkillScorePeriods criteria) {
        for (int i=0; i< groups.size(); i++){
            ThresholdSkillScoreGroup group = groups.get(i);
            printStream.print(group.getId());
            printStream.println();
            SkillScorePeriods criteria1= group.getCriteria();
            if (criteria1!=null){
                writeSkillScorePeriods(criteria1);
            }
            else {
               writeSkillScorePeriods(criteria);
            }
            printStream.println();

            // The values of this map must be ThresholdSkillScoreLocation objects; they are printed
            // in the map's iteration order.
            Collection locations = group.getLocations().values();
            for (Iterator iterator = locations.iterator(); iterator.hasNext();) {
                ThresholdSkillScoreLocation location = (ThresholdSkillScoreLocation)iterator.next();

                printStream.print(location.getId());
                printStream.print(columnSeparatorChar);
                printStream.print(location.getName());
                printStream.println();
                SkillScorePeriods locationCriteria=location.getCriteria();
                if  (locationCriteria!=null){
                    writeSkillScorePeriods(locationCriteria);
                }
                else if (criteria1!=null){
                    writeSkillScorePeriods(criteria1);
                }
                else{
                   writeSkillScorePeriods(criteria);
                }
                printStream.println();
            }
            printStream.println();
        }
    }

    /**
     * Write the ThresholdSkillScoreEvent's.
     */

    public void write() throws IOException {
        // Only works on an instance built with the events constructor.
        writeThresholds();
    }


    /**
     * Close the writer
     */
    public void close() throws IOException {
        // Closing flushes the buffer, so checkError afterwards also catches failures that were
        // still buffered from earlier writes.
        printStream.close();
        if(printStream.checkError()) throw new IOException("Can not close");
    }

    // ========================  Private Methods ========================


    /**
     * Write the full thresholds
     */
    private void writeThresholds() throws IOException {

        // Passing true adds three current-time columns. The time is taken again for each event, so
        // it can differ from row to row.
        for (int i = 0; i < thresholdEvents.length; i++) {
            printThresholdEvent(true, i, thresholdEvents[i]);
            printStream.println();
        }
        if(printStream.checkError()) throw new IOException();
    }

    /** Print single String */
    private void printString(String value) {

        // A null or empty value prints nothing, which leaves an empty field between separators
        // rather than a pair of quotes.
        if (value != null && value.length() > 0) {
            printStream.print(stringEncloseChar);
            printStream.print(value);
            printStream.print(stringEncloseChar);
        }
    }

    /** Print the threshold event
     * @param addCurrentTimes whether to add three columns with the current time
     * @param index of the event to add to textual output
     * @param thresholdEvent to print
     */
    private void printThresholdEvent(boolean addCurrentTimes, int index, ThresholdSkillScoreEvent thresholdEvent) {

        // The zero-based index comes first. Then, in order, come the descriptor id, module
        // instance, value set, parameter, location, threshold, rate of change, units,
        // type/direction integer, series type name, event time, value, action, issued flag,
        // creation time, the optional current times, and task T0.
        printStream.print(index);
        printStream.print(columnSeparatorChar);
        // Both the system activity descriptor and the time series type are dereferenced directly,
        // so they must not be null.
        printString(thresholdEvent.getSystemActivityDescriptor().getId());
        printStream.print(columnSeparatorChar);
        printString(thresholdEvent.getModuleInstanceId());
        printStream.print(columnSeparatorChar);
        printString(thresholdEvent.getThresholdValueSetId());
        printStream.print(columnSeparatorChar);
        printString(thresholdEvent.getParameterId());
        printStream.print(columnSeparatorChar);
        printString(thresholdEvent.getLocationId());
        printStream.print(columnSeparatorChar);
        printString(thresholdEvent.getThresholdId());
        printStream.print(columnSeparatorChar);
        printString(thresholdEvent.getRateOfChange());
        printStream.print(columnSeparatorChar);
        printString(thresholdEvent.getUnitsFromTimeSpan());
        printStream.print(columnSeparatorChar);
        printStream.print(thresholdEvent.getThresholdTypeAndCrossingDirectionInteger());
        printStream.print(columnSeparatorChar);
        printString(thresholdEvent.getTimeSeriesType().getName());
        printStream.print(columnSeparatorChar);
        // Event times are epoch milliseconds; the time zone set on dateTimeFormat decides how they
        // read.
        printStream.print(dateTimeFormat.format(new Date(thresholdEvent.getEventTime())));
        printStream.print(columnSeparatorChar);
        printStream.print(ThresholdsFileWriter.decimalFormat.format(thresholdEvent.getEventValue()));
        printStream.print(columnSeparatorChar);
        printString(thresholdEvent.getEventActionId());
        printStream.print(columnSeparatorChar);
        // The issued state is written as 1 or 0.
        int issuedFlag = 0;
        if (thresholdEvent.isIssued()) issuedFlag = 1;
        printStream.print(issuedFlag);
        printStream.print(columnSeparatorChar);
        printStream.print(dateTimeFormat.format(new Date(thresholdEvent.getCreationTime())));
        printStream.print(columnSeparatorChar);
        if (addCurrentTimes) {
            // A single Date serves all three columns, so they are identical within a row.
            final Date now = new Date(System.currentTimeMillis());
            printStream.print(dateTimeFormat.format(now));
            printStream.print(columnSeparatorChar);
            printStream.print(dateTimeFormat.format(now));
            printStream.print(columnSeparatorChar);
            printStream.print(dateTimeFormat.format(now));
            printStream.print(columnSeparatorChar);

        }
        // The last column is also followed by a separator, like every other field.
        printStream.print(dateTimeFormat.format(new Date(thresholdEvent.getTaskRunTimeZero())));
        printStream.print(columnSeparatorChar);


    }


    /**
     * Get a string representation
     * for the given table cell value.
     */
    private String toText(Object value) {
        // Null cells become empty fields.
        if (value == null) return "";

        // Only Float and Double take the three-decimal format. An Integer matches none of these
        // checks and falls through to toString, so 5 prints as "5".
        if (value instanceof Float || value instanceof Double) {
            Number number = (Number) value;
            return ThresholdsFileWriter.decimalFormat.format(number.doubleValue()); // decimal separator is '.'
        }

        // A Long is formatted by intFormat. For example, 1234567 may print with grouping marks,
        // depending on the default locale.
        if (value instanceof Long) {
            Number number = (Number) value;
            return ThresholdsFileWriter.intFormat.format(number.longValue());       // no decimal separator
        }

        if (value instanceof Date) {
            return dateTimeFormat.format((Date)value);
        }

        return value.toString();
    }

    /*
    Write the skill score indicators
    */

  private void writeIndicators( SkillScoreIndicators skillScoreIndicators) {
    // Without indicators, a single note line replaces the six value lines.
    if (skillScoreIndicators == null){
      printStream.print("Skill score Indicators (POD,FAR...) not computed");
      printStream.println();
      return;
    }

   // Each line is a localized label plus ":", then the separator, then the value. Here
   // formatNumberOutput is used, unlike the report row, which uses formatNumberForReport.
   printStream.print(Messages.get("ThresholdSkillScoreIndicators.POD") +":");
   printStream.print(columnSeparatorChar);
   printStream.print(ThresholdSkillScoreUtil.formatNumberOutput(skillScoreIndicators.getPod()));
   printStream.println();

   printStream.print(Messages.get("ThresholdSkillScoreIndicators.FAR") +":");
   printStream.print(columnSeparatorChar);
   printStream.print(ThresholdSkillScoreUtil.formatNumberOutput(skillScoreIndicators.getFar()));
   printStream.println();

   printStream.print(Messages.get("ThresholdSkillScoreIndicators.CSI") +":");
   printStream.print(columnSeparatorChar);
   printStream.print(ThresholdSkillScoreUtil.formatNumberOutput(skillScoreIndicators.getCsi()));
    printStream.println();

   printStream.print(Messages.get("ThresholdSkillScoreIndicators.CR") +":");
   printStream.print(columnSeparatorChar);
   printStream.print(ThresholdSkillScoreUtil.formatNumberOutput(skillScoreIndicators.getCr()));
    printStream.println();

   printStream.print(Messages.get("ThresholdSkillScoreIndicators.FFOT") +":");
   printStream.print(columnSeparatorChar);
   printStream.print(ThresholdSkillScoreUtil.relativeTimeToDDHHMMString(skillScoreIndicators.getFfot()));
    printStream.println();

   printStream.print(Messages.get("ThresholdSkillScoreIndicators.BIAS") +":");
   printStream.print(columnSeparatorChar);
   printStream.print(ThresholdSkillScoreUtil.relativeTimeToHHMMString(skillScoreIndicators.getBias()));
    printStream.println();

  }

  /**
   * Writes four labelled period lines and leaves out the dispatch time difference that the report
   * row includes. A null argument throws NullPointerException.
   */
  private void writeSkillScorePeriods( SkillScorePeriods skillScorePeriods) {
    printStream.print(Messages.get("ThresholdSkillScorePeriodSelectDialog.minT0Difference") +":");
    printStream.print(columnSeparatorChar);
    printStream.print(getPeriodText(skillScorePeriods.getMinTimeZeroDifference()));
    printStream.println();

    printStream.print(Messages.get("ThresholdSkillScorePeriodSelectDialog.maxT0Difference") +":");
    printStream.print(columnSeparatorChar);
    printStream.print(getPeriodText(skillScorePeriods.getMaxTimeZeroDifference()));
    printStream.println();

    printStream.print(Messages.get("ThresholdSkillScorePeriodSelectDialog.earlyDifference") +":");
    printStream.print(columnSeparatorChar);
    printStream.print(getPeriodText(skillScorePeriods.getEarlyDifference()));
      printStream.println();

    printStream.print(Messages.get("ThresholdSkillScorePeriodSelectDialog.lateDifference") +":");
    printStream.print(columnSeparatorChar);
    printStream.print(getPeriodText(skillScorePeriods.getLateDifference()));
    printStream.println();

  }

  /**
   * Picks a unit through TimeUnit.getLargestUnit with HOUR as its second argument, then divides by
   * that unit's length. Integer division drops the remainder: if hours are chosen, 5,400,000 ms
   * gives 1. The count is followed by the unit's name.
   */
  private String getPeriodText(long millis) {
      TimeUnit timeUnit = TimeUnit.getLargestUnit(millis, TimeUnit.HOUR);
      long timeSpan = millis / timeUnit.getMillis();
      return timeSpan + " " + timeUnit.getName();
  }

  /**
   * Collapses the parameter/location/module entries into distinct parameter ids, stored with key
   * equal to value. For example, entries with parameters H, H and Q give two entries. A null map
   * gives an empty result.
   */
  private HashMap getSelectedParameters(LinkedHashMap parameterMap) {
        HashMap parameters = new HashMap();
       if (parameterMap == null){
         return parameters;
       }
       //Retrieve list of selected parameters from parameterMap

        for( Iterator iterator = parameterMap.values().iterator(); iterator.hasNext();)
        {
          ParameterLocationModule parameterLocationModule = (ParameterLocationModule)iterator.next();

            String parameterId = parameterLocationModule.getParameter().getId();
            // Only the first occurrence of each id is kept.
            if(parameters.get(parameterId)==null){
               parameters.put(parameterId, parameterId);
            }
        }
        return parameters;
  }
    private void writeSelectedParameters(LinkedHashMap parameterMap){
        String header = "Selected parameters:";
        writeMapItems( 80,", ",header,getSelectedParameters( parameterMap));
  }

  /**
   * Prints the header, then each crossing type name followed by the separator, the last one
   * included, and then a newline. With "\n" as the separator this leaves an empty line at the end.
   */
  private void writeMapItems(String separator, String header, SelectedThresholdCrossingTypes  selectedThresholdCrossingTypes) {
       printStream.print(header);
       printStream.println();
        for (Iterator iterator = selectedThresholdCrossingTypes.getIterator();iterator.hasNext();)
        {
            SkillScoreThresholdCrossingType sstct = (SkillScoreThresholdCrossingType)iterator.next();
            String item = sstct.getName();


                printStream.print(item);
                printStream.print(separator);

        }


      printStream.println();
    }

    /**
     * Wraps the String values of the map into lines. An item joins the current line only while
     * line length plus item plus separator stays below maxLineLength; otherwise the line is
     * printed and the item starts a new one. For example, with 80 and ", ", a 70-character line
     * and an 8-character item give 80, which is not below 80, so the line is flushed.
     */
    private void writeMapItems(int maxLineLength, String separator, String header,HashMap  map) {
        int separatorLength = separator.length();
       printStream.print(header);
       printStream.println();
        StringBuffer sb = new StringBuffer();
        Collection c =map.values();
        for (Iterator iterator = c.iterator(); iterator.hasNext();) {
            String item = (String)iterator.next();
            if((sb.length()+item.length()+separatorLength)<maxLineLength){

                sb.append(item);
                sb.append(separator);
            }

            else {
                // line full: flush it and start the next line with this item
                printStream.print(sb);
                printStream.println();
                sb = new StringBuffer();
                sb.append(item);
                sb.append(separator);

            }
        }
        // Prints the last partial line. An empty map writes only the header and a blank line.
        if (sb.length()>0){
         printStream.print(sb);
            printStream.println();
        }
      printStream.println();
    }

    /**
     * Each column's width is the longest of its name and its cell texts. For example, a header
     * "ID" with cells "A12" and "B7" gives a width of 3.
     */
    private int[] determineColumnWidths(JTable table) {
        final int rowCount = table.getRowCount();
        final int colCount = table.getColumnCount();
        final int[] w = new int[colCount];

        for (int col = 0; col < colCount; col++) w[col] = table.getColumnName(col).length();
        for (int row = 0; row < rowCount; row++) {
            for (int col = 0; col < colCount; col++) {
                Object value = table.getValueAt(row,col);

                String s = toText(value);
                w[col] = Math.max(w[col], s.length());
            }
        }

        return w;
    }



}
