/*
 * Holds a ConsPlotPanel with a SelectionPanel above it, on the palette layer of a layered pane.
 * drawConsPlot passes the sequence to the plot panel, which sizes itself. That size is then copied
 * to this pane's minimum and preferred sizes and to the selection panel, and the pane is
 * validated. scroll works as in the alignment text panel: a short sleep on a new thread, then an
 * event-thread scroll to a percentage of the width. layersTest adds five overlapping coloured
 * labels on layers 0 to 4.
 */
package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

public class ConsPlotSuperLayeredPane extends JLayeredPane {

    public final int CONSPLOT_VIEW_BUFFER = 14;
    private Twine.ConsDrawingPanelMouseListener consDrawingPanelMouseListener;
    private AlignedSequence currentAlignedSequence;
    private int longestLineLength = 0;

    private int speciesTitleFontSize = 10;
    private int maxSpeciesTitleChars = 5; // hardcoded
    /**
     * With a font size of 10 and 5 characters this gives 10 × 6 = 60 pixels.
     */
    private int speciesTitlesWidth = speciesTitleFontSize * (maxSpeciesTitleChars + 1);

    private Scroller scrollDelayer = new Scroller();
    private SelectionPanel selectionPanel = new SelectionPanel();
    private ConsPlotPanel consPlotPanel = new ConsPlotPanel();

    /** Creates new ConsPlotSuperLayeredPane */
    public ConsPlotSuperLayeredPane() {

        initComponents();

        add(consPlotPanel, DEFAULT_LAYER);
        // PALETTE_LAYER paints above DEFAULT_LAYER, so the selection panel draws over the plot.
        add(selectionPanel, PALETTE_LAYER);
    }

    public void layersTest() {
        String[] layerStrings = {"Yellow (0)", "Magenta (1)", "Cyan (2)", "Red (3)", "Green (4)"};
        Color[] layerColors = {Color.yellow, Color.magenta, Color.cyan, Color.red, Color.green};

        this.setPreferredSize(new Dimension(100, 100));

        Point origin = new Point(10, 20);
        int offset = 35;
        for (int i = 0; i < layerStrings.length; i++) {
            JLabel label = createColoredLabel(layerStrings[i], layerColors[i], origin);
            // Each label gets its own layer, so later labels paint over earlier ones where they
            // overlap.
            add(label, Integer.valueOf(i));
            origin.x += offset;
            origin.y += offset;
        }

    }

    private JLabel createColoredLabel(String text, Color color, Point origin) {
        JLabel label = new JLabel(text);
        label.setVerticalAlignment(JLabel.TOP);
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setOpaque(true);
        label.setBackground(color);
        label.setForeground(Color.black);
        label.setBorder(BorderFactory.createLineBorder(Color.black));
        // Labels are 140 pixels square, and each origin moves 35 pixels down and right, giving
        // (10,20), (45,55) and so on.
        label.setBounds(origin.x, origin.y, 140, 140);
        return label;
    }

    /**
     * Draws the conservation plot for the given sequence and sizes this pane
     * and the selection panel to match it.
     */
    public void drawConsPlot(AlignedSequence currentSequence) {
        // Set AlignedSequence fields
        this.currentAlignedSequence = currentSequence;

        // Draw all panels
        consPlotPanel.drawConsPlot(this.currentAlignedSequence);


        // Resize the panels based on current by setting sizes from cons panel
        setMinimumSize(consPlotPanel.getSize());
        // The plot panel's size is set by its drawConsPlot, so these lines must come after that
        // call to pick up the new size.
        setPreferredSize(consPlotPanel.getSize());
        selectionPanel.resizePanel(consPlotPanel.getSize());

        validate();
        repaint();
    }

    public ConsPlotPanel getConsPlotPanel() {
        return this.consPlotPanel;
    }

    public SelectionPanel getSelectionPanel() {
        return selectionPanel;
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (currentAlignedSequence == null) {
            return;
        }
    }

    private void calcLongestGappedSequence(AlignedSequence newSequence) {
        int tempMaxLength = 0;
        for (String speciesLabel : newSequence.getSpeciesLabels()) {
            String gappedSequence = newSequence.getSequenceData(speciesLabel);
            // Keeps the longest gapped row length over all species.
            tempMaxLength = (tempMaxLength < gappedSequence.length()) ? gappedSequence.length() : tempMaxLength;
        }
        longestLineLength = tempMaxLength;
    }

    @Override
    public void setPreferredSize(Dimension dim) {
        super.setPreferredSize(dim);
    }

    @Override
    public void setSize(Dimension dim) {
        super.setSize(dim);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        setBackground(java.awt.Color.white);
        setForeground(java.awt.Color.black);
    }

    void setConsDrawingPanelMouseListener(Twine.ConsDrawingPanelMouseListener consPanelListener) {
        consDrawingPanelMouseListener = consPanelListener;
        // Listeners go on the plot panel, which receives clicks and motion over the graph.
        consPlotPanel.addMouseListener(consPanelListener);
        consPlotPanel.addMouseMotionListener(consPanelListener);
    }

    public void scroll(float clickPercent) {
        scrollDelayer.setClickPercent(clickPercent);
        // Every call starts a new thread on the same Scroller, so a run still waiting may scroll
        // to a later call's percent.
        Thread scrollThread = new Thread(scrollDelayer);
        scrollThread.start();
    }

    public class Scroller implements Runnable {

        float clickPercent = 0.0f;

        public Scroller() {
        }

        public void setClickPercent(float clickPercent) {
            this.clickPercent = clickPercent;
        }

        @Override
        public void run() {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Logger.getLogger(AlignmentTextSuperPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The pane is read and scrolled on the event thread, which also sets the percent.
            javax.swing.SwingUtilities.invokeLater(() -> {
                Rectangle visibleRect = ConsPlotSuperLayeredPane.this.getVisibleRect();
                int width = ConsPlotSuperLayeredPane.this.getWidth();
                // For example, 50% of a 1,000-pixel pane moves the visible rectangle's left edge
                // to x = 500.
                visibleRect.x = (int) (clickPercent * width / 100.0f);
                ConsPlotSuperLayeredPane.this.scrollRectToVisible(visibleRect);
            });
        }
    }
}
