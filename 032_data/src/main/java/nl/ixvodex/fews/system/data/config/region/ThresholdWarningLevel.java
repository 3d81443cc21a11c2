/*
 * Describes one threshold warning level: an id, a display name, a colour, up to three optional
 * icons, an optional symbol id and an integer severity. Two shared instances exist. NONE has
 * severity 0 and means no threshold was crossed; NO_DATA has severity -1. Their id, name and
 * colour can be rewritten by ThresholdWarningLevels while it loads the region configuration,
 * through resetNoneAndNoData, initNone and initNoData. Instances built with the public constructor
 * keep the values they were given.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.awt.Color;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.swing.Icon;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;

@Immutable
public final class ThresholdWarningLevel implements None
{
	public static final Clasz<ThresholdWarningLevel> clasz
		= Clasz.get(ThresholdWarningLevel.class);

	public static final ThresholdWarningLevel NONE = new ThresholdWarningLevel();

	/**
	 * Package-private, so ThresholdWarningLevels can store it in its map under the id of the
	 * configured missing-data entry.
	 */
	static final ThresholdWarningLevel NO_DATA = new ThresholdWarningLevel(ThresholdTypes.NO_DATA);

	/**
	 * id, name and colour are not final so that the static init and reset methods can rewrite them
	 * on NONE and NO_DATA.
	 */
	private String id;
	private String name;
	private Color color;
	@Nullable private final Icon warningIcon;
	@Nullable private final Icon historicWarningOverlayIcon;
	@Nullable private final Icon forecastWarningOverlayIcon;
	@Nullable private final String symbolId;
	private final int severity;

	private static enum ThresholdTypes
	{
		NONE,
		NO_DATA
	}

	@NoneConstructor(ReferencesOtherNones.NO)
	private ThresholdWarningLevel()
	{
		this.id = "0";
		this.name = "No Thresholds Crossed";
		this.color = Color.GREEN;
		this.warningIcon = null;
		this.historicWarningOverlayIcon = null;
		this.forecastWarningOverlayIcon = null;
		this.severity = 0;
		this.symbolId = null;
	}

	/**
	 * Builds the NO_DATA values. Severity -1 puts it one below NONE, so the +1 shift in
	 * ThresholdWarningLevels stores it under key 0.
	 */
	private ThresholdWarningLevel(final ThresholdTypes type)
	{
		this.id = "-1";
		this.name = "No data available";
		this.color = Color.WHITE;
		this.warningIcon = null;
		this.historicWarningOverlayIcon = null;
		this.forecastWarningOverlayIcon = null;
		this.severity = -1;
		this.symbolId = null;
	}

	/**
	 * Puts both shared instances back to their built-in values. A reload whose file has no
	 * missing-data entry or no levels then does not keep names from an earlier load.
	 */
	static void resetNoneAndNoData()
	{
		ThresholdWarningLevel.NONE.id = "0";
		ThresholdWarningLevel.NONE.name = "No Thresholds Crossed";
		ThresholdWarningLevel.NONE.color = Color.GREEN;

		ThresholdWarningLevel.NO_DATA.id = "-1";
		ThresholdWarningLevel.NO_DATA.name = "No data available";
		ThresholdWarningLevel.NO_DATA.color = Color.WHITE;
	}

	/**
	 * Changes only id, name and colour; NONE keeps its null icons, null symbol id and severity 0.
	 */
	static void initNone(final String id, final String name, final Color color)
	{
		ThresholdWarningLevel.NONE.id = id;
		ThresholdWarningLevel.NONE.name = name;
		ThresholdWarningLevel.NONE.color = color;
	}

	/**
	 * Same as initNone; NO_DATA keeps severity -1 and no icons.
	 */
	static void initNoData(final String id, final String name, final Color color)
	{
		ThresholdWarningLevel.NO_DATA.id = id;
		ThresholdWarningLevel.NO_DATA.name = name;
		ThresholdWarningLevel.NO_DATA.color = color;
	}

	public ThresholdWarningLevel(
		final String id,
		final String name,
		final Color color,
		@Nullable final Icon warningIcon,
		@Nullable final Icon historicWarningOverlayIcon,
		@Nullable final Icon forecastWarningOverlayIcon,
		@Nullable final String symbolId,
		final int severity)
	{
		// id, name and colour must be non-null. The icons and the symbol id may be null, and
		// severity is not range-checked.
		Arguments.require.notNull(id).notNull(name).notNull(color);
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
	public String toString()
	{
		return this.name;
	}

	public String getId()
	{
		return this.id;
	}

	/**
	 * Used by ThresholdWarningLevels.getThresholdWarningLevel(String) as the equality test after a
	 * hash probe on the id.
	 */
	public boolean idEquals(@Nullable final String otherId)
	{
		return TextUtils.equals(this.id, otherId);
	}

	public String getName()
	{
		return this.name;
	}

	public Color getColor()
	{
		return this.color;
	}

	@Nullable
	public Icon getWarningIcon()
	{
		return this.warningIcon;
	}

	@Nullable
	public Icon getHistoricWarningOverlayIcon()
	{
		return this.historicWarningOverlayIcon;
	}

	@Nullable
	public Icon getForecastWarningOverlayIcon()
	{
		return this.forecastWarningOverlayIcon;
	}

	@Nullable
	public String getSymbolId()
	{
		return this.symbolId;
	}

	public int getSeverity()
	{
		return this.severity;
	}

	@Override
	public boolean isNone()
	{
		// Identity test: a separately built level with id "0" and severity 0 is still not NONE.
		return this == NONE;
	}
}
