/*
 * Drives a started Twine through its windows. A plugin on the class path appears in the plugins
 * menu, and clicking it adds a copy of the open alignment. Exiting while motif libraries are
 * marked as changed raises a save prompt, and Cancel leaves Twine running. The preview main
 * methods of two dialogs open those dialogs.
 */
package twine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Plugins, the exit prompt and the dialog previews.
 */
public class ProgramJobsTest extends TwineTestSupport {

    @Test
    public void aPluginOnTheClassPathGetsAMenuItemAndItsAlignmentsAreAdded() throws Exception {
        startTwine();
        JMenu plugins = field(twine.window, "pluginsMenu");
        JMenuItem item = null;
        // The item is looked up by its text. If no item matches, it stays null, which the
        // assertion below reports.
        for (int i = 0; i < plugins.getItemCount(); i++) {
            if ("Copy first alignment".equals(plugins.getItem(i).getText())) {
                item = plugins.getItem(i);
            }
        }
        assertTrue(item != null);
        openAlignment("aln");
        onEdt(item::doClick);
        // The two panels are the opened "aln" and the "aln_copy" that the plugin added.
        assertEquals(2, twine.overviewGroup.sequenceOverviewPanelsMap.size());
        assertEquals(twine.alignedSequenceHashMap.get("aln").getSequenceData("dog"),
                twine.alignedSequenceHashMap.get("aln_copy").getSequenceData("dog"));
    }

    @Test
    public void exitAsksToSaveChangedLibrariesAndCancelKeepsTwineOpen() throws Exception {
        startTwine();
        onEdt(() -> twine.motifLibrariesMap.put("lib", new MotifLibraryLinkedList("lib")));
        // Setting the flag marks the libraries as changed, and exit checks this flag before
        // prompting.
        twine.motifLibrarySaveFlag = true;
        // The exit is queued with later because the prompt is modal, and invokeAndWait would block
        // until it closed.
        later(((JMenuItem) field(twine.window, "exitMenuItem"))::doClick);
        JDialog prompt = waitForDialog("Save and Exit?");
        click(prompt, "Cancel");
        waitUntil(() -> !prompt.isShowing());
        assertTrue(twine.window.isShowing());
        // After Cancel, no library file has been written.
        assertFalse(new File(workDir, "motif_libraries/lib.txt").exists());
    }

    @Test
    public void dialogPreviewsOpenOnTheirOwn() throws Exception {
        // The look and feel is restored in the finally block so that whatever the preview mains
        // set does not carry into later tests in the same JVM.
        LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
        try {
            PWMSettingsDialog.main(new String[0]);
            onEdt(waitForDialog(d -> d instanceof PWMSettingsDialog)::dispose);
            ExportMatchesDialog.main(new String[0]);
            onEdt(waitForDialog(d -> d instanceof ExportMatchesDialog)::dispose);
        } finally {
            UIManager.setLookAndFeel(lookAndFeel);
        }
    }
}
