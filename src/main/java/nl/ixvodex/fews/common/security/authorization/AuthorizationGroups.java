/*
 * Fixed set of authorization groups, each with a readable description and a flag marking it as an
 * admin group, read back through two getters.
 */
package nl.ixvodex.fews.common.security.authorization;

public enum AuthorizationGroups {
    AI_VIEWER("Admin Interface Viewer"),
    AI_ADMIN("Admin Interface Administrator", true),
    AI_USER_MANAGER("Admin Interface User Manager"),
    CM_VIEWER("Configuration Manager Viewer"),
    CM_ADMIN("Configuration Manager Administrator", true),
    OC_USER("Operator Client User"),
    ARCHIVE_EDITOR("Archive Editor"),
    ARCHIVE_USER("Archive User"),
    ARCHIVE_ADMIN("Archive Administrator", true);

    private final String description;
    private final boolean adminGroup;

    /**
     * adminGroup is true only for AI_ADMIN, CM_ADMIN and ARCHIVE_ADMIN; every other constant uses
     * the one-argument constructor, which passes false.
     */
    AuthorizationGroups(String description, boolean adminGroup) {
        this.description = description;
        this.adminGroup = adminGroup;
    }

    AuthorizationGroups(String description) {
        this(description, false);
    }

    public String getDescription() {
        return this.description;
    }

    public boolean isAdminGroup() {
        return this.adminGroup;
    }
}
