/*
 * Checks a bin directory against the file-list.txt manifest found in each of its directories.
 * validate clears the shared state and walks the tree, following links. The visitor's
 * preVisitDirectory loads a directory's manifest into files before visitFile sees that directory's
 * entries. visitFile removes each file it finds from files, deletes files that are not listed,
 * reports size mismatches and adds up the class path of top-level jars. Whatever stays in files
 * afterwards is reported as missing.
 */
package nl.ixvodex.fews.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.nio.file.FileVisitResult.CONTINUE;

public class FewsBinDirValidator
{
	private static final Logger log = LogManager.getLogger();
	private final File binDir;
	/**
	 * Maps a (directory, name) pair to the expected size in bytes. visitFile removes each entry as
	 * it finds the file, so entries left after the walk are missing files.
	 */
	private final Map<Box<File, String>, Long> files = new HashMap<Box<File, String>, Long>();
	/**
	 * Holds only directories whose manifest was read to the end without error; visitFile ignores
	 * files in any other directory.
	 */
	private final Set<File> dirs = new HashSet<File>();
	/**
	 * Summed path length of top-level jars plus one separator between entries, e.g. paths of 20
	 * and 25 characters give 20 + 1 + 25 = 46.
	 */
	private int classPathLength = 0;
	private int jarFileCount = 0;

	public FewsBinDirValidator() { binDir = BaseBuildUtils.getLoadedBinDir(); }

	public FewsBinDirValidator(File binDir) { this.binDir = binDir; }

	public void validate() throws IOException
	{
		final ElapsedTime elapsedTime = ElapsedTime.start();
		log.debug("Scanning %s", binDir);
		classPathLength = 0;
		jarFileCount = 0;
		files.clear();
		dirs.clear();
		try
		{
			Files.walkFileTree(binDir.toPath(), EnumSet.of(FileVisitOption.FOLLOW_LINKS), Integer.MAX_VALUE, visitor);
			for (Box<File, String> box : files.keySet())
			{
				final File file = new File(box.getObject0(), box.getObject1());
				// Non-JRE executables may be absent without an error.
				if (!(BaseBuildUtils.isNonJreExecutable(file.getName())))
					log.error("Required file missing " + file);
			}
			// 32767 is the WinRun4j class path limit that the error message names.
			if (SystemUtils.IS_MS_WINDOWS && classPathLength > 32767)
			{
				// The bin dir prefix of each jar path, plus its separator.
				final int jarPathLength = binDir.getPath().length() + 1;
				final int classPathLengthWithoutFilePaths = this.classPathLength - this.jarFileCount * jarPathLength;
				// Per-jar prefix budget, e.g. total 33000, 1000 jars and a 20-character prefix
				// give 13000 without prefixes, and (32767 - 13000) / 1000 = 19 after integer
				// division.
				final int jarPathLengthMax = (32767 - classPathLengthWithoutFilePaths) / jarFileCount;
				log.error("WinRun4j max class path exceeded for %s, max path length is %d", binDir, jarPathLengthMax);
			}
		}
		finally
		{
			log.debug("FewsBinValidator %s finished in %s", binDir, elapsedTime);
		}
	}

	private final FileVisitor<Path> visitor = new SimpleFileVisitor<Path>()
	{
		@Override public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attr)
		{
			final File fileListFile = new File(path.toFile(), "file-list.txt");
			try (final LineReader reader = new LineReader(fileListFile, StandardCharsets.US_ASCII))
			{
				final String[] line = new String[2];
				// Each line has a name and a size separated by ';', with '"' as the quote
				// character.
				while (reader.readLine(';', '"', line) != -1)
				{
					final long size = Long.parseLong(line[1]);
					String name = line[0];
					// On Windows, names are lowercased here and in visitFile so that matching
					// ignores case.
					if (SystemUtils.IS_MS_WINDOWS) name = name.toLowerCase();
					if (files.putIfAbsent(new Box<File, String>(path.toFile(), name), size) != null)
					{
						log.error("Corrupt file list in bin dir: " + name + " listed twice\n" + fileListFile);
						// A duplicate drops every entry already read from this manifest and leaves
						// the directory out of dirs, so its files go unchecked rather than being
						// reported as missing.
						files.keySet().removeIf(box -> box.getObject0().equals(path.toFile()));
						return CONTINUE;
					}
				}
				dirs.add(path.toFile());
			}
			catch (NoSuchFileException ignore)
			{}
			catch (Exception e)
			{
				// Any other read or parse error discards this directory in the same way; outside
				// release mode the discard is silent.
				files.keySet().removeIf(box -> box.getObject0().equals(path.toFile()));
				if (SystemUtils.isReleaseMode(FewsBinDirValidator.class))
					log.error("Corrupt file list in bin dir: %s %s", fileListFile, e);
			}
			return CONTINUE;
		}

		@Override public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs)
		{
			// Only directories with a fully read manifest are checked.
			if (!dirs.contains(filePath.toFile().getParentFile())) return CONTINUE;
			final String relativePath = filePath.toFile().getPath().substring(binDir.getPath().length() + 1);
			if (TextUtils.endsWithIgnoreCase(relativePath, "file-list.txt")) return CONTINUE;
			if (TextUtils.endsWithIgnoreCase(relativePath, "firebird.log")) return CONTINUE;
			String fileName = filePath.getFileName().toString();
			if (SystemUtils.IS_MS_WINDOWS) fileName = fileName.toLowerCase();
			// A name with no separator in its path relative to binDir is a top-level jar, and only
			// those count toward the class path.
			if (fileName.endsWith(".jar") && !relativePath.contains(File.separator))
			{
				if (classPathLength > 0) classPathLength += 1;
				classPathLength += filePath.toFile().getPath().length();
				jarFileCount++;
			}
			// The key is built the same way as in preVisitDirectory, lowercased on Windows, so a
			// listed file is found and consumed.
			final Long size = files.remove(new Box<File, String>(filePath.getParent().toFile(), fileName));
			if (size == null)
			{
				try
				{
					// A file that is not listed is deleted; if deletion throws, only the error is
					// logged.
					Files.deleteIfExists(filePath);
					log.error("Only files listed in file-list.txt are allowed in the bin dir, invalid " +
							"file %s, is now deleted", filePath);
				}
				catch (IOException e)
				{
					log.error("Only files listed in file-list.txt are allowed in the bin dir %s", filePath);
				}
				return CONTINUE;
			}
			if (size != attrs.size()) log.error(
					"File size %d listed in file-list.txt does not match the actual size %d of %s",
					size, attrs.size(), filePath);
			return CONTINUE;
		}
	};
}
