/*
 * Shows read-only content in a dialog, in a non-editable editor pane above a Save As, Print and
 * Close row. The content is a page from a URL, HTML text whose links open in the browser, or plain
 * text or a Document. Setters called before showDialog only store the content in fields;
 * showDialog calls getGUI, which builds the pane and moves that content into it. From then on
 * setInfoText and setInfoDocument write straight into the pane. Print spreads the text over pages
 * and Save As writes it to a file.
 */
package nl.ixvodex.fews.gui.plugin;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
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
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.libx.desktop.DesktopUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.FastFileChooser;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.swing.WindowClosingAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TextComponentFindAction;

/**
 * A dialog for displaying read only information.
 */
@SuppressWarnings("serial")
public class FewsInfoDialog extends JDisposableDialog {
	private static final Logger log = LogManager.getLogger();

	public static final String CONTENT_TYPE_TEXT_PLAIN = "text/plain";
	public static final String CONTENT_TYPE_TEXT_HTML = "text/html";
	private String contentType = CONTENT_TYPE_TEXT_PLAIN;

	private Font textFont = null; //Use default values
	private String infoLabelString = null;
	/**
	 * Placeholder shown when nothing else is supplied. Plain-text loading in getGUI clears it, but
	 * the HTML and URL paths leave it set, and saveButton_actionPerformed writes this string
	 * instead of the pane whenever it is non-null.
	 */
	private String infoTextAreaString = Messages.get("FewsInfoDialog.1");
	private Document infoDocument = null;
	private URL url = null;
	private JScrollPane jScrollPanel = null;
	private JToolBar toolBar;
	/**
	 * Passed to every getPrintJob call, so settings the toolkit records in it carry over to the
	 * next print.
	 */
	private final Properties printProperties = new Properties();
	private JEditorPane editorPane = null;

	/**
	 * Only activated links with a resolvable URL are handled. If desktop browsing fails, Linux
	 * falls back to DesktopUtils.openFile and other systems to the rundll32 URL handler; a failure
	 * there is only logged.
	 */
	private static void hyperlinkListener(HyperlinkEvent event) {
		if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED) return;
		URL url = event.getURL();
		if (url == null) return;
		try {
			SwingUtils.browse(url.toURI());
		} catch (Exception e) {
			if (SystemUtils.IS_LINUX)
				DesktopUtils.openFile(url);
			else
				try {
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
				} catch (Exception e1) {
					log.error("Cannot launch browser to open " + url + " " + e1.getMessage());
				}
		}
	}

	/**
	 * Constructor for parent type JFrame.
	 */
	public FewsInfoDialog(JFrame parent, String title, boolean modal) {
		super(parent, title, modal);
		jbInit();
	}

	/**
	 * Constructor for parent type JDialog.
	 */
	public FewsInfoDialog(JDialog parent, String title, boolean modal) {
		super(parent, title, modal);
		jbInit();
	}

	/**
	 * Constructor for parent type Window.
	 */
	public FewsInfoDialog(Window parent, String title, boolean modal) {
		super(parent, title, Dialog.ModalityType.MODELESS);
		// Without an owner the dialog has no window to take its icons from, so the application
		// icons are set directly.
		if (parent == null) {
			setIconImages(FewsIcons.getFewsIcons());
		}
		jbInit();
	}

	/**
	 * Set the content type to be used for the information window. Only
	 * text/plain and text/html are supported. All hyperlinks will be
	 * opened in the browser.
	 *
	 * @param contentType either CONTENT_TYPE_TEXT_PLAIN or CONTENT_TYPE_TEXT_HTML
	 */
	public void setContentType(String contentType) {
		// Any other value is rejected, and null fails on equals. getGUI reads the type once, so
		// call this before showDialog.
		if (!contentType.equals(CONTENT_TYPE_TEXT_PLAIN) && !contentType.equals(CONTENT_TYPE_TEXT_HTML)) {
			throw new IllegalArgumentException("contentType != CONTENT_TYPE_TEXT or contentType != CONTENT_TYPE_TEXT_HTML");
		}
		this.contentType = contentType;
	}

	/**
	 * Failures are rethrown unchecked so the constructors declare nothing; pack runs first so
	 * centerToOwner uses the real size.
	 */
	private void jbInit() {
		try {
			jbInitToolBar();
			pack();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		//Center the dialog on its owner.
		WindowUtils.centerToOwner(this);
	}

	/**
	 * getStandardCommandRow appends Close after these two, so the row reads Save As, Print, Close,
	 * and Close becomes the default button.
	 */
	private void jbInitToolBar() {
		JButton printButton = MnemonicUtils.createButton(Messages.get("Global.Print"));
		printButton.addActionListener(new ActionListenerDecorator(this::reportButton_actionPerformed));

		JButton saveAsButton = MnemonicUtils.createButton(Messages.get("Global.SaveAs"));
		saveAsButton.addActionListener(new ActionListenerDecorator(this::saveButton_actionPerformed));

		List buttons = new ArrayList<>();
		buttons.add(saveAsButton);
		buttons.add(printButton);

		toolBar = getStandardCommandRow(buttons);
		toolBar.setFloatable(false);
	}

	/**
	 * Shows the dialog
	 */
	public final void showDialog(boolean resizable, boolean centre, boolean maximized) {
		// Builds the layout: getGUI content, the constructor's button row and an optional status
		// bar, stacked vertically. Escape and the close box both dispose. Maximized fills the work
		// area of the parent's containing window and takes precedence over centre; otherwise
		// centre picks FewsDialogUtil centering, else a plain pack.
		setResizable(resizable);

		addCancelByEscapeKey();
		addWindowListener(new WindowClosingAdapter(e -> dispose()));

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(FewsDialogUtil.getStandardBorder());

		JComponent gui = getGUI();
		if (gui != null) {
			FewsDialogUtil.alignAllX(gui, FewsDialogUtil.AlignX.LEFT);
			mainPanel.add(gui);
		}

		JToolBar commandRow = getCommandRow();
		if (commandRow != null) {
			mainPanel.add(commandRow);
		}

		JComponent statusBar = getStatusBar();
		if (statusBar != null) {
			FewsDialogUtil.alignAllX(statusBar, FewsDialogUtil.AlignX.LEFT);
			mainPanel.add(getStatusBar());
		}

		getContentPane().add(mainPanel);

		if (getDefaultButton() != null) {
			getRootPane().setDefaultButton(getDefaultButton());
		}

		if (maximized) {
			Rectangle workArea = WindowUtils.getWorkArea(WindowUtils.getContainingWindow(getParent()));
			setLocation(workArea.getLocation());
			setSize(workArea.getSize());
			show();
		} else if (centre) {
			FewsDialogUtil.centerAndShow(this);
		} else {
			pack();
			show();
		}

	}

	private void addCancelByEscapeKey() {
		final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
		int noModifiers = 0;
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStrokes.ESCAPE.getKeyStroke(),
				CANCEL_ACTION_KEY);
		getRootPane().getActionMap().put(CANCEL_ACTION_KEY, new ActionAdapter(e -> dispose()));
	}

	/**
	 * Shows the dialog
	 */
	public final void showDialog() {
		showDialog(true, true, false);
	}

	/**
	 * Appends Close to the list, creating it if null, and makes Close the root pane's default
	 * button so Enter closes the dialog.
	 */
	public JToolBar getStandardCommandRow(List<JButton> list) {
		JButton closeButton = MnemonicUtils.createButton(Messages.get("Global.Close"));
		closeButton.addActionListener(e -> dispose());
		getRootPane().setDefaultButton(closeButton);

		if (list == null) {
			list = new ArrayList<>();
		}

		list.add(closeButton);
		return FewsDialogUtil.getStandardCommandRow(list);
	}

	/**
	 * Builds a new editor pane from the stored state. A URL takes priority and sizes the content
	 * at 1000 by 700. Otherwise incremental search is attached and HTML or plain text is loaded at
	 * 600 by 350. Plain-text loading clears the stored text and document, so saving and printing
	 * then read the pane.
	 */
	public JComponent getGUI() {
		JPanel parent = new JPanel(new BorderLayout());

		jScrollPanel = new javax.swing.JScrollPane();
		jScrollPanel.setBorder(null);
		jScrollPanel.setAutoscrolls(true);

		editorPane = new JEditorPane();
		editorPane.setEditable(false);
		if (textFont != null)
			editorPane.setFont(textFont);

		if (url != null) {
			try {
				editorPane.setPage(url);
			} catch (IOException ioe) {
				System.err.println(Messages.get("FewsInfoDialog.2") + url);
			}
			parent.setMinimumSize(new Dimension(1000, 700));
			parent.setPreferredSize(new Dimension(1000, 700));
		} else {
			editorPane.addKeyListener(new IncrementalSearchKeyListener(new TextComponentFindAction(true)));

			if (contentType.equals(CONTENT_TYPE_TEXT_HTML)) {
				editorPane.setContentType(CONTENT_TYPE_TEXT_HTML);
				// The face comes from the pane's own font here, before the label font below is
				// applied.
				String fontFaceTag = getHtmlFont(editorPane.getFont());
				editorPane.setText("<html> " + fontFaceTag + DesktopUtils.createAnchorText(infoTextAreaString) + "</font></html>");
				editorPane.addHyperlinkListener(FewsInfoDialog::hyperlinkListener);
			} else {
				if(infoDocument==null)
					editorPane.setText(infoTextAreaString);
				else
					editorPane.setDocument(infoDocument);
				infoTextAreaString = null;
				infoDocument = null;
			}

			editorPane.setCaretPosition(0);

			parent.setMinimumSize(new Dimension(600, 350));
			parent.setPreferredSize(new Dimension(600, 350));
		}

		// The label supplies the default font when no textFont was set and also serves as the
		// optional heading.
		JLabel l = new JLabel();
		if (textFont == null)
			editorPane.setFont(l.getFont());
		editorPane.setVisible(true);

		if (infoLabelString != null) {
			l.setText(infoLabelString);
			parent.add(l, BorderLayout.NORTH);
		}

		jScrollPanel.getViewport().add(editorPane, null);
		parent.add(jScrollPanel, BorderLayout.CENTER);
		return parent;
	}

	private static String getHtmlFont(Font font) {
		return "<font face='" + font.getName() + "' size='3'>";
	}

	public static JComponent getStatusBar() {
		return null;
	}

	public static ActionListener createHelpTopicListener() {
		return e -> {
		};
	}

	public JToolBar getCommandRow() {
		return toolBar;
	}

	public static JButton getDefaultButton() {
		return null;
	}

	public void setInfoLabel(String s) {
		// Null is rejected. getGUI shows the label as a heading and printing uses it as the job
		// name.
		if (s == null) throw new IllegalArgumentException("label == null");
		infoLabelString = s;
	}

	public void setInfoText(final String text) {
		// Before getGUI runs the text is only stored; afterwards it replaces the pane content at
		// once. Either way a pending document is dropped, so the last of this and setInfoDocument
		// wins.
		if(editorPane==null) {
			infoTextAreaString = text;
			infoDocument = null;
		} else {
			editorPane.setText(text);
			infoTextAreaString = null;
			infoDocument = null;
		}
	}

	/**
	 * Before the pane exists selectedTime is ignored and getGUI puts the caret at 0. Example of
	 * the search: time 0 formats as 1970-01-01 00:00:00.000, the shorter tries are 1970-01-01
	 * 00:00:00 and 1970-01-01 00:00.
	 */
	public void setInfoDocument(final Document document, final long selectedTime) {
		if(editorPane==null) {
			infoTextAreaString = null;
			infoDocument = document;
		} else {
			editorPane.setDocument(document);
			// The stamp is 23 characters, in GMT. The caret search tries the full stamp, then 19
			// characters (no milliseconds), then 16 (no seconds), and finally the last character.
			// On an empty document that fallback is -1, so the caret is put at 0 instead.
			String selectedTimeString = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS", TimeZoneUtils.GMT, Locale.US, null).format(selectedTime);
			int position;
			try {
				String text = document.getText(0, document.getLength());
				position = text.indexOf(selectedTimeString);
				if(position==-1)
					position = text.indexOf(selectedTimeString.substring(0, selectedTimeString.length()-4));
				if(position==-1)
					position = text.indexOf(selectedTimeString.substring(0, selectedTimeString.length()-7));
				if(position==-1)
					position = document.getLength()-1;
			} catch (BadLocationException e) {
				position = document.getLength()-1;
			}
			editorPane.setCaretPosition(Math.max(position, 0));
			infoTextAreaString = null;
			infoDocument = null;
		}
	}

	public void setTextFont(Font textFont) {
		this.textFont = textFont;
	}

	/**
	 * The URL is a localized prefix plus the absolute path. On failure the error goes to standard
	 * error and url keeps its previous value. Call before showDialog.
	 */
	public void setInfoURL(File fileName) {
		String asbURLLabel = null;
		try {
			asbURLLabel = Messages.get("FewsInfoDialog.4") + fileName.getAbsolutePath();
			url = new URL(asbURLLabel);
		} catch (Exception e) {
			System.err.println(Messages.get("FewsInfoDialog.5") + asbURLLabel);
		}
	}

	/**
	 * If opening the job throws, for example when the main window is not a Frame, only standard
	 * error is written. The pane's text is printed when the pane exists, otherwise the stored
	 * string.
	 */
	private void reportButton_actionPerformed(ActionEvent e) {
		String jobName = infoLabelString == null ? "Fews Info" : infoLabelString;
		PrintJob printJob;
		try {
			printJob = getToolkit().getPrintJob((Frame) App.getMainWindow(), jobName, printProperties);
		} catch (Exception ex) {
			System.err.printf("Error printing job %s: %s%n", jobName, ex.getMessage());
			printJob = null;
		}
		if (printJob != null) {
			Graphics g = printJob.getGraphics();
			if (g != null) {
				printLongString(printJob, g, editorPane != null && editorPane.getText()!=null ? editorPane.getText() : infoTextAreaString);
			}
			printJob.end();
		}
	}

	/**
	 * Writes the stored string when it is non-null. Otherwise it writes the document in
	 * 1024-character chunks, in the platform default encoding: length 2500 gives 0 to 1024, 1024
	 * to 2048, 2048 to 2500. Failures appear in a message box.
	 */
	private void saveButton_actionPerformed(ActionEvent e) {
		// see if the text is being shown in the editor or in the textarea
		JFileChooser fc = new FastFileChooser();
		if(fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File file = fc.getSelectedFile();
		try {
			if(infoTextAreaString != null) {
				FileUtils.writeText(file, infoTextAreaString);
				return;
			}
			Document document = editorPane.getDocument();
			try (OutputStreamWriter writer = new OutputStreamWriter(FileUtils.newOutputStream(file))) {
				int length = document.getLength();
				for (int i = 0; i < length; i += 1024)
					IOUtils.writeText(writer, document.getText(i, Math.min(1024, length - i)));
			}
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage());
		}
	}

	private static final int margin = 72;

	/**
	 * Starts a new page graphics when the next row would pass bottomMargin; later pages start at y
	 * 0, not at the margin. Example: page height 792 and font height 12 give bottomMargin 720, 54
	 * lines on page one, 60 on later pages.
	 */
	private static void printLongString(PrintJob job, Graphics g, String value) {
		if (!(g instanceof PrintGraphics))
			throw new IllegalArgumentException(Messages.get("FewsInfoDialog.6"));

		int pageDimHeight = job.getPageDimension().height;
		final int bottomMargin = pageDimHeight - margin;
		Font font = SwingUtils.getScaledFont(new Font("Helvetica", Font.PLAIN, 10));
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics(font);
		int fontHeight = fm.getHeight();
		int fontDescent = fm.getDescent();

		try (LineNumberReader reader = new LineNumberReader(new StringReader(value))) {

			String nextLine;
			int page = 1;
			int linesOnPage = 0;
			int lineCurrent = 0;
			int y = margin;
			while ((nextLine = reader.readLine()) != null) {
				if (y + fontHeight > bottomMargin) {
					// A line that does not fit on an empty page never will, so printing stops
					// rather than emit blank pages.
					if (linesOnPage == 0)
						break;
					linesOnPage = 0;
					page++;
					g.dispose();
					g = job.getGraphics();
					// Without further graphics lines are skipped, and the next overflow finds an
					// empty page and ends the loop.
					if (g != null)
						g.setFont(font);
					y = 0;
				}

				y += fontHeight;
				if (g != null) {
					g.drawString(nextLine, margin, y - fontDescent);
					linesOnPage++;
					lineCurrent++;
				}
			}
		} catch (EOFException ignore) {
		} catch (ThreadDeath | Interruption e) {
			throw e;
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			if (g != null)
				g.dispose();
		}
	}

}
