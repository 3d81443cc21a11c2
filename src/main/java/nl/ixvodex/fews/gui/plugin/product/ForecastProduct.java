/*
 * Pairs a product with its forecast time, product time and an external-forecast flag. Equality
 * requires the same class, both times equal and equal product ids. The external flag is ignored by
 * equals, and hashCode uses only the product's hash.
 */
package nl.ixvodex.fews.gui.plugin.product;

import nl.ixvodex.fews.system.data.config.region.Product;
import nl.ixvodex.util.Arguments;

public class ForecastProduct {
    private final Product product;
    private final long forecastTime;
    private final long productTime;
    private final boolean externalForecast;

    public ForecastProduct(Product product, long forecastTime, long productTime, boolean externalForecast) {
        Arguments.require
                .notNull(product)
                .notEqualsMinMax(forecastTime);
        this.product = product;
        this.forecastTime = forecastTime;
        this.productTime = productTime;
        this.externalForecast = externalForecast;
    }

    public Product getProduct() {
        return product;
    }

    public long getForecastTime() {
        return forecastTime;
    }

    public boolean isExternalForecast() {
        return externalForecast;
    }

    public long getProductTime() {
        return productTime;
    }

    public int hashCode() {
        return product.hashCode();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so an instance of a subclass is never equal to a
        // ForecastProduct.
        if (o == null || getClass() != o.getClass()) return false;

        ForecastProduct that = (ForecastProduct) o;

        if (forecastTime != that.forecastTime) return false;
        if (productTime != that.productTime) return false;
        // Products are compared by id, not by identity or by equals.
        return product.getId().equals(that.product.getId());
    }
}
