package nl.ixvodex.libx.jfreechart;

import org.jfree.text.TextBlock;
import org.jfree.ui.HorizontalAlignment;

/**
 * A text block whose lines are centred on each other, e.g. the lines of a multi-line tick label.
 */
public class CenteredTextBlock extends TextBlock {

    public CenteredTextBlock() {
        setLineAlignment(HorizontalAlignment.CENTER);
    }
}
