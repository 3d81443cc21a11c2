/*
 * Wraps a SpatialProfileModifierEditorPanel in a modal OK/Cancel dialog. The constructor already
 * sets the panel's environment, starts a new modifier for the given type, header and period, and
 * runs the panel. OK records that the modifier should be added; Cancel and the window close button
 * clear that flag, and all three only hide the dialog. getCreatedModifierArray returns the panel's
 * array only after OK and returns null otherwise, so callers can tell a cancel from a result.
 */
package nl.ixvodex.fews.gui.plugin.grid;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.SpatialProfileModifierEditorPanel;
import nl.ixvodex.fews.system.data.config.region.SpatialProfileModifierType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.WindowClosingAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class SpatialProfileModifierEditorDialog extends JDisposableDialog {
    private final SpatialProfileModifierEditorPanel panel;
    /**
     * This flag decides whether getCreatedModifierArray returns data; it stays false until OK is
     * pressed.
     */
    private boolean addNewModifier = false;

    public SpatialProfileModifierEditorDialog(
            Frame parentFrame,
            String title,
            FewsEnvironment environment,
            SpatialProfileModifierType type,
            FewsTimeSeriesHeader header,
            Period period) {
        super(parentFrame, title, true);
        panel = new SpatialProfileModifierEditorPanel();
        panel.setEnvironment(environment);
        panel.createNewModifier(type, header, period);
        panel.run();
        panel.setBorder(new EmptyBorder(2, 5, 2, 5));

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        JButtonPanel bottomPanel = new JButtonPanel(getRootPane());
        bottomPanel.addOkButton(this::okButtonActionListener);
        bottomPanel.addCancelButton(e -> cancelCreationListener());
        bottomPanel.setBorder(new EmptyBorder(2, 2, 2, 2));
        add(bottomPanel, BorderLayout.SOUTH);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(e -> cancelCreationListener()));
    }

    public void createNewModifier(SpatialProfileModifierType type, FewsTimeSeriesHeader header, Period period) {
        // Only the panel is reset here; the OK flag keeps its last value.
        panel.createNewModifier(type, header, period);
    }

    private void okButtonActionListener(final ActionEvent e) {
        addNewModifier = true;
        setVisible(false);
    }

    private void cancelCreationListener() {
        addNewModifier = false;
        setVisible(false);
    }

    public TimeSeriesArray getCreatedModifierArray() {
        // Null means the user cancelled or closed the dialog, not that the result is empty.
        if (addNewModifier)
            return this.panel.getCreatedModifierArray();
        return null;
    }
}
