/*
 * Wraps one configured Filter for the explorer tree and holds its UI state: visibility, selection
 * and optional overruled start and end times. Child subfilters are wrapped recursively in an
 * ExplorerFilters. A filter with children takes its time span from values shared by all children,
 * and time overrides are forwarded down to them. A filter without children keeps the override
 * itself. toString() builds the tree label from the label generator, followed by the span when
 * both ends are known.
 */
package nl.ixvodex.fews.gui.explorer;

import javax.swing.Icon;
import javax.swing.tree.MutableTreeNode;

import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.IconProvider;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.RelativeTime;
import nl.ixvodex.util.Selectable;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.BlankIcon;
import nl.ixvodex.util.swing.CheckBoxGroupTreeNode;

public class ExplorerFilter implements IconProvider, Selectable, MemorySizeProvider {

    public static final Clasz<ExplorerFilter> clasz = Clasz.get(ExplorerFilter.class);
    /**
     * Shared blank icon returned for every subfilter. Root filters get no icon.
     */
    private static final BlankIcon ICON = new BlankIcon(ColorUtils.TRANSPARENT_COLOR, 3);

    private final Filter filter;
    private final ExplorerFilters subFilters;
    private final LabelGenerator labelGenerator;
    private boolean visible = true;
    private boolean selected = false;
    /**
     * Only used when there are no subfilters, because the setters forward overrides to the
     * children instead.
     */
    private RelativeTime overruledStartTime = null;
    private RelativeTime overruledEndTime = null;

    ExplorerFilter(Filter filter, LabelGenerator labelGenerator) {
        this.filter = filter;
        // ExplorerFilters.create returns the shared NONE instance when there are no subfilters.
        // The identity checks against NONE below depend on that.
        this.subFilters = ExplorerFilters.create(filter.getSubFilters(), labelGenerator);
        this.labelGenerator = labelGenerator;
    }

    public String getId() {
        return filter.getId();
    }

    ExplorerFilters getSubFilters() {
        return subFilters;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        String text = labelGenerator.getLabel(Attributes.NONE, filter.getId(), filter.getName(), filter.getDescription()).toString();
        String period = formatPeriod();
        // Example: a label "Rivers" with span -2D..T0 gives "Rivers (-2D..T0)". If either end is
        // unknown, the label is shown alone.
        return period == null ? text : text + " " + period;
    }

    private String formatPeriod() {
        RelativeTime startTime = getStartTime();
        RelativeTime endTime = getEndTime();
        return startTime == null || endTime == null ? null :
            "(" + formatTime(startTime) + ".." + formatTime(endTime) + ")";
    }

    public RelativeTime getStartTime() {
        // Unlike getEndTime(), the start has no fallback to the configured relative period, so a
        // leaf without an override has no start and shows no span.
        return subFilters != ExplorerFilters.NONE ? subFilters.getCommonStart() : overruledStartTime;
    }

    public RelativeTime getEndTime() {
        if (subFilters != ExplorerFilters.NONE) return subFilters.getCommonEnd();
        if (overruledEndTime != null) return overruledEndTime;
        RelativePeriod period = filter.getRelativePeriod();
        if (period == null) return null;
        // Without an override, the end comes from the configured relative period of the filter.
        return new RelativeTime(period.getRelativeEndTime());
    }

    RelativePeriod getOverrulingPeriod() {
        // Reads only the fields of this instance. For a filter with children these stay null
        // because overrides are forwarded, so the result is null there.
        if (overruledStartTime == null || overruledEndTime == null) return null;
        // Each bound is multiplier times the unit's maximum length in milliseconds. For example,
        // multiplier -3 with a 1000 ms unit gives -3000.
        return RelativePeriod.create(
            overruledStartTime.getMultiplier() * overruledStartTime.getTimeUnit().getMaximumMillis(),
            overruledEndTime.getMultiplier() * overruledEndTime.getTimeUnit().getMaximumMillis());
    }

    void setOverrulingStartTime(RelativeTime relativeStartTime) {
        if (subFilters != ExplorerFilters.NONE) {
            subFilters.setOverrulingStartTime(relativeStartTime);
        } else {
            this.overruledStartTime = relativeStartTime;
        }
    }

    void setOverrulingEndTime(RelativeTime relativeEndTime) {
        if (subFilters != ExplorerFilters.NONE) {
            subFilters.setOverrulingEndTime(relativeEndTime);
        } else {
            this.overruledEndTime = relativeEndTime;
        }
    }

    private static String formatTime(RelativeTime relativeTime) {
        int multiplier = relativeTime.getMultiplier();
        // Zero is shown as "T0". Other values are the signed multiplier followed by the first
        // character of the unit's localized name, for example -2 with "Days" gives "-2D".
        return multiplier == 0 ? "T0" : multiplier + TextUtils.left(relativeTime.getTimeUnit().getLocaleName(), 1);
    }

    public Filter getFilter() {
        return filter;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public Icon getIcon() {
        return filter.isSubFilter() ? ICON : null;
    }

    public ExplorerFilter copy() {
        // The subfilter tree is rebuilt from the Filter, so only this node's selection carries
        // over. Visibility resets to true, overrides are dropped and the children's selection is
        // not kept.
        ExplorerFilter copy = new ExplorerFilter(filter, labelGenerator);
        copy.selected = selected;
        return copy;
    }

    MutableTreeNode createFilterNode() {
        CheckBoxGroupTreeNode filterNode = new CheckBoxGroupTreeNode(this);
        // Children become nodes under this one, following the visibility rules of
        // ExplorerFilters.createNodes.
        subFilters.createNodes(filterNode);
        return filterNode;
    }

    public long getMemorySize() {
        return clasz.getShallowMemorySize() + subFilters.getMemorySize();
    }
}
