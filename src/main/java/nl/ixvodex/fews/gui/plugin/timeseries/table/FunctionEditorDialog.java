/*
 * Shows an editor for one expression plus an apply-only-to-missing check box, and hands both back
 * through getters once the dialog is closed. OK copies the check box state and the text into
 * fields, then checks the text with the optional JEP parser. A valid expression closes the dialog;
 * an invalid one clears the stored expression, shows the parser's error text and leaves the dialog
 * open for another try. Cancel clears the expression and closes, so a null getFunctionExpression
 * means there is nothing to apply. The check box flag is stored on every OK press, even a rejected
 * one.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.WindowUtils;

import org.nfunk.jep.JEP;

public class FunctionEditorDialog extends JDialog {

    private static Messages messages = Messages.initLanguage(FunctionEditorDialog.class.getPackage().getName(), "messages");

    private JTextField functionField;
    private JCheckBox onlyMissingCheckBox;
    private boolean applyOnlyToMissing;
    private String function;
    private final JEP functionParser;

    public FunctionEditorDialog(Frame owner,JEP functionParser) {
        super(owner);
        // init builds the whole UI before functionParser is assigned; that order works because the
        // OK listener reads the field only when clicked, after construction has finished.
        init();
        this.functionParser = functionParser;
    }

    private void init() {
        setTitle(messages.getString("function.editor"));
        setResizable(false);
        setContentPane(getJContentPane());
        pack();
    }


    private JPanel getJContentPane() {
        JPanel jContentPane = new JPanel();
        jContentPane.setLayout(new GridLayout(3,1));
        jContentPane.add(getFunctionPanel());
        jContentPane.add(getCheckBox());
        jContentPane.add(getButtonPanel());
        return jContentPane;
    }

    private JPanel getButtonPanel() {
        JPanel buttonPanel;
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(getOkButton());
        buttonPanel.add(getCancelButton());
        buttonPanel.add(getHelpButton());
        return buttonPanel;
    }

    private JButton getOkButton() {
        JButton okButton;
        okButton = new JButton();
        okButton.setText(messages.getString("Global.OK"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyOnlyToMissing = onlyMissingCheckBox.isSelected();
                function = functionField.getText();
                if (validateFunction(function)) {
                   dispose();
                } else {
                   // Resetting to null keeps a rejected expression from being returned if the
                   // dialog is afterwards closed through the window frame.
                   function = null;
                   JOptionPane.showMessageDialog(getRootPane(), functionParser.getErrorInfo());
                }
            }
        });
        return okButton;
    }
    private JButton getHelpButton() {
        JButton okButton;
        okButton = new JButton();
        okButton.setText(messages.getString("Global.Help"));
        // The parent frame for the help topic is looked up while the content pane is built in the
        // constructor, before the dialog is shown.
        okButton.addActionListener(FewsGuiUtil.createHelpTopicListener(WindowUtils.getParentFrame(getRootPane()), 4, "Apply Transformation"));
        return okButton;
    }
    private JButton getCancelButton() {
        JButton cancelButton;
        cancelButton = new JButton();
        cancelButton.setText(messages.getString("Global.Cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Null tells the caller the dialog was cancelled.
                function = null;
                dispose();
            }
        });
        return cancelButton;
    }


    private JPanel getFunctionPanel() {
        functionField = new JTextField();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(functionField, BorderLayout.NORTH);
        return panel;
    }

    /**
     * Each call makes a new check box and rebinds onlyMissingCheckBox, so OK reads whichever box
     * was created last.
     */
    public Component getCheckBox() {
        onlyMissingCheckBox = new JCheckBox(messages.getString("function.editor.applyMissing"), false);

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        panel.add(onlyMissingCheckBox);
        return panel;
    }


    /**
     * With no parser every text, the empty one included, is accepted. Otherwise parseExpression
     * records any error inside the parser and hasError reports it; the OK handler then shows it
     * through getErrorInfo.
     */
    private boolean validateFunction(String function) {
        if (functionParser == null)
            return true;
        functionParser.parseExpression(function);
        return !functionParser.hasError();
    }

    public boolean getApplyOnlyToMissingValue() {
        return applyOnlyToMissing;
    }

    /**
     * Null after Cancel, after a rejected expression, or when the dialog was closed before a valid
     * OK.
     */
    public String getFunctionExpression() {
        return function;
    }

}
