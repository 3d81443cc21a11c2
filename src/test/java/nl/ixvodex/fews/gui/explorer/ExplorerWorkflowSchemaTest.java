package nl.ixvodex.fews.gui.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The workflow schema (gui.plugin.workflowschema), opened from the context menu of a task run in the forecast dialog:
 * the run of TransformImported (example region) and its input workflows ImportObserved and ImportGrid.
 */
class ExplorerWorkflowSchemaTest extends ExplorerTestSupport {
    @Test
    void schemaShowsTheRunAndItsInputWorkflows() throws Exception {
        Path region = copyRegion();
        runWorkflow(region, "ImportObserved");
        runWorkflow(region, "TransformImported");
        start(region);
        waitFor(region.resolve("log.txt"), text -> text.contains("Application.Startup.Finished"));
        Thread.sleep(3000);
        // Forecasts, the latest task run (TransformImported), its context menu: Workflow Schema
        type("CLICK:507,36", "CLICK:203,506");
        assertEquals("0", onDisplay(NodeColours.class).split(" ")[0]);
        type("SHIFT+F10", "DOWN", "ENTER");
        String[] counts = onDisplay(NodeColours.class).split(" ");
        // the run itself is green (it has a task run); its two input workflows are grey boxes at its left: the region's
        // workflows are read as forecast workflows (castor reads forecast="false" as an element) and no approved run of them is known
        assertTrue(Integer.parseInt(counts[0]) > 3000, "green pixels " + counts[0]);
        assertTrue(Integer.parseInt(counts[1]) > 6000, "grey pixels " + counts[1]);
    }

    /** Prints the green pixels where the schema draws the run and the grey ones where it draws the two inputs. */
    public static final class NodeColours {
        public static void main(String[] args) throws Exception {
            java.awt.Robot robot = new java.awt.Robot();
            java.awt.image.BufferedImage run = robot.createScreenCapture(new java.awt.Rectangle(420, 330, 200, 70));
            java.awt.image.BufferedImage inputs = robot.createScreenCapture(new java.awt.Rectangle(210, 295, 210, 150));
            int green = 0, grey = 0;
            for (int x = 0; x < run.getWidth(); x++)
                for (int y = 0; y < run.getHeight(); y++) {
                    java.awt.Color c = new java.awt.Color(run.getRGB(x, y));
                    if (c.getGreen() > 150 && c.getRed() < 60 && c.getBlue() < 60) green++;
                }
            for (int x = 0; x < inputs.getWidth(); x++)
                for (int y = 0; y < inputs.getHeight(); y++) {
                    java.awt.Color c = new java.awt.Color(inputs.getRGB(x, y));
                    if (c.getRed() == c.getGreen() && c.getGreen() == c.getBlue() && c.getRed() >= 120 && c.getRed() <= 225) grey++;
                }
            System.out.print(green + " " + grey);
        }
    }
}
