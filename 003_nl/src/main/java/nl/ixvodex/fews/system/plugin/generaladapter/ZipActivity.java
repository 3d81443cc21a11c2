/*
 * Packs files below a source directory into a zip archive as a general adapter step. The first
 * "%T0%" in the destination name is replaced once, at construction, with the current wall-clock
 * time in GMT as yyyy-MM-dd-HH-mm-ss. With no source patterns the whole directory is zipped.
 * Otherwise, each file whose path relative to the source directory matches any of the glob
 * patterns is collected once and zipped.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.ZipActivityComplexType;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ZipUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ZipActivity extends GeneralAdapterActivity {
	private static final Logger log = LogManager.getLogger();

	private final String zipFileName;
	private final String sourceDirName;
	private final String[] sourcePattern;
	/**
	 * Field initializers run before the constructor body after super, so this format is ready when
	 * replaceT0 is called at construction.
	 */
	private final FastDateFormat dateFormat = FastDateFormat.getInstance( "yyyy-MM-dd-HH-mm-ss", TimeZoneUtils.GMT, Locale.US, null);

	public ZipActivity(ZipActivityComplexType type, GeneralAdapter adapter) throws Exception {
		super(type.getDescription(), adapter);
		// The timestamp is fixed when the activity is built, not when run is called.
		zipFileName = replaceT0(type.getDestinationZipFile());
		sourceDirName = type.getSourceDir();

		// Zero configured patterns leaves an empty array, which run takes as whole-directory mode.
		int len = type.getSourcePatternCount();
		sourcePattern = new String[len];
		for(int i = 0; i < len; i++)
		{
			sourcePattern[i]= type.getSourcePattern(i);
		}

	}

	public void run() throws Exception {

		File file = getZipFile();
		// The parent directory is created before the extension check, so it exists even when the
		// file name is then rejected.
		getGeneralAdapter().ensureDirExists(file.getParentFile());

		if( !FileUtils.getFileExt(file).equalsIgnoreCase("zip"))
			throw new GeneralAdapterException("GA.Startup.Zip: File " + file + " is of unsupported archive type! Expected zip.");

		// An empty pattern list means whole-directory mode, which requires the source to be an
		// existing directory.
		if(sourcePattern == null || sourcePattern.length == 0)
			zipDirectory(file);
		else
			zipSourcePatterns(file);
	}

	//---------------------------------------------------------------------------------------------
	// Implementation
	//---------------------------------------------------------------------------------------------

	private void zipSourcePatterns(File file) throws IOException {
		// Each pattern triggers its own full walk of the tree, so three patterns mean three walks.
		final Path p = getSourceDir().toPath();
		try(final ZipOutputStream zipOutputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(file))){
			final List<File> directoryFiles = new ArrayList<>();
			for (String pattern:sourcePattern
				 ) {
				// the default file system must not be closed
				final PathMatcher matcher = ((FileSystem) ObjectUtils.ignoreCloseable(FileSystems.getDefault())).getPathMatcher("glob:" + pattern);
				Files.walkFileTree(p, new SimpleFileVisitor<Path>() {
					@Override
					public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
						Path xl = p.relativize(file);
						boolean matches = matcher.matches(xl);
						// The contains check keeps a file matched by several patterns from being
						// added twice. Insertion order follows the first pattern that matched.
						if(matches && !directoryFiles.contains(file.toFile()))
							directoryFiles.add(file.toFile());
						return FileVisitResult.CONTINUE;
					}
					@Override
					public FileVisitResult visitFileFailed(Path file, IOException exc) {
						return FileVisitResult.CONTINUE;
					}
				});
			}
			// By this point the output file has already been opened by the try statement. An empty
			// match only logs a warning and raises no exception.
			if(directoryFiles.isEmpty())
			{
				log.warn("Zip activity failed, no files are found for zip file: {}", file);
			}else{
				File[] files = directoryFiles.toArray(new File[directoryFiles.size()]);
				ZipUtils.zipFiles(files, p.toFile(), zipOutputStream);
				log.debug("Zip activity done, {} files packed to zip file: {}", files.length, file);
			}
		}
	}

	/**
	 * Unlike pattern mode, a missing or non-directory source here throws a GeneralAdapterException
	 * before the output file is opened.
	 */
	private void zipDirectory(File file) throws GeneralAdapterException, IOException {
		File dir = getSourceDir();
		if(!dir.isDirectory())
			throw new GeneralAdapterException("GA.Startup.Zip: Zip source directory does not exist or is not a directory: " + dir);
		try(final ZipOutputStream zipOutputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(file))){
			ZipUtils.zipFiles(dir, zipOutputStream);
		}
	}

	private File getZipFile() {
		return getGeneralAdapter().resolveRootFile(zipFileName);
	}

	/**
	 * Only the first "%T0%" is replaced. The percent signs are not special in the regular
	 * expression, and the formatted time contains no '$' or '\', so it is inserted literally.
	 */
	private String replaceT0(String mask) {
		long now = System.currentTimeMillis();
		return mask.replaceFirst("%T0%", dateFormat.format(now));
	}

	private File getSourceDir() {
		return getGeneralAdapter().resolveRootFile(sourceDirName);
	}

	/**
	 * The activity needs the ensemble member loop when either the archive name or the source
	 * directory name contains the member index tag.
	 */
	public boolean isRunEnsembleMemberLoopRequired() {
		GeneralAdapter adapter = getGeneralAdapter();
		if(adapter.fileContainsEnsembleMemberIndexTag(zipFileName))
			return true;
		return adapter.fileContainsEnsembleMemberIndexTag(sourceDirName);
	}

	public String toString() {
		List<Object> s = new ArrayList<Object>(4);
		s.add("ZipActivity:");
		s.add(getZipFile());
		s.add("from");
		s.add(getSourceDir());
		return TextUtils.join(s, ' ');
	}

}
