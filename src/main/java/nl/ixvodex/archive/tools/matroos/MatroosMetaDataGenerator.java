/*
 * Walks a directory tree from a given root with a file visitor that writes metadata, and is driven
 * from the command line. main reads name=value arguments (rootdir is required; statistics,
 * overwrite and subdirpattern are optional), builds a MatroosFileVisitor around a
 * MatroosMetaDataWriter, and calls run. The static block makes sure console logging exists before
 * the logger is fetched, so messages printed before file logging starts are not lost. run stores
 * the visitor in a volatile field so that interrupt, called from another thread, can reach the
 * walk in progress. run shuts down log4j when it ends, whether or not the walk succeeded.
 */
package nl.ixvodex.archive.tools.matroos;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MatroosMetaDataGenerator {

    private static final Logger log;
    
    static{
        if(!LogUtils.isInitialized()) LogUtils.initConsole();
        log = LogManager.getLogger();
    }
    
    /**
     * This is volatile because interrupt may run on a different thread than run. It stays null
     * when run gets a visitor that is not a MatroosFileVisitor, and interrupt then does nothing.
     */
    private volatile MatroosFileVisitor visitor = null;
    
    public static void main(String[] args){
        
        String rootdir = getArgumentValue(Args.rootdir.toString(), args);
        if(rootdir == null){
            System.out.println("Argument 'rootdir' not available!");
            printUsage();
            // Missing or invalid arguments end the process with status -1. A completed run exits
            // with 0.
            System.exit(-1);
        }
        File rootDir = new File(rootdir);
        if(!rootDir.exists()){
            System.out.println("Matroos rootdir does not exist!");
            System.exit(-1);
        }
        
        String statistics = getArgumentValue(Args.statistics.toString(), args);
        boolean createStats = false;
        if(statistics != null){
            try {
                // Boolean.parseBoolean maps "true" in any letter case to true and every other
                // string to false.
                createStats = Boolean.parseBoolean(statistics);
            } catch (Exception e) {
                System.out.println(String.format("Illegal value for argument 'statistics': '%s'! Expected boolean.", statistics));
                printUsage();
                System.exit(-1);
            }
        }
        
        String overwrite = getArgumentValue(Args.overwrite.toString(), args);
        boolean writeover = false;
        if(overwrite != null){
            try {
                writeover = Boolean.parseBoolean(overwrite);
            } catch (Exception e) {
                System.out.println(String.format("Illegal value for argument 'overwrite': '%s'! Expected boolean.", overwrite));
                printUsage();
                System.exit(-1);
            }
        }
        
        String subdirPattern = getArgumentValue(Args.subdirpattern.toString(), args);
        
        // File logging is started only after argument checks, so usage errors go to the console
        // alone. The log file is placed in the working directory.
        LogUtils.init(new File("matroos_log.txt").getAbsoluteFile(), 5);
        
        MatroosMetaDataGenerator metaDataGenerator = new MatroosMetaDataGenerator();
        
        MatroosFileVisitor visitor = new MatroosFileVisitor(new MatroosMetaDataWriter(createStats));
        if(subdirPattern != null) visitor.setPattern(subdirPattern);
        if(writeover) visitor.setOverwrite(true);
        
        metaDataGenerator.run(rootDir, visitor);
        
        System.exit(0);
    }
    
    /**
     * The first argument that starts with the name wins. The value is the text after the name and
     * one separator character, trimmed, or null if empty. For example, "rootdir=/data" gives
     * "/data", and a bare "rootdir" gives null.
     */
    private static String getArgumentValue(String arg, String[] args){
        for(String a : args)
            if(a.startsWith(arg))
                return a.length() > arg.length() ? TextUtils.trimToNull(a.substring(arg.length() + 1)) : null;
        return null;
    }
    
    public void run(File rootDir, FileVisitor<Path> visitor) {
        Arguments.require.notNullAnd(File::exists, rootDir);
        if(visitor instanceof MatroosFileVisitor) this.visitor = (MatroosFileVisitor) visitor;
        final Path rootPath = rootDir.toPath();
        log.info("Starting metadata creation process for path: " + rootPath);
        // An IOException from the walk is logged and not rethrown. The finally block shuts logging
        // down in every case, so nothing can log after run returns.
        try {
            Files.walkFileTree(rootPath, visitor);
            log.info("Finished metadata creation process");
        } catch (IOException io) {
            log.error(String.format("Error walking through file tree %s: %s", rootPath, io.getMessage()), io);
        } finally{
            LogManager.shutdown();
        }
    }
    
    public void interrupt(){
        if(visitor == null) return;
        visitor.interrupt();
    }
    
    private static void printUsage(){
        System.out.println("Usage: MatroosMetaDataGenerator rootdir=<path to archive> [overwrite=true/false] [subdirpattern=<regexpr string to metadata folder>]"); 
    }
}
