import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class DGAnnotatorTest {
    @Test
    public void startListsOnlyTheBookmarks() throws Exception {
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
}
