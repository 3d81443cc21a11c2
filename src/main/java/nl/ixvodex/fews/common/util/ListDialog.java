/*
 * A Swing dialog that shows an array of choices in a JList and returns the selection once the
 * dialog closes. The static showListDialog methods build, size and place the dialog, wait in
 * setVisible(true) until OK or cancel ends it, and then read the result from the list. Cancel
 * clears the selection, so the single-value variant returns null and the array variant returns an
 * empty array. OK will not close the dialog while nothing is selected, and double-clicking an item
 * acts as OK.
 */
package nl.ixvodex.fews.common.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Array;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.WindowClosingAdapter;

/**
 * Swing list dialog. Heavier alternative for JOptionPane.showInputDialog
 * <p/>
 * Commands:
 * - OK
 * - cancel
 * <p/>
 * Cancel can be invoked by:
 * - pressing cancel command
 * - or closing the dialog window
 */
@Deprecated
public final class ListDialog<T> extends JDisposableDialog
{
	/**
	 * Read by the callers after the dialog closes; an empty selection means the user cancelled.
	 */
	private final JList<T> options;

	private ListDialog(Frame owner, String title, String message, String cancelCmd, String okCmd, T[] choices, T preselectedValue, int selectionMode)
	{
		super(owner, title, true);

		JButton cancel = new JButton(cancelCmd);
		cancel.addActionListener(event -> ListDialog.this.cancel());
		// Closing the window also goes through cancel, so it too leaves no selection.
		addWindowListener(new WindowClosingAdapter(event -> ListDialog.this.cancel()));

		JButton logonButton = new JButton(okCmd);
		logonButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent event)
			{
				// With nothing selected, OK shows an error and keeps the dialog open.
				if(options.getSelectedValue() == null)
				{
					JOptionPane.showMessageDialog(
							JOptionPane.getFrameForComponent(ListDialog.this)
							, "Please select one of the options"
							, "Error"
							, JOptionPane.ERROR_MESSAGE
					);
					return;
				}

				// Hiding the dialog without clearing the list keeps the selection for the caller.
				setVisible(false);
				dispose();
			}
		});
		getRootPane().setDefaultButton(logonButton);

		options = new JList<>(choices);
		options.setSelectionMode(selectionMode);
		options.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				// A double-click runs the OK handler, including its empty-selection check.
				if(me.getClickCount() == 2) logonButton.doClick();
			}
		});

		Font font = options.getFont();
		FontMetrics fontMetrics = options.getFontMetrics(font);
		final int itemHeight = fontMetrics.getHeight();

		// The width starts at the wider of title and message and grows to the widest
		// String.valueOf of any choice.
		int totalWidth = Math.max(fontMetrics.stringWidth(title), fontMetrics.stringWidth(message));
		for(T option : choices)
		{
			final int stringWidth = fontMetrics.stringWidth(String.valueOf(option));
			if(stringWidth > totalWidth)
			{
				totalWidth = stringWidth;
			}
		}

		Integer scrollbarWidth = (Integer) UIManager.get("ScrollBar.width");
		// 24 is used when the look and feel defines no ScrollBar.width.
		if(scrollbarWidth == null) scrollbarWidth = 24;

		JScrollPane pane = new JScrollPane(options);
        // The width adds four scrollbar widths and the height adds two plus one line per choice,
        // capped at 640 by 480; for example, 3 choices with 16-pixel lines and a 24-pixel
        // scrollbar give a height of 48 + 48 = 96.
        pane.setPreferredSize(new Dimension(
				Math.min(640, totalWidth + 4 * scrollbarWidth)
				,Math.min(480, 2 * scrollbarWidth + itemHeight * choices.length)));

        JPanel overviewPanel = new JPanel();
		overviewPanel.setLayout(new BorderLayout());
		overviewPanel.add(BorderLayout.NORTH, new JLabel(message));
		overviewPanel.add(BorderLayout.CENTER, pane);
		overviewPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel buttons = new JPanel();
		buttons.setLayout(new BoxLayout(buttons, BoxLayout.LINE_AXIS));
		buttons.add(logonButton);
		buttons.add(cancel);

		Container cp = getContentPane();
		cp.add(overviewPanel, BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		cp.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(buttons);

		// Without a preselected value the first item is selected, so OK works straight away.
		if(preselectedValue != null)
			options.setSelectedValue(preselectedValue, true);
		else
			options.setSelectionInterval(0, 0);
	}

	public void cancel()
	{
		setVisible(false);
		// Clearing the selection is what makes a cancel reach callers as null or as an empty
		// array.
		options.getSelectionModel().clearSelection();
		dispose();
	}

	public static <T> T showListDialog(
			Component parent, String title, String message, String cancelCmd, String okCmd, T[] choices, T preselectedValue)
	{
		// An empty choices array is rejected before any window is built.
		if(choices.length < 1)
			throw new IllegalStateException("Wrong amount of options in ListDialog");

		Frame frame = JOptionPane.getFrameForComponent(parent);
		ListDialog<T> listDialog = new ListDialog<>(frame, title, message, cancelCmd, okCmd, choices, preselectedValue, ListSelectionModel.SINGLE_SELECTION);
		// When there is an owner frame, the dialog takes its icons.
		if(frame != null) listDialog.setIconImages(frame.getIconImages());
		listDialog.pack();
		if(parent != null)
			listDialog.setLocationRelativeTo(parent);
		else
			WindowUtils.centerToScreen(listDialog);
		listDialog.setVisible(true);
		return listDialog.options.getSelectedValue();
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] showListDialog(
			Component parent, String title, String message, String cancelCmd, String okCmd, T[] choices, T preselectedValue,
			int selectionMode, Class<T> componentType)
	{
		if(choices.length < 1)
			throw new IllegalStateException("Wrong amount of options in ListDialog");

		Frame frame = JOptionPane.getFrameForComponent(parent);
		ListDialog<T> listDialog = new ListDialog<>(frame, title, message, cancelCmd, okCmd, choices, preselectedValue, selectionMode);
		if(frame != null) listDialog.setIconImages(frame.getIconImages());
		listDialog.pack();
		if(parent != null)
			listDialog.setLocationRelativeTo(parent);
		else
			WindowUtils.centerToScreen(listDialog);
		listDialog.setVisible(true);

		List<T> selectedObjects = listDialog.options.getSelectedValuesList();
		// Array.newInstance with componentType gives a T[] of the real element type, because a
		// generic array cannot be created directly; its length equals the selection size, so
		// toArray fills it in place.
		return selectedObjects.toArray((T[]) Array.newInstance(componentType, selectedObjects.size()));
	}
}
