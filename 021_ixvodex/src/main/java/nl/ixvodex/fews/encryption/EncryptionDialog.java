/*
 * Swing dialog that lets a user pick an input and an output file, then encrypt or decrypt the
 * input into the output using one helper built for the "DESede" cipher. The two Select buttons
 * fill text fields through file choosers. The Encrypt and Decrypt actions re-read both paths from
 * the text fields through readUserInput, so typed paths take effect as well. Each action validates
 * the paths, runs the helper, and shows a success message only if no exception was thrown.
 * Closing, by the Exit button or the window frame, ends the whole JVM.
 */
package nl.ixvodex.fews.encryption;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ErrorDisplayer;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;

/**
 * File encryption GUI.
 */
public class EncryptionDialog extends JDialog {
    /**
     * Created once in the constructor and reused by every Encrypt and Decrypt click; if
     * construction fails, the constructor throws an unchecked exception.
     */
    private EncryptionUtils encryptor;

    private JTextField inputFileName;
    /**
     * Set by the chooser, then replaced from the text field by readUserInput before each
     * operation, so the field's text is what actually gets used.
     */
    private File inputFile;

    private JTextField outputFileName;
    /**
     * Same life cycle as inputFile: chooser first, then rebuilt from outputFileName before each
     * run.
     */
    private File outputFile;

    public EncryptionDialog() {
        // Uses the topmost window found as parent, a localized title, and non-modal mode.
        this(WindowUtils.findTopWindow(), Application.getLanguage().getString("EncryptionDialog.0"), false);
    }

    public EncryptionDialog(Window parent, String title, boolean modal) {
        super();

        setTitle(title);
        setModal(modal);
        // Components must exist before pack() below, which sizes the dialog from their preferred
        // sizes.
        init();

        try {
            // A cipher failure here is rethrown unchecked, so construction aborts rather than
            // leaving encryptor null.
            encryptor = new EncryptionUtils("DESede");
        } catch (EncryptionException e) {
            throw new RuntimeException(e);
        }

        setResizable(false);
        getRootPane().revalidate();
        pack();
        // With no parent found, the dialog centers itself instead.
        if (parent != null)
            WindowUtils.centerToScreen(parent);
        else
            WindowUtils.centerToScreen(this);
    }

    private void init() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        JPanel selectionPanel = new JPanel();
        contentPane.add(selectionPanel, BorderLayout.CENTER);

        // Selection panel
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        // Each row puts the label and the text field at gridwidth 3, then the button at REMAINDER,
        // which ends the row so the next add starts a new one.
        constraints.insets = new Insets(2, 4, 2, 4);
        constraints.anchor = GridBagConstraints.WEST;
        selectionPanel.setLayout(layout);
        constraints.gridwidth = 3;

        // Input file selection
        {
            inputFileName = new JTextField();
            inputFileName.setPreferredSize(new Dimension(200, 25));
            JLabel lblInputFile = new JLabel(Application.getLanguage().getString("EncryptionDialog.1"));
            lblInputFile.setLabelFor(inputFileName);
            lblInputFile.setDisplayedMnemonic('I');
            selectionPanel.add(lblInputFile, constraints);
            selectionPanel.add(inputFileName, constraints);

            JButton btnInputFile = new JButton(Application.getLanguage().getString("Global.Select"));
            btnInputFile.setMnemonic('S');
            btnInputFile.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    selectInputFile();
                }
            });
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            selectionPanel.add(btnInputFile, constraints);
        }

        // Output file selection
        {
            // Restores the width that the input row's button changed to REMAINDER; without this,
            // the output label would fill a whole row on its own.
            constraints.gridwidth = 3;
            outputFileName = new JTextField();
            outputFileName.setPreferredSize(new Dimension(200, 25));
            JLabel lblOutputFile = new JLabel(Application.getLanguage().getString("EncryptionDialog.2"));
            lblOutputFile.setLabelFor(outputFileName);
            lblOutputFile.setDisplayedMnemonic('O');
            selectionPanel.add(lblOutputFile, constraints);
            selectionPanel.add(outputFileName, constraints);

            JButton btnOutputFile = new JButton(Application.getLanguage().getString("Global.Select"));
            btnOutputFile.setMnemonic('L');
            btnOutputFile.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    selectOutputFile();
                }
            });
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            selectionPanel.add(btnOutputFile, constraints);
        }

        // Buttons
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        {
            JButton btnEncrypt = new JButton(Application.getLanguage().getString("EncryptionDialog.3"));
            btnEncrypt.setMnemonic('E');
            btnEncrypt.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    encrypt();
                }
            });
            buttonPanel.add(btnEncrypt);

            JButton btnDecrypt = new JButton(Application.getLanguage().getString("EncryptionDialog.4"));
            btnDecrypt.setMnemonic('D');
            btnDecrypt.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    decrypt();
                }
            });
            buttonPanel.add(btnDecrypt);

            JButton cmdClose = new JButton(Application.getLanguage().getString("Global.Exit"));
            cmdClose.setMnemonic('X');
            cmdClose.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    close();
                }

            });
            buttonPanel.add(cmdClose);

            contentPane.add(buttonPanel, BorderLayout.SOUTH);

            // Add window listener
            setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            addWindowListener(new WindowAdapter() {

                public void windowClosing(WindowEvent e) {
                    close();
                }
            });
        }
    }

    private void close() {
        dispose();
        // Terminates the JVM after disposing, even when the dialog was opened from inside a larger
        // application through the no-argument constructor.
        System.exit(0);
    }

    private void selectInputFile() {
        // The chooser starts in App.getBinDir(); if it is cancelled, the previous file and text
        // stay as they were.
        JFileChooser fc = new JFileChooser(App.getBinDir());
        int result = fc.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            inputFile = fc.getSelectedFile();
            inputFileName.setText(inputFile.getAbsolutePath());
        }
    }

    private void selectOutputFile() {
        JFileChooser fc = new JFileChooser(App.getBinDir());
        int result = fc.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            outputFile = fc.getSelectedFile();
            outputFileName.setText(outputFile.getAbsolutePath());
        }
    }

    private boolean readUserInput() {
        // Only emptiness is checked here; a path made of spaces passes and is then caught by the
        // canRead test.
        if ((inputFileName.getText().length() == 0) || (outputFileName.getText().length() == 0)) {
            JOptionPane.showMessageDialog(this, Application.getLanguage().getString("EncryptionDialog.5"), Application.getLanguage().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            // New File objects are built from the text fields, overriding whatever the choosers
            // stored, so edited paths win.
            inputFile = new File(inputFileName.getText());
            outputFile = new File(outputFileName.getText());

            // canRead() is also false for a missing file, so a wrong path gets the same error.
            if (!inputFile.canRead()) {
                JOptionPane.showMessageDialog(this, Application.getLanguage().getString("EncryptionDialog.6"), Application.getLanguage().getString("Global.Error"), JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (outputFile.exists()) {
                int result = JOptionPane.showConfirmDialog(this, Application.getLanguage().getString("EncryptionDialog.7"), Application.getLanguage().getString("Global.Warning"), JOptionPane.OK_CANCEL_OPTION);
                // Only an explicit Cancel aborts; any other answer, including closing the confirm
                // box, carries on and writes over the existing file.
                if (result == JOptionPane.CANCEL_OPTION) {
                    return false;
                }
            }

            return true;
        }
    }

    private void encrypt() {
        if (readUserInput()) {
            try {
                // Both failure types are rethrown unchecked, so the success message below is shown
                // only when the call returns normally.
                encryptor.encrypt(inputFile, outputFile);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (EncryptionException e) {
                throw new RuntimeException(e);
            }
            JOptionPane.showMessageDialog(this, Application.getLanguage().getString("EncryptionDialog.8"), Application.getLanguage().getString("Global.Info"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private void decrypt() {
        if (readUserInput()) {
            try {
                // Same flow as encrypt(): validate, run the helper, and report success only if
                // nothing was thrown.
                encryptor.decrypt(inputFile, outputFile);
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (EncryptionException e) {
                throw new RuntimeException(e);
            }
            JOptionPane.showMessageDialog(this, Application.getLanguage().getString("EncryptionDialog.9"), Application.getLanguage().getString("Global.Info"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    public static void main(String[] args) {
        // The environment, error handling and look-and-feel are set up before any Swing component
        // is created, so the dialog picks them up.
        App.init(EncryptionDialog.class);
        ErrorDisplayer.init();
        SystemUtils.initLookAndFeelManager();

        EncryptionDialog mainFrame = new EncryptionDialog();
        mainFrame.setVisible(true);
    }
}
