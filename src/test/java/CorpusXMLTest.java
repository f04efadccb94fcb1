/*
 * Checks CorpusXML on a two-sentence corpus, first through the main window and then directly.
 * Opening the corpus renders one link per sentence through toHTML. Clicking a link loads that
 * sentence into AnnotateDialog as indexes and relative offsets, and after OK the corpus can be
 * saved in place or to another file. The direct test covers label appending in getsentence, the
 * length checks and removals of setsentence, and a malformed file.
 */
import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

public class CorpusXMLTest {
    /**
     * The first sentence has no annotation. The second has tags, heads and relations; bark's head
     * 4 lies past the last word, and bark has no reltype.
     */
    static final String CORPUS = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n"
        + "<!DOCTYPE DGAdoc SYSTEM \"dga.dtd\">\n<DGAdoc>\n"
        + "<s><tok><orth>Ana</orth><ordno>1</ordno></tok><tok><orth>sings</orth><ordno>2</ordno></tok></s>\n"
        + "<s><tok><orth>Dogs</orth><ordno>1</ordno><ctag>N</ctag><syn><head>2</head><reltype>subj</reltype></syn></tok>\n"
        + "<tok><orth>bark</orth><ordno>2</ordno><ctag>V</ctag><syn><head>4</head></syn></tok>\n"
        + "<tok><orth>&amp;loudly</orth><ordno>3</ordno><ctag>ADV</ctag><syn><head>2</head><reltype>mod</reltype></syn></tok></s>\n"
        + "</DGAdoc>\n";

    static Vector[] sentence(CorpusXML c, int sid, Vector tv, Vector dv) {
        Vector[] v = { new Vector(), new Vector(), new Vector(), new Vector() };
        c.getsentence(sid, v[0], v[1], v[2], v[3], tv, dv);
        return v;
    }

    @Test
    public void openAnnotateAndSaveCorpus() throws Exception {
        DGAnnotator f = Gui.start("tags=N|V|ADV\ndeprels=subj|obj|mod\n");
        File corpus = Gui.write("corpus.xml", CORPUS);
        Gui.fire(DGAnnotator.openCorpusItem);
        Gui.choose(corpus);
        HTMLDocument doc = (HTMLDocument) f.htmlArea.getDocument();
        HTMLDocument.Iterator links = doc.getIterator(HTML.Tag.A);
        // toHTML joined the orth texts with spaces and escaped the &, which the HTML view shows
        // back as &.
        assertEquals("Ana sings", doc.getText(links.getStartOffset(), links.getEndOffset() - links.getStartOffset()));
        links.next();
        assertEquals("Dogs bark &loudly", doc.getText(links.getStartOffset(), links.getEndOffset() - links.getStartOffset()));
        // The position of a character inside the second link is kept, then clicked to open
        // sentence id 1.
        Rectangle r = f.htmlArea.modelToView(links.getStartOffset() + 1);
        links.next();
        assertFalse(links.isValid());

        // a click on the second link opens it in the annotator
        Gui.mouse(f.htmlArea, r.x + 1, r.y + r.height / 2, false);
        AnnotateDialog d = Gui.annotator();
        assertEquals(Arrays.asList("Dogs", "bark", "&loudly"), Arrays.asList(d.sentenceModel.words));
        // With tags N|V|ADV, the labels N, V and ADV map to 0, 1 and 2. Heads 2, 4, 2 minus ordnos
        // 1, 2, 3 give offsets 1, 2, -1, and the missing reltype is -1.
        assertArrayEquals(new int[] { 0, 1, 2 }, d.sentenceModel.tags);
        assertArrayEquals(new int[] { 1, 2, -1 }, d.sentenceModel.parents);
        assertArrayEquals(new int[] { 0, -1, 2 }, d.sentenceModel.deps);

        // the part of speech of the third word becomes V
        Gui.clickWord(d, 2, true);
        Gui.on(() -> { d.tagsList.setSelectedIndex(1); return null; });
        Gui.press(d, "OK");
        assertTrue(DGAnnotator.saveCorpusItem.isEnabled());

        File copy = new File("copy.xml").getAbsoluteFile();
        copy.delete();
        Gui.fire(DGAnnotator.saveCorpusAsItem);
        Gui.choose(copy);
        // Save As writes only the copy, and the opened file still holds the original text.
        assertEquals(CORPUS, Gui.read(corpus));
        Gui.fire(DGAnnotator.saveCorpusItem);
        Gui.on(() -> null);
        for (File saved : new File[] { corpus, copy }) {
            Vector[] v = sentence(new CorpusXML(saved), 1, new Vector(Arrays.asList("N", "V", "ADV")), new Vector());
            assertEquals(Arrays.asList("Dogs", "bark", "&loudly"), v[0]);
            // With an empty relation list, subj and mod are appended as 0 and 1, and the third tag
            // now reads as V.
            assertEquals(Arrays.asList(0, 1, 1), v[1]);
            assertEquals(Arrays.asList(1, 2, -1), v[2]);
            assertEquals(Arrays.asList(0, -1, 1), v[3]);
        }
    }

    @Test
    public void sentenceRules() throws Exception {
        CorpusXML c = new CorpusXML(Gui.write("rules.xml", CORPUS));
        Vector tv = new Vector(Arrays.asList("V")), dv = new Vector(Arrays.asList("mod"));
        // labels that aren't configured are appended
        Vector[] v = sentence(c, 1, tv, dv);
        // Starting from tv [V], N is appended at 1 and ADV at 2; starting from dv [mod], subj is
        // appended at 1.
        assertEquals(Arrays.asList(1, 0, 2), v[1]);
        assertEquals(Arrays.asList(1, -1, 0), v[3]);
        assertEquals(Arrays.asList("V", "N", "ADV"), tv);
        assertEquals(Arrays.asList("mod", "subj"), dv);
        // Sentence id 2 doesn't exist, so the vectors stay empty.
        assertTrue(sentence(c, 2, tv, dv)[0].isEmpty());

        // a wrong length changes nothing
        assertFalse(c.setsentence(1, new String[] { "", "" }, new String[] { "", "" }, new String[] { "", "" }));
        assertFalse(c.setsentence(2, new String[0], new String[0], new String[0]));
        // "" removes the tag and the head, and a syn left empty is dropped
        assertTrue(c.setsentence(1, new String[] { "", "V", "ADV" }, new String[] { "2", "", "2" },
                                 new String[] { "subj", "", "mod" }));
        // In sentence 0, Ana gets ctag N and an empty syn that is dropped, while sings gets a syn
        // holding only reltype obj.
        assertTrue(c.setsentence(0, new String[] { "N", "" }, new String[] { "", "" }, new String[] { "", "obj" }));
        File out = new File("rules2.xml");
        c.saveto(out);
        String xml = Gui.read(out);
        assertTrue(xml, xml.contains("<tok><orth>bark</orth><ordno>2</ordno><ctag>V</ctag></tok>"));
        assertTrue(xml, xml.contains("<orth>Dogs</orth><ordno>1</ordno><syn><head>2</head>"));
        assertTrue(xml, xml.contains("<ordno>1</ordno><ctag>N</ctag></tok>"));
        assertTrue(xml, xml.contains("<ordno>2</ordno><syn><reltype>obj</reltype></syn></tok>"));
        assertTrue(xml, xml.contains("<!DOCTYPE DGAdoc SYSTEM \"dga.dtd\">"));

        // a malformed file is an empty corpus
        assertFalse(new CorpusXML(Gui.write("bad.xml", "<DGAdoc><s>")).toHTML().contains("<a"));
    }
}
