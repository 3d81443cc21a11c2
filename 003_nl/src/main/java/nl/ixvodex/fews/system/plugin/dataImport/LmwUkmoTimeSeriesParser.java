/*
 * Reads the whole input as text and keeps only the part from the XML declaration through the last
 * closing EATimeSeriesDataExchangeFormat tag. It then parses that text with EaTimeSeriesParser in
 * old-style mode.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.StringReader;

import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Uses EaTimeSeriesParser with the old style variant, after removing everything before the XML declaration and
 * after the closing EATimeSeriesDataExchangeFormat tag.
 */
public class LmwUkmoTimeSeriesParser implements TextParser<TimeSeriesContentHandler>
{
    @Override
    public void parse(final LineReader reader, final String locationId, final TimeSeriesContentHandler contentHandler) throws Exception
    {
        final String content = IOUtils.readText(reader);
        // If the declaration is absent, indexOf returns -1 and the substring call throws.
        final int start = content.indexOf("<?xml version=\"1.0\"?>");
        final String eaStartTagContent = "</EATimeSeriesDataExchangeFormat>";
        // lastIndexOf drops anything trailing the final closing tag; the tag length is added so
        // the tag itself is kept.
        final int end = content.lastIndexOf(eaStartTagContent) + eaStartTagContent.length();
        final String xmlWithoutWeirdCharactersBeforeStart = content.substring(start, end);
        try (LineReader stringReader = new LineReader(new StringReader(xmlWithoutWeirdCharactersBeforeStart), locationId))
        {
            final EaTimeSeriesParser eaTimeSeriesFileParser = new EaTimeSeriesParser();
            eaTimeSeriesFileParser.setUseOldStyle(true);
            eaTimeSeriesFileParser.parse(stringReader, locationId, contentHandler);
        }
    }
}
