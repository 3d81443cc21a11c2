/*
 * Callback that IOProgress.fireEvent invokes with the IO it has just updated.
 */
package nl.ixvodex.fews.master.mc.common.util.ioprogressreport;

public interface IOListener
{
	void processed(IO io);
}
