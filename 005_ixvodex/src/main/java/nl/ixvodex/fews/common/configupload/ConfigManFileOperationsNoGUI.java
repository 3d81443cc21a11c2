package nl.ixvodex.fews.common.configupload;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;

import org.xml.sax.SAXException;

public class ConfigManFileOperationsNoGUI {
	private ConfigManFileOperationsNoGUI() {}

	public static String getConfigType(final File file, final ConfigGroup configGroup) throws Exception {
		final ConfigFileMetaDataNoGUI configFileData = new ConfigFileMetaDataNoGUI(file, configGroup);
		return configFileData.getName();
	}

	/**
	 * Scans a file for it xml root element.
	 *
	 * @param file is the file to be scan
	 * @return the name of the root element
	 * @throws SAXException if some error occurred
	 */
	public static String getType(final File file) throws SAXException {
		// The full file is read only when the first 1000 characters give a SAXException; read
		// errors are rethrown as SAXException.
		try (InputStream is = FileUtils.newBufferedInputStream(file)) {
			// first try to get type from first 1000 bytes of the file
			String xmlStart = IOUtils.tryReadTextFully(is, 1000);
			try {
				return getType(xmlStart, file);
			} catch (SAXException e) {
				// try full file (even sub optimal), if start 1000 characters of the file do not contain root
				xmlStart = FileUtils.readText(file);
				return getType(xmlStart, file);
			}

		} catch (final IOException e) {
			throw new SAXException("Can not read " + file, e);
		}
	}

	/**
	 * Scans a buffer containing xml content for the name of the root element.
	 *
	 * @param xmlContent is the xml file converted to a string
	 * @return the name of the root element
	 * @throws SAXException
	 */
	public static String getType(final String xmlContent) throws SAXException {
		return getType(xmlContent, null);
	}

	/**
	 * Scans a buffer containing xml content for the name of the root element.
	 *
	 * @param xmlContent is the xml file converted to a string
	 * @return the name of the root element
	 * @throws SAXException
	 */
	public static String getType(final String xmlContent, final File file) throws SAXException {
		// the type is defined as the content between '<' and the next whitespace
		int nextStartPos = 0;
		int start = 0;
		boolean readFirstRoot = false;
		try {
			while (!readFirstRoot) {
				// skip xml open xml header
				start = xmlContent.indexOf('<', nextStartPos) + 1;

				// sometimes the encoding declaration is not the first line of document
				if (xmlContent.charAt(start) == '?') {
					// nextStartPos now points at "?>", so the next indexOf('<') starts after the
					// declaration.
					nextStartPos = xmlContent.indexOf("?>", start);
					if (nextStartPos == -1)
						throw new SAXException("No closing ?> for opening <? in " + file);
					continue;
				}

				// check for xml comment
				if (xmlContent.substring(start, start + 3).equals("!--")) {
					nextStartPos = xmlContent.indexOf("-->", start);
					if (nextStartPos == -1)
						throw new SAXException("No closing --> for opening <!-- in " + file);
					continue;
				}
				readFirstRoot = true;
			}
			// find the first whitespace, but watch out that it is found only
			// within the element tag
			int end = xmlContent.indexOf('>', start);
			final int wspaceIndex = TextUtils.indexOfWhitespace(xmlContent, start);

			// handle closing forward slash at end of root tag "/>"
			if (end > -1 && xmlContent.charAt(end - 1) == '/')
				end--;
			// the type is the content between start and the first whitespace or the end of the tag
			return xmlContent.substring(start, wspaceIndex != -1 && wspaceIndex < end ? wspaceIndex : end);
		} catch (final IndexOutOfBoundsException e) {
			if (file != null) {
				// At most 1000 characters of the content go into the message, to keep it short.
				final String xml = xmlContent.isEmpty() ? "<empty>" : xmlContent.substring(0, Math.min(xmlContent.length(), 1000));
				throw new SAXException("No element in xmlfile content in " + file + " " + xml);
			} else
				throw new SAXException("No element in xml content string, configFile missing");
		}
	}

	/**
	 * This function returns an array of files that are of the specified types.
	 *
	 * @param parentDir         is the parent file holding all required files
	 * @param validFileTypeList is the list of file types that are being
	 *                          looked up
	 * @return an array of the config files
	 */
	private static File[] getFilesOfType(final File parentDir, final String[] validFileTypeList) {
		// Walks subdirectories recursively. Returns null only when parentDir itself cannot be
		// listed, because File.listFiles returns null for a non-directory or an I/O error.
		final FileFilter fileFilter = subdir -> hasValidExtension(subdir, validFileTypeList);
		final ArrayList<File> fileArray = new ArrayList<>();
		final File[] listFiles = parentDir.listFiles();
		if (listFiles == null)
			return null;
		// For all files in the directory then apply the list filter to it
		for (final File subdirs : listFiles)
			if (subdirs.isDirectory()) {
				final File[] subFiles = getFilesOfType(subdirs, validFileTypeList);
				if (subFiles != null)
					fileArray.addAll(Arrays.asList(subFiles));
			} else if (fileFilter.accept(subdirs))
				fileArray.add(subdirs);
		return fileArray.toArray(new File[fileArray.size()]);
	}

	/**
	 * An empty extension list accepts every file. The match ignores case and includes the dot, so
	 * "xml" matches "a.XML" but not "axml".
	 */
	private static boolean hasValidExtension(final File f, final String[] extensions) {
		if (extensions.length == 0)
			return true;
		final String fileName = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length; ++i)
			if (fileName.endsWith('.' + extensions[i].toLowerCase()))
				return true;
		return false;
	}

	public static boolean hasValidExtension(final File f, final ConfigFileTypeSimpleType fileType) {
		return hasValidExtension(f, getValidFileExtensions(fileType));
	}

	/**
	 * File.compareTo compares path names with the platform's case rules; sorting gives a fixed
	 * order where listFiles gives none.
	 */
	private static final Comparator<File> FILE_COMPARATOR = (o1, o2) -> o1.compareTo(o2);

	/**
	 * This function takes a ConfigFileType enum type and returns an array of
	 * files that have the correct extension.
	 *
	 * @param parentDir is the parent file the list is going to be ran agains
	 * @param fileType  is the file type of the configurationFiles that are
	 *                  being selected
	 * @return the list of files
	 */
	public static File[] getFilesOfType(final File parentDir, final ConfigFileTypeSimpleType fileType) {
		File[] files = getFilesOfType(parentDir, getValidFileExtensions(fileType));
		// When the directory cannot be listed, these two names are retried with their lower-case
		// spelling. Any failure is swallowed and files stays null, so callers must handle a null
		// result.
		if (files == null)
			try {
				final String dirName = parentDir.getCanonicalFile()
						.getName();
				if ("CorrelationEventSetsFiles".equals(dirName)) {
					final File newParent = new File(parentDir.getParentFile().getCanonicalPath(), "Correlationeventsetsfiles");
					files = getFilesOfType(newParent, getValidFileExtensions(fileType));
				} else if ("TravelTimesFiles".equals(dirName)) {
					final File newParent = new File(parentDir.getParentFile().getCanonicalPath(), "Traveltimesfiles");
					files = getFilesOfType(newParent, getValidFileExtensions(fileType));
				}
			} catch (final Exception e) {}
		if (files != null)
			Arrays.sort(files, FILE_COMPARATOR);
		return files;
	}

	/**
	 * NONE and TXT return no extensions, which hasValidExtension treats as "accept anything". HTML
	 * and MAPS return several, which makes ConfigFileMetaDataNoGUI keep the extension in the name.
	 * Any other type throws IllegalArgumentException.
	 */
	public static String[] getValidFileExtensions(final ConfigFileTypeSimpleType fileType) {
		if (fileType == ConfigFileTypeSimpleType.HTML)
			// For html file type the possible extensions are stored in a
			// string array
			return new String[] { "html", "js", "css", "txt", "csv", "shtml" };
		else if (fileType == ConfigFileTypeSimpleType.NONE)
			// if no extension is defined
			return new String[] {};
		else if (fileType == ConfigFileTypeSimpleType.TXT)
			// Text files have no extension possibilities
			return new String[] {};
		else if (fileType == ConfigFileTypeSimpleType.XML)
			// XML files have fixed extensions
			return new String[] { "xml" };
		else if (fileType == ConfigFileTypeSimpleType.ZIP)
			// zip files have fixed extensions
			return new String[] { "zip" };
		else if (fileType == ConfigFileTypeSimpleType.IMAGES)
			// image files have fixed extensions
			return new String[] { "png", "jpg", "gif", "svg", "svgz" };
		else if (fileType == ConfigFileTypeSimpleType.MAPS)
			return new String[] { "shp", "shx", "sbn", "sbx", "sll", "dbf", "dbz", "csv", "prj", "tif", "tfw", "gif", "gfw", "png", "pgw",
					"bmp", "bpw", "pcx", "pxw", "jpg", "jgw", "asc", "cta",
					"nc", "bil", "hdr", "stx"
			};
		else
			throw new IllegalArgumentException("No extensions defined for ConfigFileType: " + fileType);
	}
}
