/*
 * Checks that the MC's system alerter sends e-mail through the SMTP host and port in its task
 * properties. A GreenMail SMTP server runs on a free port, and a second port is bound and released
 * so that nothing listens on it. Two MC_SystemAlerter tasks, built by addAlerterTask, are
 * inserted, one pointing at each port, before MasterController starts in its own JVM. The test
 * waits until TaskRuns shows both runs finished, then checks that the mail task completed, the
 * other failed and GreenMail received exactly one message. The message's subject, recipient,
 * sender and body must match.
 */
package nl.ixvodex.fews.master.mastercontroller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import nl.ixvodex.fews.castor.AlertsType;
import nl.ixvodex.fews.castor.AttachmentsType;
import nl.ixvodex.fews.castor.BodyType;
import nl.ixvodex.fews.castor.ConfigurationType;
import nl.ixvodex.fews.castor.EmailalertType;
import nl.ixvodex.fews.castor.McSystemAlerterType;
import nl.ixvodex.fews.castor.RecipientType;
import nl.ixvodex.fews.castor.RecipientsType;
import nl.ixvodex.fews.castor.SmtpconfigurationType;
import nl.ixvodex.fews.castor.SubjectType;
import nl.ixvodex.fews.castor.SubjectlineType;
import nl.ixvodex.fews.castor.SubstitutionsType;
import nl.ixvodex.fews.castor.Tagtype;
import nl.ixvodex.fews.castor.TaskPropertiesComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.master.McProgram;
import nl.ixvodex.fews.master.McTestDatabase;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MC's system alerter sends the e-mail alert of its task to the SMTP server the alert's
 * configuration names (a GreenMail server on localhost); an alert to a port where no server listens
 * fails its task run.
 */
class McSystemAlerterMailTest {
    /**
     * Passed to the child JVM so that it loads the same classes, including the GreenMail-free main
     * code, as the test.
     */
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

    @TempDir
    Path dir;

    @Test
    void alerterSendsTheMailToTheConfiguredSmtpServer() throws Exception {
        // Port 0 with dynamicPort makes GreenMail choose a free port when it starts;
        // getSmtp().getPort() later reads that port for the mail task.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        smtp.start();
        // Binding port 0 gets a free port from the OS, and closing the socket leaves nothing
        // listening there, so the noserver task's connection is refused as long as no other
        // process takes the port meanwhile.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The SMTP server is stopped in the outer finally, so it stops even when database setup or
        // MC startup fails.
        try (McTestDatabase database = new McTestDatabase()) {
            try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
                FewsSqlUtils.setMcId(connection, "MC00");
            }
            McTestDatabase.writeClientConfig(dir, database.server.getUrl());
            assertEquals(0, McProgram.run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml").exitCode);
            // Both tasks are pending before the MC starts, so it finds them on its first look at
            // Tasks.
            addAlerterTask(database, "mail", smtp.getSmtp().getPort());
            addAlerterTask(database, "noserver", closedPort);

            Path lib = Files.createDirectories(dir.resolve("bin/linux"));
            try (InputStream in = com.sun.jna.Native.class.getResourceAsStream("/com/sun/jna/linux-x86-64/libjnidispatch.so")) {
                Files.copy(in, lib.resolve("libjnidispatch.so"));
            }
            Path home = Files.createDirectories(dir.resolve("home"));
            ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                    "-cp", CLASS_PATH, "-Djava.library.path=" + lib, "-Dmc.dir=" + home.resolve("mc00"), MasterController.class.getName())
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("mc.out").toFile());
            builder.environment().put("FEWS_MC_HOME_DIR", home.toString());
            builder.environment().put("FEWS_MC_mc00_DATABASE_URL", database.server.getUrl());
            builder.environment().put("FEWS_MC_mc00_DATABASE_USER", PostgresServer.USER);
            Process mc = builder.start();
            try {
                String runs = null;
                // Polls every 100 ms for at most 600 rounds, about 60 seconds, and breaks once
                // both task ids appear among the finished runs; runs keeps the last poll, so a
                // timeout shows what had finished.
                for (int i = 0; i < 600 && mc.isAlive(); i++) {
                    Thread.sleep(100);
                    // string_agg over no rows gives SQL NULL, read as null. Ordering by taskId
                    // puts mail before noserver, which gives the expected text "mail C, noserver
                    // F": completed ('C') for one, failed ('F') for the other.
                    runs = query(database, "SELECT string_agg(taskId || ' ' || taskRunStatus, ', ' ORDER BY taskId) FROM TaskRuns WHERE taskRunStatus IN ('C', 'F')");
                    if (runs != null && runs.contains("mail") && runs.contains("noserver")) break;
                }
                assertEquals("mail C, noserver F", runs, Files.readString(dir.resolve("mc.out")));
                // Exactly one message, because only the mail task's port has a server.
                assertEquals(1, smtp.getReceivedMessages().length);
                jakarta.mail.internet.MimeMessage message = smtp.getReceivedMessages()[0];
                // The subject "Alert from MC_ID" has its MC_ID tag replaced by the MC's id, which
                // gives "Alert from MC00".
                assertEquals("Alert from MC00", message.getSubject());
                assertEquals("forecaster@localhost", message.getAllRecipients()[0].toString());
                assertEquals("alerter@localhost", message.getFrom()[0].toString());
                // The whole message, headers included, is the failure text, so a wrong body can be
                // seen in full.
                assertTrue(GreenMailUtil.getBody(message).contains("The import of the observations failed"), GreenMailUtil.getWholeMessage(message));
            } finally {
                mc.destroyForcibly();
                mc.waitFor(30, TimeUnit.SECONDS);
            }
        } finally {
            // GreenMail runs its own threads, so it has to be stopped after the database and MC
            // are gone.
            smtp.stop();
        }
    }

    /** A pending MC_SystemAlerter task whose e-mail alert goes to the SMTP server on localhost:port. */
    private static void addAlerterTask(McTestDatabase database, String taskId, int port) throws Exception {
        // Builds the Castor tree of the task properties: SMTP host, port and sender, one
        // recipient, a subject with one substitution tag, a fixed body and no attachments. The
        // tree is marshalled to XML and inserted as a pending task owned by MC00.
        SmtpconfigurationType server = new SmtpconfigurationType();
        server.setHost("localhost");
        // The Castor type takes the port as text, so the int is converted with String.valueOf.
        server.setPort(String.valueOf(port));
        server.setFromaddress("alerter@localhost");
        ConfigurationType configuration = new ConfigurationType();
        configuration.setSmtp(server);
        RecipientType recipient = new RecipientType();
        recipient.setEmail("forecaster@localhost");
        RecipientsType recipients = new RecipientsType();
        recipients.addRecipient(recipient);
        SubjectlineType subjectLine = new SubjectlineType();
        // The subject text carries the literal MC_ID, and the tag below names MC_ID as the part to
        // substitute.
        subjectLine.setContent("Alert from MC_ID");
        Tagtype tag = new Tagtype();
        tag.setTagid("MC_ID");
        SubstitutionsType substitutions = new SubstitutionsType();
        substitutions.addTag(tag);
        SubjectType subject = new SubjectType();
        subject.setSubjectline(subjectLine);
        subject.setSubstitutions(substitutions);
        BodyType body = new BodyType();
        body.setValue("The import of the observations failed");
        EmailalertType alert = new EmailalertType();
        alert.setConfiguration(configuration);
        alert.setRecipients(recipients);
        alert.setSubject(subject);
        alert.setBody(body);
        // An empty attachments element is set, so the alert has attachments with no entries.
        alert.setAttachments(new AttachmentsType());
        AlertsType alerts = new AlertsType();
        alerts.addEmailalert(alert);
        McSystemAlerterType alerter = new McSystemAlerterType();
        alerter.setAlerts(alerts);
        TaskPropertiesComplexType properties = new TaskPropertiesComplexType();
        properties.setWorkflowId("MC_SystemAlerter");
        properties.setMcSystemAlerter(alerter);
        StringWriter xml = new StringWriter();
        org.exolab.castor.xml.Marshaller.marshal(properties, xml);
        // Same row as in MasterControllerTest but with the task id as a parameter, so both tasks
        // can exist side by side with their first due time set to now.
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             PreparedStatement s = c.prepareStatement("INSERT INTO Tasks (taskId, workflowId, ownerMcId, canRunOnFailover, taskPriority, taskFirstDueTime,"
                     + " taskRepeatTime, taskStatus, taskPendingSinceTime, taskProperties, expiryTime, creationTime, modificationTime, localModificationTime)"
                     + " VALUES (?, 'MC_SystemAlerter', 'MC00', 0, 5, now() at time zone 'UTC', 3600, 'P', now() at time zone 'UTC', ?,"
                     + " '2100-01-01', now() at time zone 'UTC', now() at time zone 'UTC', now() at time zone 'UTC')")) {
            s.setString(1, taskId);
            s.setString(2, xml.toString());
            s.executeUpdate();
        }
    }

    private static String query(McTestDatabase database, String sql) throws Exception {
        try (Connection c = DriverManager.getConnection(database.server.getUrl(), PostgresServer.USER, "");
             ResultSet rs = c.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
