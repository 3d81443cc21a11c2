package nl.ixvodex.fews.master.common.util;

import java.io.File;

import junit.framework.TestCase;
import junit.framework.TestSuite;

/**
 * The tests of one MC test class, run with the MC home dir (NFFS_HOME) in target/mc-test-home
 * unless one is set, so their up, log and config files stay out of the working directory.
 */
public class TestMCPackage extends TestSuite {

    public TestMCPackage(Class<? extends TestCase> theClass) {
        super(theClass);
        if (System.getProperty("NFFS_HOME") == null) {
            File home = new File("target", "mc-test-home").getAbsoluteFile();
            home.mkdirs();
            System.setProperty("NFFS_HOME", home.getPath());
        }
    }
}
