package nl.ixvodex.fews.gui.plugin.consumers;

import java.io.File;

/**
 * A display that shows the forecaster aid document selected in the explorer. When one is docked,
 * the launcher hands it the document instead of opening a separate document window.
 */
public interface SelectedForecasterAidDocumentConsumer {
    void setDocument(File file);
}
