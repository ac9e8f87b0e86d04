package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/** 
 * A panel used to display motifs, labels, and lines corresponding to the sequences being displayed in the application
 */
public class OldUnalignedSpeciesViewPanel extends JPanel {

    //drawing info
    public final int UNALIGNED_VIEW_BUFFER = 14;
    private int speciesTitleFontSize = 10;
    private int maxSpeciesTitleChars = 5;               //how many species chars to display
    /**
     * 10 * (5 + 1) = 60 pixels, one character wider than the longest title that is drawn.
     */
    private int speciesTitlesWidth = speciesTitleFontSize * (maxSpeciesTitleChars + 1);
    private int speciesLineThickness = 4;
    /**
     * Matches narrower than this after zooming are widened to it so they stay visible.
     */
    private static int minimumMatchWidth = 3;
    private Font speciesFont = new Font("Monospaced", Font.PLAIN, speciesTitleFontSize);
    private int matchHeight = 10;

    //sequence data
    private AlignedSequence currentAlignedSequence;

    /** Creates new form UnalignedSpeciesViewPanel */
    public OldUnalignedSpeciesViewPanel() {
        initComponents();
    }

    // <editor-fold desc="INTERFACE">

    /** Updates the visual display of this panel to show and aligned sequence in the corresponding panel*/
    public void drawUnalignedSpeciesView(AlignedSequence newSequence) {
        //update the current data
        this.currentAlignedSequence = newSequence;

        //redraw
        this.resizeUnalignedSpeciesPanel();
        // Resizing first lets the repaint use the new size.
        this.repaint();
    }

    // </editor-fold>

    /** Updates the actual painting of the panel */
    public void paintComponent(Graphics g) {
        super.paintComponent(g);

        //just draw a blank panel if there is no sequence
        if (this.currentAlignedSequence == null) {
            return;
        }

        //draw motifs elements for each species
        int yPos = 0;
        Graphics2D g2d = (Graphics2D)g;
        for (String speciesName : this.currentAlignedSequence.getSpeciesLabels()) {

            // Each species takes one row of UNALIGNED_VIEW_BUFFER pixels, so row i is centred at
            // 14 * (i + 1). This matches the 14 + 14 * n height from resizeUnalignedSpeciesPanel.
            yPos += UNALIGNED_VIEW_BUFFER;

            //draw the species name and line
            this.drawSpeciesName(g2d, speciesName, yPos);
            this.drawSpeciesLine(g2d, speciesName, yPos);

            //draw each visible motif
            this.drawSpeciesMatches(g2d, speciesName, yPos);
            
        }
    }

    /** Draws the name of a species at the specified position */
    private void drawSpeciesName(Graphics2D g, String speciesName, int yPos) {

        //start coords
        int currentYpos = yPos + UNALIGNED_VIEW_BUFFER / 2;
        int currentXpos = UNALIGNED_VIEW_BUFFER;

        //set the drawing color and font
        g.setColor(Color.BLACK);
        g.setFont(this.speciesFont);

        //remove chars if longer than the maximum title width
        String speciesTitle = "";
        // Names of 5 or more chars are cut to their first 5. At exactly 5 the substring is the
        // whole name.
        if (speciesName.length() >= this.maxSpeciesTitleChars) {
            speciesTitle = speciesName.substring(0, this.maxSpeciesTitleChars);
        } else {
            speciesTitle = speciesName;
        }

        //draw the title
        g.drawString(speciesTitle, currentXpos, currentYpos);
        currentYpos += UNALIGNED_VIEW_BUFFER;
    }

    /** Draws a line representing the size of a single species's sequence. */
    private void drawSpeciesLine(Graphics2D g, String speciesName, int yPos) {
        // The line length uses the sequence without gaps, divided by zoom. The line is centred in
        // the row, (14 - 4) / 2 = 5 pixels down.
        int lineZeroPos = this.getLineZeroPos();
        int lineLength = 0;

        //draw the line
        g.setColor(Color.BLUE);

        //calc the line length
        lineLength = (int) (this.currentAlignedSequence.getSequenceDataNoGaps(speciesName).length() / this.currentAlignedSequence.getZoomFactor());

        //draw the line
        g.fillRect(lineZeroPos, yPos + (UNALIGNED_VIEW_BUFFER - this.speciesLineThickness) / 2, lineLength - 1, this.speciesLineThickness);
    }

    /** Gets the position where the line starts and motifs appear */
    private int getLineZeroPos() {
        // 14 + 60 + 14 = 88 with the defaults. Lines and matches both start here.
        return UNALIGNED_VIEW_BUFFER + this.speciesTitlesWidth + UNALIGNED_VIEW_BUFFER;
    }

    /** Draws matches for all visible motifs under an individual species */
    private void drawSpeciesMatches(Graphics2D g2d, String speciesName, int yPos) {
        //get the motif map
        HashMap<String, Motif> motifMap = this.currentAlignedSequence.getMotifMap();
        String[] motifNamesInOrder = Motif.getMotifNamesInOrder(motifMap);

        int zeroPosX = this.getLineZeroPos();

        //draw each individual motif match for each individual motif
        for (String nextMotifName : motifNamesInOrder) {

            //get the next match
            Motif currentMotif = motifMap.get(nextMotifName);

            //draw the motif if it's visible
            if (currentMotif.getIsDisplayed()) {

                //get motif color
                Color motifColor = currentMotif.getMotifColor();

                float opacityMax = 1;
                // The opacity floor comes from the motif colour's alpha, so alpha 128 gives a
                // floor of about 0.502.
                float opacityMin = ((float) currentMotif.getMotifColor().getAlpha()) / 255;

                float thresholdMax = 1;
                float thresholdMin = 0;

                //set the upper and lower thresholds (which work differently for different motif types

                //IUPAC
                if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                    // For IUPAC the range is inverted: 0 mismatches is the top of the scale and
                    // the allowed mismatch count is the bottom.
                    thresholdMax = 0;
                    thresholdMin = ((IUPACMotif) currentMotif).getMismatchesAllowed();

                //pwm
                } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                    // Both PWM bounds go through the same conversion before scaling. Any other
                    // motif type keeps the 0 to 1 range and a motifLength of 0, so its matches
                    // draw at minimumMatchWidth.
                    thresholdMax = PWMMotif.convertProbToNegLog(((PWMMotif) currentMotif).getUpperThreshold());
                    thresholdMin = PWMMotif.convertProbToNegLog(((PWMMotif) currentMotif).getLowerThreshold());
                }
                
                //y-pos of the upper left pos of the match rectangle
                int startPosY = 0;

                //get the matched list for the current sequence
                HashMap<?, Match> matchMap = currentMotif.getMatches(this.currentAlignedSequence.getSequenceName(), speciesName);

                //iterate through the matches and draw ALL of them
                for (Match currentMatch : matchMap.values()) {

                    //skip the match if the consensus-matches-only is selected and the match is not conserved
                    if (currentMotif.getConsOnly() && !currentMatch.isConserved()) {
                        continue;
                    }

                    //set the y-pos based on the matches orientation
                    if (currentMatch.getOrientation() > 0) {
                        // Positive orientation draws above the row centre and negative below it. 0
                        // centres the match: yPos + 2 to yPos + 12 with a height of 10.
                        startPosY = yPos + UNALIGNED_VIEW_BUFFER / 2 - this.matchHeight;
                    } else if (currentMatch.getOrientation() < 0) {
                        startPosY = yPos + UNALIGNED_VIEW_BUFFER / 2;
                    } else {
                        startPosY = yPos + (UNALIGNED_VIEW_BUFFER - this.matchHeight) / 2;
                    }

                    //get the opacity of the match - scale the score of the match based on the upper and lower thresholds for this motif
                    int motifLength = 0;
                    if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                        motifLength = currentMatch.getMatchingMotifSequence().length();
                    } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                        motifLength = ((PWMMotif) currentMotif).getMotifLength();
                    }
                    
                    // Only the score's magnitude is used, so its sign does not change the opacity.
                    float matchOpacity = Motif.calcOpacity(opacityMin, opacityMax, thresholdMin, thresholdMax, Math.abs(currentMatch.getScore()));
                    // The motif's RGB is kept and only the alpha is replaced, so an opacity of 0.5
                    // gives alpha 127.
                    Color matchColor = new Color(motifColor.getRed(), motifColor.getGreen(), motifColor.getBlue(), (int) (matchOpacity * 255));
                    
                    //draw this match at position
                    g2d.setColor(matchColor);
                    // Negative positions are mirrored with abs. At zoom 4, position -1200 with
                    // length 10 draws at 88 + 300 with width max(2, 3) = 3.
                    g2d.fillRect(zeroPosX + (int) (Math.abs(currentMatch.getPosition()) / this.currentAlignedSequence.getZoomFactor()), startPosY, Math.max((int) (motifLength / this.currentAlignedSequence.getZoomFactor()), this.minimumMatchWidth), this.matchHeight);

                    //draw a black line around the conserved matches
                    if (currentMatch.isConserved()) {
                        g2d.setColor(Color.BLACK);
                        // The outline uses the same rectangle as the fill so it frames the match
                        // exactly.
                        g2d.drawRect(zeroPosX + (int) (Math.abs(currentMatch.getPosition()) / this.currentAlignedSequence.getZoomFactor()), startPosY, Math.max((int) (motifLength / this.currentAlignedSequence.getZoomFactor()), this.minimumMatchWidth), this.matchHeight);
                        g2d.setColor(currentMotif.getMotifColor());
                    }

                }
            }
        }
    }

    /** Initializes the form. Calls when form is constructed. */
    private void initComponents() {
        //layout manager
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE));
    }

    /** Returns the max length of an array of sequence legnths */
    public int getMaxLength(int[] seqLengthArray) {
        //record the maximum length
        int maxLength = 0;

        //add the lengths
        for (int currentSpeciesLength : seqLengthArray) {
            // An empty array returns 0.
            maxLength = (currentSpeciesLength > maxLength) ? currentSpeciesLength : maxLength;
        }

        return maxLength;
    }

    /** Redraws and resizes the panel to display sequences in the most efficient manner possible */
    private void resizeUnalignedSpeciesPanel() {
        //calculate the new minimum size
        int[] seqLengthArray = this.currentAlignedSequence.getSeqLengthArray();
        int numSpecies = seqLengthArray.length;
        // One buffer of top margin plus one row per species: 3 species give 14 + 42 = 56.
        int newHeight = UNALIGNED_VIEW_BUFFER + UNALIGNED_VIEW_BUFFER * numSpecies;

        //get the max length
        int maxLength = this.getMaxLength(seqLengthArray);
        // A longest sequence of 5000 at zoom 10 gives 500 pixels, for a total width of 14 + 60 +
        // 14 + 500 + 14 = 602.
        maxLength = (int) (maxLength / this.currentAlignedSequence.getZoomFactor());

        //get the overall width
        int newWidth = UNALIGNED_VIEW_BUFFER + this.speciesTitlesWidth + UNALIGNED_VIEW_BUFFER + maxLength + UNALIGNED_VIEW_BUFFER;

        //resize
        this.setSize(newWidth, newHeight);
        this.setPreferredSize(new Dimension(newWidth, newHeight));
    }

    /** Draws a vertical line between the species name section and the sequence */
    private void drawSeparatorLine(Graphics g) {
        //draw lines for visual formatting
        g.drawLine(UNALIGNED_VIEW_BUFFER + this.speciesTitlesWidth, 0, UNALIGNED_VIEW_BUFFER + this.speciesTitlesWidth, this.getHeight() - 1);
    }

    /** Draws nothing; matches are drawn per species by drawSpeciesMatches() */
    private void drawMotifs(Graphics g) {
    }

    /** Draws the names of all the species being displayed in the panel. */
    private void drawSpeciesNames(Graphics g) {
        int currentYpos = UNALIGNED_VIEW_BUFFER * 2;
        int currentXpos = UNALIGNED_VIEW_BUFFER;

        //get a list of all the species names.
        String[] speciesNames = this.currentAlignedSequence.getSpeciesLabels();

        //set the drawing color and font
        g.setColor(Color.BLACK);
        g.setFont(this.speciesFont);

        for (String currentSpeciesName : speciesNames) {
            //remove chars if longer than the maximum title width
            String speciesTitle = "";
            if (currentSpeciesName.length() >= this.maxSpeciesTitleChars) {
                speciesTitle = currentSpeciesName.substring(0, this.maxSpeciesTitleChars);
            } else {
                speciesTitle = currentSpeciesName;
            }

            //draw the title
            g.drawString(speciesTitle, currentXpos, currentYpos);
            currentYpos += UNALIGNED_VIEW_BUFFER;
        }

        //draw black lines for visual formatting
        g.drawLine(UNALIGNED_VIEW_BUFFER + this.speciesTitlesWidth, 0, UNALIGNED_VIEW_BUFFER + this.speciesTitlesWidth, this.getHeight() - 1);
    }

    /** Draws a line representing the size of the sequence for each individual species */
    private void drawSpeciesLines(Graphics g) {

        int lineZeroPos = UNALIGNED_VIEW_BUFFER + this.speciesTitlesWidth + UNALIGNED_VIEW_BUFFER;
        int lineLength = 0;
        int currentYpos = UNALIGNED_VIEW_BUFFER;

        //draw the line
        g.setColor(Color.BLUE);

        for (int currentSpeciesLength : this.currentAlignedSequence.getSeqLengthArray()) {
            //calc the line length
            lineLength = (int) (currentSpeciesLength / this.currentAlignedSequence.getZoomFactor());

            //draw the line
            g.fillRect(lineZeroPos, currentYpos, lineLength - 1, this.speciesLineThickness);
            currentYpos += UNALIGNED_VIEW_BUFFER;
        }
    }    
}
