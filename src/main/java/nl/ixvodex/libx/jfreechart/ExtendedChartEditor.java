package nl.ixvodex.libx.jfreechart;

import java.awt.Component;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import nl.ixvodex.util.Utf8EncodedPropertiesResourceLoader;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.editor.ChartEditor;

/**
 * Extend JFreeChart default chart editor with series editor.
 */
public class ExtendedChartEditor extends JPanel implements ChartEditor  {

    /**
     * Resource bundle for locale oriented strings.
     */
    private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(ChartPanelPlus.class.getName(),  Locale.getDefault(), Utf8EncodedPropertiesResourceLoader.INSTANCE);

    /**
     * Chart editor to which series editor is added.
     */
    private ChartEditor rootEditor;

    /**
     * Series properties editor.
     */
    private SeriesPropertiesEditor seriesEditor;

    /**
     * Constructor.
     *
     * @param rootEditor root editor to be extended.
     * @param chart chart that is being edited
     */
    public ExtendedChartEditor(ChartEditor rootEditor, JFreeChart chart) {
        if (rootEditor == null) {
            throw new IllegalArgumentException("rootEditor == null");
        }
        // The root editor must be a JPanel, because its component tree is searched for the tab
        // pane and it is added as a child of this panel.
        if (!JPanel.class.isInstance(rootEditor)) {
            throw new IllegalArgumentException("rootEditor does not extend JPanel");
        }
        JPanel rootPanel = (JPanel) rootEditor;
        JTabbedPane tabbedPane = getTabbedPane(rootPanel);
        if (tabbedPane == null) {
            throw new IllegalArgumentException("rootEditor does not contain JTabbedPane component");
        }
        extendEditorComponent(tabbedPane, chart);
        this.rootEditor = rootEditor;
        // The root editor is shown wrapped inside this panel, so its tabs now include the series
        // tab added above.
        add((Component) rootEditor);
    }

    @Override
    public void updateChart(JFreeChart chart) {
        // Both editors write to the same chart. Series properties are applied first, then the root
        // editor's settings.
        seriesEditor.updateSeriesProperies(chart);
        rootEditor.updateChart(chart);
    }

    /**
     * Recursively look for a {@link JTabbedPane} in the given panel.
     *
     * @param rootPanel panel containing {@link JTabbedPane}
     * @return an instance of {@link JTabbedPane} if it is found, otherwise null
     */
    private JTabbedPane getTabbedPane(JPanel rootPanel) {
        // Depth-first search in component order; the first tabbed pane found wins. A JTabbedPane
        // is not searched inside, since it is not a JPanel.
        for (Component component : rootPanel.getComponents()) {
            JTabbedPane tabbedPane = null;
            if (JTabbedPane.class.isInstance(component)) {
                tabbedPane = (JTabbedPane) component;
            }
            if (JPanel.class.isInstance(component)) {
                tabbedPane = getTabbedPane((JPanel) component);
            }
            if (tabbedPane != null) {
                return tabbedPane;
            }
        }
        return null;
    }

    /**
     * Add custom panels to extend the editor.
     *
     * @param tabbedPane tabbed pane where custom panels are added
     * @param chart chart that is being edited
     */
    private void extendEditorComponent(JTabbedPane tabbedPane, JFreeChart chart) {
        seriesEditor = new SeriesPropertiesEditor(chart);
        // JTabbedPane uses the component name as the tab title, so the name must be set before the
        // add.
        seriesEditor.setName(BUNDLE.getString("ExtendedChartEditor.SeriesEditorTitle"));
        // Inserted at index 0 and selected, so the editor opens on the series tab.
        tabbedPane.add(seriesEditor, 0);
        tabbedPane.setSelectedIndex(0);
    }

}
