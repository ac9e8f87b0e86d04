package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.batik.svggen.SVGGraphics2D;

/**
 *
 * This panel represents a short overview of a particular sequence. It is
 * shrunk so as only to give an overview of the sequence proportional to its
 * length and the conserved matching regions.
 *
 */
public class SequenceOverviewPanel extends JPanel {
    
    private AlignedSequence alignedSequence;
    
    public static final int SEQUENCE_OVERVIEW_BUFFER = 5; //put a little space at the sides of the overview panel
    private static int drawingHeight = 25; //used for sequence overview panels - can be very short since they only give a summary
    
    private float comparisonZoom = 1.0f;
    
    private int sequenceLineThickness = 4;
    private Color sequenceLineColor = Color.LIGHT_GRAY;
    
    private int consBoxThickness = 8;
    private Color consBoxColor = Color.BLACK;
    private int consThreshold = 100; //out of possible 100 percent conservation
    
    private int matchHeight = 10;
    
    private static int minimumMatchWidth = 3; //matches should always be at least this many pixels wide
    
    private Color selectedBackgroundColor = Color.WHITE;
    private Color unselectedBackgroundColor = Color.WHITE;
    
    //font for the sequence name, only drawn to SVG output
    int seqNameFontSize = 5;
    Font seqNameFont = new Font("Monospaced", Font.PLAIN, seqNameFontSize);
    
    private BlurSliderListener blurListener;
    
    
    public AlignedSequence getAlignedSequence() { return alignedSequence; }
    public String getAlignedSequenceName() { return alignedSequence.getSequenceName(); }
    public static int getDrawingHeight() { return drawingHeight; }
    
    
    public BlurSliderListener getBlurSliderListener() { return blurListener; }
    public ZoomSliderListener getZoomSliderListener() { return zoomListener; }
    public ThresholdSliderListener getThresholdSliderListener() { return thresholdListener; }
    
    public class BlurSliderListener implements ChangeListener {
        @Override
        public void stateChanged(ChangeEvent e) {
            // This redraws with the unchanged zoom and threshold. No blur value is read from the
            // slider.
            drawSequenceOverviewPanel();
        }
    }
    
    private ZoomSliderListener zoomListener;
    public class ZoomSliderListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            // The event source must be a JZoomSlider, or this cast throws a ClassCastException.
            JZoomSlider sliderSource = (JZoomSlider) e.getSource();
            
            comparisonZoom = sliderSource.getZoom();
            drawSequenceOverviewPanel();
        }
    }
    
    private ThresholdSliderListener thresholdListener;
    public class ThresholdSliderListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JSlider sliderSource = (JSlider) e.getSource();
            
            // The slider value is used directly as the percentage threshold, so a slider range of
            // 0 to 100 matches the conservation scale.
            consThreshold = sliderSource.getValue();
            drawSequenceOverviewPanel();
        }
    }
    
    
    
    /**
     * The height is static, so changing it resizes every overview panel on its next redraw, not
     * just this one.
     */
    public static void setDrawingHeight( int newHeight ) { drawingHeight = newHeight; }
    
    
    public void setSelected(boolean newSelected) {
        // The argument is ignored. The background follows the sequence's own isSelected() flag.
        setSelectedColor( alignedSequence.isSelected() );
    }
    private void setSelectedColor(boolean newSelected) {
        if (newSelected) {
            this.setBackground(selectedBackgroundColor);
        }
        else {
            this.setBackground(unselectedBackgroundColor);
        }
    }
    
    
    @Override
    public String getToolTipText(MouseEvent event) {
        String currentAlignedSequenceName = alignedSequence.getSequenceName();
        
        //add info about motif matches in this column, if applicable
        
        int currentPos = this.getUngappedPosition( event.getPoint() );
        
        StringBuilder matchInfoStringBuilder = new StringBuilder();
        // Only the negative sentinel from getUngappedPosition lands here. A valid position is
        // never negative.
        if (currentPos < 0) { //column before sequence begin
            //empty column (beginning of sequence)
            currentPos = 0;
        }
        else if (currentPos > alignedSequence.getFullConsPercentArray().length) { //column after the sequence end
            //empty column (end of sequence)
            currentPos = alignedSequence.getFullConsPercentArray().length;
        }
        else {
            //add info about motif matches in this column
            String[] fields = {"motifName", "position", "orientationString", "score"};
            String[] matchInfoArray = alignedSequence.findMatchesAtPosition( currentPos, alignedSequence.getRefSpeciesLabel(), fields );
            for (String matchInfo : matchInfoArray) {
                matchInfoStringBuilder.append( matchInfo ).append("<br>");
            }
        }
        
        StringBuilder returnStringBuilder = new StringBuilder();
        returnStringBuilder.append("<html>");
        
        // The reference species length is used, not the length of this row's sequence.
        int sequenceLength = alignedSequence.getSequenceLength( alignedSequence.getRefSpeciesLabel(), false ); //get reference species sequence length (always ungapped!)
        
        String namePosLine = String.format("%s,%d/%d bp", currentAlignedSequenceName, currentPos, sequenceLength);
        returnStringBuilder.append( namePosLine ).append("<br>");
        
        returnStringBuilder.append( matchInfoStringBuilder );
        returnStringBuilder.append("</html>");
        
        return returnStringBuilder.toString();
    }
    
    public SequenceOverviewPanel() {
        initComponents();
        
        blurListener = new BlurSliderListener();
        zoomListener = new ZoomSliderListener();
        thresholdListener = new ThresholdSliderListener();
    }
    
    /**
     * Create a new SequenceOverviewPanel
     * 
     * @param newSequence The AlignedSequence object shown in this overview
     */
    public SequenceOverviewPanel( AlignedSequence newSequence ) {
        // The listeners must exist before any slider is wired to this panel. A panel built with
        // the no-argument constructor has no sequence, and its listener callbacks would fail when
        // they try to resize.
        this();
        
        alignedSequence = newSequence;
        this.setToolTipText( alignedSequence.getSequenceName() );
        
        // The panel is sized now, so layout has a preferred size before the first paint.
        resizeSequenceComparisonPanel();
    }
    
    /**
     *  This function draws the sequence overview panel, which is just a
     * short overview of the full sequence.
     */
    public void drawSequenceOverviewPanel() {
        resizeSequenceComparisonPanel();
        this.repaint();
    }
    
    @Override
    public void paintComponent( Graphics g ){
        super.paintComponent(g);
        
        // A panel from the no-argument constructor paints only its background.
        if (alignedSequence == null) {
            return;
        }
        
        // This is an exact class match, so a subclass of SVGGraphics2D gets no name label. The
        // name is drawn only in SVG output, never on screen.
        if (g.getClass() == SVGGraphics2D.class) {
            System.out.println("Drawing SVG graphics.");
            
            drawSequenceName( (Graphics2D) g );
        }
        
        drawSequenceLine( (Graphics2D) g );
        drawConsBoxes( (Graphics2D) g );
        drawMotifMatches( (Graphics2D) g );
    }
    
    
    /**
     * A 2D graphics version of the function to paint the
     * sequence overview panel.
     * 
     * @param g2d 
     */
    public void paint2D( Graphics2D g2d ) {
        drawSequenceLine( g2d );
        drawConsBoxes( g2d );
        drawMotifMatches( g2d );
    }
    
    
    private void initComponents() {
        this.setBackground(new java.awt.Color(255, 255, 255) );
        
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout( layout );
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
                );
    }

    public static int getLineZeroPos() {
        return SEQUENCE_OVERVIEW_BUFFER;
        
    }
    
    
    private int getLineLength() {
        // This rounds the length up, so a partial trailing block still gets one pixel. 101
        // positions at zoom 2 gives 50.5, which becomes 51. 100 positions at zoom 2 divides
        // exactly and gives 50.
        if (alignedSequence.getFullConsPercentArray().length % comparisonZoom == 0)
            return (int) (alignedSequence.getFullConsPercentArray().length / comparisonZoom);
        else
            return (int) (alignedSequence.getFullConsPercentArray().length / comparisonZoom) + 1;
    }
    
    /**
     * Draws the sequence name; this should only be drawn to
     * an SVG.
     * 
     * @param g2d 
     */
    private void drawSequenceName( Graphics2D g2d ) {
        g2d.setFont( seqNameFont );
        g2d.setColor( Color.DARK_GRAY );
        
        int fontHeight = g2d.getFontMetrics().getHeight();
        // The baseline is set one font height down so the text is not clipped at the top edge.
        g2d.drawString( alignedSequence.getSequenceName(), 0, fontHeight );
    }
    
    
    /** 
     * Draws the horizontal line representing the sequence.
     * 
     * @param g2d The graphics context to draw the line to (may be an SVG)
     */
    private void drawSequenceLine( Graphics2D g2d ) {
        int lineZeroPos = getLineZeroPos();
        int lineLength = getLineLength();
        
        //draw the sequence line down the center
        int currentYpos = drawingHeight / 2;
        
        g2d.setColor( sequenceLineColor );
        // The line is one pixel shorter than getLineLength, and it is centred on the midline using
        // the line thickness.
        g2d.fillRect( lineZeroPos, currentYpos - (sequenceLineThickness / 2), lineLength - 1, sequenceLineThickness );
    }
    
    private void drawConsBoxes(Graphics2D g2d) {
        
        g2d.setColor(consBoxColor);
        
        //draw boxes for conserved regions
        
        int rectStart = 0;
        int rectLength = 0;
        
        boolean inRect = false;
        
        // The box is centred vertically. With a height of 25 and a thickness of 8, the top is at
        // 8.
        int rectTop = (drawingHeight - consBoxThickness) / 2;
        
        // Each entry of the array is one pixel column at the current zoom. That is why the array
        // index becomes an x offset directly, with no division by the zoom.
        int[] consArray = alignedSequence.getConsPercentArray(1, comparisonZoom);
        
        for (int nucPos = 0; nucPos < consArray.length; ++nucPos) {
            
            // The comparison is >=, so at the default threshold of 100 only fully conserved
            // columns form boxes.
            if (consArray[nucPos] >= consThreshold) {
                //if currently in a rectangle, continue - else, begin a new rectangle
                if (inRect) {
                    rectLength++;
                } else {
                    rectStart = nucPos;
                    rectLength = 1;
                    inRect = true;
                }
            } else {
                // A run is drawn when the first column below the threshold ends it. The run length
                // in columns becomes the box width in pixels.
                if (inRect) {
                    inRect = false;
                    
                    //draw the filled rectangle
                    g2d.fillRect(rectStart + SequenceOverviewPanel.SEQUENCE_OVERVIEW_BUFFER, rectTop, rectLength, consBoxThickness);
                    rectLength = 0;
                }
            }
        }
        
        //if for loop ended without drawing the last rectangle, draw it now
        if (inRect) {
            g2d.fillRect(rectStart + SequenceOverviewPanel.SEQUENCE_OVERVIEW_BUFFER, rectTop, rectLength, consBoxThickness);
        }
    }
    
    private void drawMotifMatches( Graphics2D g2d ) {
        
        HashMap motifMap = alignedSequence.getMotifMap();
        String[] motifNamesInOrder = Motif.getMotifNamesInOrder( motifMap ); //get motif names in display order
        
        String sequenceName = alignedSequence.getSequenceName();
        // Matches are looked up against the reference species, which is always the first species
        // label.
        String refSeqName = alignedSequence.getSpeciesLabels()[ 0 ]; //pos zero in speciesLabel array is always the reference species
        
        //draw the motifs, one by each
        for (String motifName : motifNamesInOrder) {
            
            //get motif's colour and matches
            Motif currentMotif = (Motif) motifMap.get( motifName );
            if ( currentMotif.getIsDisplayed() == false ) { //don't show if motif is not supposed to be displayed
                continue;
            }
            
            Color motifColor = currentMotif.getMotifColor();

            
            //get information needed to run calcOpacity()
            //motif opacity range
            float opacityMax = 1.0f;
            // The motif colour's own alpha is the lowest opacity a match can get. Matches at the
            // weakest score fade to the legend colour's transparency, not to fully clear.
            float opacityMin = currentMotif.getMotifColor().getAlpha() / 255.0f;
            
            //score range (for intercepts)
            //get upper and lower scores based on motif type
            float thresholdMax = 1.0f; //initialize with defaults - these will almost always be overwritten though by the if clauses
            float thresholdMin = 0.0f;
            // Motif type 1 is cast to IUPACMotif and type 2 to PWMMotif. Any other type keeps the
            // defaults of 1.0 and 0.0 for the thresholds and leaves motifLength at 0. A zero
            // motifLength still draws at minimumMatchWidth.
            if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                //IUPAC motif - upper threshold should always be 0 mismatches, lower threshold is the user-determined value
                thresholdMax = 0.0f; //matches with zero mismatches should always be maximum opacity
                thresholdMin = ((IUPACMotif) currentMotif).getMismatchesAllowed();
            }
            else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                //PWM motif - determine both thresholds, then get their log values
                thresholdMax = PWMMotif.convertProbToNegLog( ((PWMMotif) currentMotif).getUpperThreshold() );
                thresholdMin = PWMMotif.convertProbToNegLog( ((PWMMotif) currentMotif).getLowerThreshold() );
            }
            
            int startPosY = 0; //need this to be initialized to something, it will be overwritten though
            
            //get motif matches (of sequence contained in this panel)
            HashMap matchMap = currentMotif.getMatches( sequenceName, refSeqName );
            
            // Matches are drawn in map iteration order. Where they overlap, the one drawn later
            // covers the earlier one.
            for (Match currentMatch : (Collection<Match>) matchMap.values() ) {
                
                // With the consOnly setting on, unconserved matches are skipped entirely,
                // including their outline.
                if ( currentMotif.getConsOnly() && ! currentMatch.isConserved() ) {
                    continue;
                }
                
                //determine height based on orientation
                if (currentMatch.getOrientation() > 0) { //forward orientaion
                    startPosY = drawingHeight / 2 - matchHeight;
                }
                else if (currentMatch.getOrientation() < 0) { //reverse orientation
                    startPosY = drawingHeight / 2;
                }
                else { //unknown orientation
                    startPosY = (drawingHeight - matchHeight) / 2;
                }
                
                
                //determine motif length depending on motif type
                int motifLength = 0; //need to just set to something, this will almost definitely be overwritten
                if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) { //IUPAC
                    motifLength = currentMatch.getMatchingMotifSequence().length(); //works because gaps can't be in treated motifs (assumed)
                }
                else if (currentMotif.getMotifType() == Motif.PWM_TYPE) { //PWM
                    motifLength = ((PWMMotif) currentMotif).getMotifLength();
                }
                
                
                //get match color opacity based on score
                float matchOpacity = Motif.calcOpacity( opacityMin, opacityMax, thresholdMin, thresholdMax, Math.abs(currentMatch.getScore()) );
                
                //use motif color from legend and this opacity number
                Color matchColor = new Color( motifColor.getRed(), motifColor.getGreen(), motifColor.getBlue(), (int) (matchOpacity * 255.0f) );
                
                
                g2d.setColor( matchColor );
                
                // The absolute value of the position is taken, so a negative position is placed by
                // its size, the same way as the score.
                int drawingStartX = SEQUENCE_OVERVIEW_BUFFER + (int) ( Math.abs(currentMatch.getPosition()) / comparisonZoom);
                int drawingStartY = startPosY;
                
                //matches are drawn at least minimumMatchWidth pixels wide
                int drawingLength = Math.max( (int) (motifLength / comparisonZoom), minimumMatchWidth);

                g2d.fillRect( drawingStartX, drawingStartY, drawingLength, matchHeight );
                
                
                //outline conserved matches
                if ( currentMatch.isConserved() && Motif.getDrawCons() ) {
                    g2d.setColor( Color.BLACK );
                    // drawRect covers width+1 by height+1 pixels, so the outline reaches one pixel
                    // past the filled box.
                    g2d.drawRect( drawingStartX, drawingStartY, drawingLength, matchHeight );
                    
                    // The next match sets its own colour before drawing, so this reset has no
                    // effect on it.
                    g2d.setColor( currentMotif.getMotifColor() ); //reset to motif color
                }
            }
        }
    }
    
    /**
     * The maximum size of the SequenceOverview panel is its preferred size.
     * 
     * @return 
     */
    @Override
    public Dimension getMaximumSize() {
        // Layouts can never stretch the panel beyond its sequence-proportional size.
        return getPreferredSize();
    }
    
    
    /**
     * Given a point in the panel, this function returns
     * what position in the ungapped sequence the point
     * represents.
     * 
     * Since a column might be empty, we return a negative
     * number to show if the user clicked on the column BEFORE
     * the actual uncompressed sequence's beginning, and 
     * a positive number if the user clicked on the column
     * AFTER the uncompressed sequence's end.
     * 
     * @param clickPoint The click point in the (zoomed) panel
     * @return The position in the ungapped sequence
     */
    public int getUngappedPosition( Point clickPoint ) {
        int xClickPos = clickPoint.x;
        
        int startPos = getLineZeroPos();
        int endPos = startPos + getLineLength();
        
        if (xClickPos < startPos) {
            return Integer.MIN_VALUE;
        }
        else if (xClickPos > endPos) {
            // Both out-of-range results are sentinels, not positions. A click left of the line
            // gives Integer.MIN_VALUE and a click right of it gives Integer.MAX_VALUE.
            // getToolTipText tests them with < 0 and > length and clamps them, so any other caller
            // must do the same before using the value as an index.
            return Integer.MAX_VALUE;
        }
        else {
            // A pixel offset is scaled back to sequence positions by the zoom. At zoom 2.5, a
            // click 10 px past the buffer maps to position 25. The cast truncates toward zero.
            return (int) ((xClickPos - startPos) * comparisonZoom);
        }
    }
    
    private void resizeSequenceComparisonPanel() {
        //resize the panel
        int height = drawingHeight;
        // The width here uses getSeqLengthArray()[0], but the line and tooltip use the length of
        // getFullConsPercentArray(). If those differ, the panel and the drawn line can disagree by
        // a few pixels. A buffer is added on each side, so 200 bp at zoom 2 gives 5 + 100 + 5 =
        // 110 px.
        int width = SEQUENCE_OVERVIEW_BUFFER + (int) (alignedSequence.getSeqLengthArray()[0] / comparisonZoom) + SequenceOverviewPanel.SEQUENCE_OVERVIEW_BUFFER;
        
        java.awt.Dimension properSize = new java.awt.Dimension(width, height);
        
        this.setSize( properSize );
        this.setPreferredSize( properSize );
        this.setMaximumSize( properSize );
        // Clearing the maximum size right after setting it means the stored value is not used.
        // getMaximumSize is overridden to return the preferred size, and that override is what
        // callers see.
        this.setMaximumSize( null );
    }
    
}
