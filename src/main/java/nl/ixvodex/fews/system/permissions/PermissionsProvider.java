/*
 * Lets callers ask whether permission sources changed and then rebuild.
 */
package nl.ixvodex.fews.system.permissions;

public interface PermissionsProvider
{
	public boolean needsRefresh();
	public void refresh() throws PermissionsException;
}
