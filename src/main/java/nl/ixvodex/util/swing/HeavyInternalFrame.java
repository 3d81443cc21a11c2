/*
 * Internal frame that holds one AWT Panel, a heavyweight container, in its centre. Each add and
 * remove call goes to that panel instead of the frame. The panel is made lazily by checkPanel,
 * which the constructors and every add or remove override call first.
 */
package nl.ixvodex.util.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Panel;

import javax.swing.JInternalFrame;

public class HeavyInternalFrame extends JInternalFrame
{
	// instance variables
	private Panel panel;

	public HeavyInternalFrame()
	{
		this("", false, false, false, false);
	}

	public HeavyInternalFrame(String title)
	{
		this(title, false, false, false, false);
	}

	public HeavyInternalFrame(String title, boolean resizable)
	{
		this(title, resizable, false, false, false);
	}

	public HeavyInternalFrame(String title, boolean resizable, boolean closable)
	{
		this(title, resizable, closable, false, false);
	}

	public HeavyInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable)
	{
		this(title, resizable, closable, maximizable, false);
	}

	public HeavyInternalFrame(String title, boolean resizable, boolean closable, boolean maximizable, boolean iconifiable)
	{
		super(title, resizable, closable, maximizable, iconifiable);
		checkPanel();
	}

	/**
	 * Creates the panel at most once. Overrides may run before the constructor body, so callers
	 * cannot assume the panel already exists.
	 */
	private void checkPanel()
	{
		if (panel != null) {
			return;
		}
		panel = new Panel();
		panel.setLayout(new BorderLayout());
		// super.add skips this class's overrides, so the panel goes to the frame rather than into
		// itself.
		super.add(panel, BorderLayout.CENTER);
	}

	public Component add(Component comp)
	{
		checkPanel();
		return panel.add(comp);
	}

	public void remove(Component comp)
	{
		checkPanel();
		panel.remove(comp);
	}

	public void add(Component comp, Object constraints)
	{
		checkPanel();
		panel.add(comp, constraints);
	}

	public void add(Component comp, Object constraints, int index)
	{
		checkPanel();
		panel.add(comp, constraints, index);
	}

	public Component add(Component comp, int index)
	{
		checkPanel();
		return panel.add(comp, index);
	}

	public Component add(String name, Component comp)
	{
		checkPanel();
		return panel.add(name, comp);
	}
}
