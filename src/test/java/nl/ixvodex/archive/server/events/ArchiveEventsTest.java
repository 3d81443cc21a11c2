/*
 * Exercises three archive server jobs on temporary folder trees: EventsImporter merges an import
 * folder into the per-area events tree, HistoricalEventsExporter copies events of historical
 * types, and ArchiveFileSweeper renames files ending in .new. Each test builds its own files and
 * checks only the resulting files and folders.
 */
package nl.ixvodex.archive.server.events;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.server.filesweeper.ArchiveFileSweeper;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The archive server's event import, historical event export and file sweep on a small archive
 * folder.
 */
class ArchiveEventsTest {
	@TempDir
	Path dir;

	/**
	 * All events share the same fixed start and end times; only id, area, type, name and the
	 * active flag vary.
	 */
	private static String event(String id, String area, String type, String name, boolean active) {
		return "<event id=\"" + id + "\" areaId=\"" + area + "\" eventTypeId=\"" + type + "\" active=\"" + active + "\"><name>" + name
				+ "</name><startTime>1590796800000</startTime><endTime>1591315200000</endTime></event>";
	}

	@Test
	void importReplacesTheArchivedEventAndBacksUpTheImportedFolder() throws Exception {
		// E1 already exists under area A with its old name; the import batch holds a renamed E1
		// and a new E2 of area B.
		Path events = Files.createDirectories(dir.resolve("events/A"));
		Files.writeString(events.resolve("E1.xml"), event("E1", "A", "flood", "old name", true));
		Path batch = Files.createDirectories(dir.resolve("import/batch1"));
		Files.writeString(batch.resolve("E1.xml"), event("E1", "A", "flood", "new name", true));
		Files.writeString(batch.resolve("E2.xml"), event("E2", "B", "flood", "second", true));

		// The arguments are, in order: the events root, the import root and the backup root.
		new EventsImporter().importEvents(dir.resolve("events").toFile(), dir.resolve("import").toFile(), dir.resolve("backup").toFile());

		assertTrue(Files.readString(events.resolve("E1.xml")).contains("new name"));
		// E2 is placed under the folder of its own area, B, which did not exist before.
		assertTrue(Files.exists(dir.resolve("events/B/E2.xml")));
		assertTrue(Files.exists(dir.resolve("backup/batch1/E1.xml")));
		// The imported batch is expected to move to backup/batch1, leaving nothing in the import
		// folder.
		assertFalse(Files.exists(batch));
	}

	@Test
	void exportCopiesOnlyHistoricalEventsAndNeedsItsExportFolder() throws Exception {
		Path events = Files.createDirectories(dir.resolve("events/A"));
		Files.writeString(events.resolve("F.xml"), event("F", "A", "flood", "flood", false));
		Files.writeString(events.resolve("S.xml"), event("S", "A", "storm", "storm", false));
		Files.createDirectories(dir.resolve("config"));
		// Only flood is marked historical, so only its event F may be exported.
		Files.writeString(dir.resolve("config/EventTypes.xml"), "<eventTypes xmlns=\"http://www.ixvodex.nl/fews/archive\">"
				+ "<eventType id=\"flood\" name=\"Flood\"><dateType>simulated timeseries</dateType><historicalEvent>true</historicalEvent></eventType>"
				+ "<eventType id=\"storm\" name=\"Storm\"><dateType>simulated timeseries</dateType><historicalEvent>false</historicalEvent></eventType></eventTypes>");
		ArchiveConfig config = new ArchiveConfig(dir.resolve("config").toFile());

		// The export folder does not exist yet; the run is expected to write nothing and not
		// create it.
		HistoricalEventsExporter.run(dir.resolve("events").toFile(), dir.resolve("export").toFile(), "http://localhost", config.getArchiveEventTypes(), null);
		assertFalse(Files.exists(dir.resolve("export")));

		Files.createDirectories(dir.resolve("export"));
		HistoricalEventsExporter.run(dir.resolve("events").toFile(), dir.resolve("export").toFile(), "http://localhost", config.getArchiveEventTypes(), null);
		// Exported events land directly in the export folder, without area subfolders.
		assertTrue(Files.exists(dir.resolve("export/F.xml")));
		assertFalse(Files.exists(dir.resolve("export/S.xml")));
	}

	@Test
	void sweeperRenamesNewFilesOutsideTheCache() throws Exception {
		// A data file under the archive root and a file in the cache folder inside that root both
		// end in .new.
		Path data = Files.createDirectories(dir.resolve("archive/A/2020"));
		Files.writeString(data.resolve("metaData.xml.new"), "m");
		Path cache = Files.createDirectories(dir.resolve("archive/cache"));
		Files.writeString(cache.resolve("c.xml.new"), "c");

		// The cache folder is given separately so the sweep leaves it alone.
		new ArchiveFileSweeper().sweepFiles(dir.resolve("archive").toFile(), cache.toFile());

		assertTrue(Files.exists(data.resolve("metaData.xml")));
		assertFalse(Files.exists(data.resolve("metaData.xml.new")));
		// The cache file keeps its .new suffix while the data file loses it.
		assertTrue(Files.exists(cache.resolve("c.xml.new")));
	}
}
