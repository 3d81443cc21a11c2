/*
 * Inserts the text of files located beside the template's output file, as template function
 * FILECONTENT. A plain name reads one file from the output file's directory. A name with a
 * wildcard reads every matching file there and joins their trimmed contents with no separator. An
 * optional second argument REMOVE deletes each file after it has been read, and any other second
 * argument throws an IOException.
 */
package nl.ixvodex.fews.system.plugin.report.functions;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.Charset;

import nl.ixvodex.fews.system.plugin.report.Template;
import nl.ixvodex.fews.util.WildcardFileFilter;
import nl.ixvodex.util.AutoCharsetStreamReader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class FileContentFunction implements TemplateFunction {
    private static final Logger log = LogManager.getLogger();
    private final Template template;

    public FileContentFunction(Template template) {
        this.template = template;
    }

    @Override
    public String getKey() {
        return "FILECONTENT";
    }

    @Override
    public String parse(String[] args) throws Exception {
        String name = args[0];
        // The keyword is validated before any file is looked at, so a wrong second argument fails
        // even when the file does not exist.
        boolean delete = isRemoveAfterInclude(args);
        File outputFile = template.getOutputFile();

        if (FileUtils.containsWildcard(name))
            return readAll(outputFile.getParentFile(), new WildcardFileFilter(name), delete);

        File file = new File(outputFile.getParent(), name);

        log.debug("Trying to include the content of file:  " + file.getCanonicalPath());

        // A missing single file is not an error: it is logged as a warning and contributes an
        // empty string.
        if (!file.exists()) {
            log.warn("Specified included file does not exist: " + file.getCanonicalPath());
            log.warn("The file will be skipped.");
            return "";
        }
        String fileContent = readFile(file);

        if (delete) FileUtils.delete(file);

        return fileContent;
    }

    /**
     * Reads the whole file through AutoCharsetStreamReader, given the platform default charset,
     * and trims surrounding whitespace; an IOException is wrapped in a plain Exception.
     */
    private static String readFile(File file) throws Exception {
        try (Reader reader = new AutoCharsetStreamReader(
                FileUtils.newBufferedInputStream(file), Charset.defaultCharset())) {
            return IOUtils.readAll(reader).trim();
        } catch (IOException e) {
            throw new Exception(e);
        }
    }

    private static String readAll(File directory, FileFilter filter, boolean delete) throws Exception {
        StringBuilder builder = new StringBuilder(1000);
        File[] files = directory.listFiles(filter);
        // listFiles returns null when the directory cannot be listed, which gives an empty result;
        // zero matches also give an empty string, with a message logged only at debug level.
        if (files == null) return "";

        if (files.length < 1 && log.isDebugEnabled())
            log.debug("No files to include. Folder:" + directory.getAbsolutePath() + ",    filter:" + filter);

        // Each file is deleted only after its content was read, so a read failure stops the loop
        // and leaves that file and all later ones in place.
        for (File file : files) {
            builder.append(readFile(file));
            if (delete) FileUtils.delete(file);
        }

        return builder.toString();
    }

    private static boolean isRemoveAfterInclude(String[] args) throws IOException {
        if (args.length < 2)
            return false;

        if (args[1].equals("REMOVE"))
            return true;

        throw new IOException("Unknown keyword " + args[1] + ",  only REMOVE allowed");
    }

    @Override
    public int minArgCount() {
        return 1;
    }

    @Override
    public int maxArgCount() {
        return 2;
    }
}
