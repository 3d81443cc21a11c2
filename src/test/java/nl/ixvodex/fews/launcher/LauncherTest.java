/*
 * Tests the launcher's login and launch in child JVMs on an Xvfb display shared by all tests. Each
 * test builds a config folder, then run starts this class's main in "drive" mode. That starts
 * Launcher.main on a thread, logs in through the login dialog and clicks the named button. The
 * launched program writes launched.txt, which drive prints before exiting. A message dialog is
 * printed and ends the child instead. The test then checks the child's output, which ends with its
 * exit code.
 */
package nl.ixvodex.fews.launcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.ixvodex.util.EncryptionUtils;
import nl.ixvodex.fews.gui.GuiDriver;

/**
 * Runs Launcher.main (in a second JVM, through {@link #main}) on an Xvfb display this test starts,
 * on a config folder with launcher.xml and security.sec (security.xml encrypted as EncryptionDialog
 * does). The launched "applications" are this class again (mode "launched"), which writes its
 * arguments to launched.txt in the working directory.
 */
class LauncherTest {
    private static Process xvfb;
    private static String display;

    @BeforeAll
    static void startXvfb() throws Exception {
        // A one-element array serves as an out parameter for the display name chosen by startXvfb.
        String[] name = new String[1];
        xvfb = GuiDriver.startXvfb("1280x1024x24", name);
        display = name[0];
    }

    @AfterAll
    static void stopXvfb() {
        if (xvfb != null) xvfb.destroy();
    }

    /**
     * Builds "java -cp CLASSPATH LauncherTest args...", sets DISPLAY to the Xvfb display so the
     * child's windows can open, and returns its output followed by "exit N".
     */
    private static String run(File dir, String... args) throws Exception {
        // Four slots come before the arguments: java, -cp, the class path and this class's name.
        String[] cmd = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = LauncherTest.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        // A fresh temp file per run keeps the output of two runs in one test apart.
        File output = File.createTempFile("child", ".out", dir);
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(output);
        pb.environment().put("DISPLAY", display);
        Process p = pb.start();
        // a child that has not ended after two minutes is ended (its exit code then fails the test)
        if (!p.waitFor(2, java.util.concurrent.TimeUnit.MINUTES)) p.destroyForcibly().waitFor();
        return java.nio.file.Files.readString(output.toPath(), StandardCharsets.UTF_8) + "\nexit " + p.exitValue();
    }

    private static File config(Path tmp, boolean encrypt) throws Exception {
        File dir = tmp.resolve("config").toFile();
        dir.mkdirs();
        Files.copy(Path.of("src/test/resources/launcher/launcher.xml"), dir.toPath().resolve("launcher.xml"));
        byte[] security = Files.readAllBytes(Path.of("src/test/resources/launcher/security.xml"));
        // The unencrypted variant writes security.xml as it is, for the refusal test.
        Files.write(dir.toPath().resolve("security.sec"), encrypt ? EncryptionUtils.encrypt(security, "ENCRYPTION_PASSWORD_PLACEHOLDER") : security);
        return dir;
    }

    @Test
    void loginAndLaunch(@TempDir Path tmp) throws Exception {
        File config = config(tmp, true);
        // Arguments: mode, config folder, role, password and the text of the button to click.
        String out = run(tmp.toFile(), "drive", config.getPath(), "Forecaster", "secret", "Forecast");
        assertTrue(out.contains("launched: [client]"), out);
        // a role without the 'Upload OffLine' action starts the off-line config manager with -no-upload
        Files.delete(tmp.resolve("launched.txt"));
        out = run(tmp.toFile(), "drive", config.getPath(), "Administrator", "admin", "Start Config Manager");
        assertTrue(out.contains("launched: [configmanager, -no-upload]"), out);
    }

    @Test
    void jvmOptionsSeparatedByTwoSpacesLaunch(@TempDir Path tmp) throws Exception {
        File config = config(tmp, true);
        Path launcher = config.toPath().resolve("launcher.xml");
        // The one option becomes two options separated by two spaces, and the launch must still
        // succeed.
        Files.writeString(launcher, Files.readString(launcher).replace("<jvmOption>-Xmx64m</jvmOption>", "<jvmOption>-Xmx64m  -Xss1m</jvmOption>"));
        String out = run(tmp.toFile(), "drive", config.getPath(), "Forecaster", "secret", "Forecast");
        assertTrue(out.contains("launched: [client]"), out);
    }

    @Test
    void adminPageWithSpacesIsOneArgument(@TempDir Path tmp) throws Exception {
        File config = config(tmp, true);
        Path script = tmp.resolve("page.sh");
        // The script writes the number of its arguments ($#) to launched.txt, which drive then
        // prints.
        Files.writeString(script, "#!/bin/sh\necho \"$#\" > " + tmp.resolve("launched.txt") + "\n");
        // Made executable so the launcher can start it directly as the page's application.
        script.toFile().setExecutable(true);
        Path launcher = config.toPath().resolve("launcher.xml");
        Files.writeString(launcher, Files.readString(launcher).replace("</launcher>", "<action id=\"LaunchAdminInterface\"><webPage name=\"Admin\"><appPath>"
                + script + "</appPath><arg>my page.html</arg></webPage><description>Admin</description></action></launcher>"));
        // The new action is added to the security actions and granted wherever LaunchConfigManager
        // is granted, then encrypted again into security.sec.
        String security = Files.readString(Path.of("src/test/resources/launcher/security.xml"))
                .replace("</actions>", "<action><id>LaunchAdminInterface</id><description>Admin</description></action></actions>")
                .replace("<action-id>LaunchConfigManager</action-id>", "<action-id>LaunchConfigManager</action-id><action-id>LaunchAdminInterface</action-id>");
        Files.write(config.toPath().resolve("security.sec"), EncryptionUtils.encrypt(security.getBytes(StandardCharsets.UTF_8), "ENCRYPTION_PASSWORD_PLACEHOLDER"));
        // the page path is one argument of the admin interface, not split at its space
        String out = run(tmp.toFile(), "drive", config.getPath(), "Administrator", "admin", "Admin Interface");
        assertTrue(out.contains("launched: 1"), out);
    }

    @Test
    void unencryptedSecurityFileIsRefused(@TempDir Path tmp) throws Exception {
        String out = run(tmp.toFile(), "drive", config(tmp, false).getPath(), "Forecaster", "secret", "Forecast");
        // Printed by drive from the first message dialog it finds.
        assertTrue(out.contains("message: The security configuration (security.sec) could not be read"), out);
    }

    /** "drive CONFIG ROLE PASSWORD BUTTON": runs Launcher.main and drives it; "launched ARGS": a launched application. */
    public static void main(String[] args) throws Exception {
        try {
            drive(args);
        } catch (Throwable t) {
            // a main thread that ends in an error leaves the JVM waiting on the window's event thread for ever
            // (and the test reading its output with it): seen once on two busy cores
            t.printStackTrace();
            // Exit code 3 keeps an error apart from the codes drive uses: 0 launched, 1 message, 2
            // nothing launched.
            System.exit(3);
        }
    }

    static void drive(String[] args) throws Exception {
        if (args[0].equals("launched")) {
            // The arguments after the mode are written as Arrays.toString gives them, for example
            // "[client]".
            Files.writeString(Path.of("launched.txt"), Arrays.toString(Arrays.copyOfRange(args, 1, args.length)));
            return;
        }
        // Launcher.main runs on its own thread so this thread can keep polling; an exception there
        // is only printed, and the poll then ends in "nothing launched".
        new Thread(() -> {
            try {
                Launcher.main(new String[] {args[1]});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        boolean loggedIn = false, clicked = false;
        // 600 polls of 100 ms give the launch about a minute.
        for (int i = 0; i < 600; i++) {
            Thread.sleep(100);
            File launched = new File("launched.txt");
            // The length check skips a file that exists but is still empty.
            if (launched.exists() && launched.length() > 0) {
                System.out.println("launched: " + Files.readString(launched.toPath()));
                // System.exit is needed because the launcher's open windows would keep the JVM
                // running.
                System.exit(0);
            }
            for (Window w : Window.getWindows()) {
                if (!w.isShowing()) continue;
                // Any showing dialog that holds a JOptionPane is taken as an error or refusal and
                // ends the child with code 1.
                if (w instanceof JDialog) {
                    JOptionPane pane = find((JDialog) w, JOptionPane.class, null);
                    if (pane != null) {
                        System.out.println("message: " + pane.getMessage());
                        System.exit(1);
                    }
                }
                // The flags make the login and the button click happen once, although the windows
                // are seen again at every poll.
                if (w instanceof LauncherLoginDialog && !loggedIn) {
                    loggedIn = true;
                    // The components are changed on the Swing event thread, and the poll waits
                    // until that is done.
                    SwingUtilities.invokeAndWait(() -> {
                        JComboBox<?> roles = find(w, JComboBox.class, null);
                        // Selects the role whose text equals the given role; if none matches, the
                        // selection stays as it was.
                        for (int r = 0; r < roles.getItemCount(); r++)
                            if (roles.getItemAt(r).toString().equals(args[2])) roles.setSelectedIndex(r);
                        find(w, JPasswordField.class, null).setText(args[3]);
                        find(w, JButton.class, "OK").doClick();
                    });
                }
                if (w instanceof LauncherGui && !clicked) {
                    clicked = true;
                    SwingUtilities.invokeAndWait(() -> find(w, JButton.class, args[4]).doClick());
                }
            }
        }
        System.out.println("nothing launched");
        System.exit(2);
    }

    /**
     * Depth-first search through nested containers for the first component of the type, matched on
     * button text when text is given.
     */
    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            // With a text the child is cast to JButton, so a text may only be given when searching
            // for buttons.
            if (type.isInstance(child) && (text == null || text.equals(((JButton) child).getText()))) return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
