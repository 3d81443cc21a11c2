/*
 * Lets a component expose and accept its PersistenceInfo.
 */
package nl.ixvodex.fews.gui.plugin.dockable.mydoggy;

public interface PersistenceInfoConsumer {
    void setPersistenceInfo(PersistenceInfo persistenceInfo);
    PersistenceInfo getPersistenceInfo();
}
