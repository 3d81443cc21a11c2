/*
 * Static helpers for configuration files: working out the next version string of a saved file,
 * reading the root element name from XML text or a file, building display names for a node's
 * versions, and listing the files of a configuration type. getType(File) reads the file and hands
 * the text to getType(String, File), which skips leading declarations and comments. getFilesOfType
 * turns the file type into an extension list with getValidFileExtensions, walks the directory
 * tree, and sorts the result with FILE_COMPARATOR. The one shared state is versionIncrement, which
 * setVersionIncrement writes and getNewFileVersion reads from any thread.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.common.configupload.ConfigGroup;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidate;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;

import org.xml.sax.SAXException;

public final class ConfigManFileOperations {

    /**
     * Only static members; the private constructor prevents instances.
     */
    private ConfigManFileOperations() {
    }

    /**
     * Added to the version of a file that is saved as a new version. Zero means the new file
     * replaces the old one under the same version.
     */
    private static volatile float versionIncrement = 0.1f;

    public static void setVersionIncrement(float increment) {
        // A negative increment would give a new version lower than the one it replaces.
        if (increment < 0) throw new IllegalArgumentException("increment < 0");
        versionIncrement = increment;
    }

    public static float getVersionIncrement() {
        return versionIncrement;
    }

    /**
     * The version of the file raised by the version increment, with two decimals ("1.00" becomes
     * "1.10" with increment 0.1). A version that is no number starts from 1.00.
     */
    public static String getNewFileVersion(nl.ixvodex.fews.system.data.config.files.ConfigFile configFile) {
        String version = configFile.getVersion();
        BigDecimal current;
        try {
            // A null version counts the same as an unparsable one. Surrounding spaces are trimmed
            // before parsing.
            current = version == null ? BigDecimal.ONE : new BigDecimal(version.trim());
        } catch (NumberFormatException e) {
            current = BigDecimal.ONE;
        }
        // Float.toString turns 0.1f into exactly 0.1, whereas new BigDecimal(0.1f) would carry the
        // float's binary error. Example: "1.234" plus 0.1 is 1.334, and rounding to two decimals
        // with HALF_UP gives "1.33".
        return current.add(new BigDecimal(Float.toString(versionIncrement))).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A version for a file stored without a directory (in the database): the current UTC time,
     * so later saves sort after earlier ones.
     */
    public static String generateVersion() {
        // SimpleDateFormat is not thread-safe, so each call makes its own. The fields are fixed
        // width with the most significant first, so comparing versions as text gives time order.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd.HHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * A file name that does not follow the node's naming rules is reported as a DataStoreException,
     * which the import and insert code handles as an inconsistent file name.
     */
    public static String getConfigType(final File configFile, final ConfigurationNode node) throws DataStoreException {
        try {
            return new ConfigFileMetaData(configFile, node).getName();
        } catch (Exception e) {
            throw new DataStoreException(e.getMessage(), e);
        }
    }

    public static String getConfigType(final File configFile, final ConfigGroup configGroup) throws Exception {
        // Unlike the ConfigurationNode overload, any exception passes through unwrapped.
        return new ConfigFileMetaData(configFile, configGroup).getName();
    }

    public static String getConfigFileName(final ConfigurationNode node, final String versionId) {
        final String defaultVersion = node.getActiveVersion();        
        final String defaultString = defaultVersion != null && defaultVersion.equalsIgnoreCase(versionId) ? " default" : "";        
        final String nodeName = node.toString();
        final ConfigFileTypeSimpleType fileType = node.getFileType();
        // Only the first space-separated word of the node text is kept, cut at the first
        // .xml/.XML/.html/.HTML. Example: "Locations.xml" becomes "Locations".
        String validName = nodeName.split(" ")[0].split("\\.xml")[0].split("\\.XML")[0].split("\\.html")[0].split("\\.HTML")[0];
        // Colons are removed from the version id, so "12:30" becomes "1230". The " default" marker
        // is added when versionId equals the active version, ignoring case. Example: "Locations
        // 1.00 default".
        String name = validName + " " + versionId.replaceAll(":", "") + defaultString;

        // Only XML and HTML names get an extension; other file types keep the bare name.
        if (fileType==ConfigFileTypeSimpleType.XML) {
            name = name + "." + ConfigFileTypeSimpleType.XML.toString().toLowerCase();
        }
        else if (fileType==ConfigFileTypeSimpleType.HTML) {
            name = name + "." + ConfigFileTypeSimpleType.HTML.toString().toLowerCase();
        }
        return name;
    }    
    
    public static String getType(final ConfigFileImportCandidate candidate) throws SAXException {
        // In-memory content takes precedence, and the file is then used only in error messages.
        if (candidate.getFileContent() != null) return getType(candidate.getFileContent(), candidate.getImportFile());
        else return getType(candidate.getImportFile());
    }

    public static String getType(final File xmlFile) throws SAXException {
        try {
            try (final InputStream in = FileUtils.newBufferedInputStream(xmlFile)) {
                // The start of the file (limit 1000) is parsed first, since it normally holds the
                // root element. A SAXException from that attempt is swallowed and the whole file
                // is read at 202.
                final String content = IOUtils.tryReadTextFully(in, 1000);
                try {
                    return getType(content, xmlFile);
                } catch (SAXException e) {
                    // failed, maybe whole content is needed, from here reading whole file
                }
            }

            // Runs after the stream above is closed. A failure here reaches the caller.
            return getType(FileUtils.readText(xmlFile), xmlFile);
        } catch (IOException e) {
            // Read errors are wrapped so callers handle a single exception type.
            throw new SAXException("Can not read " + xmlFile, e);
        }
    }

    public static String getType(final String xmlString) throws SAXException {
        return getType(xmlString, null);
    }
    
    public static String getType(final String xmlString, final File xmlFile) throws SAXException {
        try {
            boolean done = false;
            int beginIndex = 0;
            int index = 0;
            while (!done) {
                // index points one past the '<' found, so indexOf returning -1 gives 0. That case,
                // and any charAt or substring past the end below, lands in the shared handler at
                // 238.
                index = xmlString.indexOf('<', beginIndex) + 1;
                if (index == 0)
                    throw new IndexOutOfBoundsException();
                if (xmlString.charAt(index) == '?') {
                    // beginIndex is set to the "?>" itself, so the next search for '<' starts
                    // after the processing instruction.
                    beginIndex = xmlString.indexOf("?>", index);
                    if (beginIndex == -1)
                        throw new SAXException("No closing ?> for opening <? in " + xmlFile);
                }
                else if (xmlString.substring(index, index + 3).equals("!--")) {
                    // Comments are skipped the same way, from their closing "-->".
                    beginIndex = xmlString.indexOf("-->", index);
                    if (beginIndex == -1)
                        throw new SAXException("No closing --> for opening <!-- in " + xmlFile);
                }
                else
                    done = true;
            }
            int indexWS = TextUtils.indexOfWhitespace(xmlString, index);
            int indexRA = xmlString.indexOf('>', index);
            if (indexRA > -1 && xmlString.charAt(indexRA - 1) == '/') indexRA--;
            // The name ends at the first whitespace or at '>', whichever comes first; a '/' just
            // before '>' is excluded. Example: "<?xml version=\"1.0\"?><!-- x --><root/>" skips
            // the declaration and the comment and returns "root".
            return xmlString.substring(index, indexWS < indexRA ? indexWS : indexRA);
        } catch (IndexOutOfBoundsException e) {
            if (xmlFile != null) {
                String content = "<empty>";
                if (!xmlString.isEmpty()) {
                    // At most the first 1000 characters of the content are put in the message.
                    int maxLength = 1000;
                    content = xmlString.substring(0, Math.min(xmlString.length(), maxLength));
                }
                throw new SAXException("No element in xmlfile content in " + xmlFile + " " + content);
            } else {
                throw new SAXException("No element in xml content string, configFile missing");
            }
        }
    }

    private static File[] getFilesOfType(final File directory, final String[] fileExtensions) {
        FileFilter filter = new FileFilter() {
            public boolean accept(File file) {
                // Zero-length files are left out even when their extension matches.
                return file.length() > 0 && hasValidExtension(file, fileExtensions);
            }
        };

        final List<File> files = new ArrayList<File>();
        final File[] allFiles = directory.listFiles();
        // listFiles gives null when the path is not a listable directory. Callers get null rather
        // than an empty array.
        if (allFiles==null) return null;
        for (File file : allFiles) {
            if (file.isDirectory()==false) {
                if (filter.accept(file)) files.add(file);
            }
            else {
                // Subdirectories are searched recursively and their files are added to one flat
                // list; a subdirectory that cannot be listed is skipped.
                final File[] subFiles = getFilesOfType(file,fileExtensions);
                if (subFiles != null) files.addAll(Arrays.asList(subFiles));
            }
        }
        return files.toArray(new File[files.size()]);
    }

    private static boolean hasValidExtension(final File file, final String[] fileExtensions) {
        // An empty list accepts every name; NONE and TXT map to it.
        if (fileExtensions.length==0) return true;

        final String fileName = file.getName().toLowerCase();
        for (int i = 0; i < fileExtensions.length; i++) {
            // Matching ignores case and includes the dot, so "a.XML" matches "xml" but "axml" does
            // not.
            final String extension = "." + fileExtensions[i].toLowerCase();
            if (fileName.endsWith(extension)) return true;
        }
        return false;
    }

    public static boolean hasValidExtension(final File file, final ConfigFileTypeSimpleType fileType) {
        return hasValidExtension(file, getValidFileExtensions(fileType));
    }

    private static final Comparator<File> FILE_COMPARATOR = new Comparator<File>() {
        // Orders by abstract path name, placing any directory after every plain file.
        public int compare(File o1, File o2) {
            if (o1.isDirectory() && o2.isDirectory()) return o1.compareTo(o2);
            if (o1.isDirectory()) return 1;
            if (o2.isDirectory()) return -1;
            return o1.compareTo(o2);
        }
    };
    
    public static File[] getFilesOfType(final File directory, final ConfigFileTypeSimpleType fileType) {
        File[] files = getFilesOfType(directory, getValidFileExtensions(fileType));
        if (files==null) {
            // no listing for this directory: retry with the lowercase variant of known directory names
            try {
                // The canonical name resolves paths such as "." to the real directory name. Any
                // exception leaves files null.
                final String name = directory.getCanonicalFile().getName();
                if ("CorrelationEventSetsFiles".equals(name)) {
                    files = getFilesOfType(new File(directory.getParentFile().getCanonicalPath(), "Correlationeventsetsfiles"), getValidFileExtensions(fileType));
                }
                else if ("TravelTimesFiles".equals(name)) {
                    files = getFilesOfType(new File(directory.getParentFile().getCanonicalPath(), "Traveltimesfiles"), getValidFileExtensions(fileType));
                }
            } catch (Exception ignored) {
            }
        }
        
        // Sorting makes the order depend on path names, not on the order listFiles returns.
        if (files != null) Arrays.sort(files, FILE_COMPARATOR);
        return files;
    }

    public static String[] getValidFileExtensions(final ConfigFileTypeSimpleType fileType) {
        // A new array is returned on each call, so a caller cannot change what later callers
        // receive.
        if (fileType==ConfigFileTypeSimpleType.HTML) {
            return new String[]{"html", "js", "css", "txt", "csv", "shtml"};
        } else if (fileType==ConfigFileTypeSimpleType.NONE) {
            return new String[]{};
        } else if (fileType==ConfigFileTypeSimpleType.TXT) {
            return new String[]{};
        } else if (fileType==ConfigFileTypeSimpleType.XML) {
            return new String[]{"xml"};
        } else if (fileType==ConfigFileTypeSimpleType.ZIP) {
            return new String[]{"zip"};
        } else if (fileType==ConfigFileTypeSimpleType.IMAGES) {
            return new String[]{"png", "jpg", "gif", "svg", "svgz"};
        } else if (fileType==ConfigFileTypeSimpleType.MAPS) {
            return new String[]{"shp", "shx", "sbn", "sbx", "sll", "dbf", "dbz", "csv", "prj", 
                                "tif", "tfw", "gif", "gfw", "png", "pgw", "bmp", "bpw", "pcx", 
                                "pxw", "jpg", "jgw", "asc", "cta", "nc", "bil", "hdr", "stx"};
        }
        // An unlisted type makes getFilesOfType and hasValidExtension throw as well.
        throw new IllegalArgumentException("No extensions defined for ConfigFileType: " + fileType);
    }    
}
