package nl.ixvodex.fews.gui.plugin.thresholdoverview;

import java.awt.Color;

/**
 * Stores the information about how to paint a crossing in the thresholdoverview table
 */
public class ThresholdOverviewTabRowData {

    // Instance variables
    /** A list with Colors to be used in a warning state */
    private Color[] colors;

    /** A list with alarm text descriptions */
    private String[] text;

    /** A tool tip text per column, or null for none */
    private String[] toolTipTexts;

    /** Indicate whether the text needs to displayed in the table */
    private boolean displayText = true;


    /**
     * Constructor.
     * @param colors The colors per column
     * @param text The texts per column
     * @param toolTipTexts The tool tip texts per column (may be null)
     */
    public ThresholdOverviewTabRowData( Color[] colors, String[] text, String[] toolTipTexts) {
        // Both arrays are kept by reference, not copied. TableCellRendererTab1 reads entry i for
        // table column i+1, so text needs an entry for every colour while text is displayed.
        this.colors = colors;
        this.text = text;
        this.toolTipTexts = toolTipTexts;
    }


    /**
     * Gets the colors for the given crossings
     * @return A list with colors (List of Color).
     */
    public Color[] getColors() {
        return colors;
    }


    /**
     * Gets the text for the given crossings
     * @return A list with texts (List of String)
     */
    public String[] getText() {
        return text;
    }

    /**
     * Gets the tool tip texts per column
     * @return The tool tip texts, or null when there are none
     */
    public String[] getToolTipTexts() {
        return toolTipTexts;
    }

    /**
     * Indicates whether text needs to be displayed
     * @return The display text
     */
    public boolean isDisplayText() {
      return displayText;
    }

    /**
     * Set whether text needs to be displayed
     * @param val The display flag
     */
    public void setDisplayText(boolean val) {
      // Defaults to true, so text is shown unless this is called with false.
      displayText = val;
    }

}
