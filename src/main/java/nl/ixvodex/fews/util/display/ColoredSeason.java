/*
 * Pairs a required season with an optional color; equality and hash use both, while toString shows
 * only the season.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;

import nl.ixvodex.util.Season;

/**
 * A season with the color in which its part of a time series is drawn.
 */
public final class ColoredSeason {
    private final Season season;
    private final Color color;

    public ColoredSeason(Season season, Color color) {
        // Only color may be null, because equals, hashCode and toString read season without a
        // check.
        if (season == null) throw new IllegalArgumentException("season == null");
        this.season = season;
        this.color = color;
    }

    public Season getSeason() {
        return season;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ColoredSeason)) return false;
        ColoredSeason other = (ColoredSeason) o;
        // A null color equals only another null color, so the same season with and without a color
        // differs.
        return season.equals(other.season) && (color == null ? other.color == null : color.equals(other.color));
    }

    @Override
    public int hashCode() {
        return season.hashCode() * 31 + (color == null ? 0 : color.hashCode());
    }

    @Override
    public String toString() {
        return season.toString();
    }
}
