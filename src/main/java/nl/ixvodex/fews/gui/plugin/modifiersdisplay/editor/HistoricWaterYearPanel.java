/*
 * Edits a historic water year range stored as PI model parameters, where the first group's
 * startYear and ensembleMemberCount give the end year as startYear + ensembleMemberCount - 1.
 * setParameters parses the XML, derives both years and builds two combo boxes listing the years
 * from 1900 to the current year, newest first. verifyUserInput checks each selection and keeps the
 * last accepted pair in the startYear and endYear fields. getParameters writes them back as
 * startYear, ensembleMemberCount and firstEnsembleMemberIndex and returns the XML, so
 * setParameters must run first.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.DisplayParameterModifierSummary;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.ParametersModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.util.WindowUtils;

public class HistoricWaterYearPanel extends ModelParameterEditor
{
    /**
     * This parsed model is shared by setParameters and getParameters; getParameters edits it in
     * place before serialising it.
     */
    private ParametersModel parameters = null;
    /**
     * The earliest year offered in both combo boxes.
     */
    private static final int START_YEAR_COMBO_BOX = 1900;
    private JComboBox startYearComboBox = null;
    private JComboBox endYearComboBox = null;
    /**
     * The last accepted range, used to restore both combos when the user picks a start year after
     * the end year.
     */
    private int startYear = Integer.MIN_VALUE;
    private int endYear = Integer.MAX_VALUE;
    /**
     * True while the code itself changes selections, so verifyUserInput returns without checking.
     */
    private boolean disableEvents = false;
    private final static String START_YEAR = "startYear";
    private final static String ENSEMBLE_MEMBER_COUNT = "ensembleMemberCount";
    private final static String FIRST_ENSEMBLE_MEMBER_INDEX = "firstEnsembleMemberIndex";

    /**
     * Shows the range as "start end"; for example, startYear 1950 with ensembleMemberCount 10
     * gives "1950 1959". Parse failures are rethrown unchecked.
     */
    public static final DisplayParameterModifierSummary SUMMARY = new DisplayParameterModifierSummary() {

        public String getSummary(String configXXML)
        {
            try
            {
                PiModuleParameters parameters = new PiModuleParameters(configXXML);
                String groupId = parameters.getGroupId(0);

                int index;

                //start year
                index = parameters.getIndexOfParameter(new String[]{START_YEAR, groupId});
                Integer startYear = (Integer)parameters.getParameterValue(index);

                //ensembleMemberCount
                index = parameters.getIndexOfParameter(new String[]{ENSEMBLE_MEMBER_COUNT, groupId});
                Integer ensembleMemberCount = (Integer)parameters.getParameterValue(index);

                int endYear = startYear + ensembleMemberCount -1;
                return startYear + " " + endYear;
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }
    };

    public void setParameters(String piModelParametersXml)
    {
        // Suppresses validation while the combos are built and preselected.
        disableEvents = true;
        try
        {
            parameters = new PiModuleParameters(piModelParametersXml);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.getMessage(), e);
        }

        //start year
        String groupId = parameters.getGroupId(0);
        int index;
        index = parameters.getIndexOfParameter(new String[]{START_YEAR, groupId});
        startYear = (Integer)parameters.getParameterValue(index);

        // With current year Y, the array holds Y - 1900 + 1 entries and year i goes to index Y -
        // i, so Y sits at index 0 and 1900 at the last index.
        int currentYear = new GregorianCalendar().get(Calendar.YEAR);
        Object[] items = new Object[(currentYear - START_YEAR_COMBO_BOX) + 1];
        for (int i = START_YEAR_COMBO_BOX; i <= currentYear; i++)
        {
            items[currentYear - i] = i;
        }
        JComboBox startYearComboBox = new JComboBox(items);

        // The unboxed year is boxed again to match the Integer items; a year outside the listed
        // range leaves the selection as it was.
        startYearComboBox.setSelectedItem(startYear);

        //end year
        index = parameters.getIndexOfParameter(new String[]{ENSEMBLE_MEMBER_COUNT, groupId});
        int ensembleMemberCount = (Integer)parameters.getParameterValue(index);
        // Example: startYear 1950 and ensembleMemberCount 10 give endYear 1959.
        endYear = startYear + ensembleMemberCount -1;
        // Both combos take the same items array, but each constructor builds its own model, so
        // their selections are independent.
        JComboBox endYearComboBox = new JComboBox(items);
        startYearComboBox.setSelectedItem(endYearComboBox);

        endYearComboBox.setSelectedItem(endYear);

        setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        mainPanel.add(new JLabel("start year"));
        mainPanel.add(startYearComboBox);

        mainPanel.add(new JLabel("end year"));
        mainPanel.add(endYearComboBox);

        // The locals are stored in the fields that verifyUserInput reads. The listeners are
        // attached only after the initial selections have been made.
        this.startYearComboBox = startYearComboBox;
        this.startYearComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                verifyUserInput();
            }
        });
        this.endYearComboBox = endYearComboBox;
        this.endYearComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                verifyUserInput();
            }
        });

        add(mainPanel, BorderLayout.CENTER);
        disableEvents = false;
    }

    /**
     * Rejects a start year later than the end year by showing an error and restoring the last
     * accepted years with events disabled, so the restoring selections do not re-enter this check.
     * Equal years are accepted and give one ensemble member.
     */
    private void verifyUserInput()
    {
        if (disableEvents) return;
        int startYear = (Integer)startYearComboBox.getSelectedItem();
        int endYear = (Integer)endYearComboBox.getSelectedItem();

        if (startYear > endYear)
        {
            disableEvents = true;
            JOptionPane.showMessageDialog(WindowUtils.findTopWindow(), "Start year should be earlier than the end year", "", JOptionPane.ERROR_MESSAGE);
            startYearComboBox.setSelectedItem(this.startYear);
            endYearComboBox.setSelectedItem(this.endYear);
            disableEvents = false;
        }
        else
        {
            this.startYear = startYear;
            this.endYear = endYear;
        }

    }

    public void setOriginalParameters(String piModelParametersXml)
    {
    }

    public String getParameters()
    {
        int index;
        String groupId = parameters.getGroupId(0);

        //start year
        index = parameters.getIndexOfParameter(new String[]{START_YEAR, groupId});
        parameters.setParameterValue(index, startYear);

        //ensembleMemberCount
        index = parameters.getIndexOfParameter(new String[]{ENSEMBLE_MEMBER_COUNT, groupId});
        // The count is inclusive of both years; for example, 1950 to 1959 gives 10.
        int ensembleMemberCount = endYear - startYear + 1;
        parameters.setParameterValue(index, ensembleMemberCount);

        //firstEnsembleMemberIndex
        index = parameters.getIndexOfParameter(new String[]{FIRST_ENSEMBLE_MEMBER_INDEX, groupId});
        // The first ensemble member index takes the start year value itself.
        parameters.setParameterValue(index, startYear);

        return parameters.getXml();
    }
}
