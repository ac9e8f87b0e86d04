package twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The main window, opening alignments, the view controls, saving a selection as FASTA and
 * closing an alignment.
 */
public class AlignmentViewsTest extends TwineTestSupport {

    @Test
    public void startShowsTheViewsAndMenusAndCreatesTheFolders() throws Exception {
        startTwine();
        JMenuBar menuBar = twine.window.getJMenuBar();
        String[] menus = new String[menuBar.getMenuCount()];
        for (int i = 0; i < menus.length; i++) {
            menus[i] = menuBar.getMenu(i).getText();
        }
        // Menus in exactly this order.
        assertEquals(Arrays.asList("File", "Analyze", "Settings", "Help"), Arrays.asList(menus));
        JTabbedPane tabs = field(twine.window, "consTabbedPane");
        // Three tabs in the conservation tab pane.
        assertEquals(3, tabs.getTabCount());
        assertTrue(twine.window.isShowing());
        JMenuItem debug = field(twine.window, "testMenuItem");
        assertFalse(debug.isEnabled());
        // Startup creates each of these folders under the working directory.
        for (String folder : new String[] {"plugins", "motif_libraries", "fasta_alignments", "twine_analyses",
                "svg_files", "background_files"}) {
            assertTrue(folder, new File(workDir, folder).isDirectory());
        }
    }

    @Test
    public void openingFastaFilesAddsOverviewRowsAndShowsTheLastOne() throws Exception {
        startTwine();
        File first = write("first.fa", ALIGNMENT);
        File second = write("second.fa", ">a\nTTTATAAAGG\n>b\nTTTAT--AGG\n");
        // The file opened last becomes the current alignment.
        onEdt(() -> assertTrue(twine.readFastaFiles(new File[] {first, second})));

        assertEquals(2, twine.overviewGroup.sequenceOverviewPanelsMap.size());
        assertEquals("second", twine.currentAlignedSequence.getSequenceName());
        // Gaps are dropped: TTTAT--AGG becomes TTTATAGG.
        assertEquals("TTTATAGG", twine.currentAlignedSequence.getSequenceDataNoGaps("b"));
        JTextArea titles = field(twine.window, "seqViewTitlesTextArea");
        // One species name per line, each ending in a newline.
        assertEquals("a\nb\n", titles.getText());
        // At zoom 1 the plot is one pixel per column, 10 here, plus the buffer on both sides.
        assertEquals(10 + 2 * twine.window.CONS_PLOT_BUFFER, twine.window.getConsPlotPanel().getPreferredSize().width);
    }

    @Test
    public void aMissingFastaFileAddsNothingAndLaterMotifsStillMatch() throws Exception {
        startTwine();
        File missing = new File(workDir, "missing.fa");
        File real = write("aln.fa", ALIGNMENT);
        // False when no file could be read.
        onEdt(() -> assertFalse(twine.readFastaFiles(new File[] {missing})));
        // True once any file is read; the missing one is skipped without leaving an entry.
        onEdt(() -> assertTrue(twine.readFastaFiles(new File[] {missing, real})));

        // The alignment is named after the file without its extension.
        assertEquals(Arrays.asList("aln"), twine.alignedSequenceNames);
        assertEquals(1, twine.alignedSequenceHashMap.size());
        assertEquals(1, twine.overviewGroup.sequenceOverviewPanelsMap.size());
        IUPACMotif motif = addIupacMotif("TATA", "TATA", 0);
        assertFalse(motif.getMatches("aln", "human").isEmpty());
    }

    @Test
    public void theAlignedSpeciesRowsPlaceTheirLinesAtOneXAtTheFirstPaint() throws Exception {
        startTwine();
        File fasta = write("aln.fa", ALIGNMENT);
        AlignedSpeciesSuperLayeredPane view = twine.window.getAlignedSpeciesSuperLayeredPane();
        BufferedImage image = new BufferedImage(800, 200, BufferedImage.TYPE_INT_RGB);
        // Opened and painted in one event so that no earlier paint has seen the longest name.
        onEdt(() -> {
            twine.readFastaFiles(new File[] {fasta});
            view.paint(image.getGraphics());
        });

        // Every species row must draw its line zero at the same x as human.
        int human = field(view.getAlignedSpeciesViewPanel("human"), "lineZeroPos");
        for (String species : new String[] {"mouse", "dog"}) {
            assertEquals(species, human, (int) field(view.getAlignedSpeciesViewPanel(species), "lineZeroPos"));
        }
        assertTrue(human > 0);
    }

    @Test
    public void zoomSlidersChangeTheConservationPlotAndTheOverview() throws Exception {
        startTwine();
        AlignedSequence alignment = openAlignment("aln");
        JZoomSlider consZoom = field(twine.window, "consViewZoomSlider");
        int width = twine.window.getConsPlotPanel().getPreferredSize().width;

        // The slider starts at exponent 0, so one step up gives 2^1 = 2.0 nucleotides per pixel
        // and a narrower plot.
        onEdt(() -> consZoom.setValue(consZoom.getValue() + 1));
        assertEquals(2.0f, alignment.getZoomFactor(), 0f);
        assertEquals("Zoom:2.0x", ((JLabel) field(twine.window, "consViewZoomSliderLabel")).getText());
        assertTrue(twine.window.getConsPlotPanel().getPreferredSize().width < width);

        JZoomSlider overviewZoom = field(twine.window, "sequenceOverviewZoomSlider");
        NucleotideScaleDrawingPanel scale = field(twine.window, "sequenceOverviewScalePanel");
        SequenceOverviewPanel overview = twine.overviewGroup.getSequenceOverviewPanel("aln");
        int scaleWidth = scale.getPreferredSize().width;
        BufferedImage before = paint(overview);
        // Two steps down from 0 gives 2^-2 = 0.25, so the scale gets wider and the overview
        // repaints differently.
        onEdt(() -> overviewZoom.setValue(overviewZoom.getValue() - 2));
        assertEquals("Zoom:0.25x", ((JLabel) field(twine.window, "sequenceOverviewZoomSliderLabel")).getText());
        assertTrue(scale.getPreferredSize().width > scaleWidth);
        assertFalse(samePixels(before, paint(overview)));
    }

    @Test
    public void thresholdAndBlurSlidersChangeMatchesAndThePlot() throws Exception {
        startTwine();
        AlignedSequence alignment = openAlignment("aln");
        // Human and mouse share ATCGAT at column 21, where dog has ATCGTT.
        IUPACMotif motif = addIupacMotif("ATCGAT", "ATCGAT", 0);
        long conservedAt100 = conservedMatches(motif, "human");
        JSlider threshold = field(twine.window, "sequenceOverviewThresholdSlider");
        onEdt(() -> threshold.setValue(0));
        assertEquals(0, Motif.getConservedThreshold());
        // Threshold 0 marks more matches as conserved than 100 does.
        assertTrue(conservedMatches(motif, "human") > conservedAt100);
        onEdt(() -> threshold.setValue(100));

        JSlider blur = field(twine.window, "blurSlider");
        BufferedImage before = paint(twine.window.getConsPlotPanel());
        onEdt(() -> blur.setValue(5));
        assertEquals(5, alignment.getBlurFactor());
        assertEquals("Blur:5bp", ((JLabel) field(twine.window, "consViewBlurSliderLabel")).getText());
        assertFalse(samePixels(before, paint(twine.window.getConsPlotPanel())));
    }

    @Test
    public void clickingFarIntoALongAlignmentScrollsTheOtherViewsOnTheEventThread() throws Exception {
        startTwine();
        // 30000 columns, long enough that column 20000 lies far off screen.
        String row = "ACGTTATAAA".repeat(3000);
        File fasta = write("long.fa", ">human\n" + row + "\n>mouse\n" + row + "\n");
        onEdt(() -> twine.readFastaFiles(new File[] {fasta}));
        boolean[] offEventThread = {false};
        // Records any repaint request made off the event thread.
        RepaintManager.setCurrentManager(new RepaintManager() {
            @Override
            public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
                offEventThread[0] |= !SwingUtilities.isEventDispatchThread();
                super.addDirtyRegion(component, x, y, w, h);
            }
        });
        try {
            JViewport aligned = (JViewport) twine.window.getAlignedSpeciesSuperLayeredPane().getParent();
            onEdt(() -> twine.moveSequenceViews(20000, "human", TwineWindow.PanelType.SEQUENCE_OVERVIEW));
            waitUntil(() -> aligned.getViewPosition().x > 0);
            // The extra wait lets late repaints arrive before the flag is read.
            Thread.sleep(200);
            settle();
            assertFalse(offEventThread[0]);
        } finally {
            // Null puts back the default repaint manager for later tests.
            RepaintManager.setCurrentManager(null);
        }

        // Column 20000 of 30000 puts the text view two thirds of the way along.
        JScrollBar text = ((JScrollPane) field(twine.window, "seqViewAlignmentScrollPane")).getHorizontalScrollBar();
        onEdt(() -> twine.window.moveTextAlignmentView(20000, 30000));
        // Allows one percent of the scroll range for rounding.
        assertEquals(text.getMaximum() * 2 / 3, text.getValue(), text.getMaximum() / 100);
    }

    @Test
    public void aSelectionOfTheConservationPlotIsSavedAsFasta() throws Exception {
        startTwine();
        openAlignment("aln");
        SelectionPanel selection = twine.window.getConsPlotSuperLayeredPane().getSelectionPanel();
        int x = twine.window.CONS_PLOT_BUFFER;
        onEdt(() -> {
            // x is offset by the plot buffer, so x + 26 is position 26 at zoom 1.
            selection.setMousePressedPoint(new Point(x + 26, 30));
            selection.setMouseDraggedPoint(new Point(x + 36, 60));
        });
        JMenuItem save = field(twine.window, "consPlotSaveSelectionFasta");
        later(save::doClick);
        File out = new File(workDir, "selection.fas");
        chooseFile(out);
        settle();
        // Ungapped human positions 26 to 36 are gapped columns 26 to 38, past human's gap.
        assertEquals(">human\nTCG--ATCGTAT\n>mouse\nTCGTTATCGTAT\n>dog\nTCGTTATCGTAT\n", read(out));

        // A drag past the plot's right end, from human position 48 (column 50), keeps the last column.
        onEdt(() -> {
            selection.setMousePressedPoint(new Point(x + 48, 30));
            selection.setMouseDraggedPoint(new Point(x + 90, 60));
        });
        later(save::doClick);
        chooseFile(out);
        settle();
        assertEquals(">human\nCATCGATCGA\n>mouse\nCATCGATCGA\n>dog\nGATCGATCGA\n", read(out));
    }

    @Test
    public void closingAnAlignmentRemovesItsRowAndMatchesAndShowsTheFirstOne() throws Exception {
        startTwine();
        openAlignment("first");
        openAlignment("second");
        openAlignment("third");
        IUPACMotif motif = addIupacMotif("TATA", "TATAWA", 0);
        assertFalse(motif.getMatches("second").isEmpty());

        onEdt(() -> twine.overviewGroup.setPopupClickedAlignmentName("second"));
        JMenuItem close = field(twine.window, "sequenceOverviewCloseAlignedSequenceMenuItem");
        onEdt(close::doClick);

        assertFalse(twine.alignedSequenceHashMap.containsKey("second"));
        assertEquals(2, twine.overviewGroup.sequenceOverviewPanelsMap.size());
        assertTrue(motif.getMatches("second") == null || motif.getMatches("second").isEmpty());
        assertEquals("first", twine.currentAlignedSequence.getSequenceName());
    }

    /**
     * Counts the conserved matches of one species in alignment "aln".
     */
    private static long conservedMatches(Motif motif, String species) {
        return motif.getMatches("aln", species).values().stream().filter(Match::isConserved).count();
    }

    static BufferedImage paint(javax.swing.JComponent component) throws Exception {
        // Math.max keeps the image at least 1 by 1, because BufferedImage rejects a zero width or
        // height.
        BufferedImage image = new BufferedImage(Math.max(1, component.getWidth()), Math.max(1, component.getHeight()),
                BufferedImage.TYPE_INT_RGB);
        onEdt(() -> component.paint(image.getGraphics()));
        return image;
    }

    static boolean samePixels(BufferedImage a, BufferedImage b) {
        // Images of different sizes count as different.
        if (a.getWidth() != b.getWidth() || a.getHeight() != b.getHeight()) {
            return false;
        }
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }
}
