/*
 * Shows spatial ensemble thumbnails in a window and keeps its title in step with two time strings.
 * Model updates, time changes, key presses and resizes all go to the panel it hosts. Closing the
 * window neither hides nor disposes it; the close is reported to the grid display by unselecting
 * that display's thumbnails toggle. updateModel must run on the event dispatch thread and sets
 * both title parts, while updateThumbnailsTime replaces only the selected-time part. dispose
 * releases the panel before the frame.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.BorderLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;

import javax.swing.WindowConstants;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.geomap.BufferedMapBeanx;
import nl.ixvodex.geomap.ClassBreaks;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.swing.JDisposableFrame;

public class SpatialEnsembleThumbnailsFrame extends JDisposableFrame {

    private final SpatialThumbnailsPanel spatialThumbnailsPanel;
    /**
     * Both title parts are kept so that either one can be replaced while the other is reused.
     */
    private String selectedTimeText = null;
    private String forecastTimeText = null;

    public SpatialEnsembleThumbnailsFrame(final GridDisplay gridDisplay,
                                          final DateFormat dateFormat, final DateFormat timeFormat,
                                          GridDisplayTimeSelection displayTimeSelection) {
        setLayout(new BorderLayout());
        // The window stays open when the user closes it; the listener below only passes the
        // request on.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // The close is handed to the grid display through its toggle button state; nothing
                // here hides the frame.
                gridDisplay.setSpatialEnsembleThumbnailsToggleButtonSelected(false);
            }
        });
        setIconImages(FewsIcons.getFewsIcons());

        spatialThumbnailsPanel =
                new SpatialThumbnailsPanel(gridDisplay, dateFormat, timeFormat, displayTimeSelection);
        add(spatialThumbnailsPanel, BorderLayout.CENTER);
        // Only key presses are used, and just the raw key code is passed to the panel.
        addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                int keyCode = e.getKeyCode();
                spatialThumbnailsPanel.keyPressed(keyCode);
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }
        });

        addComponentListener(new ComponentListener() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Every resize makes the panel rebuild its thumbnails and layout.
                spatialThumbnailsPanel.updateThumbnailsAndGUI();
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }
        });
    }

    public void updateModel(BufferedMapBeanx mapBeanx,
                            ClassBreaks classBreaks,
                            ClassBreaks differenceClassBreaks,
                            CoverageLayerTimeSeries[] layerTimeSerieses,
                            long[] forecastTimes,
                            int reliefIndex,
                            TripleBox<Long, TaskRunDescriptor, EnsembleMember> reliefTaskRunDescriptorBox,
                            GridDisplayTimeSelection selection,
                            String selectedTimeText,
                            String forecastTimeText) {
        // Swing state is changed below, so callers must be on the event dispatch thread; the check
        // only runs with assertions enabled.
        assert ThreadUtils.isEventDispatchThread();
        this.selectedTimeText = selectedTimeText;
        this.forecastTimeText = forecastTimeText;
        setTitle(this.forecastTimeText + "          " + this.selectedTimeText);
        spatialThumbnailsPanel.updateModel(mapBeanx, classBreaks, differenceClassBreaks,
                layerTimeSerieses, forecastTimes, reliefIndex, reliefTaskRunDescriptorBox,
                selection, true);
    }

    public void clearModel() {
        spatialThumbnailsPanel.clearModel();
    }

    public void updateThumbnailsTime(long selectedTime, String selectedTimeText) {
         // Only the selected-time half of the title changes; the forecast text from the last
         // updateModel call is reused.
         this.selectedTimeText = selectedTimeText;
        setTitle(this.forecastTimeText + "          " + this.selectedTimeText);
        spatialThumbnailsPanel.setSelectedTime(selectedTime);
    }

    @Override
    public void dispose() {
        // The panel is disposed first so its resources are released before the frame's own.
        spatialThumbnailsPanel.dispose();
        super.dispose();
    }
}
