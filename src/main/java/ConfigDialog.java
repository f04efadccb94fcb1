import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Edits one of the "|"-separated lists of DGAnnotator.props that AnnotateDialog reads: the parts
 * of speech ("tags", type 1) or the dependency relations ("deprels", type 2).
 */
class ConfigDialog extends JDialog implements ActionListener {
    protected JButton okButton, cancelButton, addButton, removeButton;
    protected JList entriesList;
    protected JTextField entryField;
    protected Vector entries;
    protected String key;

    // ConfigDialog constructor
    // params: frame - the component which is the parent,
    // type - 1 for the parts of speech, 2 for the dependency relations
    ConfigDialog(Frame frame, int type) {
	super(frame, (type == 1 ? "Parts of Speech" : "Dependency Relations"), true);
	key = (type == 1 ? "tags" : "deprels");

	// reading the list
	entries = new Vector();
	StringTokenizer st = new StringTokenizer(DGAnnotator.props.getProperty(key, ""), "|");
	while (st.hasMoreTokens())
	    entries.add(st.nextToken());
	entriesList = new JList(entries);
	entriesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	entriesList.setVisibleRowCount(10);
	JScrollPane listPane = new JScrollPane(entriesList);

	// the field and the buttons that edit the list
	entryField = new JTextField(12);
	addButton = new JButton("Add");
	addButton.setActionCommand("Add");
	addButton.addActionListener(this);
	removeButton = new JButton("Remove");
	removeButton.setActionCommand("Remove");
	removeButton.addActionListener(this);
	JPanel editPane = new JPanel();
	editPane.setLayout(new BoxLayout(editPane, BoxLayout.X_AXIS));
	editPane.add(entryField);
	editPane.add(Box.createRigidArea(new Dimension(10, 0)));
	editPane.add(addButton);
	editPane.add(Box.createRigidArea(new Dimension(10, 0)));
	editPane.add(removeButton);
	editPane.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));

	JPanel listPanel = new JPanel(new BorderLayout());
	listPanel.add(listPane, BorderLayout.CENTER);
	listPanel.add(editPane, BorderLayout.SOUTH);
	listPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

	// create buttons for the dialog
	cancelButton = new JButton("Cancel");
	cancelButton.setActionCommand("Cancel");
	cancelButton.addActionListener(this);

	okButton = new JButton("OK");
	okButton.setActionCommand("OK");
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
	contentPane.add(listPanel, BorderLayout.CENTER);
	contentPane.add(buttonPane, BorderLayout.SOUTH);

	// adjust size and set layout
	pack();
    }

    // manipulation of events
    public void actionPerformed(ActionEvent e) {
	// click on the Add button: an empty field adds nothing
	if (e.getActionCommand().equals("Add")) {
	    String s = entryField.getText().trim();
	    if (s.length() > 0) {
		entries.add(s);
		entriesList.setListData(entries);
		entryField.setText("");
	    }
	} else
	// click on the Remove button: the selected entry goes
	if (e.getActionCommand().equals("Remove")) {
	    int i = entriesList.getSelectedIndex();
	    if (i != -1) {
		entries.remove(i);
		entriesList.setListData(entries);
	    }
	} else
	// click on the Ok button: the list goes back to props, to be written to dga.ini
	if (e.getActionCommand().equals("OK")) {
	    String s = "";
	    for (int k = 0; k < entries.size(); k++)
		s += (k > 0 ? "|" : "") + entries.get(k);
	    DGAnnotator.props.setProperty(key, s);
	    DGAnnotator.propschanged = true;
	    setVisible(false);
	} else
	// click on the Cancel button
	    setVisible(false);
    }
}
