/*
 * Loads a word-to-definition map from a dictionary XML file and shows entries to the user. A
 * definition may be plain text or the name of a file in the selected scenario and script folder.
 * showEntry shows plain text or .txt content in a modal dialog and hands any other file to a
 * configured application or the desktop default. sortedWordList supplies the words in order.
 */
package nl.ixvodex.fews.gui.plugin.watercoach.system;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.DictionaryType;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.plugin.watercoach.Messages;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.ApplicationConfig;
import nl.ixvodex.fews.gui.plugin.watercoach.utils.io.CastorUtils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.TextUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Dictionary {

    private static final Logger log = LogManager.getLogger();


    /**
     * Filled once in the constructor; a word listed twice keeps its last definition.
     */
    private final Map<String, String> wordList = new HashMap<>(); // Map<word, definition>

    private final ApplicationConfig applicationConfig;

    private static final Logger logger = LogManager.getLogger();

    /**
     * Throws a plain Exception with the localized not-found text and the path when file is not an
     * existing regular file. Errors from CastorUtils.parse propagate to the caller.
     */
    public Dictionary(final ApplicationConfig applicationConfig, final File file) throws Exception {

        this.applicationConfig = applicationConfig;

        if (file.isFile()) {
            final DictionaryType dictionary = CastorUtils.parse(file, DictionaryType.class);
            String word, definition;
            for (int i = 0, n = dictionary.getEntryCount(); i < n; i++) {
                word = dictionary.getEntry(i).getWord();
                definition = dictionary.getEntry(i).getDefinition();
                wordList.put(word, definition);
            }
        } else {
            String s = Messages.get("WaterCoach.file_not_found");
            throw new Exception(s + ": " + file);
        }

    }

    /**
     * Unknown words, and words mapped to null, get a fixed fallback text rather than null.
     */
    public String getDefinition(final String word) {
        String definition = wordList.get(word);
        if (definition == null) {
            definition = "Definition is not available.";
        }
        return definition;
    }

    /**
     * The definition is treated as a file name relative to the scenario database path, the
     * selected scenario and the selected script. If no such file exists, the definition itself is
     * shown as text.
     */
    public void showEntry(final String word) {
        String definition = getDefinition(word);
        File file;
        boolean isExternal = false;
        String fileExtension = null;
        // if definition is *.txt file, show the content of the file
        // else try to open external application
        file = new File(applicationConfig.getScenarioDatabasePath() + "/" + applicationConfig.getSelectedScenario() + "/" + applicationConfig.getSelectedScript(), definition);
        if (file.isFile()) {
            fileExtension = FilenameUtils.getExtension(file.getPath());
            // A .txt file, in any letter case, is read with the platform default charset, and its
            // content replaces the definition. If reading fails, the file name itself is shown.
            if (fileExtension.equalsIgnoreCase("txt")) {
                try {
                    definition = FileUtils.readFileToString(file);
                } catch(final IOException e) {
                    log.error(e);
                }
            } else {
                isExternal = true;
            }
        }
        // Try to open external application
        if (isExternal) {
            File application = applicationConfig.getFileAssociation(fileExtension);
            if (application != null) {
                String s1 = application.getPath();
                String s2 = file.getPath();
                // Passed as an argument array, so a path with spaces stays one argument and no
                // shell is involved.
                String[] command = {s1, s2};
                logger.debug("command = " + command[0] + " '" + command[1] + "'");
                try {
                    Runtime.getRuntime().exec(command);
                } catch(final IOException ae) {
                    String msg1 = Messages.get("WaterCoach.file_not_opened");
                    String msg2 = Messages.get("WaterCoach.application_incorrect");
                    String s = TextUtils.format(msg2, file.getPath());
                    JOptionPane.showMessageDialog(App.getMainWindow(), s, msg1, JOptionPane.ERROR_MESSAGE);
                }
            } else if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                try {
                    desktop.open(file);
                } catch(final IOException exc) {
                    String msg1 = Messages.get("WaterCoach.file_not_opened");
                    String msg2 = Messages.get("WaterCoach.application_not_found");
                    String s = TextUtils.format(msg2, file.getPath());
                    JOptionPane.showMessageDialog(App.getMainWindow(), s, msg1, JOptionPane.ERROR_MESSAGE);
                }
            } else {
                String msg1 = Messages.get("WaterCoach.file_not_opened");
                String msg2 = Messages.get("WaterCoach.application_not_found");
                String s = TextUtils.format(msg2, file.getPath());
                JOptionPane.showMessageDialog(App.getMainWindow(), s, msg1, JOptionPane.ERROR_MESSAGE);
            }

        } else {
            String s = word + ": " + definition;
            // The dialog has an empty title and is modal, so this call blocks until the user
            // closes it; it is then disposed.
            JDialog dialog = new JOptionPane(s).createDialog("");
            dialog.setIconImages(FewsIcons.getFewsIcons());
            dialog.setModal(true);
            dialog.setVisible(true);
            dialog.dispose();
        }
    }

    /**
     * Returns a new raw list of the words in natural String order; changing the list does not
     * affect the dictionary.
     */
    public List sortedWordList() {
        List words = new ArrayList(wordList.keySet());
        Collections.sort(words);
        return words;
    }

}
