/*
 * Stacks one AlignedSpeciesViewPanel per species of an AlignedSequence in the default layer of a
 * layered pane, with one shared SelectionPanel kept above them in the palette layer.
 * changeAlignedSpeciesView must run before the sizing and lookup methods, because it builds the
 * species-to-panel map they read; it rebuilds the panels, then sizes the pane and the selection
 * panel to the panels' combined width and height. scroll moves the visible area horizontally to a
 * percentage of the pane's width after a short delay on a background thread.
 */
package twine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

public class AlignedSpeciesSuperLayeredPane extends javax.swing.JLayeredPane {

    public final int ALIGNED_VIEW_BUFFER = 14;
    private Twine.AlignedSpeciesViewMouseListener alignedSpeciesViewMouseListener;
    private AlignedSequence currentAlignedSequence;
    private int longestLineLength = 0;
    private int speciesTitleFontSize = 10;
    private int maxSpeciesTitleChars = 5;
    /**
     * Derived once from the two fields above: 10 * (5 + 1) = 60.
     */
    private int speciesTitlesWidth = speciesTitleFontSize * (maxSpeciesTitleChars + 1);
    private HashMap<String, AlignedSpeciesViewPanel> alignedSpeciesPanelMap;
    private Scroller scrollDelayer = new Scroller();
    /**
     * Created once and added in the constructor, so it survives every rebuild of the species
     * panels, which only clears layer 0.
     */
    private SelectionPanel selectionPanel = new SelectionPanel();

    /**
     * Creates new form AlignedSpeciesSuperLayeredPane
     */
    public AlignedSpeciesSuperLayeredPane() {
        initComponents();
        add(selectionPanel, JLayeredPane.PALETTE_LAYER);
    }

    /**
     * Demo of layering: five 140-pixel labels on layers 0 to 4, each shifted 35 pixels right and
     * down from (10, 20), so higher layers paint over lower ones. The layer-0 label is removed by
     * the next createAlignedSpeciesPanels.
     */
    public void layersTest() {
        String[] layerStrings = {"Yellow (0)", "Magenta (1)", "Cyan (2)", "Red (3)", "Green (4)"};
        Color[] layerColors = {Color.yellow, Color.magenta, Color.cyan, Color.red, Color.green};


        setPreferredSize(new Dimension(100, 100));
        Point origin = new Point(10, 20);

        int offset = 35;
        for (int i = 0; i < layerStrings.length; i++) {
            JLabel label = createColoredLabel(layerStrings[i], layerColors[i], origin);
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
        label.setBounds(origin.x, origin.y, 140, 140);
        return label;
    }

    public void changeAlignedSpeciesView(AlignedSequence newSequence) {
        currentAlignedSequence = newSequence;
        createAlignedSpeciesPanels();
        updateAlignedSpeciesView();
    }

    public SelectionPanel getSelectionPanel() {
        return selectionPanel;
    }

    private void createAlignedSpeciesPanels() {
        // Kept as an Integer because JLayeredPane reads an Integer constraint as the layer; a
        // plain int would pick the add overload that takes a child index.
        final Integer alignedSpeciesPanelLayer = 0;
        for (Component c : getComponentsInLayer(alignedSpeciesPanelLayer)) {
            remove(c);
        }
        // A fresh map per call; with duplicate species labels the map keeps only the last panel,
        // though every panel is still added to the pane.
        alignedSpeciesPanelMap = new HashMap();
        int yPos = 0;
        AlignedSpeciesViewPanel newPanel;
        //RESET THE LONGEST SPECIES NAME, BECAUSE THE ALIGNEDSPECIESSUPERPANEL IS BEING UPDATED TO A NEW ALIGNEDSEQUENCE--------
        AlignedSpeciesViewPanel.setLongestName("", false);
        //CREATE A NEW PANEL FOR EACH SPECIES IN THE ALIGNEDSPECIESVIEW------------------
        for (String speciesName : currentAlignedSequence.getSpeciesLabels()) {
            newPanel = new AlignedSpeciesViewPanel(speciesName, currentAlignedSequence);
            alignedSpeciesPanelMap.put(speciesName, newPanel);
            // AWT ignores a null listener, so panels built before
            // setAlignedSpeciesViewMouseListener get no mouse handling.
            newPanel.addMouseListener(alignedSpeciesViewMouseListener);
            newPanel.addMouseMotionListener(alignedSpeciesViewMouseListener);
            Dimension preferredDims = newPanel.getPreferredSize();
            // Panels are placed by explicit bounds because a JLayeredPane has no layout manager by
            // default; yPos stacks them, e.g. heights 20, 20, 20 give tops at 0, 20 and 40.
            newPanel.setBounds(0, yPos, preferredDims.width, preferredDims.height);
            yPos += newPanel.getPreferredSize().height;
            add(newPanel, alignedSpeciesPanelLayer);
        }
        // The selection panel is sized next from the pane's preferred size as it stands here;
        // updateAlignedSpeciesView, which changeAlignedSpeciesView calls right after, sizes it
        // again from the panels' computed total.
        validate();

        //RESIZE THE SELECTION PANEL TO MATCH THE SIZE OF THE TOTAL ALIGNED SPECIES PANELS-------
        selectionPanel.resizePanel(getPreferredSize());

    }

    /**
     * Needs the map built by createAlignedSpeciesPanels; it can also be called alone to resize
     * after panel contents change without new species.
     */
    public void updateAlignedSpeciesView() {
        //GET THE NUMBER OF BASES IN THE SPECIES SEQUENCES------------------
        calcLongestGappedSequence(currentAlignedSequence);

        //RESIZE THE ALIGNED SPECIES PANEL SO THAT THE SCROLLPANE KNOWS THE DIMENSIONS---------
        resizeAlignedSpeciesPanel();

        validate();
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (currentAlignedSequence == null) {
            return;
        }
    }

    /**
     * Keeps the greatest sequence length; e.g. lengths 12, 15 and 9 give 15, and a sequence with
     * no species gives 0.
     */
    private void calcLongestGappedSequence(AlignedSequence newSequence) {
        int tempMaxLength = 0;
        for (String speciesLabel : newSequence.getSpeciesLabels()) {
            String gappedSequence = newSequence.getSequenceData(speciesLabel);
            tempMaxLength = tempMaxLength < gappedSequence.length() ? gappedSequence.length() : tempMaxLength;
        }
        longestLineLength = tempMaxLength;
    }

    public AlignedSpeciesViewPanel getAlignedSpeciesViewPanel(String speciesName) {
        return alignedSpeciesPanelMap.get(speciesName);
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

    private void resizeAlignedSpeciesPanel() {
        Dimension totalAlignedSpeciesPanelsSize = calcAlignedSpeciesPanelDims();
        setMinimumSize(totalAlignedSpeciesPanelsSize);
        setPreferredSize(totalAlignedSpeciesPanelsSize);
        //RESIZE THE SELECTION PANEL TO MATCH THE SIZE OF THE TOTAL ALIGNED SPECIES PANELS-------
        selectionPanel.resizePanel(totalAlignedSpeciesPanelsSize);
    }

    /**
     * Each panel recomputes its own size first, then the total is the widest panel by the summed
     * heights; e.g. 300x20 and 320x20 give 320x40, and an empty map gives 0x0.
     */
    public Dimension calcAlignedSpeciesPanelDims() {
        int maxWidth = 0;
        int totalHeight = 0;
        for (AlignedSpeciesViewPanel currentPanel : alignedSpeciesPanelMap.values()) {
            currentPanel.resizeAlignedSpeciesPanel();
            Dimension currentDims = currentPanel.getPreferredSize();
            maxWidth = currentDims.width > maxWidth ? currentDims.width : maxWidth;
            totalHeight += currentDims.height;
        }
        return new Dimension(maxWidth, totalHeight);
    }

    /**
     * Same maximum as calcLongestGappedSequence but over a given array; an empty array gives 0.
     */
    public int getMaxLength(String[] alignedSequenceArray) {
        int maxLength = 0;
        for (String currentSpeciesSequence : alignedSequenceArray) {
            maxLength = currentSpeciesSequence.length() > maxLength ? currentSpeciesSequence.length() : maxLength;
        }
        return maxLength;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        setBackground(new java.awt.Color(255, 255, 255));
        setForeground(java.awt.Color.black);
    }

    void setAlignedSpeciesViewMouseListener(Twine.AlignedSpeciesViewMouseListener alignedViewListener) {
        alignedSpeciesViewMouseListener = alignedViewListener;
    }

    /**
     * Each call starts a new thread on the one shared Scroller, so a later call can change the
     * percent that an earlier, still-waiting thread will use.
     */
    public void scroll(float clickPercent) {
        scrollDelayer.setClickPercent(clickPercent);
        Thread thread = new Thread(scrollDelayer);
        thread.start();
    }


    public class Scroller implements Runnable {

        float clickPercent = 0;

        public void setClickPercent(float clickPercent) {
            this.clickPercent = clickPercent;
        }

        public void run() {
            try {
                // Waits 50 ms before scrolling; an interruption is logged and the scroll still
                // goes ahead.
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Logger.getLogger(AlignmentTextSuperPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
            // The pane is read and scrolled on the event thread, which also sets the percent.
            javax.swing.SwingUtilities.invokeLater(() -> {
                Rectangle visibleRect = getVisibleRect();
                int width = getWidth();
                // Only x changes; the visible rectangle keeps its y, width and height. E.g. 25
                // percent of a 2000-pixel-wide pane puts the left edge at 500.
                visibleRect.x = (int) (clickPercent * width / 100);

                // scrollRectToVisible passes the request up to an enclosing viewport, so nothing
                // moves unless this pane sits inside a scroll pane.
                scrollRectToVisible(visibleRect);
            });
        }
    }
}
