package nl.ixvodex.webservice.embeddedtomcat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.ws.rs.BadRequestException;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import nl.ixvodex.webservice.common.DocumentFormat;
import nl.ixvodex.webservice.common.utils.WebserviceResponseUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Error paths of the FEWS web services launcher (embedded Tomcat on a port range on localhost) and
 * of the PI REST service's document format rule.
 */
class FewsWebServicesEmbeddedTomcatServerTest {

	@TempDir
	File dir;

	@Test
	void noFreePortInRange() throws Exception {
		try (ServerSocket busy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			int port = busy.getLocalPort();
			FewsWebServicesEmbeddedTomcatServer server = new FewsWebServicesEmbeddedTomcatServer();
			IOException e = assertThrows(IOException.class, () -> server.run(port, port, true, "/FewsWebServices", dir, null));
			assertTrue(e.getMessage().startsWith("No free port for FewsWebServices in " + port), e.getMessage());
			assertThrows(IllegalArgumentException.class, () -> server.run(port + 1, port, true, "/FewsWebServices", dir, null));
		}
	}

	@Test
	void unknownDocumentFormatIsABadRequest() {
		assertEquals(DocumentFormat.PI_XML, WebserviceResponseUtils.getDocumentFormat(null));
		assertEquals(DocumentFormat.PI_JSON, WebserviceResponseUtils.getDocumentFormat("PI_JSON"));
		BadRequestException e = assertThrows(BadRequestException.class, () -> WebserviceResponseUtils.getDocumentFormat("PI_CSV"));
		assertEquals(400, e.getResponse().getStatus());
	}
}
