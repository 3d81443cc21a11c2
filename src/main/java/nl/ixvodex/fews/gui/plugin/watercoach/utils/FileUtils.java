/*
 * Offers file helpers for the watercoach plugin: extension lookup, recursive copying of files or
 * directory trees, and XML parsing into DOM documents. copy dispatches to copyDirectory or
 * copyFile; both create target directories through ensureDirectoryExists, and copyFile streams
 * bytes through copyStream. The XML parsers turn off external entity handling before they build
 * the document.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class FileUtils {
    private static final Logger log = LogManager.getLogger();

    public static String getExtension(File file) {
        String fileName = file.getName();
        // Without a dot lastIndexOf gives -1, so the whole name is returned; for "data.tar.xml"
        // the result is "xml".
        int dotIndex = fileName.lastIndexOf(".");
        return fileName.substring(dotIndex + 1);
    }

    public static void copy(File sourceLocation, File targetLocation) {
        try {
            if (sourceLocation.isDirectory()) {
                copyDirectory(sourceLocation, targetLocation);
            } else if (sourceLocation.isFile()) {
                copyFile(sourceLocation, targetLocation);
            }
        } catch (IOException e) {
            // IOExceptions are printed, not rethrown, so callers of copy get no sign of failure.
            e.printStackTrace(); // todo may be warn or error?
        }
    }

    private static void copyDirectory(File source, File target) throws IOException {
        // Any directory named .svn, in any case, is skipped together with its contents.
        if(source.getName().equalsIgnoreCase(".svn")) {
            return;
        }
        if (!source.exists()) {
            throw new IOException("Directory '" + source + "' does not exist.");
        }
        if (!source.canRead()) {
            throw new IOException("Directory '" + source + "' cannot be read.");
        }

        // A target that is an existing regular file cannot receive a directory copy.
        if (target.isFile()) {
            throw new IOException("Directory '" + source + "' can not be copied to source: '" + target);
        }

        ensureDirectoryExists(target);
        String[] children = source.list();
        // Entries are copied recursively under the same names, with subdirectories handled before
        // their files.
        for (int i = 0; i < children.length; i++) {
            String fileName = children[i];
            File sourceChild = new File(source, fileName);
            File targetChild = new File(target, fileName);

            if (sourceChild.isDirectory()) {
                copyDirectory(sourceChild, targetChild);
            } else {
                copyFile(sourceChild, targetChild);
            }
        }
    }

    private static void copyFile(File source, File target) throws IOException {
        if (!source.exists()) {
            throw new IOException("File '" + source + "' does not exist.");
        }

        if (!source.canRead()) {
            throw new IOException("File '" + source + "' cannot be read.");
        }

        // Missing parent directories of the target are created before the stream is opened.
        if (!target.exists()) {
            ensureDirectoryExists(parent(target));
        }
        // If the target is an existing directory, the file goes inside it under its source name.
        if (target.isDirectory()) {
            target = new File(target, source.getName());
        }

        InputStream inputStream = new FileInputStream(source);
        try {
            OutputStream outputStream = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                copyStream(inputStream, outputStream, buffer);


            } finally {
                // The output is closed before the input, and each stream is closed even if the
                // copy throws.
                outputStream.close();
            }
        } finally {
            inputStream.close();
        }
        // The copy keeps the source's last-modified time.
        target.setLastModified(source.lastModified());
    }

    private static void ensureDirectoryExists(File directory) throws IOException {
        if (directory == null)
            throw new IllegalArgumentException("arg == null");
        if (directory.isDirectory())
            return;
        if (directory.isFile())
            throw new IOException("Argument '" + directory + "' is a file instead of directory.");
        if (directory.mkdirs())
            return;
        throw new IOException("Directory '" + directory + "' cannot be created.");
    }

    private static File parent(File file) {
        String parentPath = file.getParent();
        // A name without a parent path resolves to the filesystem root if absolute, otherwise to
        // the working directory from user.dir.
        if (parentPath == null) {
            if (file.isAbsolute())
                return new File(File.separator);
            return new File(System.getProperty("user.dir"));
        }
        return new File(parentPath);
    }

    private static void copyStream(InputStream inputStream, OutputStream outputStream, byte[] buffer) throws IOException {
        if (inputStream == null)
            throw new IllegalArgumentException("inputStream == null");
        if (outputStream == null)
            throw new IllegalArgumentException("outputStream == null");
        if (buffer == null)
            throw new IllegalArgumentException("buffer == null");
        if (buffer.length == 0)
            throw new IllegalArgumentException("buffer.length = 0");
        int n;
        // Reads until read returns -1 (or 0), writing only the n bytes filled on each pass.
        while ((n = inputStream.read(buffer)) > 0)
            outputStream.write(buffer, 0, n);
    }

    public static Document parseXmlFile(File _xmlfile)
            throws Exception {
        //get the factory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        Document doc = null;
        try {
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            //Using factory get an instance of document builder
            DocumentBuilder db = dbf.newDocumentBuilder();
            //parse using builder to get DOM representation of the XML file
            doc = db.parse(_xmlfile);
        } catch (ParserConfigurationException pce) {
            // Each failure is rethrown as a new exception of the same type that carries only the
            // message, not the original cause.
            throw new ParserConfigurationException(pce.getMessage());
        } catch (SAXException se) {
            throw new SAXException(se.getMessage());
        } catch (FileNotFoundException fnfe) {
            throw new FileNotFoundException(fnfe.getMessage());
        } catch (IOException ioe) {
            throw new IOException(ioe.getMessage());
        }
        return doc;
    }

    public static Document parseXmlStream(InputStream xmlStream) throws Exception {
        //get the factory
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Behaves like parseXmlFile but reads from a stream.
        Document doc = null;
        try {
            // do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setExpandEntityReferences(false);
            //Using factory get an instance of document builder
            DocumentBuilder db = dbf.newDocumentBuilder();
            //parse using builder to get DOM representation of the XML file
            doc = db.parse(xmlStream);
        } catch (ParserConfigurationException pce) {
            throw new ParserConfigurationException(pce.getMessage());
        } catch (SAXException se) {
            throw new SAXException(se.getMessage());
        } catch (FileNotFoundException fnfe) {
            throw new FileNotFoundException(fnfe.getMessage());
        } catch (IOException ioe) {
            throw new IOException(ioe.getMessage());
        }
        return doc;
    }
}
