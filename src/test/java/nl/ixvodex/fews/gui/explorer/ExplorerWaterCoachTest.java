package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import de.simplicit.vjdbc.VirtualDriver;

import nl.ixvodex.fews.common.util.MessageResourceBundle;
import nl.ixvodex.fews.gui.plugin.watercoach.Messages;

import org.junit.jupiter.api.Test;

/**
 * The water coach (explorer task "Water Coach", WaterCoachDisplay.xml) plays the example region's script Flood/FirstHour
 * (one story whose frame pops up and imports the observed levels; the time control buttons shown).
 */
class ExplorerWaterCoachTest extends ExplorerTestSupport {
    @Test
    void startedScenarioRunsTheGameClockFromTheScriptsDataStart() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // Start scenario (trainee, Flood, FirstHour); a few seconds of the game; the time control's pause button (its
        // images); Stop scenario (below the story button), confirmed
        type(toolsMenuTask("Water Coach"));
        type("CLICK:883,533");
        Thread.sleep(4000);
        type("CLICK:1081,396");
        Thread.sleep(1000);
        type("CLICK:1120,645", "ENTER");
        Path logDir = region.resolve("WaterCoach/Flood/FirstHour/log");
        Path gameLog;
        try (Stream<Path> logs = Files.list(logDir)) {
            gameLog = logs.filter(file -> file.getFileName().toString().startsWith("log-trainee-")).findFirst().orElseThrow();
        }
        // the game's log: the scenario ended at a game time shortly after the script's data start, 2026-01-10 00:00 GMT
        String log = waitFor(gameLog, text -> text.contains("Scenario ended."));
        assertTrue(log.contains("Scenario started."), log);
        assertTrue(log.contains("Scenario paused."), log);
        assertTrue(log.matches("(?s).*  2026-01-10 00:00:\\d\\d GMT  Scenario ended\\..*"), log);
        // the script's story frame popped up at game time 00:00:02 and ran its workflow
        waitFor(region.resolve("log.txt"), text -> text.contains("TaskRun.Completed: Task ImportObserved"));
        assertFalse(waitFor(region.resolve("log.txt"), text -> true).contains(" ERROR "));
    }

    @Test
    void clockSetDialogConfirmedUneditedKeepsTheGameTime() throws Exception {
        Path region = copyRegion();
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // Start scenario; a few seconds of the game; the time control's clock set button (its wrench); OK unedited
        type(toolsMenuTask("Water Coach"));
        type("CLICK:883,533");
        Thread.sleep(4000);
        type("CLICK:1161,396");
        Thread.sleep(1000);
        type("CLICK:621,548");
        Path logDir = region.resolve("WaterCoach/Flood/FirstHour/log");
        Path gameLog;
        try (Stream<Path> logs = Files.list(logDir)) {
            gameLog = logs.findFirst().orElseThrow();
        }
        // the game time shown when the dialog opened, not the script's display start 2026-01-10 00:00:00
        String log = waitFor(gameLog, text -> text.contains("Clock adjusted manually"));
        assertTrue(log.matches("(?s).*setting simulation time to 2026-01-10 00:00:(?!00)\\d\\d GMT.*"), log);
    }

    @Test
    void startedScenarioSwitchesTheExplorerToTheScenariosDataStore() throws Exception {
        Path region = copyRegion();
        // the scenario's data store: a Derby store in which the workflow ImportObserved ran, copied over
        // the local one at the start
        runWorkflow(region, "ImportObserved");
        Path scenarioStore = region.resolve("WaterCoach/Flood/localDataStore");
        Files.delete(scenarioStore.resolve("local.fdb"));
        Files.move(region.resolve("localDataStore/local.derby"), scenarioStore.resolve("local.derby"));
        try (Stream<Path> files = Files.walk(region.resolve("localDataStore"))) {
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
        Path display = region.resolve("Config/DisplayConfigFiles/WaterCoachDisplay.xml");
        Files.writeString(display, Files.readString(display).replace("<copyLocalDataStore>false", "<copyLocalDataStore>true"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        try {
            // Start scenario: the explorer copies the scenario's store, exits and a new explorer starts on the region
            type(toolsMenuTask("Water Coach"));
            type("CLICK:883,533");
            assertTrue(process.waitFor(2, TimeUnit.MINUTES), "explorer did not exit");
            waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished") && !text.contains("Replace "));
            Thread.sleep(3000);
            // the new explorer's water coach display starts the scenario at once; Stop scenario, confirmed
            type(toolsMenuTask("Water Coach"));
            Thread.sleep(4000);
            type("CLICK:1120,645", "ENTER");
            Path gameLog;
            try (Stream<Path> logs = Files.list(region.resolve("WaterCoach/Flood/FirstHour/log"))) {
                gameLog = logs.findFirst().orElseThrow();
            }
            assertTrue(waitFor(gameLog, text -> text.contains("Scenario ended.")).contains("Scenario started."));
            // the story frame's workflow ran on the scenario's store: its task run follows the store's earlier one
            String log = waitFor(region.resolve("log.txt"), text -> text.contains("TaskRun.Completed: Task ImportObserved"));
            assertFalse(log.contains("ImportObserved with ID 1_0"), log);
            assertFalse(Files.exists(region.resolve("localDataStore/local.tmp")));
            assertFalse(log.contains(" ERROR "), log);
        } finally {
            ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").endsWith(region.toString()))
                    .forEach(ProcessHandle::destroyForcibly);
        }
    }

    @Test
    void participantsReadTheCoachExplorersStoreOverVjdbc() throws Exception {
        Path region = copyRegion();
        // Explorer.xml's VJDBC service on a free port of its own: the explorer starts its VJDBC server
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Path explorer = region.resolve("Config/SystemConfigFiles/Explorer.xml");
        Files.writeString(explorer, Files.readString(explorer).replaceFirst("(<piServicePortRange [^>]*/>)",
                "$1<vjdbcServicePortRange start=\"" + port + "\" end=\"" + port + "\"/>"));
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        type(toolsMenuTask("Water Coach"));
        type("CLICK:883,533");
        // the url of the participant clientConfig.xml that the display exports: the game row in the coach's store
        try (Connection connection = new VirtualDriver().connect("jdbc:vjdbc:rmi://localhost:" + port + "/VJdbc,FewsDatabase", new Properties());
             Statement statement = connection.createStatement();
             ResultSet game = statement.executeQuery("SELECT scenarioId, scriptId FROM WaterCoach")) {
            assertTrue(game.next());
            assertEquals("Flood", game.getString(1));
            assertEquals("FirstHour", game.getString(2));
        }
    }

    @Test
    void stopScenarioQuestionIsAnsweredByItsButtons() {
        // ScenarioFrame.stopScenario: the question confirm_stop_scenario, the buttons confirm_exit and cancel_exit
        MessageResourceBundle.initLocale(Locale.getDefault());
        assertEquals("Stop the scenario? [Stop] [Cancel]", Messages.get("WaterCoach.confirm_stop_scenario")
                + " [" + Messages.get("WaterCoach.confirm_exit") + "] [" + Messages.get("WaterCoach.cancel_exit") + "]");
    }
}
