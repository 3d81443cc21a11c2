package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.beans.PropertyEditor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertyEditorRegistry;
import com.l2fprod.common.propertysheet.PropertySheetPanel;
import nl.ixvodex.fews.gui.GuiDriver;

/**
 * ParameterPropertiesPanel.main (in a second JVM, through {@link #main}, on an Xvfb display this
 * test starts) shows the example model parameters; the panel writes back only changed values and
 * reads an emptied number as no value.
 */
class ParameterPropertiesPanelTest {

    @Test
    void mainShowsTheExampleParameters(@TempDir Path tmp) throws Exception {
        String[] display = new String[1];
        Process xvfb = GuiDriver.startXvfb("1024x768x24", display);
        try {
            ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                    ParameterPropertiesPanelTest.class.getName()).directory(tmp.toFile()).redirectErrorStream(true)
                    .redirectOutput(tmp.resolve("panel.out").toFile());
            pb.environment().put("DISPLAY", display[0]);
            Process p = pb.start();
            // a child that has not ended after two minutes is ended
            if (!p.waitFor(2, java.util.concurrent.TimeUnit.MINUTES)) p.destroyForcibly().waitFor();
            String out = java.nio.file.Files.readString(tmp.resolve("panel.out"), StandardCharsets.UTF_8);
            // the flat list, sorted by name
            assertTrue(out.contains("Parameter properties: Evaporation limit=0.7;Field capacity=250.0;Routing method=muskingum;Shape coefficient=2;"), out);
        } finally {
            xvfb.destroy();
        }
    }

    @Test
    void onlyChangedValuesAreWrittenAndAnEmptyNumberIsNoValue() throws Exception {
        String xml = Files.readString(Path.of("src/main/resources/nl/ixvodex/fews/gui/plugin/modifiersdisplay/parametermodeditor/pi_modelparameters.xml"));
        ParameterPropertiesPanel panel = new ParameterPropertiesPanel();
        panel.setOriginalParameters(xml);
        panel.setParameters(xml);
        PropertySheetPanel sheet = find(panel, PropertySheetPanel.class);
        for (Property property : sheet.getProperties())
            if (property.getName().equals("FC")) property.setValue(300.0);
        String written = panel.getParameters();
        assertTrue(written.contains("\"FC\"") && written.contains("300.0"), written);
        assertFalse(written.contains("\"LP\"") || written.contains("muskingum"), written);

        PropertyEditor editor = ((PropertyEditorRegistry) sheet.getEditorFactory()).getEditor(Double.class);
        editor.setValue(2.5);
        ((JTextField) editor.getCustomEditor()).setText(" ");
        assertNull(editor.getValue());
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Runs the panel's main and prints the rows of the table in the dialog it shows. */
    public static void main(String[] args) throws Exception {
        try {
            drive(args);
        } catch (Throwable t) {
            // a main thread that ends in an error leaves the JVM waiting on the window's event thread for ever
            // (and the test reading its output with it): seen once on two busy cores
            t.printStackTrace();
            System.exit(3);
        }
    }

    static void drive(String[] args) throws Exception {
        new Thread(() -> {
            try {
                ParameterPropertiesPanel.main(args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        for (int i = 0; i < 600; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    JTable table = find((JDialog) w, JTable.class);
                    if (table == null || table.getRowCount() == 0) continue;
                    StringBuilder rows = new StringBuilder();
                    for (int r = 0; r < table.getRowCount(); r++)
                        rows.append(table.getValueAt(r, 0)).append('=').append(table.getValueAt(r, 1)).append(';');
                    System.out.println(((JDialog) w).getTitle() + ": " + rows);
                    System.exit(0);
                }
            }
        }
        System.exit(1);
    }
}
