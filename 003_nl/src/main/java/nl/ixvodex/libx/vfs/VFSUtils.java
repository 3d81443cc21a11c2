/*
 * Static helpers over Commons VFS FileObjects: they feed each direct child file of a folder to a
 * binary or text parser, sum file sizes recursively, open archives as virtual folders chosen by
 * extension, and read a zip entry's compressed size. The compressed size comes from
 * ZipFileObject's private "entry" field, which is looked up by reflection once at class load. If
 * that field does not exist, class initialization fails with a RuntimeException.
 */
package nl.ixvodex.libx.vfs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.Comparator;
import java.util.zip.ZipEntry;

import nl.ixvodex.util.AutoCharsetStreamReader;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.CharsetProvider;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;

import org.apache.commons.vfs.FileDepthSelector;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.provider.zip.ZipFileObject;

public final class VFSUtils {
	/**
	 * Compares base names only, case-sensitively, so "a.txt" in two different folders compares as
	 * equal.
	 */
	public static final Comparator<FileObject> FILE_NAME_COMPARATOR =  (o1, o2) -> o1.getName().getBaseName().compareTo(o2.getName().getBaseName());
	private static final Field ZIP_ENTRY_FIELD;

	static {
		try {
			ZIP_ENTRY_FIELD = ZipFileObject.class.getDeclaredField("entry");
		} catch (final NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
		ZIP_ENTRY_FIELD.setAccessible(true);
	}

	private VFSUtils() {
	}

	public static <H> void parseBinaries(final FileObject folderObject, final BinaryParser<H> parser, final H parserHandle)
			throws Exception {
		// FileDepthSelector(1, 1) selects only immediate children, not the folder itself or deeper
		// levels; folders are skipped, and each stream is closed after its parse.
		for (final FileObject f : folderObject.findFiles(new FileDepthSelector(1, 1)))
			if (f.getType() == FileType.FILE)
				try (BufferedInputStream inputStream = (BufferedInputStream) f.getContent().getInputStream()) {
					parser.parse(inputStream, f.getName().getPath(), parserHandle);
				}
	}

	public static <H> void parseTexts(final FileObject folderObject, final TextParser<H> parser, final H parserHandle)
			throws Exception {
		for (final FileObject f : folderObject.findFiles(new FileDepthSelector(1, 1)))
			if (f.getType() == FileType.FILE) {
				final String fileName = f.getName().getPath();
				// A parser that also implements CharsetProvider picks its own fallback charset;
				// otherwise the platform default is passed to AutoCharsetStreamReader.
				Charset defaultCharset = parser instanceof CharsetProvider ? ((CharsetProvider) parser).getCharset() : Charset.defaultCharset();
				try (LineReader r = new LineReader(new AutoCharsetStreamReader(f.getContent()
						.getInputStream(), defaultCharset), fileName)) {
					parser.parse(r, fileName, parserHandle);
				}
			}
	}

	/**
	 * A file returns its own size, while anything else sums its children recursively. For example,
	 * a folder holding a.txt (10 bytes) and sub/b.txt (5 bytes) gives 15, and an empty folder
	 * gives 0.
	 */
	public static long getTotalFileLength(final FileObject f) throws FileSystemException {
		if (f.getType() == FileType.FILE)
			return f.getContent().getSize();
		long size = 0;
		for (FileObject g : f.findFiles(new FileDepthSelector(1, 1)))
			size += getTotalFileLength(g);
		return size;
	}

	/**
	 * Returns null for non-files and for names that isArchive rejects; otherwise it builds a
	 * layered URI "scheme:url!/". For example, data.tar.gz uses "tgz:", x.zip uses "zip:", and a
	 * plain y.gz falls through to "gz:".
	 */
	public static FileObject getArchiveFolderObject(final FileSystemManager fileSystemManager, final FileObject fileObject,
			final FileSystemOptions fileSystemOptions) throws IOException {
		// Make sure we are dealing with an archive
		if (fileObject.getType() != FileType.FILE)
			return null;

		if (!isArchive(fileObject))
			return null;

		final String extension = fileObject.getName().getExtension();
		if (extension.equalsIgnoreCase("gz") && fileObject.getName().getPath().toLowerCase().endsWith("tar.gz"))
			return fileSystemManager.resolveFile("tgz:" + fileObject.getURL() + "!/", fileSystemOptions);
		else if (extension.equals("Z"))
			return fileSystemManager.resolveFile("Z:" + fileObject.getURL() + "!/", fileSystemOptions);
		else if (extension.equalsIgnoreCase("zip"))
			try {
				return fileSystemManager.resolveFile(extension.toLowerCase() + ":" + fileObject.getURL() + "!/", fileSystemOptions);
			} catch (final IOException e) {
				// A zip that fails to open and is under 100 bytes is treated as no archive and
				// gives null, while larger files pass the error on.
				if (fileObject.getContent().getSize() < 100) // less than 100 bytes
					return null; // it must be a bogus archive
				throw e; // rethrow
			}
		else
			return fileSystemManager.resolveFile(extension.toLowerCase() + ":" + fileObject.getURL() + "!/", fileSystemOptions);
	}

	/**
	 * Check if file object is archive.
	 * 
	 * @param fo
	 *            file object
	 * @return true when file object is archive
	 */
	public static boolean isArchive(final FileObject fo) {
		// Matching ignores case for every extension except "Z", which must be upper case, so
		// "A.ZIP" is accepted but "a.z" is not.
		final String extension = fo.getName().getExtension();
		if ("Z".equals(extension))
			return true; // Compress UNIX archive
		if ("gz".equalsIgnoreCase(extension))
			return true; // gz file
		if ("zip".equalsIgnoreCase(extension))
			return true; // zip file
		if ("tar".equalsIgnoreCase(extension))
			return true;
		if ("tgz".equalsIgnoreCase(extension))
			return true;
		if ("tbz2".equalsIgnoreCase(extension))
			return true;
		if ("bz2".equalsIgnoreCase(extension))
			return true;
		return false;
	}

	/**
	 * @param fo
	 *            a file object that is in a zip file
	 * @return the compressed size in bytes or -1 if no compressed size was found.
	 */
	public static long getCompressedSize(final FileObject fo) {
		// Objects that are not zip entries return -1; for zip entries the value comes straight
		// from the reflected ZipEntry, which can itself report -1 when the size is unknown.
		if (fo instanceof ZipFileObject) {
			try {
				return ((ZipEntry) ZIP_ENTRY_FIELD.get(fo)).getCompressedSize();
			} catch (final IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		} else
			return -1;
	}

}
