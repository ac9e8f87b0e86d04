/*
 * Exercises the sequence and statistics code directly, without opening any window. FASTA text is
 * parsed into gapped and ungapped forms with maps between their positions. IUPAC and PWM motifs
 * are matched on both strands. Motif and library entries are parsed and ordered. Background files
 * give sequence probabilities, and binomial and Poisson tails are computed. Input files are
 * written into a TemporaryFolder through the file helper.
 */
package twine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the program rests on: FASTA parsing with gaps, IUPAC matching, PWM scoring and the
 * background model's probabilities.
 */
public class RulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fastaRecordsKeepGapsAndMapColumnsToPositions() {
        // The label keeps only the header text before the first space, and the record's two
        // sequence lines join into one, so human reads AC--GTAC.
        AlignedSequence alignment = new AlignedSequence("aln",
                ">human chr1:100-110\nAC--GT\nAC\n>mouse\nA-C-GTAC\n", new HashMap<String, Motif>());
        assertArrayEquals(new String[] {"human", "mouse"}, alignment.getSpeciesLabels());
        assertEquals("AC--GTAC", alignment.getSequenceData("human"));
        assertEquals("ACGTAC", alignment.getSequenceDataNoGaps("mouse"));
        // This maps each ungapped index to its column: human's bases A C G T A C sit in columns 0,
        // 1, 4, 5, 6, 7, skipping the two gap columns.
        assertArrayEquals(new int[] {0, 1, 4, 5, 6, 7}, alignment.getSeqGapsConvIndex("human"));
        assertEquals(4, alignment.getGappedPosition("human", 2));
        // Position 99 is past human's six bases, and the result is the last base's column, 7.
        assertEquals(7, alignment.getGappedPosition("human", 99));
        // Mouse column 4 is the G of A-C-GTAC, its third base, so its ungapped position is 2.
        assertEquals(2, alignment.getUngappedPosition("mouse", 4));
        // With false the call gives 6, the number of bases, rather than the 8 columns.
        assertEquals(6, alignment.getSequenceLength("human", false));
        // Zoomed out by 2.5 outputs per column, the last output still reads the last column.
        int[] zoomed = alignment.calcZoomedConsArray(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, 0.4f);
        // 25 outputs is 10 columns times 2.5.
        assertEquals(25, zoomed.length);
        assertEquals(10, zoomed[24]);
    }

    @Test
    public void iupacMatchesCountMismatchesOnBothStrands() {
        // The third argument is the number of mismatches allowed and the last is the strand. W
        // admits A or T, so TATATA matches with no mismatch.
        assertNotNull(IUPACMotif.isMatch("TATAWA", "TATATA", 0, "aln", "human", 3, 1));
        // TATGAA differs from TATAWA at its fourth base, so there is no match with zero mismatches
        // allowed, while with one allowed the match scores 1.0.
        assertNull(IUPACMotif.isMatch("TATAWA", "TATGAA", 0, "aln", "human", 3, 1));
        assertEquals(1.0, IUPACMotif.isMatch("TATAWA", "TATGAA", 1, "aln", "human", 3, 1).getScore(), 0);
        // TATAA is one base shorter than the six-base motif and gives null even with a mismatch
        // allowed.
        assertNull(IUPACMotif.isMatch("TATAWA", "TATAA", 1, "aln", "human", 3, 1));
        // TTTATA is TATAAA read on the other strand.
        assertNotNull(IUPACMotif.isMatch("TATAWA", "TTTATA", 0, "aln", "human", 3, -1));
        // Lowercase codes work, but the check is one way: a first base r admits G, while a first
        // base A does not admit R.
        assertTrue(IUPACMotif.doBasesMatch('r', 'G', true));
        assertTrue(!IUPACMotif.doBasesMatch('A', 'R', true));
        // W expands into A and T, so the two literal sequences come back in sorted order.
        assertArrayEquals(new String[] {"TATAAA", "TATATA"}, IUPACMotif.getAllLiteralSequences(new String[] {"TATAWA"}, 0));

        IUPACMotif motif = new IUPACMotif("TATA", new String[] {"TATAWA"}, Color.RED, 0);
        // The sequence holds TATAAA at index 2 and TTTATA, its other-strand form, at index 10.
        // Each key is the strand sign followed by the start index.
        HashMap<?, ?> matches = motif.findSpeciesMatches("CCTATAAACCTTTATACC", "aln", "human");
        assertEquals(2, matches.size());
        assertTrue(matches.containsKey("+2") && matches.containsKey("-10"));

        // Uracil weighs as thymine in a logo.
        assertEquals(1f, SequenceLogo.convertSequenceArrayToPFM(new String[] {"AU"})[3][1], 0);
    }

    @Test
    public void motifEntriesAreParsedOrderedAndKeptInSortedLibraries() throws Exception {
        HashMap<String, String> entry = new HashMap<String, String>();
        entry.put("MOTIF_NAME", "TATA");
        // An entry with only MOTIF_NAME gives null from both makers. A matrix of five
        // comma-separated values is also rejected, while the eight-value matrix below loads.
        assertNull(IUPACMotif.makeIUPACMotifFromStringHashMap(entry));
        assertNull(PWMMotif.makePWMMotifFromStringHashMap(entry));
        assertNull(PWMMotif.parseMotifMatrixString("0.1,0.2,0.3,0.4,0.5"));
        // Without threshold keys a PWM motif still loads, at its lowest threshold.
        entry.put("MOTIF_MATRIX", "0.7,0.1,0.1,0.1,0.1,0.1,0.7,0.7");
        PWMMotif pwm = PWMMotif.makePWMMotifFromStringHashMap(entry);
        assertEquals(pwm.getWorstPossibleScore(), pwm.getLowerThreshold(), 0);

        // Positions that are not 0 to n - 1 still give every name once, in position order.
        HashMap<String, Motif> motifs = new HashMap<String, Motif>();
        for (String name : new String[] {"B", "A"}) {
            Motif motif = new IUPACMotif(name, new String[] {"TATA"}, Color.RED);
            motif.setPosition("A".equals(name) ? 1 : 2);
            motifs.put(name, motif);
        }
        assertArrayEquals(new String[] {"A", "B"}, Motif.getMotifNamesInOrder(motifs));

        // Library entries are kept sorted by name, and a repeated name is tagged.
        String tata = new MotifLibraryEntry(new IUPACMotif("TATA", new String[] {"TATAWA"}, Color.RED)).getEntryAsParseableString();
        String gata = new MotifLibraryEntry(new IUPACMotif("GATA", new String[] {"WGATAR"}, Color.RED)).getEntryAsParseableString();
        MotifLibraryLinkedList library = new MotifLibraryLinkedList(file(tata + "\n" + gata + "\n" + tata + "\n"));
        String[] names = library.stream().map(MotifLibraryEntry::getMotifName).toArray(String[]::new);
        assertArrayEquals(new String[] {"GATA", "TATA", "TATA_1"}, names);
    }

    @Test
    public void pwmScoresAreProductsCheckedAgainstTheLowerThreshold() {
        // The header line is dropped, and the four rows of six columns make a six-base motif.
        String named = ">TATA box\n" + TwineTestSupport.PWM;
        PWMMotif motif = new PWMMotif("TATA", named, Color.RED, PWMMotif.convertNegLogToProb(4));
        assertEquals(6, motif.getMotifLength());
        // Best and worst take the highest and lowest cell of each column: 0.7^6 ≈ 0.1176 and 0.1^6
        // = 1e-6.
        assertEquals(Math.pow(0.7, 6), motif.getBestPossibleScore(), 1e-6);
        assertEquals(Math.pow(0.1, 6), motif.getWorstPossibleScore(), 1e-9);
        Match best = motif.isMatch("TATAAA", "aln", "human", 0, 1);
        // The match score is the natural log of the product, 6 ln 0.7 ≈ -2.14.
        assertEquals(6 * Math.log(0.7), best.getScore(), 1e-4);
        // TATAAC ends on a 0.1 cell, giving 0.7^5 × 0.1 ≈ 0.0168, and does not pass the threshold
        // given to the constructor.
        assertNull(motif.isMatch("TATAAC", "aln", "human", 0, 1));
        assertNotNull(motif.isMatch("TTTATA", "aln", "human", 0, -1));
        // Setting 1, which is above the best score, leaves the threshold at the best score, 0.7^6.
        motif.setLowerThreshold(1f);
        assertEquals(motif.getBestPossibleScore(), motif.getLowerThreshold(), 0);
        assertEquals(2.0f, PWMMotif.convertProbToNegLog(PWMMotif.convertNegLogToProb(2.0f)), 1e-6);
    }

    @Test
    public void backgroundModelsGiveSequenceProbabilities() throws Exception {
        SignificanceCalculator order0 = SignificanceCalculator.readMemeBackgroundFile(
                file("# order 0\nA 0.3\nC 0.2\nG 0.2\nT 0.3\n"));
        assertEquals(0, order0.getMaxBackgroundOrder());
        // Each of TATAAA and TATATA uses only A and T, so each scores 0.3^6 = 0.000729, and their
        // sum is 0.001458.
        assertEquals(0.001458, order0.cumulativeProbability(new String[] {"TATAAA", "TATATA"}, 0), 1e-12);
        // A negative order comes back as 0.
        order0.setSelectedBackgroundOrder(-1);
        assertEquals(0, order0.getSelectedBackgroundOrder());

        StringBuilder order1Text = new StringBuilder("A 0.25\nC 0.25\nG 0.25\nT 0.25\n");
        for (String pair : new String[] {"AA", "AC", "AG", "AT", "CA", "CC", "CG", "CT", "GA", "GC", "GG", "GT",
            "TA", "TC", "TG", "TT"}) {
            // TA gets 0.1 and every other pair 0.05. The file's highest order, 1, becomes the
            // selected order, as the next assertion shows.
            order1Text.append(pair).append(pair.equals("TA") ? " 0.1\n" : " 0.05\n");
        }
        SignificanceCalculator order1 = SignificanceCalculator.readMemeBackgroundFile(file(order1Text.toString()));
        assertEquals(1, order1.getSelectedBackgroundOrder());
        // P(T) * P(A|T): the T row sums to 0.25, so A follows T with probability 0.4.
        assertEquals(0.25 * 0.4, order1.massProbability("TA", 1), 1e-12);
        // At order 0 the pair ignores context: 0.25 × 0.25.
        assertEquals(0.25 * 0.25, order1.massProbability("TA", 0), 1e-12);
        // A line without a probability makes the whole read return null.
        assertNull(SignificanceCalculator.readMemeBackgroundFile(file("A 0.3\nC\n")));
        // A tuple longer than order 3 is skipped and the lower orders are kept.
        assertEquals(0, SignificanceCalculator.readMemeBackgroundFile(
                file("A 0.3\nC 0.2\nG 0.2\nT 0.3\nAAAAA 0.01\n")).getMaxBackgroundOrder());

        // At least zero successes is certain.
        assertEquals(1.0, SignificanceCalculator.binomialApacheAtLeastProb(0, 0.01, 100), 0);
        // At least one success in 100 tries at 0.01 is 1 - 0.99^100 ≈ 0.634.
        assertEquals(1 - Math.pow(0.99, 100), SignificanceCalculator.binomialApacheAtLeastProb(1, 0.01, 100), 1e-9);
        // The Poisson form uses the mean 0.01 × 100 = 1, so P(X ≥ 1) = 1 - e^-1 ≈ 0.632.
        assertEquals(1 - Math.exp(-1), SignificanceCalculator.poissonApacheAtLeastProb(1, 0.01, 100), 1e-9);
    }

    /**
     * Writes the text as UTF-8 to a fresh file in the folder that the rule deletes after each
     * test.
     */
    private File file(String content) throws Exception {
        File file = tmp.newFile();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
