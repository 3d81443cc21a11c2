// Stand-in for JDIC (org.jdesktop.jdic.filetypes.internal): reads the desktop's file type associations.
package org.jdesktop.jdic.filetypes.internal;

import java.util.List;

import org.jdesktop.jdic.filetypes.Action;

public interface AppAssociationReader {
    /** The actions for files with the extension (".pdf"); empty when there are none. */
    List<Action> getActionListByFileExt(String fileExt);

    /** The actions for the MIME type ("application/pdf"); empty when there are none. */
    List<Action> getActionListByMimeType(String mimeType);
}
