/*
 * Holds one input product: its id, forecast time, product time and the input products it was built
 * from, which nest into a tree. The constructor validates the id and both times, createFromCastor
 * reads the tree from its castor form, and getAsComplexType writes it back up to a chosen depth,
 * both using GMT so instants survive the round trip. fastEquals compares two products field by
 * field and then their nested products position by position.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.GregorianCalendar;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.InputProductComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Entry;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

public final class InputProduct extends Entry<InputProduct> {
    public static final Clasz<InputProduct> clasz = Clasz.get(InputProduct.class);
    private final String productId;
    private final long forecastTime;
    private final long productTime;
    /**
     * The nested products of this product; InputProducts.NONE when there are none.
     */
    private final InputProducts inputProducts;

    public InputProduct(final String productId,
                        final long forecastTime,
                        final long productTime,
                        final InputProducts inputProducts) {
        // The id must be non-null, and both times must differ from Long.MIN_VALUE and
        // Long.MAX_VALUE and lie between DateUtils.YEAR1000 and DateUtils.YEAR3000. The hash comes
        // from productId alone, so products with the same id and different times share it.
        super(Arguments.require.notNull(productId)
                .notEqualsMinMax(forecastTime)
                .notEqualsMinMax(productTime)
                .inRange(DateUtils.YEAR1000, DateUtils.YEAR3000, forecastTime)
                .inRange(DateUtils.YEAR1000, DateUtils.YEAR3000, productTime)
                .toSuper(hash(productId)));
        this.productId = productId;
        this.forecastTime = forecastTime;
        this.productTime = productTime;
        this.inputProducts = inputProducts;
    }

    public static InputProduct createFromCastor(InputProductComplexType castorType) {
        String productId = castorType.getProductId();
        // Each castor date and time pair is combined into one instant read in GMT.
        long forecastTime = CastorUtils.getDateTime(castorType.getForecastDate(), castorType.getForecastTime(), TimeZoneUtils.GMT);
        long productTime = CastorUtils.getDateTime(castorType.getProductDate(), castorType.getProductTime(), TimeZoneUtils.GMT);
        // Recurses through InputProducts.createFromCastor, which returns NONE for an empty list,
        // so leaves end with the shared empty instance.
        InputProducts inputProducts = InputProducts.createFromCastor(castorType.getInputProduct());
        return new InputProduct(productId, forecastTime, productTime, inputProducts);
    }

    /**
     * countDown limits nesting depth: 0 writes no nested products, 1 writes the direct ones
     * without theirs, and each level passes countDown - 1.
     */
    InputProductComplexType getAsComplexType(int countDown) {
        InputProductComplexType ipct = new InputProductComplexType();
        ipct.setProductId(productId);
        // One GMT calendar is reused for both times; the zone matches the one used by
        // createFromCastor.
        GregorianCalendar gModSimulationTime = new GregorianCalendar(TimeZoneUtils.GMT);
        gModSimulationTime.setTimeInMillis(forecastTime);
        ipct.setForecastDate(CastorUtils.getCastorDate(gModSimulationTime));
        ipct.setForecastTime(CastorUtils.getCastorTime(gModSimulationTime));
        gModSimulationTime.setTimeInMillis(productTime);
        ipct.setProductDate(CastorUtils.getCastorDate(gModSimulationTime));
        ipct.setProductTime(CastorUtils.getCastorTime(gModSimulationTime));
        if (countDown > 0) {
            inputProducts.forEach(i -> ipct.addInputProduct(i.getAsComplexType(countDown - 1)));
        }
        return ipct;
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

    @Override
    public boolean fastEquals(@Nullable InputProduct o) {
        if (o == null)
            return false;
        // The cheap time comparisons run before the string comparison.
        if (forecastTime != o.forecastTime)
            return false;
        if (productTime != o.productTime)
            return false;
        if (!TextUtils.equals(productId, o.productId))
            return false;
        // Identity shortcut, which also covers two products both holding NONE.
        if (inputProducts == o.inputProducts) return true;
        if (inputProducts.size() != o.inputProducts.size()) return false;
        // Compared in order, so the same products in a different order are not equal.
        for (int i = 0; i < inputProducts.size(); i++) {
            if (!inputProducts.get(i).fastEquals(o.inputProducts.get(i))) {
                return false;
            }
        }
        return true;
    }
}
