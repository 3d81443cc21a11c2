package nl.ixvodex.util;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

/**
 * Text to the system clipboard.
 */
public final class ClipboardUtils {

    private ClipboardUtils() {
    }

    /**
     * Puts the text on the system clipboard; a headless process has no clipboard and keeps nothing.
     */
    public static void setText(String text) {
        if (GraphicsEnvironment.isHeadless()) return;
        StringSelection selection = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    // (used by chart's table context menu, explorer): the text on the system clipboard, null when it
    // holds no text or there is no clipboard (headless)
    public static String getText() {
        if (GraphicsEnvironment.isHeadless()) return null;
        java.awt.datatransfer.Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        try {
            if (!clipboard.isDataFlavorAvailable(java.awt.datatransfer.DataFlavor.stringFlavor)) return null;
            return (String) clipboard.getData(java.awt.datatransfer.DataFlavor.stringFlavor);
        } catch (java.awt.datatransfer.UnsupportedFlavorException | java.io.IOException | IllegalStateException e) {
            return null;
        }
    }

    // (used by chart's ChartPanelPlus): puts the image on the system clipboard; nothing when headless
    public static void copyImageToClipboard(final java.awt.image.BufferedImage image) {
        if (GraphicsEnvironment.isHeadless()) return;
        java.awt.datatransfer.Transferable transferable = new java.awt.datatransfer.Transferable() {
            public java.awt.datatransfer.DataFlavor[] getTransferDataFlavors() {
                return new java.awt.datatransfer.DataFlavor[]{java.awt.datatransfer.DataFlavor.imageFlavor};
            }

            public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor flavor) {
                return java.awt.datatransfer.DataFlavor.imageFlavor.equals(flavor);
            }

            public Object getTransferData(java.awt.datatransfer.DataFlavor flavor) throws java.awt.datatransfer.UnsupportedFlavorException {
                if (!isDataFlavorSupported(flavor)) throw new java.awt.datatransfer.UnsupportedFlavorException(flavor);
                return image;
            }
        };
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transferable, null);
    }

    // (used by grid display): puts a picture of the component as it shows now on the system clipboard
    public static void copyImageToClipboard(final java.awt.Component component) {
        if (component.getWidth() <= 0 || component.getHeight() <= 0) return;
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(component.getWidth(), component.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        try {
            component.paint(graphics);
        } finally {
            graphics.dispose();
        }
        copyImageToClipboard(image);
    }
}
