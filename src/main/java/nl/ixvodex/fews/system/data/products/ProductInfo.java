/*
 * Holds the metadata of one product, unchangeable once built: row id, product id, forecast period,
 * user, modification time, confidence, classification and comment. createFromXml takes the row id,
 * product id, period and time as values and reads user, confidence, classification and comment
 * from an XML text with Castor. getAsXml writes just those four back to XML, so only they travel
 * as XML. Either conversion logs its error and returns null on failure.
 */
package nl.ixvodex.fews.system.data.products;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.ProductInfoComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

@Immutable
public final class ProductInfo {
    public static final Clasz<ProductInfo> clasz = Clasz.get(ProductInfo.class);

    private static final Logger log = LogManager.getLogger();

    private final long globalRowId;
    private final String productId;
    private final Period forecastTimePeriod;
    private final String user;

    private final long modificationTime;
    private final ConfidenceType confidence;
    private final ClassificationType classification;
    private final String commentText;

    public ProductInfo(long globalRowId, String productId, Period forecastTimePeriod, String user,
                       long modificationTime, ConfidenceType confidence, ClassificationType classification,
                       String commentText) {
        // productId, user and commentText must not be null; forecastTimePeriod, confidence and
        // classification are not checked and may be null.
        Arguments.require.notNull(productId).notNull(user).notNull(commentText);
        this.globalRowId = globalRowId;
        this.productId = productId;
        this.forecastTimePeriod = forecastTimePeriod;
        this.user = user;
        this.modificationTime = modificationTime;
        this.confidence = confidence;
        this.classification = classification;
        this.commentText = commentText;
    }

    public static ProductInfo createFromXml(long globalRowId, String productId, Period forecastTimePeriod,
                                            long modificationTime, String xml) {
        ProductInfoComplexType productInfoComplexType;
        // Try-with-resources closes the reader whether unmarshalling succeeds or fails.
        try (LineReader stringReader = new LineReader(xml, "productInfoTable")) {
            // Reads the XML without checking it against the schema.
            productInfoComplexType =
                    CastorUtils.unmarshallSkipValidation(stringReader, ProductInfoComplexType.class);
        } catch (MarshalException | ValidationException | java.io.IOException e) {
            log.error("Unable to read product info from database: %s", e);
            // A read failure yields null rather than an exception, so callers must test the
            // result.
            return null;
        }
        // If the XML has no user or comment, the constructor's null check throws here.
        String user = productInfoComplexType.getUser();
        // The XML enumeration values are mapped back to this package's enum constants by getByXml.
        ConfidenceType confidenceType = ConfidenceType.getByXml(productInfoComplexType.getConfidence());
        ClassificationType classificationType =
                ClassificationType.getByXml(productInfoComplexType.getClassification());
        String commentText = productInfoComplexType.getCommentText();
        return new ProductInfo(globalRowId, productId, forecastTimePeriod, user, modificationTime,
                confidenceType, classificationType, commentText);
    }

    @Nullable
    public static String getAsXml(String user, ConfidenceType confidence, ClassificationType classification,
                                  String commentText) {
        ProductInfoComplexType productInfoComplexType = new ProductInfoComplexType();
        productInfoComplexType.setUser(user);
        // confidence and classification must be non-null, since getXmlType is called on each.
        productInfoComplexType.setConfidence(confidence.getXmlType());
        productInfoComplexType.setClassification(classification.getXmlType());
        productInfoComplexType.setCommentText(commentText);
        try {
            // Writes the XML with root name productInfo and schema productInfo.xsd; an IOException
            // is logged and null is returned.
            return CastorUtils.getXmlText(productInfoComplexType, "productInfo", "productInfo.xsd");
        } catch (IOException e) {
            log.error("Unable to turn product info into xml:  %s", e);
            return null;
        }
    }

    public long getGlobalRowId() {
        return globalRowId;
    }

    public String getProductId() {
        return productId;
    }

    public Period getForecastTimePeriod() {
        return forecastTimePeriod;
    }

    public String getUser() {
        return user;
    }

    public long getModificationTime() {
        return modificationTime;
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

}
