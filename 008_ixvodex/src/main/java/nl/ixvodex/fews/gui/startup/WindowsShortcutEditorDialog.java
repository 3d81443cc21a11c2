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

    public WindowsShortcutEditorDialog(JDialog owner, File file) throws IOException, ShellLinkException {
        super(owner, true);
        this.file = file;
        setIconImages(FewsIcons.FEWS_ICONS);
        setTitle(file.getName());
        setLayout(new VerticalLayout());
        targetField.setBorder(new TitledBorder("Target"));

        startInField = new JTextField();
        startInField.setBorder(new TitledBorder("Start in"));

        JButtonPanel buttonPanel = new JButtonPanel(rootPane);
        buttonPanel.addButton(e -> {
            try {
                save();
            }
            catch (Exception e1) {
                JOptionPane.showMessageDialog(WindowsShortcutEditorDialog.this, e1.getMessage());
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

            String[] cmdArgs = TextUtils.split(TextUtils.defaultIfNull(shellLink.getCMDArgs(), ""), ' ', '"');
            String[] arguments = Clasz.strings.join(new String[]{shellLink.resolveTarget()}, cmdArgs);
            targetField.setText(TextUtils.join(arguments, '\n', '\u0000'));
            startInField.setText(shellLink.getWorkingDir());
        }
        catch (Exception e) {
            dispose();
            throw e;
        }
    }

    private void save() throws Exception {

        String[] split = TextUtils.split(targetField.getText(), '\n', '\u0000');

        // target, target arg, arg
        ShellLink shellLink = new ShellLink();
        shellLink.setTarget(split[0]);
        String cmdArgs = TextUtils.join(Clasz.strings.copyOfArrayRange(split, 1, split.length - 1), ' ', '"');
        shellLink.setCMDArgs(cmdArgs);

        // the working dir field is written directly, bypassing the setter
        Field field = ShellLink.class.getDeclaredField("workingDir");
        field.setAccessible(true);
        shellLink.setWorkingDir("bla");
        field.set(shellLink, startInField.getText());

        shellLink.saveTo(file.getAbsolutePath());
    }
}
