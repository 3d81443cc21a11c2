/*
 * Shows a modal, resizable dialog with a side-by-side diff of two files and a Close button. The
 * constructor installs the given matcher through the static FileLine.setMatcher before launching
 * the diff. Because the dialog is modal and made visible at the end of the constructor, the
 * constructor returns only after the dialog is closed.
 */
package nl.ixvodex.fews.util.swing;

import com.qarks.util.files.diff.FileLine;
import com.qarks.util.files.diff.Matcher;
import com.qarks.util.files.diff.ui.DiffPanel;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;

import nl.ixvodex.fews.util.language.Messages;

public class DiffDialog extends JDialog
{
	private static Messages messages = null;

	private static void initLanguage()
	{
		messages = Messages.initLanguage(DiffDialog.class.getPackage().getName(), "messages");
	}

	public static Messages getLanguage()
	{
		if (messages == null)
			initLanguage();
		return messages;
	}

	public DiffDialog(Dialog owner, String title, File fileLeft, File fileRight, Matcher matcher)
	{
		// Defaults to a 600 by 600 dialog.
		this(owner, title, fileLeft, fileRight, new Dimension(600, 600), matcher);
	}

	public DiffDialog(Dialog owner, String title, File fileLeft, File fileRight, Dimension d, Matcher matcher)
	{
		super(owner, title);
		FileLine.setMatcher(matcher);

		this.setSize(d);
		this.setResizable(true);
		this.setModal(true);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		Container contentPane = this.getContentPane();

		contentPane.setLayout(new GridBagLayout());
		DiffPanel diff = new DiffPanel("UTF-8");
		diff.setAlignmentX(java.awt.Component.RIGHT_ALIGNMENT);

		GridBagConstraints c = new GridBagConstraints();
		// The diff panel fills row 0 with all extra space. The Close button sits in row 1 with no
		// weight, anchored at the line end.
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		contentPane.add(diff, c);

		diff.launchDiff(fileLeft, fileRight);

		JButton buttonOK = new JButton();
		buttonOK.setText(getLanguage().getString("Global.Close"));
		buttonOK.setSize(200, 40);
		buttonOK.setAlignmentX(JButton.RIGHT_ALIGNMENT);

		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		c.gridx = 0;
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.insets = new Insets(4, 4, 4, 4);
		contentPane.add(buttonOK, c);

		buttonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				buttonOKActionPerformed(evt);
			}
		});

		// Pressing Enter activates Close.
		this.getRootPane().setDefaultButton(buttonOK);

		this.setLocationRelativeTo(owner);
		// Must stay last, since showing a modal dialog blocks until it is disposed.
		this.setVisible(true);
	}

	private void buttonOKActionPerformed(ActionEvent evt)
	{
		this.dispose();
	}
}
