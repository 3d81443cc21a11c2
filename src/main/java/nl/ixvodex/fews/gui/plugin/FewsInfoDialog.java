/*
 * Shows a read-only text or HTML page in a dialog with Save As, Print and Close buttons. Callers
 * set the label, text, font or file URL first and then call showDialog or showStandardDialog,
 * which read those fields at that moment through getGUI. The constructors build the
 * Save/Print/Close toolbar and pack the dialog. showDialog stacks the GUI, that toolbar and any
 * status bar vertically, while showStandardDialog adds a fresh row holding only Close. Save and
 * Print both output infoTextAreaString, never the page loaded from the URL.
 */
package nl.ixvodex.fews.gui.plugin;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.util.App;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.WindowUtils;

public class FewsInfoDialog extends JDialog {
    private Font textFont = null;
    /**
     * Label and body text start from language resources; the setters replace them and getGUI,
     * printing and saving read them.
     */
    private String infoLabelString = Application.getLanguage().getString("FewsInfoDialog.0");
    private String infoTextAreaString = Application.getLanguage().getString("FewsInfoDialog.1");
    /**
     * When non-null, getGUI loads this page into the editor and sizes the content to 1000x700
     * instead of showing infoTextAreaString.
     */
    private URL url = null;
    private JScrollPane jScrollPanel;
    /**
     * Built once in the constructor and handed out by getCommandRow, so showDialog shows Save,
     * Print and Close.
     */
    private JToolBar toolBar;

    public FewsInfoDialog(JFrame frame, String title, boolean modal) {
        super(frame, title, modal);
        jbInit();
    }

    public FewsInfoDialog(JDialog frame, String title, boolean modal) {
        super(frame, title, modal);
        jbInit();
    }

    public FewsInfoDialog(Window owner, String title, boolean modal) {
        // The boolean is mapped onto a modality type: true gives the default modality, false gives
        // a modeless dialog.
        super(owner, title, modal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
        // Only a dialog without an owner gets its icon set here.
        if (owner == null) {
            setWlIcon(); // Set Wl-Delft icon in the window.
        }
        jbInit();
    }

    private void setWlIcon() {
        ImageIcon wlIcon = (ImageIcon) FewsIcons.getIcon(39);
        setIconImage(wlIcon.getImage());
    }

    /**
     * Wraps any exception from building the toolbar or packing in a RuntimeException, then centers
     * the dialog relative to its owner.
     */
    private void jbInit() {
        try {
            jbInitToolBar();
            pack();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        WindowUtils.centerToOwner(this);
    }

    private void jbInitToolBar() {
        JButton reportButton = new JButton(Application.getLanguage().getString("Global.Print"));
        reportButton.setMnemonic(Application.getLanguage().getMnemonic("Global.Print"));
        reportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reportButton_actionPerformed();
            }
        });
        JButton saveButton = new JButton(Application.getLanguage().getString("Global.SaveAs"));
        saveButton.setMnemonic(Application.getLanguage().getMnemonic("Global.SaveAs"));
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton_actionPerformed();
            }
        });
        // Save comes before Print; getStandardCommandRow appends Close, so the row reads Save,
        // Print, Close.
        List buttons = new ArrayList();
        buttons.add(saveButton);
        buttons.add(reportButton);
        this.toolBar = getStandardCommandRow(buttons);
        toolBar.setFloatable(false);
    }

    public final void showDialog(boolean isResizable, boolean isCentered) {
        setResizable(isResizable);
        // The Escape binding and the closing listener are added on each call, before the content
        // is built.
        addCancelByEscapeKey();
        
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               dispose(); // release resources
            }
        });
        JPanel standardLayout = new JPanel();
        standardLayout.setLayout(new BoxLayout(standardLayout, BoxLayout.Y_AXIS));
        standardLayout.setBorder(FewsDialogUtil.getStandardBorder()); // Add a border around everything
        JComponent component = getGUI();
        if (component != null) {
            FewsDialogUtil.alignAllX(component, FewsDialogUtil.AlignX.LEFT);
            standardLayout.add(component);
        }
        JToolBar commandRow = getCommandRow();
        if (commandRow != null) {
            standardLayout.add(commandRow);
        }
        // Add a (Swing-mode) status bar at the bottom of the dialog if necessary
        JComponent statusBar = getStatusBar();
        if (statusBar != null) {
            FewsDialogUtil.alignAllX(statusBar, FewsDialogUtil.AlignX.LEFT);
            standardLayout.add(statusBar);
        }
        getContentPane().add(standardLayout);
        // getDefaultButton returns null here, so the Close button made default by
        // getStandardCommandRow stays default unless a subclass overrides it.
        if (getDefaultButton() != null) {
            getRootPane().setDefaultButton(getDefaultButton());
        }
        // The centered path leaves packing and showing to FewsDialogUtil.centerAndShow; otherwise
        // pack sizes the dialog from the preferred sizes set in getGUI.
        if (isCentered) {
            FewsDialogUtil.centerAndShow(this);
        } else {
            pack();
            show();
        }
    }

    /**
     * Binds Escape on the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it disposes the
     * dialog whichever child has focus; the shared key string links the input map entry to the
     * action map entry.
     */
    private void addCancelByEscapeKey() {
        //Make the Escape key equivalent to cancel.
        String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
        int noModifiers = 0;
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, noModifiers, false);
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(escapeKey, CANCEL_ACTION_KEY);
        AbstractAction cancelAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        };
        getRootPane().getActionMap().put(CANCEL_ACTION_KEY, cancelAction);
    }

    /**
     * Unlike showDialog, this ignores the toolbar field and the status bar and adds a new row with
     * Close only. setDefaultLookAndFeelDecorated is a static setting that affects frames created
     * afterwards.
     */
    public final void showStandardDialog(boolean isResizable, boolean isCentered) {
        setResizable(isResizable);  // put this before we do something else
        addCancelByEscapeKey();
        addWindowListener(new WindowAdapter() {
             public void windowClosing(WindowEvent e) {
                dispose(); // release resources
             }
        });
        JFrame.setDefaultLookAndFeelDecorated(true);
        JPanel standardLayout = new JPanel();
        standardLayout.setLayout(new BoxLayout(standardLayout, BoxLayout.Y_AXIS));
        standardLayout.setBorder(FewsDialogUtil.getStandardBorder()); // Add a border around everything
        JComponent component = getGUI();

        if(component != null){
            FewsDialogUtil.alignAllX(component, FewsDialogUtil.AlignX.LEFT);
            standardLayout.add(component);
        }

        standardLayout.add(getStandardCommandRow(null));
        getContentPane().add(standardLayout);
        if (getDefaultButton() != null) {
            getRootPane().setDefaultButton(getDefaultButton());
        }
        if (isCentered) {
            FewsDialogUtil.centerAndShow(this);
        } else {
            pack();
            show();
        }
    }

    public final void showDialog() {
        showDialog(true, true);
    }

    public final void showStandardDialog() {
        showStandardDialog(true, true);
    }

    /**
     * Appends Close to the given list, so the caller's list is changed; a null list yields a row
     * with Close alone. Each call also makes this Close button the root pane default, so Enter
     * closes the dialog.
     */
    public JToolBar getStandardCommandRow(List buttons) {
        JButton close = new JButton(Application.getLanguage().getString("Global.Close"));
        close.setMnemonic(Application.getLanguage().getMnemonic("Global.Close"));
        close.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent event) {
                dispose();
            }
        });
        // Set Close to default
        getRootPane().setDefaultButton(close);
        // create standard command row
        if(buttons==null){
            buttons = new ArrayList(); // create empty
        }
        buttons.add(close);
        return FewsDialogUtil.getStandardCommandRow(buttons);
    }

    /**
     * Creates a new editor and scroll pane on every call and replaces jScrollPanel, so only the
     * most recently built view is referenced.
     */
    public JComponent getGUI() {
        JPanel contentPanel = new JPanel(new BorderLayout());
        JLabel infoLabel = new JLabel(infoLabelString);
        jScrollPanel = new JScrollPane();
        jScrollPanel.setBorder(null);
        jScrollPanel.setAutoscrolls(true);
        JEditorPane editorPane = new JEditorPane();
        editorPane.setEditable(false);
        if (textFont != null) {
            editorPane.setFont(textFont);
        }
        if (url != null) {
            try {
                editorPane.setPage(url);
            } catch (IOException e) {
                // On a load failure a message is printed and the editor stays empty, but the
                // 1000x700 size is still applied.
                System.err.println(Application.getLanguage().getString("FewsInfoDialog.2") + url);
            }
            contentPanel.setMinimumSize(new Dimension(1000, 700));
            contentPanel.setPreferredSize(new Dimension(1000, 700));
        } else {
            editorPane.setText(infoTextAreaString);
            contentPanel.setMinimumSize(new Dimension(600, 350));
            contentPanel.setPreferredSize(new Dimension(600, 350));
        }
       		editorPane.setVisible(true);
       		// Without an explicit font the editor takes the label's font, so body and label match.
       		if (textFont == null)
       			editorPane.setFont(infoLabel.getFont());
        editorPane.show();
        // A null label string leaves the north area empty, which is how setInfoLabel(null) hides
        // the label.
        if(infoLabelString != null){
            contentPanel.add(infoLabel, BorderLayout.NORTH);
        }
        jScrollPanel.getViewport().add(editorPane, null);
        contentPanel.add(jScrollPanel, BorderLayout.CENTER);
        return contentPanel;
    }

    public JComponent getStatusBar() {
        return null; // default no status bar
    }

    public ActionListener createHelpTopicListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            }
        };
    }

    public JToolBar getCommandRow() {
        return toolBar;
    }

    public JButton getDefaultButton() {
        return null; // no default button
    }

    /**
     * Stores str exactly as given, without the prefix the one-argument overload adds; null hides
     * the label.
     */
    public void setInfoLabel(boolean bStr, String str) {
        infoLabelString = str;
    }

    public void setInfoLabel(String str) {
        if (str == null) {
            infoLabelString = null;
        } else {
            // A non-null label is shown after the language string "FewsInfoDialog.3".
            infoLabelString = Application.getLanguage().getString("FewsInfoDialog.3") + str;
        }
    }

    public void setInfoText(String str) {
        infoTextAreaString = str;
    }

    public void setTextFont( Font font ) {
        textFont = font;
    }

    /**
     * The URL text is the language string "FewsInfoDialog.4" followed by the file's absolute path.
     * If building it fails, the message shows urlString, which is still null when file was null,
     * and url keeps its previous value.
     */
    public void setInfoURL(File file) {
        String urlString = null;
        try {
            urlString = Application.getLanguage().getString("FewsInfoDialog.4") + file.getAbsolutePath();
            url = new URL(urlString);
        } catch (Exception e) {
            System.err.println(Application.getLanguage().getString("FewsInfoDialog.5") + urlString);
        }
    }

    /**
     * The same Properties object is passed to every print job started from this dialog.
     */
    private Properties printProperties = new Properties();

    private void reportButton_actionPerformed() {
        // The job is titled with the label string; getPrintJob returns null when the user cancels,
        // and then nothing is printed.
        PrintJob pjob = getToolkit().getPrintJob(javax.swing.JOptionPane.getFrameForComponent(App.getMainWindow()),
                infoLabelString,
                printProperties);
        if (pjob != null) {
            Graphics pg = pjob.getGraphics();
            if (pg != null) {
                printLongString(pjob, pg, infoTextAreaString);
            }
            // end is called even when no Graphics was obtained, so the job is always finished.
            pjob.end();
        }
    }

    private void saveButton_actionPerformed() {
        JFileChooser fc = new JFileChooser();
        // Label text with a colon after its first character becomes a file name: "Info: x" turns
        // into "Info x.txt". A label without such a colon is used as is with no extension, and a
        // null label gives an empty name.
        String filename = infoLabelString;
        //Check whether it's a filename
        if (infoLabelString == null) {
            filename = "";
        } else if (infoLabelString.indexOf(':') > 0) {
            filename = TextUtils.replaceAll(infoLabelString, ":", "") + ".txt";  // replace the ':' by ""
        }
        fc.setSelectedFile(new File(filename));

        int returnVal = fc.showSaveDialog(this);

        // 0 is JFileChooser.APPROVE_OPTION; cancel or error skips saving.
        if (returnVal == 0) { //File selected
            File file = fc.getSelectedFile();
            try {
                if (file.exists()) {
                    file.delete();
                }
                PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file)));
                try {
                    printWriter.println(infoTextAreaString);
                } finally {
                    printWriter.close();
                }
                // PrintWriter does not throw on write errors, so checkError after close detects
                // them and turns them into an IOException carrying the path, which the shared
                // error dialog then shows.
                if (printWriter.checkError()) {
                    throw new IOException(file.getPath());
                }
            } catch (IOException e) {
                javax.swing.JOptionPane.showMessageDialog(this, e.getLocalizedMessage(),
                        Application.getLanguage().getString("Global.SaveAs"),
                        javax.swing.JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private int margin = 72;  // one inch top margin

    /**
     * Prints text line by line in 10-point Helvetica. With a 792-point page and margin 72,
     * pageHeight is 720; at a font height of 12 the first page, starting at 72, holds (720-72)/12
     * = 54 lines and later pages, starting at 0, hold 60.
     */
    private void printLongString(PrintJob pjob, Graphics pg, String text) {
        int pageNum = 1;
        int linesForThisPage = 0;
        int linesForThisJob = 0;
        if (!(pg instanceof PrintGraphics)) {
            // Raised before the try block, so this exception is not caught by the handlers below.
            throw new IllegalArgumentException(Application.getLanguage().getString("FewsInfoDialog.6"));
        }
        int pageHeight = pjob.getPageDimension().height - margin;
        Font helv = new Font("Helvetica", Font.PLAIN, 10);
        pg.setFont(helv);
        FontMetrics fm = pg.getFontMetrics(helv);
        int fontHeight = fm.getHeight();
        int fontDescent = fm.getDescent();
        int curHeight = margin;
        try {
            LineNumberReader reader = new LineNumberReader(new StringReader(text));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (curHeight + fontHeight > pageHeight) { // No room for the line, so advance to next page
                        // A line that does not fit on a page with nothing on it yet ends printing,
                        // rather than emitting empty pages, e.g. when pageHeight is smaller than
                        // fontHeight.
                        if (linesForThisPage == 0) {  /* Remove this if block if you want to allow blank pages */
                            break;
                        }
                        pageNum++;
                        linesForThisPage = 0;
                        pg.dispose();
                        pg = pjob.getGraphics();
                        if (pg != null) {
                            pg.setFont(helv);
                        }
                        // Only the first page is offset by the top margin; continuation pages
                        // start at the top edge.
                        curHeight = 0;
                    }
                    curHeight += fontHeight;
                    // When the next page's Graphics is null, nothing is drawn and the counters
                    // stay unchanged, but curHeight still advances.
                    if (pg != null) {
                        // The baseline is placed a descent above curHeight so descenders stay
                        // within the line's slot; x equals margin, giving a left margin as wide as
                        // the top one.
                        pg.drawString(line, margin, curHeight - fontDescent);
                        linesForThisPage++;
                        linesForThisJob++;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (EOFException eof) {
            /* Can never happen in a StringReader */
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Disposes the Graphics of the last page, which the loop does not dispose itself.
            if (pg != null) {
                pg.dispose();
            }
        }
    }
}
