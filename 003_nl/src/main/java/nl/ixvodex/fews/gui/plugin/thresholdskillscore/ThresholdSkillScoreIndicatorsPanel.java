/*
 * Swing panel with two columns: six skill score indicator values on the left and five period
 * criteria on the right, together with an up-events-only checkbox and a button that opens a period
 * selection dialog. Both controls start disabled: setPanelActionListener enables the checkbox and
 * setChangeCriteriaButtonEnabled controls the button. Changes made by the user are reported
 * through the single registered ActionListener with the command "applyCriteria" or "applyUpDown",
 * and the owner then reads the new state through the getters. initialize stores the configured
 * periods as both the current values and a separate default copy, and restoreDefaultGlobalCriteria
 * later returns to that copy.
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
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SpringUtilities;

/**
 * Keeps the current periods, an independent copy of the defaults, the matching-global flag, and a
 * dialog that is created once and then reused.
 */
public class ThresholdSkillScoreIndicatorsPanel extends JPanel {

    /**
     * Looked up once when the class loads; every value label shows this text until real values are
     * set.
     */
    private static String clearText = Messages.get("ThresholdSkillScoreIndicators.clearText");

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
    private boolean showUpEventsOnly;
    private JFrame parentFrame;
    /**
     * Stays NONE until initialize supplies the configured periods.
     */
    private SkillScorePeriods defaultGlobalCriteria = SkillScorePeriods.NONE;
    private SkillScorePeriods skillScorePeriods = SkillScorePeriods.NONE;

    private boolean matchingCriteriaGlobal = true;

    private ActionListener actionListener = null;
    private SkillScoreIndicators indicators = null;
    /**
     * Created on the first button click and reused after that, so the default copy it receives is
     * the one in place at that moment.
     */
    private ThresholdSkillScorePeriodSelectDialog periodSelectDialog = null;

    public ThresholdSkillScoreIndicatorsPanel(JFrame parentFrame, boolean showUpEventsOnly, boolean matchingCriteriaGlobal) {
        this.parentFrame = parentFrame;
        this.showUpEventsOnly = showUpEventsOnly;
        this.matchingCriteriaGlobal = matchingCriteriaGlobal;

        init();
    }

    private void init() {
        // The value named width is used as the height in all three size hints, which fixes the
        // panel at 175 pixels tall. GridLayout(0, 2) gives two equal columns, and the order of the
        // add calls at the end puts indicators on the left and criteria on the right.
        int width = 175;
        setMinimumSize(new Dimension(1, width));
        setMaximumSize(new Dimension(1, width));
        setPreferredSize(new Dimension(1, width));
        setLayout(new GridLayout(0, 2));

        final JPanel indicatorsPanel = new JPanel(new BorderLayout());
        final JPanel criteriaPanel = new JPanel(new BorderLayout());

        indicatorsPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ThresholdSkillScoreIndicators.Indicators")));
        criteriaPanel.setBorder(FewsDialogUtil.getTitledRaisedBorder(Messages.get("ThresholdSkillScoreIndicators.Criteria")));

        JPanel indicatorsGrid = new JPanel();
        indicatorsGrid.setLayout(new SpringLayout());

        JPanel criteriaGrid = new JPanel();
        criteriaGrid.setLayout(new SpringLayout());

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new SpringLayout());

        // Each row is a mnemonic name label followed by its value label. setLabelFor links them so
        // the mnemonic moves focus to the value component.
        JLabel nameLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScoreIndicators.POD") + ":");
        podLabel = new JLabel(clearText);
        indicatorsGrid.add(nameLabel);
        nameLabel.setLabelFor(podLabel);
        indicatorsGrid.add(podLabel);

        nameLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScoreIndicators.FAR") + ":");
        farLabel = new JLabel(clearText);
        indicatorsGrid.add(nameLabel);
        nameLabel.setLabelFor(farLabel);
        indicatorsGrid.add(farLabel);

        nameLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScoreIndicators.CSI") + ":");
        csiLabel = new JLabel(clearText);
        indicatorsGrid.add(nameLabel);
        nameLabel.setLabelFor(csiLabel);
        indicatorsGrid.add(csiLabel);

        nameLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScoreIndicators.CR") + ":");
        crLabel = new JLabel(clearText);
        indicatorsGrid.add(nameLabel);
        nameLabel.setLabelFor(crLabel);
        indicatorsGrid.add(crLabel);

        nameLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScoreIndicators.FFOT") + ":");
        ffotLabel = new JLabel(clearText);
        indicatorsGrid.add(nameLabel);
        nameLabel.setLabelFor(ffotLabel);
        indicatorsGrid.add(ffotLabel);

        nameLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScoreIndicators.BIAS") + ":");
        biasLabel = new JLabel(clearText);
        indicatorsGrid.add(nameLabel);
        nameLabel.setLabelFor(biasLabel);
        indicatorsGrid.add(biasLabel);

        // Six rows by two columns, with 5-pixel initial offsets, 15-pixel horizontal padding and
        // 5-pixel vertical padding. The row count must match the six label pairs above, so adding
        // an indicator means changing this 6.
        SpringUtilities.makeCompactGrid(indicatorsGrid, 6, 2, 5, 5, 15, 5);

        nameLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScoreIndicators.minT0Difference") + ":");
        criteriaGrid.add(nameLabel);
        minT0DifferenceLabel = new JLabel(clearText);
        nameLabel.setLabelFor(minT0DifferenceLabel);
        criteriaGrid.add(minT0DifferenceLabel);

        nameLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScoreIndicators.maxT0Difference") + ":");
        criteriaGrid.add(nameLabel);
        maxT0DifferenceLabel = new JLabel(clearText);
        nameLabel.setLabelFor(maxT0DifferenceLabel);
        criteriaGrid.add(maxT0DifferenceLabel);

        nameLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScoreIndicators.maxDispatchTimeDifference") + ":");
        criteriaGrid.add(nameLabel);
        dispatchTimeDifferenceLabel = new JLabel(clearText);
        nameLabel.setLabelFor(dispatchTimeDifferenceLabel);
        criteriaGrid.add(dispatchTimeDifferenceLabel);

        nameLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScoreIndicators.earlyDifference") + ":");
        criteriaGrid.add(nameLabel);
        earlyDifferenceLabel = new JLabel(clearText);
        nameLabel.setLabelFor(earlyDifferenceLabel);
        criteriaGrid.add(earlyDifferenceLabel);

        nameLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScoreIndicators.lateDifference") + ":");
        criteriaGrid.add(nameLabel);
        lateDifferenceLabel = new JLabel(clearText);
        nameLabel.setLabelFor(lateDifferenceLabel);
        criteriaGrid.add(lateDifferenceLabel);

        nameLabel = MnemonicUtils.createLabel(Messages.get("ThresholdSkillScoreIndicators.crossingType") + ":");
        criteriaGrid.add(nameLabel);
        crossingTypeCheckBox = new JCheckBox();
        nameLabel.setLabelFor(crossingTypeCheckBox);
        criteriaGrid.add(crossingTypeCheckBox);
        // Kept disabled until setPanelActionListener runs, because checkBoxActionPerformed calls
        // actionListener without a null check.
        crossingTypeCheckBox.setEnabled(false);
        crossingTypeCheckBox.setSelected(showUpEventsOnly);
        crossingTypeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                checkBoxActionPerformed(ae);
            }
        });

        // Six rows again: five period labels plus the checkbox row.
        SpringUtilities.makeCompactGrid(criteriaGrid, 6, 2, 5, 5, 15, 5);

        changeCriteriaButton = MnemonicUtils.createButton(Messages.get("ThresholdSkillScoreIndicators.ChangeCriteriaButton"));
        buttonPanel.add(changeCriteriaButton);
        // Disabled until the owner enables it. Applying from the dialog calls actionListener, so
        // the listener must be set before the button is enabled.
        changeCriteriaButton.setEnabled(false);

        changeCriteriaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                periodSelectButtonActionPerformed();
            }
        });

        SpringUtilities.makeCompactGrid(buttonPanel, 1, 1, 5, 5, 15, 5);


        indicatorsPanel.add(indicatorsGrid);
        criteriaPanel.add(criteriaGrid, BorderLayout.CENTER);
        criteriaPanel.add(buttonPanel, BorderLayout.EAST);

        this.add(indicatorsPanel);
        this.add(criteriaPanel);
    }

    private void periodSelectButtonActionPerformed() {
        if (periodSelectDialog == null) {
            // The dialog gets a copy of the defaults, so edits made in it cannot change
            // defaultGlobalCriteria. The apply listener is attached only once, when the dialog is
            // created.
            periodSelectDialog = new ThresholdSkillScorePeriodSelectDialog(parentFrame, true, defaultGlobalCriteria.createCopy(), matchingCriteriaGlobal);
            periodSelectDialog.setApplyListener(applyPeriodsActionListener);
        }

        // The current periods are handed over on every click, so the dialog always opens with the
        // latest values, including any set through setSkillScorePeriods.
        periodSelectDialog.setPeriods(skillScorePeriods);

        periodSelectDialog.setLocationRelativeTo(changeCriteriaButton);

        // The dialog is first centred on the button and then moved up by half its own height.
        // Example: button centre at y=500 and dialog height 400 give a top edge of 300, which
        // becomes 100.
        Point location = periodSelectDialog.getLocation();
        location.translate(0, -periodSelectDialog.getHeight() / 2);

        periodSelectDialog.setLocation(location);
        periodSelectDialog.show();
    }

    /**
     * An instance field initializer, so it already exists when the constructor runs and when the
     * dialog is created later.
     */
    private ActionListener applyPeriodsActionListener = new ActionListener() {
        public void actionPerformed(ActionEvent ae) {
            applyPeriodsActionPerformed();
        }
    };

    /**
     * The state is updated and the labels refreshed before the owner is notified, so a listener
     * that reads getSkillScorePeriods or isMatchingCriteriaGlobal sees the newly applied values.
     */
    private void applyPeriodsActionPerformed() {
        skillScorePeriods = periodSelectDialog.getPeriods();
        matchingCriteriaGlobal = periodSelectDialog.isMatchingCriteriaGlobal();
        displayPeriods(skillScorePeriods);
        actionListener.actionPerformed(new ActionEvent(this, 0, "applyCriteria"));
    }

    /**
     * Updates only the five period labels; the checkbox state is left unchanged.
     */
    private void displayPeriods(SkillScorePeriods skillScorePeriods) {
        minT0DifferenceLabel.setText(ThresholdSkillScoreUtil.relativeTimeToString(skillScorePeriods.getMinTimeZeroDifference()));
        maxT0DifferenceLabel.setText(ThresholdSkillScoreUtil.relativeTimeToString(skillScorePeriods.getMaxTimeZeroDifference()));
        dispatchTimeDifferenceLabel.setText(ThresholdSkillScoreUtil.relativeTimeToString(skillScorePeriods.getDispatchTimeDifference()));
        earlyDifferenceLabel.setText(ThresholdSkillScoreUtil.relativeTimeToString(skillScorePeriods.getEarlyDifference()));
        lateDifferenceLabel.setText(ThresholdSkillScoreUtil.relativeTimeToString(skillScorePeriods.getLateDifference()));
    }

    public void initialize(ThresholdSkillScoreConfiguration tssConfig) {
        final SkillScorePeriods skillScorePeriods1 = new SkillScorePeriods(tssConfig.getMinTimeZeroDifference(), tssConfig.getMaxTimeZeroDifference(),
                                                                           tssConfig.getMaxTimeZeroDifference(), tssConfig.getDefaultEarlyDifference(), tssConfig.getDefaultLateDifference());
        this.skillScorePeriods = skillScorePeriods1;
        // The defaults are stored as a separate copy, so later changes to the current periods do
        // not alter what restoreDefaultGlobalCriteria brings back.
        defaultGlobalCriteria = skillScorePeriods1.createCopy();
        displayPeriods(this.skillScorePeriods);
    }

    /**
     * Replaces the current periods with a fresh copy of the defaults taken in initialize and
     * refreshes the labels. The listener is not notified.
     */
    public void restoreDefaultGlobalCriteria(ThresholdSkillScoreConfiguration tssConfig) {
        skillScorePeriods = defaultGlobalCriteria.createCopy();
        displayPeriods(skillScorePeriods);
    }

    /**
     * Stores the new checkbox state before notifying, so the listener reads it through
     * getShowUpEventsOnly.
     */
    public void checkBoxActionPerformed(ActionEvent ae) {
        showUpEventsOnly = crossingTypeCheckBox.isSelected();
        actionListener.actionPerformed(new ActionEvent(this, 0, "applyUpDown"));
    }

    public boolean getShowUpEventsOnly() {
        return this.showUpEventsOnly;
    }

    /**
     * Enabling the checkbox here guarantees a listener exists before any checkbox click can reach
     * it.
     */
    public void setPanelActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        this.crossingTypeCheckBox.setEnabled(true);
    }

    /**
     * indicators must be non-null, since it is dereferenced at once. Four scores are shown as
     * formatted numbers, and ffot and bias are shown through the relative-time formatters.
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
     * Rejects null, so displayPeriods always has periods to show. The listener is not notified,
     * unlike applying from the dialog.
     */
    public void setSkillScorePeriods(SkillScorePeriods skillScorePeriods) {
        if (skillScorePeriods == null) throw new IllegalArgumentException("skillScorePeriods == null");
        this.skillScorePeriods = skillScorePeriods;
        displayPeriods(this.skillScorePeriods);
    }

    public SkillScorePeriods getSkillScorePeriods() {
        return skillScorePeriods;
    }

    public boolean isMatchingCriteriaGlobal() {
        return matchingCriteriaGlobal;
    }

    public void setChangeCriteriaButtonEnabled(boolean enabled) {
        changeCriteriaButton.setEnabled(enabled);
    }
}
