/*
 * Checks bookmarks end to end. Adding one stores the file path and selection bounds under a new
 * key of DGAnnotator.props and adds a menu item, and firing the item reopens the file and restores
 * the selection. DelBookmarkDialog removes the selected rows from props and the menu, and disables
 * its menu item once none are left.
 */
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import javax.swing.JMenuItem;

import org.junit.Test;

public class DelBookmarkDialogTest {
    @Test
    public void addAndGoToBookmark() throws Exception {
        DGAnnotator f = Gui.start("tags=N\n");
        File t = Gui.write("marked.txt", "First sentence. Second sentence.");
        Gui.openText(t);
        Gui.on(() -> { f.textArea.select(16, 31); return null; });
        Gui.fire(DGAnnotator.addBookmarkItem);
        Gui.on(() -> null);
        String key = Gui.bookmarks().get(0);
        // The value is path|start|end, here the bounds 16 and 31 of "Second sentence".
        assertEquals(t.getPath() + "|16|31", DGAnnotator.props.getProperty(key));
        JMenuItem item = Gui.bookmark(key);

        Gui.fire(DGAnnotator.closeItem);
        // With the text closed, the bookmark reopens the file itself.
        Gui.fire(item);
        Gui.on(() -> null);
        assertEquals("First sentence. Second sentence.", f.textArea.getText());
        assertEquals("Second sentence", f.textArea.getSelectedText());
        assertFalse(DGAnnotator.openCorpusItem.isEnabled());

        Gui.on(() -> { f.textArea.select(0, 5); return null; });
        // Firing the bookmark again restores its selection over the one set by hand.
        Gui.fire(item);
        Gui.on(() -> null);
        assertEquals("Second sentence", f.textArea.getSelectedText());
    }

    static void remove(int... indices) throws Exception {
        Gui.fire(DGAnnotator.delBookmarkItem);
        Window w = Gui.dialog("Remove Bookmark");
        Gui.on(() -> { ((DelBookmarkDialog) w).bookmarksList.setSelectedIndices(indices); return null; });
        Gui.press(w, "Remove");
    }

    @Test
    public void removeBookmarks() throws Exception {
        DGAnnotator f = Gui.start("2026.01.02_03\\:04\\:05=/tmp/a.txt|0|4\n2026.01.02_03\\:04\\:06=/tmp/b.txt|1|4\n");
        String kept = Gui.bookmarks().get(1), removed = Gui.bookmarks().get(0);
        remove(0);
        assertEquals(Arrays.asList(kept), Gui.bookmarks());
        assertNull(DGAnnotator.props.getProperty(removed));
        assertTrue(DGAnnotator.delBookmarkItem.isEnabled());

        Gui.openText(Gui.write("marked.txt", "First sentence."));
        Gui.on(() -> { f.textArea.select(0, 5); return null; });
        Gui.fire(DGAnnotator.addBookmarkItem);
        Gui.on(() -> null);
        assertEquals(2, Gui.bookmarks().size());
        // nBookmarks counts both the one loaded from props and the one just added.
        assertEquals(2, DGAnnotator.nBookmarks);

        remove(0, 1);
        assertTrue(Gui.bookmarks().isEmpty());
        // Removing both rows brings nBookmarks to 0, which disables the remove item.
        assertFalse(DGAnnotator.delBookmarkItem.isEnabled());
        assertNull(DGAnnotator.props.getProperty(kept));
    }
}
