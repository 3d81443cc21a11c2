package nl.ixvodex.fews.gui.plugin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicOptionPaneUI;
import javax.swing.plaf.metal.MetalLookAndFeel;

import nl.ixvodex.fews.gui.Messages;
import nl.ixvodex.fews.util.swing.KeyStrokes;
import nl.ixvodex.util.App;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.swing.ActionListenerDecorator;
import nl.ixvodex.util.swing.FocusGainedAdapter;
import nl.ixvodex.util.swing.KeyStrokeProvider;
import nl.ixvodex.util.swing.MnemonicUtils;

/**
 * These are static Swing helpers for sizing, placing and filling windows.
 */
public final class FewsDialogUtil {

    public static final int STANDARD_BORDER_WIDTH = 1;
    public static final int SIMPLE_FIELD_WIDTH = 150;
    public static final int ONE_SPACE = 1;
    public static final int THREE_SPACES = 3;
    public static final int FIVE_SPACES = 5;
    public static final String EMPTY_STRING = "";
    public static final String NEW_LINE = "";
    public static final String ELLIPSIS = "~";
    /**
     * Longer text is cut to exactly 200 characters and then ELLIPSIS is added. A 250 character
     * text becomes 201 characters, with the full text in the tooltip.
     */
    public static final int MAX_LABEL_LENGTH = 200;
    public static final int STANDARD_BUTTON_WIDTH = 90;
    public static final int STANDARD_BUTTON_HEIGHT = 27;
    /**
     * This Dimension is mutable and shared. setSizes assigns clones of it, and it must not be
     * modified.
     */
    public static final Dimension STANDARD_BUTTON_DIMENSION = new Dimension(
            STANDARD_BUTTON_WIDTH, STANDARD_BUTTON_HEIGHT);

    /**
     * Show window on screen basis.
     *
     * @param pWindow which will be centered upon its dimensions(based on pack) and shown
     */
    public static void centerAndShow(Window pWindow) {
        // Packing first makes getSize return the preferred size instead of the current size.
        pWindow.pack();
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        Dimension dialogSize = pWindow.getSize();
        if (dialogSize.height > screenSize.height) {
            dialogSize.height = screenSize.height;
        }
        if (dialogSize.width > screenSize.width) {
            dialogSize.width = screenSize.width;
        }
        // Only the local copy is clamped; the window keeps its packed size. On a 1920x1080 screen
        // a 600x400 window goes to (660, 340). A window 2000 wide is treated as 1920 wide, so x is
        // 0 and the rest runs off the right edge.
        pWindow.setLocation(screenSize.width / 2 - dialogSize.width / 2,
                screenSize.height / 2 - dialogSize.height / 2);
        pWindow.show();
    }

    /**
     * Show window on basis of its parent i.e. the screen the parent is on.
     *
     * @param pWindow which will be centered upon its dimensions(based on pack) and shown
     */
    public static void centerOnParentAndShow(Window pWindow) {
        pWindow.pack();
        // The parent must be non-null and showing, or getLocationOnScreen throws. A parent at
        // (100, 100) sized 800x600 puts a 400x300 window at (300, 250), which is then pulled back
        // inside the screen.
        Dimension parentSize = pWindow.getParent().getSize();
        Dimension dialogSize = pWindow.getSize();
        int locX = pWindow.getParent().getLocationOnScreen().x
                + (parentSize.width / 2 - dialogSize.width / 2);
        int locY = pWindow.getParent().getLocationOnScreen().y
                + (parentSize.height / 2 - dialogSize.height / 2);
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        // keep the window horizontally on the screen
        int diffX = locX + dialogSize.width - screenSize.width;
        if (diffX > 0) {
            locX -= diffX;
        }
        // This runs after the right-edge shift, so a window wider than the screen starts at x 0.
        if (locX < 0) {
            locX = 0;
        }
        // keep the window vertically on the screen
        int diffY = locY + dialogSize.height - screenSize.height;
        if (diffY > 0) {
            locY -= diffY;
        }
        if (locY < 0) {
            locY = 0;
        }
        pWindow.setLocation(locX, locY);
        pWindow.show();
    }

    /**
     * @return product name and dialog title separated by a colon
     */
    public static String getDialogTitle(String pDialogTitle) {
        Arguments.require.notNull(pDialogTitle);
        StringBuffer sb = new StringBuffer();
        sb.append(App.getProduct());
        sb.append(":");
        sb.append(pDialogTitle);
        return sb.toString();
    }

    /**
     * Some borders which help to look good.
     */
    public static Border getStandardBorder() {
        return BorderFactory.createEmptyBorder(STANDARD_BORDER_WIDTH,
                STANDARD_BORDER_WIDTH, STANDARD_BORDER_WIDTH,
                STANDARD_BORDER_WIDTH);
    }

    /**
     * @param pTitle displayed on the border
     *
     * @return border with title
     */
    public static TitledBorder getTitledRaisedBorder(String pTitle) {
        return BorderFactory.createTitledBorder(pTitle);
    }

    /**
     * @param pTitle displayed on the border
     *
     * @return border with a non visible BorderFactory.createEmptyBorder() and a title
     */
    public static TitledBorder getNonVisibleBorder(String pTitle) {
        return new TitledBorder(BorderFactory.createEmptyBorder(), pTitle);
    }

    /**
     * @param pTitle to be displayed
     *
     * @return border with title
     */
    public static TitledBorder getTitledEtchBorder(String pTitle) {
        return BorderFactory.createTitledBorder(pTitle);
    }

    /**
     * get label with the text followed by " :"
     *
     * @param pText text
     *
     * @return JLabel, the label displayed
     */
    public static JLabel getLabel(String pText) {
        JLabel label = new JLabel();
        setLabelText(label, pText);
        return label;
    }

    /**
     * append the text followed by " :" to the current label text
     *
     * @param pText text
     */
    public static void setLabelText(JLabel pLabel, String pText) {
        // This appends rather than replaces. Text "" with "Name" gives "Name :", and calling again
        // with "x" gives "Name :x :". A null old text or argument shows as the word null.
        String oldText = pLabel.getText();
        String newText = String.format("%s%s :", oldText, pText);
        pLabel.setText(newText);
    }

    /**
     * get Row of command buttons, aligned to the right
     *
     * @param pButtons One ore more buttons.
     *
     * @return JToolBar row of command buttons
     */
    public static JToolBar getStandardCommandRow(List pButtons) {
        // Every element must be a JComponent. Buttons narrower than 90 are set to 90x27. A null
        // list throws; an empty one yields only glue and the trailing strut.
        setSizes(pButtons, STANDARD_BUTTON_DIMENSION);
        JToolBar commandPanel = new JToolBar();
        commandPanel.setLayout(new BorderLayout());
        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
        // summary space vertical
        commandPanel.setBorder(BorderFactory.createEmptyBorder(THREE_SPACES, 0,
                0, 0));
        // push all horizontal buttons to the right
        centerPanel.add(Box.createHorizontalGlue());
        // add the buttons horizontally
        for (Iterator biter = pButtons.iterator(); biter.hasNext();) {
            centerPanel.add((JComponent) biter.next());
            if (biter.hasNext()) {
                centerPanel.add(Box.createHorizontalStrut(FIVE_SPACES));
            }
        }
        // some space after the last button
        centerPanel.add(Box.createHorizontalStrut(FIVE_SPACES));
        commandPanel.add(centerPanel);
        // small spacer panel at the bottom
        JPanel smallPanel = new JPanel();
        smallPanel.setPreferredSize(new Dimension(0, 2));
        commandPanel.add(smallPanel, BorderLayout.SOUTH);
        commandPanel.setFloatable(false);

        // In a parent Y-axis BoxLayout, the 200 pixel height cap stops the row from taking spare
        // vertical space, while the width may stretch.
        commandPanel.setMaximumSize(new Dimension(5000, 200));
        return commandPanel;
    }

    /*
     * Some components should have an equal width and height.
     * As a criterium the largest preferred size is taken.
     *
     * @param pComponents components to adapt
     */
    public static void equalizeSizes(List pComponents) {
        // Starting from 0x0 means an empty list changes nothing. The maxima may come from
        // different components, so 80x30 and 120x20 give 120x30.
        Dimension maxDimension = new Dimension(0, 0);
        for (Iterator iter = pComponents.iterator(); iter.hasNext();) {
            JComponent component = (JComponent) iter.next();
            Dimension preferredSize = component.getPreferredSize();
            // keep the largest width and height
            maxDimension.setSize(Math.max(maxDimension.getWidth(), preferredSize.getWidth()), Math.max(maxDimension.getHeight(), preferredSize.getHeight()));
        }
        setSizes(pComponents, maxDimension);
    }

    /**
     * Adjust the dimensions of a list of components.
     *
     * @param pComponents list of components
     * @param pDimension  dimension to adjust to. Objectvariable Reference gets cloned and used.
     */
    public static void setSizes(List pComponents, Dimension pDimension) {
        for (Iterator iter = pComponents.iterator(); iter.hasNext();) {
            JComponent component = (JComponent) iter.next();
            Dimension prefSize = component.getPreferredSize();
            // Only the width is compared. A narrower component takes the whole dimension, height
            // included, so 60x35 becomes 90x27 and loses height. A component that is already wide
            // enough keeps its own height.
            if (prefSize.getWidth() < pDimension.width) {
                // enlarge;
                component.setPreferredSize((Dimension) pDimension.clone());
            }
        }
    }

    static JTextField addSimpleEntryField(Container c, String labelName,
                                          String fillValue, int mnemonic, // eg KeyEvent.VK_Z
                                          GridBagConstraints pConstraint, String toolTipText) {
        // A null label name adds nothing and returns null, so callers must check the result.
        if (labelName == null) {
            return null;
        }
        JLabel label = new JLabel(labelName);
        label.setDisplayedMnemonic(mnemonic);
        c.add(label, pConstraint);
        JTextField tfield = new JTextField(SIMPLE_FIELD_WIDTH);
        label.setLabelFor(tfield);
        tfield.setToolTipText(toolTipText);
        if (fillValue != null) {
            tfield.setText(fillValue);
        }
        // This moves the caller's constraints object one column right, and the change is still
        // there after return. weightx is raised to 1 only when it was 0, and it stays set for
        // later additions.
        pConstraint.gridx++;
        if (pConstraint.weightx == 0) {
            pConstraint.weightx = 1.0;
        }
        c.add(tfield, pConstraint);
        return tfield;
    }

    static GridBagConstraints getConstraints(int aRow, int aCol) {
        int min = 0;
        int max = 10;
        checkForRange(aRow, min, max);
        checkForRange(aCol, min, max);
        GridBagConstraints pConstraints = new GridBagConstraints();
        pConstraints.gridy = aRow;
        pConstraints.gridx = aCol;
        pConstraints.anchor = GridBagConstraints.WEST;
        pConstraints.insets = new Insets(0, 0, 0, ONE_SPACE); // for getting just some room
        return pConstraints;
    }

    static GridBagConstraints getConstraints(int aRow, int aCol, int aColSpan,
                                             int aRowSpan) {
        int min = 0;
        int max = 10;
        checkForRange(aRowSpan, min, max);
        checkForRange(aColSpan, min, max);
        GridBagConstraints pConstraints = getConstraints(aRow, aCol);
        pConstraints.gridheight = aRowSpan;
        pConstraints.gridwidth = aColSpan;
        return pConstraints;
    }

    // performs no check
    private static void checkForRange(int aRowOrCol, int min, int max) {
    }

    static JLabel addSimpleDisplayField(Container c, String labelName,
                                        Object fillValue, GridBagConstraints pConstraint,
                                        boolean pTextHorizontallyExpand) {
        // A null label name throws NullPointerException. A null value shows an empty label.
        StringBuffer sb = new StringBuffer(labelName);
        sb.append(": ");
        c.add(new JLabel(sb.toString()), pConstraint);
        String fillString = fillValue != null ? fillValue.toString() : EMPTY_STRING;
        JLabel valueLabel = new JLabel(fillString);
        truncateLabelIfLong(valueLabel);
        pConstraint.gridx++;
        // When the flag is false, whatever weightx the constraints already hold is kept.
        if (pTextHorizontallyExpand) {
            pConstraint.weightx = 1.0;
        }
        c.add(valueLabel, pConstraint);
        return valueLabel;
    }

    /*
     * Add invisible labels empty which cause a heigthening of row.
     */
    static void addVerticalGridGlue(JPanel aPanel, int pLastVertRow) {
        GridBagConstraints pConstraint = getConstraints(pLastVertRow, 0);
        // The glue row takes all spare height, so the rows above stay at the top.
        pConstraint.weighty = 1;
        pConstraint.fill = GridBagConstraints.VERTICAL;
        aPanel.add(new JLabel(), pConstraint);
    }

    static String getLocalizedPercent(Number pToPercent) {
        NumberFormat print = NumberFormat.getPercentInstance();
        // The input is a fraction. The minimum of 2 also raises the maximum, so 0.5 gives 50.00%
        // in an English locale.
        print.setMinimumFractionDigits(2);
        return print.format(pToPercent.doubleValue());
    }

    /**
     * @param pToFormat number to be localized
     *
     * @return number apt for human readable number
     */
    static String getLocalizedInteger(Number pToFormat) {
        NumberFormat nf = NumberFormat.getNumberInstance();
        // intValue truncates the number, so 1234.9 gives 1,234 in an English locale.
        return nf.format(pToFormat.intValue());
    }

    /**
     * @param pToFormat Date to be stringed
     *
     * @return time in short concise format
     */
    static String getLocalizedTime(Date pToFormat) {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);
        return df.format(pToFormat);
    }

    /**
     * Makes some noise
     */
    static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Get a non editable text area
     *
     * @param pText  String without any \n, otherwise an IllegalArgumentException is thrown
     *
     * @return this JTextArea Reference
     */
    static JTextArea getStandardTextArea(String pText) {
        checkForContent(pText);
        // Only '\n' is rejected; '\r' passes. A null text throws NullPointerException here.
        if (pText.indexOf('\n') != -1) {
            throw new IllegalArgumentException(Messages.get("FewsDialogUtil.0")
                    + pText);
        }
        JTextArea jta = new JTextArea(pText);
        jta.setEditable(false);
        jta.setWrapStyleWord(true);
        jta.setLineWrap(true);
        jta.setMargin(new Insets(0, 1, 0, 1));
        // give it the same backcolor as the label
        jta.setBackground(MetalLookAndFeel.getMenuBackground());
        return jta;
    }

    /**
     * Get a non editable text area
     *
     * @param pText String containing no html;
     *
     * @return this JTextArea Reference
     */
    static JTextArea getStandardTextAreaHardNewLines(String pText) {
        checkForContent(pText);
        JTextArea jta = new JTextArea(pText);
        jta.setEditable(false);
        jta.setMargin(new Insets(0, 1, 0, 1));
        // give it the same backcolor as the label
        jta.setBackground(MetalLookAndFeel.getMenuBackground());
        return jta;
    }

    public static void alignAllX(Container pPanel, AlignX pAlignment) {
        // Only direct children are aligned. A child that is not a JComponent throws
        // ClassCastException.
        List<Component> list = Arrays.asList(pPanel.getComponents());
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            JComponent comp = (JComponent) iter.next();
            comp.setAlignmentX(pAlignment.getValue());
        }
    }

    static void alignAllY(Container pPanel, AlignY pAlignment) {
        List<Component> list = Arrays.asList(pPanel.getComponents());
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            JComponent comp = (JComponent) iter.next();
            comp.setAlignmentY(pAlignment.getValue());
        }
    }

    static void noDefaultButton(JRootPane pRootPane) {
        pRootPane.setDefaultButton(null);
    }

    /**
     * @param aGeometrySize   base size
     * @param pWidthPercent   % width
     * @param pHeightPercentg % height
     *
     * @return get geometry size percentual for width and height which is used as new size
     */
    private static Dimension calcDimensionFromPercent(Dimension aGeometrySize,
                                                      int pWidthPercent, int pHeightPercentg) {
        // Multiplying before dividing keeps the percentage from truncating to 0. An 800 wide base
        // at 50 gives 400.
        int width = aGeometrySize.width * pWidthPercent / 100;
        int height = aGeometrySize.height * pHeightPercentg / 100;
        Dimension newDimension = new Dimension(width, height);
        return newDimension;
    }

    /**
     * Limits the len of the text, by cutting the text and adding an ellipsis
     *
     * @param pForLabel
     */
    private static void truncateLabelIfLong(JLabel pForLabel) {
        String text = pForLabel.getText();
        if (text.length() > MAX_LABEL_LENGTH) {
            pForLabel.setToolTipText(text);
            String shortText = text.substring(0, MAX_LABEL_LENGTH)
                    + ELLIPSIS;
            pForLabel.setText(shortText);
        }
    }

    // performs no check
    private static void checkForContent(String aText) {
    }

    public static JButton createCloseButton(final JComponent pParent, ActionListener pListener) {
    	final JButton closeButton;
		// With a root pane as parent, the button becomes the default button and Escape triggers
		// it. Any other parent gets neither; focus reaching the parent is passed on to the button
		// instead.
		if (pParent instanceof JRootPane) {
        	closeButton = createGlobalButton(pParent, pListener, KeyStrokes.ESCAPE, Messages.get("Global.Close"));
			((JRootPane)pParent).setDefaultButton(closeButton);
		} else {
	        closeButton = createGlobalButton(pListener, Messages.get("Global.Close"));
	        pParent.addFocusListener(new FocusGainedAdapter(e -> closeButton.requestFocusInWindow()));
		}
		return closeButton;
    }

    public static JButton createHelpButton(JComponent pParent, ActionListener pListener) {
        return createGlobalButton(pParent, pListener, KeyStrokes.F1, Messages.get("Global.Help"));
    }

    public static JButton createGlobalButton(JComponent pParent, ActionListener pListener, KeyStrokeProvider pKeyStrokeProvider, String pText) {
        JButton globalButton = createGlobalButton(pListener, pText);
        // The key stroke calls pListener directly, while the button click goes through the
        // decorator. Registering the same key stroke on the same component again replaces this
        // binding.
        pParent.registerKeyboardAction(pListener, pKeyStrokeProvider.getKeyStroke(), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		return globalButton;
    }

	public static JButton createGlobalButton(ActionListener pListener, String pText) {
		JButton globalButton = MnemonicUtils.createButton(pText);
		if (pListener != null) {
			globalButton.addActionListener(new ActionListenerDecorator(pListener));
		}
		return globalButton;
	}

    /**
     * Create the standard panel to put the buttons, use BasicOptionPaneUI.ButtonAreaLayout.
     *
     * @return the empty panel
     */
    public static JPanel createButtonPanel() {
        // true makes all buttons share the widest width, and 6 is the gap in pixels.
        return new JPanel(new BasicOptionPaneUI.ButtonAreaLayout(true, 6));
    }

    /**
     * The values match the 0, 0.5 and 1 used by Component alignment.
     */
    public static final class AlignX {

        public static final AlignX LEFT = new AlignX(0.0f);
        public static final AlignX CENTER = new AlignX(0.5f);
        public static final AlignX RIGHT = new AlignX(1.0f);

        private final float fValue;

        float getValue() {
            return fValue;
        }

        private AlignX(float pValue) {
            super();
            fValue = pValue;
        }
    }

    static final class AlignY {

        static final AlignY TOP = new AlignY(0.0f);
        static final AlignY CENTER = new AlignY(0.5f);
        static final AlignY BOTTOM = new AlignY(1.0f);

        private final float fValue;

        float getValue() {
            return fValue;
        }

        private AlignY(float pValue) {
            super();
            fValue = pValue;
        }
    }

}  // end class
