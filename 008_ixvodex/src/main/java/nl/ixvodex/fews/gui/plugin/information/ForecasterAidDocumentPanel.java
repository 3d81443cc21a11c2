/*
 * Shows a forecaster aid document inside a Swing plugin panel. The document comes either from an
 * "http" or "file" reference passed to setComments, or from a local File passed to setDocument.
 * References are fetched on a background thread that polls the dataDirty flag, decodes the bytes
 * as an image, scales it to the viewport and raises imageDirty. A 100 ms Swing timer then puts the
 * new icon into the viewport's JLabel on the event thread. Local files are routed by extension to
 * an editable text area, an ICEpdf viewer, an embedded web browser or an image label. run must be
 * called first because it builds the scroll pane and content panel that the other methods use, and
 * dispose stops the thread and the timer.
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
import nl.ixvodex.fews.gui.plugin.consumers.SelectedForecasterAidDocumentConsumer;
import nl.ixvodex.fews.gui.plugin.webbrowser.WebBrowserOptions;
import nl.ixvodex.fews.gui.plugin.webbrowser.WebBrowserPanel;
import nl.ixvodex.libx.http.HttpUtils;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.swing.ActionListenerDecorator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;

public class ForecasterAidDocumentPanel extends JPanel implements FewsExplorerPlugin, SelectedForecasterAidDocumentConsumer, CommentsConsumer {

    /**
     * Fixed size that initButton applies as the minimum, maximum and preferred size of each
     * toolbar button.
     */
    private static final Dimension BUTTON_DIMENSION = new Dimension(30, 30);

    /**
     * Loop condition for loadThread. run sets it to true and dispose sets it to false.
     */
    private boolean alive = false;
    private JScrollPane scrollPane = null;
    private static final Logger log = LogManager.getLogger();
    private JPanel contentPanel = null;
    private SwingController controller = null;
    /**
     * Raised by the loader and by the resize listener whenever newIcon changes. The timer clears
     * it with getAndSet, so each change is applied once.
     */
    private AtomicBoolean imageDirty = new AtomicBoolean(false);
    /**
     * Raised by setComments and cleared by the loader with getAndSet. A reference set again while
     * a load is running therefore causes one more load.
     */
    private AtomicBoolean dataDirty = new AtomicBoolean(false);
    /**
     * Starts with "http" or "file" for update to load it. Null leaves the label blank.
     */
    private String comments = null; // the url to the forecaster aid document
    private BufferedImage bufferedImage = null;
    private ImageIcon newIcon = null;
    private WebBrowserPanel html5Panel = null;
    private String user = null;
    private String password = null;
    private JToolBar toolBar = null;
    private JButton editButton = null;
    /**
     * Runs on the event thread every 100 ms. The catch covers the moment the viewport has no
     * child, such as between removeAll and add in setComments.
     */
    private Timer updateUiTimer = new Timer(100, e -> {
        try {
            if (imageDirty.getAndSet(false)) {
                ((JLabel)(scrollPane.getViewport().getComponent(0))).setIcon(newIcon);
            }
        }
        catch (IndexOutOfBoundsException ignore) {

        }
    });

    /**
     * Calls update repeatedly until alive turns false, sleeping 100 ms inside update when there is
     * nothing to load. Any Throwable is logged, so one failed load does not end the loop.
     */
    private Thread loadThread = new Thread("_" + ForecasterAidDocumentPanel.class.getSimpleName()) {
        @Override
        public void run() {
            // Loop until plugin is exited
            while (alive) {
                try {
                    update();
                }
                catch (Throwable e) {
                    log.warn(e.getMessage(), e);
                    // update may throw after it has set the wait cursor, so the cursor is restored
                    // here.
                    contentPanel.setCursor(Cursor.getDefaultCursor());
                }
            }
            // plugin exited; clean up
            if (bufferedImage != null) {
                bufferedImage.flush();
                bufferedImage = null;
            }
            if (newIcon != null) {
                newIcon.getImage().flush();
                newIcon = null;
            }
        }
    };
    private FewsEnvironment environment = null;
    private String documentViewerProxyHost = null;
    private String documentViewerProxyPort = null;
    private JButton saveButton = null;
    private File file;

    /**
     * Performs one poll step. The old image is cleared and imageDirty is raised before loading, so
     * the timer blanks the label even if the load fails or returns early. The "http" prefix also
     * matches "https" references.
     */
    private void update() throws IOException {
        byte[] bytes;
        if (dataDirty.getAndSet(false)) {
            bufferedImage = null;
            newIcon = null;
            imageDirty.set(true);
            if (comments == null)
                return;
            if (comments.startsWith("http")) {
                contentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                HttpURLConnection httpURLConnection = getHttpURLConnection();
                // Passes a supplier that builds a ProtectedCredentialsDialog prefilled with the
                // stored user and password.
                HttpUtils.setUserAndPassword(httpURLConnection, null, () -> {
                    ProtectedCredentialsDialog dialog = new ProtectedCredentialsDialog(user);
                    dialog.setPassword(password);
                    return dialog;
                });
                try (InputStream inputStream = httpURLConnection.getInputStream()) {
                    bytes = IOUtils.readBytes(inputStream);
                }
                // An empty body leaves the label blank.
                if (bytes.length == 0) {
                    contentPanel.setCursor(Cursor.getDefaultCursor());
                    return;
                }
            }
            else if (comments.startsWith("file")) {
                contentPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                // Drops the first five characters, "file:". For example "file:/data/help.png"
                // becomes "/data/help.png".
                String path = comments.substring(5); // remove file: part
                File file = new File(path);
                if (!file.exists()) {
                    log.error("File does not exist " + file);
                    contentPanel.setCursor(Cursor.getDefaultCursor());
                    return;
                }
                bytes = FileUtils.readBytes(file);
            }
            else {
                // Other schemes are not loaded. The assert only fires when assertions are enabled.
                assert(false);
                return;
            }
            // ImageIO.read returns null when no reader recognises the bytes. In that case the
            // label stays blank.
            bufferedImage = ImageIO.read(new ByteArrayInputStream(bytes));
            if (bufferedImage == null) {
                contentPanel.setCursor(Cursor.getDefaultCursor());
                return;
            }
            // bufferedImage keeps the full-size original so the resize listener can rescale from
            // it. newIcon gets only the scaled copy.
            BufferedImage image = resizeImage(bufferedImage);
            newIcon = new BufferedImageIcon(image);
            contentPanel.setCursor(Cursor.getDefaultCursor());
            imageDirty.set(true);
        }
        else
            ThreadUtils.sleep(100);
    }

    /**
     * A proxy is used only when both the host and the port are set. A non-numeric port makes
     * Integer.valueOf throw NumberFormatException, which the loader's catch logs.
     */
    private HttpURLConnection getHttpURLConnection() throws IOException {
        if (documentViewerProxyHost != null && documentViewerProxyPort != null) {
            Proxy httpProxy = new Proxy(Proxy.Type.HTTP,
                InetSocketAddress.createUnresolved(documentViewerProxyHost, Integer.valueOf(documentViewerProxyPort))
            );
            return (HttpURLConnection)new URL(comments).openConnection(httpProxy);
        } else {
            return (HttpURLConnection)new URL(comments).openConnection();
        }
    }

    /**
     * Scales the image down to fit the viewport while keeping its aspect ratio, and never enlarges
     * it. Example: for a 400x300 viewport and an 800x400 image, the height factor is 0.75 and the
     * width factor is 0.5, so the smaller factor 0.5 gives 400x200. Math.max(1, ...) keeps both
     * sizes at least 1 when the viewport has zero size. TYPE_CUSTOM cannot be passed to the
     * BufferedImage constructor, so TYPE_INT_ARGB is used in its place.
     */
    private BufferedImage resizeImage(BufferedImage image) {
        double viewPortHeight = scrollPane.getViewport().getSize().getHeight();
        double viewPortWidth = scrollPane.getViewport().getSize().getWidth();
        double imageHeight = image.getHeight();
        int imageWidth = image.getWidth();
        double scaleHeightFactor = viewPortHeight >= imageHeight ? 1d : viewPortHeight / imageHeight;
        double scaleWidthFactor = viewPortWidth >= imageWidth ? 1d : viewPortWidth / imageWidth;
        double scaleFactor = Math.min(scaleHeightFactor, scaleWidthFactor);
        int height = Math.max(1, (int)(imageHeight * scaleFactor));
        int width = Math.max(1, (int)(imageWidth * scaleFactor));
        int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
        BufferedImage newImage = new BufferedImage(width, height, type);
        Graphics2D g = newImage.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return newImage;
    }

    /**
     * Builds the layout with the toolbar hidden until a text file is shown. alive is set before
     * loadThread starts, otherwise its loop would exit at once. A Thread can be started only once,
     * so a second call to run throws IllegalThreadStateException.
     */
    @Override
    public void run(final FewsEnvironment environment, String parameters) {
        this.environment = environment;
        contentPanel = new JPanel();
        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new BorderLayout());

        scrollPane = new JScrollPane();
        contentPanel.add(scrollPane, BorderLayout.CENTER);

        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setVisible(false);
        ForecasterAidDocumentPanel.this.add(toolBar, BorderLayout.NORTH);

        editButton = new JButton();
        initButton(editButton, "Edit File", IconUtils.getIcon(getClass(), "icons", "edit.png"), this::editButtonListener);
        toolBar.add(editButton);

        saveButton = new JButton();
        initButton(saveButton, "Save Changes", IconUtils.getIcon(getClass(), "icons", "disk.png"), (event) -> save());
        toolBar.add(saveButton);

        // Add resize listener so that the forecaster help is always resized to fit the pane
        ComponentListener resizeListener = new ComponentListener() {

            // Rescales from the full-size original. The local copy protects against the loader
            // setting the field to null at the same time. Zero-sized viewports, such as before the
            // first layout, are skipped.
            @Override
            public void componentResized(ComponentEvent e) {
                BufferedImage image = bufferedImage;
                if (image == null)
                    return; // no image
                if (scrollPane.getViewport().getSize().getHeight() > 0 && scrollPane.getViewport().getSize().getWidth() > 0) {
                    newIcon = new BufferedImageIcon(resizeImage(image));
                    imageDirty.set(true);
                }
            }

            @Override
            public void componentMoved(ComponentEvent e) {
                // ignore
            }

            @Override
            public void componentShown(ComponentEvent e) {
                // ignore
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                // ignore
            }
        };
        contentPanel.addComponentListener(resizeListener);
        // One below normal priority, so loading yields to other work such as the event thread.
        loadThread.setPriority(Thread.NORM_PRIORITY - 1);
        alive = true;
        loadThread.start();
        updateUiTimer.start();
    }

    /**
     * The JButton's selected flag is used as the edit-mode toggle. A click while already editing
     * asks whether to save or discard. Otherwise it enters edit mode. The text area's editability
     * then follows the flag, so a Cancel keeps editing on.
     */
    private void editButtonListener(ActionEvent action) {
        if (!(action.getSource() instanceof JButton))
            return;

        Component[] components = scrollPane.getViewport().getComponents();

        if (components.length < 1 || !(components[0] instanceof JTextArea))
            return;
        JTextArea jTextArea = (JTextArea)components[0];

        if (jTextArea.isEditable() && editButton.isSelected()) {
            SaveOrDiscard();

        }
        else {
            editButton.setSelected(true);
        }
        jTextArea.setEditable(editButton.isSelected());
    }

    /**
     * Returns true when the changes were saved or discarded. Cancel returns false, and so does
     * closing the dialog, which gives -1 and falls to the default case. Discard reloads the
     * unchanged file from disk through setDocument. Because the flag was cleared first,
     * setDocument's checkEditMode does not prompt a second time.
     */
    private boolean SaveOrDiscard() {
        Object[] options = {"Save",
            "Discard", "Cancel"
        };
        int result = JOptionPane.showOptionDialog(toolBar,
            "Save changes to Forecaster Help?",
            "",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            null,
            options,
            options[2]);
        switch (result) {
            case 0:
                return save();
            case 1:
                editButton.setSelected(false);
                setDocument(file);
                return true;
            case 2:
                editButton.setSelected(true);
                return false;
            default:
                return false;
        }
    }

    /**
     * Writes the text area to the current file and leaves edit mode. It returns false when the
     * viewport holds no text area. On an IOException it shows an error and stays in edit mode.
     */
    private boolean save() {
        try {
            Component[] components = scrollPane.getViewport().getComponents();
            if (components.length < 1 || !(components[0] instanceof JTextArea))
                return false;
            JTextArea jTextArea = (JTextArea)components[0];
            FileUtils.writeText(file, jTextArea.getText());
            editButton.setSelected(false);
            jTextArea.setEditable(editButton.isSelected());
            return true;
        }
        catch (IOException e) {
            JOptionPane.showMessageDialog(null, "Changes could not be saved", "alert", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Resets the viewport to an empty JLabel for the timer to fill. dataDirty is set last, and
     * being atomic it makes the new fields visible to the loader once the loader sees the flag.
     */
    @Override
    public void setComments(String comments, String user, String password, String documentViewerProxyHost, String documentViewerProxyPort) {
        scrollPane.getViewport().removeAll();
        scrollPane.getViewport().add(new JLabel());
        this.comments = comments; // use the comment field to place the help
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

    /**
     * Offers to save pending edits before releasing the browser and PDF viewers and stopping the
     * loader and the timer.
     */
    @Override
    public void dispose() {
        checkEditMode(null);
        if (html5Panel != null) {
            html5Panel.dispose();
            html5Panel = null;
        }
        if (controller != null) {
            controller.dispose();
            controller = null;
        }
        alive = false;
        ThreadUtils.stop(loadThread);
        updateUiTimer.stop();
    }

    /**
     * checkEditMode runs before this.file is replaced, so pending edits are saved to the file that
     * was being edited. Clearing bufferedImage stops the resize listener from rescaling an earlier
     * image. A file without an extension is only logged. Any extension not matched below is
     * treated as an image. On an IOException the viewport stays empty.
     */
    @Override
    public void setDocument(File file) {
        checkEditMode(file);
        this.file = file;
        // Releases the previous PDF viewer before the viewport is cleared.
        if (controller != null) {
            controller.dispose();
        }
        scrollPane.getViewport().removeAll();
        bufferedImage = null;

        if (file == null) {
            scrollPane.getViewport().add(new JLabel());
            return;
        }

        final String fileExt = FileUtils.getFileExt(file);
        String fileType = null;
        if (!fileExt.isEmpty()) {
            fileType = fileExt.toLowerCase();
        }
        try {
            if (fileType == null)
                log.error("Cannot load file:" + file + ". Unknown file type.");
            else if (fileType.equals("txt")) {
                setTextFile(file);
                toolBar.setVisible(true);
            }
            else if (fileType.equals("xml")) {
                setTextFile(file);
                toolBar.setVisible(true);
            }
            else if(fileType.equals("pdf")) {
                setPdfFile(file);
                toolBar.setVisible(false);
            }
            else if(fileType.equals("html") || fileType.equals("shtml")) {
                setHtmlFile(file);
                toolBar.setVisible(false);
            }
            else {
                setImageFile(file); // assume image
                toolBar.setVisible(false);
            }


        }
        catch (IOException e) {
            log.error("Cannot load file:" + file + ": " + e.getMessage());
        }
    }

    /**
     * Unlike SaveOrDiscard there is no Cancel option. Closing the dialog gives -1, which matches
     * no case, so nothing happens. Discard calls setDocument with the incoming file. Since the
     * edit flag is already cleared, that nested call passes through here without prompting.
     */
    private void checkEditMode(File file) {
        if (editButton != null && editButton.isSelected()) {
            Object[] options = {"Save",
                "Discard"
            };
            int result = JOptionPane.showOptionDialog(toolBar,
                "Save changes to Forecaster Help?",
                "",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);
            switch (result) {
                case 0:
                    save();
                    break;
                case 1:
                    editButton.setSelected(false);
                    setDocument(file);
                    break;
            }
        }
    }

    /**
     * Shows the image at full size. Storing bufferedImage lets the resize listener scale it later.
     * A null result from ImageIO.read becomes an IOException, which setDocument logs.
     */
    private void setImageFile(File file) throws IOException {
        bufferedImage = ImageIO.read(file);
        if (bufferedImage == null)
            throw new IOException("Unsupported image type " + file);
        newIcon = new BufferedImageIcon(bufferedImage);
        JLabel label = new JLabel(newIcon);
        scrollPane.getViewport().add(label);
    }

    private void setHtmlFile(File file) {
        if (html5Panel != null) {
            scrollPane.getViewport().remove(html5Panel);
            html5Panel.dispose();
        }

        WebBrowserOptions options = new WebBrowserOptions();
        options.setAddressBarEnabled(false);
        options.setBackButtonEnabled(false);
        options.setPrintButtonEnabled(true);
        options.setStatusBarEnabled(false);
        Set set = new HashSet();
        set.add(WebBrowserOptions.Extensions.PDF);
        set.add(WebBrowserOptions.Extensions.DOC);
        set.add(WebBrowserOptions.Extensions.XML);
        options.setOpenLinkInSystemBrowserExtensions(set);

        String urlString = "file:///" + file.getAbsolutePath().replace("\\", "/");
        html5Panel = new WebBrowserPanel(urlString, options);
        scrollPane.getViewport().add(html5Panel);
    }

    /**
     * The controller is kept in a field so that setDocument and dispose can release it. A4 is set
     * as the default print media size.
     */
    private void setPdfFile(File file) {
        JPanel viewerComponentPanel = new JPanel();
        viewerComponentPanel.setLayout(new BorderLayout());
        controller = new SwingController();
        viewerComponentPanel.add(new SwingViewBuilder(controller).buildViewerPanel());
        controller.openDocument(file.getAbsolutePath());
        controller.setPrintDefaultMediaSizeName(MediaSizeName.ISO_A4);
        scrollPane.getViewport().add(viewerComponentPanel);
    }

    /**
     * The text area starts read-only. editButtonListener switches it to editable.
     */
    private void setTextFile(File file) throws IOException {
        String text = FileUtils.readText(file);
        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
        scrollPane.getViewport().add(textArea);
    }

    /**
     * The listener is wrapped in an ActionListenerDecorator before it is attached.
     */
    private static void initButton(final AbstractButton button,
                                   final String toolTip, final Icon icon, final ActionListener listener) {
        button.setMaximumSize(BUTTON_DIMENSION);
        button.setMinimumSize(BUTTON_DIMENSION);
        button.setPreferredSize(BUTTON_DIMENSION);
        button.addActionListener(new ActionListenerDecorator(listener));
        button.setToolTipText(toolTip);
        button.setIcon(icon);
    }
}
