/*
 * Shows a two-column panel: the six skill score indicators of the current result on the left, and
 * on the right the matching-criteria periods, a crossing-type checkbox and a button that opens the
 * period selection dialog. The panel holds the current periods plus a default copy taken in
 * initialize(). It stores changes made through the dialog or the checkbox, then reports them to
 * one registered listener as action events with command "applyCriteria" or "applyUpDown". The
 * expected order is construction, initialize(), setPanelActionListener() and
 * setChangeCriteriaButtonEnabled(true); setIndicators() refills the left column whenever new
 * results arrive.
 */
package nl.ixvodex.fews.gui.plugin.thresholdskillscore;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import nl.ixvodex.fews.gui.plugin.FewsDialogUtil;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.swing.SpringUtilities;

public class ThresholdSkillScoreIndicatorsPanel extends JPanel {

    /**
     * Placeholder shown in every value label until indicators or periods are set; it is read once
     * from the display's language messages, shared by all panels.
     */
    private static String clearText = ThresholdSkillScoreDisplay.getLanguage().getString("ThresholdSkillScoreIndicators.clearText");
    private JLabel minT0DifferenceLabel;
    private JLabel maxT0DifferenceLabel;
    private JLabel dispatchTimeDifferenceLabel;
    private JLabel earlyDifferenceLabel;
    private JLabel lateDifferenceLabel;

    private JCheckBox crossingTypeCheckBox;
    private JButton changeCriteriaButton;

    private JLabel podLabel;
    private JLabel farLabel;
    private JLabel csiLabel;
    private JLabel crLabel;
    private JLabel ffotLabel;
    private JLabel biasLabel;

    /**
     * Flag for up-crossing events only; it sets the checkbox at start and then follows the
     * checkbox state.
     */
    private boolean showUpEventsOnly;
    private JFrame parentFrame;
    /**
     * Defaults captured by initialize() and copied back by restoreDefaultGlobalCriteria(); NONE
     * until initialize() runs.
     */
    private SkillScorePeriods defaultGlobalCriteria = SkillScorePeriods.NONE;
    private SkillScorePeriods skillScorePeriods = SkillScorePeriods.NONE;
    private boolean matchingCriteriaGlobal = true;
    /**
     * The single receiver of this panel's events, null until setPanelActionListener() is called.
     */
    private ActionListener actionListener = null;
    private SkillScoreIndicators indicators = null;

    /**
     * Created on the first button press and reused for every later press.
     */
    private ThresholdSkillScorePeriodSelectDialog periodSelectDialog = null;

    public ThresholdSkillScoreIndicatorsPanel(JFrame parentFrame, boolean showUpEventsOnly, boolean matchingCriteriaGlobal) {
        this.parentFrame = parentFrame;
        this.showUpEventsOnly = showUpEventsOnly;
        this.matchingCriteriaGlobal = matchingCriteriaGlobal;
        init();
    }

    private void init() {
        Messages language = ThresholdSkillScoreDisplay.getLanguage();

        //Layout
        setMinimumSize(new Dimension(1, 175));
        // Minimum, maximum and preferred size share a height of 175 pixels, so layouts that honour
        // them keep the panel at that height.
        setMaximumSize(new Dimension(1, 175));
        setPreferredSize(new Dimension(1, 175));
        setLayout(new GridLayout(0, 2));

        //panels
        JPanel outerIndicatorsPanel = new JPanel(new BorderLayout());
        // Zero rows with two columns lets the grid add rows as needed, so the two outer panels
        // added at the end become equal-width left and right columns.
        JPanel outerCriteriaPanel = new JPanel(new BorderLayout());
        outerIndicatorsPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(language.getString("ThresholdSkillScoreIndicators.Indicators")));
        outerCriteriaPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(language.getString("ThresholdSkillScoreIndicators.Criteria")));

        JPanel indicatorsPanel = new JPanel();
        indicatorsPanel.setLayout(new SpringLayout());
        JPanel criteriaPanel = new JPanel();
        criteriaPanel.setLayout(new SpringLayout());
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new SpringLayout());
        //Panel1 indicators
        JLabel commentPODLabel = new JLabel(language.getString("ThresholdSkillScoreIndicators.POD") + ":");
        podLabel = new JLabel(clearText);
        indicatorsPanel.add(commentPODLabel);
        // Links each caption to its value label; the same pairing repeats for every indicator and
        // criterion below.
        commentPODLabel.setLabelFor(podLabel);
        indicatorsPanel.add(podLabel);
        JLabel commentFARLabel = new JLabel(language.getString("ThresholdSkillScoreIndicators.FAR") + ":");
        farLabel = new JLabel(clearText);
        indicatorsPanel.add(commentFARLabel);
        commentFARLabel.setLabelFor(farLabel);
        indicatorsPanel.add(farLabel);
        JLabel commentCSILabel = new JLabel(language.getString("ThresholdSkillScoreIndicators.CSI") + ":");
        csiLabel = new JLabel(clearText);
        indicatorsPanel.add(commentCSILabel);
        commentCSILabel.setLabelFor(csiLabel);
        indicatorsPanel.add(csiLabel);
        JLabel commentCRLabel = new JLabel(language.getString("ThresholdSkillScoreIndicators.CR") + ":");
        crLabel = new JLabel(clearText);
        indicatorsPanel.add(commentCRLabel);
        commentCRLabel.setLabelFor(crLabel);
        indicatorsPanel.add(crLabel);
        JLabel commentFFOTLabel = new JLabel(language.getString("ThresholdSkillScoreIndicators.FFOT") + ":");
        ffotLabel = new JLabel(clearText);
        indicatorsPanel.add(commentFFOTLabel);
        commentFFOTLabel.setLabelFor(ffotLabel);
        indicatorsPanel.add(ffotLabel);
        JLabel commentBIASLabel = new JLabel(language.getString("ThresholdSkillScoreIndicators.BIAS") + ":");
        biasLabel = new JLabel(clearText);
        indicatorsPanel.add(commentBIASLabel);
        commentBIASLabel.setLabelFor(biasLabel);
        indicatorsPanel.add(biasLabel);
        // Six rows by two columns matches the six caption/value pairs added above, so adding or
        // removing a pair requires changing the row count.
        SpringUtilities.makeCompactGrid(indicatorsPanel,
                6, 2,  //rows, cols
                5, 5,  //initX, initY
                15, 5);       //xPad, yPad

        //Panel2 criteria
        JLabel commentMinT0DifferenceLabel = new JLabel(language.getString("ThresholdSkillScoreIndicators.minT0Difference") + ":");
        criteriaPanel.add(commentMinT0DifferenceLabel);
        minT0DifferenceLabel = new JLabel(clearText);
        commentMinT0DifferenceLabel.setLabelFor(minT0DifferenceLabel);
        criteriaPanel.add(minT0DifferenceLabel);

        JLabel commentMaxT0DifferenceLabel = new JLabel(language.getString("ThresholdSkillScoreIndicators.maxT0Difference") + ":");
        criteriaPanel.add(commentMaxT0DifferenceLabel);
        maxT0DifferenceLabel = new JLabel(clearText);
        commentMaxT0DifferenceLabel.setLabelFor(maxT0DifferenceLabel);
        criteriaPanel.add(maxT0DifferenceLabel);

        JLabel commentDispatchTimeDifferenceLabel = new JLabel(language.getString("ThresholdSkillScoreIndicators.maxDispatchTimeDifference") + ":");
        criteriaPanel.add(commentDispatchTimeDifferenceLabel);
        dispatchTimeDifferenceLabel = new JLabel(clearText);
        commentDispatchTimeDifferenceLabel.setLabelFor(dispatchTimeDifferenceLabel);
        criteriaPanel.add(dispatchTimeDifferenceLabel);

        JLabel commentEarlyDifferenceLabel = new JLabel(language.getString("ThresholdSkillScoreIndicators.earlyDifference") + ":");
        criteriaPanel.add(commentEarlyDifferenceLabel);
        earlyDifferenceLabel = new JLabel(clearText);
        commentEarlyDifferenceLabel.setLabelFor(earlyDifferenceLabel);
        criteriaPanel.add(earlyDifferenceLabel);

        JLabel commentLateDifferenceLabel = new JLabel(language.getString("ThresholdSkillScoreIndicators.lateDifference") + ":");
        criteriaPanel.add(commentLateDifferenceLabel);
        lateDifferenceLabel = new JLabel(clearText);
        commentLateDifferenceLabel.setLabelFor(lateDifferenceLabel);
        criteriaPanel.add(lateDifferenceLabel);

        JLabel commentCrossingTypeLabel = new JLabel(language.getString("ThresholdSkillScoreIndicators.crossingType") + ":");
        criteriaPanel.add(commentCrossingTypeLabel);
        crossingTypeCheckBox = new JCheckBox();
        commentCrossingTypeLabel.setLabelFor(crossingTypeCheckBox);
        criteriaPanel.add(crossingTypeCheckBox);
        // Kept disabled until setPanelActionListener(), because its handler forwards straight to
        // the listener.
        crossingTypeCheckBox.setEnabled(false);
        crossingTypeCheckBox.setSelected(showUpEventsOnly);
        crossingTypeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                checkBoxActionPerformed(e);
            }
        });

        // Six rows: five period pairs plus the crossing-type caption and its checkbox.
        SpringUtilities.makeCompactGrid(criteriaPanel,
                6, 2,  //rows, cols
                5, 5,  //initX, initY
                15, 5);       //xPad, yPad

        //Panel3 buttons
        changeCriteriaButton = new JButton(language.getString("ThresholdSkillScoreIndicators.ChangeCriteriaButton"));
        // The mnemonic comes from the same message key as the button text, so both follow the
        // active language.
        changeCriteriaButton.setMnemonic(language.getMnemonic("ThresholdSkillScoreIndicators.ChangeCriteriaButton"));

        buttonPanel.add(changeCriteriaButton);
        // Stays disabled until a caller enables it through setChangeCriteriaButtonEnabled().
        changeCriteriaButton.setEnabled(false);
        changeCriteriaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                periodSelectButtonActionPerformed();
            }
        });

        SpringUtilities.makeCompactGrid(buttonPanel,
                1, 1,  //rows, cols
                5, 5,  //initX, initY
                15, 5);       //xPad, yPad

        //Layout of panels
        outerIndicatorsPanel.add(indicatorsPanel);
        // Criteria labels fill the centre and the single button sits at the east edge of the
        // criteria column.
        outerCriteriaPanel.add(criteriaPanel, BorderLayout.CENTER);
        outerCriteriaPanel.add(buttonPanel, BorderLayout.EAST);
        add(outerIndicatorsPanel);
        add(outerCriteriaPanel);
    }

    /**
     * The dialog is built once, from a copy of the default criteria and the global-matching flag
     * as they are at that moment, so later changes to those fields do not reach it. Every press
     * passes it the current periods, places it relative to the button and then raises it by half
     * its own height.
     */
    private void periodSelectButtonActionPerformed() {
        if (periodSelectDialog == null) {
            periodSelectDialog = new ThresholdSkillScorePeriodSelectDialog(parentFrame, true,
                    defaultGlobalCriteria.createCopy(), matchingCriteriaGlobal);
            periodSelectDialog.setApplyListener(applyPeriodsActionListener);
        }
        periodSelectDialog.setPeriods(skillScorePeriods);
        periodSelectDialog.setLocationRelativeTo(changeCriteriaButton);
        Point point = periodSelectDialog.getLocation();
        point.translate(0, -(periodSelectDialog.getHeight() / 2));
        periodSelectDialog.setLocation(point);
        periodSelectDialog.show();
    }

    /**
     * One listener instance, registered once on the dialog and used for every apply.
     */
    private ActionListener applyPeriodsActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            applyPeriodsActionPerformed();
        }
    };

    /**
     * Reads the periods and the global-matching flag back from the dialog, refreshes the criteria
     * labels, then fires "applyCriteria" with this panel as source so the listener can read the
     * new state through the getters.
     */
    private void applyPeriodsActionPerformed() {
        skillScorePeriods = periodSelectDialog.getPeriods();
        matchingCriteriaGlobal = periodSelectDialog.isMatchingCriteriaGlobal();
        displayPeriods(skillScorePeriods);
        actionListener.actionPerformed(new ActionEvent(this, 0,
                "applyCriteria"));
    }

    /**
     * Writes the five periods as relative-time text and leaves the crossing-type checkbox as it
     * is.
     */
    private void displayPeriods(SkillScorePeriods periods) {
        minT0DifferenceLabel.setText(ThresholdSkillScoreUtil.relativeTimeToString(periods.getMinTimeZeroDifference()));
        maxT0DifferenceLabel.setText(ThresholdSkillScoreUtil.relativeTimeToString(periods.getMaxTimeZeroDifference()));
        dispatchTimeDifferenceLabel.setText(ThresholdSkillScoreUtil.relativeTimeToString(periods.getDispatchTimeDifference()));
        earlyDifferenceLabel.setText(ThresholdSkillScoreUtil.relativeTimeToString(periods.getEarlyDifference()));
        lateDifferenceLabel.setText(ThresholdSkillScoreUtil.relativeTimeToString(periods.getLateDifference()));
    }

    /**
     * Builds the current periods from the configuration and keeps a separate copy as the defaults,
     * so later edits to the current periods leave the defaults intact.
     */
    public void initialize(ThresholdSkillScoreConfiguration thresholdSkillScoreConfiguration) {
        skillScorePeriods = new SkillScorePeriods(thresholdSkillScoreConfiguration.getMinTimeZeroDifference(),
                thresholdSkillScoreConfiguration.getMaxTimeZeroDifference(),
                thresholdSkillScoreConfiguration.getMaxTimeZeroDifference(),
                thresholdSkillScoreConfiguration.getDefaultEarlyDifference(),
                thresholdSkillScoreConfiguration.getDefaultLateDifference());
        defaultGlobalCriteria = skillScorePeriods.createCopy();
        displayPeriods(skillScorePeriods);
    }

    public void restoreDefaultGlobalCriteria(ThresholdSkillScoreConfiguration thresholdSkillScoreConfiguration) {
        // Copies again so the restored periods and the stored defaults stay separate objects,
        // letting a restore be repeated.
        skillScorePeriods = defaultGlobalCriteria.createCopy();
        displayPeriods(skillScorePeriods);
    }

    /**
     * Stores the checkbox state first and then fires "applyUpDown", so a listener calling
     * getShowUpEventsOnly() already sees the new value.
     */
    public void checkBoxActionPerformed(ActionEvent e) {
        showUpEventsOnly = crossingTypeCheckBox.isSelected();
        actionListener.actionPerformed(new ActionEvent(this, 0,
                "applyUpDown"));
    }

    public void setPanelActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        crossingTypeCheckBox.setEnabled(true);
    }

    public boolean getShowUpEventsOnly() {
        return showUpEventsOnly;
    }

    /**
     * Keeps the indicators for getIndicators() and formats them: POD, FAR, CSI and CR as numbers,
     * FFOT as a days-hours-minutes relative time and bias as an hours-minutes relative time. The
     * argument must be non-null, since each getter is called on it.
     */
    public void setIndicators(SkillScoreIndicators indicators) {
        this.indicators = indicators;
        podLabel.setText(ThresholdSkillScoreUtil.formatNumberOutput(indicators.getPod()));
        farLabel.setText(ThresholdSkillScoreUtil.formatNumberOutput(indicators.getFar()));
        csiLabel.setText(ThresholdSkillScoreUtil.formatNumberOutput(indicators.getCsi()));
        crLabel.setText(ThresholdSkillScoreUtil.formatNumberOutput(indicators.getCr()));
        ffotLabel.setText(ThresholdSkillScoreUtil.relativeTimeToDDHHMMString(indicators.getFfot()));
        biasLabel.setText(ThresholdSkillScoreUtil.relativeTimeToHHMMString(indicators.getBias()));
    }

    public SkillScoreIndicators getIndicators() {
        return indicators;
    }

    /**
     * Rejects null, then keeps and displays the caller's own object, which getSkillScorePeriods()
     * later returns unchanged.
     */
    public void setSkillScorePeriods(SkillScorePeriods skillScorePeriods) {
        if (skillScorePeriods == null)
            throw new IllegalArgumentException("skillScorePeriods == null");
        this.skillScorePeriods = skillScorePeriods;
        displayPeriods(this.skillScorePeriods);
    }

    public SkillScorePeriods getSkillScorePeriods() {
        return skillScorePeriods;
    }

    /**
     * Starts from the constructor argument and takes the dialog's value on each apply.
     */
    public boolean isMatchingCriteriaGlobal() {
        return matchingCriteriaGlobal;
    }

    public void setChangeCriteriaButtonEnabled(boolean enable) {
        changeCriteriaButton.setEnabled(enable);
    }
}
