package nl.ixvodex.fews.gui.explorer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Busy indicator: a ring of dots of which the highlighted one turns round while the work goes on.
 * start() sets it turning, interrupt() stops it for good. The text is shown as tool tip.
 */
public class RotatingProgress extends JComponent {

    private static final int DOTS = 12;
    private final Timer timer;
    private int step = 0;

    public RotatingProgress(String text) {
        if (text != null && text.length() > 0) setToolTipText(text);
        timer = new Timer(80, e -> {
            step = (step + 1) % DOTS;
            repaint();
        });
    }

    public void start() {
        timer.start();
    }

    public void interrupt() {
        timer.stop();
        repaint();
    }

    public boolean isRunning() {
        return timer.isRunning();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int size = Math.min(getWidth(), getHeight());
            double radius = size / 2.0 - 2;
            double cx = getWidth() / 2.0;
            double cy = getHeight() / 2.0;
            g2.setStroke(new BasicStroke(Math.max(1.5f, size / 10f), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            for (int i = 0; i < DOTS; i++) {
                // The dots behind the highlighted one fade out; a stopped indicator is all grey.
                int age = (step - i + DOTS) % DOTS;
                int alpha = timer.isRunning() ? Math.max(40, 255 - age * 20) : 60;
                g2.setColor(new Color(80, 80, 80, alpha));
                double angle = 2 * Math.PI * i / DOTS;
                int x1 = (int) Math.round(cx + Math.cos(angle) * radius * 0.5);
                int y1 = (int) Math.round(cy + Math.sin(angle) * radius * 0.5);
                int x2 = (int) Math.round(cx + Math.cos(angle) * radius);
                int y2 = (int) Math.round(cy + Math.sin(angle) * radius);
                g2.drawLine(x1, y1, x2, y2);
            }
        } finally {
            g2.dispose();
        }
    }
}
