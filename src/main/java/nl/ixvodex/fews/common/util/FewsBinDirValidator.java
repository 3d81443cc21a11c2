/*
 * Walks the bin directory tree, following links, and checks each directory that has a readable
 * file-list.txt against that list. While entering a directory the visitor loads its expected sizes
 * into files, and each file visited removes its entry. An unlisted file is deleted unless its name
 * is on a short tolerated list, so entries left after the walk are the listed files that are
 * missing. Jars lying directly in the bin dir are collected, and fixClassPath, which must run
 * after validate, uses reflection on JDK internals to add any that the application class loader
 * lacks and to sort its class path.
 */
package nl.ixvodex.fews.common.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;

import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ReflectionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validates the files in the bin dir against the file-list.txt files in its subdirs.
 *
 * Files listed must exist and have the listed size, unlisted files in a dir with a file-list.txt are deleted.
 * Dirs without a file-list.txt are not checked.
 */
public final class FewsBinDirValidator {
    private static final Logger log = LogManager.getLogger();

    private final File binDir;
    /**
     * Expected size per directory and file name; names are lower-cased on Windows so matching
     * there ignores case.
     */
    private final Map<Box<File, String>, Long> files = new HashMap<>(); // parentDir, filename
    /**
     * Directories whose file list was read without error; only files in these are checked or
     * deleted.
     */
    private final Set<File> dirs = new HashSet<>();
    /**
     * Jars found directly in binDir during the walk, used later by fixClassPath.
     */
    private final ArrayBuilder<File> jarFiles = Clasz.files.newArrayBuilder();
    private boolean demoVersion = false;

    private final FileVisitor<Path> visitor = new SimpleFileVisitor<>() {
        @Override
        public FileVisitResult preVisitDirectory(Path dirPath, BasicFileAttributes attrs) {
            final File dir = dirPath.toFile();
            final File fileList = new File(dir, "file-list.txt");
            try (LineReader reader = FileUtils.newLineReader(fileList, StandardCharsets.US_ASCII)) {
                String[] fields = new String[2];
                while (reader.readLine(';', '"', fields) != -1) {
                    final long size = Long.parseLong(fields[1]);
                    String filename = fields[0];
                    if (SystemUtils.IS_MS_WINDOWS) {
                        filename = filename.toLowerCase();
                    }
                    if (files.putIfAbsent(new Box<>(dirPath.toFile(), filename), size) != null) {
                        // The entries already read for this dir are dropped again.
                        files.keySet().removeIf(k -> dir.equals(k.getObject0()));
                        log.error("Corrupt file list in bin dir: " + filename + " listed twice\n" + fileList);
                        return FileVisitResult.CONTINUE;
                    }
                }
                dirs.add(dirPath.toFile());
                return FileVisitResult.CONTINUE;
            } catch (NoSuchFileException e) {
                return FileVisitResult.CONTINUE;
            } catch (Exception e) {
                // The error is logged only in release mode, but the entries are dropped in every
                // mode.
                if (SystemUtils.isReleaseMode(FewsBinDirValidator.class))
                    log.error("Corrupt file list in bin dir: %s %s", fileList, e);
                files.keySet().removeIf(k -> dir.equals(k.getObject0()));
                return FileVisitResult.CONTINUE;
            }
        }

        @Override
        public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) {
            if (!dirs.contains(filePath.toFile().getParentFile())) // only dirs with a valid file-list.txt are validated
                return FileVisitResult.CONTINUE;
            // Path relative to binDir: with binDir /opt/bin and file /opt/bin/lib/a.jar this gives
            // "lib/a.jar"; a name without a separator lies at the top level.
            final String filePathString = filePath.toFile().getPath().substring(binDir.getPath().length() + 1);
            if (TextUtils.endsWithIgnoreCase(filePathString, "file-list.txt"))
                return FileVisitResult.CONTINUE;
            if (TextUtils.endsWithIgnoreCase(filePathString, "firebird.log"))
                return FileVisitResult.CONTINUE;
            String filename = filePath.getFileName().toString();
            if (SystemUtils.IS_MS_WINDOWS) {
                filename = filename.toLowerCase();
            }
            // On Windows the name is already lower-cased, so ".JAR" also counts there.
            if (filename.endsWith(".jar") && !filePathString.contains(File.separator))
                jarFiles.add(filePath.toFile());
            // Removing the entry rather than reading it is what leaves only the unvisited listed
            // files for validate to report.
            final Long size = files.remove(new Box<>(filePath.getParent().toFile(), filename));
            if (size == null) {
                // Unlisted names containing or starting with these patterns are kept; any other
                // unlisted file is deleted, and a failed delete only changes the log message.
                if (filename.contains("fbembed")) // allowed without being in the file list
                    return FileVisitResult.CONTINUE;

                if(filename.startsWith("tomcat-embed"))
                    return FileVisitResult.CONTINUE;

                try {
                    Files.deleteIfExists(filePath);
                    log.error("Only files listed in file-list.txt are allowed in the bin dir, invalid file %s, is now deleted", filePath);
                } catch (IOException e) {
                    log.error("Only files listed in file-list.txt are allowed in the bin dir %s", filePath);
                }
                return FileVisitResult.CONTINUE;
            }
            // A size mismatch is only logged, never acted on; one named jar is exempt while
            // demoVersion is set.
            if (size != attrs.size() && !(demoVersion && TextUtils.equals(filePath.toFile().getName(), "Delft_FEWS.jar")))
                log.error("File size %d listed in file-list.txt does not match the actual size %d of %s",
                        size, attrs.size(), filePath);

            return FileVisitResult.CONTINUE;
        }
    };

    /**
     * Uses the bin dir this JVM was loaded from, which fixClassPath requires.
     */
    public FewsBinDirValidator() {
        binDir = BaseBuildUtils.getLoadedBinDir();
    }

    public FewsBinDirValidator(File binDir) {
        this.binDir = binDir;
    }


    public void setDemoVersion(boolean demoVersion) {
        this.demoVersion = demoVersion;
    }

    public void validate() throws Exception {
        // Cleared so that repeated calls do not add the same jars twice.
        jarFiles.clear();

        ElapsedTime et = ElapsedTime.start();
        log.debug("Scanning %s", binDir);
        try {
            // Runs before the walk; an exception from this step or from the walk reaches the
            // caller, and the elapsed time is logged either way.
            fixExePermissionJSpawnHelper();
            Files.walkFileTree(binDir.toPath(),
                    EnumSet.of(FileVisitOption.FOLLOW_LINKS),
                    Integer.MAX_VALUE,
                    visitor);

            // Entries still here were listed but never visited; non-JRE executables and the
            // tolerated prefix are not reported.
            for (Box<File, String> box : files.keySet()) {
                File file = new File(box.getObject0(), box.getObject1());
                String fileName = file.getName();
                if (BaseBuildUtils.isNonJreExecutable(fileName))
                    continue;

                if(fileName.startsWith("tomcat-embed"))
                    continue;

                log.error("Required file missing " + file);
            }
        } finally {
            log.debug("FewsBinValidator %s finished in %s", binDir, et);
        }
    }

    public void fixClassPath() {
        // The jar list is empty until validate has run, and the running class loader is edited
        // only when binDir is the loaded bin dir.
        if (jarFiles.isEmpty())
            throw new IllegalStateException("First call validate");
        if (!binDir.equals(BaseBuildUtils.getLoadedBinDir()))
            throw new IllegalStateException("!binDir.equals(BaseBuildUtils.getLoadedBinDir())");

        // completes and sorts the class path of the application class loader by reflection
        try {
            Object loaderClass = FewsBinDirValidator.class.getClassLoader();
            // Reaches the URLClassPath held in the builtin loader's ucp field, then its path list,
            // its queue of unopened URLs and its list of opened loaders.
            loaderClass = ReflectionUtils.get(loaderClass, Class.forName("jdk.internal.loader.BuiltinClassLoader").getDeclaredField("ucp"));
            final Class<?> uRLClassPathClass = Class.forName("jdk.internal.loader.URLClassPath");
            @SuppressWarnings("unchecked")
            final ArrayList<URL> path = (ArrayList<URL>) ReflectionUtils.get(loaderClass,
                    uRLClassPathClass.getDeclaredField("path"));
            @SuppressWarnings("unchecked")
            final ArrayDeque<URL> unopenedUrls = (ArrayDeque<URL>) ReflectionUtils.get(loaderClass,
                    uRLClassPathClass.getDeclaredField("unopenedUrls"));
            @SuppressWarnings("unchecked")
            final ArrayList<Object> loaders = (ArrayList<Object>) ReflectionUtils.get(loaderClass,
                    uRLClassPathClass.getDeclaredField("loaders"));
            addMissingJars(path, unopenedUrls);
            sortClassPath(loaderClass, path, loaders);
            // Renames the key of the SEALED attribute, so a manifest's Sealed entry no longer
            // equals it on lookup.
            ReflectionUtils.put(Attributes.Name.SEALED, Attributes.Name.class.getDeclaredField("name"), "sealed!");
        } catch (MalformedURLException | NoSuchFieldException | ClassNotFoundException e) {
            // Any reflection failure is treated as fatal.
            throw new Error(e);
        }
    }

    private void fixExePermissionJSpawnHelper() throws Exception {
        // Acts only on Linux and only when the file is not yet executable; outside WSL the execute
        // bit is set for the owner only, under WSL for everyone.
        if(!SystemUtils.IS_LINUX)
            return;

        File jspawnhelper = new File(binDir, "linux/jre/lib/jspawnhelper");
        if(jspawnhelper.canExecute())
            return;

        boolean ownerOnly = !SystemUtils.isWsl();
        if (!jspawnhelper.setExecutable(true, ownerOnly))
            throw new Exception("Failed to set execute permission on %s".formatted(jspawnhelper));
    }

    private void addMissingJars(ArrayList<URL> path, ArrayDeque<URL> unopenedUrls) throws MalformedURLException {
        final File[] jarArray = jarFiles.build();
        // Holds the queue's lock while changing both structures; each new URL goes to path and to
        // the unopened queue, so the class path opens it like its other pending URLs.
        synchronized (ObjectUtils.ignoreSonar(unopenedUrls)) {
            int added = 0;
            for (File file : jarArray) {
                URL url = file.toURI().toURL();
                if (!path.contains(url)) {
                    // On Linux outside unit tests every jar must already be present, so a missing
                    // one is an Error rather than something added here.
                    if (SystemUtils.IS_LINUX && !SystemUtils.isUnitTestRunning()) // on Linux all jars must already be on the class path
                        throw new Error(String.format("%s missing on class path, java -cp * has no maximum length", url));
                    unopenedUrls.addLast(url);
                    path.add(url);
                    ++added;
                }
            }
            log.debug("%d missing jars added to the class path", added);
        }
    }

    // sorts the class path alphabetically so the order does not depend on the platform
    @SuppressWarnings("unchecked")
    private static void sortClassPath(Object loaderClass, ArrayList<URL> path, ArrayList<Object> loaders) {
        // When patched, the first entry keeps its place: it is swapped for "", which sorts first,
        // and restored afterwards. For example [p, b.jar, A.jar] sorts to ["", A.jar, b.jar], so
        // b.jar moves from 1 to 2 and A.jar from 2 to 1.
        boolean mustBePlacedFirst = SystemUtils.isPatched();
        String[] all = ExceptionUtils.uncheck(() -> Clasz.strings.newArrayFromMapped(path, element -> Paths.get(element.toURI()).toString()));
        String first = all[0];
        if (mustBePlacedFirst)
            all[0] = ""; // placed first
        Arrays.sort(all, String.CASE_INSENSITIVE_ORDER);
        try { // initializes the lazy loaders
            // Looking up a missing resource makes the loader open every URL, so loaders has one
            // entry per path element before both lists are reordered.
            FewsBinDirValidator.class.getClassLoader().getResource("non-existing");
        } catch (Exception e) {
            // ignore
        }


        // Snapshots of the old order, so each entry can be written to its sorted index without
        // overwriting one not yet moved.
        URL[] jars = Clasz.urls.newArrayFrom(path);
        var loadersArray = Clasz.objects.newArrayFrom(loaders);
        synchronized (ObjectUtils.ignoreSonar(loaderClass)) {
            for (int i = 0; i < jars.length; i++) {
                var jar = jars[i];
                if (i == 0 && mustBePlacedFirst)
                    continue;
                int j = Arrays.binarySearch(all, ExceptionUtils.uncheck(() -> Paths.get(jar.toURI()).toString()), String.CASE_INSENSITIVE_ORDER);
                // Path and loader move to the same index, keeping each loader paired with its URL.
                if (j != i) {
                    path.set(j, jar);
                    assert loadersArray[i] != null;
                    loaders.set(j, loadersArray[i]);
                }
            }
        }
        if (mustBePlacedFirst)
            all[0] = first;
        // java.class.path is rewritten in sorted order with the original first entry restored,
        // joined with the platform path separator.
        System.setProperty("java.class.path", TextUtils.join(all, File.pathSeparatorChar));
    }
}
