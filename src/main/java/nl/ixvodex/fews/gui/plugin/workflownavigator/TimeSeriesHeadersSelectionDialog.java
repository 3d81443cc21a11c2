package nl.ixvodex.fews.gui.plugin.workflownavigator;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

/**
 * Dialog to select a time series header from a list of time series headers.
 */
public class TimeSeriesHeadersSelectionDialog extends JDisposableDialog {

	private final JList<FewsTimeSeriesHeader> headerList;

	/**
	 * Stays null unless OK is pressed; Cancel and closing the window both leave it null.
	 */
	private FewsTimeSeriesHeader selectedHeader = null;

	/**
	 * Constructs a new dialog.
	 * 
	 * @param window
	 *            the parent window.
	 */
	public TimeSeriesHeadersSelectionDialog(Window window, String title, FewsTimeSeriesHeaders headers) {
		// Application modality makes setVisible(true) block until the dialog is disposed, so the
		// caller can read getSelectedHeader() right after.
		super(window, Dialog.ModalityType.APPLICATION_MODAL);

		if (headers == null) {
			throw new IllegalArgumentException("headers == null");
		}

		// Use a borderlayout
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// Create the OK and Cancel buttons
		JButtonPanel buttonPanel = new JButtonPanel(rootPane);
		buttonPanel.addOkButton(this::okActionListener);
		buttonPanel.addCancelButton(this::cancelActionListener);

		// Create list component for time series headers
		headerList = new JList<>();
		JScrollPane scrollPane = new JScrollPane(headerList);

		// Add components
		loadHeaderList(headers);
		contentPane.add(scrollPane, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		// Set close operation to dispose
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Set title and size
		setTitle(title);
		// Sized relative to the parent, which must be non-null here. For example, a 1600x900
		// window gives a 400x450 dialog.
		Dimension size = new Dimension((int) (0.25 * window.getWidth()), (int) (0.5 * window.getHeight()));
		setPreferredSize(size);
		pack();

		WindowUtils.centerToOwner(this);
	}

	/** OK button action. */
	private void okActionListener(ActionEvent e) {
		// Can be null when no row is selected.
		selectedHeader = headerList.getSelectedValue();
		dispose();
	}

	/** Cancel button action. */
	private void cancelActionListener(ActionEvent e) {
		selectedHeader = null;
		dispose();
	}

	/**
	 * @return selected header, or <code>null</code> if cancelled.
	 */
	public FewsTimeSeriesHeader getSelectedHeader() {
		return selectedHeader;
	}

	private void loadHeaderList(FewsTimeSeriesHeaders headers) {
		headerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		DefaultListModel<FewsTimeSeriesHeader> listModel = new DefaultListModel<>();
		for (int i = 0, n = headers.size(); i < n; i++) {
			listModel.addElement(headers.get(i));
		}
		headerList.setModel(listModel);
		// Preselects the first header. On an empty list JList ignores this index, so OK then
		// yields null.
		headerList.setSelectedIndex(0);
	}	
}
