/*
 * Document-modal confirmation that shows read-only text in a scroll pane above OK and Cancel
 * buttons. The canceled flag starts true and only the OK button clears it, so pressing Cancel or
 * closing the window leaves it true. Callers read isCanceled after the dialog has closed.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.WindowClosingAdapter;

public class ScenarioConfirmDialog extends JDisposableDialog
{
	private boolean canceled = true;

	public ScenarioConfirmDialog(final String title, final String text) 
	{
		// Owned by the top window and document-modal, so it blocks only that window's document
		// tree.
		super(WindowUtils.findTopWindow(), title, Dialog.ModalityType.DOCUMENT_MODAL);
		
		JScrollPane scrollPane = new JScrollPane();
		final JTextPane textPane = new JTextPane();
		textPane.setEditable(false);
		textPane.setText(text);
		scrollPane.getViewport().add(textPane, null);

        JButtonPanel buttonPanel = new JButtonPanel(super.rootPane);
        
		setLayout(new BorderLayout());
		add(scrollPane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        buttonPanel.addOkButton(this::okButtonActionListener);
        buttonPanel.addCancelButton(
			new WindowClosingAdapter((WindowEvent e) -> dispose()));
        addWindowListener(new WindowClosingAdapter((WindowEvent e) -> dispose()));
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The preferred size is a fifth of the screen width by half the screen height, e.g. 384 by
		// 540 on a 1920 by 1080 screen.
		this.setPreferredSize(new Dimension((int)(screenSize.getWidth()*0.2),(int)(screenSize.getHeight() * 0.5)));

		pack();
		WindowUtils.centerToOwner(this);
	}

	private void okButtonActionListener(ActionEvent actionEvent) 
    {
		canceled = false;
		dispose();
	}

    /**
     * 
     * @return False only if the user pressed the OK button
     */
	public boolean isCanceled()
    {
        return canceled;
    }
}
