package twine;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts Twine as main does, in a temporary working directory that holds a background file, and
 * drives its windows and file choosers.
 */
public abstract class TwineTestSupport {

    /** Three species with gaps in two of them; TATAWA matches in every species. */
    static final String ALIGNMENT = ">human\nACGTTATAAAGGCTAGCTAGGATCGATCG--ATCGTATAAAGCTAGCTAGCATCGATCGA\n"
            + ">mouse\nACGTTATAAAGGCTAGC-AGGATCGATCGTTATCGTATATAGCTAGCTAGCATCGATCGA\n"
            + ">dog\nACGTTATATAGGCTAGCTAGGATCGTTCGTTATCGTATAAAGCTAGCTAGGATCGATCGA\n";
    /** A matrix that scores TATAAA best (0.7^6). */
    static final String PWM = "0.1 0.7 0.1 0.7 0.7 0.7\n0.1 0.1 0.1 0.1 0.1 0.1\n"
            + "0.1 0.1 0.1 0.1 0.1 0.1\n0.7 0.1 0.7 0.1 0.1 0.1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected File workDir;
    protected Twine twine;

    /** Creates Twine in the temporary working directory, with the A .3 C .2 G .2 T .3 background. */
    protected Twine startTwine() throws IOException {
        workDir = tmp.getRoot();
        write("background_files/background.txt", "A 0.3\nC 0.2\nG 0.2\nT 0.3\n");
        // This is set before Twine is built, so Twine finds the background file and
        // motif_libraries under the temporary folder.
        System.setProperty("user.dir", workDir.getPath());
        twine = new Twine();
        return twine;
    }

    @After
    public void closeWindows() {
        // This also disposes modal dialogs left open by a failed test, so the next test starts
        // with no windows.
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    protected File write(String name, String content) throws IOException {
        File file = new File(tmp.getRoot(), name);
        // Folders such as motif_libraries are created on first use.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    protected static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Opens the test alignment as File > Open FASTA alignment does. */
    protected AlignedSequence openAlignment(String name) throws Exception {
        File fasta = write(name + ".fa", ALIGNMENT);
        onEdt(() -> twine.readFastaFiles(new File[] {fasta}));
        return twine.alignedSequenceHashMap.get(name);
    }

    protected IUPACMotif addIupacMotif(String name, String sequence, int mismatches) throws Exception {
        IUPACMotif motif = new IUPACMotif(name, new String[] {sequence}, java.awt.Color.RED, mismatches);
        onEdt(() -> twine.addMotif(motif));
        return motif;
    }

    /**
     * Never call this on the event thread, because invokeAndWait throws an Error there.
     */
    static void onEdt(ThrowingRunnable action) throws Exception {
        // The exception is carried out in this array and rethrown unwrapped. A Runnable cannot
        // throw checked exceptions, and invokeAndWait would wrap other exceptions.
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                action.run();
            } catch (Exception ex) {
                failure[0] = ex;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /** Runs an action that opens a modal dialog, without waiting for it. */
    static void later(Runnable action) {
        // invokeAndWait would block until the modal dialog closed. Here the caller waits for the
        // dialog instead.
        SwingUtilities.invokeLater(action);
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only a class's own fields, so the loop climbs the superclasses.
        // Private fields are read too.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Waits up to ten seconds for a visible dialog that passes the test. */
    static JDialog waitForDialog(Predicate<JDialog> test) throws InterruptedException {
        // 200 polls of 50 ms give ten seconds. isShowing skips closed dialogs that getWindows
        // still lists.
        for (int i = 0; i < 200; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && test.test((JDialog) window)) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog appeared");
    }

    static JDialog waitForDialog(String title) throws InterruptedException {
        return waitForDialog(dialog -> title.equals(dialog.getTitle()));
    }

    /** Answers the file chooser that the running action opened with the given file. */
    static void chooseFile(File file) throws Exception {
        // The first showing dialog that contains a file chooser is taken.
        JDialog dialog = waitForDialog(d -> !find(d, JFileChooser.class).isEmpty());
        JFileChooser chooser = find(dialog, JFileChooser.class).get(0);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** Clicks the button of the given text in the container, on the event thread. */
    static void click(Container container, String text) throws Exception {
        // The first button with exactly that text wins, searching depth first.
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                // The click is queued, since the button may open a modal dialog or close one the
                // caller waits on.
                later(button::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            // Every Swing component is a Container, so this walks the whole tree.
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Waits up to ten seconds, letting the event thread run, until the condition holds. */
    static void waitUntil(Condition condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            // Settling first runs the queued event-thread tasks, so the condition sees their
            // effects.
            settle();
            if (condition.holds()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition never held");
    }

    /** Lets the event thread finish what the last actions queued. */
    static void settle() throws Exception {
        // An empty task queued behind earlier ones returns only after they have run.
        onEdt(() -> { });
    }
}
