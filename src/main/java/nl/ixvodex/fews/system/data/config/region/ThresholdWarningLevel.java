/*
 * Immutable description of one threshold warning level: a required id and color, an optional
 * display name, up to three optional icons and an integer severity. Instances are built once and
 * then only read through getters, and the shared NONE instance stands for the absence of any
 * level.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.awt.Color;

import javax.swing.ImageIcon;

public class ThresholdWarningLevel
{
	private String id;
	private String name;
	private Color color;
	private ImageIcon warningIcon;
	private ImageIcon historicWarningOverlayIcon;
	private ImageIcon forecastWarningOverlayIcon;
	/**
	 * Ranking number, which ThresholdWarningLevels requires to be unique within one set and uses
	 * as a lookup key.
	 */
	private int severity;

    /**
     * Constructor
     * @param name name of the warning level
     */
	/**
	 * No warning level: severity 0, below every configured level, white without icons.
	 */
	public static final ThresholdWarningLevel NONE = new ThresholdWarningLevel("none", "none", Color.WHITE, null, null, null, 0);

	public ThresholdWarningLevel(String id, String name, Color color, ImageIcon warningIcon,
		ImageIcon historicWarningOverlayIcon, ImageIcon forecastWarningOverlayIcon, int severity)
	{
	    // Only id and color are checked, so name and all three icons may be null.
	    if (id == null)
            throw new IllegalArgumentException("ThresholdWarningLevel: id is null.");
	    if (color == null)
            throw new IllegalArgumentException("ThresholdWarningLevel: color is null.");
        this.id = id;
        this.name = name;
        this.color = color;
        this.warningIcon = warningIcon;
        this.historicWarningOverlayIcon = historicWarningOverlayIcon;
        this.forecastWarningOverlayIcon = forecastWarningOverlayIcon;
        this.severity = severity;
    }

    public String getId()
    {
        return this.id;
    }

    public String getName()
    {
        // Falls back to the id when no name was given, so the returned label is non-null because
        // id is checked in the constructor.
        return name != null ? name : id;
    }

    public Color getColor()
    {
        return this.color;
    }

    public ImageIcon getWarningIcon()
    {
        return this.warningIcon;
    }

    public ImageIcon getHistoricWarningOverlayIcon()
    {
        return this.historicWarningOverlayIcon;
    }

    public ImageIcon getForecastWarningOverlayIcon()
    {
        return this.forecastWarningOverlayIcon;
    }

    public int getSeverity()
    {
        return this.severity;
    }
}
