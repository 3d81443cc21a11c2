/*
 * Starts a JDK HttpServer that serves an archive name and a zipped configuration, and writes three
 * event files into a temporary work folder. It then drives ArchiveServer through fetching the
 * name, reading the configuration, and loading, filtering and deactivating events. The
 * configuration is expected to be null until the name has been fetched, so the order of calls
 * matters.
 */
package nl.ixvodex.archive.catalogue;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.archive.config.ArchiveConfig;
import nl.ixvodex.archive.util.events.Event;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The archive client against a small archive web service on localhost: its configuration (event
 * types, areas) comes from the service, its events from the work folder.
 */
class ArchiveServerTest {
	@TempDir
	Path dir;

	/**
	 * Every event lies in area A and ends 3,600,000 ms (one hour) after its start.
	 */
	private static String event(String id, String type, long start, boolean active) {
		return "<event id=\"" + id + "\" areaId=\"A\" eventTypeId=\"" + type + "\" active=\"" + active + "\"><name>" + id
				+ "</name><startTime>" + start + "</startTime><endTime>" + (start + 3600000L) + "</endTime></event>";
	}

	private static void respond(HttpExchange exchange, byte[] body) throws IOException {
		// Length -1 tells HttpExchange there is no body, which a HEAD reply must not have; other
		// methods get the exact body length.
		exchange.sendResponseHeaders(200, exchange.getRequestMethod().equals("HEAD") ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (!exchange.getRequestMethod().equals("HEAD"))
				out.write(body);
		}
	}

	@Test
	void readsTheConfigurationOfTheServiceAndFiltersTheEventsOfTheWorkFolder() throws Exception {
		// Zips the two files under the names ArchiveConfig expects; the /config context returns
		// these bytes.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry(ArchiveConfig.EVENT_TYPES_FILE));
			out.write(("<eventTypes xmlns=\"http://www.ixvodex.nl/fews/archive\"><eventType id=\"flood\" name=\"Flood\">"
					+ "<dateType>observed timeseries</dateType></eventType></eventTypes>").getBytes(StandardCharsets.UTF_8));
			out.putNextEntry(new ZipEntry(ArchiveConfig.AREAS_FILE));
			out.write("<areas xmlns=\"http://www.ixvodex.nl/fews/archive\"><area id=\"A\" name=\"Upper reach\"/></areas>".getBytes(StandardCharsets.UTF_8));
		}
		// Events are stored per area, in folder events/A.
		Path events = Files.createDirectories(dir.resolve("events/A"));
		Files.writeString(events.resolve("E1.xml"), event("E1", "flood", 1000000000000L, true));
		// E2 differs from E1 only in type, and E3 only in its later start (1,100,000,000,000 ms).
		Files.writeString(events.resolve("E2.xml"), event("E2", "storm", 1000000000000L, true));
		Files.writeString(events.resolve("E3.xml"), event("E3", "flood", 1100000000000L, true));

		HttpServer service = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		service.createContext("/archive-server/archive/name", exchange -> respond(exchange, "Archive 2026.01".getBytes(StandardCharsets.UTF_8)));
		service.createContext("/archive-server/config", exchange -> respond(exchange, zip.toByteArray()));
		service.start();
		try {
			String url = "http://localhost:" + service.getAddress().getPort();
			ArchiveServer archive = new ArchiveServer(url, dir.toFile(), url + "/archive-server", url + "/data");
			// The configuration is only filled in as a side effect of fetching the archive name.
			assertNull(archive.getArchiveConfig());
			assertEquals("Archive 2026.01", archive.tryToGetArchiveNameFromServer());
			ArchiveConfig config = archive.getArchiveConfig();
			assertEquals("Upper reach", config.getAreas().getArea("A").getAreaName());

			archive.loadEvents();
			// The window from 999,999,000,000 to 1,000,000,600,000 ms holds the start of E1 and E2
			// (1,000,000,000,000) but not E3's; the type flood then leaves only E1.
			Event[] found = archive.readEvents(null, null, "A", config.getArchiveEventTypes().getArchiveEventType("flood"),
					999999000000L, 1000000600000L, false);
			assertArrayEquals(new String[] {"E1"}, Arrays.stream(found).map(Event::getId).toArray());

			// After deactivation and a reload, the active-only query (last argument false) is
			// expected to return only E2. Including inactive events (true) gives both E1 and E2, a
			// count of 2.
			ArchiveServer.deActivateEvent(found[0]);
			archive.loadEvents();
			assertArrayEquals(new String[] {"E2"},
					Arrays.stream(archive.readEvents(null, null, "A", null, 999999000000L, 1000000600000L, false)).map(Event::getId).toArray());
			assertEquals(2, archive.readEvents(null, null, "A", null, 999999000000L, 1000000600000L, true).length);
			assertTrue(archive.containsChangedEvents());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			service.stop(0);
		}
	}
}
