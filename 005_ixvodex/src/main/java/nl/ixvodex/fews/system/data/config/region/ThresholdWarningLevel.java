package nl.ixvodex.fews.system.data.config.region;

import java.awt.Color;

import javax.swing.Icon;

import nl.ixvodex.util.Arguments;

/**
 * The {@link ThresholdWarningLevels} defined from the region configuration files can
 * result in multiple instances of the same class. This class therefore does not
 * implement equals and hashCode. Use the {@link #getId()} to compare thresholdWarningLevels
 * for equality.
 */
@SuppressWarnings("EmptyClass")
public final class ThresholdWarningLevel {

    /**
     * Shared mutable instance. ThresholdWarningLevels.create can overwrite its id, name and color
     * through initNone, and the change is seen by every holder. Its severity always stays 0.
     */
    public static final ThresholdWarningLevel NONE = new ThresholdWarningLevel();

    /**
     * Shared mutable instance with severity -1, one below NONE. Its id, name and color are
     * replaced through initNoData when a missing-data threshold is configured.
     */
    public static final ThresholdWarningLevel NO_DATA = new ThresholdWarningLevel(ThresholdTypes.NO_DATA);

    private enum ThresholdTypes {
        NONE, NO_DATA
    }

    /**
     * id, name and color are not final because initNone and initNoData rewrite them on the two
     * shared instances after construction.
     */
    private String id;
    private String name;
    private Color color;
    private final Icon warningIcon;
    private final Icon historicWarningOverlayIcon;
    private final Icon forecastWarningOverlayIcon;
    private String symbolId;
    private final int severity;

    /**
     * Contructor used to create {@link #NONE}.
     */
    private ThresholdWarningLevel() {
        id = "0";
        name = "No Thresholds Crossed";
        color = Color.GREEN;
        warningIcon = null;
        historicWarningOverlayIcon = null;
        forecastWarningOverlayIcon = null;
        severity = 0;
    }

    /**
     * Always builds the no-data level: white, no icons, severity -1.
     */
    private ThresholdWarningLevel(ThresholdTypes thresholdType) {
        id = "-1";
        name = "No data available";
        color = Color.WHITE;
        warningIcon = null;
        historicWarningOverlayIcon = null;
        forecastWarningOverlayIcon = null;
        severity = -1;
    }

    /**
     * Used by {@link ThresholdWarningLevels} in order to update the values of {@link #NONE}.
     */
    static void initNone(String id, String name, Color color) {
        NONE.id = id;
        NONE.name = name;
        NONE.color = color;
    }

    /**
     * Used by {@link ThresholdWarningLevels} in order to update the values of {@link #NO_DATA}.
     */
    static void initNoData(String id, String name, Color color) {
        NO_DATA.id = id;
        NO_DATA.name = name;
        NO_DATA.color = color;
    }

    /**
     * id and color must not be null. name, the three icons and symbolId may be null.
     */
    public ThresholdWarningLevel(String id, String name, Color color, Icon warningIcon, Icon historicWarningOverlayIcon, Icon forecastWarningOverlayIcon, String symbolId, int severity) {
        Arguments.require.
                notNull(id).
                notNull(color);
        this.id = id;
        this.name = name;
        this.color = color;
        this.warningIcon = warningIcon;
        this.historicWarningOverlayIcon = historicWarningOverlayIcon;
        this.forecastWarningOverlayIcon = forecastWarningOverlayIcon;
        this.symbolId = symbolId;
        this.severity = severity;
    }

    @Override
    public String toString() {
        return  (name != null) ? name : id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Falls back to the id when no name is set.
        return (name != null) ? name : id;
    }

    public Color getColor() {
        return color;
    }

    /**
     * Warning icon for the thresholdWarningLevel.
     *
     * @return warning icon
     */
    public Icon getWarningIcon() {
        return warningIcon;
    }

    /**
     * Caution icon to overlay on a historic value that crossed this ThresholdCrossedWarningLevel.
     *
     * @return caution icon
     */
    public Icon getHistoricWarningOverlayIcon() {
        return historicWarningOverlayIcon;
    }

    /**
     * Caution icon to overlay on a forecast value that crossed this ThresholdCrossedWarningLevel.
     *
     * @return caution icon
     */
    public Icon getForecastWarningOverlayIcon() {
        return forecastWarningOverlayIcon;
    }

    /**
     * Symbol id of this warning level, may be null.
     *
     * @return symbol id
     */
    public String getSymbolId() {
        return symbolId;
    }

    public int getSeverity() {
        return severity;
    }
}
