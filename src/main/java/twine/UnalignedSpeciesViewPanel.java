/*
 * Draws one species' ungapped sequence as a horizontal track: a shortened species name at the
 * left, a grey baseline with black boxes over runs of letters, and coloured boxes for displayed
 * motif matches. Horizontal placement starts at getLineZeroPos and divides sequence positions by
 * the AlignedSequence zoom factor. getUngappedPosition and getLineClickPercent invert that mapping
 * to turn a mouse x into a base position or a percent. resizeUnalignedSpeciesPanel derives the
 * panel size from the ungapped length. Tooltips report the position under the cursor and any
 * matches found there.
 */
package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JPanel;

public class UnalignedSpeciesViewPanel extends JPanel {
    public final int UNALIGNED_VIEW_BUFFER = 5;

    private int speciesTitleFontSize = 12;
    private int maxSpeciesTitleChars = 10;
    /**
     * 12 * (10 + 1) = 132 pixels reserved for the name column.
     */
    private int speciesTitlesWidth = speciesTitleFontSize * (maxSpeciesTitleChars + 1);
    private int speciesTitleInsetX = 5;
    private Color speciesTitleColor = Color.BLACK;
    private int speciesLineThickness = 2;
    private int sequenceThickness = 6;

    private String speciesName = "";
    private AlignedSequence currentAlignedSequence;
    private int matchHeight = 10;
    /**
     * Lower bound on a drawn match width, so short motifs stay visible when zoomed far out.
     */
    private static int minimumMatchWidth = 3;
    Font speciesFont = new Font("Monospaced", Font.PLAIN, speciesTitleFontSize);
    Color sequenceBoxColor = Color.BLACK;
    Color backgroundColor = Color.WHITE;

    public UnalignedSpeciesViewPanel(String specName, AlignedSequence alignedSequence) {
        initComponents();
        speciesName = specName;
        this.setToolTipText(speciesName);
        currentAlignedSequence = alignedSequence;
        this.setBackground(backgroundColor);
        // Sizing in the constructor means the parent can read a usable preferred size as soon as
        // the panel exists.
        resizeUnalignedSpeciesPanel();
    }

    /**
     * Resizes before repainting, so a new zoom factor changes both the bounds and the drawing.
     */
    public void drawUnalignedSpeciesView(){
        resizeUnalignedSpeciesPanel();
        this.repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if(currentAlignedSequence == null){
            return;
        }
        
        Graphics2D g2d = (Graphics2D) g;
        int yPos = 0;
        
        // Vertical centre of the panel; with the default sizes the height is 30, so the baseline
        // sits at y = 15.
        yPos = this.getPreferredSize().height/2;

        drawSpeciesName(g2d, speciesName,yPos);
        drawSpeciesLine(g2d, speciesName,yPos);
        // Name and baseline are drawn first so the coloured match boxes land on top of them.
        drawSpeciesMatches(g2d, speciesName, yPos);
    }
    
     public String getSpeciesName() {
        return speciesName;
    }

    private void drawSpeciesName(Graphics g, String speciesName,int yPos){
        int currentXpos = speciesTitleInsetX;
        g.setColor(speciesTitleColor);
        g.setFont(speciesFont);
        
        String speciesTitle = "";
        // Names of ten or more characters are cut to the first ten; shorter names are drawn whole.
        if (speciesName.length() >= maxSpeciesTitleChars){
            speciesTitle = speciesName.substring(0, maxSpeciesTitleChars);
        }
        else{
            speciesTitle = speciesName;
        }

        g.drawString(speciesTitle, currentXpos, yPos);
    }

    /**
     * Pixel length of the track is the ungapped length divided by the zoom factor, truncated; 1000
     * bases at zoom 4 give 250 px.
     */
    private int getLineLength(){
        String currentSequence =
                currentAlignedSequence.getSequenceDataNoGaps(speciesName);
        int sequenceLength = currentSequence.length();

        int lineLength = (int)(sequenceLength / currentAlignedSequence.getZoomFactor());

        return lineLength;
    }

    private void drawSpeciesLine(Graphics g, String speciesName,int yPos){
        int lineZeroPos = getLineZeroPos();
        int lineLength = 0;
        
        g.setColor(Color.LIGHT_GRAY);
        String currentSequence =
                currentAlignedSequence.getSequenceDataNoGaps(speciesName);
        lineLength = getLineLength();

        g.drawLine(lineZeroPos, yPos,
            lineZeroPos + lineLength, yPos);

        //Draw a solid box over each run of letters.
        g.setColor(sequenceBoxColor);

        // Scans for runs of letters, and each run becomes one box. A string like AC..G at zoom 1
        // yields a box at offset 0 of width 2 and one at offset 4 of width 1.
        int rectStart = 0;
        int rectLength = 0;
        boolean inRect = false;
        // The box is centred on the baseline: a thickness of 6 puts its top 3 px above yPos.
        int rectTop = yPos - sequenceThickness / 2;


        for(int nucPos = 0; nucPos < currentSequence.length(); nucPos++){
            if(Character.isLetter(currentSequence.charAt(nucPos))){
                if(inRect){
                    rectLength++;
                    continue;
                }
                else{
                    rectStart = nucPos;
                    rectLength = 1;
                    inRect = true;
                    continue;
                }
            }
            else{
                if(inRect){
                    inRect = false;
                    // Start and width are divided separately and each truncated, so at high zoom a
                    // short run can come out zero pixels wide.
                    g.fillRect(
                        (int)(rectStart / currentAlignedSequence.getZoomFactor()) + lineZeroPos,
                        rectTop,
                        (int)(rectLength / currentAlignedSequence.getZoomFactor()),
                        sequenceThickness);
                    rectLength = 0;
                }
                continue;
            }
        }
        // A run that reaches the end of the string is never closed inside the loop, so it is drawn
        // here.
        if(inRect){
            g.fillRect(
                    (int)(rectStart / currentAlignedSequence.getZoomFactor()) + lineZeroPos,
                    rectTop,
                    (int)(rectLength / currentAlignedSequence.getZoomFactor()),
                    sequenceThickness);
        }
    }

    /**
     * x at which position 0 of the track lies: buffer, name column and buffer, 5 + 132 + 5 = 142.
     */
    private int getLineZeroPos(){
        return UNALIGNED_VIEW_BUFFER + speciesTitlesWidth +
                UNALIGNED_VIEW_BUFFER;
    }

    private void drawSpeciesMatches(Graphics2D g2d, String speciesName, int yPos){
        //DEAL WITH THE DRAWING OF THE MOTIF MATCHES
        HashMap<String, Motif> motifMap = currentAlignedSequence.getMotifMap();
        String[] motifNamesInOrder = Motif.getMotifNamesInOrder(motifMap);
        int zeroPosX = getLineZeroPos();

        int ungappedMatchPos = 0;

        for(String nextMotifName : motifNamesInOrder){
            Motif currentMotif = motifMap.get(nextMotifName);

            //Get whether to draw this motif or not.
            boolean motifDisplayed = currentMotif.getIsDisplayed();
            // Hidden motifs are skipped entirely.
            if(!motifDisplayed){
                continue;
            }
            
            Color motifColor = currentMotif.getMotifColor();
            
            //Set up the opacity
            //This will be the given opacity for the motif
            float opacityMax = 1.0f;
            // The motif colour's own alpha is the faintest a match can be drawn; the strongest is
            // fully opaque.
            float opacityMin = currentMotif.getMotifColor().getAlpha() / 255.0f;
            //These values will be used to generate a percent value for the score position
            //between the threshold max and min
            float thresholdMax = 1.0f;
            float thresholdMin = 0;

            // The score range given to calcOpacity depends on the motif kind. For IUPAC it runs
            // from the allowed mismatch count down to 0. For PWM it runs from the lower to the
            // upper threshold after convertProbToNegLog. Other kinds keep 0 to 1.
            if(currentMotif.getMotifType() == Motif.IUPAC_TYPE){
                // IUPAC motif
                thresholdMax = 0;
                thresholdMin = ((IUPACMotif)currentMotif).getMismatchesAllowed();
            }
            else if(currentMotif.getMotifType() == Motif.PWM_TYPE){
                // PWM motif
                thresholdMax = PWMMotif.convertProbToNegLog(
                        ((PWMMotif)currentMotif).getUpperThreshold());
                thresholdMin = PWMMotif.convertProbToNegLog(
                        ((PWMMotif)currentMotif).getLowerThreshold());
            }

            int startPosY = 0;
            HashMap<String,Match> matchMap = currentMotif.getMatches(
                    currentAlignedSequence.getSequenceName(),
                    speciesName);
            
            for(Match currentHit : matchMap.values()){
                // When the motif's conserved-only flag is on, unconserved hits are not drawn.
                if(currentMotif.getConsOnly() && !currentHit.isConserved()){
                    continue;
                }
                // Orientation picks the row. With yPos 15 and matchHeight 10, positive hits fill y
                // 5 to 15 above the line, negative ones fill 15 to 25 below it, and zero ones fill
                // 20 to 30.
                if(currentHit.getOrientation() > 0){
                    startPosY = yPos - this.matchHeight;
                }
                else if(currentHit.getOrientation() < 0){
                    startPosY = yPos;
                }
                else{
                    startPosY = yPos + this.matchHeight/2;
                }

                ungappedMatchPos = currentHit.getPosition();
                // Only the magnitude of the stored position is used for placement.
                ungappedMatchPos = Math.abs(ungappedMatchPos);

                int motifLength = 0;
                // Width comes from the matched text for IUPAC motifs and from the fixed motif
                // length for PWM; for any other kind it stays 0 and the minimum width applies.
                if(currentMotif.getMotifType() == Motif.IUPAC_TYPE){
                    motifLength =
                        currentHit.getMatchingMotifSequence().length() ;
                }
                else if(currentMotif.getMotifType() == Motif.PWM_TYPE){
                    motifLength = ((PWMMotif)currentMotif).getMotifLength();
                }

                // The absolute score is mapped to an opacity, which is then scaled to an alpha of
                // 0 to 255 over the motif's RGB.
                float matchOpacity = Motif.calcOpacity(
                        opacityMin,opacityMax,
                        thresholdMin,thresholdMax,
                        Math.abs(currentHit.getScore()));

                Color matchColor = new Color(
                        motifColor.getRed(),
                        motifColor.getGreen(),
                        motifColor.getBlue(),
                        (int)(255*matchOpacity));

                g2d.setColor(matchColor);

                //Draw the filled box. x, y, width, height
                g2d.fillRect(
                        zeroPosX + ((int)(ungappedMatchPos / this.currentAlignedSequence.getZoomFactor())),
                        startPosY,
                        Math.max(((int) (motifLength / this.currentAlignedSequence.getZoomFactor())), this.minimumMatchWidth),
                        matchHeight);

                // Conserved hits get a black outline when Motif.getDrawCons is on, after which the
                // colour is reset to the motif colour.
                if(currentHit.isConserved() == true && Motif.getDrawCons()){
                    g2d.setColor(Color.BLACK);

                    //Draw the outline square. x, y, width, height
                    g2d.drawRect(
                        zeroPosX + ((int)(ungappedMatchPos / this.currentAlignedSequence.getZoomFactor())),
                        startPosY,
                        Math.max(((int) (motifLength / this.currentAlignedSequence.getZoomFactor())), this.minimumMatchWidth),
                        matchHeight);
                    g2d.setColor(currentMotif.getMotifColor());
                }
            }
        }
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

    @Override
    public String getToolTipText(MouseEvent event){
        String currentAlignedSequenceName =
            currentAlignedSequence.getSequenceName();

        // getUngappedPosition returns Integer.MIN_VALUE left of the track and Integer.MAX_VALUE
        // right of it. Both are clamped below, and in those cases no match lines are listed.
        int currentPos = this.getUngappedPosition(event.getPoint().x);

        StringBuilder matchInfoStringBuilder = new StringBuilder();
        if(currentPos < 0) {
            currentPos = 0;
        }
        else if(currentPos > currentAlignedSequence.getSequenceLength(speciesName, false)){
            currentPos = currentAlignedSequence.getSequenceLength(speciesName, false);
        }else{
             

            // Each match found at the position contributes one tooltip line built from these
            // fields.
            String [] fields = {"motifName","position","orientationString","score"};
            String[] matchInfoArray =
                    currentAlignedSequence.findMatchesAtPosition(currentPos, speciesName, fields);
            
            for(String matchInfo : matchInfoArray){
                matchInfoStringBuilder.append(matchInfo).append("<br>");
            }
        }

        //Create the return string
        StringBuilder returnStringBuilder = new StringBuilder();
        returnStringBuilder.append("<html>");
        int sequenceLength =
                this.currentAlignedSequence.getSequenceLength(this.speciesName, false);

        // Produces a first line such as name,120/1000 bp: the sequence name, the clamped position
        // and the ungapped length.
        String namePosLine =
            String.format("%s,%d/%d bp",
            currentAlignedSequenceName,
            currentPos,
            sequenceLength);
        returnStringBuilder.append(namePosLine).append("<br>");
        returnStringBuilder.append(matchInfoStringBuilder);
        returnStringBuilder.append("</html>");
        return returnStringBuilder.toString();
    }

    /**
     * Height is max(10, 6/2) = 10, plus the 5 px buffer for 15, doubled to 30, leaving room above
     * and below the centred baseline. Width is three buffers, the name column and the track, i.e.
     * 147 plus the line length.
     */
    public void resizeUnalignedSpeciesPanel(){
        int newHeight = Math.max(this.matchHeight, sequenceThickness/2);
        newHeight += (UNALIGNED_VIEW_BUFFER);
        newHeight *= 2;
        int lineLength = getLineLength();
        int newWidth = UNALIGNED_VIEW_BUFFER + speciesTitlesWidth +
                UNALIGNED_VIEW_BUFFER + lineLength + UNALIGNED_VIEW_BUFFER;
        this.setPreferredSize(new Dimension(newWidth, newHeight));
        this.setMinimumSize(this.getPreferredSize());
        // Setting the actual size as well means the change shows even when no layout pass runs.
        this.setSize(newWidth, newHeight);
    }

    /**
     * Draws every species label of the sequence down the left edge, 5 px apart starting at y = 10,
     * then a vertical divider at the name column's right edge.
     */
    private void drawSpeciesNames(Graphics g){

        int currentYpos = this.UNALIGNED_VIEW_BUFFER * 2;
        int currentXpos = this.UNALIGNED_VIEW_BUFFER;

        String [] speciesNames = currentAlignedSequence.getSpeciesLabels();
        g.setColor(Color.BLACK);
        g.setFont(speciesFont);
        
        for(String currentSpeciesName: speciesNames){
            String speciesTitle = "";
            if (currentSpeciesName.length() >= this.maxSpeciesTitleChars){
                speciesTitle =
                    currentSpeciesName.substring(0, this.maxSpeciesTitleChars);
            }
            else{
                speciesTitle = currentSpeciesName;
            }

            g.drawString(speciesTitle, currentXpos, currentYpos);
            currentYpos += UNALIGNED_VIEW_BUFFER;
        }
        g.drawLine(
            UNALIGNED_VIEW_BUFFER + speciesTitlesWidth,
            0,
            UNALIGNED_VIEW_BUFFER + speciesTitlesWidth,
            this.getHeight() - 1);
    }

    /**
     * True when letters make up at least half the characters. Three letters in six counts, two in
     * five does not, and an empty string counts as true.
     */
    private boolean isNucBlock(String substring){
        int charCount = 0;
        for(char currentChar : substring.toCharArray()){
            if(Character.isLetter(currentChar)){
                charCount++;
            }
        }
        //If at least half of them are letters count it as a nucleotide block.
        if( charCount * 2 >= substring.length()){
            //nuc block
            return true;
        }

        return false;
    }

    /**
     * GroupLayout with flexible 400 by 300 gaps; the panel's real size is set by
     * resizeUnalignedSpeciesPanel.
     */
    private void initComponents() {

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    /**
     * Inverts the drawing mapping by multiplying the pixel offset from getLineZeroPos by the zoom
     * factor; at zoom 4, an x of 142 + 50 gives base 200. The MIN_VALUE and MAX_VALUE results for
     * clicks outside the track can't be mistaken for real positions.
     */
    public int getUngappedPosition(int xClickPos){
        int startPos = getLineZeroPos();
        int lineLength = getLineLength();
        int endPos = startPos + lineLength;

        if(xClickPos < startPos){
            return Integer.MIN_VALUE;
        }
        else if(xClickPos > endPos){
            return Integer.MAX_VALUE;
        }
        else{
            int ungappedPos =
                 (int)((xClickPos - startPos) * this.currentAlignedSequence.getZoomFactor());

            return ungappedPos;
        }
    }

    /**
     *
     * @param clickPoint
     * @return the percent of where the mouse clicked from the beginning of the
     * line.
     */
    public float getLineClickPercent(Point clickPoint){
        //  How far along the click is relative to the ungapped line length.
        int xClickPos = clickPoint.x;
        int startPos = getLineZeroPos();
        int lineLength = getLineLength();
        int endPos = startPos + lineLength;

        if(xClickPos < startPos){
            return 0.0f;
        }
        else if(xClickPos > endPos){
            return 100.0f;
        }

        // This works because it's already calculated for the ungapped line length.
        else{
            // Percent of the drawn track: with lineLength 250, an x of 142 + 125 gives 50.0.
            // Clicks beyond either end have already been clamped to 0 or 100.
            return  ((xClickPos - startPos) * 100.0f) / lineLength;
        }
    }
}
