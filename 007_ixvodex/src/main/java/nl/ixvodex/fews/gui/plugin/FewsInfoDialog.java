/*
 * Shows a dialog that displays a block of text, an HTML fragment, a Swing Document or a page
 * loaded from a file URL in a read-only editor pane, with Save As, Print and Close buttons. Each
 * constructor builds the Save As/Print/Close tool bar at once, but the editor pane is created by
 * getGUI, which both show methods call, so the setters for content type, label, font, text,
 * document and URL keep their values in fields until then. In plain-text mode getGUI moves the
 * stored text or document into the pane and clears those fields, after which Print and Save As
 * read the pane. In HTML mode the raw string stays in its field and is what gets printed or saved.
 * Printing paginates the text line by line through the AWT PrintJob API, and saving writes either
 * the string or the pane's document to a chosen file.
 */
package nl.ixvodex.fews.gui.plugin;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.Document;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.desktop.DesktopUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TextComponentFindAction;

/**
 * GUI implementation to display a dialog with a label, a text-area and
 * close/print/save command buttons.
 */
@SuppressWarnings("deprecation")
public class FewsInfoDialog extends JDialog {
    private static final Logger log = LogManager.getLogger();
 
    public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
    public static final String CONTENT_TYPE_TEXT_HTML = "text/html";

    /**
     * Read by getGUI to choose between HTML rendering with clickable links and plain text;
     * changing it after getGUI has run does not alter the existing pane.
     */
    private String contentType = CONTENT_TYPE_TEXT_PLAIN;

    private JScrollPane jScrollPanel;
    private Font textFont = null;
    private String infoLabelString = null;
    /**
     * Default text shown when nothing else is set; in plain mode getGUI sets it to null once it is
     * in the pane, and Print and Save As then fall back to the pane's content.
     */
    private String infoTextAreaString = Messages.getGlobal().getString("FewsInfoDialog.1"); //$NON-NLS-1$
    /**
     * Held only until getGUI installs it; each of setInfoText and setInfoDocument clears the
     * other's pending value.
     */
    private Document infoDocument = null;
    private JToolBar jToolBar;
    /**
     * The same Properties instance is passed to every print request made from this dialog.
     */
    private Properties printProperties = new Properties();
    /**
     * When set, getGUI loads this page instead of the stored text or document.
     */
    private URL url = null;
    private JEditorPane editorPane;
    /**
     * Left offset of printed lines, top offset of the first page, and the amount taken off the
     * page height to get the last usable line position.
     */
    private int margin = 72;

    /**
     * Reacts only to clicked links, not to hover enter or exit, and tries the platform Desktop
     * browser first, then DesktopUtils.openFile on Linux or the rundll32 URL handler elsewhere;
     * only a failure of the rundll32 route is logged.
     */
    private static void hyperlinkListener(HyperlinkEvent event) {
        if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;

        URL url = event.getURL();
        if (url == null) return;

        try { // try to browse via default GUI browser
            Desktop.getDesktop().browse(url.toURI());
        } catch (Exception e) {
            if (SystemUtils.IS_LINUX) {
               DesktopUtils.openFile(url);
            } else {
               try {
                  Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url.toString());
               } catch (Exception e1) {
                    log.error("Cannotlaunch browser to open " + url.toString() +" " +e1.getMessage());
               }
            }
        }
    }

    /**
     * Constructs a FewsInfoDialog owned by a JFrame.
     *
     * @param owner
     * @param title
     * @param modal
     */
    public FewsInfoDialog(JFrame owner, String title, boolean modal) {
        super(owner, title, modal);
        jbInit();
    }

    /**
     * Constructs a FewsInfoDialog sided and possibly modal to an owning JDialog. This JDialog is kept on top of its
     * owning JDialog until it is closed.
     *
     * @param owner JDialog
     * @param title String
     * @param modal boolean
     */
    public FewsInfoDialog(JDialog owner, String title, boolean modal) {
        super(owner, title, modal);
        jbInit();
    }

    /**
     * Construct a modeless Dialog sided to any AWT-Window. The modal argument is ignored.
     * Without an owner the FEWS icons are used.
     *
     * @param owner Window the owning AWT-component.
     * @param title String
     * @param modal boolean
     */
    public FewsInfoDialog(Window owner, String title, boolean modal) {
        super(owner, title, Dialog.ModalityType.MODELESS);
        if (owner == null) setIconImages(FewsIcons.FEWS_ICONS);
        jbInit();
    }

    public void setContentType(String contentType) {
        // Only the two constants are accepted; a null argument fails with a NullPointerException
        // from equals rather than the IllegalArgumentException. Call this before showing the
        // dialog, since getGUI reads it.
        if (!contentType.equals(CONTENT_TYPE_TEXT_PLAIN) && !contentType.equals(CONTENT_TYPE_TEXT_HTML)) {
            throw new IllegalArgumentException("contentType != CONTENT_TYPE_TEXT or contentType != CONTENT_TYPE_TEXT_HTML");  //$NON-NLS-1$
        }
        this.contentType = contentType;
    }
    /**
    * Create GUI.
     * Note: overriding this does not work, because method is used before sub-class is constructed.
     */
    private void jbInit() {
        // Checked exceptions from building the tool bar or packing are rethrown unchecked, so the
        // constructors need no throws clause.
        try {
            jbInitToolBar();
            pack();
        }
        catch (Exception exception) {
            throw new RuntimeException(exception);
        }
        // Centering comes after pack so the dialog's size is known when its position relative to
        // the owner is computed.
        WindowUtils.centerToOwner(this);
    }


    private void jbInitToolBar() {
        JButton printButton = new JButton(Messages.getGlobal().getString("Global.Print"));
        printButton.setMnemonic(Messages.getGlobal().getMnemonic("Global.Print"));
        printButton.addActionListener(new ActionListenerDecorator(this::reportButton_actionPerformed));
        JButton saveToFileButton = new JButton(Messages.getGlobal().getString("Global.SaveAs"));
        saveToFileButton.setMnemonic(Messages.getGlobal().getMnemonic("Global.SaveAs"));
        saveToFileButton.addActionListener(new ActionListenerDecorator(this::saveButton_actionPerformed));
        // Save As and Print end up before Close because getStandardCommandRow appends Close to
        // this list.
        List list = new ArrayList();
        list.add(saveToFileButton);
        list.add(printButton);
        // Kept in a field and returned by getCommandRow, so showDialog places this row under the
        // text.
        jToolBar = getStandardCommandRow(list);
        jToolBar.setFloatable(false);
    }

    public final void showDialog(boolean resizable, boolean centerScreen, boolean fullScreen) {
        setResizable(resizable);
        // Escape, the window close box and the Close button each dispose the dialog.
        addCancelByEscapeKey();
        addWindowListener(new WindowClosingAdapter(e -> dispose()));
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(FewsDialogUtil.getStandardBorder());

        // getGUI creates the editor pane here, so values stored by the setters before this point
        // take effect now.
        JComponent gui = getGUI();
        if (gui != null) {
            FewsDialogUtil.alignAllX(gui, FewsDialogUtil.AlignX.LEFT);
            panel.add(gui);
        }

        JToolBar commandRow = getCommandRow();
        if (commandRow != null) {
            panel.add(commandRow);
        }

        // getStatusBar and getDefaultButton always return null, so these branches add nothing and
        // the Close button set by getStandardCommandRow remains the default button.
        JComponent statusBar = FewsInfoDialog.getStatusBar();
        if (statusBar != null) {
            FewsDialogUtil.alignAllX(statusBar, FewsDialogUtil.AlignX.LEFT);
            panel.add(FewsInfoDialog.getStatusBar());
        }

        getContentPane().add(panel);

        if (FewsInfoDialog.getDefaultButton() != null) {
            getRootPane().setDefaultButton(FewsInfoDialog.getDefaultButton());
        }

        // Full screen takes precedence over centerScreen and fills the rectangle WindowUtils
        // reports as the work area of the window containing the parent.
        if (fullScreen) {
            Window mainWindow = WindowUtils.getContainingWindow(getParent());
            Rectangle workArea = WindowUtils.getWorkArea(mainWindow);
            setLocation(workArea.getLocation());
            setSize(workArea.getSize());
            show();
        }
        else if (centerScreen) {
            FewsDialogUtil.centerAndShow(this);
        }
        else {
            // pack sizes the dialog to the panel's preferred size: 600x350 for text or 1000x700
            // for a URL, plus the label, border and buttons.
            pack();
            show();
        }
    }

    private void addCancelByEscapeKey() {
        String cancelActionKey = "CANCEL_ACTION_KEY"; //$NON-NLS-1$
        KeyStroke cancelKeystroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(cancelKeystroke, cancelActionKey);
        getRootPane().getActionMap().put(cancelActionKey, new ActionAdapter(e -> dispose()));
    }

    /**
     * Like showDialog but without full-screen mode, and with a new row holding only a Close button
     * instead of the Save As/Print row built in the constructor.
     */
    public final void showStandardDialog(boolean resizable, boolean centerScreen) {
        setResizable(resizable);
        addCancelByEscapeKey();
        addWindowListener(new WindowClosingAdapter(e -> dispose()));
        
        // This static setting applies to JFrames created afterwards, not to this existing dialog.
        JFrame.setDefaultLookAndFeelDecorated(true);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(FewsDialogUtil.getStandardBorder());
        JComponent gui = getGUI();
        if (gui != null) {
            FewsDialogUtil.alignAllX(gui, FewsDialogUtil.AlignX.LEFT);
            panel.add(gui);
        }
        // Building this row makes its Close button the root pane's default, replacing the one set
        // in the constructor.
        JToolBar rowItem1 = getStandardCommandRow(null);
        panel.add(rowItem1);
        getContentPane().add(panel);

        if (FewsInfoDialog.getDefaultButton() != null)  {
            getRootPane().setDefaultButton(FewsInfoDialog.getDefaultButton());
        }

        if (centerScreen) {
            FewsDialogUtil.centerAndShow(this);
        }
        else {
            pack();
            show();
        }
    }

    public final void showDialog() {
        showDialog(true, true, false);
    }

    public final void showStandardDialog() {
        showStandardDialog(true, true);
    }

    /**
     * Creates the command row with the given buttons followed by a close button.
     * @param extraButtons List
     * @return JToolBar
     */
    public JToolBar getStandardCommandRow(List extraButtons) {
        // The given list is changed in place, with Close appended last, so a caller's list grows
        // on every call; null gives a row with only Close.
        JButton closeButton = new JButton(Messages.getGlobal().getString("Global.Close"));
        closeButton.setMnemonic(Messages.getGlobal().getMnemonic("Global.Close"));
        closeButton.addActionListener(e -> dispose());
        // Enter therefore triggers Close unless a later call sets another default button.
        getRootPane().setDefaultButton(closeButton);

        if (extraButtons == null) extraButtons = new ArrayList();
        extraButtons.add(closeButton);

        return FewsDialogUtil.getStandardCommandRow(extraButtons);
    }

    public JComponent getGUI() {
        JPanel panel = new JPanel(new BorderLayout());

        // Each call creates a new scroll pane and editor pane and replaces the fields, so later
        // setInfoText and setInfoDocument calls go to the newest pane.
        this.jScrollPanel = new JScrollPane();
        jScrollPanel.setBorder(null);
        jScrollPanel.setAutoscrolls(true);
        this.editorPane = new JEditorPane();
        editorPane.setEditable(false);
        if(textFont != null) editorPane.setFont(textFont);

        // if url is defined, try to read its content prior to the text
        if (url != null) {
            try {
                // A failed load only prints to standard error and leaves the pane empty, still at
                // the larger 1000x700 size.
                editorPane.setPage(url);
            } catch (IOException e) {
                System.err.println ( Messages.getGlobal().getString("FewsInfoDialog.2")+url ); //$NON-NLS-1$
            }
            panel.setMinimumSize(new Dimension(1000,700));
            panel.setPreferredSize(new Dimension(1000,700));
        }
        else {
            // Typing in the pane starts an incremental find; this listener is added for stored
            // content only, not for loaded URL pages.
            editorPane.addKeyListener(new IncrementalSearchKeyListener(new TextComponentFindAction(true)));
            if (contentType.equals(CONTENT_TYPE_TEXT_HTML)) {
                editorPane.setContentType(CONTENT_TYPE_TEXT_HTML);
                // The font tag uses the pane's current font name (textFont if set, otherwise the
                // pane default); for example, a font named Dialog gives <font face='Dialog'
                // size='3'>.
                String fontStart = getHtmlFont(editorPane.getFont());
                // The raw string stays in infoTextAreaString here, so Print and Save As use it
                // rather than the rendered HTML.
                editorPane.setText("<html> " + fontStart + DesktopUtils.createAnchorText(infoTextAreaString) + "</font></html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                editorPane.addHyperlinkListener(FewsInfoDialog::hyperlinkListener);
            }
            else {
                if (infoDocument == null) {
                    // A stored document is used only when setInfoDocument was the last of the two
                    // setters called, because each setter clears the other field.
                    editorPane.setText(infoTextAreaString);
                } else {
                    editorPane.setDocument(infoDocument);
                }
                // Clearing both fields hands the content over to the pane; from now on Print and
                // Save As read editorPane.
                infoTextAreaString = null;
                infoDocument = null;
            }

            editorPane.setCaretPosition(0);
            panel.setMinimumSize(new Dimension(600,350));
            panel.setPreferredSize(new Dimension(600,350));
        }

        JLabel label = new JLabel();
        // With no explicit font, the pane takes the look-and-feel font of a JLabel, matching the
        // label row above.
        if (textFont == null) editorPane.setFont(label.getFont());

        editorPane.setVisible(true);
        if (infoLabelString != null) {
            label.setText(infoLabelString);
            panel.add(label, BorderLayout.NORTH);
        }
        jScrollPanel.getViewport().add(editorPane, null);
        panel.add(jScrollPanel, BorderLayout.CENTER);

        return panel;
    }


    private static String getHtmlFont(Font font) {
        StringBuffer buf = new StringBuffer("<font face='");
        buf.append(font.getName());
        buf.append("' size='3'>");
        return buf.toString();
    }

    public static JComponent getStatusBar() {
        return null;
    }

    public static ActionListener createHelpTopicListener() {
        return new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
            }
        };
    }

    public JToolBar getCommandRow() {
        return jToolBar;
    }

    public static JButton getDefaultButton() {
        return null;
    }

    /**
     * Null is rejected; getGUI shows the label above the text, and Print uses it as the job name.
     */
    public void setInfoLabel(String label) {
        if (label == null) throw new IllegalArgumentException("label == null");  //$NON-NLS-1$
        this.infoLabelString = label;
    }

    public void setInfoText(String text) {
        // Before the pane exists the text is stored for getGUI; afterwards it replaces the pane's
        // content directly. Either way a pending document is dropped.
        if (editorPane == null) {
            infoTextAreaString = text;
            infoDocument = null;
        }
        else {
            editorPane.setText(text);
            infoDocument = null;
        }
    }

    public void setInfoDocument(Document document) {
        if (editorPane == null) {
            infoTextAreaString = null;
            infoDocument = document;
        }
        else {
            editorPane.setDocument(document);
            // Moves the caret to the last character, for example to 99 for a 100-character
            // document; max keeps an empty document at 0.
            editorPane.setCaretPosition(Math.max(0, document.getLength() - 1));
            infoDocument = null;
        }
    }

    public void setTextFont(Font textFont) {
        this.textFont = textFont;
    }

    /**
     * The URL is the message FewsInfoDialog.4 followed by the absolute path; if building it fails,
     * an error is printed and any earlier url is kept. getGUI reads the url, so call this before
     * showing.
     */
    public void setInfoURL(File inputFile) {
        String textURL = null;
        try {
          textURL = Messages.getGlobal().getString("FewsInfoDialog.4")+inputFile.getAbsolutePath(); //$NON-NLS-1$
          url = new URL(textURL);
        } catch (Exception e) {
          System.err.println( Messages.getGlobal().getString("FewsInfoDialog.5")+textURL ); //$NON-NLS-1$
        }
    }

    private void reportButton_actionPerformed(ActionEvent actionEvent) {
        String jobName = (infoLabelString == null) ? "Fews Info": infoLabelString; //$NON-NLS-1$
        PrintJob printJob = null;

        try {
            // The print dialog is owned by the application main window; if the user cancels,
            // getPrintJob returns null and nothing is printed.
            printJob = getToolkit().getPrintJob(App.getMainWindow(), jobName, printProperties);
        } catch (Exception e) {
            System.err.println(String.format("Error printing job %s: %s", jobName, e.getMessage()));
        }

        if (printJob != null) {
            Graphics graphics = printJob.getGraphics();

            if (graphics != null) {
                // The stored string is printed while it is still set, otherwise the pane's text.
                printLongString(printJob, graphics, (infoTextAreaString != null) ? infoTextAreaString : editorPane.getText());
                graphics.dispose();
            }
            printJob.end();
        }
    }

    private void saveButton_actionPerformed(ActionEvent actionEvent) {
        JFileChooser fileChooser = new JFileChooser();
        // Cancelling the chooser writes nothing.
        if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
        File file = fileChooser.getSelectedFile();
        try {
            // The stored string goes through FileUtils.writeText; otherwise the document is copied
            // in 1024-character slices, so a length of 2500 gives slices at 0, 1024 and 2048, the
            // last 452 characters long.
            if (infoTextAreaString != null)   FileUtils.writeText(file, infoTextAreaString);
            else {
                Document doc = editorPane.getDocument();
                // Without a charset the writer uses the platform default encoding;
                // try-with-resources closes the stream even when getText throws.
                try (OutputStreamWriter out = new OutputStreamWriter(FileUtils.newOutputStream(file))) {
                    int len = doc.getLength();
                    for (int i = 0; i < len; i += 1024) {
                        IOUtils.writeText(out, doc.getText(i, Math.min(1024, len - i)));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a BadLocationException from getText, is shown in a message
            // box instead of being thrown.
            JOptionPane.showMessageDialog(this, e.getMessage());
        }
    }

    private void printLongString(PrintJob pJob, Graphics graphics, String longString) {
        int pageCount = 1;
        int inPageOffset = 0;
        int totalOffset = 0;

        // Only printer graphics are accepted, so an on-screen Graphics is rejected.
        if (!(graphics instanceof PrintGraphics)) throw new IllegalArgumentException(Messages.getGlobal().getString("FewsInfoDialog.6"));  //$NON-NLS-1$

        java.awt.Dimension dim = pJob.getPageDimension();
        // maxWidth is a vertical limit, the page height minus the margin, and currentWidth is the
        // y position of the bottom of the last line drawn.
        int maxWidth = dim.height - margin;
        // Printing always uses a scaled 10-point Helvetica, whatever font the dialog shows.
        Font font = SwingUtils.getScaledFont(new Font("Helvetica", Font.PLAIN, 10));  //$NON-NLS-1$
        graphics.setFont(font);
        FontMetrics fontMetrics = graphics.getFontMetrics(font);
        int fontHeight = fontMetrics.getHeight();
        int fontDescent = fontMetrics.getDescent();

        // start position of first line is one font-height below starting margin.
        int currentWidth = margin;
        try {
            LineNumberReader lineNumberReader = new LineNumberReader(new StringReader(longString));
            try {
                String currentLine;

                while((currentLine = lineNumberReader.readLine()) != null) {
                    // A new page starts when the next line's bottom would pass maxWidth. For a
                    // page 792 high, a margin of 72 and a font 12 high, maxWidth is 720, so the
                    // first page holds 54 lines (bottoms 84 to 720) and each later page, starting
                    // at 0, holds 60.
                    if((currentWidth + fontHeight) > maxWidth) {
                        if (inPageOffset == 0) // nothing fits on an empty page, stop instead of looping endlessly
                            break;
                        pageCount++;
                        inPageOffset = 0;
                        graphics.dispose();
                        graphics = pJob.getGraphics();
                        if (graphics != null)
                            graphics.setFont(font);
                        // Later pages start at 0, so only the first page has a top margin; if
                        // getGraphics returns null, lines are skipped but the position still
                        // advances.
                        currentWidth = 0;
                    }

                    currentWidth += fontHeight;
                    if (graphics != null) {
                        // The baseline sits fontDescent above the line's bottom so descenders stay
                        // in their slot; lines all start at the left margin and are not wrapped.
                        graphics.drawString(currentLine, margin, currentWidth - fontDescent);
                        inPageOffset += 1;
                        totalOffset += 1;
                    }
                }
            } finally {
                // Closes the reader even when drawing throws.
                lineNumberReader.close();
            }

        } catch (EOFException ignored) {
        } catch (ThreadDeath | Interruption e) {
            // ThreadDeath and Interruption propagate to the caller; any other error is printed and
            // the pages drawn so far are kept.
            throw e;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
