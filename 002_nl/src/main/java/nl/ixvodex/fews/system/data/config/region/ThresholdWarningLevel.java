/*
 * Describes a threshold warning level: an id, a display name, a colour, optional icons and a
 * severity. The shared NONE and NO_DATA levels start with built-in defaults. Their id, name and
 * colour can later be replaced through initNone and initNoData, and every holder of these
 * constants sees the change.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.awt.Color;

import javax.swing.Icon;

import nl.ixvodex.util.Arguments;

public final class ThresholdWarningLevel {

	/**
	 * Id 0, green and severity 0 until initNone runs.
	 */
	public static final ThresholdWarningLevel NONE = new ThresholdWarningLevel();
	/**
	 * Id -1, white and severity -1 until initNoData runs.
	 */
	public static final ThresholdWarningLevel NO_DATA = new ThresholdWarningLevel(ThresholdTypes.NO_DATA);

	/**
	 * Only selects the second private constructor; the value passed is not stored.
	 */
	private enum ThresholdTypes {
		NONE, NO_DATA
	}

    /**
     * Not final because initNone and initNoData overwrite id, name and color of the two shared
     * levels.
     */
    private String id;
    private String name;
    private Color color;
    private final Icon warningIcon;
	private final Icon historicWarningOverlayIcon;
	private final Icon forecastWarningOverlayIcon;
	private final int severity;

	private ThresholdWarningLevel() {
		this.id = "0";
		this.name = "No Thresholds Crossed";
		this.color = Color.GREEN;
		this.warningIcon = null;
		this.historicWarningOverlayIcon = null;
		this.forecastWarningOverlayIcon = null;
		this.severity = 0;
	}

	private ThresholdWarningLevel(ThresholdTypes thresholdType) {
		this.id = "-1";
		this.name = "No data available";
		this.color = Color.WHITE;
		this.warningIcon = null;
		this.historicWarningOverlayIcon = null;
		this.forecastWarningOverlayIcon = null;
		this.severity = -1;
	}

	/**
	 * Changes the shared NONE instance in place for all users; unlike the public constructor, it
	 * does not check its arguments.
	 */
	static void initNone(String id, String name, Color color) {
		NONE.id = id;
		NONE.name = name;
		NONE.color = color;
	}

	static void initNoData(String id, String name, Color color) {
		NO_DATA.id = id;
		NO_DATA.name = name;
		NO_DATA.color = color;
	}

	/**
	 * id and color must not be null; name and the icons may be.
	 */
	public ThresholdWarningLevel(String id, String name, Color color, Icon warningIcon, final Icon historicWarningOverlayIcon,
		final Icon forecastWarningOverlayIcon, int severity)
	{
		Arguments.require.notNull(id).notNull(color);

		this.id = id;
		this.name = name;
		this.color = color;
		this.warningIcon = warningIcon;
		this.historicWarningOverlayIcon = historicWarningOverlayIcon;
		this.forecastWarningOverlayIcon = forecastWarningOverlayIcon;
		this.severity = severity;
	}

	public String toString() {
		// Falls back to id when name is null.
		return (name != null)? name : id;
	}

	public String getId() {
		return id;
	}

    public String getName() {
        return (name != null)? name : id;
    }

    public Color getColor() {
        return color;
    }

	public Icon getWarningIcon() {
        return warningIcon;
    }

	public Icon getHistoricWarningOverlayIcon() {
		return historicWarningOverlayIcon;
	}

	public Icon getForecastWarningOverlayIcon() {
		return forecastWarningOverlayIcon;
	}

	public int getSeverity() {
		return severity;
	}

}
