/*
 * Renders a text template line by line. Each span enclosed by a pair of tag symbols is replaced
 * with the output of a named function from Functions, which is built with this Template and so
 * reaches the settings provider and output file through it. parse writes the result to the output
 * file, and parseToInputStream returns it as UTF-8 bytes. Both drop every line whose result
 * contains SKIPLINE. Both read from and then close the same reader, so an instance renders only
 * once; a later call reads a closed reader and fails.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Locale;

import nl.ixvodex.fews.system.plugin.report.functions.AbstractFunction;
import nl.ixvodex.fews.system.plugin.report.functions.Functions;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;

public class Template {
    private final TemplateSettingsProvider templateSettingsProvider;
    private final Functions functions;
    private final Reader templateReader;
    private final File outputFile;
    /**
     * Number of the line being parsed, used in parse error messages.
     */
    private int lineNumber;
    public final static String BROKEN_IMAGE_FILENAME = "broken.gif";
    public final static String BROKEN_TABLE = "++++ NONEXISTENT TABLE ID ++++";

    private final boolean utfEncoding;
    public static final String CHAR_ENCODING = "UTF8";
    private final char tagSymbol;

    public Template(String templateText, File outputFile, TemplateSettingsProvider templateSettingsProvider, char tagSymbol) {
        if (templateText == null) throw new IllegalArgumentException("Template text missing.");
        if (templateSettingsProvider == null) throw new IllegalArgumentException("templateSettingsProvider is null.");
        this.tagSymbol = tagSymbol;
        // Only the first 200 characters are searched, and the match ignores case.
        int len = Math.min(templateText.length(), 200); //take only the first 200 letters (should be more than enough to find the charset)
        String header = templateText.substring(0, len);
        // Chooses the output charset of parse only; parseToInputStream always encodes UTF8.
        utfEncoding = header.toLowerCase(Locale.ROOT).indexOf("charset=utf-8") != -1;
        this.outputFile = outputFile;
        this.templateReader = new CharArrayReader(templateText.toCharArray());
        this.templateSettingsProvider = templateSettingsProvider;
        this.functions = new Functions(this);
    }

    /**
     * Requires an output file, which is opened for writing, replacing any content, before the
     * first line is parsed.
     */
    public void parse() throws Exception {
        if(outputFile == null){
            throw new IllegalStateException("outputFile is null. OutputFile must be set before the parse() method is called.");
        }
        LineNumberReader reader = new LineNumberReader(templateReader);
        try {
            String srcLine;
            Charset charset = utfEncoding ? IOUtils.UTF8_CHARSET : Charset.defaultCharset();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), charset));
            try {
                while ((srcLine = reader.readLine()) != null) {
                    lineNumber = reader.getLineNumber();

                    String dstLine = parseLine(srcLine);

                    // Any line whose parsed text contains SKIPLINE is left out, whether it came
                    // from a SKIPLINE tag, from function output or from literal text.
                    if (dstLine.indexOf("SKIPLINE") != -1) continue;

                    writer.write(dstLine);
                    writer.newLine();
                }
            } finally {
                writer.close();
            }
        } finally { reader.close(); }
    }

    /*
    * Convenience method
    */
    public InputStream parseToInputStream() throws Exception {
        StringBuffer contents = new StringBuffer();

        LineNumberReader reader = new LineNumberReader(templateReader);
        try {
            String srcLine;
            while ( (srcLine = reader.readLine()) != null) {
                lineNumber = reader.getLineNumber();

                String dstLine = parseLine(srcLine);

                if(dstLine.indexOf("SKIPLINE") != -1) {
                    continue;
                }
                // Lines are joined with \n whatever the platform separator, while parse uses
                // newLine.
                contents.append(dstLine + "\n");
            }
        }
        finally { reader.close(); }

        byte[] bytes = contents.toString().getBytes(CHAR_ENCODING);
        InputStream inputStream = new ByteArrayInputStream(bytes);
        return inputStream;
    }

    /**
     * Splits on pairs of tag symbols. With '$', "Total: $sum(a;b)$ m" yields "Total: ", then
     * parseTag("sum(a;b)"), then " m". A tag cannot contain the tag symbol, and an odd number of
     * symbols raises a parse error. Two adjacent symbols give an empty tag, which parseTag rejects
     * because it has no brackets.
     */
    public String parseLine(String aText) throws Exception {
        StringBuffer res = new StringBuffer();
        int pos, startMarkPos, endMarkPos;
        for (pos = 0; (startMarkPos = aText.indexOf(tagSymbol, pos)) != -1; pos = endMarkPos + 1) {
            endMarkPos = aText.indexOf(tagSymbol, startMarkPos + 1);
            // throwParseException always throws, so the substring below never sees -1.
            if (endMarkPos == -1) throwParseException("closing " + tagSymbol + " is missing\n" + aText);

            String tag = aText.substring(startMarkPos + 1, endMarkPos);
            res.append(aText.substring(pos, startMarkPos));
            res.append(parseTag(tag));
        }
        res.append(aText.substring(pos));
        return res.toString();
    }

    public String parseTag(String aTag) throws Exception {
        if (aTag.equalsIgnoreCase("SKIPLINE")) return "SKIPLINE";

        // Only the first '(' and the first ')' count; text after the first ')' is ignored.
        int openPos = aTag.indexOf('(');
        int closePos = aTag.indexOf(')');

        if (openPos == -1 || closePos == -1) throwParseException("Incorrect brackets\n" + aTag);

        String key = aTag.substring(0, openPos);
        String argText = aTag.substring(openPos + 1, closePos);
        argText = TextUtils.replaceAll(argText, "%20", " ");
        // Example: "a%20b ; 2" becomes the args "a b" and "2". Empty brackets still give one empty
        // argument, so args.length is at least 1.
        String[] args = argText.trim().split("\\s*;\\s*");

        AbstractFunction parser = functions.get(key);

        if (parser == null) throwParseException("unknown function\n" + aTag);

        // The argument count must lie within the function's inclusive range.
        if (parser.minArgCount() > args.length || args.length > parser.maxArgCount())
            throwParseException(parser.minArgCount() + " to " + parser.maxArgCount() + " args required\n" + aTag);

        return parser.parse(args);
    }

    /**
     * Always throws; the message appends the template reader and the line number being parsed.
     */
    public void throwParseException(String aMsg) throws Exception {
        throw new Exception(aMsg + "\nfile: " + templateReader + "\nline: " + lineNumber);
    }

    public TemplateSettingsProvider getSettingsProvider() {
        return templateSettingsProvider;
    }

    public File getOutputFile() {
        return outputFile;
    }
}
