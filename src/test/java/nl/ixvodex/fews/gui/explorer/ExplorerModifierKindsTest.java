package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * More kinds of the modifiers display: a single value modifier kept in the data store; a division by 0 refused; module
 * parameter modifiers (time shift; disable adjust Q and change weight times, editors of editor.framework.api) kept and
 * handed to the model run; a high/low surge modifier (a time series editor of editor.framework.api) applied.
 */
class ExplorerModifierKindsTest extends ExplorerTestSupport {

    @Test
    void singleValueStoredAndDivisionByZeroRefused() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        // docking explorer, node "Observed levels" runs ImportObserved at the server (as ExplorerModifiersDisplayTest)
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        Path topology = region.resolve("Config/RegionConfigFiles/Topology.xml");
        Files.writeString(topology, Files.readString(topology).replace("<node id=\"Observed\" name=\"Observed levels\"/>",
                "<node id=\"Observed\" name=\"Observed levels\"><workflowId>ImportObserved</workflowId><localRun>false</localRun></node>"));
        Files.delete(region.resolve("Config/SystemConfigFiles/DisplayGroups.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Topology"));
        type("CLICK:311,197");
        type(toolsMenuTask("Modifiers"));
        // Create Mod, Single value, Apply: the type's default value (1.5) at the start of the run (one time)
        type("CLICK:264,315", "CLICK:270,440", "CLICK:788,466");
        // Create Mod, Change values, H.obs, Divide, the table folded away; value 0 is refused (the field goes back to 1),
        // one step up (2), Apply; Run server writes the modifiers to the data store
        type("CLICK:264,315", "CLICK:270,345", "CLICK:362,345", "CLICK:679,506", "CLICK:447,579", "CLICK:209,338",
                "CLICK:831,306", "CONTROL+A", "0", "TAB", "CLICK:929,301", "CLICK:788,266", "CLICK:315,534", "CLICK:288,148");
        waitFor(region.resolve("log.txt"), text -> text.contains("Modifers are flushed to the database"));
        // the time series table (filter Observed, all locations): River mouth 0.40 .. 0.65 halved
        type("CLICK:70,144", "CLICK:60,266", "CONTROL+A", "CLICK:80,349");
        type(toolsMenuTask(1));
        Thread.sleep(3000);
        type("CLICK:397,433", "CONTROL+A", "CONTROL+C");
        String table = clipboard();
        assertTrue(table.contains("0.2") && table.contains("0.325"), table);
        process.destroy();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + region.resolve("localDataStore/local.derby"));
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT ENABLEDPERIODSTARTTIME, ENABLEDPERIODENDTIME FROM MODIFIERS WHERE MODTYPE = ? AND VISIBLE = 1")) {
            statement.setString(1, "SingleValueLevel");
            ResultSet result = statement.executeQuery();
            assertTrue(result.next());
            assertTrue(result.getTimestamp(1) != null && result.getTimestamp(1).equals(result.getTimestamp(2)));
        }
    }

    @Test
    void singleValueWithoutSoftLimitsAndHardLimitsAboveOneStored() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        // the single value kind without soft limits and with hard limits 2 .. 3: a range without 1, the value the editor's
        // spinner starts at
        Path types = region.resolve("Config/RegionConfigFiles/ModifierTypes.xml");
        Files.writeString(types, Files.readString(types).replace(
                "<softLimits>\n\t\t\t<maximumValue>4</maximumValue>\n\t\t\t<minimumValue>0</minimumValue>\n\t\t</softLimits>",
                "<hardLimits><maximumValue>3</maximumValue><minimumValue>2</minimumValue></hardLimits>"));
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        Path topology = region.resolve("Config/RegionConfigFiles/Topology.xml");
        Files.writeString(topology, Files.readString(topology).replace("<node id=\"Observed\" name=\"Observed levels\"/>",
                "<node id=\"Observed\" name=\"Observed levels\"><workflowId>ImportObserved</workflowId><localRun>false</localRun></node>"));
        Files.delete(region.resolve("Config/SystemConfigFiles/DisplayGroups.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Topology"));
        type("CLICK:311,197");
        type(toolsMenuTask("Modifiers"));
        // Create Mod, Single value, Apply; Run server writes the modifier to the data store
        type("CLICK:264,315", "CLICK:270,440", "CLICK:788,466", "CLICK:315,534", "CLICK:288,148");
        waitFor(region.resolve("log.txt"), text -> text.contains("Modifers are flushed to the database"));
        process.destroy();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + region.resolve("localDataStore/local.derby"));
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT ENABLEDPERIODSTARTTIME FROM MODIFIERS WHERE MODTYPE = ? AND VISIBLE = 1")) {
            statement.setString(1, "SingleValueLevel");
            assertTrue(statement.executeQuery().next());
        }
    }

    @Test
    void timeShiftModifierHandedToTheModelRun() throws Exception {
        Path region = startOnCommonAdapterNode(null);
        // Create Mod, Time shift (the workflow's module parameter file RunCommonAdapter), two steps up, Apply; Run server
        type("CLICK:264,315", "CLICK:253,383", "CLICK:543,498", "CLICK:543,498", "CLICK:787,466", "CLICK:315,534", "CLICK:288,148");
        assertHandedAndKept(region, ">2</intValue>");
    }

    @Test
    void disableAdjustQModifierHandedToTheModelRun() throws Exception {
        Path region = startOnCommonAdapterNode(null);
        // Create Mod, Disable adjust Q (an editor of editor.framework.api.ModelParameterEditor, no fields of its own), Apply;
        // Run server
        type("CLICK:264,315", "CLICK:270,497", "CLICK:787,466", "CLICK:315,534", "CLICK:288,148");
        assertHandedAndKept(region, ">true</boolValue>");
    }

    @Test
    void changeWeightTimesModifierHandedToTheModelRun() throws Exception {
        // the module parameters of the run as the change weight times kind reads them: one group per weight/time pair
        Path region = startOnCommonAdapterNode("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<parameters xmlns=\"http://www.ixvodex.nl/fews/PI\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xsi:schemaLocation=\"http://www.ixvodex.nl/fews/PI pi_modelparameters.xsd\" version=\"1.5\">\n"
                + pair(0, 1, "1.0") + pair(1, 2, "0.5") + "</parameters>\n");
        // Create Mod, Change weight times, the table of modifiers folded away; weight of the second pair 0.25 (F2 edits
        // the cell), Apply; Run server
        type("CLICK:264,315", "CLICK:290,364", "CLICK:209,338", "CLICK:565,343", "F2", "CONTROL+A", "0", "PERIOD", "2", "5",
                "ENTER", "CLICK:788,265", "CLICK:315,534", "CLICK:288,148");
        assertHandedAndKept(region, ">0.25</dblValue>");
    }

    @Test
    void highLowSurgeModifierFromTheReferenceColumn() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportTransformSample");
        // the kind (an editor of editor.framework.api.TimeSeriesEditor): the sampled levels at the irregular times of
        // Upper weir modified, the irregular readings as reference; a filter that shows the sampled levels
        Path types = region.resolve("Config/RegionConfigFiles/ModifierTypes.xml");
        Files.writeString(types, Files.readString(types).replace("</modifierTypes>",
                "<highLowSurgeSelectionModifier id=\"SurgeSelection\" name=\"High/low surge\">"
                + "<modifierColumn><timeSeries>" + irregular("TransformSample", "H.sample") + "</timeSeries></modifierColumn>"
                + "<referenceColumn><timeSeries>" + irregular("ImportIrregular", "H.obs") + "</timeSeries></referenceColumn>"
                + "<astronomicalNumberSelection><timeSeriesFilter>" + irregular("TransformSample", "H.sample")
                + "</timeSeriesFilter></astronomicalNumberSelection></highLowSurgeSelectionModifier></modifierTypes>"));
        Path filters = region.resolve("Config/RegionConfigFiles/Filters.xml");
        Files.writeString(filters, Files.readString(filters).replace("</filters>", "<filter id=\"Surge\" name=\"Surge levels\">"
                + "<timeSeriesSet><moduleInstanceId>TransformSample</moduleInstanceId><valueType>scalar</valueType>"
                + "<parameterId>H.sample</parameterId><locationId>H-1001</locationId><timeSeriesType>external historical</timeSeriesType>"
                + "<timeStep unit=\"nonequidistant\"/><relativeViewPeriod unit=\"day\" start=\"-10\" end=\"1\"/>"
                + "<readWriteMode>read only</readWriteMode></timeSeriesSet></filter></filters>"));
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        Path topology = region.resolve("Config/RegionConfigFiles/Topology.xml");
        Files.writeString(topology, Files.readString(topology).replace("<node id=\"Observed\" name=\"Observed levels\"/>",
                "<node id=\"Observed\" name=\"Observed levels\"><workflowId>ImportTransformSample</workflowId></node>"));
        Files.delete(region.resolve("Config/SystemConfigFiles/DisplayGroups.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Topology"));
        type("CLICK:311,197");
        type(toolsMenuTask("Modifiers"));
        // Create Mod, High/low surge, the table of modifiers folded away: the editor shows low water (00:30, 1.225) and high
        // water (02:15, 1.313) beside the readings (1); the low water's reference check box copies 1; Apply
        type("CLICK:264,315", "CLICK:270,345", "CLICK:209,338", "CLICK:429,361", "CLICK:788,266");
        // the time series table of filter Surge levels, Upper weir: 00:30 1.0, 02:15 1.312, 04:45 (no HW/LW time) missing
        type("CLICK:77,204", "CLICK:55,259", "CLICK:84,351", "CLICK:199,36");
        Thread.sleep(3000);
        type("CLICK:377,305", "CONTROL+A", "CONTROL+C");
        String table = clipboard();
        assertTrue(table.contains("1.312") && table.contains("1.0") && !table.contains("1.225"), table);
    }

    private static String irregular(String moduleInstanceId, String parameterId) {
        return "<moduleInstanceId>" + moduleInstanceId + "</moduleInstanceId><parameterId>" + parameterId + "</parameterId>"
                + "<timeStep unit=\"nonequidistant\"/>";
    }

    private static String pair(int index, int days, String weight) {
        return "<group id=\"weightTime_pair_" + index + "\"><parameter id=\"relativeTimeUnit\"><stringValue>day</stringValue></parameter>"
                + "<parameter id=\"relativeTimeValue\"><intValue>" + days + "</intValue></parameter>"
                + "<parameter id=\"weight\"><dblValue>" + weight + "</dblValue></parameter></group>\n";
    }

    /**
     * Node "Observed levels" runs the common adapter workflow at the server; its general adapter exports the module
     * parameters of RunCommonAdapter (given, or the region's: numberOfTimeSteps 0, disableAdjustment false) with the
     * enabled module parameter modifiers. Opens the modifiers display on the node.
     */
    private Path startOnCommonAdapterNode(String moduleParameters) throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        if (moduleParameters != null) Files.writeString(region.resolve("Config/ModuleParFiles/RunCommonAdapter.xml"), moduleParameters);
        Files.writeString(region.resolve("global.properties"), "\ndocking=true\n", StandardOpenOption.APPEND);
        Files.writeString(region.resolve("windowlayout.xml"), "<mydoggy/>\n");
        Path topology = region.resolve("Config/RegionConfigFiles/Topology.xml");
        Files.writeString(topology, Files.readString(topology).replace("<node id=\"Observed\" name=\"Observed levels\"/>",
                "<node id=\"Observed\" name=\"Observed levels\"><workflowId>ImportRunCommonAdapter</workflowId><localRun>false</localRun></node>"));
        Files.delete(region.resolve("Config/SystemConfigFiles/DisplayGroups.xml"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Topology"));
        type("CLICK:311,197");
        type(toolsMenuTask("Modifiers"));
        return region;
    }

    /** The exported parameters hold a modified group with the value; after the explorer stopped, the data store holds
     * the modifier's XML with it. */
    private void assertHandedAndKept(Path region, String value) throws Exception {
        waitFor(region.resolve("log.txt"), text -> text.contains("Workflow ImportRunCommonAdapter Completed"));
        String parameters = Files.readString(region.resolve("Modules/CommonAdapter/import/params.xml"));
        assertTrue(parameters.contains("modified=\"true\"") && parameters.contains(value), parameters);
        process.destroy();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        try (Connection connection = DriverManager.getConnection("jdbc:derby:" + region.resolve("localDataStore/local.derby"));
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT configXml FROM ModuleParameterModifiers WHERE moduleInstanceId = ?")) {
            statement.setString(1, "RunCommonAdapter");
            ResultSet result = statement.executeQuery();
            assertTrue(result.next());
            assertTrue(result.getString(1).contains(value), result.getString(1));
        }
    }
}
