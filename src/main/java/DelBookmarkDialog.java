import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A bookmark is a key of DGAnnotator.props (its time) whose value is
 * "path|selectionStart|selectionEnd", and an item of the Bookmarks menu with that key as its text
 * and the action command "goto".
 */
class DelBookmarkDialog extends JDialog implements ActionListener {
    protected JButton okButton, cancelButton;
    protected JList bookmarksList;
    protected Vector items;	// the menu items of the listed bookmarks

    // DelBookmarkDialog constructor
    // params: frame - the component which is the parent
    DelBookmarkDialog(Frame frame) {
	super(frame, "Remove Bookmark", true);

	// the bookmarks, with the file each points to
	items = new Vector();
	Vector names = new Vector();
	for (int k = 0; k < DGAnnotator.bookmarksMenu.getItemCount(); k++) {
	    JMenuItem mi = DGAnnotator.bookmarksMenu.getItem(k);
	    if (mi != null && mi.getActionCommand().equals("goto")) {
		items.add(mi);
		names.add(mi.getText() + "   " + DGAnnotator.props.getProperty(mi.getText()));
	    }
	}
	bookmarksList = new JList(names);
	bookmarksList.setVisibleRowCount(8);
	JScrollPane listPane = new JScrollPane(bookmarksList);
	listPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

	// create buttons for the dialog
	cancelButton = new JButton("Cancel");
	cancelButton.setActionCommand("Cancel");
	cancelButton.addActionListener(this);

	okButton = new JButton("Remove");
	okButton.setActionCommand("Remove");
	okButton.addActionListener(this);

	// lay out the buttons from left to right
	JPanel buttonPane = new JPanel();
	buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));
	buttonPane.add(Box.createHorizontalGlue());
	buttonPane.add(cancelButton);
	buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
	buttonPane.add(okButton);
	buttonPane.setBorder(BorderFactory.createEmptyBorder(0,10,10,10));

	// put everything into the content pane
	Container contentPane = getContentPane();
	contentPane.add(listPane, BorderLayout.CENTER);
	contentPane.add(buttonPane, BorderLayout.SOUTH);

	// adjust size and set layout
	pack();
    }

    // manipulation of events
    public void actionPerformed(ActionEvent e) {
	// click on the Remove button: the selected bookmarks leave props and the menu
	if (e.getActionCommand().equals("Remove")) {
	    int [] sel = bookmarksList.getSelectedIndices();
	    for (int k = 0; k < sel.length; k++) {
		JMenuItem mi = (JMenuItem)items.get(sel[k]);
		DGAnnotator.props.remove(mi.getText());
		DGAnnotator.bookmarksMenu.remove(mi);
		DGAnnotator.nBookmarks--;
		DGAnnotator.propschanged = true;
	    }
	    if (DGAnnotator.nBookmarks == 0)
		DGAnnotator.delBookmarkItem.setEnabled(false);
	}
	setVisible(false);
    }
}
