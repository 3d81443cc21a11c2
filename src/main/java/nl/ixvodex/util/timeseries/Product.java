package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.None;
import nl.ixvodex.util.UnmodifiableList;

/**
 * The product (e.g. a forecast bulletin) a time series belongs to, with its category and the
 * notes users made about it. NONE when the series belongs to no product.
 */
public interface Product extends None {

    Product NONE = new Product() {
        public boolean isNone() {
            return true;
        }

        public boolean isEmpty() {
            return true;
        }

        public String getId() {
            return null;
        }

        public String getName() {
            return null;
        }

        public long getProductTime() {
            return Long.MIN_VALUE;
        }

        public Category getCategory() {
            return null;
        }

        public UnmodifiableList<ProductInfo> getProductInfos() {
            return UnmodifiableList.asList(new ProductInfo[0]);
        }

        @Override
        public String toString() {
            return "NO_PRODUCT";
        }
    };

    String getId();

    String getName();

    long getProductTime();

    Category getCategory();

    UnmodifiableList<ProductInfo> getProductInfos();

    interface Category {

        String getId();

        String getName();
    }
}
