/*
 * Swing editor for a location attribute modifier. Its setters collect the environment, modifier,
 * date format, time zero, state selection and attribute time series first. run then builds either
 * the template-based ConfigurableLayoutMainPanel or the TableLayoutPanel, passes it the state
 * start time, and sets up the export button. isEdited and getEditorResult delegate to that panel,
 * so they need run to have been called. The export button lets the user choose a directory and
 * writes the modifier there as DBF or CSV.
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
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.TableLayoutPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.EditorResults;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.util.language.Messages;

public class LocationAttributeEditor extends JPanel implements AttributeEditor, AttributeTimeSeriesConsumer, CustomComponentProvider,
    DateFormatConsumer, TimeZeroConsumer, EnvironmentConsumer, StateSelectionConsumer
{
    /**
     * Messages are loaded from this class's own package, where LocationAttributeModifierMainPanel
     * also lives.
     */
    private static final Messages MESSAGES = Messages.initLanguage(LocationAttributeModifierMainPanel.class.getPackage().getName(), "messages");

    private FewsEnvironment environment = null;
    private ModifierType modifierEditorType = null;

    /**
     * Null until run, and then either of the two layout implementations.
     */
    private LocationAttributeModifierMainPanel configurableLayoutPanel = null;

    private DisplayLocationAttributeModifier locationAttributeModifier = null;
    /**
     * Static, so it is shared by every instance: each export dialog opens in the directory last
     * approved in any editor.
     */
    private static File lastSelectedExportDirectory = null;
    private SimpleDateFormat simpleDateFormat = null;
    private final JButton exportFileButton = new JButton();
    private AttributeTimeSeries attributeTimeSeries = null;
    /**
     * Long.MAX_VALUE means no state start time is known.
     */
    private long earliestStateTime = Long.MAX_VALUE;
    /**
     * Long.MAX_VALUE until setTimeZero is called. setStateSelection reads it, so time zero has to
     * be set first.
     */
    private long timeZero = Long.MAX_VALUE;

    @Override
    public JComponent provideCustomComponent(Modifier modifier)
    {
        // Always returns the same button, which is hidden until initButton finds an export file
        // name.
        return exportFileButton;
    }

    private void initButton()
    {
        LocationAttributeModifierConfig locationAttributeModifierConfig = locationAttributeModifier.getLocationAttributeModifierConfig();

        // The button gets a label and a listener only when the config has a non-empty export file
        // name. Otherwise it is hidden.
        if (locationAttributeModifierConfig.getExportFileName() != null && !locationAttributeModifierConfig.getExportFileName().isEmpty())
        {
            exportFileButton.setPreferredSize(new Dimension(100, 25));
            exportFileButton.setText(MESSAGES.getString("LocationAttributeEditor.exportButtonLabel"));

            ActionListener actionListener = event -> exportFile();

            exportFileButton.addActionListener(actionListener);
        }
        else
        {
            exportFileButton.setVisible(false);
        }
    }

    @Override
    public void setAttributeTimeSeries(AttributeTimeSeries attributeTimeSeries)
    {
        this.attributeTimeSeries = attributeTimeSeries;
    }

    @Override
    public void setStateSelection(StateSelection stateSelection)
    {
        // The start time comes from the cold state time or the earliest warm state time, both
        // relative to time zero.
        long startTime;
        if(stateSelection instanceof ColdStateSelection)
        {
            startTime = ((ColdStateSelection) stateSelection).getColdStateTime(timeZero);
        }
        else if (stateSelection instanceof WarmStateSelection)
        {
            startTime = ((WarmStateSelection) stateSelection).getEarliestStateTime(timeZero);
        }
        else
        {
            // For any other selection type, including null, the start time is the "unknown"
            // marker, and it is not forwarded to the layout.
            startTime = Long.MAX_VALUE;
        }
        earliestStateTime = startTime;
        // Before run the panel does not exist yet. In that case the time is kept, and run hands it
        // to the layout it builds.
        if (configurableLayoutPanel != null && earliestStateTime != Long.MAX_VALUE)
        {
            configurableLayoutPanel.setStateSelectionStartTime(startTime);
        }

    }

    @Override
    public void setTimeZero(long timeZero)
    {
        this.timeZero = timeZero;
    }

    @Override
    public void setDateFormat(SimpleDateFormat dateFormat)
    {
        simpleDateFormat = dateFormat;
    }

    private void exportFile()
    {
        try
        {
            String exportDialogTitle = MESSAGES.getString("LocationAttributeEditor.exportDialogTitle");
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setDialogTitle(exportDialogTitle);
            // Only directories can be chosen, so the selected file is the target directory.
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            fileChooser.setApproveButtonText(exportDialogTitle);

            if (lastSelectedExportDirectory != null)
            {
                fileChooser.setCurrentDirectory(lastSelectedExportDirectory);
            }

            int result = fileChooser.showOpenDialog(LocationAttributeEditor.this);
            if (result == JFileChooser.APPROVE_OPTION)
            {
                // The directory is remembered only when the user approves the dialog. Cancelling
                // keeps the earlier choice.
                lastSelectedExportDirectory = fileChooser.getSelectedFile();
                LocationAttributeModifierConfig locationAttributeModifierConfig = locationAttributeModifier.getLocationAttributeModifierConfig();

                // true is passed only when the configured format is exactly "dbf".
                boolean useDbfIfNotCsv = locationAttributeModifierConfig.getExportFileFormat().equals("dbf");

                LocationAttributeEditorUtil.writeModifierToDbfOrCsvFile(useDbfIfNotCsv,
                    simpleDateFormat,
                    fileChooser.getSelectedFile(), locationAttributeModifier, locationAttributeModifierConfig.isExportAllAttributes(), timeZero);
            }
        }
        catch (IOException e)
        {
            // IOException is rethrown unchecked, so a failed export propagates from the button's
            // action listener.
            throw new RuntimeException(e);
        }
    }

    public void run()
    {
        LocationAttributeModifierConfig locationAttributeModifierConfig = locationAttributeModifier.getLocationAttributeModifierConfig();

        // A config with a template gets the configurable layout. Without one, the table layout is
        // used, and only that layout receives the attribute time series.
        if (locationAttributeModifierConfig.hasTemplate())
        {
            configurableLayoutPanel = new ConfigurableLayoutMainPanel(locationAttributeModifier,
                locationAttributeModifierConfig, environment);
            configurableLayoutPanel.run();
            // The template layout gets a start time only when one is known.
            if (earliestStateTime != Long.MAX_VALUE)
            {
                configurableLayoutPanel.setStateSelectionStartTime(earliestStateTime);
            }
        }
        else
        {
            configurableLayoutPanel = new TableLayoutPanel(locationAttributeModifier, locationAttributeModifierConfig,
                environment, attributeTimeSeries);
            configurableLayoutPanel.run();
            // The table layout always gets a start time, even the Long.MAX_VALUE marker.
            configurableLayoutPanel.setStateSelectionStartTime(earliestStateTime);
        }

        // initButton reads the modifier's config, so setModifier must have been called before run.
        initButton();

        // The layout is set here rather than in a constructor, and the chosen panel fills the
        // center.
        setLayout(new BorderLayout());
        add((Component)configurableLayoutPanel, BorderLayout.CENTER);

    }

    public void setModifier(Modifier modifier)
    {
        locationAttributeModifier = (DisplayLocationAttributeModifier)modifier;
    }

    public void setEditorType(ModifierType editorType)
    {
        modifierEditorType = editorType;
    }

    public ModifierType getEditorType()
    {
        return modifierEditorType;
    }

    public boolean isEdited()
    {
        // Throws NullPointerException if run has not yet created the layout panel.
        return configurableLayoutPanel.isEdited();
    }

    public EditorResults getEditorResult()
    {
        return configurableLayoutPanel.getEditorResults();
    }

    @Override
    public void setEnvironment(FewsEnvironment environment)
    {
        this.environment = environment;
    }
}
