/*
 * Builds and shows a modal About dialog with a logo, read-only version and system text, the main
 * window's icon and an OK button that disposes it. The constructor lays out the content through
 * init, packs, centres the dialog on its owner and then shows it. Because the dialog is modal, the
 * constructor returns only after the user closes it. Any failure during setup is rethrown
 * unchecked.
 */
package nl.ixvodex.fews.configmanagement;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import nl.ixvodex.util.App;
import nl.ixvodex.util.WindowUtils;

public class AboutDialog extends JDialog {

    private JButton okButton = new JButton();

    public AboutDialog(Frame parentWindow, String title, String versionInfo, String systemInfo) {
        super(parentWindow, true);
        okButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent e) {
                    AboutDialog.this.dispose();
                }
            });
        try {
            init(title, versionInfo, systemInfo);
            // Packing comes before centring so the dialog has its final size when its position is
            // computed.
            pack();
            setResizable(false);
            WindowUtils.centerToOwner(this);
            setVisible(true);
        }
        catch(Exception ex) {
            throw new RuntimeException("RuntimeException", ex);
        }
    }

    private void init(String title, String versionInfo, String systemInfo) throws Exception{
        setTitle(title);
        okButton.setText("OK");
        JPanel versionPanel = new JPanel(new BorderLayout());
        versionPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Version"));
        JPanel systemInfoPanel = new JPanel(new BorderLayout());
        systemInfoPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "System informations"));
        JTextArea versionTextArea = new JTextArea(versionInfo);
        JTextArea systemTextArea = new JTextArea(systemInfo);
        versionTextArea.setEditable(false);
        systemTextArea.setEditable(false);
        versionTextArea.setFocusable(false);
        systemTextArea.setFocusable(false);

        // Copying the dialog background makes the non-editable text areas look like plain labels.
        versionTextArea.setBackground(getBackground());
        systemTextArea.setBackground(getBackground());

        // The image is resolved relative to this class's package on the classpath.
        ImageIcon imageIcon = new ImageIcon(getClass().getResource("images/deltares.png"));
        JLabel imageLabel = new JLabel(imageIcon);
        versionPanel.add(versionTextArea, BorderLayout.CENTER);
        systemInfoPanel.add(systemTextArea, BorderLayout.CENTER);
        // This assumes the application's main window is a Frame; the cast fails otherwise.
        ImageIcon icon = new ImageIcon(((java.awt.Frame) App.getMainWindow()).getIconImage());
        JLabel iconLabel = new JLabel(icon);
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        // One constraints object is reused for every component, so each setting stays until it is
        // overwritten: the HORIZONTAL fill set for the version panel also applies to the system
        // panel, until it is reset to NONE for the bottom row.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.weightx = 0.5;
        constraints.weighty = 0.5;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.insets = new Insets(10, 3, 3, 3);
        // Column 1 stacks the logo, version and system panels in rows 0 to 2; row 3 puts the icon
        // on the left in column 0 and OK on the right in column 2.
        constraints.gridx = 1;
        constraints.gridy = 0;
        contentPane.add(imageLabel, constraints);
        constraints.insets = new Insets(5, 3, 3, 3);
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(versionPanel, constraints);
        constraints.insets = new Insets(3, 3, 3, 3);
        constraints.gridx = 1;
        constraints.gridy = 2;
        contentPane.add(systemInfoPanel, constraints);
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(5, 3, 3, 3);
        constraints.gridx = 0;
        constraints.gridy = 3;
        contentPane.add(iconLabel, constraints);
        constraints.gridx = 2;
        constraints.gridy = 3;
        contentPane.add(okButton, constraints);
    }
}
