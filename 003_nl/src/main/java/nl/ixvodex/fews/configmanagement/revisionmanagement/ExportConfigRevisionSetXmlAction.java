/*
 * Writes the revision-sets XML of the selected revision to a single file in a folder the user
 * picks. After checking the selection and asking for the folder, it gets the XML text from the
 * DatabaseRevisionManager. It derives the file name from the revision id and writes the text. A
 * success or error dialog reports the outcome.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import nl.ixvodex.fews.common.configupload.ConfigRevisionData;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.configmanagement.ConfigurationManagementGui;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.swing.MnemonicUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportConfigRevisionSetXmlAction extends AbstractAction {

        private static final Logger log = LogManager.getLogger();

        private final RevisionManagerPanel revisionManagerPanel;
        private final ConfigurationManagementGui gui;
        private final DatabaseRevisionManager databaseRevisionManager;

        ExportConfigRevisionSetXmlAction(ConfigurationManagementGui gui, String name, RevisionManagerPanel revisionManagerPanel,
                                         DatabaseRevisionManager databaseRevisionManager) {
            super(MnemonicUtils.removeMnemonic(name));
            putValue(MNEMONIC_KEY, (int) MnemonicUtils.getMnemonic(name));
            this.revisionManagerPanel = revisionManagerPanel;
            this.gui = gui;
            this.databaseRevisionManager = databaseRevisionManager;
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Ensure we have a selected config data revision
            ConfigRevisionData configRevisionData = revisionManagerPanel.getSelectedRevision();
            // Without a selection the action only logs at debug level and returns.
            if (configRevisionData == null) {
                log.debug("Nothing to export, configRevisionData == null.");
                return;
            }

            try {
                String revision = configRevisionData.getRevisionId();

                File exportDir = gui.askExportDir();

                // A null folder means the user cancelled the folder dialog.
                if(exportDir == null) {
                    return;
                }

                String xml = databaseRevisionManager.getConfigRevisionSetsXml(revision);
                // Colons and semicolons in the revision id become underscores before .xml is
                // appended. For example, id a:b;c gives a_b_c.xml.
                File file = new File(exportDir, revision.replace(":","_").replace(";","_")+".xml");
                if(!file.exists()){
                    // The file is created only when it does not exist yet. The write below is done
                    // in both cases.
                    file.createNewFile();
                }
                FileUtils.writeText(file, xml);

                String msg = "Successfully exported "+file +"  for revision: " + revision+".";
                log.info(msg);
                JOptionPane.showMessageDialog(revisionManagerPanel, msg, "Export successful", JOptionPane.INFORMATION_MESSAGE);
            }
            catch (Exception ex) {
                // Any failure, from getting the XML through to writing the file, is reported in an
                // error dialog as well as the log.
                String msg = "Cannot export xml of revision: " + ex.getMessage();
                log.error(msg, ex);
                JOptionPane.showMessageDialog(revisionManagerPanel, msg, "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
