/*
 * Command-line entry point that picks one of three tools by its first argument and passes the
 * remaining arguments on to that tool's main.
 */
package nl.ixvodex.fews.master.mastercontroller;

import nl.ixvodex.fews.master.tools.DatabaseInitialization;
import nl.ixvodex.fews.master.tools.encrypt.EncryptTool;
import nl.ixvodex.fews.master.util.mcrecoverytool.MCRecoveryTool;
import nl.ixvodex.util.Clasz;

public final class McTools {

    private McTools() { }

    private static void printUsage() {
        System.out.println("McTools is the command-line executable for the MCRecoveryTool, DatabaseInitialization tool and Encrypt tool.");
        System.out.println("For help on MCRecoveryTool: mctools mcrecoverytool --help");
        System.out.println("For help on DatabaseInitialization tool: mctools dbinittool --help");
        System.out.println("For help on Encrypt tool: mctools encrypttool --help");
    }

    public static void main(String[] args) throws Exception {
        // With no arguments tool is null, which matches no name and falls through to the usage
        // branch.
        String tool = args.length == 0 ? null : args[0];

        if ("mcrecoverytool".equals(tool)) {
            MCRecoveryTool.main(Clasz.strings.copyOfArrayRange(args, 1, args.length - 1));
        }
        else if ("dbinittool".equals(tool)) {
            DatabaseInitialization.main(Clasz.strings.copyOfArrayRange(args, 1, args.length - 1));
        }
        else if ("encrypttool".equals(tool)) {
            EncryptTool.main(Clasz.strings.copyOfArrayRange(args, 1, args.length - 1));
        }
        else {
            // An unknown tool name prints the usage and exits with status 1.
            printUsage();
            System.exit(1);
        }
    }
}
