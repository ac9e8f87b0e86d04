package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.JPanel;

/**
 * Draw a sequence logo representation of a position weight matrix motif
 */
@SuppressWarnings("serial")
public class SequenceLogoPanel extends JPanel {

	/**
	 * May be null, in which case nothing is painted.
	 */
	SequenceLogo sequenceLogo;

	/**
	 * empty constructor: set background to white and opaque to true
	 */
	public SequenceLogoPanel() {
		this.setOpaque(true);
		this.setBackground(Color.WHITE);
	}

	/**
	 * A setter for the sequenceLogo object
	 * @param logo the sequenceLogo to use when painting
	 */
	public void setSequenceLogo(SequenceLogo logo) {
		this.sequenceLogo = logo;
		this.repaint();
	}

	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		// set up a Graphics2D object
		// pass the Graphics2D object to drawSequenceLogo, which does the "heavy lifting"
		Graphics2D g2d = (Graphics2D) g;
		drawSequenceLogo(g2d);
	}



	/**
	 * This method is use to create and draw the sequence logo. It takes the
	 * height values for all letters at each position of the logo,
	 * then draws those letters.
	 * 
	 * @param g2d The Graphics2D object used to draw the sequence logo
	 */
	private void drawSequenceLogo(Graphics2D g2d) {
		if ((sequenceLogo == null) || (sequenceLogo.getSequenceLogoValues() == null)) {
			return;
		}

		// scaleFactor determines how much bigger the logo will be
		// if letters seem too small, make this bigger
		int fontSize = 20;
		int scaleFactor = 1;

		// save old font, set new font and get its font metrics
		Font originalFont = g2d.getFont();
		Font sequenceLogoFont = new Font("Lucida Sans Typewriter", Font.BOLD, fontSize);
		g2d.setFont(sequenceLogoFont);
		FontMetrics currentFontMetrics = g2d.getFontMetrics();

		// get the width and height of the letter "A", as well as the number of letters
		// these corresponding with the size of the panel
		int charWidth = currentFontMetrics.charWidth('A');
		int charHeight = currentFontMetrics.getAscent() - currentFontMetrics.getDescent();
		int numberOfLetters = sequenceLogo.getLogoLength();
		int buffer = 10;
		// Room for two charHeights, which is the 2-bit maximum column height, plus a margin of
		// buffer above and below.
		int height = (2 * buffer) + (scaleFactor * charHeight * 2);
		int width = (2 * buffer) + (numberOfLetters * charWidth);
		Dimension panelDims = new Dimension(width, height);
		// Sizing happens during painting because the width depends on the logo length, known only
		// once a logo is set.
		this.setPreferredSize(panelDims);
		this.setMinimumSize(panelDims);
		this.setSize(panelDims);

		// x and y values for the baseline of the first drawn letter
		int yBaseline = height - buffer;
		int xPos = (buffer);

		int lineYPos = yBaseline;
		g2d.drawLine(0, lineYPos, width, lineYPos); // this should be the bottom of the first letter
		lineYPos -= charHeight * scaleFactor;
		g2d.drawLine(0, lineYPos, width, lineYPos); // this should be just above the first letter
		lineYPos -= charHeight * scaleFactor;
		g2d.drawLine(0, lineYPos, width, lineYPos); // this should be just above that

		// originalTransform is used to keep track of how to undo transformations
		// that overcome some of the limitations of how drawString draws text
		// (only draws in a horizontal direction)
		AffineTransform originalTransform = g2d.getTransform();

		// for each column in the sequence logo...
		for (int i = 0; i < sequenceLogo.getLogoLength(); i++) {
			// create an array of the characters at this column and then sort them
			// (sorted from least to greatest)
			// used for drawing
			HashMap<Float, Character> columnICMap = sequenceLogo.getSequenceLogoValuesHashMap(i);

			Float[] unsortedColumnIC = new Float[columnICMap.keySet().size()];
			unsortedColumnIC = columnICMap.keySet().toArray(unsortedColumnIC);

			// Ascending order puts the smallest letter at the bottom of the stack and the tallest
			// on top.
			float[] sortedColumnIC = convertFloatArray(unsortedColumnIC);
			Arrays.sort(sortedColumnIC);

			// the height of the stack of characters in column i
			float cumulativeIC = 0f;

			// for each of the nucleotides at this column...
			for (int j = 0; j < sortedColumnIC.length; j++) {
				// The lookup works because the sorted floats equal the map keys exactly, nudged
				// keys included.
				char currentChar = columnICMap.get(sortedColumnIC[j]);
				switch (currentChar) {
					case 'A':
						g2d.setColor(SequenceLogo.COLOR_A);
						break;
					case 'C':
						g2d.setColor(SequenceLogo.COLOR_C);
						break;
					case 'G':
						g2d.setColor(SequenceLogo.COLOR_G);
						break;
					case 'T':
						g2d.setColor(SequenceLogo.COLOR_T);
						break;
					default:
						g2d.setColor(Color.BLACK);
				}
				AffineTransform textTransform = new AffineTransform();
				// Each letter sits on top of the letters already drawn. cumulativeIC is measured
				// in bits, so it is converted to pixels by multiplying by charHeight.
				textTransform.translate(xPos + (i * charWidth), yBaseline - cumulativeIC * charHeight);
				// A vertical scale equal to the height in bits makes one bit one charHeight tall.
				// A negative height flips the glyph below the baseline.
				textTransform.scale(1, scaleFactor * sortedColumnIC[j]);
				g2d.transform(textTransform);
				g2d.drawString(currentChar + "", 0, 0);
				cumulativeIC += scaleFactor * sortedColumnIC[j];

				// undo the transformation for the next character's stack
				g2d.setTransform(originalTransform);
			}
		}

		// reset to the original font
		g2d.setFont(originalFont);
	}

	/**
	 * Utility method to convert an array of Floats to an array of floats. Used
	 * for sorting
	 * @param originalArray an array of Floats
	 * @return an array of floats that correspond to those floats
	 */
	private float[] convertFloatArray(Float[] originalArray) {
		float[] returnArray = new float[originalArray.length];
		for (int i = 0; i < originalArray.length; i++) {
			returnArray[i] = originalArray[i];
		}
		return returnArray;
	}
}
