/*
 * Holds one input product: its id, its forecast and product times in milliseconds, and the nested
 * input products it was built from. createFromCastor and getAsComplexType convert to and from the
 * Castor complex type, splitting each time into a date and a time in GMT and handling the nested
 * products through InputProducts. equals compares the scalar fields first and then the nested
 * products in order.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.GregorianCalendar;

import nl.ixvodex.fews.castor.InputProductComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TimeZoneUtils;

public final class InputProduct extends Entry {
    public static final Clasz<InputProduct> clasz = Clasz.get(InputProduct.class);

    private final String productId;
    private final long forecastTime;
    private final long productTime;
    private final InputProducts inputProducts;

    public InputProduct(String productId, long forecastTime, long productTime, InputProducts inputProducts) {
        // Passes the productId hash to Entry, so products with the same id share a hash.
        super(hash(productId));

        // Both times must lie between YEAR1000 and YEAR3000; inputProducts is not checked and may
        // be null, which equals allows for.
        Arguments.require
                .notNull(productId)
                .notEqualsMinMax(forecastTime).notEqualsMinMax(productTime)
                .inRange(DateUtils.YEAR1000, DateUtils.YEAR3000, forecastTime)
                .inRange(DateUtils.YEAR1000, DateUtils.YEAR3000, productTime);

        this.productId = productId;
        this.forecastTime = forecastTime;
        this.productTime = productTime;
        this.inputProducts = inputProducts;
    }

    public static InputProduct createFromCastor(InputProductComplexType inputProduct) {
        String productId = inputProduct.getProductId();
        // The separate Castor date and time fields are combined into milliseconds using GMT.
        long forecastTime = CastorUtils.getDateTime(inputProduct.getForecastDate(), inputProduct.getForecastTime(), TimeZoneUtils.GMT);
        long productTime = CastorUtils.getDateTime(inputProduct.getProductDate(), inputProduct.getProductTime(), TimeZoneUtils.GMT);
        // Nested products are converted recursively through InputProducts.
        InputProducts inputProducts = InputProducts.createFromCastor(inputProduct.getInputProduct());
        return new InputProduct(productId, forecastTime, productTime, inputProducts);
    }

    public InputProductComplexType getAsComplexType() {
        InputProductComplexType inputProduct = new InputProductComplexType();
        inputProduct.setProductId(productId);
        // One calendar serves both times; setTimeInMillis overwrites the forecast time before the
        // product time is written out.
        GregorianCalendar calendar = new GregorianCalendar(TimeZoneUtils.GMT);
        calendar.setTimeInMillis(forecastTime);
        inputProduct.setForecastDate(CastorUtils.getCastorDate(calendar));
        inputProduct.setForecastTime(CastorUtils.getCastorTime(calendar));
        calendar.setTimeInMillis(productTime);
        inputProduct.setProductDate(CastorUtils.getCastorDate(calendar));
        inputProduct.setProductTime(CastorUtils.getCastorTime(calendar));
        // Nested products are written in index order, matching the order equals compares.
        for (int i = 0; i < inputProducts.size(); i++)
            inputProduct.addInputProduct(inputProducts.get(i).getAsComplexType());
        return inputProduct;
    }

    public String getProductId() {
        return productId;
    }

    public long getForecastTime() {
        return forecastTime;
    }

    public long getProductTime() {
        return productTime;
    }

    public InputProducts getInputProducts() {
        return inputProducts;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InputProduct that = (InputProduct) o;

        if (forecastTime != that.forecastTime)
            return false;
        if (productTime != that.productTime)
            return false;
        if (!productId.equals(that.productId))
            return false;
        // The same reference, including both being null, counts as equal; after that, a single
        // null is unequal.
        if (inputProducts == that.inputProducts)
            return true;
        if (inputProducts == null || that.inputProducts == null)
            return false;
        if (inputProducts.size() != that.inputProducts.size())
            return false;

        // Comparison is order-sensitive: the same products in a different order are unequal.
        for (int i = 0; i < inputProducts.size(); i++)
            if (!inputProducts.get(i).equals(that.inputProducts.get(i)))
                return false;

        return true;
    }
}
