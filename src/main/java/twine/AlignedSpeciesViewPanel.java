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

import javax.swing.GroupLayout;
import javax.swing.JPanel;

//
// for a given aligned sequence window, this panel shows one species line, its sequence blocks, conservation blocks
// and matched motifs, so that stacked panels can be viewed simultaneously and line up in the x direction.
//
// The length of the line changes as the zoom factor changes and the panel is resized accordingly
//
public class AlignedSpeciesViewPanel extends JPanel {
	// size of internal border of aligned view panel, pixels
    public final int ALIGNED_VIEW_BUFFER = 5;

	// preferred font for these panels, typically a text font for naming "species"
	private int speciesTitleFontSize = 12;
	Font speciesFont = new Font("Courier New",Font.PLAIN,speciesTitleFontSize);

	// the number of characters of the species name to display
	private int maxSpeciesTitleChars = 10;

    /**
     * Reserves room for the title column as font size times one more than the name limit, e.g. 12
     * * (10+1) = 132 pixels; resizeAlignedSpeciesPanel uses this, not the measured width of
     * longestName.
     */
    private int speciesTitlesWidth = speciesTitleFontSize * (maxSpeciesTitleChars+1);

	// distance from left edge to the species title text, pixels
	private int speciesTitleInsetX = 5;
	// color to be used for the species title text
	private Color speciesTitleColor = Color.BLACK;

	// parameters for the species line and sequence blocks, etc
    private int speciesLineThickness = 2;
    private int sequenceThickness = 6;

	// species/sequence name for this panel
    private String speciesName = "";

	/**
	 * Must be non-null before construction finishes, because the constructor calls
	 * resizeAlignedSpeciesPanel, which reads the zoom factor and the first species' sequence from
	 * it.
	 */
	private AlignedSequence currentAlignedSequence;

    // parameters for match display for this species
    private int matchHeight = 10;
    /**
     * Keeps a short match visible when zoomed out, e.g. a 6 bp motif at zoom 4 would otherwise be
     * only 1 pixel wide.
     */
    private static int minimumMatchWidth = 3;

	// the longest name in the aligned species panels - for X-size adjustment
	// static = longest name in alignment, to be consistent across all panels in all alignments
	private static String longestName = "";

	// the x position in the panel at which the line starts (i.e. pos = 0 in the aligned sequence)
	private int lineZeroPos = 0;

	// color of conservation blocks
	Color consBlockColor = Color.BLACK;

	// the color to be used for the sequence blocks
	Color sequenceBoxColor = Color.LIGHT_GRAY;
	Color backgroundColor = Color.WHITE;

	//
	// the AlignedSpeciesViewPanel shows one species line
	//
    public AlignedSpeciesViewPanel(String specName, AlignedSequence alignedSequence)
    {
        // The layout is set up first so that the preferred size set by resizeAlignedSpeciesPanel
        // below is the size that is kept.
        initComponents();
    	
		speciesName = specName;
		this.setToolTipText(speciesName);

		currentAlignedSequence = alignedSequence;
		// Every row of the alignment lengthens the shared longest name before any row is painted,
		// so all rows use the same left margin and place their line at the same x from the first
		// paint.
		setLongestName(getSpeciesTitle(speciesName), true);

		setBackground(backgroundColor);
		// Sizes the panel for the current zoom factor before it is first shown.
		resizeAlignedSpeciesPanel();
    	
    }

    /**
     * Call this after the zoom factor changes so that the preferred width and the drawing stay in
     * step.
     */
    public void drawAlignedSpeciesView()
    {
		// resize the panel for the current zoom factor and redraw it
    		
    	resizeAlignedSpeciesPanel();
        repaint();
    }

    public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// this "guard" stops trying to draw if no aligned sequence has been provided
		if (currentAlignedSequence == null) return;

		// draw as usual except that the graphics object is cast to a Graphics2D
		Graphics2D g2d = (Graphics2D) g;

		int yPos = 0;
		// All items are centred on half the preferred height, not the actual height, so stacked
		// panels line up even if one is stretched.
		yPos = this.getPreferredSize().height/2;
		// The name is drawn first because it sets the species font, in which calcLineZeroPos
		// measures the shared longestName to place the line.
		drawSpeciesName(g2d, speciesName, yPos);
		calcLineZeroPos(g2d);
		drawSpeciesLine(g2d, speciesName, yPos);
		drawSpeciesCons(g2d, speciesName, yPos);
		drawSpeciesMatches(g2d, speciesName, yPos);
    	
    }

    public String getSpeciesName()
    {
    	return speciesName;
    }

    private void drawSpeciesName(Graphics2D g2d, String speciesName, int yPos)
    {
		int currentXpos = 0;
        g2d.setColor(speciesTitleColor);

    	g2d.setFont(speciesFont);
    	g2d.drawString(getSpeciesTitle(speciesName), currentXpos, yPos);
    }

    // The shown title is the species name cut at maxSpeciesTitleChars.
    private String getSpeciesTitle(String speciesName)
    {
    	String speciesTitle = "";
    	if (speciesName.length() >= maxSpeciesTitleChars)
    	{
    		speciesTitle = speciesName.substring(0, maxSpeciesTitleChars);
    	}
    	else
    	{
    		speciesTitle = speciesName;
    	}
    	return speciesTitle;
    }

	private int getLineLength()
	{
		// The length is taken from the first species label, so all panels in one alignment get the
		// same line length.
		String currentSequence = currentAlignedSequence.getSequenceData(currentAlignedSequence.getSpeciesLabels()[0]);
        int sequenceLength = currentSequence.length();
		// the line length varies according to zoom factor:
		// the higher the zoom factor, the shorter the line
		int lineLength = (int) (sequenceLength / currentAlignedSequence.getZoomFactor());
		return lineLength;
	}

    private void drawSpeciesLine(Graphics2D g2d, String speciesName, int yPos)
    {
    	// draw the line
		int lineZeroPos = getLineZeroPos();

		int lineLength = 0;


    	g2d.setColor(Color.LIGHT_GRAY);
    		
    	String currentSequence = currentAlignedSequence.getSequenceData(speciesName);
    		
		lineLength = getLineLength();

    	g2d.drawLine(lineZeroPos, yPos, lineZeroPos+lineLength, yPos);
    		
    		// draw the sequence blocks
    	g2d.setColor(sequenceBoxColor);
    	int rectStart = 0;
    	int rectLength = 0;
    	boolean inRect = false;
    	int rectTop = yPos - sequenceThickness/2;
    		
    	for (int nucPos=0; nucPos < currentSequence.length(); ++nucPos)
    	{
			// Letters count as sequence; any other character, such as a gap dash, ends a block.
			if (Character.isLetter(currentSequence.charAt(nucPos)))
			{
					if (inRect)
					{
							++rectLength;
					}
					else
					{
							inRect = true;
							rectStart = nucPos;
							rectLength = 1;
					}
			}
			else // not a nucleotide (gap or file end)
			{
					if (inRect)
					{
						// close off the current rect
							inRect = false;
							// Position and width are scaled separately and truncated, so a block
							// shorter than the zoom factor gets a width of 0 and is not drawn.
							g2d.fillRect((int) (rectStart / currentAlignedSequence.getZoomFactor()) + lineZeroPos, rectTop,
											 (int) (rectLength / currentAlignedSequence.getZoomFactor()), sequenceThickness);
							rectLength = 0;
					}
			}
    		
    	}
		// check for continuing rectangle at the end of the line
		if (inRect)
		{
				g2d.fillRect((int) (rectStart / currentAlignedSequence.getZoomFactor()) + lineZeroPos, rectTop,
							 (int) (rectLength / currentAlignedSequence.getZoomFactor()), sequenceThickness);
		}
    	
    }
    
    private void drawSpeciesCons(Graphics2D g2d, String speciesName, int yPos)
    {
		// abort in the case that the conservation blocks are turned off
		if (currentAlignedSequence.getShowConsBlocks() == false) return;

        int lineZeroPos = getLineZeroPos();
        String refSequence = currentAlignedSequence.getSequenceData(currentAlignedSequence.getRefSpeciesLabel());
        String currentSequence = currentAlignedSequence.getSequenceData(speciesName);
        int[] gappedConsPercentArray = currentAlignedSequence.getGappedConsPercentArray();
        // Indexed by the same gapped position as the sequences; it is read at every index up to
        // the shorter of this sequence and the reference.
        int[] consScoreArray = currentAlignedSequence.getConsScoreArray(1,speciesName);
        // in the case of a null consScoreArray - there is nothing to draw (some species just won't align at all with others)
        if (consScoreArray == null) return;
        // get the conservation threshold so we don't draw intron, etc. that is nonconserved
        int threshold = Motif.getConservedThreshold();

        g2d.setColor(consBlockColor);

        // scroll through the rows of conservation values

        int rectStart = 0;
        boolean inRect = false;

        int rectTop = yPos - sequenceThickness/2;
        int nucPos = 0;

        for (nucPos=0; (nucPos < currentSequence.length()) && (nucPos < refSequence.length()); ++nucPos) // nucPos = nucleotide position in sequence
        {
            // stop drawing if the cons value is not positive, or the threshold is not met while the filter is on
            if (((currentAlignedSequence.getFilterConsBlocks() == true) && (gappedConsPercentArray[nucPos] < threshold))
                    || (consScoreArray[nucPos] <= 0))
            {
					if (inRect == true)
					{
						// terminate the current rectangle
						inRect = false;
						g2d.fillRect( (int) (rectStart / currentAlignedSequence.getZoomFactor()) + lineZeroPos, rectTop,
									  (int) ((nucPos - rectStart) / currentAlignedSequence.getZoomFactor()), sequenceThickness);
					}
            }
            else if (inRect == false)
            {
                // start a new rectangle
                rectStart = nucPos;
                inRect = true;
            }
            // if inRect is true, then keep checking along the
            // current rectangle
        }
        // if a rectangle is still open at the last base position, close it off
        if (inRect == true)
        {
            // end the current rectangle
            g2d.fillRect( (int) (rectStart / currentAlignedSequence.getZoomFactor()) + lineZeroPos, rectTop,
                          (int) ((nucPos - rectStart) / currentAlignedSequence.getZoomFactor()), sequenceThickness);
        }

    }
    /**
     * With onlyIfLongest false, the name is replaced outright, which is the only way to make the
     * shared value shorter again.
     */
    public static void setLongestName(String newLongestName, boolean onlyIfLongest)
    {
    	if (onlyIfLongest == false)
		{
			longestName = newLongestName;
		}
		else
		{
			if (newLongestName.length() > longestName.length())
			{
				longestName = newLongestName;
			}
		}
	}

	public static String getLongestName()
	{
		return longestName;
	}

	private int getNameWidth(Graphics g, String name)
	{
		return g.getFontMetrics().stringWidth(name);
	}

	private int getLineZeroPos()
	{
		return lineZeroPos;
	}

	private int calcLineZeroPos(Graphics g)
	{
		// The line starts after two border widths plus the measured pixel width of the longest
		// name in the current font.
		lineZeroPos = ALIGNED_VIEW_BUFFER*2 + getNameWidth(g, longestName);

		return lineZeroPos;
	}

    private void drawSpeciesMatches(Graphics2D g2d, String speciesName, int yPos)
    {
        HashMap motifMap = currentAlignedSequence.getMotifMap();
        String[] motifNamesInOrder = Motif.getMotifNamesInOrder(motifMap);

		int zeroPosX = getLineZeroPos();
		int gappedMatchPos = 0;
        int[] gappedSequencePositions = currentAlignedSequence.getSeqGapsConvIndex(speciesName);
    	
		for (String nextMotifName : motifNamesInOrder)
		{
			Motif currentMotif = (Motif) motifMap.get(nextMotifName);
				
			// skip this motif if it is not set to be displayed
			if (!currentMotif.getIsDisplayed()) continue;
			
			Color motifColor = currentMotif.getMotifColor();
			
			// opacity and score ranges used to scale the match opacity
			float opacityMax = 1;
			// The least opaque a match may be drawn is the alpha already set in the motif's
			// colour, scaled to 0..1.
			float opacityMin = (float) currentMotif.getMotifColor().getAlpha()/255;
			float thresholdMax = 1;
			float thresholdMin = 0;
			
			// motif type 1: IUPAC (mismatch) motif
			if (currentMotif.getMotifType() == Motif.IUPAC_TYPE)
			{
				// For mismatch motifs zero mismatches gives full opacity and the allowed number of
				// mismatches gives the lowest.
				thresholdMax = 0;
				thresholdMin = ((IUPACMotif) currentMotif).getMismatchesAllowed();
			}
			// motif type 2: PWM motif
			else if (currentMotif.getMotifType() == Motif.PWM_TYPE)
			{
				// PWM thresholds are put on the same negative-log scale as the scores before they
				// are used to scale opacity.
				thresholdMax = PWMMotif.convertProbToNegLog(((PWMMotif) currentMotif).getUpperThreshold());
				thresholdMin = PWMMotif.convertProbToNegLog(((PWMMotif) currentMotif).getLowerThreshold());
			}
				
			int startPosY = 0;
						
			// the matches of this motif in the current aligned sequence and species
			HashMap matchMap = currentMotif.getMatches(currentAlignedSequence.getSequenceName(), speciesName);
			for (Match currentMatch : (Collection<Match>) matchMap.values())
			{
				// this line means "skip if set to display conserved motifs only (currentMotif.getConsOnly()==true)
				// and this match is not conserved (currentMatch.isConserved()==false)
				if ((currentMotif.getConsOnly() == true) && (currentMatch.isConserved() == false)) continue;
				// positive/plus orientation is drawn above the center line, negative/minus is drawn below,
				// and zero orientation is drawn starting half a match height below the centerline
										
				if (currentMatch.getOrientation() > 0)
					startPosY = yPos-matchHeight;
                else if (currentMatch.getOrientation() < 0)
                	startPosY = yPos;
                else
                	startPosY = yPos + matchHeight/2; 
				
				// The match position may be negative, and its absolute value is mapped from
				// ungapped to gapped coordinates so that matches line up with the gapped line.
				gappedMatchPos = gappedSequencePositions[Math.abs(currentMatch.getPosition())]; 
								
				int motifLength = 0;
				if (currentMotif.getMotifType() == Motif.IUPAC_TYPE)
				{
					motifLength = currentMatch.getMatchingMotifSequence().length();
				}
				else if (currentMotif.getMotifType() == Motif.PWM_TYPE)
					motifLength = ((PWMMotif) currentMotif).getMotifLength();
					
				// The absolute score is used, so the sign of the score has no effect on opacity.
				float matchOpacity = Motif.calcOpacity(opacityMin, opacityMax, thresholdMin, thresholdMax, Math.abs(currentMatch.getScore())); 

				// Opacity is turned into an alpha from 0 to 255, e.g. 0.5 gives 127.
				Color matchColor = new Color (motifColor.getRed(),motifColor.getGreen(),motifColor.getBlue(), (int) (matchOpacity * 255));
				g2d.setColor(matchColor);
				g2d.fillRect(zeroPosX + (int) (gappedMatchPos/currentAlignedSequence.getZoomFactor()), startPosY, Math.max((int) (motifLength/currentAlignedSequence.getZoomFactor()), minimumMatchWidth), matchHeight);
				// conserved matches get a black border when drawing of conservation is turned on
				if (currentMatch.isConserved() && Motif.getDrawCons())
				{
						g2d.setColor(Color.BLACK);
						g2d.drawRect(zeroPosX + (int) (gappedMatchPos/currentAlignedSequence.getZoomFactor()), startPosY, Math.max((int) (motifLength/currentAlignedSequence.getZoomFactor()), minimumMatchWidth), matchHeight);
						// This sets the motif's own colour back, but the next match sets its own
						// colour before drawing.
						g2d.setColor(currentMotif.getMotifColor());
				}
			} // end of one match
						
		}
    }


    public int getMaxLength(String[] alignedSequenceArray)
	{
		int maxLength = 0;
		for (String currentSpeciesSequence : alignedSequenceArray)
		{
			// Returns 0 for an empty array.
			maxLength = currentSpeciesSequence.length() > maxLength ? currentSpeciesSequence.length() : maxLength;
		}
		return maxLength;
	}

    // when the mouse hovers over the aligned species view,
	// the x position is converted to a sequence position and the matches found at that position
	// in this species are listed in the tool tip
    public String getToolTipText(MouseEvent event)
    {
		String currentAlignedSequenceName = currentAlignedSequence.getSequenceName();
        // Positions left or right of the line come back as Integer.MIN_VALUE or Integer.MAX_VALUE.
        int gappedPosition = getGappedPosition(event.getPoint().x);
        // note return value may be < 0 if left of startpos or > length if > endpos
        int currentPos = currentAlignedSequence.getUngappedPosition(speciesName, gappedPosition);
    
        StringBuilder matchInfoStringBuilder = new StringBuilder();
        // fix up the preliminary position to stay within the gene
        if (currentPos < 0)
			{
				// Positions past either end of the sequence are clamped, and no matches are listed
				// for them.
				currentPos = 0;
			}
		else if (currentPos >= currentAlignedSequence.getSequenceLength(speciesName,false))
			{
				// Clamped to the length itself, one past the last index, so the tooltip reads as
				// length/length.
				currentPos = currentAlignedSequence.getSequenceLength(speciesName,false);
			}
		else
			{
				// there may be several matches that
						// overlap.  Look for them at the hover position
            		
						String[] fields = {"motifName","position","orientationString","score"};
						String[] matchInfoArray = currentAlignedSequence.findMatchesAtPosition(currentPos, speciesName, fields);
						for (String matchInfo : matchInfoArray)
            	{
		            	matchInfoStringBuilder.append(matchInfo).append("<br>");
            	}
	    }
        StringBuilder returnStringBuilder = new StringBuilder();
        returnStringBuilder.append("<html>");
        int sequenceLength = currentAlignedSequence.getSequenceLength(speciesName, false);
        // E.g. "name,120/850 bp", where 120 is the ungapped position in this species.
        String namePosLine = String.format("%s,%d/%d bp",currentAlignedSequenceName,currentPos,sequenceLength);
        returnStringBuilder.append(namePosLine).append("<br>");
        returnStringBuilder.append(speciesName).append("<br>");
        returnStringBuilder.append(matchInfoStringBuilder);
        returnStringBuilder.append("</html>");
        return returnStringBuilder.toString();
    }

	public void resizeAlignedSpeciesPanel()
	{
		// Leaves room above and below the centre line for a full match height, e.g. 2 * (max(10,
		// 3) + 5) = 40 pixels.
		int newHeight = 2 * (Math.max(matchHeight,sequenceThickness/2) + ALIGNED_VIEW_BUFFER);

		int lineLength = getLineLength();
		// The width adds a border before the title column, one between title and line, and one
		// after the line.
		int newWidth = ALIGNED_VIEW_BUFFER + speciesTitlesWidth + ALIGNED_VIEW_BUFFER + lineLength + ALIGNED_VIEW_BUFFER;

		setPreferredSize(new Dimension(newWidth, newHeight));
		setMinimumSize(getPreferredSize());
		// The size is set directly as well, so that the new size takes effect without waiting for
		// a layout pass.
		setSize(newWidth, newHeight);
	}

    private void drawSpeciesNames(Graphics2D g2d) {
    	int currentYpos = ALIGNED_VIEW_BUFFER*2;
    	int currentXpos = ALIGNED_VIEW_BUFFER;
    	
    	String[] speciesNames = currentAlignedSequence.getSpeciesLabels();
    	g2d.setColor(Color.BLACK);

    	g2d.setFont(speciesFont);
    	
    	for (String currentSpeciesName : speciesNames)
    	{
    		String speciesTitle = "";
    		if (currentSpeciesName.length() >= maxSpeciesTitleChars)
    		{
    			speciesTitle = currentSpeciesName.substring(0, maxSpeciesTitleChars);
    		}
    		else
    		{
    			speciesTitle = currentSpeciesName;
    		}
    		
    		g2d.drawString(speciesTitle, currentXpos, currentYpos);
    		currentYpos = currentYpos + ALIGNED_VIEW_BUFFER;
    	}
    	
    	// now lay down the line between the names and the sequence
    	g2d.drawLine(ALIGNED_VIEW_BUFFER+speciesTitlesWidth, 0, ALIGNED_VIEW_BUFFER+speciesTitlesWidth, this.getHeight()-1);
    }

    // given a string of text from a sequence, return true if the string is mostly a nucleotide block, or false
    // if it is mostly gaps and whitespace
    private boolean isNucBlock(String substring)
    {
    	int charCount = 0;
    	for (char c : substring.toCharArray())
    	{
    		if (Character.isLetter(c))
    		{
    			++charCount;
    		}
    	}
    	// if the number of letters is at least half the string length
    	if (charCount*2 >= substring.length())
    	{
    		return true;
    	}
    	else
    	{
    		return false;
    	}
    }

    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );


    }

    /**
     * Return the position in the aligned species view, given the mouse click coordinates.
     * Because the view may be zoomed, and the underlying sequences have gaps, the gapped
     * position is returned.
     *
     * @param xClickPos the X coordinate of the mouse click
     * @return the computed gapped position
     */
    public int getGappedPosition(int xClickPos)
    {
        int startPos = getLineZeroPos();
        int endPos = startPos + getLineLength();

        if (xClickPos < startPos)
        {
            // These sentinels mark a point left or right of the line; callers must handle them
            // before using the value as an index.
            return Integer.MIN_VALUE;
        }
        else if (xClickPos > endPos)
        {
            return Integer.MAX_VALUE;
        }
        else // startPos <= xClickPos <= endPos
        {
            // Reverses the zoom scaling, e.g. 40 pixels past the start at zoom 2.5 gives gapped
            // position 100.
            return (int) ((xClickPos - startPos) * currentAlignedSequence.getZoomFactor());
        }
    }

	/**
	 * Given a click inside the alignedSpeciesViewPanel, return the click position, in percent,
	 * along the gene or sequence being shown.
	 * @param clickPoint the point clicked in an alignedSpeciesViewPanel
	 * @return	the click position in percent, in the sequence being displayed
	 */
	public float getLineClickPercent(Point clickPoint)
	{
		int xClickPos = clickPoint.x;
		int startPos = getLineZeroPos();
		int lineLength = getLineLength();
		int endPos = startPos + lineLength;

		if (xClickPos < startPos)
		{
			return 0;
		}
		else if (xClickPos > endPos)
		{
			return 100;
		}
		else // startPos <= xClickPos <= endPos
		{
			// E.g. 50 pixels into a 200-pixel line gives 25 percent; a zero-length line with a
			// click exactly at its start divides 0 by 0 and gives NaN.
			return (((float) xClickPos - startPos) * 100/ lineLength);
		}
	}


}
