/*
 * Checks the main window's start-up, the opening and closing of a text, and exit when unsaved
 * annotations can't be saved. Closing a text empties the center of the content pane and re-enables
 * both open items. Both exit paths answer the same prompt.
 */
import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class DGAnnotatorTest {
    @Test
    public void startListsOnlyTheBookmarks() throws Exception {
        // In properties text "\:" stands for ":", so the bookmark key loads with plain colons, and
        // the tags entry is not listed as a bookmark.
        Gui.start("2026.01.02_03\\:04\\:05=/tmp/t.txt|0|4\ntags=N|V\n");
        assertEquals(Arrays.asList("2026.01.02_03:04:05"), Gui.bookmarks());
        assertTrue(DGAnnotator.delBookmarkItem.isEnabled());
    }

    @Test
    public void openAndCloseText() throws Exception {
        DGAnnotator f = Gui.start("tags=N|V\n");
        File t = Gui.write("open.txt", "The cat sleeps.");
        Gui.openText(t);
        assertEquals("The cat sleeps.", f.textArea.getText());
        assertFalse(DGAnnotator.openItem.isEnabled());
        assertFalse(DGAnnotator.openCorpusItem.isEnabled());
        Gui.on(() -> { f.textArea.select(4, 7); return null; });
        assertTrue(DGAnnotator.addBookmarkItem.isEnabled());

        Gui.fire(DGAnnotator.closeItem);
        Gui.on(() -> null);
        assertNull(((BorderLayout) f.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER));
        assertTrue(DGAnnotator.openItem.isEnabled());
        assertTrue(DGAnnotator.openCorpusItem.isEnabled());
        // without a text there is nothing to bookmark
        assertFalse(DGAnnotator.addBookmarkItem.isEnabled());
    }

    /** Answers the save prompt of an exit with a file that can't be written. */
    static void exitWithFailedSave(DGAnnotator f) throws Exception {
        Gui.press(Gui.dialog("Unsaved Annotations"), "Yes");
        // A path in a folder that doesn't exist makes the save fail, so the window stays open and
        // tempdga.tmp keeps its sentence.
        Gui.choose(new File("nodir/x.xml").getAbsoluteFile());
        Gui.press(Gui.dialog("Save error"), "OK");
        assertTrue(f.isShowing());
        assertTrue(new File("tempdga.tmp").length() > 0);
    }

    @Test
    public void exitStaysOpenWhenAnnotationsCantBeSaved() throws Exception {
        DGAnnotator f = Gui.start(CorectDialogTest.INI);
        Gui.openText(Gui.write("text.txt", "Cats sleep."));
        CorectDialogTest.keep(f, 0, 11);
        JMenu file = f.getJMenuBar().getMenu(0);
        // The last item of the first menu leads to the same prompt as closing the window.
        Gui.fire(file.getItem(file.getItemCount() - 1));
        exitWithFailedSave(f);
        // The close event is queued with invokeLater so this thread is free to answer the modal
        // prompt it raises.
        SwingUtilities.invokeLater(() -> f.dispatchEvent(new WindowEvent(f, WindowEvent.WINDOW_CLOSING)));
        exitWithFailedSave(f);
    }
}
