/*
 * Checks a permission string and gives the user these permissions belong to.
 */
package nl.ixvodex.fews.openapi;

public interface Permissions {

    boolean hasPermission(String permission);

    String getUser();
}
