/*
 * Edits a historic-year window stored as model parameters. The first group's start year and member
 * count are read from PI parameter XML, shown as start and end year combo boxes, checked on every
 * change, and written back on request. setParameters must run before the other methods: it parses
 * the XML into the shared parameters model, builds the UI and records the original years that
 * isEdited compares against. getEditorResult turns the end year back into a count and also copies
 * the start year into the first member index.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.transformation;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.ParameterEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.system.data.config.region.DisplayParameterModifierSummary;
import nl.ixvodex.util.WindowUtils;

public class HistoricWaterYearPanel extends ModelParameterEditor
{
    private ParametersModel parameters = null;
    /**
     * Earliest year offered in both combo boxes; the list runs from the current year down to this
     * one.
     */
    private final static int START_YEAR_COMBO_BOX = 1900;
    private JComboBox startYearComboBox = null;
    private JComboBox endYearComboBox = null;
    /**
     * Current selection held as ints; the MIN/MAX starting values only apply until setParameters
     * loads the stored years.
     */
    private int startYear = Integer.MIN_VALUE;
    private int originalStartYear = Integer.MIN_VALUE;
    private int endYear = Integer.MAX_VALUE;
    private int originalEndYear = Integer.MAX_VALUE;
    /**
     * True while the code itself changes the combo selections, so verifyUserInput ignores the
     * action events that this causes.
     */
    private boolean disableEvents = false;
    private final static String START_YEAR = "startYear";
    private final static String ENSEMBLE_MEMBER_COUNT = "ensembleMemberCount";
    private final static String FIRST_ENSEMBLE_MEMBER_INDEX = "firstEnsembleMemberIndex";

    /**
     * Summary text for a stored modifier is the start year followed by the last year, computed as
     * start plus member count minus one, so start 1950 with count 30 reads "1950 1979". An XML
     * read failure is rethrown unchecked.
     */
    public static final DisplayParameterModifierSummary SUMMARY = enclosedXml ->
    {
        try
        {
            PiModuleParameters parameters = new PiModuleParameters(enclosedXml);
            String groupId = parameters.getGroupId(0);
            int indexInList = parameters.getIndexOfParameter(START_YEAR, groupId);
            Integer startYear = (Integer) parameters.getParameterValue(indexInList);
            indexInList = parameters.getIndexOfParameter(ENSEMBLE_MEMBER_COUNT, groupId);
            Integer endYear = (Integer) parameters.getParameterValue(indexInList);
            return startYear + " " + (startYear + endYear - 1);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
    };

    public void setModifier(DisplayParameterModifier modifier)
    {
    }

    public boolean isEdited()
    {
        return (originalEndYear != endYear || originalStartYear != startYear);
    }

    public void setParameters(String xml)
    {
        disableEvents = true;
        try
        {
            this.parameters = new PiModuleParameters(xml);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }
        String groupId = parameters.getGroupId(0);
        int indexInList = parameters.getIndexOfParameter(START_YEAR, groupId);
        startYear = (Integer) parameters.getParameterValue(indexInList);
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        int presentYear = gregorianCalendar.get(Calendar.YEAR);
        Integer[] yearList;
        // One entry per year from 1900 through the current year inclusive, filled in descending
        // order: index 0 holds the current year and the last index holds 1900. Both combo boxes
        // share this array.
        yearList = new Integer[presentYear - START_YEAR_COMBO_BOX + 1];
        for (int i = START_YEAR_COMBO_BOX; i <= presentYear; i++)
            yearList[presentYear - i] = i;
        JComboBox startYearComboBox = new JComboBox(yearList);
        startYearComboBox.setSelectedItem(startYear);
        indexInList = parameters.getIndexOfParameter(ENSEMBLE_MEMBER_COUNT, groupId);
        int yearCount = (Integer) parameters.getParameterValue(indexInList);
        // The stored count includes the start year, hence the minus one; a count of 1 makes the
        // end equal to the start.
        endYear = startYear + yearCount - 1;
        JComboBox endYearComboBox = new JComboBox(yearList);
        startYearComboBox.setSelectedItem(endYearComboBox);
        endYearComboBox.setSelectedItem(endYear);
        setLayout(new BorderLayout());
        JPanel mainPane = new JPanel();
        mainPane.setLayout(new FlowLayout(FlowLayout.LEFT));
        mainPane.add(new JLabel("start year"));
        mainPane.add(startYearComboBox);
        mainPane.add(new JLabel("end year"));
        mainPane.add(endYearComboBox);
        this.startYearComboBox = startYearComboBox;
        // Listeners are attached after the initial selections are set, so loading the stored years
        // triggers no validation.
        this.startYearComboBox.addActionListener(e -> verifyUserInput());
        this.endYearComboBox = endYearComboBox;
        this.endYearComboBox.addActionListener(e -> verifyUserInput());
        add(mainPane, BorderLayout.CENTER);
        // Snapshot of the loaded years; isEdited reports a change as soon as either current year
        // differs from it.
        originalEndYear = endYear;
        originalStartYear = startYear;
        disableEvents = false;
    }

    private void verifyUserInput()
    {
        if (disableEvents) return;
        int startYearIn = (Integer) startYearComboBox.getSelectedItem();
        int endYearIn = (Integer) endYearComboBox.getSelectedItem();
        // A start after the end is refused: a dialog is shown and both boxes go back to the last
        // accepted years, with events suppressed so the reset is not validated again. Equal years
        // are allowed and give a one-year window.
        if (startYearIn > endYearIn)
        {
            disableEvents = true;
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "Start year should be earlier than the end year", "", JOptionPane.ERROR_MESSAGE);
            startYearComboBox.setSelectedItem(startYear);
            endYearComboBox.setSelectedItem(endYear);
            disableEvents = false;
            return;
        }
        startYear = startYearIn;
        endYear = endYearIn;
    }

    public void setOriginalParameters(String xml)
    {
    }

    public ParameterEditorResults getEditorResult()
    {
        String groupId = parameters.getGroupId(0);
        int indexInList = parameters.getIndexOfParameter(START_YEAR, groupId);
        parameters.setParameterValue(indexInList, startYear);
        indexInList = parameters.getIndexOfParameter(ENSEMBLE_MEMBER_COUNT, groupId);
        // Inverse of the count-to-end conversion in setParameters: start 1950 and end 1979 give a
        // count of 30.
        int yearCount = endYear - startYear + 1;
        parameters.setParameterValue(indexInList, yearCount);
        indexInList = parameters.getIndexOfParameter(FIRST_ENSEMBLE_MEMBER_INDEX, groupId);
        // The first member index is set to the start year itself, not to a zero-based offset.
        parameters.setParameterValue(indexInList, startYear);
        return new ParameterEditorResults(parameters.getXml());
    }

    public void run()
    {
    }
}
