/*
 * Swing editor for a location attribute modifier. The framework calls the setters first to store
 * the modifier, environment, attribute time series, date format, time zero and state selection.
 * Then run() builds one layout panel and places it in the centre. It builds a template-driven
 * ConfigurableLayoutMainPanel when the config has a template, and a TableLayoutMainPanel
 * otherwise. commitEdits, isEdited and getEditorResult delegate to that panel, so they need run()
 * first. The export button is handed out as a custom component and set up in run(). Clicking it
 * writes the modifier to a dbf or csv file in a chosen directory.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.AttributeEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeries;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeriesConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.StateSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.TimeZeroConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.CustomComponentProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.locationlistlayout.ConfigurableLayoutMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.TableLayoutMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.util.language.Messages;

public class LocationAttributeEditor extends JPanel implements AttributeEditor, AttributeTimeSeriesConsumer, CustomComponentProvider, DateFormatConsumer, TimeZeroConsumer, EnvironmentConsumer, StateSelectionConsumer {
    /**
     * Message bundle named "messages" in this package, which the interface shares.
     */
    private static final Messages MESSAGES = Messages.initLanguage(LocationAttributeModifierMainPanel.class.getPackage().getName(), "messages");
    private FewsEnvironment environment = null;
    private ModifierType modifierEditorType = null;
    private LocationAttributeModifierMainPanel configurableLayoutPanel = null;
    private DisplayLocationAttributeModifier locationAttributeModifier = null;
    /**
     * Static, so every editor instance shares it within the JVM and the chooser reopens in the
     * directory of the last export.
     */
    private static File lastSelectedExportDirectory = null;
    private SimpleDateFormat simpleDateFormat = null;
    private final JButton exportFileButton = new JButton();
    private AttributeTimeSeries attributeTimeSeries = null;
    /**
     * Long.MAX_VALUE means no state start time is known yet. It keeps the value from
     * setStateSelection until run() can hand it to a table layout.
     */
    private long earliestStateTime = Long.MAX_VALUE;
    /**
     * Long.MAX_VALUE until setTimeZero is called. setStateSelection derives its start time from
     * this value, so time zero has to be set before the state selection to give a real start time.
     */
    private long timeZero = Long.MAX_VALUE;

    /**
     * The modifier argument is ignored and the same button comes back each time. Before run() the
     * button has no label and no listener.
     */
    public JComponent provideCustomComponent(@SuppressWarnings("UnusedParameters") Modifier modifier) {
        return exportFileButton;
    }

    /**
     * Reads the modifier's own config, not the stored editor type. A null or empty export file
     * name hides the button. Otherwise the button gets a fixed 100x25 size, a label and a listener
     * that opens the export dialog.
     */
    private void initButton() {
        LocationAttributeModifierConfig modifierTypeConfig = ((LocationAttributeModifierType) locationAttributeModifier.getModifierEditorType()).getModifierTypeConfig();

        if ((modifierTypeConfig.getExportFileName() == null) ||
                modifierTypeConfig.getExportFileName().isEmpty()) {
            exportFileButton.setVisible(false);
        }
        else {
            exportFileButton.setPreferredSize(new Dimension(100,25));
            exportFileButton.setText(MESSAGES.getString("LocationAttributeEditor.exportButtonLabel"));
            ActionListener listener = event -> exportFile();
            exportFileButton.addActionListener(listener);
        }
    }

    @Override
	public void commitEdits() {
        // Requires run(), since the panel is created there.
        configurableLayoutPanel.commitEdits();
    }

    public void setAttributeTimeSeries(AttributeTimeSeries attributeTimeSeries) {
        this.attributeTimeSeries = attributeTimeSeries;
    }

    /**
     * Cold selections use the cold state time relative to timeZero, and warm selections use the
     * earliest state time. Any other type, including null (instanceof is false for null), gives
     * Long.MAX_VALUE.
     */
    public void setStateSelection(StateSelection selection) {
        long startTime;
        if (selection instanceof ColdStateSelection) {
            startTime = ((ColdStateSelection) selection).getColdStateTime(timeZero);
        }
        else if (selection instanceof WarmStateSelection) {
            startTime = ((WarmStateSelection) selection).getEarliestStateTime(timeZero);
        }
        else {
            startTime = Long.MAX_VALUE;
        }
        earliestStateTime = startTime;
        // Before run() there is no panel, so the value is only stored; run() applies it to a table
        // layout. Once the panel exists, Long.MAX_VALUE is forwarded too, so no stale time remains.
        if (configurableLayoutPanel != null) {
            configurableLayoutPanel.setStateSelectionStartTime(startTime);
        }
    }

    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
	public void setDateFormat(SimpleDateFormat simpleDateFormat) {
        this.simpleDateFormat = simpleDateFormat;
    }

    /**
     * Lets the user pick a directory only; a cancelled dialog writes nothing. An export format of
     * exactly "dbf" (case-sensitive equals) selects dbf, and any other value passes false to the
     * writer. An IOException is rethrown unchecked.
     */
    private void exportFile() {
        try {
            String title = MESSAGES.getString("LocationAttributeEditor.exportDialogTitle");
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle(title);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            chooser.setApproveButtonText(title);
            if (lastSelectedExportDirectory != null)
                chooser.setCurrentDirectory(lastSelectedExportDirectory);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                // The directory is remembered before the write, so it is kept even when writing
                // fails.
                lastSelectedExportDirectory = chooser.getSelectedFile();
                LocationAttributeModifierConfig modifierTypeConfig = ((LocationAttributeModifierType) locationAttributeModifier.getModifierEditorType()).getModifierTypeConfig();
                LocationAttributeEditorUtil.writeModifierToDbfOrCsvFile(modifierTypeConfig.getExportFileFormat().equals("dbf"), simpleDateFormat, chooser.getSelectedFile(), locationAttributeModifier, modifierTypeConfig.isExportAllAttributes(), timeZero);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
	public void run() {
        // The layout kind depends only on hasTemplate(). The template panel gets no attribute time
        // series and is not given the stored state start time here. Only later setStateSelection
        // calls reach it.
        LocationAttributeModifierConfig modifierTypeConfig = ((LocationAttributeModifierType) locationAttributeModifier.getModifierEditorType()).getModifierTypeConfig();
        if (modifierTypeConfig.hasTemplate()) {
            configurableLayoutPanel = new ConfigurableLayoutMainPanel(locationAttributeModifier, modifierTypeConfig, environment);
            configurableLayoutPanel.run();
        }
        else {
            configurableLayoutPanel = new TableLayoutMainPanel(locationAttributeModifier, modifierTypeConfig, environment, attributeTimeSeries);
            configurableLayoutPanel.run();
            // Applied once the panel is built. ConfigurableLayoutMainPanel's version iterates sub
            // panels that exist only after its run(), so the same order is kept.
            configurableLayoutPanel.setStateSelectionStartTime(earliestStateTime);
        }
        initButton();
        setLayout(new BorderLayout());
        // The panel field has the interface type, which is not a Component. The cast relies on the
        // chosen implementation being a Swing component.
        add((Component)configurableLayoutPanel, BorderLayout.CENTER);
    }

    public void setModifier(Modifier modifier) {
        // Any Modifier that is not a DisplayLocationAttributeModifier throws ClassCastException
        // here.
        this.locationAttributeModifier = (DisplayLocationAttributeModifier) modifier;
    }

    public void setEditorType(ModifierType modifierEditorType) {
        // Only stored and returned by getEditorType. run() and the export read the type from the
        // modifier instead.
        this.modifierEditorType = modifierEditorType;
    }

    public ModifierType getEditorType() {
        return modifierEditorType;
    }

    public boolean isEdited() {
        // Requires run(); before it the panel field is null.
        return configurableLayoutPanel.isEdited();
    }

    public EditorResults getEditorResult() {
        // Requires run(); the result comes from the active layout panel.
        return configurableLayoutPanel.getEditorResults();
    }

    public void setEnvironment(FewsEnvironment environment) {
        this.environment = environment;
    }
}
