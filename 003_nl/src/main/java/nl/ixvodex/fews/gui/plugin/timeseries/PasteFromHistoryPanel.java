/*
 * A dialog that lists earlier clipboard header selections so the user can pick headers to paste.
 * The constructor flattens the clipboard history into list entries, pairing headers where needed,
 * then lays out the list with OK and Cancel buttons and shows itself. OK unpacks the chosen
 * entries into selectedHeaders and closes the dialog, while Cancel only closes it. Callers read
 * getSelectedHeaders after the dialog has closed.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import nl.ixvodex.fews.gui.explorer.FewsExplorerClipBoard;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class PasteFromHistoryPanel extends JDisposableDialog
{
	/**
	 * Filled only by the OK button, so it stays empty after Cancel.
	 */
	private ArrayList<TimeSeriesHeader> selectedHeaders = new ArrayList<TimeSeriesHeader>();
	public PasteFromHistoryPanel(JFrame j,String title, boolean modal, FewsExplorerClipBoard clipBoard)
	{
		super(j, title, modal);
		ArrayList historySelectedHeaders = clipBoard.getHistorySelectedHeaders();
		ArrayList list = new ArrayList();
		// The history holds one list of headers per earlier selection, and all of them are merged
		// into one flat list.
		for (Object historySelectedHeader : historySelectedHeaders)
		{
			ArrayList clipBoardList = (ArrayList) historySelectedHeader;
			for (int i = 0; i < clipBoardList.size(); i++)
			{
				TimeSeriesHeader h = (TimeSeriesHeader) clipBoardList.get(i);
				if (!(h instanceof FewsTimeSeriesHeader))
				{
					list.add(h);
					continue;
				}
				FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) h;
				// A header whose time series set has an amplitude parameter is combined with the
				// next header into a Box, which consumes two entries. For example, [A(amplitude),
				// B, C] becomes [Box(A,B), C].
				if (fewsTimeSeriesHeader.getTimeSeriesSet().getCoveragePostProcessing().getAmplitudeParameter() == Parameter.NONE)
				{
					list.add(h);
				} else
				{
					// header with amplitude parameter is followed by its paired header
					assert i + 1 < clipBoardList.size();
					list.add(new Box(fewsTimeSeriesHeader, (TimeSeriesHeader) clipBoardList.get( ++i)));
				}
			}
		}

		final JList headerList = new JList(list.toArray());

		final JPanel headerPanel = new JPanel();
		headerPanel.setLayout(new BorderLayout());
		headerPanel.add(new JScrollPane(headerList), BorderLayout.CENTER);

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		mainPanel.add(headerPanel, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);

		JButtonPanel panel = new JButtonPanel(this.rootPane);

		panel.addOkButton(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{

				Object[] selectedTimeSeriesArrayHeaders = headerList.getSelectedValues();
				// Plain headers are added as they are. Boxes are split back into their two
				// headers, in their original order.
				for (Object selectedTimeSeriesArrayHeader : selectedTimeSeriesArrayHeaders)
				{
					if (selectedTimeSeriesArrayHeader instanceof TimeSeriesHeader)
					{
						selectedHeaders.add((TimeSeriesHeader) selectedTimeSeriesArrayHeader);
					} else
					{
						Box pair = (Box) selectedTimeSeriesArrayHeader;
						selectedHeaders.add((TimeSeriesHeader) pair.getObject0());
						selectedHeaders.add((TimeSeriesHeader) pair.getObject1());
					}
				}

				PasteFromHistoryPanel.this.dispose();
			}
		}
		);

		panel.addCancelButton(
				new ActionListener()
				{

					public void actionPerformed(ActionEvent arg0)
					{
						PasteFromHistoryPanel.this.dispose();
					}
				});

		panel.setLayout(new FlowLayout(FlowLayout.CENTER));
		mainPanel.add(panel, BorderLayout.SOUTH);
		this.setResizable(false);
		WindowUtils.centerToOwner(this);
		this.setPreferredSize(new Dimension(320, 300));
		pack();
		// For a modal dialog, setVisible blocks until dispose is called, so selectedHeaders is
		// already filled when the constructor returns.
		setVisible(true);
	}

	public ArrayList<TimeSeriesHeader> getSelectedHeaders()
	{
		return this.selectedHeaders;
	}
}
