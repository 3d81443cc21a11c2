/*
 * An immutable list of product infos with one shared empty NONE instance. getApplicableText
 * collects "user: text" lines for infos that apply to at least one of the given headers and have a
 * non-blank comment. contains compares with equals.
 */
package nl.ixvodex.fews.gui.plugin.product;

import java.util.List;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UnmodifiableList;

public class DisplayableProductInfos implements UnmodifiableList<DisplayableProductInfo>, None {
    /**
     * isNone and getApplicableText compare against this instance by identity, so a list built from
     * an empty List is empty but is not NONE.
     */
    public static final DisplayableProductInfos NONE = new DisplayableProductInfos();
    private final DisplayableProductInfo[] productInfos;

    private DisplayableProductInfos() {
        productInfos = DisplayableProductInfo.clasz.emptyArray();
    }

    public DisplayableProductInfos(List<DisplayableProductInfo> list) {
        // Null lists and null elements are rejected here, so later loops need no null checks.
        Arguments.require.notNull(list).notContainsNull(list);
        // The elements are copied into a new array, so later changes to the caller's list do not
        // show here.
        this.productInfos = list.toArray(DisplayableProductInfo.clasz.emptyArray());
    }

    public String[] getApplicableText(FewsTimeSeriesHeaders headers) {
        if (this == NONE)
            return Clasz.strings.emptyArray();
        ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
        for (DisplayableProductInfo productInfo : productInfos) {
            if (headers.anyMatch(productInfo::appliesTo)) {
                // Infos whose text TextUtils.trimToNull reduces to null are skipped, even when
                // they apply.
                if (TextUtils.trimToNull(productInfo.getCommentText()) != null)
                    builder.add(productInfo.toString());
            }
        }
        return builder.build();
    }

    public int size() {
        return productInfos.length;
    }

    public DisplayableProductInfo get(int index) {
        // An out-of-range index throws ArrayIndexOutOfBoundsException.
        return productInfos[index];
    }

    /**
     * A null argument returns false, because DisplayableProductInfo.equals rejects anything that
     * is not an instance.
     */
    public boolean contains(DisplayableProductInfo productInfo) {
        for (DisplayableProductInfo info : productInfos)
            if (info.equals(productInfo))
                return true;
        return false;
    }

    public boolean isNone() {
        return this == NONE;
    }
}
