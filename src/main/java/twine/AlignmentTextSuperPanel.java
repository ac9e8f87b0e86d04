/*
 * Shows a multiple alignment as read-only monospaced text, one row per species, with boxes
 * outlining motif matches drawn over it. drawAlignment stores the sequence and hands it to the
 * inner drawing panel. It then rebuilds the text area and repaints. paintComponent calls the
 * drawing panel's paint directly with this pane's Graphics. Each box's x position comes from the
 * pixel width of the gapped text before the match, measured in the shared seqFont, so boxes and
 * text line up only while both use that font. scroll waits briefly on a new thread and then, on
 * the event thread, scrolls to a percentage of the pane's width.
 */
package twine;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class AlignmentTextSuperPanel extends JLayeredPane {

    private Twine.SequenceAlignmentMouseListener sequenceAlignmentMouseListener;

    public static final Integer ALIGNMENT_TEXT_LAYER = 0;
    public static final Integer MOTIF_DRAWING_LAYER = 2;

    public JTextArea alignmentTextArea = new JTextArea();
    /**
     * Placeholder sequence, passed to the drawing panel at construction so both start with the
     * same object.
     */
    AlignedSequence currentAlignedSequence = new AlignedSequence(null);
    private MotifDrawingPanel motifDrawingPanel = new MotifDrawingPanel(currentAlignedSequence);

    private static int fontSize = 12;
    /**
     * Static, so every instance and the drawing panel's width measurements share one font and
     * size.
     */
    private static Font seqFont = new Font("Courier New", Font.PLAIN, fontSize);

    private Scroller scrollDelayer = new Scroller();

    /** Creates new AlignmentTextSuperPanel */
    public AlignmentTextSuperPanel() {
        initiateComponents();
    }

    public static int getFontSize() {
        return fontSize;
    }

    public static int getLetterHeight() {
        return MotifDrawingPanel.letterHeight;
    }

    public static int getLetterWidth() {
        return MotifDrawingPanel.letterWidth;
    }

    /**
     * @return the seqFont
     */
    public static Font getSeqFont() {
        return seqFont;
    }

    private void initiateComponents() {
        alignmentTextArea.setEditable(false);
        motifDrawingPanel.setOpaque(false);
        // In a JLayeredPane a higher layer number paints above a lower one, so the drawing panel
        // sits above the text area at layer 0.
        this.add(motifDrawingPanel, MOTIF_DRAWING_LAYER);
        // The text area is not opaque, so the boxes this pane paints in paintComponent before its
        // children still show through the text.
        alignmentTextArea.setOpaque(false);
        alignmentTextArea.setFont(seqFont);
        alignmentTextArea.setSize(new Dimension(14105, 119));

        this.add(alignmentTextArea, ALIGNMENT_TEXT_LAYER);
    }

    public void drawAlignment(AlignedSequence newAlignedSequence) {
        if (newAlignedSequence == null) {
            return;
        }
        currentAlignedSequence = newAlignedSequence;
        // The drawing panel keeps its own reference, so it must be updated here or it would keep
        // drawing the previous alignment.
        motifDrawingPanel.currentAlignedSequence = currentAlignedSequence;

        drawAlignmentText();
        repaint();
    }

    @Override
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (currentAlignedSequence == null) {
            return;
        }
        motifDrawingPanel.paintComponent(g);
    }

    private void drawAlignmentText() {
        String alignmentString = "";
        int maxGappedSequenceLength = 0;
        int speciesCount = 0;
        for (String currentSpecies : currentAlignedSequence.getSpeciesLabels()) {
            String currentGappedSequence = currentAlignedSequence.getSequenceData(currentSpecies);
            speciesCount++;
            if (maxGappedSequenceLength < currentGappedSequence.length()) {
                maxGappedSequenceLength = currentGappedSequence.length();
            }
            alignmentString = alignmentString.concat(currentGappedSequence).concat("\n");

        }
        alignmentString = alignmentString.substring(0, alignmentString.length());

        // The grid is sized to the longest gapped row and the species count; for example, rows of
        // 120, 118 and 120 characters give 120 columns and 3 rows.
        alignmentTextArea.setColumns(maxGappedSequenceLength);
        alignmentTextArea.setRows(speciesCount);
        alignmentTextArea.setFont(seqFont);
        alignmentTextArea.setText(alignmentString);
        // JLayeredPane lays out no children, so the text area needs an explicit size or it stays
        // at whatever size it was given before.
        alignmentTextArea.setSize(alignmentTextArea.getPreferredSize());
    }

    @Override
    public Dimension getPreferredSize() {
        // The pane reports the text area's size so that an enclosing scroll pane can scroll the
        // whole alignment.
        return alignmentTextArea.getPreferredSize();
    }

    @Override
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }

    public int getTextAreaWidth() {
        return alignmentTextArea.getWidth();
    }

    public void scroll(float clickPercent) {
        scrollDelayer.setClickPercent(clickPercent);
        // Every call starts a new thread on the same Scroller, so a later call that sets a new
        // percent before an earlier run's scroll happens also changes what that earlier run
        // scrolls to.
        Thread scrollThread = new Thread(scrollDelayer);
        scrollThread.start();
    }

    void setSequenceAlignmentMouseListener(Twine.SequenceAlignmentMouseListener alignmentMouseListener) {
        sequenceAlignmentMouseListener = alignmentMouseListener;
        // Listeners go on the text area because it covers the pane and receives the mouse events.
        alignmentTextArea.addMouseListener(sequenceAlignmentMouseListener);
        alignmentTextArea.addMouseMotionListener(sequenceAlignmentMouseListener);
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
                Rectangle visibleRect = AlignmentTextSuperPanel.this.getVisibleRect();
                int width = AlignmentTextSuperPanel.this.getWidth();
                // The left edge moves to the clicked percentage of the full width, e.g. 25% of an
                // 800-pixel pane gives x = 200.
                visibleRect.x = (int) (clickPercent * width / 100.0f);
                AlignmentTextSuperPanel.this.scrollRectToVisible(visibleRect);
            });
        }
    }

    private static class MotifDrawingPanel extends JPanel {

        /**
         * Static and overwritten with the font height on every draw, so getLetterHeight reports
         * the value from the last paint.
         */
        private static int letterHeight = 12;
        private static int letterWidth = 8;
        private AlignedSequence currentAlignedSequence;

        public MotifDrawingPanel(AlignedSequence currentAlignedSequence) {
            this.currentAlignedSequence = currentAlignedSequence;
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (currentAlignedSequence != null) {
                drawMotifMatches(g, currentAlignedSequence, false);
            } else {
                System.out.println("currentAlignedSequence is null.");
            }
        }

        private void drawMotifMatches(Graphics g, AlignedSequence currentAlignedSequence, boolean fillRect) {

            Graphics2D g2d = (Graphics2D) g;
            g2d.setFont(seqFont);
            // Row height is taken from the font metrics so the boxes follow the text area's line
            // spacing.
            letterHeight = g2d.getFontMetrics().getHeight();
            g2d.getFontRenderContext();
            g2d.getFont();

            HashMap motifMap = currentAlignedSequence.getMotifMap();
            // With no motif map nothing is drawn.
            if (motifMap == null) {
                return;
            }
            String[] motifNamesInOrder = Motif.getMotifNamesInOrder(motifMap);

            String sequenceName = currentAlignedSequence.getSequenceName();
            String[] speciesNames = currentAlignedSequence.getSpeciesLabels();

            for (String nextMotifName : motifNamesInOrder) {
                Motif currentMotif = (Motif) motifMap.get(nextMotifName);
                if (!currentMotif.getIsDisplayed()) {
                    continue;
                }

                Color motifColor = currentMotif.getMotifColor();
                float opacityMax = 1.0f;
                // The colour's own alpha is the faintest opacity a match can get; an alpha of 128
                // gives about 0.5.
                float opacityMin = currentMotif.getMotifColor().getAlpha() / 255.0f;

                float thresholdMax = 1.0f;
                float thresholdMin = 0.0f;

                // motif type 1: IUPAC, motif type 2: PWM
                if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                    // IUPAC matches are scaled between the allowed mismatch count and zero
                    // mismatches, and PWM matches between the lower and upper thresholds after
                    // convertProbToNegLog.
                    thresholdMax = 0.0f;
                    thresholdMin = ((IUPACMotif) (currentMotif)).getMismatchesAllowed();
                } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                    thresholdMax = PWMMotif.convertProbToNegLog(((PWMMotif) currentMotif).getUpperThreshold());
                    thresholdMin = PWMMotif.convertProbToNegLog(((PWMMotif) currentMotif).getLowerThreshold());
                }


                for (int speciesID = 0; speciesID < speciesNames.length; speciesID++) {

                    String speciesName = speciesNames[speciesID];

                    HashMap matchMap = currentMotif.getMatches(sequenceName, speciesName);
                    // Maps an ungapped base index of this species to its column in the gapped row,
                    // as used for gappedStart and gappedEnd below.
                    int[] gapConverter = currentAlignedSequence.getSeqGapsConvIndex(speciesName);

                    // Rows are spaced by the font height, which includes the leading, to follow the
                    // text area's lines. With a height of 15, species 2 starts at y = 30.
                    int startPosY = speciesID * letterHeight;
                    int startPosX = 0;

                    int ungappedStart = 0;
                    int ungappedEnd = 0;
                    int gappedStart = 0;
                    int gappedEnd = 0;

                    int matchWidth = 0;
                    int matchHeight = 0;

                    for (Match currentMatch : (Collection<Match>) matchMap.values()) {
                        if (currentMotif.getConsOnly()) {
                            if (!currentMatch.isConserved()) {
                                continue;
                            }
                        }

                        ungappedStart = currentMatch.getPosition();

                        int motifLength = 0;
                        if (currentMotif.getMotifType() == Motif.IUPAC_TYPE) {
                            motifLength = currentMatch.getMatchingMotifSequence().length();
                        } else if (currentMotif.getMotifType() == Motif.PWM_TYPE) {
                            motifLength = ((PWMMotif) currentMotif).getMotifLength();
                        }

                        // The index of the last matched base; a match at 10 of length 6 ends at
                        // 15.
                        ungappedEnd = ungappedStart + motifLength - 1;

                        gappedStart = gapConverter[ungappedStart];
                        // A match whose last base lies beyond the conversion table is skipped and
                        // reported on standard error.
                        if (ungappedEnd >= gapConverter.length) {
                            System.err.println("Logic error: I need to fix AlignmentTextPanel drawing motifs at the ends.");
                            continue;
                        }
                        gappedEnd = gapConverter[ungappedEnd];

                        String leadingSequence = currentAlignedSequence.getSubsequence(speciesName, 0, gappedStart, true, 1);
                        // The x position is the pixel width of the gapped text from column 0 up to
                        // the match start.
                        startPosX = g2d.getFontMetrics().stringWidth(leadingSequence);

                        float matchOpacity = Motif.calcOpacity(opacityMin, opacityMax, thresholdMin, thresholdMax, Math.abs(currentMatch.getScore()));
                        // Opacity becomes the alpha byte, e.g. 0.5 gives 127.
                        Color matchColor = new Color(motifColor.getRed(), motifColor.getGreen(), motifColor.getBlue(), (int) (matchOpacity * 255));

                        g2d.setColor(matchColor);
                        matchWidth = letterWidth * (1 + gappedEnd - gappedStart);
                        // The measured text width replaces the fixed-width estimate; columns 20 to
                        // 25 give six characters.
                        matchWidth = g2d.getFontMetrics().stringWidth(currentAlignedSequence.getSubsequence(speciesName, gappedStart, 1 + gappedEnd - gappedStart, true, 1));
                        matchHeight = letterHeight;
                        // The only caller passes false, so matches are outlined, not filled.
                        if (fillRect) {
                            g2d.fillRect(startPosX, startPosY, matchWidth, matchHeight);
                        } else {
                            g2d.drawRect(startPosX, startPosY, matchWidth, matchHeight);
                        }
                    }
                }
            }
        }
    }
}
