/*
 * Holds a Swing panel that lets a user adjust the volume, shape and lag of a transfer model with
 * sliders and compare the original and modified impulse responses in a chart. Model parameters are
 * read as strings through getParameter and written back through addParameter. Each released slider
 * recomputes modified a/b parameters via PrtfTuneUtilities, validates the shape, redraws the chart
 * and rebuilds the parameter listing. The modified values live in last_a_pars, last_b_pars and the
 * "modified" labels until Apply stores them in the model. A 100 ms timer moves the shape slider
 * back after a shape is rejected.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.gui.plugin.prtf.chart.PrtfChartBean;
import nl.ixvodex.fews.util.display.DisplayOptions;
import nl.ixvodex.fews.util.language.Messages;

import static nl.ixvodex.util.TextUtils.parseFloat;

/**
 *
 * Dialog/panel used to enter manual adjustments for the tunable parameters
 */
public class ModelTunePanel extends JPanel {

    /**
     * Region codes compared against the region field; the constructor maps "northwest" to NW and
     * "southwest" to SW.
     */
    private static int NW = 0;
    private static int SW = 1;
    private final PrtfDialog parent;
    private static Messages messages = PrtfMessages.getLanguage();

    private JLabel lblStartVolume;
    private JLabel lblStartShape;
    private JLabel lblStartLag;
    private JLabel lblModifiedVolume;
    private JLabel lblModifiedShape;
    private JLabel lblModifiedLag;
    private JPanel pnlPars;
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();
    private JSlider slVolume;
    private JSlider slShape;
    private JSlider slLag;
    private PrtfChartBean chartBean;
    /**
     * Replaced with fresh arrays on every chart update, reset to the model's current a/b values
     * when a shape is rejected, and written to the model by cmdApply; the original-parameter
     * getters also overwrite them when no originals are stored yet.
     */
    private float[] last_a_pars = new float[0]; //can be either the original parameter sets or the last modified parameter sets
    private float[] last_b_pars = new float[0];
    private PrtfModel model;
    private JButton cmdApply;
    /**
     * Selects the slider ranges, the shape scaling and the parameter update routine; it defaults
     * to NW and the constructor always sets it or throws.
     */
    private int region = NW;
    /**
     * Runs for the panel's lifetime until dispose stops it.
     */
    private Timer refreshTimer;
    /**
     * Set by the slider handler when a chart update fails and cleared by the timer after it moves
     * the shape slider; the two sides communicate only through this flag.
     */
    private volatile boolean shapeReset;


    /**
     * Rejects a null parent or region id, and any region id other than "southwest" or "northwest",
     * with IllegalArgumentException. It then builds the components and starts the shape-reset
     * timer, so dispose must be called to stop that timer.
     */
    public ModelTunePanel(PrtfDialog parent, String regionId, DisplayOptions displayOptions) {
        if (parent == null) {
            throw new IllegalArgumentException("Argument 'parent' missing");
        }
        if (regionId == null) {
            throw new IllegalArgumentException("Argument 'regionId' missing");
        }
        this.parent = parent;
        if(regionId.equals("southwest")){
            region =SW;
        } else if (regionId.equals("northwest")){
            region =NW;
            // Only the NW region gets a fixed three-decimal format, matching its shape values,
            // which are slider positions divided by 100.
            numberFormat.setMaximumFractionDigits(3);
            numberFormat.setMinimumFractionDigits(3);
        } else {
            throw new IllegalArgumentException("Unknow region : " + regionId);
        }
        init(displayOptions);
        // The timer polls every 100 ms and acts only when shapeReset is set; it restores the shape
        // slider from the label that updateChartBean corrected.
        refreshTimer = new Timer(100, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!shapeReset) {
                    return;
                }
                updateShapeSlider();
                shapeReset = false;
            }
        });
        refreshTimer.start();
    }

    /**
     * Lays out the start-values panel and the slider panel on the left, the chart in the centre
     * and the parameter listing on the right. The listing stays empty until updateParameterPanel
     * fills it.
     */
    private void init(DisplayOptions displayOptions) {

        setLayout(new BorderLayout());

        JPanel pnlLeft = new JPanel(new BorderLayout());
        chartBean = new PrtfChartBean(displayOptions);
        pnlPars = new JPanel();
        add(pnlLeft, BorderLayout.WEST);
        add(chartBean, BorderLayout.CENTER);
        add(pnlPars, BorderLayout.EAST);

        JPanel pnlStart = new JPanel();
        pnlStart.setBorder(new TitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        messages.getString("ModelTunePanel.startingTitle")));
        // Three rows, one per parameter, each pairing a caption with the stored starting value.
        pnlStart.setLayout(new GridLayout(3, 1));
        //start
        JLabel lblVolume = new JLabel(messages.getString("ModelTunePanel.volume"));
        lblStartVolume = new JLabel();
        JPanel pnlStartVolume = new JPanel(new GridLayout(1, 2));
        pnlStartVolume.add(lblVolume);
        pnlStartVolume.add(lblStartVolume);

        JLabel lblShape = new JLabel(messages.getString("ModelTunePanel.shape"));
        lblStartShape = new JLabel();
        JPanel pnlStartShape = new JPanel(new GridLayout(1, 2));
        pnlStartShape.add(lblShape);
        pnlStartShape.add(lblStartShape);

        JLabel lblLag = new JLabel(messages.getString("ModelTunePanel.lag"));
        lblStartLag = new JLabel();
        JPanel pnlStartLag = new JPanel(new GridLayout(1, 2));
        pnlStartLag.add(lblLag);
        pnlStartLag.add(lblStartLag);

        pnlStart.add(pnlStartVolume);
        pnlStart.add(pnlStartShape);
        pnlStart.add(pnlStartLag);
        //end start

        JPanel pnlModified = new JPanel();
        pnlModified.setBorder(new TitledBorder(
                        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                        messages.getString("ModelTunePanel.modifiedTitle")));
        // The fourteen rows are the three slider and label pairs (six rows), seven empty labels
        // used as spacing, and the button row.
        pnlModified.setLayout(new GridLayout(14, 1));

        //volume
        if(region==NW)
            slVolume = new JSlider(JSlider.HORIZONTAL, -200, 200, 0);
        else if(region==SW)
            slVolume = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);
        // All three slider listeners route to slider_actionPerformed with a fixed id, and that
        // method picks the label to update from the id.
        slVolume.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                slider_actionPerformed(slVolume, "volume");
            }
        });
        // With range -200 to 200 (NW) this gives major ticks at -200, -100, 0, 100 and 200.
        slVolume.setMajorTickSpacing(100);
        slVolume.setMinorTickSpacing(10);
        slVolume.setPaintTicks(true);
        slVolume.setPaintLabels(false);
        // The slider already starts at 0, so this call changes nothing.
        slVolume.setValue(0);
        JLabel lblVolume2 = new JLabel(messages.getString("ModelTunePanel.volume"));
        lblModifiedVolume = new JLabel();
        JPanel pnlModifiedVolume = new JPanel(new GridLayout(1, 2));
        pnlModifiedVolume.add(lblVolume2);
        pnlModifiedVolume.add(lblModifiedVolume);

        //shape
        slShape = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
        slShape.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                slider_actionPerformed(slShape, "shape");
            }
        });
        slShape.setMajorTickSpacing(50);
        slShape.setMinorTickSpacing(5);
        slShape.setPaintTicks(true);
        slShape.setPaintLabels(false);
        slShape.setValue(0);
        JLabel lblShape2 = new JLabel(messages.getString("ModelTunePanel.shape"));
        lblModifiedShape = new JLabel();
        JPanel pnlModifiedShape = new JPanel(new GridLayout(1, 2));
        pnlModifiedShape.add(lblShape2);
        pnlModifiedShape.add(lblModifiedShape);

        //lag
        slLag = new JSlider(JSlider.HORIZONTAL, -10, 10, 0);
        slLag.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                slider_actionPerformed(slLag, "lag");
            }
        });
        slLag.setMajorTickSpacing(5);
        slLag.setMinorTickSpacing(1);
        slLag.setPaintTicks(true);
        slLag.setPaintLabels(false);
        slLag.setValue(0);
        JLabel lblLag2 = new JLabel(messages.getString("ModelTunePanel.lag"));
        lblModifiedLag = new JLabel();
        JPanel pnlModifiedLag = new JPanel(new GridLayout(1, 2));
        pnlModifiedLag.add(lblLag2);
        pnlModifiedLag.add(lblModifiedLag);

        // Apply can be disabled through setEditable; Restore is always enabled.
        cmdApply = new JButton(messages.getString("ModelTunePanel.apply"));
        cmdApply.setMnemonic(messages.getMnemonic("ModelTunePanel.apply"));
        cmdApply.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cmdApply_actionPerformed();
            }
        });
        JButton cmdRestore = new JButton(messages.getString("ModelTunePanel.restore"));
        cmdRestore.setMnemonic(messages.getMnemonic("ModelTunePanel.restore"));
        cmdRestore.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cmdRestore_actionPerformed();
            }
        });
        JPanel pnlButton = new JPanel(new FlowLayout(FlowLayout.LEFT));
        pnlButton.add(cmdApply);
        pnlButton.add(cmdRestore);

        pnlModified.add(slVolume);
        pnlModified.add(pnlModifiedVolume);
        pnlModified.add(slShape);
        pnlModified.add(pnlModifiedShape);
        pnlModified.add(slLag);
        pnlModified.add(pnlModifiedLag);
        // Spacer cells that keep the button row at the bottom of the fourteen-row grid.
        pnlModified.add(new JLabel());
        pnlModified.add(new JLabel());
        pnlModified.add(new JLabel());
        pnlModified.add(new JLabel());
        pnlModified.add(new JLabel());
        pnlModified.add(new JLabel());
        pnlModified.add(new JLabel());
        pnlModified.add(pnlButton);

        pnlLeft.add(pnlStart, BorderLayout.NORTH);
        pnlLeft.add(pnlModified, BorderLayout.CENTER);
    }

    /**
     * Parses the corrected shape label and scales it by 100, truncating to int. For example, a
     * label of -0.273 gives a slider value of -27. Changing the value fires the slider's change
     * listener again.
     */
    private void updateShapeSlider() {
        slShape.setValue((int)(parseFloat(lblModifiedShape.getText())*100));
    }

    /**
     * The model must be stored first, because every helper resolves the model through
     * getCurrentModel. Restore then loads the stored tuning values into the labels and sliders,
     * and the chart and listing are rebuilt from them.
     */
    public void initialize(PrtfModel model) {
        this.model = model;
        cmdRestore_actionPerformed();
        initializeChartBean();
        updateChartBean();
        updateParameterPanel();
    }

    /**
     * Controls only the Apply button, so an uneditable panel can still be tuned and previewed but
     * cannot write to the model.
     */
    public void setEditable(boolean editable) {
        cmdApply.setEnabled(editable);
    }

    /**
     * Plots the impulse response of the original parameters, shifted by the current lag slider
     * value. It does nothing when no model is available.
     */
    private void initializeChartBean() {
        PrtfModel currentModel = getCurrentModel();
        if (currentModel == null) {
            return;
        }

        float[] original_a_pars = getOriginal_A_Pars(currentModel);
        float[] original_b_pars = getOriginal_B_Pars(currentModel);
        float[] originals = PrtfTuneUtilities.impulseResponse(original_a_pars, original_b_pars);

        float lag = (float) slLag.getValue();
        // A positive lag prepends zeros. For example, with lag 2 and a response of length 5, the
        // new array has length 7 and values at indices 2 to 6.
        if(lag>0){
            float[] mod2 = new float [(int)(lag+originals.length)];
            System.arraycopy(originals,0,mod2,(int)lag,originals.length);
            chartBean.setValues("original", mod2);
        }else if(lag<0){
            float[] mod2 =  null;
            // A negative lag drops the first -lag samples; lag -2 on length 5 keeps samples 2 to
            // 4. If -lag is at least the length, the "original" series is left unchanged.
            if(-lag<originals.length){
                mod2 = new float [(int)(lag+originals.length)];
                System.arraycopy(originals,-(int)lag,mod2,0,mod2.length);
                chartBean.setValues("original", mod2);
            }
        } else
            chartBean.setValues("original", originals);
        // Rebuild runs even when the negative-lag branch set no values.
        chartBean.rebuild();
    }

    /**
     * Recomputes the modified parameters from the current a/b values and the slider settings, and
     * redraws the "modified" series. It returns false when there is no model or location, when the
     * shape is rejected, or when a negative lag is at least the response length; callers use false
     * to trigger the shape reset.
     */
    private boolean updateChartBean() {
        PrtfModel currentModel = getCurrentModel();
        if (currentModel == null) {
            return false;
        }
        float[] a_pars = getA_Pars(currentModel);
        float[] b_pars = getB_Pars(currentModel);
        float lag = (float) slLag.getValue();

        PrtfLocation currentLocation = getCurrentLocation();
        // A missing location aborts before last_a_pars and last_b_pars are replaced.
        if(currentLocation==null)
            return false;

        float shape=0;
        float fTimeToPeak = getTimeToPeak();
        // The arrays are freshly sized to the current parameter counts and are passed to the
        // update routines to be filled.
        last_a_pars = new float[a_pars.length];
        last_b_pars = new float[b_pars.length];

        if(region==NW){
            // Slider positions are scaled by 1/100; for example, volume slider 150 becomes 1.5 and
            // shape slider -25 becomes -0.25.
            float volume = (float)slVolume.getValue()/100;
            shape = (float)slShape.getValue()/100;
            PrtfTuneUtilities.updateParametersNW(fTimeToPeak,b_pars, volume,shape,last_a_pars,last_b_pars);
        }else if (region==SW){
            float volume = (float)slVolume.getValue()/100;
            shape = (float)slShape.getValue()/100;
            // A missing catchment area leaves area at 0 for the ratio calculation.
            String parameter = (String)currentLocation.getParameter("catchmentarea");
            float area =0;
            if(parameter!=null)
                area = parseFloat(parameter);
            float ratioAB = PrtfTuneUtilities.ratioAB(area,a_pars, b_pars);
            PrtfTuneUtilities.updateParametersSW(fTimeToPeak,b_pars, volume, shape,last_a_pars,last_b_pars,ratioAB);
        }
        // checkShape returns -1 for an accepted shape, otherwise the clamped value, which is
        // stored back into shape for the label below.
        if((shape = checkShape(fTimeToPeak,shape,last_b_pars))==-1){
            float[] modified = PrtfTuneUtilities.impulseResponse(last_a_pars, last_b_pars);
            if(lag>0){
                float[] mod2 = new float [(int)(lag+modified.length)];
                System.arraycopy(modified,0,mod2,(int)lag,modified.length);
                chartBean.setValues("modified", mod2);
            }else if(lag<0){
                float[] mod2 =  null;
                // A shift that would drop every sample returns false without touching the chart.
                if(-lag<modified.length){
                    mod2 = new float [(int)(lag+modified.length)];
                    System.arraycopy(modified,-(int)lag,mod2,0,mod2.length);
                    chartBean.setValues("modified", mod2);
                } else
                    return false;
            }else
                chartBean.setValues("modified", modified);
            chartBean.rebuild();
        }else{
            // On rejection the modified arrays point at the model's current a/b arrays, and the
            // shape label shows the clamped bound so the timer can move the slider to it.
            last_a_pars =a_pars;
            last_b_pars=b_pars;
            lblModifiedShape.setText(numberFormat.format(shape));
            return false;
        }
        return true;
    }

    /**
     *
     * @return -1 if shape is valid, otherwise the corrected shape is returned
     */
    private float checkShape(float timeToPeak, float shape, float[] b_pars) {

        //check if b-array has negatives
        boolean negatives = false;
        // Only the presence of a negative modified b value matters; the scan stops at the first
        // one.
        for(int i =0; i< b_pars.length; i++){
            if(b_pars[i]<0){
                negatives = true;
                break;
            }
        }

        // Only a lower bound is enforced. For example, with a time to peak of 33 and no negatives
        // the bound is -3, so a shape of -3.5 returns -3; with negatives the bound is -1.1.
        if(negatives){
            //if has negatives -> shape may not be lower than -timetopeak/30
            if(shape<-timeToPeak/30){
                return -timeToPeak/30;
            }
        }else{
            //if has only positives -> shape may not be lower than -timetopeak/11
            if(shape <-timeToPeak/11){
                return -timeToPeak/11;
            }
        }
        return -1;
    }

    /**
     * Reads b_1 to b_4 as floats, limited by "numb", which defaults to 4 and is parsed with
     * Integer.parseInt. Indices past 3 yield null, so the result has at most four entries.
     */
    private float[] getB_Pars(PrtfModel currentModel) {
        String nrB = (String) currentModel.getParameter("numb");
        int iB = 4;
        if (nrB != null) {
            iB = Integer.parseInt(nrB);
        }
        ArrayList b_list = new ArrayList();
        for (int i = 0; i < iB; i++) {
            String b;
            switch (i) {
                case 0:
                    b = (String) currentModel.getParameter("b_1");
                    break;
                case 1:
                    b = (String) currentModel.getParameter("b_2");
                    break;
                case 2:
                    b = (String) currentModel.getParameter("b_3");
                    break;
                case 3:
                    b = (String) currentModel.getParameter("b_4");
                    break;
                default:
                    b = null;
            }
            // The first missing key ends the list. For example, numb = 3 with b_2 absent returns
            // only b_1.
            if (b == null) {
                break;
            }
            b_list.add(b);
        }
        float[] b_pars = new float[b_list.size()];

        for (int i = 0; i < b_pars.length; i++) {
            b_pars[i] = parseFloat((String) b_list.get(i));
        }
        return b_pars;
    }

    /**
     * Same lookup as getB_Pars but on the orig_b_ keys.
     */
    private float[] getOriginal_B_Pars(PrtfModel currentModel) {
        String nrB = (String) currentModel.getParameter("numb");
        int iB = 4;
        if (nrB != null)
            iB = Integer.parseInt(nrB);

        ArrayList b_list = new ArrayList();
        for (int i = 0; i < iB; i++) {
            String b;
            switch (i) {
                case 0:
                    b = (String) currentModel.getParameter("orig_b_1");
                    break;
                case 1:
                    b = (String) currentModel.getParameter("orig_b_2");
                    break;
                case 2:
                    b = (String) currentModel.getParameter("orig_b_3");
                    break;
                case 3:
                    b = (String) currentModel.getParameter("orig_b_4");
                    break;
                default:
                    b = null;
            }
            if (b == null)
                break;

            b_list.add(b);
        }
        float[] b_pars = new float[b_list.size()];
        for (int i = 0; i < b_pars.length; i++) {
            b_pars[i] = parseFloat((String) b_list.get(i));
        }
        // With no originals stored, the current b values become the originals. They are written to
        // the model as orig_b_ entries so later calls find them, and they replace last_b_pars.
        if(b_pars.length == 0){
            last_b_pars = getB_Pars(currentModel);
            setOriginal_B_Pars(currentModel);
            return last_b_pars;
        } else
            return b_pars;
    }

    /**
     * Same lookup as getA_Pars but on the orig_a_ keys, limited by "numa".
     */
    private float[] getOriginal_A_Pars(PrtfModel currentModel) {
        String nrA = (String) currentModel.getParameter("numa");
        int iA = 4;
        if (nrA != null)
            iA = Integer.parseInt(nrA);

        ArrayList a_list = new ArrayList();
        for (int i = 0; i < iA; i++) {
            String a;
            switch (i) {
                case 0:
                    a = (String) currentModel.getParameter("orig_a_1");
                    break;
                case 1:
                    a = (String) currentModel.getParameter("orig_a_2");
                    break;
                case 2:
                    a = (String) currentModel.getParameter("orig_a_3");
                    break;
                case 3:
                    a = (String) currentModel.getParameter("orig_a_4");
                    break;
                default:
                    a = null;
            }
            if (a == null)
               break;

            a_list.add(a);
        }
        float[] a_pars = new float[a_list.size()];
        for (int i = 0; i < a_pars.length; i++) {
            a_pars[i] = parseFloat((String) a_list.get(i));
        }
        // Mirrors the b fallback: the current a values are copied into last_a_pars and stored as
        // orig_a_ entries.
        if(a_pars.length == 0){
            last_a_pars = getA_Pars(currentModel);
           setOriginal_A_Pars(currentModel);
            return last_a_pars;
        } else
            return a_pars;
    }

    /**
     * Reads a_1 to a_4 under the same counting and stop-at-first-missing rules as getB_Pars, using
     * "numa".
     */
    private float[] getA_Pars(PrtfModel currentModel) {
        String nrA = (String) currentModel.getParameter("numa");
        int iA = 4;
        if (nrA != null)
            iA = Integer.parseInt(nrA);

        ArrayList a_list = new ArrayList();
        for (int i = 0; i < iA; i++) {
            String a;
            switch (i) {
                case 0:
                    a = (String) currentModel.getParameter("a_1");
                    break;
                case 1:
                    a = (String) currentModel.getParameter("a_2");
                    break;
                case 2:
                    a = (String) currentModel.getParameter("a_3");
                    break;
                case 3:
                    a = (String) currentModel.getParameter("a_4");
                    break;
                default:
                    a = null;
            }
            if (a == null)
               break;

            a_list.add(a);
        }
        float[] a_pars = new float[a_list.size()];
        for (int i = 0; i < a_pars.length; i++) {
            a_pars[i] = parseFloat((String) a_list.get(i));
        }
        return a_pars;
    }

    /**
     * Loads the stored "tf" volume, shape and lag (each 0 if absent) into both the starting and
     * modified labels and moves the sliders to match. It runs on initialize and from the Restore
     * button.
     */
    private void cmdRestore_actionPerformed() {
        float volume = getVolume();
        float shape = getShape();
        float lag = getLag();

        String sVolume = String.valueOf(volume);
        lblStartVolume.setText(sVolume);
        // A slider change fires slider_actionPerformed synchronously, which redraws the chart and
        // writes the slider's integer value into the label. The explicit setText that follows
        // replaces that text with the float string, for example "5.0" instead of "5".
        slVolume.setValue((int)volume);
        lblModifiedVolume.setText(sVolume);

        String sShape = numberFormat.format(shape);
        lblStartShape.setText(sShape);
        int iShape = 0;
        // The NW slider holds the shape times 100 (0.25 becomes 25), while SW uses the truncated
        // shape itself (2.7 becomes 2).
        if(region==NW)
            iShape = (int) (shape*100);
        else if(region==SW)
            iShape = (int)shape;
        slShape.setValue(iShape);
        lblModifiedShape.setText(sShape);

        String sLag = String.valueOf(lag);
        lblStartLag.setText(sLag);
        slLag.setValue((int)lag);
        lblModifiedLag.setText(sLag);
    }

    /**
     * Commits the modified label texts as the new starting values and as the model's "tf"
     * parameters, then writes last_a_pars and last_b_pars as a_ and b_ entries. It does nothing
     * without a model.
     */
    private void cmdApply_actionPerformed() {
        PrtfModel currentModel = getCurrentModel();
        if (currentModel == null) {
            return;
        }
        String volume = lblModifiedVolume.getText();
        lblStartVolume.setText(volume);
        // The label text is stored as shown, so its format (for example "5.0" or a three-decimal
        // shape) becomes the stored string.
        currentModel.addParameter("tf volume", volume);

        String shape = lblModifiedShape.getText();
        lblStartShape.setText(shape);
        currentModel.addParameter("tf shape", shape);

        String lag = lblModifiedLag.getText();
        lblStartLag.setText(lag);
        currentModel.addParameter("tf lag", lag);

        // The arrays come from the most recent chart update, or from a shape rejection that reset
        // them to the model's current values.
        setA_Pars(currentModel);
        setB_Pars(currentModel);
        // trigger add parameters event
        currentModel.addParameter("showTuneDialog", "appended");
    }

    /**
     * Writes up to the first four entries as a_1 to a_4 using Float.toString; further entries are
     * ignored and a null array writes nothing.
     */
    private void setA_Pars(PrtfModel currentModel) {
        if (last_a_pars == null) {
            return;
        }
        for (int i = 0; i < last_a_pars.length; i++) {
            switch (i) {
                case 0:
                    currentModel.addParameter("a_1", new Float(last_a_pars[i]).toString());
                    break;
                case 1:
                    currentModel.addParameter("a_2", new Float(last_a_pars[i]).toString());
                    break;
                case 2:
                    currentModel.addParameter("a_3", new Float(last_a_pars[i]).toString());
                    break;
                case 3:
                    currentModel.addParameter("a_4", new Float(last_a_pars[i]).toString());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stores the current last_a_pars as orig_a_1 to orig_a_4 under the same four-entry limit; it
     * is used only when no originals exist.
     */
    private void setOriginal_A_Pars(PrtfModel currentModel) {
        if (last_a_pars == null) {
            return;
        }
        for (int i = 0; i < last_a_pars.length; i++) {
            switch (i) {
                case 0:
                    currentModel.addParameter("orig_a_1", new Float(last_a_pars[i]).toString());
                    break;
                case 1:
                    currentModel.addParameter("orig_a_2", new Float(last_a_pars[i]).toString());
                    break;
                case 2:
                    currentModel.addParameter("orig_a_3", new Float(last_a_pars[i]).toString());
                    break;
                case 3:
                    currentModel.addParameter("orig_a_4", new Float(last_a_pars[i]).toString());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counterpart of setA_Pars for b_1 to b_4.
     */
    private void setB_Pars(PrtfModel currentModel) {
        if (last_b_pars == null) {
            return;
        }
        for (int i = 0; i < last_b_pars.length; i++) {
            switch (i) {
                case 0:
                    currentModel.addParameter("b_1", new Float(last_b_pars[i]).toString());
                    break;
                case 1:
                    currentModel.addParameter("b_2", new Float(last_b_pars[i]).toString());
                    break;
                case 2:
                    currentModel.addParameter("b_3", new Float(last_b_pars[i]).toString());
                    break;
                case 3:
                    currentModel.addParameter("b_4", new Float(last_b_pars[i]).toString());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counterpart of setOriginal_A_Pars for orig_b_1 to orig_b_4.
     */
    private void setOriginal_B_Pars(PrtfModel currentModel) {
        if (last_b_pars == null) {
            return;
        }
        for (int i = 0; i < last_b_pars.length; i++) {
            switch (i) {
                case 0:
                    currentModel.addParameter("orig_b_1", new Float(last_b_pars[i]).toString());
                    break;
                case 1:
                    currentModel.addParameter("orig_b_2", new Float(last_b_pars[i]).toString());
                    break;
                case 2:
                    currentModel.addParameter("orig_b_3", new Float(last_b_pars[i]).toString());
                    break;
                case 3:
                    currentModel.addParameter("orig_b_4", new Float(last_b_pars[i]).toString());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handles every slider change: redraws, updates the matching modified label and rebuilds the
     * parameter listing.
     */
    private void slider_actionPerformed(JSlider slider, String sliderId) {
        // Events during a drag are skipped, so the recomputation runs once when the slider is
        // released.
        if (slider.getValueIsAdjusting()) {
            return;
        }
        // The chart update runs before the labels change, so it reads slider values rather than
        // label text.
        boolean update = updateChartBean();
        if (sliderId.equals("volume")) {
            lblModifiedVolume.setText(String.valueOf(slider.getValue()));
        } else if (sliderId.equals("shape")) {
            // Any false result sets the reset flag, not only a rejected shape. The slider is then
            // moved later from the timer rather than inside its own change notification.
            if (update){
                if(region==NW)
                    lblModifiedShape.setText(numberFormat.format((float)slider.getValue()/100));
                else if(region ==SW)
                    lblModifiedShape.setText(numberFormat.format(slider.getValue()));
            }else{
                //shape is invalid, reset it
                shapeReset = true;
            }
        } else if (sliderId.equals("lag")) {
            lblModifiedLag.setText(String.valueOf(slider.getValue()));
        }
        updateParameterPanel();
    }

    /**
     * Rebuilds the right-hand listing of original and modified a/b values, time to peak and lag.
     * Items are numbered from 0, so a0 is the a_1 parameter.
     */
    private void updateParameterPanel() {
        PrtfModel currentModel = getCurrentModel();
        if (currentModel == null) {
            return;
        }
        float time2peak = getTimeToPeak();
        float[] original_a_pars = getOriginal_A_Pars(currentModel);
        float[] original_b_pars = getOriginal_B_Pars(currentModel);
        // The container is cleared and refilled on each call; revalidate and repaint below make
        // the new labels appear.
        pnlPars.removeAll();
        VerticalFlowLayout mgr = new VerticalFlowLayout();
        mgr.setVerticalFill(false);
        pnlPars.setLayout(mgr);
        pnlPars.add(new JLabel(messages.getString("ModelTunePanel.original")));
        for (int i = 0; i < original_a_pars.length; i++) {
            // The original getters above can replace last_a_pars and last_b_pars, so the modified
            // section may show those values.
            pnlPars.add(new JLabel("a" +i+" = "+original_a_pars[i]));
        }
        for (int i = 0; i < original_b_pars.length; i++) {
            pnlPars.add(new JLabel("b" +i+" = "+original_b_pars[i]));
        }
        pnlPars.add(new JLabel("Tp = "+time2peak));
        pnlPars.add(new JLabel("Lag = "+lblStartLag.getText()));
        pnlPars.add(new JLabel());
        pnlPars.add(new JLabel(messages.getString("ModelTunePanel.modified")));
        for (int i = 0; i < last_a_pars.length; i++) {
            pnlPars.add(new JLabel("a" +i+" = "+last_a_pars[i]));
        }
        for (int i = 0; i < last_b_pars.length; i++) {
            pnlPars.add(new JLabel("b" +i+" = "+last_b_pars[i]));
        }
        pnlPars.add(new JLabel("Tp = "+time2peak));
        pnlPars.add(new JLabel("Lag = "+lblModifiedLag.getText()));
        pnlPars.revalidate();
        pnlPars.repaint();
    }

    /**
     * Returns the stored "tf lag" as a float, or 0 when there is no model or the value is absent
     * or empty.
     */
    private float getLag() {
        PrtfModel currentModel = getCurrentModel();
        if (currentModel == null) {
            return 0;
        }
        String parameter = (String) currentModel.getParameter("tf lag");
        if (parameter != null && parameter.length() != 0) {
            return parseFloat(parameter);
        } else {
            return 0;
        }
    }

    /**
     * Same parsing rules for "timetopeak"; a 0 result makes both shape bounds in checkShape equal
     * to 0.
     */
    private float getTimeToPeak(){
        PrtfModel currentModel = getCurrentModel();
        if (currentModel == null) {
            return 0;
        }
        String parameter = (String) currentModel.getParameter("timetopeak");
        if (parameter != null && parameter.length() != 0) {
            return parseFloat(parameter);
        } else {
            return 0;
        }
    }

    /**
     * Same parsing rules for "tf shape".
     */
    private float getShape() {
        PrtfModel currentModel = getCurrentModel();
        if (currentModel == null) {
            return 0;
        }
        String parameter = (String) currentModel.getParameter("tf shape");
        if (parameter != null && parameter.length() != 0) {
            return parseFloat(parameter);
        } else {
            return 0;
        }
    }

    /**
     * Same parsing rules for "tf volume".
     */
    private float getVolume() {
        PrtfModel currentModel = getCurrentModel();
        if (currentModel == null) {
            return 0;
        }
        String parameter = (String) currentModel.getParameter("tf volume");
        if (parameter != null && parameter.length() != 0) {
            return parseFloat(parameter);
        } else {
            return 0f;
        }
    }

    /**
     * An explicitly initialized model takes priority; otherwise the model selected in the parent's
     * "selectionTab" is used, or null if that tab is not a PrtfMainPanel.
     */
    public PrtfModel getCurrentModel() {
        if(model!=null)
            return model;
        Component tab = parent.getTab("selectionTab");
        if(tab instanceof PrtfMainPanel){
            PrtfMainPanel selectionTab = (PrtfMainPanel) tab;
            return selectionTab.getCurrentModel();
        } else
            return null;
    }

    /**
     * Always asks the selection tab and ignores any initialized model.
     */
    public String getCurrentGroupId() {
        Component tab = parent.getTab("selectionTab");
        if(tab instanceof PrtfMainPanel){
            PrtfMainPanel selectionTab = (PrtfMainPanel) tab;
            return selectionTab.getCurrentGroupId();
        } else
            return null;
    }

    /**
     * Always asks the selection tab; a null result makes updateChartBean return false.
     */
    public PrtfLocation getCurrentLocation() {
        Component tab = parent.getTab("selectionTab");
        if(tab instanceof PrtfMainPanel){
            PrtfMainPanel selectionTab = (PrtfMainPanel) tab;
            return selectionTab.getCurrentLocation();
        }
        return null;
    }

    /**
     * Stops the 100 ms refresh timer started in the constructor, which otherwise keeps firing.
     */
    public void dispose() {
        refreshTimer.stop();
    }
}
