package nl.ixvodex.fews.system.plugin.errormodel.fixedOrderMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.fews.castor.FixedOderMethodComplexType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.errormodel.AbstractErrorModel;
import nl.ixvodex.fews.system.plugin.errormodel.Utils;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DoubleArrayUtils;

import org.apache.log4j.Logger;

public class FixedOrderErrorModel extends AbstractErrorModel
{
    private static final Logger log = Logger.getLogger(FixedOrderErrorModel.class);

    private FixedOderMethodComplexType configuration;

//--------------------START ToolBox DA parameters--------------------
    private final String TEMPDIR = "temp";
    /** Name of the logfile*/
    private final String LOGFILE = "DAFews.err";
    
    
//--------------------END ToolBox DA parameters--------------------
    /**
     * Create an error model based on a fixed order ARMA noise model.
     *
     * @param configuration   Configuration of this error model.
     * @param taskRunDescriptor Descriptor of the current task run.
     */
    public FixedOrderErrorModel(FixedOderMethodComplexType configuration, TaskRunDescriptor taskRunDescriptor )
    {
        // Check arguments
        if (configuration == null)
            throw new NullPointerException("Argument configuration missing");
        if (taskRunDescriptor == null)
            throw new NullPointerException("Argument taskRunDescriptor missing");

        // Set members
        this.configuration = configuration;
        this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * Run the error model, filling gaps in the observations before the run over the main sequence
     *
     * @param observed      Array of observed values (with missing values)
     * @param simulation    Array of simulated values
     */
    @Override
    public void runErrorModel (double[] observed, double[] simulation) throws WorkflowPluginException {
        //Filling missing values for run with missing values at beginning of simulation
        int offset=0;
        // Leading NaNs are skipped so that gap filling starts at the first real observation; the
        // length check keeps an empty array from being indexed.
        if(observed.length>0 && Double.isNaN(observed[0]))
            offset=DoubleArrayUtils.indexOfNonNaN(observed);
        if(offset == -1)
        {
            // No observations at all: every position takes the simulation value.
            updated = simulation.clone();
            return;
        }

        //Running error model for all missing sequences
        int gapIndex = DoubleArrayUtils.indexOfNaN(observed, offset, observed.length-offset);
        // Because leading NaNs are skipped, a gap can never begin at the search start. A result of
        // zero or below means no gap remains.
        while(gapIndex>0)
        {
            //find end of NaN sequence
            int endIndex = DoubleArrayUtils.indexOfNonNaN(observed, gapIndex, observed.length-gapIndex);
            if(endIndex == -1)
                endIndex = observed.length;
            //Run before gap
            double[] observedSubSeries = Utils.subArray(observed, offset, gapIndex);
            double[] simulatedSubSeries = Utils.subArray(simulation, offset, endIndex);

            singleRun(observedSubSeries, simulatedSubSeries);

            //Copy results to gap in original
            double[] updatedGapArray = Utils.subArray(updated, gapIndex-offset, endIndex-offset);
            // If the gap start was not filled, it would stay NaN and the next search would
            // find it again forever, so this throws instead.
            if(!Double.isNaN(updatedGapArray[0]))
                System.arraycopy( updatedGapArray, 0, observed, gapIndex, updatedGapArray.length );
            else
                throw new WorkflowPluginException("Error filling gap values. Updated value at gap start missing");

            // Filled values are written into observed, so later gaps and the main run treat them
            // as observations.
            gapIndex = DoubleArrayUtils.indexOfNaN(observed, gapIndex, observed.length-gapIndex);
        }

        //Run main sequence
        double[] observedSubSeries = Utils.subArray(observed, offset);
        double[] simulatedSubSeries = Utils.subArray(simulation, offset);

        singleRun(observedSubSeries, simulatedSubSeries);

        //Adding missing values at beginning
        if(offset>0)
        {
            // Restores the full input length. The leading positions had no observations, so they
            // take the simulation values.
            double[] updatedWithHist = new double[offset+updated.length];
            //Copy updated
            System.arraycopy(updated, 0, updatedWithHist, offset, updated.length);
            //Filling missing values at start with simulated values
            System.arraycopy(simulation, 0, updatedWithHist, 0, offset);

            updated = updatedWithHist;
        }
    }


    /**
     * Always replaces updated with an array as long as simulation: innovations on success,
     * otherwise a copy of simulation.
     */
    private void singleRun(double[] observed, double[] simulation) throws WorkflowPluginException{

        if(simulation == null)
            throw new NullPointerException("Argument simulation missing");
        if(observed == null)
            throw new NullPointerException("Argument observed missing");

        //Setting up parameters for daRun
        double[][] simulated = new double[1][simulation.length];
        double[][] forcast = new double[1][simulation.length];
        double[][] measurements = new double[1][simulation.length];
        //Fill measurement array with NaNs and fill start with data
        Arrays.fill(measurements[0], Double.NaN);
        // Measurements beyond the observed length stay NaN. Only the first seriesLength positions
        // carry data.
        int seriesLength = (observed.length> measurements[0].length) ? measurements[0].length : observed.length;
        System.arraycopy(observed, 0, measurements[0], 0, seriesLength);

        double[][] innovations = new double[1][simulation.length];
        Arrays.fill(innovations[0], Double.NaN);
        //copy simulated after nulling forecasted array
        System.arraycopy(simulation, 0, simulated[0], 0, simulation.length);
        Arrays.fill(forcast[0], Double.NaN);
        // seriesLength is passed as the update interval and the full simulation length as the
        // forecast interval.
        double[] parameters = getParameters(configuration, seriesLength, simulation.length);

        File tempDir = new File(App.getDir(), TEMPDIR);
        File logFile = new File(tempDir, LOGFILE);

        if(log.isDebugEnabled())
            log.debug("Running ARMA fixed order error model");
        int ret = DALib.daRun(seriesLength, forcast, simulated, measurements, innovations, parameters,
                Double.NaN, Double.NaN, "DAFews",3, logFile, tempDir);

        
        updated = new double[simulation.length];
        // A nonzero return code is treated as failure. The model falls back to the raw simulation
        // and the toolbox log is reported.
        if(ret == 0)
        {
            System.arraycopy(innovations[0], 0, updated, 0, updated.length);
        }
        else
        {
            System.arraycopy(simulation, 0, updated, 0, updated.length);
            if(log.isDebugEnabled())
                log.debug("Error occured during running of Error Model.");
            readwriteError(logFile);
        }
    }

    /**
     * In case of an error write the error to log
     * @param logFile       Toolbox DA logfile
     */
    private void readwriteError(File logFile) {
        // Lines are joined without separators and read errors are ignored. The text only appears
        // when debug logging is on.
        if( logFile.exists() && logFile.canRead() ) {
            StringBuffer sb= new StringBuffer();
            BufferedReader in = null;
            try {
                String str;
                in = new BufferedReader(new FileReader(logFile));
                while ((str = in.readLine()) != null)
                {
                    sb.append(str);
                }                
            } catch (FileNotFoundException e) {
                // ignored
            } catch (IOException e) {
                // ignored
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
            if(log.isDebugEnabled())
                log.debug(sb);
        }
    }
    /**
     * Get the parameters fo DA model
     * @param fixedOrderMethod  Configuration of this error model
     * @param updateInterval    Last timeIndex of observations
     * @param forcastInterval   Last timeIndex of simulation
     * @return double[] with parameters
     */
    private double[] getParameters( FixedOderMethodComplexType fixedOrderMethod, int updateInterval, int forcastInterval )
    {
        // The layout is positional. For example, 48 observed values, 72 simulated values, AR order
        // 2 and MA order 1 give {type, 48, 72, 2, 1, 0}.
        double parmeters[] = new double[ 6 ];
        parmeters[ 0 ] = fixedOrderMethod.getCorrectionModel().getType();    // correctionType
        parmeters[ 1 ] = updateInterval;    // updateInterval
        parmeters[ 2 ] = forcastInterval;  // forcast interval (index to stop using forecasted values)
        parmeters[ 3 ] = toDouble(fixedOrderMethod.getOrder_ar());    // armaCoefs(1) ; AR order
        parmeters[ 4 ] = toDouble(fixedOrderMethod.getOrder_ma());    // armaCoefs(2) ; MA order
        parmeters[ 5 ] = 0.0; // updateCount;

        return parmeters;
    }

    /**
     * The castor configuration holds the orders as text; an absent one counts as 0, as an unset
     * castor number does.
     */
    private static double toDouble(String text)
    {
        return text == null ? 0 : Double.parseDouble(text.trim());
    }
}
