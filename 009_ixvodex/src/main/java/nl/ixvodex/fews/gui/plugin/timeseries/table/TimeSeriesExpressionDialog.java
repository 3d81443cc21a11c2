/*
 * A dialog where the user types an expression to apply to a time series table and picks options
 * for how it is applied. The apply button parses the trimmed text against the current table model,
 * keeps the result and notifies the registered apply listener. Closing the dialog by button or
 * window clears the expression and notifies that listener too. The owner must call
 * setApplyListener before the dialog is used, and should set the table model before applying.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import org.nfunk.jep.ParseException;

public final class TimeSeriesExpressionDialog extends JDisposableDialog {
	private final JTextField functionField = new JTextField();
    private final JCheckBox onlyMissingCheckBox =  MnemonicUtils.createCheckBox(
        Messages.get("function.editor.applyMissing"),false);
    private final JCheckBox onlyExistingCheckBox =  MnemonicUtils.createCheckBox(
	    Messages.get("function.editor.onlyApplyToExisting"),false);
    private final JCheckBox unreliableInputAsMissingCheckBox = MnemonicUtils.createCheckBox(
	    Messages.get("function.editor.unreliableAsMissing"), true);
    /**
     * Called on apply, on close and on window closing, so it must be set before the user can press
     * any button.
     */
    private ActionListener applyListener = null;
	private TimeSeriesTableModel timeSeriesTableModel = null;
    /**
     * Last successfully parsed expression; null means there is nothing to apply.
     */
    private TimeSeriesTableExpression expression = null;

    /**
     * Clearing the expression before notifying lets the listener see that nothing should be
     * applied; the event passed on is null.
     */
    private void closeButtonActionListener(ActionEvent e) {
		expression = null;
		setVisible(false);
        applyListener.actionPerformed(null);
    }

    /**
     * HIDE_ON_CLOSE already hides the window, so only the expression is cleared and the listener
     * notified.
     */
    private void windowClosingListener(WindowEvent e) {
        expression = null;
        applyListener.actionPerformed(null);
    }

	public TimeSeriesExpressionDialog(Window parent, final boolean showMissingOption, boolean showExistingOption) {

		super(parent);
		setIconImages(FewsIcons.getFewsIcons());
        setDefaultCloseOperation(JDisposableDialog.HIDE_ON_CLOSE);
		addWindowListener(new WindowClosingAdapter(event -> windowClosingListener((WindowEvent) event)));
		setTitle(Messages.get("apply.expression"));

		// One grid row per added component, so the row count must match the optional checkboxes
		// added below.
		this.setLayout(new GridLayout(getNumberOfVerticalComponents(showMissingOption, showExistingOption), 1));
		this.add(functionField);
		if (showMissingOption) this.add(onlyMissingCheckBox);
		if (showExistingOption) this.add(onlyExistingCheckBox);
		this.add(unreliableInputAsMissingCheckBox);

		final JButtonPanel buttonsPanel = new JButtonPanel(getRootPane());
		final JButton applyButton = buttonsPanel.addApplyButton(this::apply);
		buttonsPanel.addCloseButton(this::closeButtonActionListener);
		buttonsPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(
		    WindowUtils.getParentFrame(this.getRootPane()), "Apply Transformation"));
		this.add(buttonsPanel);

        this.getRootPane().setDefaultButton(applyButton);
        this.pack();
        this.setMinimumSize(this.getSize());
	}

	/**
	 * For example, with both options shown this gives 3 + 1 + 1 = 5 rows.
	 */
	private static int getNumberOfVerticalComponents(boolean showMissingOption, boolean showExistingOption) {
		// Always there :
		// functionField
		// unreliable
		// button panel
        int verticals = 3;
        if (showExistingOption) verticals++;
        if (showMissingOption) verticals++;
		return verticals;
	}

    /**
     * Blank or whitespace-only text clears the expression and still notifies the listener. Returns
     * false only when parsing fails, after showing the error, and the previous expression is then
     * left unchanged.
     */
    private boolean apply(ActionEvent e) {
        final String expression = TextUtils.trimToNull(functionField.getText());
        if (expression == null) {
            this.expression = null;
            applyListener.actionPerformed(e);
            return true;
        }

        try {
            this.expression = new TimeSeriesTableExpression(timeSeriesTableModel, expression);
            applyListener.actionPerformed(e);
            return true;
        }
        catch (ParseException | TimeSeriesTableExpression.InvalidExpressionException e1) {
            JOptionPane.showMessageDialog(this, e1.getMessage(), "Invalid expression", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * An existing expression is parsed again from its own text against the new model. If that
     * parse fails, it is dropped.
     */
    public void setTimeSeriesTableModel(TimeSeriesTableModel timeSeriesTableModel) {
		this.timeSeriesTableModel = timeSeriesTableModel;
		try {
			if (expression != null) {
				expression = new TimeSeriesTableExpression(timeSeriesTableModel, expression.getExpression());
			}
		}
		catch (ParseException e) {
			expression = null;
		}
    }
    
    public void setApplyListener(ActionListener applyListener) {
        this.applyListener = applyListener;
    }

    public boolean getApplyOnlyToMissingValue() {
        return onlyMissingCheckBox.isSelected();
    }

    public boolean getApplyOnlyToExistingValue() {
        return onlyExistingCheckBox.isSelected();
    }

    public boolean getUnreliableInputAsMissing() {
        return unreliableInputAsMissingCheckBox.isSelected();
    }

    public TimeSeriesTableExpression getExpression() {
        return expression;
    }

    /**
     * The times are returned unchanged when there is no expression or the dialog is hidden.
     * Otherwise the expression filters them, using the current state of the unreliable-as-missing
     * checkbox.
     */
    public long[] filterTimes(long[] times) {
		if (expression == null || !isVisible()) return times;
		return expression.filterTimes(times, unreliableInputAsMissingCheckBox.isSelected());
	}

	/**
	 * Only fills the text field; the expression is not parsed until apply.
	 */
	public void setExpression(String text) {
        functionField.setText(text);
    }
}
