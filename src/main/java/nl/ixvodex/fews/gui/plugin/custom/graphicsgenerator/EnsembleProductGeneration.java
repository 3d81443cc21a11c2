/*
 * Swing explorer plugin that shows time series in a chart and loads them when the Calculate button
 * is pressed. The constructor lays out the chart in the centre and the button bar at the bottom.
 * It then builds an XFire client proxy for the PI web service from the hostName and portNumber
 * global properties. Calculate reads PI time series XML from a local file, asks the service for
 * the time zone of the "example" entry, parses the text with that zone as default and hands the
 * resulting arrays to the chart. The alive flag only records whether run was called after the last
 * dispose.
 */
package nl.ixvodex.fews.gui.plugin.custom.graphicsgenerator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.explorer.FewsExplorerPlugin;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.pi.FewsPiService;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.SimpleTimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class EnsembleProductGeneration extends JPanel implements FewsExplorerPlugin
{
    private static final Logger log = Logger.getLogger(EnsembleProductGeneration.class);
    
    private TimeSeriesChartBean timeSeriesChartBean = null;
    private TimeSeriesArrays loadedArrays = null;
    private boolean alive;
    private FewsPiService fewsPiService = null;

    public EnsembleProductGeneration()
    {
        setLayout(new BorderLayout());
        createChartPanel();
        createButtonPanel();

        String portNumber = GlobalProperties.get("portNumber");
        String hostName = GlobalProperties.get("hostName");

        String serverInfo = "http://" + hostName + ':' + portNumber + "/FewsPiService";

        // Stays null when the endpoint string is not a valid URL or the proxy does not implement
        // FewsPiService; calculate checks for this before calling the service.
        fewsPiService = getWebServiceProxy(serverInfo);
    }

    @SuppressWarnings("unchecked")
    private FewsPiService getWebServiceProxy(String serviceIdent)
    {
        ObjectServiceFactory serviceFactory = new ObjectServiceFactory();
        Service service = serviceFactory.create(FewsPiService.class);

        XFireProxyFactory proxyFactory = new XFireProxyFactory();
        try
        {
            Object proxy = proxyFactory.create(service, serviceIdent);

            if (proxy != null && proxy instanceof FewsPiService)
                return (FewsPiService)proxy;
            else
                return null;
        }
        catch (MalformedURLException e)
        {
            return null;
        }
    }

    private void createChartPanel()
    {
        timeSeriesChartBean = new TimeSeriesChartBean("local datum", "global datum");

        timeSeriesChartBean.addListener(
            new DefaultTimeSeriesChartBeanListener()
            {
                // Sorts each array into one of two plots. Arrays without an ensemble id, or those
                // in the main-only ensemble, go to "Output"; all other ensemble arrays go to
                // "Input". The null check must come first because the second test calls equals on
                // the id.
                public Object getPlotKey(TimeSeriesArray array)
                {
                    if (array.getHeader().getEnsembleId() == null)
                        return "Output";

                    if (array.getHeader().getEnsembleId().equals(Ensemble.ONLY_MAIN.getEnsembleId()))
                        return "Output";
                        
                    return "Input";
                }

                // Only member 0 of an ensemble array is captioned "input"; other members and
                // arrays without an ensemble id get an empty caption.
                public String getSeriesCaption(TimeSeriesArray array)
                {
                    if (array.getHeader().getEnsembleMemberIndex() > 0)
                        return "";

                    return (array.getHeader().getEnsembleId() != null && array.getHeader().getEnsembleMemberIndex()
                        == 0) ? "input" : "";
                }
            });

        add(timeSeriesChartBean, BorderLayout.CENTER);
    }

    private void createButtonPanel()
    {
        JButton calculateButton = new JButton("Calculate");

        calculateButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                calculate();
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(calculateButton);

        add(buttonPanel, BorderLayout.SOUTH);
    }

    private String retrieveData(String id)
    {
        Date startDate = new Date(Long.MIN_VALUE);
        Date endDate = DateUtils.getDate(2008, 12, 30);
        Date to = DateUtils.getDate(2008, 12, 12);
        
        return fewsPiService.getTimeSeries("example", id, null, startDate, to, endDate, null, null, null, -1, true);
    }

    private void calculate()
    {
        File file = new File("C:\\test.xml");
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        DataInputStream dis = null;

        StringBuffer stringBuffer = new StringBuffer();

        try
        {
            fis = new FileInputStream(file);

            // Here BufferedInputStream is added for fast reading.
            bis = new BufferedInputStream(fis);

            dis = new DataInputStream(bis);

            // read lines as long as bytes are available
            while (dis.available() != 0)
            {
                stringBuffer.append(dis.readLine());
            }

            // dispose all the resources after using them.
            fis.close();
            bis.close();
            dis.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        System.out.println(stringBuffer.toString());

        // This check comes after the file is read, so without a proxy the contents are still
        // printed but nothing is parsed or shown.
        if (fewsPiService == null)
        {
            log.error("FewsPiService proxy is not available");
            return;
        }

        // TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so an unknown
        // zone id from the service yields GMT as the default zone.
        TimeZone timeZone = TimeZone.getTimeZone(fewsPiService.getTimeZoneId("example"));

        SimpleTimeSeriesContentHandler timeSeriesContentHandler = new SimpleTimeSeriesContentHandler();
        timeSeriesContentHandler.setDefaultTimeZone(timeZone);

        PiTimeSeriesParser piTimeSeriesParser = new PiTimeSeriesParser();

        try
        {
            // A parse failure is rethrown unchecked, so the chart keeps its previous content.
            TextUtils.parse(stringBuffer.toString(), "series", piTimeSeriesParser, timeSeriesContentHandler);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }

        loadedArrays = timeSeriesContentHandler.getTimeSeriesArrays();
        // Replaces the chart contents with the newly parsed arrays; loadedArrays keeps a reference
        // to the same set.
        timeSeriesChartBean.init(loadedArrays);
    }

    private TimeSeriesArrays createTimeSeriesArrayFromXml(String series) throws IOException
    {
        TimeZone timeZone = TimeZone.getTimeZone(fewsPiService.getTimeZoneId("example"));

        SimpleTimeSeriesContentHandler timeSeriesContentHandler = new SimpleTimeSeriesContentHandler();
        timeSeriesContentHandler.setDefaultTimeZone(timeZone);

        PiTimeSeriesParser piTimeSeriesParser = new PiTimeSeriesParser();

        TextUtils.parse(series, "serie2", piTimeSeriesParser, timeSeriesContentHandler);

        return timeSeriesContentHandler.getTimeSeriesArrays();
    }

    /**
     * Only marks the plugin alive. The environment and the argument are not used, and the panel is
     * already built in the constructor.
     */
    public void run(FewsEnvironment fewsEnvironment, String arg)
    {
        alive = true;
    }

    public boolean isAlive()
    {
        return alive;
    }

    public void toFront()
    {
    }

    /**
     * Clears the alive flag; the service proxy and the chart are kept.
     */
    public void dispose()
    {
        alive = false;
    }
}
