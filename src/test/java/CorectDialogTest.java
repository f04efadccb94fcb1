/*
 * Runs the path from a text selection to a written sentence. The annotate item opens CorectDialog,
 * whose OK passes the corrected text to AnnotateDialog, and accepting the annotation writes the
 * sentence into tempdga.tmp. Cancel, a sentence with no words, and a tempdga.tmp that can't be
 * written each leave nothing to save. The last test saves two sentences into one output file and
 * reads it back with CorpusXML.
 */
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class CorectDialogTest {
    static final String INI = "tags=N|V|ADV\ndeprels=subj|obj|mod\n";

    @Test
    public void correctAndAnnotate() throws Exception {
        DGAnnotator f = Gui.start(INI);
        Gui.openText(Gui.write("text.txt", "The cat sleeps\n well. Dogs bark."));
        File temp = new File("tempdga.tmp");

        // Cancel annotates nothing; a sentence of punctuation is refused
        Gui.on(() -> { f.textArea.select(0, 20); return null; });
        Gui.fire(DGAnnotator.annotateItem);
        Gui.press(Gui.dialog("Correct the Sentence"), "Cancel");
        Gui.on(() -> { f.textArea.select(0, 20); return null; });
        Gui.fire(DGAnnotator.annotateItem);
        Window c = Gui.dialog("Correct the Sentence");
        Gui.on(() -> { ((CorectDialog) c).textArea.setText(" ... !"); return null; });
        Gui.press(c, "OK");
        Gui.press(Gui.dialog("Empty Sentence"), "OK");
        assertFalse(temp.exists());

        // a sentence that can't be written stays in the annotator, and nothing is to be saved
        temp.mkdir();
        AnnotateDialog kept = Gui.annotate(f, 0, 20, "Cats sleep well");
        Gui.press(kept, "OK");
        Gui.press(Gui.dialog("Incomplete Annotation"), "Yes");
        Gui.press(Gui.dialog("Write error"), "OK");
        assertTrue(kept.isShowing());
        assertFalse(DGAnnotator.saveItem.isEnabled());
        Gui.press(kept, "Cancel");
        temp.delete();

        AnnotateDialog d = Gui.annotate(f, 0, 20, "Cats&dogs sleep well");
        assertEquals(Arrays.asList("Cats&dogs", "sleep", "well"), Arrays.asList(d.sentenceModel.words));
        Gui.clickWord(d, 0, false);
        Gui.clickWord(d, 1, false);
        Gui.clickWord(d, 1, false);
        Gui.clickWord(d, 1, false);
        // a second word can't hang from the root
        Gui.clickWord(d, 2, false);
        Gui.clickWord(d, 2, false);
        // Offsets are relative to each word: word 0 points one ahead to word 1, word 1 points two
        // ahead, and word 2 has no parent yet.
        assertArrayEquals(new int[] { 1, 2, 0 }, d.sentenceModel.parents);
        Gui.clickWord(d, 1, false);
        // The click on word 1 gives word 2 the offset -1, pointing back at word 1.
        assertArrayEquals(new int[] { 1, 2, -1 }, d.sentenceModel.parents);
        Gui.clickWord(d, 0, true);
        assertTrue(d.tagsPopup.isVisible());
        // Index 0 of each list is the first configured label, N for tags and subj for relations.
        Gui.on(() -> { d.tagsList.setSelectedIndex(0); return null; });
        Gui.clickLabel(d, 0);
        assertTrue(d.depsPopup.isVisible());
        Gui.on(() -> { d.depsList.setSelectedIndex(0); return null; });
        Gui.press(d, "OK");
        Gui.press(Gui.dialog("Incomplete Annotation"), "Yes");

        // Each head is the index plus one plus the offset: Cats 0+1+1=2, sleep 1+1+2=4, well
        // 2+1-1=2. Only Cats got a tag and a relation, and the & of its word is escaped.
        assertEquals("<s>\n   <tok>\n      <orth>Cats&amp;dogs</orth>\n      <ordno>1</ordno>\n      <ctag>N</ctag>\n"
                     + "      <syn>\n         <head>2</head>\n         <reltype>subj</reltype>\n      </syn>\n   </tok>\n"
                     + "   <tok>\n      <orth>sleep</orth>\n      <ordno>2</ordno>\n"
                     + "      <syn>\n         <head>4</head>\n      </syn>\n   </tok>\n"
                     + "   <tok>\n      <orth>well</orth>\n      <ordno>3</ordno>\n"
                     + "      <syn>\n         <head>2</head>\n      </syn>\n   </tok>\n</s>\n", Gui.read(temp));
        assertTrue(DGAnnotator.saveItem.isEnabled());
        assertFalse(DGAnnotator.annotateItem.isEnabled());
    }

    /**
     * Annotates the range with its text unchanged and accepts the annotation though it is
     * incomplete, which puts it in tempdga.tmp and enables Save.
     */
    static void keep(DGAnnotator f, int start, int end) throws Exception {
        AnnotateDialog d = Gui.annotate(f, start, end, f.textArea.getText().substring(start, end));
        Gui.press(d, "OK");
        Gui.press(Gui.dialog("Incomplete Annotation"), "Yes");
    }

    static void annotateAndSave(DGAnnotator f, int start, int end, File out) throws Exception {
        keep(f, start, end);
        Gui.fire(DGAnnotator.saveItem);
        Gui.choose(out);
    }

    @Test
    public void saveAnnotationTwiceIntoOneFile() throws Exception {
        DGAnnotator f = Gui.start(INI);
        Gui.openText(Gui.write("text.txt", "C\u0103ts sle\u00e9p. Dogs bark."));
        File out = new File("annotated.xml").getAbsoluteFile();
        out.delete();
        annotateAndSave(f, 0, 11, out);
        // The first save writes a whole DGAdoc file, header included, and disables Save until
        // another sentence is kept.
        assertTrue(Gui.read(out).startsWith("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n"
                                            + "<!DOCTYPE DGAdoc SYSTEM \"dga.dtd\">\n\n<DGAdoc>\n<s>\n"));
        assertFalse(DGAnnotator.saveItem.isEnabled());

        // without tempdga.tmp the save fails, and the file keeps its closing tag
        String first = Gui.read(out);
        keep(f, 12, 22);
        File temp = new File("tempdga.tmp"), aside = new File("aside.tmp");
        temp.renameTo(aside);
        Gui.fire(DGAnnotator.saveItem);
        Gui.choose(out);
        Gui.press(Gui.dialog("Save error"), "OK");
        assertEquals(first, Gui.read(out));
        assertTrue(DGAnnotator.saveItem.isEnabled());

        aside.renameTo(temp);
        Gui.fire(DGAnnotator.saveItem);
        Gui.choose(out);
        String xml = Gui.read(out);
        // split yields one more piece than the number of "<DGAdoc>" occurrences, so 1 means the
        // second save appended inside the same root.
        assertEquals(1, xml.split("<DGAdoc>").length - 1);
        assertTrue(xml.endsWith("<orth>bark</orth>\n      <ordno>2</ordno>\n   </tok>\n</s>\n</DGAdoc>\n"));
        String html = new CorpusXML(out).toHTML();
        // Reading the file back gives one link per sentence, with hrefs 0 and 1 and the accented
        // letters intact.
        assertEquals("<html><body>\n<p><a href=\"0\">C\u0103ts sle\u00e9p</a></p>\n<p><a href=\"1\">Dogs bark</a></p>\n</body></html>", html);
    }
}
