/*
 * Shows one file chosen elsewhere inside a docked panel. run builds a scroll pane, and setDocument
 * replaces the pane's viewport content according to the file extension: text goes into a text
 * area, PDF into an embedded viewer, and anything else is tried as an image. At most one PDF
 * controller is held at a time. It is disposed whenever the view switches to other content or the
 * plugin is disposed. setDocument relies on run having created the scroll pane.
 */
package nl.ixvodex.fews.gui.plugin.information;

import java.awt.BorderLayout;
import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.consumers.SelectedForecasterAidDocumentConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersPanel;
import nl.ixvodex.util.FileUtils;

import org.apache.log4j.Logger;
import org.icepdf.ri.common.SwingController;
import org.icepdf.ri.common.SwingViewBuilder;

/**
 * This Panel is responsible for showing Documents containing relevant information for defining
 * forecast time series for a selected Segment.
 *
 * @see ForecasterAidSelectionPanel
 */
public class ForecasterAidDocumentPanel extends JPanel
        implements FewsExplorerPlugin, SelectedForecasterAidDocumentConsumer {

    private boolean alive = false;

    /**
     * Created in run; each setDocument call puts new content into its viewport.
     */
    private JScrollPane scrollPane = null;
    /**
     * Controller of the PDF currently on screen, or null when the view shows something else.
     */
    private SwingController pdfController = null;
    private static final Logger log = Logger.getLogger(ModifiersPanel.class.getName());

    /**
     * {@inheritDoc}
     */
    public void run(final FewsEnvironment environment, final String arguments) {

        final JPanel contentPanel = new JPanel();
        setLayout(new BorderLayout());
        add(contentPanel, BorderLayout.CENTER);
        contentPanel.setLayout(new BorderLayout());
        scrollPane = new JScrollPane();
        contentPanel.add(scrollPane, BorderLayout.CENTER);

        alive = true;
    }

    /**
     * {@inheritDoc}
     */
    public void toFront() {
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAlive() {
        return alive;
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        alive = false;
        closePdfController();
    }

    /**
     * Nulling the field after dispose keeps later calls from disposing the same controller twice.
     */
    private void closePdfController() {
        if (pdfController != null) {
            pdfController.dispose();
            pdfController = null;
        }
    }

    public void setDocument(final File file) {
        // A null file clears the view by showing an empty label.
        if (file == null) {
            closePdfController();
            scrollPane.getViewport().add(new JLabel());
            return;
        }

        // The extension is compared in lower case, so "PDF" and "pdf" both match; a file without
        // an extension falls through to the image branch.
        final String fileExt = FileUtils.getFileExt(file);
        String ext = null;
        if (fileExt != null)
            ext = fileExt.toLowerCase();

        // The text is read before the old controller is closed, so a read failure leaves the
        // current view in place and is rethrown.
        if (ext != null && ext.equals("txt")) {
            try {
                final String content = FileUtils.readText(file);
                final JTextArea textArea = new JTextArea(content);
                closePdfController();
                scrollPane.getViewport().add(textArea);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else if (ext != null && ext.equals("pdf")) {
            // The new viewer is built and its document opened before the previous controller is
            // released.
            final JPanel pdfPanel = new JPanel();
            pdfPanel.setLayout(new BorderLayout());
            // build a component controller
            final SwingController controller = new SwingController();

            // Build a SwingViewFactory configured with the controller
            final SwingViewBuilder factory = new SwingViewBuilder(controller);

            // Use the factory to build a JPanel that is pre-configured
            //with a complete, active Viewer UI.
            pdfPanel.add(factory.buildViewerPanel());


            // Open a PDF document to view
            controller.openDocument(file.getAbsolutePath());
            // The old controller is disposed first, and only then is the new one kept for the next
            // switch.
            closePdfController();
            pdfController = controller;
            scrollPane.getViewport().add(pdfPanel);
        } else {

            // ImageIO.read returns null when no installed reader recognises the file; that case is
            // logged and the current view stays as it was.
            try {
                final Image image = ImageIO.read(file);
                if (image != null) {
                    final JLabel label = new JLabel(new ImageIcon(image));
                    closePdfController();
                    scrollPane.getViewport().add(label);
                } else {
                    log.error("Cannot load file:" + file);
                }
            } catch (IOException e) {
                // Unlike the text branch, an image read failure is only logged and not thrown.
                log.error("Cannot load file:" + file);
            }

        }
    }
}
