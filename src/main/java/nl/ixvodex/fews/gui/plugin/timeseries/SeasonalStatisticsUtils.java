/*
 * Static helpers that split a statistical series into one XYSeries per season, or per season and
 * year, give each its key and color, and map times and plot keys back to seasons and
 * StatisticalTimeSeriesKey. The key from getKey is used both as the XYSeries key and as the key in
 * the color maps, so a plotted series and its color are found the same way. When any seasons are
 * given, an extra series under UNMAPPED_SEASON is added for points outside them.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.ColoredSeason;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.jfree.data.xy.XYSeries;

public final class SeasonalStatisticsUtils {

    private SeasonalStatisticsUtils() { }

    /**
     * Fixed season used as the key of the catch-all series and as the season part of color keys
     * when series are not split by season.
     */
    public static final Season UNMAPPED_SEASON = Season.getInstance("unmapped", TimeZone.getDefault(), 1, 1, 12, 31);

    /**
     * Merges seasonalColors into allColorsBySeason. If allColorsBySeason is null or empty,
     * seasonalColors is used instead. Never returns null.
     */

    public static Map<Comparable, Color> getSeasonalColors(Map<Comparable, Color> seasonalColors, Map<Comparable, Color> allColorsBySeason) {
        // A non-empty allColorsBySeason is changed in place and returned; otherwise seasonalColors
        // itself is returned, and a new empty map only when both are null.
        if (allColorsBySeason == null || allColorsBySeason.isEmpty())
            allColorsBySeason = seasonalColors;
        else {
            //combine new seasonalColors with previous
            for (Map.Entry<Comparable, Color> entry : seasonalColors.entrySet())
                allColorsBySeason.put(entry.getKey(), entry.getValue());
        }
        if (allColorsBySeason == null)
            allColorsBySeason = new HashMap<>();
        return allColorsBySeason;
    }

    /**
     * The first season in list order that contains the time wins where seasons overlap; null if
     * none does.
     */
    public static Season getSeasonByTime(long time, List<ColoredSeason> years) {
        for (ColoredSeason coloredSeason : years) {
            if (coloredSeason.getSeason().contains(time))
                return coloredSeason.getSeason();
        }
        return null;
    }

    /**
     * Matched with equals; null when the season has no colored entry.
     */
    public static Color getColorBySeason(Season season, List<ColoredSeason> mySelectedSeasonalColors) {
        for (ColoredSeason coloredSeason : mySelectedSeasonalColors) {
            if (coloredSeason.getSeason().equals(season))
                return coloredSeason.getColor();
        }
        return null;
    }

    /**
     * @param timeSerieHeader location, parameter of external forecast etc.
     * @return Comparable for hash map. ColumnKey is contained when using filtering.
     */
    public static Comparable getKey(TimeSeriesHeader timeSerieHeader, Season season, int year) {
        // The header must be a FewsTimeSeriesHeader. Callers pass Integer.MIN_VALUE as the year
        // when series are not split per year.
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSerieHeader;
        if (season != null) {
            return new StatisticalTimeSeriesKey(header.getParameter(), header.getLocation(), season, year);
        } else
            return new StatisticalTimeSeriesKey(header.getParameter(), header.getLocation());
    }

    /**
     * @param statisticColors  : colors that are used for the export
     */
    public static Map<Season, XYSeries> splitSeriesBySeason(TimeSeriesHeader timeSerieHeader, List<ColoredSeason> myColoredSeasons, Map<Comparable, Color> statisticColors,
                                                            boolean filterMissingY) {
        // LinkedHashMap keeps the list's season order, with the unmapped series last. Each
        // seasonal series gets its season's color; the unmapped series gets none here, and an
        // empty list gives an empty map.
        Map<Season, XYSeries> seasonalSeries = new LinkedHashMap<>();
        for (ColoredSeason coloredSeason : myColoredSeasons) {
            seasonalSeries.put(coloredSeason.getSeason(),
                    new XYSeries(getKey(timeSerieHeader, coloredSeason.getSeason(), Integer.MIN_VALUE)));
            statisticColors.put(getKey(timeSerieHeader, coloredSeason.getSeason(), Integer.MIN_VALUE), coloredSeason.getColor());
        }
        if (!myColoredSeasons.isEmpty()) {
            XYSeries xySeries = new XYSeries(getKey(timeSerieHeader, null, Integer.MIN_VALUE), filterMissingY);
            seasonalSeries.put(UNMAPPED_SEASON, xySeries);
        }
        return seasonalSeries;
    }

    public static Map<Box<Season, Integer>, XYSeries> splitSeriesBySeasonAndYear(TimeSeriesHeader timeSerieHeader, List<ColoredSeason> myColoredSeasons, Map<Comparable, Color> allColorsBySeason,
                                                                                 boolean filterMissingY, int year, boolean splitBySeason, boolean splitByYear,
                                                                                 UniqueColorReleaser releaser, Map<Box<Season, Integer>, Color> colorBySeasonYear) {
        // One series per season for the given year. With season-only splitting the season's own
        // color is used; otherwise colors are unique per pair of season (or UNMAPPED_SEASON) and
        // year (or Integer.MIN_VALUE), cached in colorBySeasonYear. Splitting by year only, every
        // season of year Y shares the key (UNMAPPED_SEASON, Y) and so one color, and a new year
        // draws a new color from the releaser; with no splitting all series share one color.
        Map<Box<Season, Integer>, XYSeries> seasonalSeries = new LinkedHashMap<>();
        for (ColoredSeason coloredSeason : myColoredSeasons) {
            Season season = coloredSeason.getSeason();
            Comparable columnKey = getKey(timeSerieHeader, coloredSeason.getSeason(), year);
            XYSeries series = new XYSeries(columnKey);
            seasonalSeries.put(new Box<>(season, year), series);

            //select Color if filtering is used
            Color color;
            if (splitBySeason && !splitByYear)
                color = coloredSeason.getColor();
            else {
                Box<Season, Integer> key = new Box<>(splitBySeason ? season : UNMAPPED_SEASON,
                        splitByYear ? year : Integer.MIN_VALUE);

                Color colorUnique = colorBySeasonYear.get(key);
                if (colorUnique == null) {
                    colorUnique = releaser.getUniqueColor();
                    colorBySeasonYear.put(key, colorUnique);
                }
                color = colorUnique;
            }
            allColorsBySeason.put(columnKey, color);
        }
        if (!myColoredSeasons.isEmpty()) {
            // The unmapped series is keyed without season or year, so repeated calls for different
            // years give it the same key and the same map key.
            XYSeries xySeries = new XYSeries(getKey(timeSerieHeader, null, Integer.MIN_VALUE), filterMissingY);
            seasonalSeries.put(new Box<>(UNMAPPED_SEASON, Integer.MIN_VALUE), xySeries);
        }
        return seasonalSeries;
    }
    /**
     * Resolves a series key to its StatisticalTimeSeriesKey; returns the series key itself if none is found.
     */
    public static Comparable resolveColumnKey(Comparable seriesKey, Map<Comparable, TimeSeriesHeader> statisticDataTypes) {
        // Falls back to the series key unchanged when no statistical key matches it.
        StatisticalTimeSeriesKey statKey = getStatisticalTimeSeriesKey(seriesKey, statisticDataTypes);
        return statKey != null ? statKey : seriesKey;
    }

    public static StatisticalTimeSeriesKey getStatisticalTimeSeriesKey(Comparable seriesKey, Map<Comparable, TimeSeriesHeader> statisticDataTypes) {
        // A String key is matched by text against the map's keys, which are cast to
        // StatisticalTimeSeriesKey; any other key is cast directly.
        if (seriesKey instanceof String) {
            for (Comparable comparable : statisticDataTypes.keySet()) {
                if (comparable.toString().equals(seriesKey))
                    return (StatisticalTimeSeriesKey) comparable;
            }
            return null;
        } else
            return (StatisticalTimeSeriesKey) seriesKey;
    }
}
