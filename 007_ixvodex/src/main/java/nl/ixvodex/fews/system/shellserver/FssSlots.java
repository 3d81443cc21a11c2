/*
 * Shares a fixed number of slots among a host's FSS indices using marker files:
 * slots/<fssIndex>/<n> exists while that FSS holds slot n. tryScale grows one FSS's holding up to
 * a ceiling under a lock file in the slots directory, checking the total claimed across all FSS
 * directories against count. The per-FSS walk can also delete slots at or above a limit, which
 * releaseSlots uses with limit 0. getAvailableSlots gives one FSS's own slots plus the unclaimed
 * rest.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class FssSlots {
	private static final Logger log = LogManager.getLogger();

	private final File slotDir;
	private final int count;
	private final int[] allFssIndices;

	/**
	 * Copies the index list and creates the slots directory plus one subdirectory per index, so
	 * the walks below find them.
	 */
	FssSlots(final File shellServer, int count, int[] allFssIndices) throws Exception {
		this.slotDir = new File(shellServer, "slots");
		this.count = count;
		this.allFssIndices = Clasz.ints.copyOfArray(allFssIndices);
		FileUtils.ensureDirExists(slotDir);
		for (int fssIndex : allFssIndices) {
			FileUtils.ensureDirExists(slotDir, Integer.toString(fssIndex));
		}
	}

	public int getCount() {
		return count;
	}

	/**
	 * Returns true when the FSS already holds at least min(count, maxCount) slots or could claim
	 * the rest. With reduce set, files numbered at or above the ceiling are deleted while
	 * counting, but the count returned still includes them. Holding 0 to 4 with ceiling 3 gives 5,
	 * deletes 3 and 4, and returns true.
	 */
	boolean tryScale(final int fssIndex, final int maxCount, final boolean reduce) throws Exception {
		final int ceiling = Math.min(this.count, maxCount);
		final File slotDir = getFssSlotDir(fssIndex);
		final int claimedCount = getClaimedCount(slotDir, ceiling, reduce);
		// Path without the lock: count 8, maxCount 3 and slots 0, 1, 2 already held give ceiling
		// 3, so it returns true at once.
		if (claimedCount >= ceiling) return true;

		// The lock file is held while the total is counted and new slots are created, and is
		// deleted in finally even when the check fails.
		final File lockFile = FileUtils.createLock(this.slotDir, "lock", nl.ixvodex.util.function.Runnable.none());
		try {
			int currentlyClaimed = getClaimedSlotCount();
			// Example: count 8, 6 claimed in total, this FSS holds 1 and its ceiling is 4, so 6 +
			// 3 = 9 > 8 and nothing is claimed.
			if (currentlyClaimed + (ceiling - claimedCount) > count)
				return false;

			// Numbers continue from the current holding, so an FSS holding 0 and 1 with ceiling 4
			// creates 2 and 3; the holding is expected to be numbered contiguously from 0.
			for (int i = claimedCount; i < ceiling; i++)
				FileUtils.createFileIfAbsent(new File(slotDir, Integer.toString(i)));
			return true;
		} finally {
			FileUtils.delete(lockFile);
		}
	}

	int getClaimedCount(FssEnv env) {
		return getClaimedCount(getFssSlotDir(env.getFssIndex()), Integer.MAX_VALUE, false);
	}

	/**
	 * Walks one FSS slot directory to depth 2, skipping subdirectories and counting every file
	 * with an integer name. With release set, files numbered maxCount or higher are deleted but
	 * still counted. Walk errors are logged, and the count reached so far is returned.
	 */
	private static int getClaimedCount(File fssSlotDir, int maxCount, boolean release) {
		final AtomicInteger res = new AtomicInteger();
		final SimpleFileVisitor<Path> visitor = new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
				final File file = dir.toFile();
				if (file.equals(fssSlotDir))
					return FileVisitResult.CONTINUE;

				log.debug("Illegal dir detected %s", file);
				return FileVisitResult.SKIP_SUBTREE;
			}

			@Override
			public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
				final File f = file.toFile();
				final int slotIndex = TextUtils.tryParseInt(f.getName(), -1);
				if (slotIndex == -1) {
					log.debug("Illegal file detected %s", f);
					return FileVisitResult.CONTINUE;
				} else {
					res.incrementAndGet();
				}

				if (slotIndex < maxCount)
					return FileVisitResult.CONTINUE;

				if (!release) return FileVisitResult.CONTINUE;
				try {
					FileUtils.delete(f);
					return FileVisitResult.CONTINUE;
				} catch (IOException e) {
					if (f.exists()) {
						log.error("Failed to release slot %s", f);
						return FileVisitResult.CONTINUE;
					}
					log.error("Other process has deleted %s", f);
					return FileVisitResult.CONTINUE;
				}
			}
		};
		try {
			Files.walkFileTree(fssSlotDir.toPath(), EnumSet.allOf(FileVisitOption.class), 2, visitor);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return res.get();
	}

	void releaseSlots(final File shellMigration) {
		// The migration directory's name is taken as the FSS index, and limit 0 releases every
		// numbered slot of that FSS.
		getClaimedCount(getFssSlotDir(Integer.parseInt(shellMigration.getName())), 0, true);
	}

	private File getFssSlotDir(final int fssIndex) {
		// Rejects indices the constructor was not given.
		Arguments.require.isTrue(IntArrayUtils.contains(allFssIndices, fssIndex));
		return new File(slotDir, Integer.toString(fssIndex));
	}

	/**
	 * Counts integer-named files across the slots tree to depth 2, skipping subdirectories named
	 * by an index outside allFssIndices. Unlike the per-FSS count, walk errors propagate to the
	 * caller.
	 */
	private int getClaimedSlotCount() throws Exception {
		final AtomicInteger res = new AtomicInteger();
		SimpleFileVisitor<Path> visitor = new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
				final File file = dir.toFile();
				if (file.equals(slotDir))
					return FileVisitResult.CONTINUE;

				int fssIndex = TextUtils.tryParseInt(file.getName(), -1);
				if (fssIndex == -1) {
					log.debug("Illegal dir detected %s", file);
					return FileVisitResult.CONTINUE;
				}

				if (!IntArrayUtils.contains(allFssIndices, fssIndex))
					return FileVisitResult.SKIP_SUBTREE;

				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
				final File f = file.toFile();
				if (TextUtils.tryParseInt(f.getName(), -1) == -1) {
					log.debug("Illegal file detected %s", f);
				} else {
					res.incrementAndGet();
				}
				return FileVisitResult.CONTINUE;
			}
		};
		Files.walkFileTree(slotDir.toPath(), EnumSet.allOf(FileVisitOption.class), 2, visitor);
		return res.get();
	}

	void touch(final int fssIndex) throws Exception {
		try {
			// Touches each entry directly inside the FSS slot directory; a directory that has
			// vanished is ignored.
			FileUtils.walkFileTree(getFssSlotDir(fssIndex), 1, (file, attributes) -> {
				FileUtils.touchFile(file);
				return false;
			});
		} catch (final NoSuchFileException ignore) {
		}
	}

	/**
	 * Own holding plus unclaimed capacity: with count 8 and 5 claimed in total, of which this FSS
	 * holds 2, the result is 2 + 3 = 5.
	 */
	int getAvailableSlots(final FssEnv env) throws Exception {
		int claimed = getClaimedCount(getFssSlotDir(env.getFssIndex()), Integer.MAX_VALUE, false);
		int available = count - getClaimedSlotCount();
		return claimed + available;
	}
}
