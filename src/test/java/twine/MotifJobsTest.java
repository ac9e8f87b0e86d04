/*
 * Exercises the new motif dialog end to end, edits through the motif table, Cancel versus Okay in
 * the PWM settings dialog, and motif libraries from loading through deletion, adding, saving and
 * creating a library. Buttons that open modal dialogs are clicked through later and their dialogs
 * awaited by title or type, while state changes run through onEdt and are then asserted on the
 * motif map and the table model.
 */
package twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The new motif dialog, editing motifs in the table, and motif libraries.
 */
public class MotifJobsTest extends TwineTestSupport {

    /**
     * The title "New Motif" is the one the dialog's constructor sets, which is how waitForDialog
     * finds it.
     */
    private NewMotifDialog openNewMotifDialog() throws Exception {
        JButton newButton = field(twine.window, "newMotifButton");
        later(newButton::doClick);
        return (NewMotifDialog) waitForDialog("New Motif");
    }

    private void fill(NewMotifDialog dialog, String name, String text) throws Exception {
        JTextField nameField = field(dialog, "motifNameTextField");
        JTextArea textArea = field(dialog, "motifTextArea");
        // Both fields are set in one task; each change of the text area fires the dialog's
        // listener and redraws its preview.
        onEdt(() -> {
            nameField.setText(name);
            textArea.setText(text);
        });
    }

    @Test
    public void newMotifDialogAddsIupacAndPwmMotifsWithTheirMatches() throws Exception {
        startTwine();
        openAlignment("aln");

        NewMotifDialog dialog = openNewMotifDialog();
        // The dialog starts with IUPAC selected, so this text is read as a sequence list.
        fill(dialog, "TATA", "TATAWA");
        click(dialog, "Okay");
        waitUntil(() -> twine.motifHashMap.containsKey("TATA"));
        IUPACMotif iupac = (IUPACMotif) twine.motifHashMap.get("TATA");
        assertTrue(Arrays.asList(iupac.getMatchLocations("aln", "human", true)).contains("+4"));

        dialog = openNewMotifDialog();
        JRadioButton pwmType = field(dialog, "pwmRadioButton");
        // doClick fires the radio button's action, so the dialog's updateMotifType runs and shows
        // the PWM panel.
        onEdt(pwmType::doClick);
        fill(dialog, "TATApwm", PWM);
        JTextField threshold = field(dialog, "thresholdTextField");
        // The threshold is typed in -ln units, and the assertion below expects the same conversion
        // the dialog applies.
        onEdt(() -> threshold.setText("4"));
        click(dialog, "Okay");
        waitUntil(() -> twine.motifHashMap.containsKey("TATApwm"));
        PWMMotif pwm = (PWMMotif) twine.motifHashMap.get("TATApwm");
        assertEquals(PWMMotif.convertNegLogToProb(4), pwm.getLowerThreshold(), 1e-6);
        assertFalse(pwm.getMatches("aln", "human").isEmpty());
        assertEquals(2, twine.window.getMotifTableModel().getRowCount());
        // A successful Okay hides the dialog.
        assertFalse(dialog.isVisible());
    }

    @Test
    public void newMotifDialogRefusesAnEmptyNameAndCancelAddsNothing() throws Exception {
        startTwine();
        NewMotifDialog dialog = openNewMotifDialog();
        // A name of one space is trimmed to empty, so Okay is refused with a warning and the
        // dialog stays visible.
        fill(dialog, " ", "TATAWA");
        click(dialog, "Okay");
        JDialog message = waitForDialog("Can't add motif");
        onEdt(message::dispose);
        assertTrue(dialog.isVisible());
        // The name now passes and the drift is still 0, so the "!" in the sequence causes this
        // second refusal.
        fill(dialog, "TATA", "TAT!");
        click(dialog, "Okay");
        onEdt(waitForDialog("Can't add motif")::dispose);
        // Cancel hides the dialog with no motif, so neither the table nor the map gains an entry.
        click(dialog, "Cancel");
        settle();
        waitUntil(() -> !dialog.isVisible());
        assertEquals(0, twine.window.getMotifTableModel().getRowCount());
        assertTrue(twine.motifHashMap.isEmpty());
    }

    @Test
    public void editingTheMotifTableRedrawsAndRematches() throws Exception {
        startTwine();
        openAlignment("aln");
        IUPACMotif tata = addIupacMotif("TATA", "TATAWA", 0);
        IUPACMotif gc = addIupacMotif("GC", "GGCTAG", 0);
        MotifTableModel model = twine.window.getMotifTableModel();

        // Table edits act directly on the motif objects, which the assertions read back.
        onEdt(() -> model.setValueAt(false, 0, MotifTableModel.IS_DISPLAYED_COLUMN));
        assertFalse(tata.getIsDisplayed());
        onEdt(() -> model.setValueAt(Color.GREEN, 0, MotifTableModel.MOTIF_COLOR_COLUMN));
        assertEquals(Color.GREEN, tata.getMotifColor());

        // Committing the name unchanged keeps it, and a second motif of a taken name gets no row.
        onEdt(() -> model.setValueAt("TATA", 0, MotifTableModel.NAME_COLUMN));
        assertEquals("TATA", model.getMotifNameAt(0));
        // A motif with a taken name gets no new row, leaving the count at 2.
        onEdt(() -> model.addMotifRow(new IUPACMotif("TATA", new String[] {"TATA"}, Color.RED)));
        assertEquals(2, model.getRowCount());

        int exactMatches = tata.getMatches("aln", "human").size();
        IUPACSettingsDialog settings = new IUPACSettingsDialog(twine.window, false);
        // With null sequences the settings dialog gives an empty sequence string rather than
        // failing.
        settings.updateSettingsPanel((String[]) null, false, 0, 0);
        assertEquals("", settings.getSequenceString());
        settings.updateSettingsPanel(new String[] {"TATAWA"}, false, 1, 0);
        // Allowing one mismatch must yield more matches than the exact count saved above.
        onEdt(() -> model.setValueAt(settings.getValues(), 0, MotifTableModel.MOTIF_SETTINGS_COLUMN));
        assertEquals(1, tata.getMismatchesAllowed());
        assertTrue(tata.getMatches("aln", "human").size() > exactMatches);

        JTable table = twine.window.getMotifsTable();
        // GC is moved up from row 1 and its position becomes 0, then moved back down before it is
        // deleted.
        onEdt(() -> table.setRowSelectionInterval(1, 1));
        onEdt(((JButton) field(twine.window, "motifUpButton"))::doClick);
        assertEquals("GC", model.getMotifNameAt(0));
        assertEquals(0, gc.getPosition());
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        onEdt(((JButton) field(twine.window, "motifDownButton"))::doClick);
        assertEquals("GC", model.getMotifNameAt(1));
        onEdt(() -> table.setRowSelectionInterval(1, 1));
        onEdt(((JButton) field(twine.window, "motifDeleteButton"))::doClick);
        assertEquals(1, model.getRowCount());
        assertFalse(twine.motifHashMap.containsKey("GC"));
    }

    @Test
    public void pwmSettingsCancelRestoresTheThresholdAndMatchesWhileOkayKeepsTheMove() throws Exception {
        startTwine();
        openAlignment("aln");
        PWMMotif pwm = new PWMMotif("TATApwm", PWM, Color.BLUE, PWMMotif.convertNegLogToProb(6));
        onEdt(() -> twine.addMotif(pwm));
        float threshold = pwm.getLowerThreshold();
        // The keys are copied into a new set so later comparisons do not depend on the motif's
        // current match map.
        Set<String> matches = new HashSet<String>(pwm.getMatches("aln", "human").keySet());
        JTable table = twine.window.getMotifsTable();
        // Cancel runs first, so the Okay pass starts from the state that Cancel restored.
        for (String button : new String[] {"Cancel", "Okay"}) {
            onEdt(() -> table.editCellAt(0, MotifTableModel.MOTIF_SETTINGS_COLUMN));
            // The settings cell's editor is a button; clicking it opens the modal settings dialog,
            // hence later.
            later(((JButton) table.getEditorComponent())::doClick);
            JDialog settings = waitForDialog("Position Frequency Matrix settings");
            JSlider lower = find(settings, JSlider.class).stream()
                    .filter(slider -> "LowerThreshold".equals(slider.getName())).findFirst().get();
            // After Okay, the expected threshold for this slider value of 300 is
            // convertNegLogToProb(3).
            onEdt(() -> lower.setValue(300));
            click(settings, button);
            waitUntil(() -> !settings.isVisible());
            // After Cancel the threshold and the match keys must equal the originals; after Okay
            // both must have changed.
            boolean kept = "Cancel".equals(button);
            assertEquals(kept ? threshold : PWMMotif.convertNegLogToProb(3), pwm.getLowerThreshold(), 1e-6);
            assertEquals(kept, matches.equals(pwm.getMatches("aln", "human").keySet()));
        }
        // The threshold button shows its gradient, not the look and feel's fill.
        GradientButton gradient = new GradientButton();
        gradient.setColor(Color.BLUE);
        gradient.setSize(150, 10);
        // A pixel inside the 150 × 10 button must be the gradient colour blue.
        assertEquals(Color.BLUE.getRGB(), AlignmentViewsTest.paint(gradient).getRGB(3, 5));
    }

    @Test
    public void librariesAreLoadedChosenFromAndWrittenBack() throws Exception {
        IUPACMotif stored = new IUPACMotif("TATA", new String[] {"TATAWA"}, Color.BLUE, 1);
        IUPACMotif unwanted = new IUPACMotif("GATA", new String[] {"WGATAR"}, Color.BLUE, 0);
        // The library is written before startup, so it is loaded with two entries.
        write("motif_libraries/lib1.txt", new MotifLibraryEntry(stored).getEntryAsParseableString() + "\n"
                + new MotifLibraryEntry(unwanted).getEntryAsParseableString() + "\n");
        startTwine();
        openAlignment("aln");
        assertEquals(2, twine.motifLibrariesMap.get("lib1").size());

        JMenuItem fromLibrary = field(twine.window, "addMotifFromLibraryMenuItem");
        later(fromLibrary::doClick);
        JDialog libraryDialog = waitForDialog(d -> d instanceof AddMotifsFromLibrariesDialog);
        JTable libraryTable = ((AddMotifsFromLibrariesDialog) libraryDialog).getMotifLibraryTable();
        // Row order is not fixed, so the GATA row is located by name.
        int gataRow = "GATA".equals(libraryTable.getValueAt(0, MotifLibraryTableModel.NAME_COLUMN)) ? 0 : 1;
        onEdt(() -> libraryTable.editCellAt(gataRow, MotifLibraryTableModel.MOTIF_DELETE_COLUMN));
        later(((JButton) libraryTable.getEditorComponent())::doClick);
        // Confirming the deletion leaves only TATA in the library table.
        click(waitForDialog("Delete motif from library?"), "OK");
        waitUntil(() -> libraryTable.getRowCount() == 1);
        assertEquals("TATA", libraryTable.getValueAt(0, MotifLibraryTableModel.NAME_COLUMN));
        onEdt(() -> libraryTable.setValueAt(true, 0, MotifLibraryTableModel.ADD_MOTIF_COLUMN));
        click(libraryDialog, "Okay!");
        waitUntil(() -> twine.motifHashMap.containsKey("TATA"));
        IUPACMotif added = (IUPACMotif) twine.motifHashMap.get("TATA");
        // The stored mismatch allowance of 1 survives adding from the library.
        assertEquals(1, added.getMismatchesAllowed());
        assertFalse(added.getMatches("aln", "human").isEmpty());

        addIupacMotif("GC", "GGCTAG", 0);
        JTable table = twine.window.getMotifsTable();
        // Row 1 is GC, the motif saved into lib1 below.
        onEdt(() -> table.setRowSelectionInterval(1, 1));
        later(((JButton) field(twine.window, "motifSaveButton"))::doClick);
        JDialog choose = waitForDialog("Select a Library");
        JList<?> libraries = find(choose, JList.class).get(0);
        onEdt(() -> libraries.setSelectedIndex(0));
        click(choose, "OK");
        waitUntil(() -> twine.motifLibrariesMap.get("lib1").size() == 2);
        assertTrue(twine.motifHashMap.size() == 2 && !twine.motifHashMap.containsKey("GATA"));
        // Adding to a library marks the libraries as needing a save.
        assertTrue(twine.motifLibrarySaveFlag);

        onEdt(twine::saveMotifLibraries);
        String saved = read(new File(workDir, "motif_libraries/lib1.txt"));
        assertTrue(saved.contains("MOTIF_NAME:GC") && saved.contains("MOTIF_NAME:TATA") && !saved.contains("GATA"));
        // Saving rewrites lib1.txt without GATA and keeps the previous file as lib1.old.
        assertTrue(new File(workDir, "motif_libraries/lib1.old").exists());

        // New Library: Cancel adds nothing, and a taken name keeps that library's entries.
        JMenuItem newLibrary = field(twine.window, "newLibraryMenuItem");
        later(newLibrary::doClick);
        JDialog cancelled = waitForDialog("Input");
        // Cancelling the name prompt must add no library.
        click(cancelled, "Cancel");
        waitUntil(() -> !cancelled.isShowing());
        later(newLibrary::doClick);
        JDialog name = waitForDialog("Input");
        onEdt(() -> find(name, JTextField.class).get(0).setText("lib1"));
        click(name, "OK");
        waitUntil(() -> !name.isShowing());
        // Entering the taken name lib1 creates no second library and keeps its two entries.
        assertEquals(1, twine.motifLibrariesMap.size());
        assertEquals(2, twine.motifLibrariesMap.get("lib1").size());
    }
}
