/*
 * A label that can paint a horizontal progress bar behind its text. While progress is not NaN,
 * paintComponent fills the left fraction of the width with the bar color and the rest with the
 * background, then lets JLabel draw the text on top. The int constructor records a width hint in
 * spaces (at least 1), which the text constructor leaves at -1.
 */
package nl.ixvodex.fews.gui.explorer;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JLabel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.util.HtmlColors;

public class FewsProgressLabel extends JLabel {

    private int proportionalWidthInNumberOfSpaces = -1;
    private double progress = Double.NaN;
    private Color barColor = PredefinedColor.STATUS_BAR_PROGRESS.getColor();

    public FewsProgressLabel(String text)                          { super(text);                                    }
    public FewsProgressLabel(int proportionalWidthInNumberOfSpaces) {
        if (proportionalWidthInNumberOfSpaces < 1) throw new IllegalArgumentException("proportionalWidthInNumberOfSpaces < 1");
        this.proportionalWidthInNumberOfSpaces = proportionalWidthInNumberOfSpaces;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!Double.isNaN(progress)) {
            // The fraction is scaled by the current width; for example 0.25 on a 200-pixel label
            // gives a 50-pixel bar.
            final int width = (int) (progress * getWidth());
            g.setColor(barColor);
            g.fillRect(0, 0, width , getHeight());
            g.setColor(getBackground());
            g.fillRect(width, 0, getWidth() - width , getHeight());
            g.setColor(PredefinedColor.TEXT.getColor());
        }
        super.paintComponent(g);
    }

    public double getProgress() { return progress; }
    public void setProgress(double progress) {
        // NaN never equals itself, so setting NaN always passes this check and repaints. A
        // positive value switches to a gray background, and anything else restores the default
        // label background.
        if (this.progress == progress) return;
        this.progress = progress;
        setBackground(progress > 0 ? HtmlColors.GRAY86 : new JLabel().getBackground());
        repaint();
    }

    public Color getBarColor() { return barColor; }
    public void setBarColor(Color barColor) {
        if (this.barColor == barColor) return;
        this.barColor = barColor;
        repaint();
    }

    public int getProportionalWidthInNumberOfSpaces() {
        return proportionalWidthInNumberOfSpaces;
    }

}
