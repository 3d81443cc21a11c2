/*
 * Shows a modal question with Save, Save As, Discard and Cancel buttons and reports which choice
 * ended it. getSaveOption builds the dialog as modal, and setVisible blocks until a handler
 * disposes the window, so the response field is read only after the user has answered. Each button
 * handler and the window-closing listener write one SaveOptionResponse value into that shared
 * field and then dispose. Closing from the title bar gives CLOSE rather than CANCEL. The layout
 * places the message with an information icon above a right-aligned row of equally wide buttons.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.util.swing.JDisposableDialog;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public final class SaveOptionDialog extends JDisposableDialog {
    public static enum SaveOptionResponse {SAVE, SAVE_AS, DISCARD, CANCEL, CLOSE}
    /**
     * Holds the user's choice once a handler has run. It stays null until then, and getSaveOption
     * returns whatever it holds when the modal wait ends.
     */
    private SaveOptionResponse response;

    private SaveOptionDialog(final Frame parent, final String title, String text, final boolean modal)
    {
        super(parent, modal);

        JPanel buttonPanel = new JPanel();
        JButton cancel = new JButton();
        JButton discard = new JButton();
        JLabel message = new JLabel(text);
        JButton saveas = new JButton();
        JButton save = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        setTitle(title);
        // Handles the title-bar close, which DISPOSE_ON_CLOSE would otherwise end without setting
        // a response. It records CLOSE so callers can tell it apart from the Cancel button.
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent evt) {
                response = SaveOptionResponse.CLOSE;
                dispose();
            }
        });

        save.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Save"));
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                response = SaveOptionResponse.SAVE;
                dispose();
            }
        });

        saveas.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.SaveAs"));
        saveas.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                response = SaveOptionResponse.SAVE_AS;
                dispose();
            }
        });

        discard.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Discard"));
        discard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                response = SaveOptionResponse.DISCARD;
                dispose();
            }
        });

        cancel.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                response = SaveOptionResponse.CANCEL;
                dispose();
            }
        });

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // The leading gap is at least 18 pixels and can grow without limit, so extra width goes to
        // the left and the buttons stay at the right edge.
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(buttonPanelLayout.createSequentialGroup()
                .addContainerGap(18, Short.MAX_VALUE)
                .add(save)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(saveas)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(discard)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(cancel)
                .addContainerGap())
        );
        // Gives all four buttons the width of the widest one, so labels of different lengths still
        // give buttons of equal size.
        buttonPanelLayout.linkSize(new Component[]{cancel, discard, saveas, save}, GroupLayout.HORIZONTAL);
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(buttonPanelLayout.createSequentialGroup()
                .add(0, 0, 0)
                .add(buttonPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(save)
                    .add(saveas)
                    .add(discard)
                    .add(cancel)
                )
            )
        );

        message.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
        
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The message is at least its default width, prefers 338 pixels and may grow, with fixed
        // 10-pixel margins. The button panel spans the width inside the container gaps.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(10, 10, 10)
                .add(message, GroupLayout.DEFAULT_SIZE, 338, Short.MAX_VALUE)
                .add(10, 10, 10))
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        // The flexible gap between the message and the buttons takes up extra height, and the
        // button panel is held at its preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(message)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Sizing must come before setLocationRelativeTo, because centering over the parent uses
        // the packed size.
        pack();
        setLocationRelativeTo(parent);
        // Pressing Enter activates Save, so the keyboard default answer is SAVE.
        getRootPane().setDefaultButton(save);
    }

    /**
     * Here the text comes before the title, the reverse of the constructor's order. The call below
     * passes each one to its matching parameter.
     */
    public static SaveOptionResponse getSaveOption(final Frame parent, final String text, final String title) {
        SaveOptionDialog dlg = new SaveOptionDialog(parent, title, text, true);
        // For a modal dialog this call returns only after dispose hides the window, which is why
        // the response can be read straight after it.
        dlg.setVisible(true);
        return dlg.response;
    }

}
