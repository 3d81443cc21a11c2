/*
 * Builds and shows a modal about dialog with two read-only text blocks under the titled borders
 * "Version" and "System informations". It also shows an image loaded from the class's images
 * resource folder at the top, the main window's icon bottom left and an OK button bottom right.
 * The constructor does everything: it lays out the content, packs, centres on the owner and shows
 * the dialog. Because the dialog is modal, the constructor returns only after OK has disposed it.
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

public class AboutDialog extends JDialog
{

    private final JButton okButton = new JButton();

    /**
     * Blocks in setVisible(true) until the user closes the dialog. Any exception from building it
     * comes out as a RuntimeException.
     */
    public AboutDialog(Frame parentWindow, String title, String text1, String text2)
    {
        super(parentWindow, true);
        // Registered before init so the button already closes the dialog when it first appears.
        // dispose both hides the modal dialog and ends the blocking setVisible call.
        okButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();

            }
        });
        try
        {
            init(title, text1, text2);
            pack();
            setResizable(false);
            WindowUtils.centerToOwner(this);
            setVisible(true);
        }
        catch (Exception ex)
        {
            // init declares throws Exception, so failures are wrapped here to keep the constructor
            // free of checked exceptions.
            throw new RuntimeException("RuntimeException", ex);
        }
    }

    private void init(String title, String text1, String text2) throws Exception
    {
        setTitle(title);
        okButton.setText("OK");

        JPanel text1Panel = new JPanel(new BorderLayout());
        JPanel text2Panel = new JPanel(new BorderLayout());
        text1Panel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "Version"));
        text2Panel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), "System informations"));

        JTextArea text1Area = new JTextArea(text1);
        JTextArea text2Area = new JTextArea(text2);
        text1Area.setEditable(false);
        text2Area.setEditable(false);
        text1Area.setFocusable(false);
        text2Area.setFocusable(false);
        // Giving the text areas the dialog's background makes them read like labels; they are also
        // neither editable nor focusable.
        text1Area.setBackground(getBackground());
        text2Area.setBackground(getBackground());

        // The path is resolved relative to this class's package by Class.getResource.
        ImageIcon deltaresIcon = new ImageIcon(getClass().getResource("images/deltares.png"));
        JLabel deltaresIconLabel = new JLabel(deltaresIcon);
        text1Panel.add(text1Area, BorderLayout.CENTER);
        text2Panel.add(text2Area, BorderLayout.CENTER);

        // The icon comes from the image of the window returned by App.getMainWindow.
        ImageIcon icon = new ImageIcon(App.getMainWindow().getIconImage());
        JLabel iconLabel = new JLabel(icon);

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // Equal weights share any extra space between the cells and keep each component centred in
        // its cell.
        c.weightx = 0.5;
        c.weighty = 0.5;
        c.anchor = GridBagConstraints.CENTER;
        //Row 1
        c.insets = new Insets(10, 3, 3, 3);
        c.gridx = 1;
        c.gridy = 0;
        contentPane.add(deltaresIconLabel, c);
        //Row 2
        c.insets = new Insets(5, 3, 3, 3);
        c.gridx = 1;
        c.gridy = 1;
        // Horizontal fill makes both text panels the same width. The setting carries over to row 3
        // because the same constraints object is reused.
        c.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(text1Panel, c);
        //Row 3
        c.insets = new Insets(3, 3, 3, 3);
        c.gridx = 1;
        c.gridy = 2;
        contentPane.add(text2Panel, c);
        //Row 4
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(5, 3, 3, 3);
        c.gridx = 0;
        c.gridy = 3;
        contentPane.add(iconLabel, c);
        c.gridx = 2;
        c.gridy = 3;
        contentPane.add(okButton, c);
    }
}
