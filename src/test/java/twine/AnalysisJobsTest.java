/*
 * Drives the running application through its menus and dialogs, mostly against the alignment
 * "aln", to check statistics values, the effect of a chosen background model, a save-and-reopen
 * round trip, exported tab-separated files and SVG output. Each test starts the application, and
 * every click that opens a modal dialog goes through later, followed by waitForDialog or
 * chooseFile to answer that dialog; direct state changes go through onEdt.
 */
package twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Test;

/**
 * Motif statistics, the background model, saving and opening an analysis, exporting matches and
 * saving views as SVG.
 */
public class AnalysisJobsTest extends TwineTestSupport {

    /** Opens Analyze > Motif statistics and returns its two tables, then closes it. */
    private JTable[] showStatistics() throws Exception {
        // The menu item is looked up by its field name in the window.
        JMenuItem statistics = field(twine.window, "motifStatisticsMenuItem");
        later(statistics::doClick);
        JDialog dialog = waitForDialog("Motif Statistics.");
        MotifStatisticsPanel panel = find(dialog, MotifStatisticsPanel.class).get(0);
        JTable[] tables = {field(panel, "inputParametersTable"), field(panel, "sequenceStatisticsTable")};
        // Disposing the dialog before returning leaves the table objects readable by the caller.
        onEdt(dialog::dispose);
        return tables;
    }

    @Test
    public void statisticsShowMatchProbabilityAndCountsPerAlignment() throws Exception {
        startTwine();
        openAlignment("aln");
        addIupacMotif("TATA", "TATAWA", 0);
        JTable[] tables = showStatistics();
        // TATAAA and TATATA, each 0.3^6 under A .3 C .2 G .2 T .3.
        assertEquals("0.00146", tables[0].getValueAt(0, 2));
        // Column 2 above sums 2 × 0.3^6 = 2 × 0.000729 = 0.001458, shown as 0.00146; column 1
        // counts the two sequences that W (A or T) expands to.
        assertEquals("2", tables[0].getValueAt(0, 1));
        JTable perAlignment = tables[1];
        assertEquals("aln", perAlignment.getValueAt(0, 0));
        assertEquals("58", perAlignment.getValueAt(0, 1));
        assertEquals("0.169", perAlignment.getValueAt(0, 3));
        // Only the range is checked here: the binomial column must parse as a number strictly
        // between 0 and 0.05.
        double binomial = Double.parseDouble((String) perAlignment.getValueAt(0, 4));
        assertTrue(binomial > 0 && binomial < 0.05);
    }

    @Test
    public void aChosenBackgroundModelIsUsedByLaterStatistics() throws Exception {
        startTwine();
        openAlignment("aln");
        addIupacMotif("TATA", "TATAWA", 0);
        // Checked first so the later change is shown to come from the new background model.
        assertEquals("0.00146", showStatistics()[0].getValueAt(0, 2));

        // Order-1 model with every pair at 0.0625 except TA at 0.125; the T row sums to 0.125 + 3
        // × 0.0625 = 0.3125, so A after T gets 0.125 / 0.3125 = 0.4.
        StringBuilder background = new StringBuilder("# order 1\nA 0.25\nC 0.25\nG 0.25\nT 0.25\n");
        for (String first : new String[] {"A", "C", "G", "T"}) {
            for (String second : new String[] {"A", "C", "G", "T"}) {
                background.append(first).append(second).append("TA".equals(first + second) ? " 0.125\n" : " 0.0625\n");
            }
        }
        File file = write("background_files/order1.txt", background.toString());
        JMenuItem choose = field(twine.window, "chooseBackgroundMenuItem");
        later(choose::doClick);
        chooseFile(file);
        settle();
        assertEquals(1, twine.sigCalc.getMaxBackgroundOrder());
        // Order 1, with A after T at 0.4: TATAAA .25*.4*.25*.4*.25*.25 plus TATATA .25*.4*.25*.4*.25*.4.
        assertEquals("0.00163", showStatistics()[0].getValueAt(0, 2));
        assertEquals(1, twine.sigCalc.getSelectedBackgroundOrder());
    }

    @Test
    public void savedAnalysisReopensWithAlignmentsAndMotifSettings() throws Exception {
        startTwine();
        openAlignment("aln");
        addIupacMotif("TATA", "TATAWA", 1);
        // PWM motif with a -ln threshold of 4 and an upper threshold set afterwards, so both
        // thresholds survive the round trip.
        PWMMotif pwm = new PWMMotif("TATApwm", PWM, Color.BLUE, PWMMotif.convertNegLogToProb(4));
        pwm.setUpperThreshold(0.05f);
        onEdt(() -> twine.addMotif(pwm));
        File analysis = new File(workDir, "twine_analyses/saved.twi");
        later(((JMenuItem) field(twine.window, "saveAnalysisMenuItem"))::doClick);
        chooseFile(analysis);
        // Waits for the file to appear, then for pending events, before the window is disposed.
        waitUntil(analysis::exists);
        settle();
        onEdt(twine.window::dispose);

        // A fresh instance starts with no motifs, so everything checked below must come from the
        // saved file.
        twine = new Twine();
        later(((JMenuItem) field(twine.window, "openAnalysisMenuItem"))::doClick);
        chooseFile(analysis);
        waitUntil(() -> twine.motifHashMap.size() == 2);
        AlignedSequence reopened = twine.alignedSequenceHashMap.get("aln");
        // The gap in mouse is kept exactly as it was in the alignment.
        assertEquals("ACGTTATAAAGGCTAGC-AGGATCGATCGTTATCGTATATAGCTAGCTAGCATCGATCGA", reopened.getSequenceData("mouse"));
        assertEquals(1, ((IUPACMotif) twine.motifHashMap.get("TATA")).getMismatchesAllowed());
        PWMMotif reopenedPwm = (PWMMotif) twine.motifHashMap.get("TATApwm");
        assertEquals(pwm.getLowerThreshold(), reopenedPwm.getLowerThreshold(), 1e-6);
        assertEquals(0.05f, reopenedPwm.getUpperThreshold(), 1e-6);
        // Matches for human are present again after reopening.
        assertTrue(!twine.motifHashMap.get("TATA").getMatches("aln", "human").isEmpty());
        // After reopening, the file must no longer be held open.
        assertFalse(isOpen(analysis));
    }

    /** Whether this process still holds the file open, as Linux lists in /proc/self/fd. */
    private static boolean isOpen(File file) throws IOException {
        // listFiles returns null when the directory is absent; that case is then treated as no
        // open handles.
        File[] handles = new File("/proc/self/fd").listFiles();
        Path path = file.getCanonicalFile().toPath();
        for (File handle : handles == null ? new File[0] : handles) {
            try {
                // Each descriptor is a symbolic link to its target; comparing against the
                // canonical path resolves links in the work directory first.
                if (path.equals(Files.readSymbolicLink(handle.toPath()))) {
                    return true;
                }
            } catch (IOException ex) {
                // the handle was closed while listing
            }
        }
        return false;
    }

    @Test
    public void exportWritesAlignmentMotifAndMatchFiles() throws Exception {
        startTwine();
        // Two identical 10-base sequences; TATAAA starts at 0-based index 2 of CCTATAAACC, the
        // position expected in the match rows.
        File small = write("small.fa", ">a\nCCTATAAACC\n>b\nCCTATAAACC\n");
        onEdt(() -> twine.readFastaFiles(new File[] {small}));
        addIupacMotif("TATA", "TATAWA", 0);

        later(((JMenuItem) field(twine.window, "exportMatchesMenuItem"))::doClick);
        JDialog dialog = waitForDialog(d -> d instanceof ExportMatchesDialog);
        // Ticks every checkbox so all three files are written.
        onEdt(() -> find(dialog, JCheckBox.class).forEach(box -> box.setSelected(true)));
        click(dialog, "Okay");
        chooseFile(new File(workDir, "x.txt"));
        // The chosen name x.txt yields x_AlignedSequence.txt, x_Motif.txt and x_Match.txt; the
        // test waits until the match file is non-empty.
        File matches = new File(workDir, "x_Match.txt");
        waitUntil(() -> matches.exists() && matches.length() > 0);
        settle();

        List<String> alignmentRows = Files.readAllLines(new File(workDir, "x_AlignedSequence.txt").toPath());
        assertEquals("ALIGNED_SEQUENCE\tSPECIES_NAMES\tSPECIES_LENGTHS", alignmentRows.get(0));
        assertEquals("small\t[a, b]\t[10, 10]", alignmentRows.get(1));
        List<String> motifRows = Files.readAllLines(new File(workDir, "x_Motif.txt").toPath());
        assertTrue(motifRows.get(1).startsWith("[1]\t[0.02916]\t0.001457"));
        assertTrue(motifRows.get(1).endsWith("\t0\tTATA\tTATAWA\tIUPAC"));
        List<String> matchRows = Files.readAllLines(matches.toPath());
        // A header row plus one match row for each of species a and b.
        assertEquals(3, matchRows.size());
        assertTrue(matchRows.get(0).startsWith("MATCH_ALIGNED_SEQUENCE\tMATCH_SPECIES\tMATCH_SEQUENCE\tMATCH_POSITION"));
        assertTrue(matchRows.contains("small\ta\tTATAAA\t2\t+\t6\tTATA\tTATAWA\ttrue\t0"));
        assertTrue(matchRows.contains("small\tb\tTATAAA\t2\t+\t6\tTATA\tTATAWA\ttrue\t0"));
    }

    @Test
    public void theExportDialogScrollsToEveryMotif() throws Exception {
        startTwine();
        openAlignment("aln");
        // Twelve motifs so the list is taller than the scroll pane's viewport.
        for (int i = 0; i < 12; i++) {
            addIupacMotif("TATA box number " + i, "TATAWA", 0);
        }
        later(((JMenuItem) field(twine.window, "exportMatchesMenuItem"))::doClick);
        JDialog dialog = waitForDialog(d -> d instanceof ExportMatchesDialog);
        JPanel motifs = field(dialog, "chooseMotifsPanel");
        JScrollPane scrollPane = field(dialog, "chooseMotifsScrollPane");
        settle();
        List<JCheckBox> boxes = find(motifs, JCheckBox.class);
        assertEquals(12, boxes.size());
        for (JCheckBox box : boxes) {
            // Each box must end inside the panel, so the panel grows to hold every motif.
            assertTrue(box.getText(), box.getY() + box.getHeight() <= motifs.getHeight());
        }
        // The panel outgrowing the viewport proves the list has to scroll.
        assertTrue(motifs.getHeight() > scrollPane.getViewport().getHeight());
        click(dialog, "Cancel");
    }

    @Test
    public void everyViewIsSavedAsSvg() throws Exception {
        startTwine();
        openAlignment("aln");
        addIupacMotif("TATA", "TATAWA", 0);
        JTabbedPane tabs = field(twine.window, "consTabbedPane");
        // Six saves in turn: overview, sequence view, the conservation view three times and the
        // conservation plot.
        String[] items = {"saveSeqOverviewMenuItem", "saveSequenceViewMenuItem", "saveConsViewMenuItem",
            "saveConsViewMenuItem", "saveConsViewMenuItem", "consPlotSaveSVGMenuItem"};
        for (int i = 0; i < items.length; i++) {
            // Gives tabs 0, 0, 0, 1, 2, 0 for i = 0 to 5; for example i = 5 gives max(0, 3) % 3 =
            // 0, so the conservation view is saved once from each tab.
            int tab = Math.max(0, i - 2) % 3;
            onEdt(() -> tabs.setSelectedIndex(tab));
            later(((JMenuItem) field(twine.window, items[i]))::doClick);
            File svg = new File(workDir, "view" + i + ".svg");
            chooseFile(svg);
            waitUntil(() -> svg.length() > 0);
            settle();
            String text = read(svg);
            // Only the opening and closing svg tags are checked, not the drawing inside.
            assertTrue(items[i], text.contains("<svg ") && text.contains("</svg"));
        }
    }
}
