package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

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
}
