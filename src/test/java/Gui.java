import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** Drives the real frame: fires its commands and answers its modal dialogs from the test thread. */
class Gui {
    /** A new frame, built as main builds it, from this dga.ini in the working directory. */
    static DGAnnotator start(String ini) throws Exception {
        for (Window w : Window.getWindows())
            on(() -> { w.dispose(); return null; });
        new File("tempdga.tmp").delete();
        write("dga.ini", ini);
        DGAnnotator.props.clear();
        DGAnnotator f = on(() -> new DGAnnotator());
        on(() -> { f.setSize(450, 560); f.setVisible(true); return null; });
        return f;
    }

    static File write(String name, String text) throws Exception {
        File f = new File(name).getAbsoluteFile();
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
        return f;
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    }

    /** Runs c on the event thread and waits for its result (and for all queued before it). */
    static <T> T on(Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try { r[0] = c.call(); } catch (Exception e) { throw new RuntimeException(e); }
        });
        return (T) r[0];
    }

    /** Clicks b later on the event thread, since what it opens may be modal. */
    static void fire(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    static Window window(Predicate<Window> p) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && p.test(w))
                    return w;
            Thread.sleep(50);
        }
        fail("no such window");
        return null;
    }

    static Window dialog(String title) throws Exception {
        return window(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()));
    }

    static <T extends Component> T find(Component c, Class<T> cls, String text) {
        if (cls.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
            return (T) c;
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                T t = find(k, cls, text);
                if (t != null)
                    return t;
            }
        return null;
    }

    static void press(Window w, String button) throws Exception {
        fire(find(w, AbstractButton.class, button));
        on(() -> null);
    }

    /** Answers the showing file chooser with f. */
    static void choose(File f) throws Exception {
        JFileChooser fc = find(window(w -> find(w, JFileChooser.class, null) != null), JFileChooser.class, null);
        on(() -> { fc.setSelectedFile(f); fc.approveSelection(); return null; });
        on(() -> null);
    }

    static Vector<String> bookmarks() {
        Vector<String> v = new Vector<>();
        for (int k = 0; k < DGAnnotator.bookmarksMenu.getItemCount(); k++) {
            JMenuItem mi = DGAnnotator.bookmarksMenu.getItem(k);
            if (mi != null && "goto".equals(mi.getActionCommand()))
                v.add(mi.getText());
        }
        return v;
    }

    static JMenuItem bookmark(String key) {
        for (int k = 0; k < DGAnnotator.bookmarksMenu.getItemCount(); k++) {
            JMenuItem mi = DGAnnotator.bookmarksMenu.getItem(k);
            if (mi != null && key.equals(mi.getText()))
                return mi;
        }
        return null;
    }

    static void openText(File t) throws Exception {
        fire(DGAnnotator.openItem);
        choose(t);
    }

    /** Selects in the text area, fires Annotate and answers CorectDialog with text and OK. */
    static AnnotateDialog annotate(DGAnnotator f, int start, int end, String text) throws Exception {
        on(() -> { f.textArea.select(start, end); return null; });
        fire(DGAnnotator.annotateItem);
        Window c = dialog("Correct the Sentence");
        on(() -> { ((CorectDialog) c).textArea.setText(text); return null; });
        press(c, "OK");
        return annotator();
    }

    /** The showing annotator, once its words are drawn. */
    static AnnotateDialog annotator() throws Exception {
        AnnotateDialog d = (AnnotateDialog) window(w -> w instanceof AnnotateDialog);
        while (on(() -> d.drawingArea.wb[d.sentenceModel.n - 1]) == 0)
            Thread.sleep(20);
        return d;
    }

    /** A click on word k as a user makes it; right clicks open the popups. */
    static void clickWord(AnnotateDialog d, int k, boolean right) throws Exception {
        AnnotateDialog.MyDrawingPanel p = d.drawingArea;
        mouse(p, p.wb[k] + d.sentenceModel.wl[k] / 2, p.hH - d.tagsModel.ht - 7 - d.sentenceModel.hw / 2, right);
    }

    /** A right click on the relation label of word k, once it is drawn. */
    static void clickLabel(AnnotateDialog d, int k) throws Exception {
        AnnotateDialog.MyDrawingPanel p = d.drawingArea;
        while (on(() -> p.wdl[k]) == 0)
            Thread.sleep(20);
        mouse(p, p.wdb[k] + 1, p.hb - p.wh[k] - 2, true);
    }

    static void mouse(Component c, int x, int y, boolean right) throws Exception {
        int id = right ? MouseEvent.MOUSE_PRESSED : MouseEvent.MOUSE_CLICKED;
        SwingUtilities.invokeLater(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK,
                x, y, 1, right, right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
        on(() -> null);
    }
}
