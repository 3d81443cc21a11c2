/*
 * A Swing frame base class that acts as a dialog: subclasses supply the body, command row, status
 * bar, default button and help listener, and one of the show methods stacks them in a vertical
 * panel and displays it. The Escape key, the close button and (in showDialog) the title-bar close
 * all call closeDialog, which disposes the frame. Disposing clears the alive flag that callers
 * read through isAlive. The modal flag is only stored and read back, and closing from the title
 * bar otherwise follows the chosen CloseAction.
 */
package nl.ixvodex.fews.gui.plugin;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.FewsStatusBar;
import nl.ixvodex.util.App;
import nl.ixvodex.util.WindowUtils;

public abstract class FewsDialog extends JFrame
{
	private final String fTitle;
	private boolean alive = true;
	private boolean modal;

	/**
	 * Uses the main window, the localized standard dialog title, dispose-on-close and modal set to
	 * true.
	 */
	public FewsDialog()
	{
		this(App.getMainWindow(), Application.getLanguage().getString("Global.StandardDialog"), CloseAction.DISPOSE, true);
	}

	/**
	 * Only the title, the close operation and the modal flag are taken from the arguments; every
	 * constructor ends by setting the shared frame icon.
	 */
	public FewsDialog(java.awt.Window aParent, String aTitle, CloseAction aCloseAction, boolean modal) throws HeadlessException
	{
		super(aTitle);
		this.modal = modal;
		this.setDefaultCloseOperation(aCloseAction.getValue());
		fTitle = aTitle;
		this.setWlIcon();
	}

	public FewsDialog(JFrame aParent, String aTitle, CloseAction aCloseAction)
	{
		this(aParent, aTitle, aCloseAction, true);
	}
	
	public FewsDialog(JFrame aParent, String aTitle)
	{
		this(aParent, aTitle, CloseAction.DISPOSE, true);
	}

	public FewsDialog(JFrame aParent, String aTitle, boolean modal)
	{
		this(aParent, aTitle, CloseAction.DISPOSE, modal);
	}
	
	public FewsDialog(JDialog aParent, String aTitle, CloseAction aCloseAction, boolean modal) throws HeadlessException
	{
		super(aTitle);
		this.modal = modal;
		this.setDefaultCloseOperation(aCloseAction.getValue());
		fTitle = aTitle;
		this.setWlIcon();
	}

	public FewsDialog(JDialog aParent, String aTitle, boolean modal) throws HeadlessException
	{
		this(aParent, aTitle, CloseAction.DISPOSE, modal);
	}

	/**
	 * The cast requires FewsIcons to return an ImageIcon for this id; any other Icon type would
	 * throw a ClassCastException.
	 */
	private void setWlIcon()
	{
		final ImageIcon wlIcon = (ImageIcon)FewsIcons.getIcon(39);
		this.setIconImage(wlIcon.getImage());
	}
	
	public final void showStandardDialog()
	{
		showStandardDialog(true, true);
	}
	public final void showStandardDialog(boolean isResizable)
	{
		showStandardDialog(isResizable, true);
	}

	/**
	 * Builds the body from getGUI plus the fixed close and help row; getCommandRow and
	 * getStatusBar are not used here. Each call adds another layout panel to the content pane, so
	 * call a show method only once per instance.
	 */
	public final void showStandardDialog(boolean isResizable, boolean isCentered)
	{
		setResizable(isResizable);
		addCancelByEscapeKey();
		// This static setting applies only to frames created afterwards, not to this one.
		JFrame.setDefaultLookAndFeelDecorated(true);

		JPanel standardLayout = new JPanel();
		standardLayout.setLayout(new BoxLayout(standardLayout, BoxLayout.Y_AXIS));
		standardLayout.setBorder(FewsDialogUtil.getStandardBorder());
		JComponent component = getGUI();
		if(component != null)
		{
			FewsDialogUtil.alignAllX(component, FewsDialogUtil.AlignX.LEFT);
			standardLayout.add(component);
		}
		standardLayout.add(getStandardCommandRow());
		getContentPane().add(standardLayout);
		// A non-null default button becomes the one that Enter activates anywhere in the window.
		if (this.getDefaultButton() != null)
			this.getRootPane().setDefaultButton(this.getDefaultButton());
		// Centering goes through FewsDialogUtil; otherwise the frame is packed and shown wherever
		// it currently is.
		if (isCentered) FewsDialogUtil.centerAndShow(this);
		else { pack(); show();show();}
	}

	public final void showDialog()
	{
		showDialog(true, true);
	}

	public final void showDialog(boolean isResizable)
	{
		showDialog(isResizable, true);
	}

	/**
	 * Adds the body, then the custom command row, then the status bar, skipping each part that is
	 * null. Unlike showStandardDialog, it also routes the title-bar close to closeDialog, so an
	 * override of closeDialog sees that path too.
	 */
	public final void showDialog(boolean isResizable, boolean isCentered)
	{
		setResizable(isResizable);
		addCancelByEscapeKey();
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				closeDialog();
			}
		});

		JPanel standardLayout = new JPanel();
		standardLayout.setLayout(new BoxLayout(standardLayout, BoxLayout.Y_AXIS));
		standardLayout.setBorder(FewsDialogUtil.getStandardBorder());

		JComponent component = getGUI();
		if(component != null)
		{
			FewsDialogUtil.alignAllX(component, FewsDialogUtil.AlignX.LEFT);
			standardLayout.add(component);
		}

		JToolBar commandRow = getCommandRow();
		if (commandRow != null) standardLayout.add(commandRow);

		JComponent statusBar = getStatusBar();
		if (statusBar != null)
		{
			FewsDialogUtil.alignAllX(statusBar, FewsDialogUtil.AlignX.LEFT);
			standardLayout.add(statusBar);
		}
		getContentPane().add(standardLayout);
		if (this.getDefaultButton() != null)
			this.getRootPane().setDefaultButton(this.getDefaultButton());
		if (isCentered) FewsDialogUtil.centerAndShow(this);
		else {pack(); show();}
	}

	public abstract javax.swing.JComponent getGUI();

	public abstract javax.swing.JComponent getStatusBar();

	public abstract ActionListener createHelpTopicListener();
	
	public abstract javax.swing.JToolBar getCommandRow();

	public abstract JButton getDefaultButton();

	public JToolBar getStandardCommandRow()
	{
		return getStandardCommandRow(null);
	}
	
	/**
	 * Appends close and then help to the caller's list, so that list is changed; null starts a new
	 * empty one. For example, [OK] becomes [OK, Close, Help].
	 */
	public JToolBar getStandardCommandRow(List buttons)
	{
		JButton help = getHelpButton();
		JButton close = getCloseButton();
		if (buttons == null) buttons = new ArrayList();
		buttons.add(close);
		buttons.add(help);
		return FewsDialogUtil.getStandardCommandRow(buttons);
	}

	/**
	 * Unlike getStandardCommandRow, this adds no close or help button.
	 */
	public JToolBar getCommandRow(List buttons)
	{
		if (buttons == null) buttons = new ArrayList();
		return FewsDialogUtil.getStandardCommandRow(buttons);
	}
	public JButton getCloseButton()
	{
		ActionListener actionListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				closeDialog();
			}
		};
		return FewsDialogUtil.createCloseButton(getRootPane(), actionListener);
	}
	public JButton getHelpButton()
	{
		return FewsDialogUtil.createHelpButton(getRootPane(), createHelpTopicListener());
	}
	/**
	 * The default button is set only if it is in the list, so with a null list no default is set
	 * even though close and help are created.
	 */
	public JToolBar getStandardCommandRow(List buttons, JButton defaultButton)
	{
		JToolBar jToolBar = getStandardCommandRow(buttons);
		if (defaultButton != null && buttons != null && buttons.contains(defaultButton))
			getRootPane().setDefaultButton(defaultButton);
		return jToolBar;
	}

	public FewsStatusBar getStandardStatusBar()
	{
		FewsStatusBar statusBar = new FewsStatusBar();
		return statusBar;
	}

	/**
	 * Escape triggers closeDialog while focus is anywhere inside the window; because the same map
	 * key is reused, calling this again replaces the binding rather than adding a second one.
	 */
	private void addCancelByEscapeKey()
	{
		final String CANCEL_ACTION_KEY = "CANCEL_ACTION_KEY";
		final int noModifiers = 0;
		KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, noModifiers, false);

		InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inputMap.put(escapeKey, CANCEL_ACTION_KEY);

		AbstractAction cancelAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				closeDialog();
			}
		};
		getRootPane().getActionMap().put(CANCEL_ACTION_KEY, cancelAction);
	}


	/**
	 * Subclasses can override this to confirm or refuse closing; the frame stays alive until
	 * dispose runs.
	 */
	public void closeDialog()
	{
		dispose();
	}

	public boolean isAlive()
	{
		return alive;
	}

	/**
	 * This window is a frame, and frames have no modality: as with the constructors' modal flag,
	 * the value is only kept.
	 */
	public void setModal(boolean modal)
	{
		this.modal = modal;
	}

	public boolean isModal()
	{
		return modal;
	}

	/**
	 * Once alive is false this class never sets it back to true, so isAlive reports a disposed
	 * window permanently.
	 */
	public void dispose()
	{
		alive = false;
		super.dispose();
	}

	/**
	 * A fixed set of the three window close operations; the private constructor means no other
	 * values can exist, and getValue feeds setDefaultCloseOperation.
	 */
	public static final class CloseAction
	{
		public static final CloseAction DONOTHING = new CloseAction(DO_NOTHING_ON_CLOSE);
		public static final CloseAction DISPOSE = new CloseAction(DISPOSE_ON_CLOSE);
		public static final CloseAction HIDE = new CloseAction(HIDE_ON_CLOSE);
		private final int fAction;

		int getValue()
		{
			return fAction;
		}

		private CloseAction(int aAction)
		{
			fAction = aAction;
		}
	}
	/**
	 * Restores an iconified window, then centers it on its owner before raising it.
	 */
	public void toFront()
	{
		if (getState() == Frame.ICONIFIED) setState(Frame.NORMAL);
		WindowUtils.centerToOwner(this);
		super.toFront();
	}
}
