package nl.ixvodex.fews.util.swing;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.util.language.Messages;

import org.apache.log4j.Logger;

/**
 * Confirm dialog with a "skip next time" checkbox, remembered as a marker file in the user home.
 */
public  class ConfirmDialog extends JOptionPane {

    private final static Logger log = Logger.getLogger(ConfirmDialog.class);
    private static Messages messages = null;

    private static void initLanguage()
    {
        messages = Messages.initLanguage(ConfirmDialog.class.getPackage().getName(), "messages");
    }

    public static Messages getLanguage()
    {
        if (messages == null)
            initLanguage();
        return messages;
    }

    /**
     * @param component parent component of the confirm dialog
     * @param question the question shown in the dialog
     * @param title title of the dialog
     * @param options of the confirm dialog like YES NO CANCEL or OK CANCEL
     * @param preferenceKey if user clicks on checkbox, the question dialog will only be
     * displayed if the preference key can't be found in the user preferences
     * @return the selected JOptionPane option
     */
    public static int showConfirmDialogWithSkipQuestion(Component component,String question,String title, int options,String preferenceKey){

        // The marker file is named after preferenceKey and lives in .fews under the user home. A
        // file directly in the user home, the former location, still counts.
        File dir = new File(System.getProperty("user.home"),".fews");
        File file = new File(dir.getPath(), preferenceKey);
        File fileOld = new File(System.getProperty("user.home"),preferenceKey);//preference file at its former location
        
        // Only the file's presence is checked. YES_OPTION is returned whatever options were
        // requested.
        if (file.exists() || fileOld.exists()){ //preference file was found, don't ask the question, return the default choice
            return YES_OPTION;
        }

        else {//no preference file: ask for the desired choice

            //open a confirm dialog with a checkbox for the skip request
            messages = getLanguage();
            JCheckBox checkbox = new JCheckBox(Application.getLanguage().getString("ExitDialog.SkipNextTime"));
            Object[] params = {question, checkbox};
            int option = JOptionPane.showConfirmDialog(component, params, title,
                                         options);

            //the user has selected skip the question next time (checkbox is checked)
            boolean skip = checkbox.isSelected();
            // The marker is written only when the box is ticked and YES (or OK) was chosen. A
            // failure is only logged, and the chosen option is still returned.
            if (skip && option == YES_OPTION){
                try {
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    file.createNewFile();
                } catch (IOException e) {
                    log.error("Error while trying to create preference file in user home directory");
                }
            }
            return option;
        }
    }
}
