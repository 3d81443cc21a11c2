/*
 * Holds one product comment: product, forecast period, user, confidence, classification and text.
 * appliesTo checks it against a time series header. Equality compares all six fields; product,
 * classification and confidence are compared by identity. hashCode uses only the text, which stays
 * consistent because equal objects must have equal text.
 */
package nl.ixvodex.fews.gui.plugin.product;

import nl.ixvodex.fews.system.data.config.region.Product;
import nl.ixvodex.fews.system.data.products.ClassificationType;
import nl.ixvodex.fews.system.data.products.ConfidenceType;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;

public final class DisplayableProductInfo {

    /**
     * Typed class handle that DisplayableProductInfos uses to create empty arrays of this type.
     */
    public static final Clasz<DisplayableProductInfo> clasz = Clasz.get(DisplayableProductInfo.class);

    private final Product product;
    private final Period forecastTimePeriod;
    private final String user;
    private final ConfidenceType confidence;
    private final ClassificationType classification;
    private final String commentText;

    public DisplayableProductInfo(Product product, Period forecastTimePeriod, String user, ConfidenceType confidence, ClassificationType classification, String commentText) {
        // Product, user and comment text may not be null; the period, confidence and
        // classification are not checked, although appliesTo and equals dereference the period.
        Arguments.require.notNull(product).notNull(user).notNull(commentText);
        this.product = product;
        this.forecastTimePeriod = forecastTimePeriod;
        this.user = user;
        this.confidence = confidence;
        this.classification = classification;
        this.commentText = commentText;
    }


    public Product getProduct() {
        return product;
    }

    public Period getForecastTimePeriod() {
        return forecastTimePeriod;
    }

    public String getUser() {
        return user;
    }

    public ConfidenceType getConfidence() {
        return confidence;
    }

    public ClassificationType getClassification() {
        return classification;
    }

    public String getCommentText() {
        return commentText;
    }

    /**
     * The checks run in order: a non-forecast header returns false before the period is consulted.
     * For a forecast whose forecast time falls outside the period, the product is never asked.
     */
    public boolean appliesTo(FewsTimeSeriesHeader header) {
        if (!header.getTimeSeriesType().isForecast())
            return false;
        if (!forecastTimePeriod.contains(header.getForecastTime()))
            return false;
        return product.appliesTo(header);
    }

    @Override
    public String toString() {
        // Gives the "user: text" line that DisplayableProductInfos.getApplicableText collects.
        return user + ": " + commentText;
    }

    @Override
    public int hashCode() {
        // Hashing only the text is enough, since equals also requires equal text.
        return commentText.hashCode();
    }

    @Override
    public boolean equals(Object rhs) {
        if (!(rhs instanceof DisplayableProductInfo))
            return false;
        DisplayableProductInfo other = (DisplayableProductInfo) rhs;
        // Identity comparison: two distinct but equal product objects make the infos unequal.
        if (other.product != product)
            return false;
        if (other.classification != classification)
            return false;
        if (other.confidence != confidence)
            return false;
        if (!other.forecastTimePeriod.equals(forecastTimePeriod))
            return false;
        if (!other.commentText.equals(commentText))
            return false;
        return other.user.equals(user);
    }
}
