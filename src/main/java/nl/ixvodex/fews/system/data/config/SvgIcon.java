/*
 * Swing icon that draws an SVG image with Batik. The constructor parses the stream once into a
 * rendering tree and fixes the icon size from it. Each paintIcon call then paints that same tree
 * at the requested position. The name given is used as the document URI for parsing and as the
 * toString output.
 */
package nl.ixvodex.fews.system.data.config;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;

import nl.ixvodex.util.MathUtils;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.ext.awt.RenderingHintsKeyExt;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.svg.SVGDocument;

public class SvgIcon implements Icon {
    private final int width;
    private final int height;
    private final GraphicsNode svgNode;
    private final String name;

    public SvgIcon(InputStream inputStream, String name) throws IOException {
        this.name = name;
        final String parser = XMLResourceDescriptor.getXMLParserClassName();
        final SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(parser);
        final SVGDocument document = (SVGDocument) factory.createDocument(name, inputStream);
        final UserAgentAdapter userAgent = new UserAgentAdapter();
        final BridgeContext context = new BridgeContext(userAgent);
        final GVTBuilder builder = new GVTBuilder();
        svgNode = builder.build(context, document);
        final Rectangle2D bounds = svgNode.getPrimitiveBounds();
        // Size is taken from the primitive bounds and rounded up, so a 15.2 by 9.5 drawing reports
        // 16 by 10 pixels.
        width = MathUtils.ceil(bounds.getWidth());
        height = MathUtils.ceil(bounds.getHeight());
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Works on a copy of the caller's Graphics so the hints and translation below don't leak
        // into the caller's drawing; the finally block disposes the copy even if painting throws.
        final Graphics2D g2d = (Graphics2D) g.create();
        try {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g2d.setRenderingHint(RenderingHintsKeyExt.KEY_TRANSCODING, "Printing");
            // Moves the origin so the tree, drawn in its own coordinates, lands at x, y.
            g2d.translate(x, y);
            svgNode.paint(g2d);
        } finally {
            g2d.dispose();
        }
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }

    @Override
    public String toString() {
        return name;
    }
}
