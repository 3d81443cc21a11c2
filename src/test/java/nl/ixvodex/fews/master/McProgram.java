package nl.ixvodex.fews.master;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.master.data.PostgresServer;
import nl.ixvodex.fews.master.mastercontroller.MasterController;
import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;

/**
 * Runs a master-controller program's main class in its own JVM, as a user starts it, and keeps
 * its exit code and output (stdout and stderr together).
 */
public final class McProgram {
    private static final String CLASS_PATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    private static final String JAVA = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";

    public final int exitCode;
    public final String output;

    private McProgram(int exitCode, String output) {
        this.exitCode = exitCode;
        this.output = output;
    }

    /** jvmArgs before the main class, args after it; the program runs in dir. */
    public static McProgram run(Path dir, List<String> jvmArgs, String mainClass, String... args) throws Exception {
        Process p = start(dir, jvmArgs, mainClass, args);
        String out = new String(p.getInputStream().readAllBytes());
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            throw new IllegalStateException(mainClass + " did not end: " + out);
        }
        return new McProgram(p.exitValue(), out);
    }

    public static Process start(Path dir, List<String> jvmArgs, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(JAVA, "-cp", CLASS_PATH));
        cmd.addAll(jvmArgs);
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        return new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
    }

    /** The JMS properties of the MC's fews.master.mc.conf and of an operator client's synchConfig.xml; %s is the broker provider. */
    private static final String JNDI = "<jndicontext factory=\"org.apache.activemq.jndi.ActiveMQInitialContextFactory\" provider=\"%s\" prefixes=\"\"/>\n"
            + " <queueconnection><factory jndi=\"ConnectionFactory\"/></queueconnection>\n"
            + " <queue><root jndi=\"dynamicQueues/\"/><synch jndi=\"External/JMSQueue/OCSynch\" timeout=\"60\"/></queue>\n"
            + " <synchronisation><schema location=\"nl/ixvodex/fews/master/data/synchmsghandling/synchronisation.xsd\"/>"
            + "<messaging maxrecords=\"500\" maxlobdata=\"10000000\"/><processor maxlistsize=\"1000\"/></synchronisation>\n";

    /**
     * The MC MC00 from its main on the database (initialised first by DatabaseInitialization), its fews.master.mc.conf
     * serving the operator clients' queues on an ActiveMQ broker it embeds on localhost:port; output to dir/mc.out.
     * Returns once it listens to the queues (or after a minute).
     */
    public static Process startOcMasterController(Path dir, McTestDatabase database, int port) throws Exception {
        try (ExtendedDataSource dataSource = database.openDataSource(); ExtendedConnection connection = dataSource.getConnection()) {
            FewsSqlUtils.setMcId(connection, "MC00");
        }
        McTestDatabase.writeClientConfig(dir, database.server.getUrl());
        McProgram init = run(dir, List.of("-Xmx2g"), DatabaseInitialization.class.getName(), "clientConfig.xml");
        if (init.exitCode != 0) throw new IllegalStateException(init.toString());

        Path lib = Files.createDirectories(dir.resolve("bin/linux"));
        try (InputStream in = com.sun.jna.Native.class.getResourceAsStream("/com/sun/jna/linux-x86-64/libjnidispatch.so")) {
            Files.copy(in, lib.resolve("libjnidispatch.so"));
        }
        Path home = Files.createDirectories(dir.resolve("home"));
        Path mcDir = Files.createDirectories(home.resolve("mc00"));
        Files.writeString(mcDir.resolve("fews.master.mc.conf"), "<fews-master-config mcid=\"MC00\">\n "
                + String.format(JNDI, "vm:(broker:(tcp://localhost:" + port + ")?persistent=false&amp;useJmx=false)")
                + " <database driverclass=\"org.postgresql.Driver\"><connection string=\"" + database.server.getUrl() + "\" userid=\"" + PostgresServer.USER + "\"/></database>\n"
                + "</fews-master-config>\n");
        ProcessBuilder builder = new ProcessBuilder(JAVA, "-cp", CLASS_PATH, "-Djava.library.path=" + lib, "-Dmc.dir=" + mcDir, MasterController.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("mc.out").toFile());
        builder.environment().put("FEWS_MC_HOME_DIR", home.toString());
        builder.environment().put("FEWS_MC_mc00_DATABASE_URL", database.server.getUrl());
        builder.environment().put("FEWS_MC_mc00_DATABASE_USER", PostgresServer.USER);
        Process mc = builder.start();
        for (int i = 0; i < 600 && !Files.readString(dir.resolve("mc.out")).contains("Listening to the operator clients' queues"); i++) Thread.sleep(100);
        return mc;
    }

    /** The synchConfig.xml of an operator client of that MC. */
    public static String ocSynchConfig(int port) {
        return "<fews-master-config xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.ixvodex.nl/fews synchConfig.xsd\">\n <defaultMcId>MC00</defaultMcId>\n "
                + String.format(JNDI, "tcp://localhost:" + port) + " <mc id=\"MC00\"><mc-id>MC00</mc-id></mc>\n</fews-master-config>\n";
    }

    @Override
    public String toString() {
        return "exit " + exitCode + ": " + output;
    }
}
