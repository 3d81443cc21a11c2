/*
 * Finds and classifies configuration files on disk. getType reads the first element name of an XML
 * file or string: it tries the first 1000 bytes of a file, then the whole file, and skips the
 * prolog and comments. getFilesOfType walks a config folder recursively and keeps the non-empty
 * files whose extensions match the set that getValidFileExtensions gives for a
 * ConfigFileTypeSimpleType. Zip archives are kept as well under a folder named ModuleDataSetFiles.
 * The result is sorted by FILE_COMPARATOR so its order is fixed. The class keeps no state.
 */
package nl.ixvodex.fews.common.configupload;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.xml.sax.SAXException;

/**
 * Operations on Config(man) files that do not require the GUI dependencies.
 */
final public class ConfigManFileOperationsNoGUI {
    /**
     * Only static members are used, so instances are never created.
     */
    private ConfigManFileOperationsNoGUI() {
    }

    /**
     * Builds ConfigFileMetaDataNoGUI from the file and group and returns its name; any exception
     * thrown while building the metadata propagates to the caller.
     */
    public static String getConfigType(File file, ConfigGroup configGroup) throws Exception {
        ConfigFileMetaDataNoGUI ofMetaDataJDom = new ConfigFileMetaDataNoGUI(file, configGroup);
        return ofMetaDataJDom.getName();
    }

    /**
     * Returns the name of the first element in the given file.
     */
    public static String getType(File file) throws SAXException {
        // Two passes: the cheap pass parses only the first 1000 bytes and returns if an element
        // start is found there. A SAXException from that pass is swallowed and the whole file is
        // read and parsed instead. IOExceptions from either pass are wrapped in a SAXException
        // naming the file.
        try {
            // Create buffered input stream with sufficiently large buffer
            try (FastBufferedInputStream in = FastBufferedInputStream.create(FileUtils.newBufferedInputStream(file), file)) {
                // Try to read the first 1000 bytes only
                String text = tryReadTextFully(in, 1000);
                try {
                    // Fast return will be if the start element is found in the first 1000 bytes
                    return getType(text, file);
                } catch (SAXException ignore) {
                    // Start element not found in the first 1000 bytes
                }
            }
            // Fall back to full read and parse
            return getType(FileUtils.readText(file), file);
        } catch (IOException e) {
            throw new SAXException("Can not read " + file, e);
        }
    }

    /**
     * Reads up to maxCount bytes, or fewer when the stream ends first, and decodes them as text.
     */
    private static String tryReadTextFully(FastBufferedInputStream in, int maxCount) throws IOException {
        byte[] buffer = new byte[maxCount];
        int n = in.readNBytes(buffer, 0, maxCount);
        if (n == -1) return "";
        // Decodes with the platform default charset, because no charset is passed to the String
        // constructor.
        return new String(buffer, 0, n);
    }

    public static String getType(String text) throws SAXException {
        return getType(text, null);
    }

    /**
     * Returns the name of the first element in the given xml content, skipping prolog and comments.
     */
    public static String getType(final String xmlContent, File file) throws SAXException {
        // begin is where the next search for '<' starts, index is the position just after the '<'
        // found, and i turns to 1 once a real element start is reached.
        int begin = 0;
        int index = 0;
        int i = 0;

        try {
            while (i == 0) {
                index = xmlContent.indexOf('<', begin) + 1;
                // indexOf returned -1, so there is no '<' left. This throw shares the catch below
                // with out-of-range charAt and substring calls, and all of them are reported as
                // "No element".
                if (index == 0)
                    throw new IndexOutOfBoundsException();

                // On <? skip the prolog
                if (xmlContent.charAt(index) == '?') {
                    // Moving begin to the "?>" makes the next '<' search start after the
                    // processing instruction.
                    begin = xmlContent.indexOf("?>", index);
                    if (begin == -1)
                        throw new SAXException("No closing ?> for opening <? in " + file);
                } else if (xmlContent.substring(index, index + 3).equals("!--")) {
                    // Skip XML comment
                    begin = xmlContent.indexOf("-->", index);
                    if (begin == -1)
                        throw new SAXException("No closing --> for opening <!-- in " + file);
                } else {
                    // Ends the loop with index on the first character of the element name.
                    i = 1;
                }
            }

            // Example: for "<?xml version='1.0'?><!-- c --><root a='x'>" the loop skips the prolog
            // and the comment, index points at 'r', the whitespace follows "root" before the '>',
            // and "root" is returned.
            int whiteSpace = indexOfWhitespace(xmlContent, index);
            int close = xmlContent.indexOf('>', index);
            // For a self-closing tag such as "<empty/>" the end moves back onto the '/', so
            // "empty" is returned without the slash.
            if (close > -1 && xmlContent.charAt(close - 1) == '/')
                close--;
            // The name ends at the first whitespace if that comes before the '>', otherwise at the
            // '>'. With no '>' at all, close is -1, substring throws, and the catch reports it.
            return xmlContent.substring(index, whiteSpace != -1 && whiteSpace < close ? whiteSpace : close);
        } catch (IndexOutOfBoundsException e) {
            if (file != null) {
                // The message quotes at most the first 1000 characters of the content, or
                // "<empty>" for an empty string.
                String messageMaxLength = xmlContent.isEmpty() ? "<empty>" : xmlContent.substring(0, Math.min(xmlContent.length(), 1000));
                throw new SAXException("No element in xmlfile content in " + file + " " + messageMaxLength);
            } else {
                throw new SAXException("No element in xml content string, configFile missing");
            }
        }
    }


    private static File[] getFilesOfType(File folder, final String[] fileExtensions) {
        // Zip files are kept only when the top folder is named exactly ModuleDataSetFiles, and
        // that choice is passed down to every subfolder.
        return getFilesOfType(folder, fileExtensions, folder.getName().equals("ModuleDataSetFiles"));
    }

    /**
     * Recurses into subdirectories and flattens what they hold into one array.
     */
    private static File[] getFilesOfType(File folder, final String[] fileExtensions, boolean addZipFiles) {
        FileFilter fileFilter = file -> ConfigManFileOperationsNoGUI.isValid(fileExtensions, file);

        File[] files = folder.listFiles();
        // listFiles returns null when the folder does not exist or is not a directory, and that
        // null is passed on.
        if (files == null) return null;

        ArrayList<File> list = new ArrayList<>();
        for (File file : files) {
            boolean isZipFile = file.getName().endsWith(".zip");
            // Zip files are added before the extension and size checks, so they bypass the filter.
            if (addZipFiles && isZipFile) {
                list.add(file);
            } else if (file.isDirectory()) {
                File[] containing = getFilesOfType(file, fileExtensions, addZipFiles);
                if (containing != null)
                    list.addAll(Arrays.asList(containing));
            } else if (fileFilter.accept(file)) {
                list.add(file);
            }
        }

        // Returns null rather than an empty array when nothing matched, and callers test for null.
        if (list.isEmpty()) return null;
        return list.toArray(Clasz.files.emptyArray());
    }

    private static boolean isValid(String[] fileExtensions, File file) {
        // Zero-length files are never accepted, whatever their extension.
        return !(file.length() <= 0) && hasValidExtension(file, fileExtensions);
    }

    private static boolean hasValidExtension(File file, String[] fileExtensions) {
        // When no extensions are specified then all files are accepted
        if (fileExtensions.length == 0)
            return true;

        // Add only files with specified extensions
        String name = file.getName().toLowerCase();
        // Matches case-insensitively on ".ext": for example "Map.SHP" matches "shp", but a file
        // named "shp" with no dot does not.
        for (int i = 0; i < fileExtensions.length; i++) {
            if (name.endsWith("." + fileExtensions[i].toLowerCase()))
                return true;
        }
        return false;
    }

    public static boolean hasValidExtension(File file, ConfigFileTypeSimpleType configFileType) {
        return hasValidExtension(file, getValidFileExtensions(configFileType));
    }

    /**
     * Orders plain files before directories, and orders files within each group by File.compareTo
     * on their paths.
     */
    private static final Comparator<File> FILE_COMPARATOR = new Comparator<>() {
        @Override
        public int compare(File file1, File file2) {
            if (file1.isDirectory() && file2.isDirectory())
                return file1.compareTo(file2);

            if (file1.isDirectory())
                return 1;

            if (file2.isDirectory())
                return -1;

            return file1.compareTo(file2);
        }
    };

    /**
     * Returns null when nothing matches, even after the fallback. A non-null result is sorted in
     * place.
     */
    public static File[] getFilesOfType(File folder, ConfigFileTypeSimpleType configFileType) {
        File[] files = getFilesOfType(folder, getValidFileExtensions(configFileType));

        // Fallback for TravelTimes and CorrelationEventSets config folders whose name may differ in case.
        if (files == null) {
            try {
                // The canonical name is used so that the exact case of the folder name on disk is
                // compared.
                String folderName = FileUtils.getCanonicalFile(folder).getName();
                if ("CorrelationEventSetsFiles".equals(folderName)) {
                    // Retries with a sibling folder whose name uses different letter case. Zip
                    // inclusion is off for this retry.
                    files = getFilesOfType(new File(folder.getParentFile().getCanonicalPath(), "Correlationeventsetsfiles"), getValidFileExtensions(configFileType), false);
                } else if ("TravelTimesFiles".equals(folderName)) {
                    files = getFilesOfType(new File(folder.getParentFile().getCanonicalPath(), "Traveltimesfiles"), getValidFileExtensions(configFileType), false);
                }
            } catch (Exception ignore) {
                // Any failure while resolving paths is ignored, so files stays null.
                ;
            }
        }
        // sort for a fixed order
        if (files != null)
            Arrays.sort(files, FILE_COMPARATOR);

        return files;
    }

    /**
     * An empty array means hasValidExtension accepts every extension.
     */
    public static String[] getValidFileExtensions(ConfigFileTypeSimpleType type) {
        final String[] EXT_HTML = {"html", "js", "css", "txt", "csv", "shtml"};
        final String[] EXT_NONE = Clasz.strings.emptyArray();
        final String[] EXT_TXT = Clasz.strings.emptyArray();
        final String[] EXT_XML = {"xml"};
        final String[] EXT_ZIP = {"zip"};
        final String[] EXT_IMG = {"png", "jpg", "gif", "svg", "svgz"};
        final String[] EXT_GIS = {"shp", "shx", "sbn", "sbx", "sll", "dbf", "dbz", "csv", "prj", "tif", "tfw", "gif", "gfw", "png", "pgw", "bmp", "bpw", "pcx", "pxw", "jpg", "jgw", "asc", "cta", "nc", "bil", "hdr", "stx", "geojson"};

        // HTML
        if (type == ConfigFileTypeSimpleType.HTML) {
            return EXT_HTML;
        }
        // NONE
        else if (type == ConfigFileTypeSimpleType.NONE) {
            // NONE gives an empty list, so files of every extension are accepted.
            return EXT_NONE;
        }
        // TXT
        else if (type == ConfigFileTypeSimpleType.TXT) {
            // TXT also gives an empty list and so behaves like NONE in filtering.
            return EXT_TXT;
        }
        // XML
        else if (type == ConfigFileTypeSimpleType.XML) {
            return EXT_XML;
        }
        // ZIP
        else if (type == ConfigFileTypeSimpleType.ZIP) {
            return EXT_ZIP;
        }
        // IMAGES
        else if (type == ConfigFileTypeSimpleType.IMAGES) {
            return EXT_IMG;
        }
        // MAPS
        else if (type == ConfigFileTypeSimpleType.MAPS) {
            return EXT_GIS;
        }
        // UNKNOWN ConfigFileType
        else {
            // Any type not listed above, null included, ends here.
            throw new IllegalArgumentException("No extensions defined for ConfigFileType: " + type);
        }
    }

    /**
     * Returns the index of the first whitespace character at or after fromIndex, or -1 when there
     * is none or fromIndex is past the end.
     */
    public static int indexOfWhitespace(String str, int fromIndex) {
        final int strLen = str.length();
        for (int i = fromIndex; i < strLen; i++) {
            if (Character.isWhitespace(str.charAt(i)))
                return i;
        }
        return -1;
    }
}
