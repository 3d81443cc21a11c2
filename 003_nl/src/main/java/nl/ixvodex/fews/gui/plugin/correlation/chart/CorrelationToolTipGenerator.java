/*
 * Builds the HTML tooltip text for points in a correlation chart, plugged into JFreeChart through
 * the XYToolTipGenerator interface. generateToolTip handles only CorrelationChartModel datasets.
 * It looks up the object behind the hovered point and hands event items and user-defined relations
 * to their own builder. Each builder writes localized labels and item details, then an "x: ..., y:
 * ..." line formatted with the two NumberFormats and the axis units. Label text comes from the
 * Messages object fetched from CorrelationDialog once, in the constructor.
 */
package nl.ixvodex.fews.gui.plugin.correlation.chart;

import java.io.Serializable;
import java.text.NumberFormat;

import nl.ixvodex.fews.gui.plugin.correlation.CorrelationDialog;
import nl.ixvodex.fews.gui.plugin.correlation.UserDefinedRelation;
import nl.ixvodex.fews.system.plugin.correlation.EventItem;
import nl.ixvodex.fews.util.language.Messages;

import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;

/**
 * Implementation of a tooltip generator.
 * Asks for specific type of series item and prepares the string
 * in html format, replaces String "\n" with break (newline) to display tooltips of event and transformation points
 * in multiple lines.
 */
public class CorrelationToolTipGenerator implements XYToolTipGenerator, Serializable {
    /**
     * Set once at construction from CorrelationDialog.getLanguage(), so every tooltip from this
     * instance uses the language current at that moment.
     */
    private final Messages messages;

    private NumberFormat xFormat;
    private NumberFormat yFormat;

    public CorrelationToolTipGenerator() {
        // Both axes fall back to the default locale's general number format.
        this(NumberFormat.getNumberInstance(), NumberFormat.getNumberInstance());
    }

    /**
     * A null argument is replaced by the default locale's number format, so xFormat and yFormat
     * are never null after construction.
     */
    public CorrelationToolTipGenerator(NumberFormat xFormat, NumberFormat yFormat) {
        if (xFormat == null) {
            this.xFormat = NumberFormat.getNumberInstance();
        } else {
            this.xFormat = xFormat;
        }
        if (yFormat == null) {
            this.yFormat = NumberFormat.getNumberInstance();
        } else {
            this.yFormat = yFormat;
        }
        this.messages = CorrelationDialog.getLanguage();
    }

    public NumberFormat getXFormat() {
        return xFormat;
    }

    public NumberFormat getYFormat() {
        return yFormat;
    }

    /**
     * Returns null, meaning no tooltip, in three cases: the dataset is not a
     * CorrelationChartModel, the model has no item at that position, or the item is neither an
     * EventItem nor a UserDefinedRelation.
     */
    public String generateToolTip(XYDataset dataset, int seriesIndex, int itemIndex) {
        if (dataset instanceof CorrelationChartModel) {
            CorrelationChartModel correlationChartModel = (CorrelationChartModel) dataset;

            final Object seriesItem = correlationChartModel.getSeriesItem(seriesIndex, itemIndex);
            if (seriesItem == null) {
                return null;
            }

            // Units may be null; the builders then append nothing after the number.
            final String unitX = correlationChartModel.getXUnit();
            final String unitY = correlationChartModel.getYUnit();

            String tooltipText;
            if (seriesItem instanceof EventItem) { //returns event point
                EventItem eventPoint = (EventItem) seriesItem;
                tooltipText = eventItemToolTip(eventPoint, dataset, seriesIndex, itemIndex, unitX, unitY);
            } else if (seriesItem instanceof UserDefinedRelation) { //returns transformation point
                UserDefinedRelation userDefinedRelation = (UserDefinedRelation) seriesItem;
                tooltipText = userDefinedRelationToolTip(userDefinedRelation, dataset, seriesIndex, itemIndex, unitX, unitY);
            } else {
                return null; //no tooltip for other item types
            }

            // The pattern "\\n" is the two characters backslash and n, not a newline character.
            // Such sequences in item text such as comments become HTML line breaks, for example
            // "high\nwater" shows on two lines.
            return tooltipText.replace("\\n", "<br>");
        }
        return null;
    }

    /**
     * Layout: heading, ID, optional name, comments, then coordinates. For example, id 7, no name,
     * no comment, x 1.5 with unit "m" and y 3 with unit "m³/s" gives heading<br>ID: 7<br>Comments:
     * <br>x: 1.5m, y: 3m³/s. The unit is appended directly, with no space.
     */
    private String userDefinedRelationToolTip(UserDefinedRelation userDefinedRelation, XYDataset dataset,
                                              int series, int item, String unitX, String unitY) {
        StringBuilder buf = new StringBuilder();
        buf.append("<html>");
        buf.append(messages.getString("Global.UserRelation")).append("<br>");
        buf.append(messages.getString("Global.UserRelationID")).append(": ").append(userDefinedRelation.getId());
        String name = userDefinedRelation.getName();
        // The name line is left out entirely when the name is null, but the comments label is
        // always written.
        if (name != null) {
            buf.append("<br>").append(messages.getString("Global.UserRelationName")).append(": ").append(name);
        }

        buf.append("<br>").append(messages.getString("Global.Comments")).append(": ");
        String comments = userDefinedRelation.getComment();
        if (comments != null) {
            buf.append(comments);
        }

        buf.append("<br>");

        buf.append("x: ");
        // Coordinates come from the dataset at the hovered position, not from the relation object.
        Number xVal = dataset.getX(series, item);
        buf.append(xFormat.format(xVal));

        if (unitX != null) {
            buf.append(unitX);
        }

        Number yVal = dataset.getY(series, item);
        buf.append(", y: ");
        buf.append(yFormat.format(yVal));

        buf.append(unitY != null ? unitY : "");
        buf.append("</html>");
        return buf.toString();
    }

    /**
     * Layout: heading, date, travel time, comments, tags, then coordinates. A null travel time or
     * comment leaves its label followed by an empty value.
     */
    private String eventItemToolTip(EventItem eventItem, XYDataset dataset, int series, int item,
                                    String unitX, String unitY) {
        StringBuilder buf = new StringBuilder();
        buf.append("<html>");
        buf.append(messages.getString("CorrelationDialog.49")).append("<br>");
        buf.append(messages.getString("Global.Date")).append(": ").append(eventItem.getMyTimeText()).append("<br>");
        buf.append(messages.getString("Global.TravelTime")).append(": ")
                .append(eventItem.getMyTravelTimeText() == null ? "" : eventItem.getMyTravelTimeText()).append("<br>");
        buf.append(messages.getString("Global.Comments")).append(": ");
        String comment = eventItem.getMyComment();
        if (comment != null) {
            buf.append(comment);
        }

        buf.append("<br>").append(messages.getString("Global.Tags")).append(": ");
        // Tags are joined with bare commas, so {"flood", "peak"} shows as "flood,peak". A null
        // array leaves the Tags label empty.
        String[] tags = eventItem.getMyTags();
        if (tags != null) {
            // The flag puts a comma before every tag except the first.
            boolean first = true;
            for (String tag : tags) {
                if (!first) {
                    buf.append(',');
                } else {
                    first = false;
                }
                buf.append(tag);
            }
        }

        buf.append("<br>");

        buf.append("x: ");
        Number xVal = dataset.getX(series, item);
        buf.append(xFormat.format(xVal));

        buf.append(unitX != null ? unitX : "");

        Number yVal = dataset.getY(series, item);
        buf.append(", y: ");
        buf.append(yFormat.format(yVal));

        buf.append(unitY != null ? unitY : "");
        buf.append("</html>");
        return buf.toString();
    }

    /**
     * Returns true if the object is this generator or a standard generator with equal formats.
     *
     * @param obj the object to test against (<code>null</code> permitted).
     * @return A boolean.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // This class is not a StandardXYToolTipGenerator, so another CorrelationToolTipGenerator
        // fails this test. Such an instance is equal only to itself.
        if (obj instanceof StandardXYToolTipGenerator) {
            StandardXYToolTipGenerator generator
                    = (StandardXYToolTipGenerator) obj;
            return (this.xFormat.equals(generator.getXFormat())
                    && this.yFormat.equals(generator.getYFormat()));
        }
        return false;
    }
}
