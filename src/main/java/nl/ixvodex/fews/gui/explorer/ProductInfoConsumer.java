package nl.ixvodex.fews.gui.explorer;

import nl.ixvodex.fews.gui.plugin.product.DisplayableProductInfos;

/**
 * A display that shows the forecast product infos; the launcher hands it the infos each time the
 * product info panel has read them.
 */
public interface ProductInfoConsumer {
    void setProductInfo(DisplayableProductInfos productInfos);
}
