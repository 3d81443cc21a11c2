/*
 * Base panel for plugin content hosted in a docking framework or directly in a frame. Subclasses
 * supply content, status bar, command row, default button and help listener, and showDialog stacks
 * them vertically. The global "docking" property, true by default, decides the wiring. Without
 * docking, showDialog sets the frame's close operation, binds Escape to dispose and sets the root
 * pane's default button; with docking, the default button gets focus when the panel does. dispose
 * only clears the flag isAlive reports.
 */
package nl.ixvodex.fews.gui.plugin;

import java.awt.BorderLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.TitleProvider;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.ActionAdapter;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.ImageIconProvider;

public abstract class FewsPanel extends JPanel implements TitleProvider, ImageIconProvider {
	/**
	 * Whether the docking framework is used.
	 * This also switches whether the default close is allowed and how the default button is connected to focus.
	 */
	private boolean dockingFramework = GlobalProperties.getBoolean("docking", true);
	private String title = "";
	private ImageIcon imageIcon = null;

	private FewsDialog.CloseAction closeAction = null;
	private boolean alive = true;

	public FewsPanel(String title, FewsDialog.CloseAction closeAction) throws HeadlessException {
		setTitle(title);
		this.closeAction = closeAction;
		imageIcon = FewsIcons.getIcon("fews_small.png");
	}

	public FewsPanel(String title) {
		this(title, FewsDialog.CloseAction.DISPOSE);
	}

	/**
	 * Lays out the panel with its GUI, command row and status bar if available.
	 */
	public final void showDialog() {
		// Only without docking is a parent frame looked up, taking its close operation from
		// closeAction.
		if (!dockingFramework)
			WindowUtils.getParentFrame(this).setDefaultCloseOperation(closeAction.getValue());

		addCancelByEscapeKey();

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		mainPanel.setBorder(FewsDialogUtil.getStandardBorder());

		JComponent gui = getGUI();
		if (gui != null) {
			FewsDialogUtil.alignAllX(gui, FewsDialogUtil.AlignX.LEFT);
			mainPanel.add(gui);
		}

		JToolBar commandRow = getCommandRow();
		if (commandRow != null) {
			mainPanel.add(commandRow);
		}

		JComponent statusBar = getStatusBar();
		if (statusBar != null) {
			FewsDialogUtil.alignAllX(statusBar, FewsDialogUtil.AlignX.LEFT);
			mainPanel.add(statusBar);
		}

		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);

		if (getDefaultButton() != null) {
			if (dockingFramework) {
				addFocusListener(new FocusGainedAdapter(e -> getDefaultButton().requestFocusInWindow()));
			} else
				getRootPane().setDefaultButton(getDefaultButton());
		}

		// Caps the maximum size at the preferred size so layouts that honour maximum size do not
		// stretch the panel.
		setMaximumSize(getPreferredSize());
	}

	public abstract JComponent getGUI();

	public abstract JComponent getStatusBar();

	public abstract ActionListener createHelpTopicListener();

	public abstract JToolBar getCommandRow();

	public abstract JButton getDefaultButton();

	public JToolBar getStandardCommandRow() {
		return getStandardCommandRow(null);
	}

	/**
	 * Appends Close then Help to the list, creating it if null, so these two always end the row
	 * after the caller's buttons.
	 */
	public JToolBar getStandardCommandRow(List list) {
		JButton helpButton = getHelpButton();
		JButton closeButton = getCloseButton();

		if (list == null) {
			list = new ArrayList();
		}

		list.add(closeButton);
		list.add(helpButton);
		return FewsDialogUtil.getStandardCommandRow(list);
	}

	public JToolBar getCommandRow(List list) {
		if (list == null) {
			list = new ArrayList();
		}
		return FewsDialogUtil.getStandardCommandRow(list);
	}

	/**
	 * The listener only calls dispose, which marks the panel as not alive. With docking the button
	 * is created for this panel, otherwise for its root pane.
	 */
	public JButton getCloseButton() {
		ActionListener weakActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		};
		if(dockingFramework)
			return FewsDialogUtil.createCloseButton(this, weakActionListener);
		else
			return FewsDialogUtil.createCloseButton(getRootPane(), weakActionListener);
	}

	public JButton getHelpButton() {
		return FewsDialogUtil.createHelpButton(this, createHelpTopicListener());
	}

	/**
	 * The button is made default only if it is in the caller's list: with docking it is focused
	 * when the panel gains focus, otherwise it becomes the root pane's default button.
	 */
	public JToolBar getStandardCommandRow(List list, JButton button) {
		JToolBar toolBar = getStandardCommandRow(list);

		if (button != null && list.contains(button)) {
			if(dockingFramework)
				addFocusListener(new FocusGainedAdapter(e -> button.requestFocusInWindow()));
			else
				getRootPane().setDefaultButton(button);
		}

		return toolBar;
	}

	public FewsStatusBar getStandardStatusBar() {
		return new FewsStatusBar();
	}

	private void addCancelByEscapeKey() {
		if(!dockingFramework) {
			final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";

			int noModifiers = 0;

			getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStrokes.ESCAPE.getKeyStroke(), CANCEL_ACTION_KEY);
			getActionMap().put(CANCEL_ACTION_KEY, new ActionAdapter(e -> dispose()));
		}
	}
	/**
	 * Only makes the panel visible; no window is brought forward.
	 */
	public void toFront() {
		setVisible(true);
	}

	public boolean isAlive() {
		return alive;
	}

	public void dispose() {
		alive = false;
	}

    public void setTitle(String title) {
         this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

	@Override
	public ImageIcon getImageIcon() {
		return imageIcon;
	}
}
