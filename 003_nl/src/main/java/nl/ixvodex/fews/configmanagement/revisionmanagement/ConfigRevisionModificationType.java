/*
 * Kinds of change a config file can have within a revision, each carrying a display text and a
 * flag saying whether the change needs a filter update. The display text is looked up once per
 * constant, at enum class initialization.
 */
package nl.ixvodex.fews.configmanagement.revisionmanagement;

import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.util.language.Messages;

enum ConfigRevisionModificationType {
    UNKNOWN("RevisionDetailsTableModel.modification.unknown", false),
    UNCHANGED("RevisionDetailsTableModel.modification.unchanged", false),
    MODIFIED("RevisionDetailsTableModel.modification.modified", true),
    NEW("RevisionDetailsTableModel.modification.new", true),
    DELETED("RevisionDetailsTableModel.modification.deleted", true);

    private final String text;
    private final boolean needsFilterUpdate;

    /**
     * Enum constructors may not read non-constant static fields of their own enum, so the language
     * object sits in a nested interface whose constant is initialized on first access from a
     * constructor.
     */
    private interface  ResourceBundleLoader {
        final Messages LANGUAGE = ConfigManagementApplication.getLanguage();
    }

    ConfigRevisionModificationType(String resourceKey, boolean needsFilterUpdate) {
        String text = ResourceBundleLoader.LANGUAGE.getString(resourceKey);
        // A null lookup result falls back to the constant name, so toString never returns null;
        // for example, a missing key for NEW shows "NEW".
        this.text = text == null ? name() : text;
        this.needsFilterUpdate = needsFilterUpdate;
    }

    @Override
    public String toString() {
        return text;
    }

    /**
     * True only for MODIFIED, NEW and DELETED; UNKNOWN and UNCHANGED return false.
     */
    public boolean needsFilterUpdate() {
        return needsFilterUpdate;
    }
}
