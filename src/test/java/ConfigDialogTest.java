/*
 * Drives ConfigDialog from the tags and deprels menu items. Add trims the field and skips a blank
 * entry, Remove drops the selected row, and OK joins the rows with "|" into DGAnnotator.props and
 * sets propschanged. Cancel only hides the dialog. A fresh AnnotateDialog then lists the saved
 * labels in the same order.
 */
import static org.junit.Assert.*;

import java.awt.Window;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.Test;

public class ConfigDialogTest {
    /**
     * A blank entry such as " " trims to empty, so pressing Add leaves the list unchanged.
     */
    static void add(Window w, String entry) throws Exception {
        Gui.on(() -> { ((ConfigDialog) w).entryField.setText(entry); return null; });
        Gui.press(w, "Add");
    }

    static Vector<Object> entries(JList list) {
        ListModel m = list.getModel();
        Vector<Object> v = new Vector<>();
        for (int k = 0; k < m.getSize(); k++)
            v.add(m.getElementAt(k));
        return v;
    }

    @Test
    public void partsOfSpeech() throws Exception {
        Gui.start("tags=N|V|ADJ\ndeprels=subj|obj\n");
        Gui.fire(DGAnnotator.tagsItem);
        Window w = Gui.dialog("Parts of Speech");
        add(w, "ADV");
        add(w, " ");
        Gui.on(() -> { ((ConfigDialog) w).entriesList.setSelectedValue("V", false); return null; });
        Gui.press(w, "Remove");
        Gui.press(w, "OK");
        // Starting from N|V|ADJ, ADV is appended, the blank adds nothing and V is removed, which
        // leaves N|ADJ|ADV.
        assertEquals("N|ADJ|ADV", DGAnnotator.props.getProperty("tags"));
        assertTrue(DGAnnotator.propschanged);
        assertEquals(Arrays.asList("N", "ADJ", "ADV"), entries(new AnnotateDialog(null, "a b").tagsList));

        Gui.fire(DGAnnotator.tagsItem);
        Window c = Gui.dialog("Parts of Speech");
        add(c, "X");
        // X reaches only the dialog's own Vector, so props keep N|ADJ|ADV.
        Gui.press(c, "Cancel");
        assertEquals("N|ADJ|ADV", DGAnnotator.props.getProperty("tags"));
    }

    @Test
    public void dependencyRelations() throws Exception {
        Gui.start("tags=N|V|ADJ\ndeprels=subj|obj\n");
        Gui.fire(DGAnnotator.deprelsItem);
        Window w = Gui.dialog("Dependency Relations");
        add(w, "mod");
        Gui.press(w, "OK");
        assertEquals("subj|obj|mod", DGAnnotator.props.getProperty("deprels"));
        assertEquals(Arrays.asList("subj", "obj", "mod"), entries(new AnnotateDialog(null, "a b").depsList));
    }
}
