/*
 * Writes time series as a sectioned text layout. First comes one [Water Levels] block per time
 * step, listing each station's present Level value. Then comes one [Flows] block per time step for
 * Flow, and last a footer of constant settings. serialize stores the content and writer in fields
 * that the private methods read. In both sections time is the outer loop and series the inner one,
 * so each block covers every series at a single instant.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.io.IOException;

import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * This serializer is used to support a specific export format for a water board.
 */
public class RamTimeSeriesSerializer implements TextSerializer<TimeSeriesContent> {
    private LineWriter writer = null;
    private TimeSeriesContent content = null;

        @Override
    public void serialize(TimeSeriesContent content, LineWriter writer, String virtualFileName) throws Exception {
        this.writer = writer;
        this.content = content;

        writeLevelEvents();
        writeFlowEvents();
        writeFooter();
    }

    private void writeLevelEvents() throws IOException {

            // Each time index gets its own block, headed by its time in the content's default time
            // zone using the pattern dd.MM.yyyy HH.mm, with dots in the time part.
            int n = content.getContentTimeCount();
            for (int i=0; i<n; i++) {
                content.setContentTimeIndex(i);
                writer.writeLine("[Water Levels]");
                writer.writeLine("Date="+ content.getTime(content.getDefaultTimeZone() ,"dd.MM.yyyy HH.mm"));
                writer.writeLine("Variable=WaterLevel");
                writer.writeLine("\"Station\",\"Level\"");

                int m = content.getTimeSeriesCount();
                for (int j=0; j< m; j++){
                    content.setTimeSeriesIndex(j);
                    TimeSeriesHeader header = content.getTimeSeriesHeader();
                    // Only series whose parameter id is exactly Level and whose value at this time
                    // is present produce a line such as "STN1",1.25, using a dot as the decimal
                    // separator.
                    if(header.getParameterId().equals("Level") && !content.isValueMissing()){
                        writer.writeLine('"' + header.getLocationId() + "\"," +  content.getValue('.'));
                    }
                }
                writer.newLine();
            }
            // A blank line follows each block, and one more ends the whole section.
            writer.newLine();
        }


    private void writeFlowEvents() throws IOException {

            int n = content.getContentTimeCount();
            for (int i=0; i<n; i++) {
                content.setContentTimeIndex(i);
                writer.writeLine("[Flows]");
                writer.writeLine("Date=" + content.getTime(content.getDefaultTimeZone(), "dd.MM.yyyy HH.mm"));
                writer.writeLine("Variable=Flow");
                writer.writeLine("\"Station\",\"Flow\"");
                int m = content.getTimeSeriesCount();
                for (int j = 0; j < m; j++) {
                    content.setTimeSeriesIndex(j);
                    TimeSeriesHeader header = content.getTimeSeriesHeader();
                    // Same filter as the level section but for parameter id Flow; any other
                    // parameter appears in neither section.
                    if (header.getParameterId().equals("Flow")&& !content.isValueMissing()) {
                        writer.writeLine('"' + header.getLocationId() +"\"," + content.getValue('.'));
                    }
                }
                writer.newLine();
            }
            writer.newLine();
        }


    /**
     * The footer lines are constant and do not depend on the content.
     */
    private void writeFooter() throws IOException {
        writer.writeLine("[Stuwen]");
        writer.writeLine("StuwProgrammaS285 = -1");
        writer.newLine();
        writer.writeLine("[Haringvlietsluizen]");
        writer.writeLine("SluisProgrammaLPH84 = -1");
        writer.newLine();
        writer.writeLine("[Dispersie]");
        writer.writeLine("DispersieBerekend = -1");
        writer.writeLine("DispersieWaarde = 100");
    }
}
