/*
 * Shows a class-break legend in a non-modal dialog that a frame or dialog owns. Nothing is laid
 * out until setClassBreaks adds the bean and packs the dialog.
 */
package nl.ixvodex.libx.openmap;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class ClassBreakLegendDialog extends JDialog
{
	private ClassBreakLegendBean classBreakLegendBean = new ClassBreakLegendBean();

	public ClassBreakLegendDialog(Frame frame, String title)
	{
		super(frame, title, false);
	}

	public ClassBreakLegendDialog(Dialog dialog, String title)
	{
		super(dialog, title, false);
	}

	public void setClassBreaks(ClassBreaks classBreaks)
	{
		classBreakLegendBean.setClassBreaks(classBreaks);
		try
		{
			// Any failure is only printed, so the dialog may be left unpacked.
			jbInit();
			pack();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		getContentPane().add(classBreakLegendBean);
		// The close button does nothing, so the owner must hide the dialog itself.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}
}
