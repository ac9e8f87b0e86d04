/*
 * Stacks one UnalignedSpeciesViewPanel per species label of the current AlignedSequence down the
 * default layer, with a SelectionPanel kept above them on the palette layer.
 * changeUnalignedSpeciesView rebuilds the panels and then sizes this pane to the widest panel and
 * the summed panel heights. The selection panel is given that same size. The mouse listener must
 * be set before a sequence is shown, because it is attached only when panels are created. scroll
 * hands a percent to the shared Scroller, which waits on a background thread and then moves the
 * visible area on the event thread.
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

public class UnalignedSpeciesSuperLayeredPane extends JLayeredPane{

    public final int UNALIGNED_VIEW_BUFFER = 14;

    private Twine.UnalignedSpeciesViewMouseListener unalignedSpeciesViewMouseListener;

    private AlignedSequence currentAlignedSequence;

    private int longestLineLength = 0;
    private int speciesTitleFontSize = 10;
    private int maxSpeciesTitleChars = 5;
    /**
     * Derived from the two fields above: 10 * (5 + 1) = 60 pixels.
     */
    private int speciesTitlesWidth = speciesTitleFontSize * (maxSpeciesTitleChars + 1);

    /**
     * Keyed by species label and replaced wholesale on each rebuild; it stays null until the first
     * changeUnalignedSpeciesView.
     */
    private HashMap<String,UnalignedSpeciesViewPanel> unalignedSpeciesPanelMap;

    /**
     * One shared Runnable; every scroll call starts a new thread running this same instance.
     */
    private Scroller scrollDelayer = new Scroller();
    
    private SelectionPanel selectionPanel = new SelectionPanel();

    /**
     * Delays a scroll by 50 ms, then turns the stored percent into a pixel offset along the pane's
     * full width.
     */
    public class Scroller implements Runnable {
        float clickPercent = 0.0f;

        public void setClickPercent(float clickPercent){
            this.clickPercent = clickPercent;
        }

        public void run(){
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                Logger.getLogger(AlignmentTextSuperPanel.class.getName()).
                        log(Level.SEVERE, null, ex);
            }
            // The pane is read and scrolled on the event thread, which also sets the percent.
            javax.swing.SwingUtilities.invokeLater(() -> {
                Rectangle visibleRect = getVisibleRect();
                int width = getWidth();
                // Percent to pixels: with a width of 800, a clickPercent of 25 gives x = 25 * 800
                // / 100 = 200. Only x changes, so the vertical view stays where it was.
                visibleRect.x = (int) (clickPercent * width / 100);

                scrollRectToVisible(visibleRect);
            });
        }
    }

    public UnalignedSpeciesSuperLayeredPane() {
        initComponents();
        // PALETTE_LAYER sits above layer 0, which holds the species panels, so the selection
        // overlay draws on top and is untouched when the panels are rebuilt.
        this.add(selectionPanel,PALETTE_LAYER);
    }

    /**
     * Adds five overlapping coloured 140x140 labels on layers 0 to 4, each placed 35 px down and
     * right of the last, and fixes the preferred size at 100x100.
     */
    public void layersTest(){

        String[] layerStrings = {"Yellow (0)", "Magenta (1)", "Cyan (2)",
                                 "Red (3)", "Green (4)"};
        Color[] layerColors = {Color.yellow, Color.magenta, Color.cyan,
                               Color.red, Color.green};
        setPreferredSize(new Dimension(100, 100));

        Point origin = new Point(10,20);
        int offset = 35;
        
        for(int i = 0; i < layerStrings.length; i++){
            JLabel label = createColoredLabel(layerStrings[i],
                                                 layerColors[i],
                                                 origin);
        
            add(label, Integer.valueOf(i));
            origin.x += offset;
            origin.y += offset;
        }
    }

    private JLabel createColoredLabel(String text,
	                                  Color color,
	                                  Point origin) {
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

    /**
     * Order matters: the panels and their map must exist before the size pass walks them.
     */
    public void changeUnalignedSpeciesView(AlignedSequence newSequence) {
        currentAlignedSequence = newSequence;
        createUnalignedSpeciesPanels();
        updateUnalignedSpeciesView();
    }

    public SelectionPanel getSelectionPanel(){
        return selectionPanel;
    }
    
    private void createUnalignedSpeciesPanels(){
        Integer unalignedSpeciesPanelLayer = 0;

        // Only layer 0 is cleared, so the selection panel on the palette layer stays in place.
        for(Component c: getComponentsInLayer(unalignedSpeciesPanelLayer)){
            this.remove(c);
        }

        unalignedSpeciesPanelMap = new HashMap();
        int yPos = 0;

        //Create a panel for each species, and register a mouse listener
        for(String speciesName: currentAlignedSequence.getSpeciesLabels()){
            UnalignedSpeciesViewPanel newPanel =
                    new UnalignedSpeciesViewPanel(speciesName,
                                currentAlignedSequence);
            unalignedSpeciesPanelMap.put(speciesName, newPanel);
            // If the listener has not been set yet, AWT ignores the null passed here and the panel
            // gets no mouse handling.
            newPanel.addMouseListener(unalignedSpeciesViewMouseListener);
            newPanel.addMouseMotionListener(unalignedSpeciesViewMouseListener);

            Dimension preferredDims = newPanel.getPreferredSize();
            // Panels stack top to bottom, each starting where the previous preferred height ended;
            // heights of 30 put them at y = 0, 30, 60.
            newPanel.setBounds(0, yPos, preferredDims.width, preferredDims.height);
            yPos += newPanel.getPreferredSize().height;
            
            this.add(newPanel,unalignedSpeciesPanelLayer);
        }

        this.validate();
        selectionPanel.resizePanel(this.getPreferredSize());
    }

    /**
     * Needs a sequence already set; it recomputes the stored longest length and the pane size from
     * the current panels, then revalidates and repaints.
     */
    public void updateUnalignedSpeciesView(){
        calcLongestUngappedSequence(currentAlignedSequence);
        resizeUnalignedSpeciesPanel();
        this.validate();
        this.repaint();
    }

    /**
     * Only the background is painted here; the species panels paint themselves as child
     * components.
     */
    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if(currentAlignedSequence == null){
            return;
        }
    }

    /**
     * Keeps the longest string returned by getSequenceData over all species labels; with no labels
     * the result is 0.
     */
    private void calcLongestUngappedSequence(AlignedSequence newSequence) {
        int tempMaxLength = 0;
        for(String speciesLabel : newSequence.getSpeciesLabels()){
            String gappedSequence = newSequence.getSequenceData(speciesLabel);
            tempMaxLength = tempMaxLength < gappedSequence.length() ?
                    gappedSequence.length() : tempMaxLength;
        }
        longestLineLength = tempMaxLength;
    }

    public UnalignedSpeciesViewPanel getUnalignedSpeciesViewPanel(String speciesName){
        return unalignedSpeciesPanelMap.get(speciesName);
    }

    @Override
    public void setPreferredSize(Dimension dim){
        super.setPreferredSize(dim);
    }

    @Override
    public void setSize(Dimension dim){
        super.setSize(dim);
    }

    @Override
    public void setSize(int width, int height){
        super.setSize(width, height);
    }

    /**
     * Minimum and preferred size both become the panels' combined extent, and the selection panel
     * gets the same extent so it covers every species row.
     */
    private void resizeUnalignedSpeciesPanel(){
        Dimension totalUnalignedSpeciesPanelsSize = calcUnalignedSpeciesPanelDims();
        this.setMinimumSize(totalUnalignedSpeciesPanelsSize);
        this.setPreferredSize(totalUnalignedSpeciesPanelsSize);
        selectionPanel.resizePanel(totalUnalignedSpeciesPanelsSize);
    }

    /**
     * Resizes each panel first so its preferred size follows the current zoom, then takes the
     * widest width and the summed height. For example, panels of 400x30 and 250x30 give 400x60.
     * The map must already have been built by changeUnalignedSpeciesView.
     */
    public Dimension calcUnalignedSpeciesPanelDims(){
        int maxWidth = 0;
        int totalHeight = 0;
        for(UnalignedSpeciesViewPanel currentPanel : unalignedSpeciesPanelMap.values()){
            currentPanel.resizeUnalignedSpeciesPanel();
            Dimension currentDims = currentPanel.getPreferredSize();
            maxWidth = currentDims.width > maxWidth ?
                    currentDims.width : maxWidth;
            totalHeight += currentDims.height;
        }
        return new Dimension(maxWidth,totalHeight);
    }
   
    /**
     * Length of the longest string in the array, or 0 for an empty array.
     */
    public int getMaxLength(String[] alignedSequenceArray) {
        int maxLength = 0;
        for(String currentSpeciesSequence : alignedSequenceArray){
            maxLength = currentSpeciesSequence.length() > maxLength ?
                currentSpeciesSequence.length() : maxLength;
        }

        return maxLength;
    }

        private void initComponents() {

        this.setBackground(new java.awt.Color(255, 255, 255));
        this.setForeground(java.awt.Color.black);}


    /**
     * Must be called before changeUnalignedSpeciesView, since the listener is attached only while
     * panels are being created.
     */
    void setUnalignedSpeciesViewMouseListener(
            Twine.UnalignedSpeciesViewMouseListener unalignedViewListener) {
        unalignedSpeciesViewMouseListener = unalignedViewListener;
    }

    /**
     * After a short delay on a separate thread, moves the visible area so that
     * its left edge sits at the given percent of this pane's width.
     *
     * @param clickPercent the percent position relative to this pane's width.
     */
    public void scroll(float clickPercent){
        
        this.scrollDelayer.setClickPercent(clickPercent);
        // Each call starts its own thread, but all of them share scrollDelayer. A thread that
        // wakes therefore uses whatever percent was set most recently.
        Thread scrollThread = new Thread(this.scrollDelayer);
        scrollThread.start();

    }
}
