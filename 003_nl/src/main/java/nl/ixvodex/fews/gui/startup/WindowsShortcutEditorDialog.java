/*
 * Edits a Windows shortcut's target, arguments and working directory through the mslinks library
 * and writes them back to the same .lnk file. The constructor puts the resolved target and each
 * argument on its own line, and save reverses that split. A failure while loading disposes the
 * dialog and goes to the caller, while a failure while saving is shown and leaves the dialog open.
 */
package nl.ixvodex.fews.gui.startup;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import mslinks.ShellLink;
import mslinks.ShellLinkException;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JButtonPanel;

import org.jdesktop.swingx.VerticalLayout;

public class WindowsShortcutEditorDialog extends JDialog {

	private final JTextArea targetField = new JTextArea();
	private final File file;
	private final JTextField startInField;

	public WindowsShortcutEditorDialog(JDialog parent, File file) throws IOException, ShellLinkException {
		super(parent, true);
		this.file = file;
		setIconImages(FewsIcons.getFewsIcons());
		setTitle(file.getName());
		setLayout(new VerticalLayout());

		targetField.setBorder(new TitledBorder("Target"));
		startInField = new JTextField();
		startInField.setBorder(new TitledBorder("Start in"));
		final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
		// On a save error the message is shown and the dialog stays open so the text can be
		// corrected. Only success disposes it.
		buttonPanel.addButton(e -> {
			try {
				save();
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, ex.getMessage());
				return;
			}
			dispose();
		}, "Save");
		buttonPanel.addCloseButton(e -> dispose());

		add(targetField);
		add(startInField);
		add(buttonPanel);

		try {
			ShellLink shellLink = new ShellLink(file);
			// Null arguments become an empty string before splitting on spaces, with '"' as the
			// quote character.
			String[] args = TextUtils.split(TextUtils.defaultIfNull(shellLink.getCMDArgs(), ""), ' ', '"');
			String[] target = (String[]) Clasz.strings.join(new String[]{shellLink.resolveTarget()}, args);
			targetField.setText(TextUtils.join(target, '\n', '\0'));
			startInField.setText(shellLink.getWorkingDir());
		} catch (Exception e) {
			dispose();
			throw e;
		}
	}

	private void save() throws Exception {
		String[] target = TextUtils.split(targetField.getText(), '\n', '\0');
		// A fresh link is built, so only the target, arguments and working directory set here come
		// from the dialog.
		ShellLink shellLink = new ShellLink();
		shellLink.setTarget(target[0]);
		// The first line is the program. For the text "app.exe\n-a\n-b", target[0] is "app.exe",
		// and the entries from index 1 are joined with spaces using the same quote character as
		// the constructor's split.
		String args = TextUtils.join((String[]) Clasz.strings.copyOfArrayRange(target, 1, target.length - 1), ' ', '"');
		shellLink.setCMDArgs(args);
		// the working dir text is written straight into the private field after the setter has run
		Field f = ShellLink.class.getDeclaredField("workingDir");
		f.setAccessible(true);
		shellLink.setWorkingDir("bla");
		f.set(shellLink, startInField.getText());
		shellLink.saveTo(file.getAbsolutePath());
	}
}
