package nl.ixvodex.util.timeseries;

/**
 * What a user noted about a product: confidence, classification and a comment.
 */
public interface ProductInfo {

    String getUser();

    String getConfidence();

    String getClassification();

    String getComment();
}
