/*
 * Expands a text template line by line, replacing every tag written between two tag symbols, such
 * as %NAME(a;b)%, with the result of the matching function from Functions. The output goes to the
 * configured file, a caller's stream or an in-memory buffer, all through the private parse, which
 * records the current line number for error messages. A tag is split into a function key before
 * "(" and ";"-separated arguments; the key must be known and the argument count must fall within
 * that function's limits. Lines whose expanded text contains SKIPLINE are left out of the output.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.Charset;

import nl.ixvodex.fews.system.plugin.report.functions.Functions;
import nl.ixvodex.fews.system.plugin.report.functions.TemplateFunction;
import nl.ixvodex.fews.system.plugin.report.functions.TemplateFunctionGroup;
import nl.ixvodex.fews.system.plugin.report.functions.VariableIdProvider;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;

public class Template
{
    private final TemplateSettingsProvider templateSettingsProvider;
    private final Functions functions;
    private final String templateText;
    private final File outputFile;
    private final String lineSeparator;
    private int lineNumber;

    public static final String BROKEN_IMAGE_FILENAME = "broken.gif";
    public static final String BROKEN_TABLE = "++++ NONEXISTENT TABLE ID ++++";

    private final char tagSymbol;

    public Template(String templateText, File outputFile, String lineSeparator, TemplateSettingsProvider templateSettingsProvider, char tagSymbol)
    {
        if(templateText==null) throw new IllegalArgumentException("Template text missing.");
        if(templateSettingsProvider==null) throw new IllegalArgumentException("templateSettingsProvider is null.");
        if(lineSeparator==null) throw new IllegalArgumentException("lineSeparator == null");

        this.lineSeparator = lineSeparator;
        this.tagSymbol = tagSymbol;
        this.outputFile = outputFile;
        this.templateText = templateText;
        this.templateSettingsProvider = templateSettingsProvider;
        // Functions receives this template, so functions can reach its settings provider and
        // output file.
        this.functions = new Functions(this);
    }

    /**
     * Uses '%' as the tag symbol and the IOUtils line separator, and leaves template text, output
     * file and settings provider null.
     */
    public Template()
    {
        this.lineSeparator = IOUtils.LINE_SEPARATOR;
        this.tagSymbol = '%';
        this.outputFile = null;
        this.templateText = null;
        this.templateSettingsProvider = null;
        this.functions = new Functions(this);
    }

    public void parse()throws Exception{
        if (outputFile == null)
            throw new IllegalStateException("outputFile is null. OutputFile must be set before the parse() method is called.");
        try (OutputStream outputStream = FileUtils.newOutputStream(outputFile)) {
            parse(outputStream);
        }
    }

    /**
     * The stream is closed when parsing ends, because closing the wrapping writer also closes it.
     */
    public void parseOutputstream(OutputStream outputStream) throws Exception
    {
        if(outputStream == null)
            throw new IllegalStateException("OutputStream is null. OutputStream must be set before the parse() method is called.");
        parse(outputStream);
    }

    public InputStream parseToInputStream() throws Exception
    {
        // parse writes the whole result into the buffer and closes it before toInputStream is
        // called.
        try (ChunkedByteArrayOutputStream buffer = new ChunkedByteArrayOutputStream()) {
            parse(buffer);
            return buffer.toInputStream();
        }
    }

    @SuppressWarnings({"unchecked"})
    private void parse(OutputStream outputStream) throws Exception
    {
        // Get the template's encoding as defined in the template header and generate a reader with the correct encoding
        Charset templateCharacterSet = IOUtils.getCharset(templateText, Charset.defaultCharset());
        try (LineNumberReader in = new LineNumberReader(new StringReader(templateText));
             BufferedWriter out = new BufferedWriter(new OutputStreamWriter(outputStream, templateCharacterSet))) {
            boolean lineAdded = false;
            String line;
            while((line = in.readLine()) != null) {
                lineNumber = in.getLineNumber();
                line = parseLine(line);
                // Any expanded line containing SKIPLINE is dropped, whether it came from a
                // SKIPLINE tag or from literal text.
                if(line.indexOf("SKIPLINE") != -1) continue;
                // The separator is written before every line except the first, so the output has
                // no trailing separator.
                if(lineAdded) out.write(lineSeparator);
                out.write(line);
                lineAdded = true;
            }
        }
    }

    public String parseLine(String line) throws Exception
    {
        StringBuilder builder = new StringBuilder();
        int p = 0;
        int offset = 0;
        // Each tag symbol found opens a tag and the next one closes it; text between tags is
        // copied unchanged. Example: "a %F(x)% b" copies "a ", appends the result of tag F(x),
        // then copies " b". An opening symbol with no closing one throws a parse exception.
        while ((p = line.indexOf(tagSymbol, p)) != -1)
        {
            int t = line.indexOf(tagSymbol, p+1);
            if(t == -1) throw parseException("closing " + tagSymbol + " is missing\n" + line);
            String tag = line.substring(p+1, t);
            builder.append(line.substring(offset, p));
            // A non-string result is appended through its string form.
            builder.append(parseTag(tag));
            offset = p = t+1;
        }
        builder.append(line.substring(offset));
        return builder.toString();
    }

    /**
     * Returns null when the tag's function does not provide variable ids.
     */
    public String parseVariableId(String tag) throws Exception
    {
        final String[] args = getArgs(tag);
        final TemplateFunction function = getFunction(tag, args.length);
        if(!(function instanceof VariableIdProvider)) return null;
        return ((VariableIdProvider)function).getVariableId(args);
    }

    public boolean missingResultAllowed(String tag) throws Exception
    {
        final String[] args = getArgs(tag);
        return getFunction(tag, args.length).missingResultAllowed(args);
    }

    public Object parseTag(String tag) throws Exception
    {
        // The exact tag SKIPLINE, in any case, returns a marker that makes parse drop the whole
        // line.
        if(tag.equalsIgnoreCase("SKIPLINE")) return "SKIPLINE";
        final String[] args = getArgs(tag);
        return getFunction(tag, args.length).parse(args);
    }

    @Deprecated
    public String[] parseTags(String[] tags) throws Exception
    {
        // Every tag must resolve to the same function, compared with equals, and that function
        // must be a TemplateFunctionGroup; it then receives the argument arrays of all tags
        // together. An empty array throws "base function is undefined".
        final String[][] tagArgs = new String[tags.length][];
        TemplateFunction function = null;
        for(int i=0; i<tags.length; i++)
        {
            tagArgs[i] = getArgs(tags[i]);
            TemplateFunction t = getFunction(tags[i], tagArgs[i].length);
            if(function == null) function = t;
            else if(!function.equals(t))
                throw new Exception("All tags should have the same base function. Expected " + function.getKey() + "  but found " + t.getKey());
        }
        if(function == null) throw parseException("base function is undefined");
        if(!(function instanceof TemplateFunctionGroup))
            throw new Exception("Base function " + function.getKey() + " should be instance of TemplateFunctionGroup");
        return ((TemplateFunctionGroup)function).parse(tagArgs);
    }

    private String[] getArgs(String tag) throws Exception
    {
        // Arguments are read between the first "(" and the last ")". "%20" turns into a space, the
        // text is trimmed and then split on ";" along with the whitespace around it. Example: "F(
        // a ; b%20c )" gives ["a", "b c"]. Empty brackets give one empty argument.
        int openBracketPos = tag.indexOf('(');
        int closeBracketPos = tag.lastIndexOf(')');
        if(openBracketPos == -1 || closeBracketPos == -1) throw parseException("Incorrect brackets\n" + tag);
        String text = tag.substring(openBracketPos+1, closeBracketPos);
        return TextUtils.replaceAll(text, "%20", " ").trim().split("\\s*;\\s*");
    }

    private TemplateFunction getFunction(String tag, int argCount) throws Exception
    {
        int openBracketPos = tag.indexOf('(');
        if(openBracketPos == -1) throw parseException("Incorrect brackets\n" + tag);
        // The key is the text before the first "(", taken as is without trimming, so a space
        // before the bracket gives an unknown key.
        String key = tag.substring(0, openBracketPos);
        TemplateFunction function = functions.get(key);
        if(function == null) throw parseException("unknown function\n" + tag);
        if(function.minArgCount() > argCount || argCount > function.maxArgCount())
            throw parseException(function.minArgCount() + " to " + function.maxArgCount() + " args required\n" + tag);
        return function;
    }

    public Exception parseException(String detailMessage)
    {
        // The message includes the settings provider's string form and the current lineNumber.
        return new Exception(String.format("%s%nfile: %s%nline: %d", detailMessage, templateSettingsProvider, lineNumber));
    }

    public TemplateSettingsProvider getSettingsProvider() {
        return templateSettingsProvider;
    }

    public File getOutputFile() {
        return outputFile;
    }
}
