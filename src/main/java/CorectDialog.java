import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The selected text is a sentence as it stands in the file (line breaks, hyphens, typing slips);
 * it is corrected here before AnnotateDialog splits it into words.
 */
class CorectDialog extends JDialog implements ActionListener {
    protected JButton okButton, cancelButton;
    protected JTextArea textArea;
    protected Frame frame;

    // CorectDialog constructor
    // params: frame - the component which is the parent,
    // s - the selected sentence
    CorectDialog(Frame frame, String s) {
	super(frame, "Correct the Sentence", true);
	this.frame = frame;

	// the editable sentence
	textArea = new JTextArea(s, 6, 50);
	textArea.setFont(new Font("Serif", Font.PLAIN, 14));
	textArea.setLineWrap(true);
	textArea.setWrapStyleWord(true);
	JScrollPane scroller = new JScrollPane(textArea);
	scroller.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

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
	contentPane.add(scroller, BorderLayout.CENTER);
	contentPane.add(buttonPane, BorderLayout.SOUTH);

	// adjust size and set layout
	pack();
    }

    // manipulation of events
    public void actionPerformed(ActionEvent e) {
	setVisible(false);
	// click on the Ok button: annotate the corrected sentence
	if (e.getActionCommand().equals("OK"))
	    new AnnotateDialog(frame, textArea.getText()).begin();
    }
}
