/*
 * Supplies the text for tags in a stream parsed with "$" markers: "damcheck" and "damflow" both
 * print "on" or "off" from the constructor flag, and any other tag fails with an IOException
 * naming it.
 */
package nl.ixvodex.fews.adapter.hbv;

import java.io.IOException;
import java.io.PrintWriter;

public class InfoParFileParser extends AbstractStreamParser {
    long timeStepLength = 0;
    private boolean damcheck;

    public InfoParFileParser(boolean damcheck) {
        super("$", "$");
        this.damcheck = damcheck;
    }

    @Override
    protected void parseTag(String aTag, PrintWriter aWriter) throws IOException {
        if (aTag.equals("damcheck")) {
            String text = damcheck ? "on" : "off";
            aWriter.print(text);
        } else if (aTag.equals("damflow")) {
            String text = damcheck ? "on" : "off";
            aWriter.print(text);
        } else {
            throw new IOException("Unknown tag\n" + aTag);
        }
    }
}
