/*
 * Shows a forecaster aid document inside a Swing panel, choosing the viewer by file extension:
 * text and XML go in a monospaced text area that can be edited and saved, PDF in an embedded
 * ICEpdf viewer, HTML in a web browser panel, and anything else as an image. An image can also
 * come from a URL, given either as comments or built from an external image source. The setters
 * for those only store their inputs and raise dataDirty. A background thread started in run polls
 * that flag, downloads or reads the bytes, decodes and scales them, then raises imageDirty; a
 * Swing timer then puts the new icon into the viewport on the event thread. run must come before
 * setComments or setDocument, since both use the scroll pane it creates.
 */
package nl.ixvodex.fews.gui.plugin.information;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.CommentsConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.ExternalImageSourceConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.SelectedForecasterAidDocumentConsumer;
import nl.ixvodex.fews.gui.plugin.webbrowser.WebBrowserOptions;
import nl.ixvodex.fews.gui.plugin.webbrowser.WebBrowserPanel;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.ExternalImagesSource;
import nl.ixvodex.fews.util.display.ExternalImagesSources;
import nl.ixvodex.libx.http.HttpUtils;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UserAndPasswordProvider;
import nl.ixvodex.util.swing.ActionListenerDecorator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.icepdf.ri.common.MyAnnotationCallback;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;
import org.icepdf.ri.util.PropertiesManager;

public class ForecasterAidDocumentPanel extends JPanel implements FewsExplorerPlugin, SelectedForecasterAidDocumentConsumer, CommentsConsumer, ExternalImageSourceConsumer {
	/**
	 * Used as the minimum, maximum and preferred size of every toolbar button, so the toolbar
	 * keeps them at exactly 30 by 30 pixels.
	 */
	private static final Dimension BUTTON_DIMENSION = new Dimension(30, 30);

	/**
	 * Set true at the end of run and false in dispose; the load loop runs only while it is true.
	 */
	private boolean alive = false;

	private JScrollPane scrollPane = null;
	private static final Logger log = LogManager.getLogger();
	private JPanel contentPanel = null;
	private JPanel pdfPanel = null;

	/**
	 * Non-null only while a PDF is shown; it is disposed when another document is set or when the
	 * panel is disposed.
	 */
	private SwingController pdfController = null;

	/**
	 * Raised by the load thread or the resize handler whenever newIcon changes; the timer clears
	 * it with getAndSet, so each change is shown once.
	 */
	private final AtomicBoolean imageDirty = new AtomicBoolean(false);

	/**
	 * Raised by setComments and setExternalImageSource and cleared by the load thread just before
	 * it loads, so a request arriving mid-load triggers one more load.
	 */
	private final AtomicBoolean dataDirty = new AtomicBoolean(false);

	private String comments = null;
	/**
	 * Full-size decoded image, kept so that resizing always scales from the original and not from
	 * an already shrunk copy; null means there is nothing to rescale.
	 */
	private BufferedImage bufferedImage = null;
	private ImageIcon newIcon = null;
	private WebBrowserPanel html5Panel = null;
	private String user = null;
	private String password = null;
	private JToolBar toolBar = null;
	private JButton editButton = null;
	private ExternalImagesSource externalImagesSource = null;
	private FewsTimeSeriesHeader fewsTimeSeriesHeader = null;
	/**
	 * Passed with the header to formatURL; it stays Long.MIN_VALUE until setExternalImageSource
	 * supplies a time.
	 */
	private long time = Long.MIN_VALUE;

	/**
	 * Runs on the event thread every 100 ms. While the panel is hidden the flag is left set, so
	 * the pending icon appears once the panel shows. A viewport holds a single view, so adding the
	 * label replaces whatever was shown. A null newIcon gives an empty label.
	 */
	private final Timer updateUiTimer = new Timer(100, event -> {
		if (!isShowing())
			return;

		if (imageDirty.getAndSet(false)) {
			scrollPane.getViewport().add(new JLabel(newIcon));
		}
	});

	private final Thread loadThread = ThreadUtils.newThread("_ForecasterAidDocumentPanel", this::loadRunnable);

	/**
	 * Pauses 100 ms at a time while a repair and defrag runs or the panel is hidden. A failed load
	 * is only logged, and it is not retried until dataDirty is raised again.
	 */
	private void loadRunnable() {
		while (alive) {
			if (environment.isRepairAndDefragRunning() || !isShowing()) {
				ThreadUtils.sleep(100);
				continue;
			}

			try {
				update();
			} catch (Exception e) {
				log.error("Error while loading comments data: " + e.getMessage());
			}
		}
	}

	private FewsEnvironment environment = null;
	private String documentViewerProxyHost = null;
	private String documentViewerProxyPort = null;
	private JButton saveButton = null;
	private File file = null;

	/**
	 * When nothing is pending it sleeps 100 ms, which sets the idle polling rate. The finally
	 * block puts back the default cursor even if loadImages throws after setting the wait cursor.
	 */
	private void update() throws IOException {
		if (dataDirty.getAndSet(false)) {
			try {
				loadImages();
			} finally {
				contentPanel.setCursor(Cursor.getDefaultCursor());
			}
		} else
			ThreadUtils.sleep(100);
	}

	private void loadImages() throws IOException {
		// Clearing the old image and raising the flag makes the timer show an empty label while
		// loading. The label stays empty if there is no source or decoding fails.
		bufferedImage = null;
		newIcon = null;
		imageDirty.set(true);

		String source = null;
		if (comments != null)
			source = comments;
		// An external source takes precedence over comments and also overrides the credentials
		// given to setComments. Each setter clears the other's input.
		if (externalImagesSource != null) {
			source = ExternalImagesSources.formatURL(externalImagesSource, fewsTimeSeriesHeader, time, environment.getRegionConfig().getAttributeDefs());
			user = externalImagesSource.getUserName();
			password = externalImagesSource.getPassWord();
		}
		if (source == null)
			return;

		byte[] bytes;
		// The "http" prefix covers both http and https URLs.
		if (source.startsWith("http")) { // Http and https
			contentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			HttpURLConnection httpURLConnection = getHttpURLConnection(source);
			// The provider reads the user and password fields only when asked, so it supplies
			// whatever values they hold at that moment.
			HttpUtils.setUserAndPassword(httpURLConnection, null, new UserAndPasswordProvider() {
				@Override
				public String getUser() {
					return user;
				}

				@Override
				public String getPassword() {
					return password;
				}
			});
			try (InputStream inputStream = httpURLConnection.getInputStream()) {
				bytes = IOUtils.readBytes(inputStream);
			}
			// An empty body leaves the empty label showing; the finally block in update restores
			// the cursor.
			if (bytes.length == 0)
				return;
		} else if (source.startsWith("file")) {
			contentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// Strips the five characters of "file:", so "file:/data/a.png" becomes the path
			// "/data/a.png".
			String path = source.substring(5);
			File file = new File(path);
			if (!file.exists()) {
				log.error("File does not exist " + file);
				contentPanel.setCursor(Cursor.getDefaultCursor());
				return;
			}
			bytes = FileUtils.readBytes(file);
		} else {
			// Any other scheme fails only when assertions are enabled; otherwise it quietly
			// returns with an empty view.
			assert false;
			return;
		}

		// ImageIO.read returns null when no registered reader recognises the bytes, which again
		// leaves the empty label.
		bufferedImage = ImageIO.read(new ByteArrayInputStream(bytes));
		if (bufferedImage == null)
			return;

		BufferedImage image = resizeImage(bufferedImage);

		newIcon = new BufferedImageIcon(image);
		contentPanel.setCursor(Cursor.getDefaultCursor());
		// Raised a second time to publish the scaled icon to the timer.
		imageDirty.set(true);
	}

	/**
	 * A proxy is used only when both host and port are set. The port goes through
	 * Integer.parseInt, so a non-numeric value throws and the load loop logs it. createUnresolved
	 * leaves the proxy host name unresolved here.
	 */
	private HttpURLConnection getHttpURLConnection(String source) throws IOException {
		if (documentViewerProxyHost != null && documentViewerProxyPort != null) {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(documentViewerProxyHost, Integer.parseInt(documentViewerProxyPort)));
			URL url = new URL(source);
			return (HttpURLConnection) url.openConnection(proxy);
		} else {
			URL url = new URL(source);
			return (HttpURLConnection) url.openConnection();
		}
	}

	/**
	 * Only ever shrinks, and keeps the aspect ratio by taking the smaller factor. For example, a
	 * 400x300 viewport and an 800x400 image give scaleH 300/400 = 0.75 and scaleW 400/800 = 0.5,
	 * so the result is 400x200.
	 */
	private BufferedImage resizeImage(BufferedImage bufferImage) {
		double screenHeight = scrollPane.getViewport().getSize().getHeight();
		double screenWidth = scrollPane.getViewport().getSize().getWidth();
		double imageHeight = bufferImage.getHeight();
		int imageWidth = bufferImage.getWidth();

		double scaleH = screenHeight >= imageHeight ? 1 : screenHeight / imageHeight;
		double scaleW = screenWidth >= imageWidth ? 1 : screenWidth / imageWidth;

		double scale = Math.min(scaleH, scaleW);

		int scaledHeight = (int) (imageHeight * scale);
		int scaledWidth = (int) (imageWidth * scale);
		// The BufferedImage constructor rejects TYPE_CUSTOM, so images of that type are redrawn as
		// TYPE_INT_ARGB.
		BufferedImage scaledImage = new BufferedImage(scaledWidth, scaledHeight, bufferImage.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bufferImage.getType());
		Graphics2D g = scaledImage.createGraphics();
		g.drawImage(bufferImage, 0, 0, scaledWidth, scaledHeight, null);
		g.dispose();
		return scaledImage;
	}

	/**
	 * Puts contentPanel, which holds the scroll pane, in the centre and a toolbar at the top. The
	 * toolbar stays hidden until a text document is shown. The thread and timer start last, once
	 * every component they use exists.
	 */
	@Override
	public void run(FewsEnvironment environment, String parameter) {
		this.environment = environment;
		contentPanel = new JPanel();
		setLayout(new BorderLayout());
		add(contentPanel, "Center");
		contentPanel.setLayout(new BorderLayout());
		scrollPane = new JScrollPane();
		contentPanel.add(scrollPane, "Center");

		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setVisible(false);
		add(toolBar, "North");

		// Add edit button
		editButton = new JButton();
		initButton(editButton, "Edit File", IconUtils.getIcon(getClass(), "icons", "edit.png"), this::editButtonListener);
		toolBar.add(editButton);

		//add save button
		saveButton = new JButton();
		initButton(saveButton, "Save Changes", IconUtils.getIcon(getClass(), "icons", "disk.png"), e -> save());
		toolBar.add(saveButton);

		// Rescales from the stored original whenever the content panel changes size, handing the
		// new icon to the timer through imageDirty.
		ComponentListener componentListener = new ComponentListener() {
			public void componentResized(ComponentEvent event) {
				if (bufferedImage == null)
					return;
				// A zero-size viewport would give a scale of 0 and a zero-width image, which
				// BufferedImage refuses, so resizing waits for a real size.
				if (scrollPane.getViewport().getSize().getHeight() > 0 && scrollPane.getViewport().getSize().getWidth() > 0) {
					newIcon = new BufferedImageIcon(resizeImage(bufferedImage));
					imageDirty.set(true);
				}
			}

			public void componentHidden(ComponentEvent event) {
			}

			public void componentMoved(ComponentEvent event) {
			}

			public void componentShown(ComponentEvent event) {
			}

		};
		contentPanel.addComponentListener(componentListener);

		// alive must be true before the thread starts, or its loop would exit at once.
		alive = true;
		loadThread.start();
		updateUiTimer.start();
	}

	/**
	 * Acts only while the viewport shows a text area. The first click selects the button. A click
	 * while already editing asks Save, Discard or Cancel. Editability then follows the button's
	 * selected state.
	 */
	private void editButtonListener(ActionEvent e) {
		if (!(e.getSource() instanceof JButton))
			return;

		Component[] viewportComponents = scrollPane.getViewport().getComponents();
		if (viewportComponents.length < 1 || !(viewportComponents[0] instanceof JTextArea))
			return;

		JTextArea textArea = (JTextArea) viewportComponents[0];
		if (textArea.isEditable() && editButton.isSelected()) {
			SaveOrDiscard();
		} else {
			editButton.setSelected(true);
		}
		textArea.setEditable(editButton.isSelected());
	}

	/**
	 * Returns true if document was saved or discarded and false when cancelled.
	 */
	private boolean SaveOrDiscard() {
		// Indices 0, 1 and 2 match Save, Discard and Cancel, and Cancel is the default. Closing
		// the dialog returns -1, which falls through to false and leaves the button as it was.
		Object[] options = { "Save", "Discard", "Cancel" };
		switch (JOptionPane.showOptionDialog(toolBar, "Save changes to Forecaster Help?", "", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2])) {
			case 0: return save();
			case 1:
				editButton.setSelected(false);
				// Discard reloads the file from disk, which replaces the edited area with a fresh
				// read-only one.
				setDocument(file);
				return true;
			case 2:
				editButton.setSelected(true);
				return false;
		}
		return false;
	}

	/**
	 * Writes the text area back to the current file and leaves edit mode. It returns false when no
	 * text area is shown, and on a write error it shows a dialog and stays in edit mode.
	 */
	private boolean save() {
		try {
			Component[] viewportComponents = scrollPane.getViewport().getComponents();
			if (viewportComponents.length < 1 || !(viewportComponents[0] instanceof JTextArea))
				return false;

			JTextArea textArea = (JTextArea) viewportComponents[0];
			FileUtils.writeText(file, textArea.getText());
			editButton.setSelected(false);
			textArea.setEditable(editButton.isSelected());
			return true;
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, "alert", "Changes could not be saved", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	@Override
	public void setComments(String comments, String user, String password, String documentViewerProxyHost, String documentViewerProxyPort) {
		// Clears the view at once on the calling thread; fetching the new image happens later on
		// the load thread.
		scrollPane.getViewport().removeAll();
		this.comments = comments;

		externalImagesSource = null;
		this.user = user;
		this.password = password;
		this.documentViewerProxyHost = documentViewerProxyHost;
		this.documentViewerProxyPort = documentViewerProxyPort;
		dataDirty.set(true);
	}

	@Override
	public void toFront() {
	}

	@Override
	public boolean isAlive() {
		return alive;
	}

	@Override
	public void dispose() {
		// Offers to save pending text edits before any viewer is torn down; Discard there calls
		// setDocument with null, which shows an empty label.
		checkEditMode(null);
		if (html5Panel != null) {
			html5Panel.dispose();
			html5Panel = null;
		}
		if (pdfController != null) {
			pdfController.dispose();
			pdfController = null;
		}

		alive = false;
		ThreadUtils.stop(new Thread[]{loadThread});
		updateUiTimer.stop();
	}


	@Override
	public void setDocument(File file) {
		// Runs before file is replaced, so a Save writes the edits to the previous file.
		checkEditMode(file);
		this.file = file;
		// A PDF viewer had taken the centre slot, so contentPanel is put back before anything else
		// is shown.
		if (pdfPanel != null) {
			remove(pdfPanel);
			add(contentPanel, BorderLayout.CENTER);
			pdfPanel = null;
		}

		if (pdfController != null) {
			pdfController.dispose();
			pdfController = null;
		}

		scrollPane.getViewport().removeAll();
		scrollPane.setVisible(true);
		// Cleared so the resize handler cannot rescale an earlier image into the new view;
		// setImageFile sets it again for image files.
		bufferedImage = null;
		if (file == null) {
			scrollPane.getViewport().add(new JLabel());
			return;
		}
		// Determine file extension
		String ext = null;
		// The extension is lowercased, so "Notes.TXT" loads as text. A file with no extension is
		// logged and leaves the view empty.
		String ext1 = FileUtils.getFileExt(file);
		if (!ext1.isEmpty()) {
			ext = ext1.toLowerCase();
		}
		try {
			if (ext == null) {
				log.error("Cannot load file:" + file + ". Unknown file type.");
			} else if (ext.equals("txt")) {
				setTextFile(file);
				toolBar.setVisible(true);
			} else if (ext.equals("xml")) {
				setTextFile(file);
				toolBar.setVisible(true);
			} else if (ext.equals("pdf")) {
				setPdfFile(file);
				toolBar.setVisible(false);
			} else if (ext.equals("html") || ext.equals("shtml")) {
				setHtmlFile(file);
				toolBar.setVisible(false);
			} else {
				// Any other extension is tried as an image; setImageFile throws IOException when
				// ImageIO cannot decode it, and that is logged below.
				setImageFile(file);
				toolBar.setVisible(false);
			}
		} catch (IOException e) {
			log.error("Cannot load file:" + file + ": " + e.getMessage());
		}
	}

	/**
	 * Check to see if we should save any changes
	 */
	private void checkEditMode(File file) {
		// Prompts only while in edit mode. A failed Save asks again, recursively, until a save
		// succeeds or Discard is chosen. Discard unselects the button first, so the nested
		// setDocument does not prompt again. Closing the dialog does nothing.
		if (editButton != null && editButton.isSelected()) {
			Object[] options = { "Save", "Discard" };
			switch (JOptionPane.showOptionDialog(toolBar, "Save changes to Forecaster Help?", "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0])) {
				case 0:
					if (!save())
						checkEditMode(file);
					break;
				case 1:
					editButton.setSelected(false);
					setDocument(file);
					break;
			}
		}
	}


	/**
	 * Shown at full size, unlike URL images, but since bufferedImage is set, a later resize
	 * rescales it to the viewport.
	 */
	private void setImageFile(File file) throws IOException {
		bufferedImage = ImageIO.read(file);
		if (bufferedImage == null)
			throw new IOException("Unsupported image type " + file);
		newIcon = new BufferedImageIcon(bufferedImage);
		JLabel label = new JLabel(newIcon);
		scrollPane.getViewport().add(label);
	}

	/**
	 * Disposes any previous browser panel before making a new one. Links to PDF, DOC and XML files
	 * open in the system browser.
	 */
	private void setHtmlFile(File file) {
		if (html5Panel != null) {
			scrollPane.getViewport().remove(html5Panel);
			html5Panel.dispose();
		}
		WebBrowserOptions webBrowserOptions = new WebBrowserOptions();
		webBrowserOptions.setAddressBarEnabled(false);
		webBrowserOptions.setBackButtonEnabled(false);
		webBrowserOptions.setPrintButtonEnabled(true);
		webBrowserOptions.setStatusBarEnabled(false);
		Set<String> extensions = new HashSet<>();
		extensions.add(WebBrowserOptions.Extensions.PDF);
		extensions.add(WebBrowserOptions.Extensions.DOC);
		extensions.add(WebBrowserOptions.Extensions.XML);
		webBrowserOptions.setOpenLinkInSystemBrowserExtensions(extensions);

		String fileNameAdjusted = "file:///" + file.getAbsolutePath().replace("\\", "/");//works for Windows

		html5Panel = new WebBrowserPanel(fileNameAdjusted, webBrowserOptions, environment);
		scrollPane.getViewport().add(html5Panel);
	}


	/**
	 * The viewer panel takes the centre slot of this panel while the scroll pane is hidden. The
	 * z-order of 0 paints it above contentPanel. The annotation toolbar is turned off and A4 is
	 * the default print size.
	 */
	private void setPdfFile(File file) { // needed icepdf jar
		pdfPanel = new JPanel();
		pdfPanel.setLayout(new BorderLayout());
		pdfController = new SwingController();
		PropertiesManager properties = new PropertiesManager(System.getProperties(), ResourceBundle.getBundle("org.icepdf.ri.resources.MessageBundle"));
		properties.setBoolean("application.toolbar.show.annotation", Boolean.FALSE);
		SwingViewBuilder factory = new SwingViewBuilder(pdfController, properties);
		pdfPanel.add(factory.buildViewerPanel(), BorderLayout.CENTER);
		pdfController.openDocument(file.getAbsolutePath());
		pdfController.setPrintDefaultMediaSizeName(MediaSizeName.ISO_A4);
		pdfController.getDocumentViewController().setAnnotationCallback(new MyAnnotationCallback(pdfController.getDocumentViewController()));
		scrollPane.setVisible(false);
		add(pdfPanel, BorderLayout.CENTER);
		setComponentZOrder(pdfPanel, 0);
		revalidate();
	}


	/**
	 * The text area starts read-only; only the edit button makes it editable.
	 */
	private void setTextFile(File file) throws IOException {
		String text = FileUtils.readText(file);

		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
		scrollPane.getViewport().add(textArea);
	}

	private static void initButton(AbstractButton aButton, String toolTip, Icon icon, ActionListener actionListener) {
		aButton.setMaximumSize(BUTTON_DIMENSION);
		aButton.setMinimumSize(BUTTON_DIMENSION);
		aButton.setPreferredSize(BUTTON_DIMENSION);
		aButton.addActionListener(new ActionListenerDecorator(actionListener));
		aButton.setToolTipText(toolTip);
		aButton.setIcon(icon);
	}

	@Override
	public void setExternalImageSource(ExternalImagesSource externalImagesSource, long time, FewsTimeSeriesHeader header) {
		// Clears comments so loadImages formats the URL from this source. Unlike setComments it
		// leaves the view alone, and loadImages blanks it through the timer.
		this.externalImagesSource = externalImagesSource;
		this.time = time;
		comments = null;
		fewsTimeSeriesHeader = header;
		dataDirty.set(true);
	}
}
