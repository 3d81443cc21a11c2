/*
 * Hands out colours from a fixed palette in order, skipping those already used or reserved, and
 * returns black once the palette runs out. reset starts the sequence over and clears every mark.
 */
package nl.ixvodex.fews.util;

import java.awt.Color;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.EditableColor;
import nl.ixvodex.util.HtmlColors;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ListBuilder;
import nl.ixvodex.util.UnmodifiableList;

public class UniqueColorReleaser
{

	public static final UnmodifiableList<Color> DEFAULT_COLORS;
	static
	{
		ListBuilder<Color> colors = Clasz.colors.newListBuilder();
		colors.add(HtmlColors.BLUE);
		colors.add(HtmlColors.RED);
		colors.add(HtmlColors.GREEN);
		colors.add(HtmlColors.AQUAMARINE);
		colors.add(HtmlColors.BROWN);
		colors.add(HtmlColors.CADET_BLUE);
		colors.add(HtmlColors.CORAL);
		colors.add(HtmlColors.CORNFLOWER_BLUE);
		colors.add(HtmlColors.CYAN);
		colors.add(HtmlColors.DARK_GOLDENROD);
		colors.add(HtmlColors.DARK_GREEN);
		colors.add(HtmlColors.DEEP_PINK);
		colors.add(HtmlColors.DEEP_SKY_BLUE);
		colors.add(HtmlColors.FIREBRICK);
		colors.add(HtmlColors.GOLD);
		colors.add(HtmlColors.LIGHT_CORAL);
		colors.add(HtmlColors.BLUE_VIOLET);
		colors.add(HtmlColors.MAGENTA);
		colors.add(HtmlColors.MEDIUM_ORCHID);
		colors.add(HtmlColors.MEDIUM_VIOLET_RED);
		colors.add(HtmlColors.MEDIUM_SPRING_GREEN);
		colors.add(HtmlColors.ORANGE);
		colors.add(HtmlColors.ROYAL_BLUE);
		colors.add(HtmlColors.SEA_GREEN);
		colors.add(HtmlColors.SKY_BLUE);
		colors.add(HtmlColors.VIOLET);
		colors.add(HtmlColors.CHOCOLATE);
		DEFAULT_COLORS = colors.build();
	}

	private final UnmodifiableList<Color> colors;
	private final IntSet rgbs = new IntSet();
	private final IntSet reservedColors = new IntSet();
	private final IntSet usedColors = new IntSet();
	/**
	 * Next palette position to try; only ever advances until reset.
	 */
	private int index = 0;

	public UniqueColorReleaser()
	{
		this(DEFAULT_COLORS);
	}

	public UniqueColorReleaser(UnmodifiableList<Color> colors)
	{
		this.colors = colors;
		colors.forEach(color -> rgbs.add(color.getRGB()));
		reset();
	}

	public void reserveColor(Color color)
	{
		// Reserved colours are skipped by getUniqueColor but can still be returned when proposed
		// directly.
		reservedColors.add(getRgb(color));
	}

	public void reset()
	{
		index = 0;
		usedColors.clear();
		reservedColors.clear();
	}

	public Color getUniqueColor()
	{
		while (true)
		{
			// Once all palette entries are consumed every call returns black.
			if (index == colors.size()) return Color.BLACK;

			Color c = colors.get(index++);
			// Palette colours returned here are not added to usedColors; only proposals passed to
			// getUniqueColor(Color) are.
			if (usedColors.contains(c.getRGB())) continue;
			if (reservedColors.contains(c.getRGB())) continue;
			return c;
		}
	}

	public Color getUniqueColor(Color proposed)
	{
		final int rgb = getRgb(proposed);
		// The first proposal of a given RGB is accepted and recorded; a repeat falls back to the
		// next palette colour.
		if (usedColors.add(rgb))
			return proposed;
		else
			return getUniqueColor();
	}

	private static int getRgb(Color c)
	{
		// An EditableColor is identified by its initial RGB, so later edits do not change which
		// colour it counts as.
		return c instanceof EditableColor ? ((EditableColor)c).getInitialRGB() : c.getRGB();
	}
}
