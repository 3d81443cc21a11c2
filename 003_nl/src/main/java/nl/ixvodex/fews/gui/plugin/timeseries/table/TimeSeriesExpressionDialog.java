/*
 * Small dialog where the user types a formula to apply to table values, with checkboxes to
 * restrict it to missing values and to treat unreliable input as missing. Apply parses the trimmed
 * text into a TimeSeriesTableExpression against the model given to setTimeSeriesTableModel, keeps
 * it, and notifies the apply listener. Close and window closing clear the expression and notify
 * the listener with a null event. The owner reads the result through getExpression and the
 * checkbox getters. setApplyListener must be called before any button is used, because each of
 * these paths calls the listener directly.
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
import javax.swing.WindowConstants;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import org.nfunk.jep.ParseException;

public class TimeSeriesExpressionDialog extends JDisposableDialog
{

    private final JTextField functionField = new JTextField();
    private final JCheckBox onlyMissingCheckBox = MnemonicUtils.createCheckBox(Messages.get("function.editor.applyMissing"), false);
    private final JCheckBox unreliableInputAsMissingCheckBox = MnemonicUtils.createCheckBox(Messages.get("function.editor.unreliableAsMissing"), true);

    private ActionListener applyListener = null;
    private TimeSeriesTableModel timeSeriesTableModel = null;
    private TimeSeriesTableExpression expression = null;

    public void setApplyListener(ActionListener applyListener)
    {
        this.applyListener = applyListener;
    }

    /**
     * Clears the expression before notifying, so the listener sees getExpression return null after
     * Close.
     */
    private void closeButtonActionListener(ActionEvent e)
    {
        expression = null;
        setVisible(false);
        applyListener.actionPerformed(null);
    }

    private void windowClosingListener(WindowEvent e)
    {
        expression = null;
        applyListener.actionPerformed(null);
    }

    public TimeSeriesExpressionDialog(Window parent, boolean showOnlyMissing)
    {
        super(parent);
        setIconImages(FewsIcons.getFewsIcons());
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        addWindowListener(new WindowClosingAdapter(this::windowClosingListener));
        setTitle(Messages.get("apply.expression"));
        // One grid row each for the field, the optional only-missing checkbox, the unreliable
        // checkbox and the button panel: 4 rows when showOnlyMissing is set, otherwise 3.
        setLayout(new GridLayout(showOnlyMissing ? 4 : 3, 1));
        add(functionField);
        if (showOnlyMissing)
            add(onlyMissingCheckBox);
        add(unreliableInputAsMissingCheckBox);
        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        JButton applyButton = buttonPanel.addApplyButton(this::apply);
        buttonPanel.addCloseButton(this::closeButtonActionListener);
        buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(WindowUtils.getParentFrame(getRootPane()), 4, "Apply Transformation"));
        add(buttonPanel);
        // Pressing Enter in the dialog triggers Apply.
        getRootPane().setDefaultButton(applyButton);
        pack();
        // The packed size becomes the minimum, so the dialog cannot shrink below its laid-out
        // content.
        setMinimumSize(getSize());
    }

    /**
     * Returns true when the input is accepted and false after showing a parse error; a blank
     * formula is accepted as no expression.
     */
    private boolean apply(ActionEvent e)
    {
        String formula = TextUtils.trimToNull(functionField.getText());
        if (formula == null)
        {
            expression = null;
            applyListener.actionPerformed(e);
            return true;
        }
        try
        {
            // Parsing needs the model set earlier. The listener is notified only after
            // construction succeeds, so a bad formula leaves the previous expression in place.
            expression = new TimeSeriesTableExpression(timeSeriesTableModel, formula);
            applyListener.actionPerformed(e);
            return true;
        }
        catch (ParseException | TimeSeriesTableExpression.InvalidExpressionException e1)
        {
            JOptionPane.showMessageDialog(this, e1.getMessage(), "Invalid expression", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    public void setTimeSeriesTableModel(TimeSeriesTableModel timeSeriesTableModel)
    {
        this.timeSeriesTableModel = timeSeriesTableModel;
    }

    public boolean getApplyOnlyToMissingValue()
    {
        return onlyMissingCheckBox.isSelected();
    }

    public boolean getUnreliableInputAsMissing()
    {
        return unreliableInputAsMissingCheckBox.isSelected();
    }

    public TimeSeriesTableExpression getExpression()
    {
        return expression;
    }

    public long[] filterTimes(long[] timeRows)
    {
        // With no expression, or once the dialog is hidden, rows pass through unchanged.
        if (expression == null || !isVisible())
            return timeRows;
        return expression.filterTimes(timeRows);
    }

    public void setExpression(String expression)
    {
        functionField.setText(expression);
    }
}
