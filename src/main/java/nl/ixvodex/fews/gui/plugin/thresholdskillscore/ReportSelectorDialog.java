/*
 * Dialog that shows two mutually exclusive radio choices with OK and Cancel buttons. OK copies the
 * current radio selection into selectedReport before disposing the dialog. Cancel or closing the
 * window only disposes it, so getReportType keeps returning no. Callers read getReportType once
 * the dialog has closed.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;

/**
 * Dialog that presents possible report choices to the user.
 */
public class ReportSelectorDialog extends JDialog
{
    public static enum ReportType
    {
        no, allLocations, currentSelection
    }
    
    /**
     * Stays no unless OK is pressed, which tells the caller the dialog was cancelled.
     */
    private ReportType selectedReport = ReportType.no;

    /**
     * Field initializers run in textual order, so this must stay above the radio buttons that read
     * their labels from it; moved below them, it would still be null there.
     */
    private Messages language = ThresholdSkillScoreDisplay.getLanguage();

    /**
     * Passing true makes this the default, so pressing OK without touching the options yields
     * allLocations.
     */
    private JRadioButton allLocationsRadioButton = new JRadioButton(
            language.getString("ThresholdSkillScoreReportSelectDialog.Option1"),
            true);

    private JRadioButton currentSelectionRadioButton = new JRadioButton(
            language.getString("ThresholdSkillScoreReportSelectDialog.Option2"));

    private ActionListener okButtonActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            // The choice is recorded before dispose, so it is already set when a modal caller
            // resumes.
            doOkButton();
            dispose();
        }
    };


    private ActionListener cancelButtonActionListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            dispose();
        }
    };


    public ReportSelectorDialog(JFrame owner, boolean modal)
    {
        super(owner, modal);
        init();
        // pack runs before centering, so the dialog already has its preferred size when it is
        // positioned.
        pack();
        setResizable(true);
        if (owner != null) WindowUtils.centerToOwner(this);
    }


    private void init()
    {
        this.setTitle(language.getString("ThresholdSkillScoreReportSelectDialog.Title"));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        // Create main panel and add components to it.
        Container container = getContentPane();
        getContentPane().setLayout(new BorderLayout());

        // The group lets only one button be selected, and the user cannot clear both once one is
        // set.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(allLocationsRadioButton);
        buttonGroup.add(currentSelectionRadioButton);

        JPanel optionsPanel = new JPanel(new BorderLayout());
        optionsPanel.setBorder(BorderFactory.createTitledBorder(
                language.getString("ThresholdSkillScoreReportSelectDialog.Info")));
        optionsPanel.add(allLocationsRadioButton, BorderLayout.NORTH);
        optionsPanel.add(currentSelectionRadioButton, BorderLayout.SOUTH);

        JButtonPanel okCancelButtonPanel = new JButtonPanel(getRootPane());
        okCancelButtonPanel.addOkButton(okButtonActionListener);
        okCancelButtonPanel.addCancelButton(cancelButtonActionListener);

        container.add(optionsPanel, BorderLayout.CENTER);
        container.add(okCancelButtonPanel, BorderLayout.SOUTH);
    }


    /**
     * Because exactly one of the two grouped buttons is selected, anything other than allLocations
     * means currentSelection.
     */
    private void doOkButton()
    {
        if (allLocationsRadioButton.isSelected())
        {
            selectedReport = ReportType.allLocations;
        }
        else
        {
            selectedReport = ReportType.currentSelection;
        }
    }


    public ReportType getReportType()
    {
        return selectedReport;
    }
}
