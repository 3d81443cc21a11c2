/*
 * Static helpers that build and combine Products lists and read product-related values from time
 * series headers. asList chooses the smallest form: the empty Product.NONE for no products, the
 * single Product itself for one, and an UnmodifiableProductList otherwise. join and the builder
 * overload both end in asList, so combined lists get the same choice of form.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.Set;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Index;
import nl.ixvodex.util.IntSet;

public final class ProductUtils {

    private ProductUtils() {
    }

    public static Products asList(ArrayBuilder<Product> builder) {
        return asList(builder.<Product>build());
    }

    public static Products asList(Product... products) {
        final int length = products.length;
        if (length == 0) return Product.NONE;
        if (length == 1) return products[0];
        return new UnmodifiableProductList(products);
    }

    public static Products join(Products p1, Products p2) {
        // Two empty inputs give NONE; otherwise p1's products are copied first and p2's follow, in
        // order.
        if (p1.isEmpty() && p2.isEmpty()) return Product.NONE;
        final Product[] result = new Product[p1.size() + p2.size()];
        final Index index = new Index();
        p1.forEach(p -> result[index.next()] = p);
        p2.forEach(p -> result[index.next()] = p);
        return asList(result);
    }

    public static long getProductTime(FewsTimeSeriesHeader header) {
        // For simulated forecasting the approved time is the product time instead of the task run.
        if (header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING) return header.getApprovedTime();
        // a header of the chosen generation comes from one task run, so its completion time is
        // the earliest; without a task run there is none.
        final nl.ixvodex.fews.system.data.runs.TaskRunDescriptor taskRunDescriptor = header.getTaskRunDescriptor();
        // Long.MIN_VALUE sorts before every real completion time, so such headers count as the
        // oldest.
        if (taskRunDescriptor == null || taskRunDescriptor == nl.ixvodex.fews.system.data.runs.TaskRunDescriptor.NONE || taskRunDescriptor.isDummy()) return Long.MIN_VALUE;
        return taskRunDescriptor.getCompletionTime();
    }

    public static IntSet getIndices(Set<String> productIds, RegionProducts products) {
        IntSet indices = new IntSet();
        for (String productId : productIds) {
            Product product = products.get(productId);
            // Ids without a product are skipped, and ids that map to the same product add its
            // index only once.
            if (product != null) indices.add(product.getIndex());
        }
        return indices;
    }
}
