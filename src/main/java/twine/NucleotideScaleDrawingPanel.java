package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** 
 * A panel which displays a nucleotide scale bar.
 */
public class NucleotideScaleDrawingPanel extends JPanel {
    private Color scaleLineColor = Color.BLACK;
    private int scaleLineLength = 0;
    private int scaleLineThickness = 3;

    private int majorTickSpacing = 1000;
    private int majorTickThickness = 3;
    private int majorTickHeight = 10;
    private Color majorTickColor = Color.DARK_GRAY;

    private int minorTickSpacing = 100;
    private int minorTickThickness = 1;
    private int minorTickHeight = 5;
    private Color minorTickColor = Color.LIGHT_GRAY;
    
    private int sequenceLength = 0;
    private float zoomFactor = 1;

    private int xBuffer = 10;
    private int yBuffer = 10;

    //listeners
    private ZoomSliderListener zoomListener;

    /** Creates new form NucleotideScaleDrawingPanel */
    public NucleotideScaleDrawingPanel() {
        initComponents();

        //add listeners
        zoomListener = new ZoomSliderListener();

        //set the x start pos of the line.
        this.xBuffer = SequenceOverviewPanel.getLineZeroPos();
        
        //init size
        this.resizeDrawingPanel(0);
    }

    /** Gets the total height the panel needs for drawing. */
    public int getTotalHeight() {
        // Space above the line, the line itself, the taller tick, then space below: 10 + 3 +
        // max(5, 10) + 10 = 33 with the defaults.
        return this.yBuffer + this.scaleLineThickness + Math.max(minorTickHeight, majorTickHeight) + this.yBuffer;
    }

    /** Resizes the drawing panel to correspond to a new sequence size. This should always be called when a new sequence set is displayed.*/
    //int actualSeqLength is the actual, unscaled length of the sequence.
    public void resizeDrawingPanel(int actualSeqLength) {
        //set new size
        this.scaleLineLength = (int) (actualSeqLength / this.zoomFactor);
        this.sequenceLength = actualSeqLength;
        // The scale line is stored in pixels, so a 5000-nucleotide sequence at zoom 2 gives a
        // 2500-pixel line plus xBuffer on each side.
        int newWidth = this.xBuffer + this.scaleLineLength + this.xBuffer;
        int newHeight = this.getTotalHeight();
        Dimension properSize = new Dimension(newWidth, newHeight);

        this.setSize(properSize);
        this.setPreferredSize(properSize);
        // getMaximumSize is overridden to return the preferred size, so the width set here also
        // caps how far a layout can stretch the panel.
        this.setMaximumSize(null);

        //repaint
        this.repaint();
    }    

    /** Overrides setSize() */
    public void setSize(Dimension d) {
        super.setSize(d);
    }

    /** Overrides setSize() */
    public void setSize(int width, int height) {
        super.setSize(width, height);
    }

    /** Overrides setPreferredSize() */
    public void setPreferredSize(Dimension d) {
        super.setPreferredSize(d);
    }
    
    /** Overrides getMaximumSize() so other objects can't set the size directly */
    public Dimension getMaximumSize() {
        // Tying the maximum to the preferred size stops layouts from widening the bar past the
        // length of the sequence.
        return this.getPreferredSize();
    }
    
    /** Draws the scale line and tick marks */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        //just draw a blank panel if the sequence length is unknown
        if (this.sequenceLength == 0) {
            // A length of 0 means no sequence has been set yet, so no line or ticks are drawn.
            return;
        }

        //draw on the panel
        this.drawScaleLine((Graphics2D) g);
        this.drawTickMarks((Graphics2D) g);
    }

    /** Draws the scale line */
    private void drawScaleLine(Graphics2D g2d) {
        //set new line start coords
        int lineZeroPos = this.xBuffer;
        int currentYpos = this.yBuffer;

        //draw the line
        g2d.setColor(this.scaleLineColor);
        // The scale line starts at xBuffer so nucleotide 0 lines up with the tick drawn at the
        // same x.
        g2d.fillRect(lineZeroPos, currentYpos, this.scaleLineLength - 1, this.scaleLineThickness);
    }

    /** Draws the tick marks below the scale line. */
    private void drawTickMarks(Graphics2D g2d) {
        //set the current nucleotide pos to 0
        int currentPos = 0;
        int nextMinorTick = this.minorTickSpacing;
        int nextMajorTick = 0;
        
        //draw the first major tick
        drawTick(g2d, currentPos, this.majorTickThickness, this.majorTickHeight, this.majorTickColor);

        //draw all the other ticks
        while (currentPos < this.sequenceLength) {
            // Both values are the next multiple strictly above currentPos, so each pass moves
            // forward and the loop ends. The final tick can pass sequenceLength, for example 1000
            // for a length of 950.
            nextMajorTick = (currentPos / this.majorTickSpacing + 1) * this.majorTickSpacing;
            nextMinorTick = (currentPos / this.minorTickSpacing + 1) * this.minorTickSpacing;

            //draw a major tick if the major tick is before a minor tick, otherwise draw minor tick.
            if (nextMajorTick <= nextMinorTick) {
                currentPos = nextMajorTick;
                drawTick(g2d, currentPos, this.majorTickThickness, this.majorTickHeight, this.majorTickColor);
            } else {
                currentPos = nextMinorTick;
                drawTick(g2d, currentPos, this.minorTickThickness, this.minorTickHeight, this.minorTickColor);
            }

            //draw a label for this tick
            drawTickLabel(g2d, currentPos);
        }

        //draw the last one at the end
        // The tick's width in pixels is turned into nucleotides, so its right edge meets the end
        // of the line.
        drawTick(g2d, this.sequenceLength - (int) (this.majorTickThickness * this.zoomFactor), this.majorTickThickness, this.majorTickHeight, this.majorTickColor);
    }

    /** Draws the label below a tick mark at a given position */
    private void drawTickLabel(Graphics2D g2d, int nucleotidePos) {
        //set the drawing xPos
        int xPos = this.xBuffer + (int) (nucleotidePos / this.zoomFactor);
        // drawString takes the text baseline, which is put at the bottom of the taller tick: 10 +
        // 3 + 10 = 23.
        int yPos = this.yBuffer + this.scaleLineThickness + Math.max(this.majorTickHeight, this.minorTickHeight);

        g2d.setColor(Color.BLACK);
        // Labels show the nucleotide position, not the pixel offset.
        g2d.drawString(Integer.toString(nucleotidePos), xPos, yPos);
    }    

    /** Draws an individual tick mark at a given nucleotide position */
    private void drawTick(Graphics2D g2d, int nucleotidePos, int width, int height, Color tickColor) {
        //set color
        g2d.setColor(tickColor);
        
        //set the draw X position
        int xPos = this.xBuffer + (int) (nucleotidePos / this.zoomFactor);

        //draw the tick
        g2d.fillRect(xPos, this.yBuffer + this.scaleLineThickness, width, height);        
    }    

    /** Gets the zoom slider listener */
    public ZoomSliderListener getZoomSliderListener() {
        return this.zoomListener;
    }
    
    /** Initializes the form. Calls when form is constructed. */
    private void initComponents() {
        //design-time customizations
        this.setBackground(new Color(255, 255, 255));
        
        //layout manager
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // These 400x300 gaps apply only until resizeDrawingPanel sets an explicit preferred size,
        // which the constructor does straight away.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE));
    }

    /** triggers a redraw on the scale bar when a slider event is fired */
    public class ZoomSliderListener implements ChangeListener {
        /**
         * The event source must be a JZoomSlider, or the cast throws. The stored sequenceLength is
         * reused so the bar is rebuilt at the new zoom.
         */
        public void stateChanged(ChangeEvent e) {
            //get the slider
            JZoomSlider sliderSource = (JZoomSlider) e.getSource();
            
            //update the zoom level
            zoomFactor = sliderSource.getZoom();
            
            //resize the scale bar
            resizeDrawingPanel(sequenceLength);
        }
    }
}
