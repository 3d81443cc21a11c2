/*
 * Dialog that lists the years in which an external data source holds data for a set of time series
 * headers, and lets the user pick years to download. The constructor builds the list with only a
 * loading placeholder. startLoadingData() must be called to look up the available years on a
 * separate thread. That thread then swaps the list model on the Swing event thread and preselects
 * years chosen earlier. OK schedules a yearly download for the selection and stores OK_OPTION;
 * disposing also stops the loading thread.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import nl.ixvodex.fews.system.data.ExternalDataSource;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HistoricalAnalysisDialog extends JDialog
{
    public final static Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    private final static Logger log = LogManager.getLogger();

    private final JList<String> selectionList;
    private Thread loadDataThread = null;
    private final ExternalDataSource externalDataSource;
    private final FewsTimeSeriesHeaders fewsTimeSeriesHeaders;
    /**
     * Stays -1 unless OK is pressed. Cancel and closing the window leave it at -1.
     */
    private int option = -1;
    /**
     * Years picked earlier; used only to preselect matching entries once loading finishes.
     */
    private List<Integer> selectedYears;


    HistoricalAnalysisDialog(Frame frame, String title, boolean modal, FewsTimeSeriesHeaders fewsTimeSeriesHeaders,
                             ExternalDataSource externalDataSource, List<Integer> selectedYears)
    {
        super(frame, title, modal);

        this.selectedYears = selectedYears;
        this.externalDataSource = externalDataSource;
        this.fewsTimeSeriesHeaders = fewsTimeSeriesHeaders;

        selectionList = new JList<>(new String[]{MESSAGES.getString("HistoricalAnalysisDialog.loadingTimeSeries")});

        JPanel selectionListPanel = new JPanel();
        selectionListPanel.setLayout(new BorderLayout());
        selectionListPanel.add(new JScrollPane(selectionList), BorderLayout.CENTER);

        JPanel listPanel = new JPanel();
        listPanel.setLayout(new BorderLayout());
        listPanel.add(selectionListPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        add(listPanel, BorderLayout.CENTER);

        // ---- buttonPanel ----
        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addOkButton(e ->
        {
            // The download is scheduled from the selection at the moment OK is pressed, before the
            // dialog closes.
            externalDataSource.scheduleDownloadForYearlyPeriod(fewsTimeSeriesHeaders, getSelectedYears());
            option = JOptionPane.OK_OPTION;
            dispose();
        });

        buttonPanel.addCancelButton(e -> dispose());

        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        listPanel.add(buttonPanel, BorderLayout.SOUTH);

        setResizable(true);
        WindowUtils.centerToOwner(this);
        WindowUtils.changeToToolWindow(this);
        setPreferredSize(new Dimension(230, 300));
        pack();
    }

    public int getOption()
    {
        return option;
    }

    public List<Integer> getSelectedYears()
    {
        // The list model actually holds Integer years, added from the available-years set, even
        // though the list is typed as String. The placeholder and message strings fail the
        // instanceof check, so while loading or after a failure this returns an empty list.
        List<String> selectedYears = selectionList.getSelectedValuesList();
        List<Integer> allSelected = new ArrayList<>();

        for (Object selectedYear : selectedYears)
        {
            if (selectedYear instanceof Integer)
            {
                allSelected.add((Integer) selectedYear);
            }
        }
        return allSelected;
    }

    /**
     * Get period that is associated with the time series
     */
    private Period getPeriod()
    {
        // Starts from the extreme long values so the first header replaces both. With no headers
        // the result is Period(Long.MAX_VALUE, Long.MIN_VALUE). For example, views 2001–2005 and
        // 2003–2010 give 2001–2010.
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;

        for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++)
        {
            if (startTime > fewsTimeSeriesHeaders.get(i).getViewPeriod().getStartTime())
                startTime = fewsTimeSeriesHeaders.get(i).getViewPeriod().getStartTime();

            if (endTime < fewsTimeSeriesHeaders.get(i).getViewPeriod().getEndTime())
                endTime = fewsTimeSeriesHeaders.get(i).getViewPeriod().getEndTime();
        }

        return new Period(startTime, endTime);
    }

    void startLoadingData()
    {
        final Runnable runnable = () ->
        {
            // The new model is filled on the loading thread and only handed to the list inside the
            // Swing calls below.
            final DefaultListModel listModel = new DefaultListModel();
            try
            {
                final Set<Integer> availableYears = externalDataSource.getAvailableYears(fewsTimeSeriesHeaders, getPeriod());

                if (availableYears.isEmpty())
                    listModel.addElement(MESSAGES.getString("HistoricalAnalysisDialog.noDataAvailable"));
                else
                    listModel.addAll(availableYears);

                // invokeAndWait blocks the loading thread until the list shows the years and the
                // preselection is applied.
                SwingUtils.invokeAndWait(() ->
                {
                    selectionList.setModel(listModel);
                    int count = 0;
                    // Sized to the number of available years, which is the most matches possible.
                    // With the "no data" message there are no years, the array has length 0, and
                    // nothing is selected. For example, years 2018, 2019 and 2020 with 2019 chosen
                    // earlier give indices [1].
                    int[] selectedIndices = new int[availableYears.size()];

                    for (int i = 0; i < listModel.size(); i++)
                    {
                        if (selectedYears.contains(listModel.getElementAt(i)))
                        {
                            selectedIndices[count] = i;
                            count++;
                        }
                    }
                    final int[] correctedArray = new int[count];
                    IntArrayUtils.arraycopy(selectedIndices, 0, correctedArray, 0, count);
                    selectionList.setSelectedIndices(correctedArray);
                });
            }
            catch (Exception all)
            {
                log.error("An error occurred when searching for data in the archive", all);
                // On any failure the list shows a single failure message in place of the loading
                // text.
                listModel.addElement(MESSAGES.getString("HistoricalAnalysisDialog.dataLoadingFailed"));
                SwingUtilities.invokeLater(() -> selectionList.setModel(listModel));
            }
        };

        loadDataThread = new Thread(runnable);
        loadDataThread.start();
    }

    @Override
    public void dispose()
    {
        super.dispose();
        // After the window is disposed, the loading thread is passed to ThreadUtils.stop.
        ThreadUtils.stop(loadDataThread);
    }
}
