/*
 * Fixed set of threshold events viewer columns. Each column pairs a value type, a default or
 * optional visibility and a localized name looked up in Messages under its own constant name.
 * Creating the constants reads the message bundle, so every key must resolve when the enum first
 * loads. ALL lists the columns in declaration order. VISIBLE_BY_DEFAULT keeps, in that same order,
 * only the columns marked DEFAULT, which makes it the default column set.
 */
package nl.ixvodex.fews.gui.plugin.thresholdeventsviewer;

import nl.ixvodex.util.Clasz;

public enum FixedColumn implements Column {
    TASK_RUN_ID(Type.TEXT, Visibility.OPTIONAL, Messages.get("TASK_RUN_ID")),
    THRESHOLD_VALUESET_ID(Type.TEXT, Visibility.OPTIONAL, Messages.get("THRESHOLD_VALUESET_ID")),
    THRESHOLD_ID(Type.TEXT, Visibility.DEFAULT, Messages.get("THRESHOLD_ID")),
    MODULE_INSTANCE(Type.TEXT, Visibility.DEFAULT, Messages.get("MODULE_INSTANCE")),
    LOCATION_ID(Type.TEXT, Visibility.DEFAULT, Messages.get("LOCATION_ID")),
    LOCATION_NAME(Type.TEXT, Visibility.DEFAULT, Messages.get("LOCATION_NAME")),
    PARAMETER_GROUP(Type.TEXT, Visibility.OPTIONAL, Messages.get("PARAMETER_GROUP")),
    PARAMETER_ID(Type.TEXT, Visibility.DEFAULT, Messages.get("PARAMETER_ID")),
    PARAMETER_NAME(Type.TEXT, Visibility.DEFAULT, Messages.get("PARAMETER_NAME")),
    UNIT(Type.TEXT, Visibility.DEFAULT, Messages.get("UNIT")),
    QUALIFIERS(Type.TEXT, Visibility.DEFAULT, Messages.get("QUALIFIERS")),
    TIME_SERIES_TYPE(Type.TEXT, Visibility.DEFAULT, Messages.get("TIME_SERIES_TYPE")),
    ENSEMBLE(Type.TEXT, Visibility.OPTIONAL, Messages.get("ENSEMBLE")),
    TIME_STEP(Type.TEXT, Visibility.DEFAULT, Messages.get("TIME_STEP")),
    EVENT_TIME(Type.TIME_STAMP, Visibility.DEFAULT, Messages.get("EVENT_TIME")),
    EVENT_VALUE(Type.FLOAT, Visibility.DEFAULT, Messages.get("EVENT_VALUE")),
    TIME_TILL_CROSSING(Type.TIME_SPAN, Visibility.DEFAULT, Messages.get("TIME_TILL_CROSSING")),
    ROC_VALUE(Type.TEXT, Visibility.OPTIONAL, Messages.get("ROC_VALUE")),
    CROSSING_DIRECTION(Type.TEXT, Visibility.DEFAULT, Messages.get("CROSSING_DIRECTION")),
    THRESHOLD_TOOLTIP(Type.TEXT, Visibility.DEFAULT, Messages.get("THRESHOLD_TOOLTIP")),
    TARGET_LOCATION_ID(Type.TEXT, Visibility.DEFAULT, Messages.get("TARGET_LOCATION_ID")),
    TARGET_LOCATION_VALUE(Type.TEXT, Visibility.DEFAULT, Messages.get("TARGET_LOCATION_VALUE")),
    TARGET_LOCATION_VALUE_TIME(Type.TIME_STAMP, Visibility.DEFAULT, Messages.get("TARGET_LOCATION_VALUE_TIME")),
    ACK_BY(Type.TEXT, Visibility.DEFAULT, Messages.get("ACK_BY")),
    ACK_TIME(Type.TIME_STAMP, Visibility.DEFAULT, Messages.get("ACK_TIME")),
    ;

    /**
     * These static fields are set after all the constants are built, so they can read each
     * column's visibility.
     */
    static final Clasz<FixedColumn> clasz = Clasz.get(FixedColumn.class);
    static final FixedColumn[] ALL = FixedColumn.class.getEnumConstants();
    /**
     * For example, TASK_RUN_ID and THRESHOLD_VALUESET_ID are OPTIONAL and are left out, so the
     * array starts with THRESHOLD_ID and MODULE_INSTANCE.
     */
    static final FixedColumn[] VISIBLE_BY_DEFAULT = clasz.newArrayFromWhere(ALL, column -> column.visibility == Column.Visibility.DEFAULT);

    private final String localName;
    private final Type type;
    private final Visibility visibility;

    FixedColumn(Type type, Visibility visibility, String localName) {
        this.localName = localName;
        this.type = type;
        this.visibility = visibility;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public Visibility getVisibility() {
        return visibility;
    }

    @Override
    public String getLocalName() {
        return localName;
    }

    @Override
    public String toString() {
        // Display text is the localized name with underscores turned into spaces, so a message
        // "Event_Time" shows as "Event Time"; name() still gives the constant name.
        return localName.replace('_', ' ');
    }
}
