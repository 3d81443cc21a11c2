/*
 * Tracks a fixed pool of slots shared by several forecasting shell indices, keeping the claims on
 * disk so that separate processes see each other's use. Each claimed slot is a file named by its
 * slot number in slots/<fssIndex>. Counting one directory gives a node's claims, and counting all
 * configured index directories gives pool usage. tryScale grows a node's claims under a lock file
 * or shrinks them by deleting higher-numbered files, releaseSlots drops all of them, and
 * getAvailableSlots reports how many a node could hold.
 */
package nl.ixvodex.fews.system.shellserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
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
import nl.ixvodex.util.Timeout;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.nio.file.FileVisitResult.CONTINUE;
import static java.nio.file.FileVisitResult.SKIP_SUBTREE;

class FssSlots {

	private static final Logger log=LogManager.getLogger();
	private final File slotDir;
	/**
	 * Capacity of the whole pool, shared by all indices rather than per index.
	 */
	private final int count;
	private final int[] allFssIndices;

	FssSlots(File fssServerIdPlusDir, int slotCount, int[] allFssIndices) throws Exception {
		this.slotDir = new File(fssServerIdPlusDir, "slots");
		this.count = slotCount;
		this.allFssIndices = Clasz.ints.copyOfArray(allFssIndices);

		FileUtils.ensureDirExists(slotDir);
		for (int fssIndex : allFssIndices) {
			FileUtils.ensureDirExists(slotDir, Integer.toString(fssIndex));
		}
	}

	public int getCount() {
		return count;
	}

	//Is also used to lower used slot count
	boolean tryScale(int fssIndex, int desiredCount, boolean release) throws Exception {
		// This first count runs without the lock; with release set it deletes files numbered at or
		// above desiredCount, yet still counts them, so a shrink returns true here. Example:
		// claims 0..2 and desiredCount 1 deletes 1 and 2, current is 3.
		desiredCount = Math.min(count, desiredCount);							//count slots at max

		File fssIndexDir = getFssSlotDir(fssIndex);
		int current = getClaimedCount(fssIndexDir, desiredCount, release);		//We only need to verify current use of this fss node.
		if (current >= desiredCount) {											//desired is equal or less than current, no other nodes will be looked at.
			return true;
		}

		File lockFile = FileUtils.createLock(slotDir, "lock", nl.ixvodex.util.function.Runnable.none());
		final Timeout timeout=Timeout.start(50000L);
		try {
			int claimedSlotCount = getClaimedSlotCount();
			// Example: count 4, this node holds 1 of 2 claimed in total, desiredCount 3: 2 + 2 = 4
			// fits, so files 1 and 2 are created; with 3 claimed in total it returns false.
			if (claimedSlotCount + (desiredCount - current) > count) return false;		//No free slots are available

			for (int i = current; i < desiredCount; i++) {
				File file = new File(fssIndexDir, Integer.toString(i));
				FileUtils.createFileIfAbsent(file);
			}
			return true;
		}
		finally {
			// The lock file is deleted only when the work finished within 50 seconds; otherwise it
			// is left and the timeout is logged.
			if (timeout.isTimeLeft()) {
				try {
					FileUtils.delete(lockFile);
				}
				catch (NoSuchFileException e) {
					log.error("Other process has deleted %s", lockFile);
				}
			}
			else {
				log.error("Updating slot count timed out %s", timeout);
			}
		}
	}

	int getClaimedCount(final FssEnv env) {
		File fssIndexDir = getFssSlotDir(env.getFssIndex());
		return getClaimedCount(fssIndexDir, Integer.MAX_VALUE, false);
	}

	private static int getClaimedCount(final File fssSlotDir, final int desiredCount, final boolean release) {
		final AtomicInteger res = new AtomicInteger();

		// Depth 2 with every subdirectory skipped means only numerically named files directly in
		// this index directory are counted.
		FileVisitor<Path> visitor = new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attrs) {
				File file = path.toFile();
				if (file.equals(fssSlotDir)) return CONTINUE;
				log.debug("Illegal dir detected %s", file);
				return SKIP_SUBTREE;
			}

			@Override
			public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) {
				File file = path.toFile();
				int slotIndex = TextUtils.tryParseInt(file.getName(), -1);
				if (slotIndex == -1) {
					log.debug("Illegal file detected %s", file);
					return CONTINUE;
				}
				// Counting happens before any release, so the result is the claim count as the
				// walk found it.
				res.incrementAndGet();
				if (slotIndex < desiredCount) {
					return CONTINUE;				//slot within desired count is kept
				}
				if (!release) {
					return CONTINUE;
				}
				try {
					FileUtils.delete(file);
					return CONTINUE;
				}
				catch (IOException e) {
					if (file.exists()) {
						log.error("Failed to release slot %s", file);
					}
					else {
						log.error("Other process has deleted %s", file);
					}
				}
				return CONTINUE;
			}
		};

		try {
			Files.walkFileTree(fssSlotDir.toPath(), EnumSet.allOf(FileVisitOption.class), 2, visitor);
		}
		catch (Exception e) {
			log.error(e);
		}
		return res.get();
	}

	void releaseSlots(final File fssNodeDir) {
		File fssSlotDir = getFssSlotDir(Integer.parseInt(fssNodeDir.getName()));
		// desiredCount 0 puts every slot file above the keep limit, so all of this node's claims
		// are deleted.
		getClaimedCount(fssSlotDir, 0, true);
	}

	private File getFssSlotDir(int fssIndex) {
		// Every per-index operation passes through here, so an index not given to the constructor
		// is rejected.
		Arguments.require.isTrue(IntArrayUtils.contains(allFssIndices, fssIndex));
		return new File(slotDir, Integer.toString(fssIndex));
	}

	private int getClaimedSlotCount() throws Exception {
		final AtomicInteger res = new AtomicInteger();
		FileVisitor<Path> visitor = new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path path, BasicFileAttributes attrs) {
				File file = path.toFile();
				if (file.equals(slotDir)) return CONTINUE;
				// Unconfigured index directories are skipped, while non-numeric directories are
				// still descended and their numbered files counted.
				int fssIndex = TextUtils.tryParseInt(file.getName(), -1);
				if (fssIndex == -1) {
					log.debug("Illegal dir detected %s", file);
					return CONTINUE;
				}
				if (!IntArrayUtils.contains(allFssIndices, fssIndex)) {
					return SKIP_SUBTREE;
				}
				return CONTINUE;
			}

			@Override
			public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) {
				File file = path.toFile();
				int slotIndex = TextUtils.tryParseInt(file.getName(), -1);
				if (slotIndex == -1) {
					log.debug("Illegal file detected %s", file);
					return CONTINUE;
				}
				res.incrementAndGet();
				return CONTINUE;
			}
		};

		// Unlike the per-index count, walk failures here reach the caller.
		Files.walkFileTree(slotDir.toPath(), EnumSet.allOf(FileVisitOption.class), 2, visitor);
		return res.get();
	}

	void touch(int fssIndex) throws Exception {
		try {
			FileUtils.walkFileTree(getFssSlotDir(fssIndex), 1, (file, attrs) -> {
				FileUtils.touchFile(file);
				return false;
			});
		}
		catch (NoSuchFileException e) {
			//slot dir has not been created yet
		}
	}

	int getAvailableSlots(FssEnv env) throws Exception {
		int currentSlotCount = getClaimedCount(getFssSlotDir(env.getFssIndex()), Integer.MAX_VALUE, false);
		int totalCount = getClaimedSlotCount();
		// Own claims plus the pool's free remainder, clamped at zero when overcommitted; count 4,
		// own 1, total 3 gives 2.
		return currentSlotCount + Math.max(0, count - totalCount);
	}
}
