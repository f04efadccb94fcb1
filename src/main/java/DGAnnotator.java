/*
 * Runs the Swing main window of an annotation tool, in which one actionPerformed method branches
 * on the action command of each menu item and toolbar button. Opening a plain text or an XML
 * corpus puts a scroll pane in the centre of the frame, and the open and close items are switched
 * so that only one view is shown at a time. A selection in the text, seen through caretUpdate,
 * enables annotating and bookmarking, and a link activated in the corpus HTML opens a dialog
 * through hyperlinkUpdate. On save, on exit or on window close, the contents of tempdga.tmp are
 * merged into a chosen XML file, and bookmarks are kept as timestamp-keyed entries in dga.ini.
 * Static fields hold the state that the menus, the save paths and the close sequence all share.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.filechooser.FileFilter;

/**
 * The frame is its own listener for menu and button actions, for caret moves in the text area and
 * for links in the corpus view, so all three routes end in methods of this class. Most of its
 * state sits in protected static fields, so it can be reached without an instance.
 */
public class DGAnnotator extends JFrame implements ActionListener, CaretListener, HyperlinkListener {
    /**
     * The text view is built new on each open and is set to null on close; its caret listener
     * decides whether Annotate and Add Bookmark are enabled.
     */
    protected JTextArea textArea;
    /**
     * The corpus view is a non-editable HTML pane filled from corpusXML.toHTML(); it is set to
     * null when the corpus is closed.
     */
    protected JEditorPane htmlArea;
    /**
     * Holds whichever view is shown. Both close branches remove this pane, so it must refer to the
     * view currently in the centre; the open branches keep that true by disabling both open
     * commands while a view is shown.
     */
    protected JScrollPane scrollText;
    /**
     * This class assigns the corpus only when one is opened; the save, close and exit paths call
     * save() on it.
     */
    protected static CorpusXML corpusXML;
    private Font textFont;
    /**
     * One formatter both names new bookmarks and recognises existing bookmarks among the dga.ini
     * keys. Its pattern has one-second resolution.
     */
    private static SimpleDateFormat formatter= new SimpleDateFormat("yyyy.MM.dd_HH:mm:ss");
    private JLabel splashLabel = null;
    private JWindow splashScreen = null;
    protected static JMenu bookmarksMenu;
    protected static JMenuItem openItem, closeItem, saveItem, openCorpusItem, closeCorpusItem, saveCorpusItem, saveCorpusAsItem;
    protected static JMenuItem annotateItem, tagsItem, deprelsItem, addBookmarkItem, delBookmarkItem;
    protected static JButton openButton, saveButton, annotateButton;
    /**
     * Holds the settings read from dga.ini at start, bookmarks among them, keyed by their
     * timestamp.
     */
    protected static Properties props = new Properties();
    /**
     * Set when a bookmark is added; dga.ini is rewritten on exit or window close only when this is
     * set.
     */
    protected static boolean propschanged;
    /**
     * notsaved guards the prompt about unsaved annotations and the merge of tempdga.tmp, and
     * notsavedcorpus guards the prompt about corpus changes. Each flag also sets the starting
     * enabled state of its save items.
     */
    protected static boolean notsaved, notsavedcorpus;
    /**
     * Counts the bookmark items below the separator in the Bookmarks menu. It is counted at start
     * and raised by Add Bookmark; it caps the menu at 15 entries and enables Remove Bookmark when
     * it is above zero.
     */
    protected static int nBookmarks;
    /**
     * textFile is null while no text is open, and the goto branch tests it to choose between
     * opening a file, reselecting in the open file and replacing that file. corpusFile is set on
     * open and cleared on close.
     */
    protected static File textFile, corpusFile;

    /**
     * This chooser filter shows folders, so the user can still move between directories, and it
     * shows files whose extension after the last dot is "xml" in any letter case.
     */
    static class XmlFilter extends FileFilter {
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String extension = null;
        String filename = f.getName();
        // The dot must be neither the first nor the last character: "notes.XML" gives "xml" and
        // passes, while ".xml" (dot at 0) and "notes." (dot at the end) leave extension null and
        // are rejected.
        int i = filename.lastIndexOf('.');
        if (i>0 && i<filename.length()-1) {
                extension = filename.substring(i+1).toLowerCase();
        }
        if (extension != null) {
            if (extension.equals("xml")) {
            return true;
        }
      }
      return false;
    }
    public String getDescription() {
      return "XML file";
    }
  }

    /**
     * Builds the splash screen, the close handler, the settings, the menus and the toolbar in that
     * order. Showing and hiding the splash are both queued on the event thread around the rest of
     * the work.
     */
    public DGAnnotator() {
        // Splash On
        createSplashScreen(); 
        // This is queued rather than called, so the splash is shown on the event thread; the hide
        // task, queued at the end of the constructor, runs after it.
        SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                showSplashScreen();
          }
        });
        // On close, the order is fixed: bookmarks and settings go to dga.ini first, then the
        // corpus prompt, then the annotation prompt, and only then does the program exit. The same
        // sequence is repeated under the "Exit" command. If the annotations can't be saved, the
        // program stays open, so the window is closed only by the listener.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(
            new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    // Only a changed set of bookmarks is written back, with an empty header
                    // comment. A failed write is printed, and the close continues.
                    if(propschanged) {
                        try {
                            FileOutputStream fos= new FileOutputStream("dga.ini");
                            props.store(fos,"");
                            fos.close();
                        } catch (Exception ex) {
                            System.out.println("dga.ini"+ex);
                        }
                    } //propschanged
                    // Yes saves the corpus and No skips the save; neither answer stops the close.
                    if (notsavedcorpus) {
                        int answer= JOptionPane.showConfirmDialog(null,"There are unsaved chamges.\nDo you want to save them?","Unsaved Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                        if(answer == JOptionPane.YES_OPTION) {
                            corpusXML.save();
                        } //if (answer == YES_OPTION)
                    } // if (notsavedcorpus)
                    if (notsaved) {
                        int answer= JOptionPane.showConfirmDialog(null,"There are unsaved annotations.\nDo you want to save them?","Unsaved Annotations",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                        if(answer == JOptionPane.YES_OPTION) {
                            // Cancelling the chooser skips the merge, and the close goes on to
                            // delete tempdga.tmp and exit, so that content is dropped.
                            JFileChooser fc= new JFileChooser(System.getProperty("user.dir"));
                            XmlFilter xmlFilter= new XmlFilter();
                            fc.addChoosableFileFilter(xmlFilter);
                            int retval= fc.showSaveDialog(null);
                            if (retval == JFileChooser.APPROVE_OPTION) {
                                // selected file
                                File selFile= fc.getSelectedFile();
                                File tempdga = new File("tempdga.tmp");
                                File tmp = new File("tmptmp.tmp");
                                BufferedWriter bw= null;
                                try {
                                    InputStreamReader fr;
                                    OutputStreamWriter fw;
                                    BufferedReader br;
                                    // a missing tempdga.tmp fails here, before the chosen file loses its
                                    // closing tag
                                    if (!tempdga.exists())
                                        throw new FileNotFoundException(tempdga.getPath());
                                    // An existing target is first cut back to whatever comes
                                    // before its closing "</DGAdoc>" tag and copied line by line
                                    // into tmptmp.tmp, so the new body can follow the old one. For
                                    // example, a last line "<s>..</s></DGAdoc>" is written as
                                    // "<s>..</s>" and any lines after it are dropped; a file that
                                    // has no closing tag is copied whole.
                                    if (selFile.exists()) {
                                        fr= new InputStreamReader(new FileInputStream(selFile), "iso-8859-1");
                                        br= new BufferedReader(fr);
                                        fw= new OutputStreamWriter(new FileOutputStream(tmp), "iso-8859-1");
                                        bw= new BufferedWriter(fw);
                                        boolean sfarsit= false;
                                        String line= null;
                                        int index= -1;
                                        do {
                                            line= br.readLine();
                                            if (line != null) 
                                                index= line.indexOf("</DGAdoc>");
                                            if (line == null || index >= 0) {
                                                if (line != null) {
                                                    bw.write(line,0,index);
                                                } //if line != null
                                                sfarsit= true;
                                            } // if line
                                            else
                                                bw.write(line + "\n",0,line.length()+1);
                                        } while (!sfarsit);
                                        // Both streams are closed before the old file is deleted
                                        // and the copy is renamed into its place. The target is
                                        // then reopened in append mode, so the new body goes after
                                        // the cut-back content.
                                        br.close();
                                        bw.close();
                                        selFile.delete();
                                        tmp.renameTo(selFile);
                                        fw= new OutputStreamWriter(new FileOutputStream(selFile.getPath(), true), "iso-8859-1");
                                        bw= new BufferedWriter(fw);
                                    } // if selFile.exists
                                    else {
                                        // A new target gets the XML declaration, a DOCTYPE that
                                        // names dga.dtd and the opening root tag. The counts 44,
                                        // 36 and 9 are the full lengths of those strings, newlines
                                        // included.
                                        fw= new OutputStreamWriter(new FileOutputStream(selFile.getPath(), true), "iso-8859-1");
                                        bw= new BufferedWriter(fw);
                                        bw.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n",0,44);
                                        bw.write("<!DOCTYPE DGAdoc SYSTEM \"dga.dtd\">\n\n",0,36);
                                        bw.write("<DGAdoc>\n",0,9);
                                    } // else (if (selFile.exists()) ...)

                                    // The contents of tempdga.tmp are appended one character at a
                                    // time as the document body, then the root is closed with
                                    // "</DGAdoc>\n" (10 characters). An exception in this block is
                                    // shown, and the program stays open.
                                    fr= new FileReader(tempdga);
                                    br= new BufferedReader(fr);
                                    boolean sfarsit=false;
                                    int ch;
                                    do {
                                        ch= br.read();
                                        if (ch != -1) {
                                            // a character beyond iso-8859-1, which the file declares, is a reference
                                            if (Character.isHighSurrogate((char)ch))
                                                ch= Character.toCodePoint((char)ch, (char)br.read());
                                            // A surrogate pair is joined into one code point
                                            // before this test, so it becomes a single reference.
                                            // For example, 'ă' (259) is written as "&#259;",
                                            // U+1F600 as "&#128512;", and 'é' (233) is written as
                                            // it is.
                                            if (ch > 255)
                                                bw.write("&#"+ch+";");
                                            else
                                                bw.write(ch);
                                        }
                                        else
                                            sfarsit= true;
                                    } while (!sfarsit);
                                    bw.write("</DGAdoc>\n",0,10);
                                    br.close();
                                    bw.close();
                                } catch (Exception ex) {
                                    try {
                                        if (bw != null) bw.close();
                                    } catch (Exception ex2) {
                                    }
                                    // the program stays open, and tempdga.tmp with it
                                    JOptionPane.showMessageDialog(null,"The annotations could not be saved in "+selFile.getPath()+"\n"+ex,"Save error",JOptionPane.ERROR_MESSAGE);
                                    return;
                                } // catch (Exception ex)
                            } // if retval ...      
                        } // answ == yes
                    } // if(notsaved)
                    // Execution reaches this point when nothing needed saving, when the user
                    // answered No or cancelled the chooser, or when the merge succeeded. In each
                    // of these cases tempdga.tmp is deleted before the exit.
                    File f= new File("tempdga.tmp");
                    f.delete();
                    System.exit(0);
                } //windowClosing

            } // new WindowAdapter
        ); //addWindowListener
        
        // citire proprietti
        try {
            // Runs after the close handler is registered. A missing or unreadable dga.ini is
            // printed, and props stays empty.
            FileInputStream fis= new FileInputStream("dga.ini");
            props.load(fis);
            fis.close();
        } catch (Exception e) {
            System.out.println("dga.ini"+e);
        }
        // All three flags start false, so the save items built below start disabled through
        // setEnabled(notsaved) and setEnabled(notsavedcorpus).
        propschanged= false;
        notsaved= false;
        notsavedcorpus= false;
        
        //Creating the Menu
        JMenuBar menubar= new JMenuBar();
        setJMenuBar(menubar);

        //Creating the File part
        JMenu filemenu= new JMenu("File");
        filemenu.setMnemonic(KeyEvent.VK_F);
        menubar.add(filemenu);

        //Creating the File sub parts
        openItem= new JMenuItem("Open text", KeyEvent.VK_O);
        openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        openItem.setActionCommand("Open text");
        openItem.addActionListener(this);
        filemenu.add(openItem);
        closeItem= new JMenuItem("Close text", KeyEvent.VK_C);
        closeItem.setActionCommand("Close text");
        closeItem.setEnabled(false);
        closeItem.addActionListener(this);
        filemenu.add(closeItem);
        filemenu.addSeparator();
        openCorpusItem= new JMenuItem("Open corpus");
        openCorpusItem.setActionCommand("Open corpus");
        openCorpusItem.addActionListener(this);
        filemenu.add(openCorpusItem);
        closeCorpusItem= new JMenuItem("Close corpus");
        closeCorpusItem.setActionCommand("Close corpus");
        closeCorpusItem.setEnabled(false);
        closeCorpusItem.addActionListener(this);
        filemenu.add(closeCorpusItem);
        filemenu.addSeparator();

        // The menu item and the toolbar save button share the command "Save Annotation", so both
        // run the same merge branch.
        saveItem= new JMenuItem("Save annotation", KeyEvent.VK_S);
        saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        saveItem.setActionCommand("Save Annotation");
        saveItem.setEnabled(notsaved);
        saveItem.addActionListener(this);
        filemenu.add(saveItem);
        saveCorpusItem= new JMenuItem("Save corpus");
        saveCorpusItem.setActionCommand("Save corpus");
        saveCorpusItem.setEnabled(notsavedcorpus);
        saveCorpusItem.addActionListener(this);
        filemenu.add(saveCorpusItem);
        saveCorpusAsItem= new JMenuItem("Save corpus as");
        saveCorpusAsItem.setActionCommand("Save corpus as");
        saveCorpusAsItem.setEnabled(notsavedcorpus);
        saveCorpusAsItem.addActionListener(this);
        filemenu.add(saveCorpusAsItem);
        filemenu.addSeparator();

        // Exit repeats the window-close sequence, so a change to one of them must be made to the
        // other as well.
        JMenuItem menuitem= new JMenuItem("Exit", KeyEvent.VK_X);
        menuitem.setActionCommand("Exit");
        menuitem.addActionListener(this);
        filemenu.add(menuitem);

        //Creating the Annotate part
        JMenu annotate= new JMenu("Annotate");
        annotate.setMnemonic(KeyEvent.VK_A);
        menubar.add(annotate);

        //Creating the Annotate sub part
        annotateItem= new JMenuItem("Annotate", KeyEvent.VK_A);
        annotateItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
        annotateItem.setEnabled(false);
        annotateItem.setActionCommand("Annotate");
        annotateItem.addActionListener(this);
        annotate.add(annotateItem);

        // BookMarksMenu
        bookmarksMenu= new JMenu("Bookmarks");
        bookmarksMenu.setMnemonic(KeyEvent.VK_B);
        menubar.add(bookmarksMenu);
        addBookmarkItem= new JMenuItem("Add Bookmark", KeyEvent.VK_A);
        addBookmarkItem.setActionCommand("Add Bookmark");
        addBookmarkItem.addActionListener(this);
        addBookmarkItem.setEnabled(false);
        bookmarksMenu.add(addBookmarkItem);
        delBookmarkItem= new JMenuItem("Remove Bookmark", KeyEvent.VK_R);
        delBookmarkItem.setActionCommand("Remove Bookmark");
        delBookmarkItem.addActionListener(this);
        delBookmarkItem.setEnabled(false);
        bookmarksMenu.add(delBookmarkItem);
        bookmarksMenu.addSeparator();
        nBookmarks= 0;
        String s;
        // Each bookmark item gets the command "goto" and is told apart later by its text, which is
        // the props key. The items appear in the enumeration order of props.
        Enumeration prop= props.propertyNames();
        while (prop.hasMoreElements()) {
            s= (String)prop.nextElement();
            // Parsing with a ParsePosition returns null instead of throwing when the start of a
            // key doesn't match the pattern, so other settings in dga.ini never become menu items.
            if (formatter.parse(s, new ParsePosition(0)) != null) {
                menuitem= new JMenuItem(s);
                menuitem.setActionCommand("goto");
                menuitem.addActionListener(this);
                bookmarksMenu.add(menuitem);
                nBookmarks++;
            }
        }
        if(nBookmarks>0) 
            delBookmarkItem.setEnabled(true);
        //Creating the Configuration part
        JMenu config= new JMenu("Configuration");
        config.setMnemonic(KeyEvent.VK_C);
        menubar.add(config);

        //Creating the Configuration sub parts
        tagsItem= new JMenuItem("Parts of Speech...", KeyEvent.VK_P);
        tagsItem.setActionCommand("tags");
        tagsItem.addActionListener(this);
        config.add(tagsItem);
        deprelsItem= new JMenuItem("Dependency Relations...", KeyEvent.VK_D);
        deprelsItem.setActionCommand("deprels");
        deprelsItem.addActionListener(this);
        config.add(deprelsItem);

        //Creating the Help part
        JMenu help= new JMenu("Help");
        help.setMnemonic(KeyEvent.VK_H);
        menubar.add(help);

        //Creating the Help sub parts
        menuitem= new JMenuItem("DGA Documentation");
        menuitem.setActionCommand("Help");
        menuitem.addActionListener(this);
        help.add(menuitem);
        help.addSeparator();
        menuitem= new JMenuItem("About");
        menuitem.setActionCommand("About");
        menuitem.addActionListener(this);
        help.add(menuitem);

        //Creating the tool bar
        JToolBar toolbar= new JToolBar();
        toolbar.setFloatable(false);

        // The icons are loaded from the working directory, and so are about.jpg, dga.ini and the
        // temporary files named in this class.
        String dir= System.getProperty("user.dir");
        String sep= System.getProperty("file.separator");
        openButton= new JButton(new ImageIcon(dir+sep+"open.gif"));
        openButton.setFocusPainted(false);
        openButton.setMargin(new Insets(0,0,0,0));
        openButton.setToolTipText("Open text");
        openButton.setActionCommand("Open text");
        openButton.addActionListener(this);
        toolbar.add(openButton);
        saveButton= new JButton(new ImageIcon(dir+sep+"save.gif"));
        saveButton.setFocusPainted(false);
        saveButton.setMargin(new Insets(0,0,0,0));
        saveButton.setEnabled(false);
        saveButton.setToolTipText("Save Annotation");
        saveButton.setActionCommand("Save Annotation");
        saveButton.addActionListener(this);
        toolbar.add(saveButton);
        toolbar.addSeparator();
        annotateButton= new JButton(new ImageIcon(dir+sep+"annotate.gif"));
        annotateButton.setFocusPainted(false);
        annotateButton.setMargin(new Insets(0,0,0,0));
        annotateButton.setEnabled(false);
        annotateButton.setToolTipText("Annotate");
        annotateButton.setActionCommand("Annotate");
        annotateButton.addActionListener(this);
        toolbar.add(annotateButton);
        getContentPane().add(toolbar, BorderLayout.NORTH);
        
        
        //Splash Off
        SwingUtilities.invokeLater(new Runnable() {
              public void run() {
                hideSplash();
          }
        });
    } // constructor DGAnnotator

    /**
     * Sizes the window to the image and centres it. For example, a 400x300 image on a 1920x1080
     * screen is placed at (760, 390).
     */
    public void createSplashScreen(){
        splashLabel = new JLabel (new ImageIcon("about.jpg"));
        splashScreen= new JWindow();
        splashScreen.getContentPane().add(splashLabel);
        splashScreen.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        splashScreen.setLocation(
            screenSize.width/2-splashScreen.getSize().width/2,
            screenSize.height/2-splashScreen.getSize().height/2
        );
    }
 
    public void showSplashScreen(){
        splashScreen.show();
    }
 
    /**
     * Runs on the event thread from the constructor's last queued task. It then drops the window
     * and the label.
     */
    public void hideSplash(){
        // keep the splash screen visible for 5 seconds
        boolean s= true;
        // The loop reads the clock until more than 5000 ms have passed since this call, and the
        // event thread stays inside it for that whole time.
        long initTime= System.currentTimeMillis();
        do {
            if (System.currentTimeMillis() > initTime+5000)
                s= false;
        }
        while (s);
        splashScreen.setVisible(false);
        splashScreen= null;
        splashLabel = null;
    }
    
    /**
     * Compares the action command against each known string in turn. Each branch also sets the
     * enabled state of the controls it affects.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Open text")) {
            // The chooser opens in the working directory with no filter. Cancelling it changes
            // nothing.
            JFileChooser fc= new JFileChooser(System.getProperty("user.dir"));
            int retval= fc.showOpenDialog(null);
            if (retval == JFileChooser.APPROVE_OPTION) {
                // selected file
                textFile= fc.getSelectedFile();
                // A new area and a new pane are built on every open, and the caret listener is
                // attached so that selections reach caretUpdate. If reading fails, a message is
                // shown, but the empty area is still added and the menus change as they would
                // after a success.
                textArea= new JTextArea();
                textFont= new Font("Serif", Font.PLAIN, 12);
                textArea.setFont(textFont);
                textArea.setLineWrap(true);
                textArea.setWrapStyleWord(true);
                textArea.setEditable(false);
                textArea.setMargin(new Insets(5,5,5,5)); //inchipe 5 pt
                textArea.addCaretListener(this);
                FileReader fr;
                try {
                    fr= new FileReader(textFile);
                    textArea.read(fr, null);
                    fr.close();
                }  catch(Exception ex) {
                    JOptionPane.showMessageDialog(null,"The file "+textFile.getPath()+" could not be read.\n"+ex,"Open error",JOptionPane.ERROR_MESSAGE);
                }
                scrollText= new JScrollPane(textArea);
                scrollText.setViewportBorder(BorderFactory.createLoweredBevelBorder());
                scrollText.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                getContentPane().add(scrollText, BorderLayout.CENTER);
                // Disabling both open commands keeps a single view in the centre, and the close
                // branches depend on this when they remove scrollText.
                openItem.setEnabled(false);
                openButton.setEnabled(false);
                openCorpusItem.setEnabled(false);
                closeItem.setEnabled(true);
                validate();
                repaint();
            }
        } // Open text
        else if (e.getActionCommand().equals("Open corpus")) {
            JFileChooser fc= new JFileChooser(System.getProperty("user.dir"));
            XmlFilter xmlFilter= new XmlFilter();
            fc.addChoosableFileFilter(xmlFilter);
            int retval= fc.showOpenDialog(null);
            if (retval == JFileChooser.APPROVE_OPTION) {
                // selected file
                corpusFile= fc.getSelectedFile();
                // The corpus is built from the chosen file and shown through its toHTML()
                // rendering.
                corpusXML= new CorpusXML(corpusFile);
                htmlArea= new JEditorPane("text/html", corpusXML.toHTML());
                // A JEditorPane fires hyperlink events only when it is not editable, so this line
                // is what lets hyperlinkUpdate receive the links.
                htmlArea.setEditable(false);
                htmlArea.addHyperlinkListener(this);
                // Setting the caret to 0 and then moving it to 0 leaves an empty selection at the
                // top of the document.
                htmlArea.setCaretPosition(0);
                htmlArea.moveCaretPosition(0);
                scrollText= new JScrollPane(htmlArea);
                scrollText.setViewportBorder(BorderFactory.createLoweredBevelBorder());
                scrollText.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                getContentPane().add(scrollText, BorderLayout.CENTER);
                openItem.setEnabled(false);
                openButton.setEnabled(false);
                openCorpusItem.setEnabled(false);
                // While the Bookmarks menu is disabled, no bookmark can load a text over the
                // corpus view.
                bookmarksMenu.setEnabled(false);
                saveCorpusAsItem.setEnabled(true);
                closeCorpusItem.setEnabled(true);
                validate();
                repaint();
            }
        } //Open corpus
        else if (e.getActionCommand().equals("Close text")) {
            // The open commands are enabled again, and the selection-driven items are disabled
            // here because the caret listener is removed next and could no longer switch them off.
            openItem.setEnabled(true);
            openButton.setEnabled(true);
            openCorpusItem.setEnabled(true);
            closeItem.setEnabled(false);
            annotateItem.setEnabled(false);
            annotateButton.setEnabled(false);
            addBookmarkItem.setEnabled(false);
            textArea.removeCaretListener(this);
            getContentPane().remove(scrollText);
            // A null textFile is what the goto branch checks to decide that it must open the
            // bookmarked file itself.
            textFile= null;
            textArea= null;
            validate();
            repaint();
        } // Close text
        else if (e.getActionCommand().equals("Close corpus")) {
            // Yes saves the corpus and clears the flag; No closes the view with notsavedcorpus
            // still set.
            if(notsavedcorpus) {
                int answer= JOptionPane.showConfirmDialog(null,"There are unsaved chamges.\nDo you want to save them?","Unsaved Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                if(answer == JOptionPane.YES_OPTION) {
                    corpusXML.save();
                    notsavedcorpus= false;
                } //if (answer == YES_OPTION)
            } // if(notsavedcorpus)
            openItem.setEnabled(true);
            openButton.setEnabled(true);
            openCorpusItem.setEnabled(true);
            bookmarksMenu.setEnabled(true);
            closeCorpusItem.setEnabled(false);
            saveCorpusItem.setEnabled(false);
            saveCorpusAsItem.setEnabled(false);
            // The listener is removed before the pane is dropped. htmlArea and corpusFile become
            // null, while corpusXML still holds the last corpus.
            htmlArea.removeHyperlinkListener(this);
            getContentPane().remove(scrollText);
            corpusFile= null;
            htmlArea= null;
            validate();
            repaint();
        } // Close corpus
        else if (e.getActionCommand().equals("Save Annotation")) {
            // Runs the same merge as the close sequence, but a success here also deletes
            // tempdga.tmp, clears notsaved and disables both save controls. A failure leaves all
            // of these as they were, and cancelling the chooser does nothing.
            JFileChooser fc= new JFileChooser(System.getProperty("user.dir"));
            XmlFilter xmlFilter= new XmlFilter();
            fc.addChoosableFileFilter(xmlFilter);
            int retval= fc.showSaveDialog(null);
            if (retval == JFileChooser.APPROVE_OPTION) {
                // selected file
                File selFile= fc.getSelectedFile();
                File tempdga = new File("tempdga.tmp");
                File tmp = new File("tmptmp.tmp");
                BufferedWriter bw= null;
                try {
                    InputStreamReader fr;
                    OutputStreamWriter fw;
                    BufferedReader br;
                    // a missing tempdga.tmp fails here, before the chosen file loses its
                    // closing tag
                    if (!tempdga.exists())
                        throw new FileNotFoundException(tempdga.getPath());
                    // Cuts an existing target back to the text before its closing tag, as in the
                    // close handler.
                    if (selFile.exists()) {
                        fr= new InputStreamReader(new FileInputStream(selFile), "iso-8859-1");
                        br= new BufferedReader(fr);
                        fw= new OutputStreamWriter(new FileOutputStream(tmp), "iso-8859-1");
                        bw= new BufferedWriter(fw);
                        boolean sfarsit= false;
                        String line= null;
                        int index= -1;
                        do {
                                line= br.readLine();
                                if (line != null) 
                                    index= line.indexOf("</DGAdoc>");
                                if (line == null || index >= 0) {
                                    if (line != null) {
                                        bw.write(line,0,index);
                                    } //if line != null
                                    sfarsit= true;
                                } // if line
                                else
                                    bw.write(line + "\n",0,line.length()+1);
                        } while (!sfarsit);
                        br.close();
                        bw.close();
                        selFile.delete();
                        tmp.renameTo(selFile);
                        fw= new OutputStreamWriter(new FileOutputStream(selFile.getPath(), true), "iso-8859-1");
                        bw= new BufferedWriter(fw);
                    } // if selFile.exists
                    else {
                        fw= new OutputStreamWriter(new FileOutputStream(selFile.getPath(), true), "iso-8859-1");
                        bw= new BufferedWriter(fw);
                        bw.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n",0,44);
                        bw.write("<!DOCTYPE DGAdoc SYSTEM \"dga.dtd\">\n\n",0,36);
                        bw.write("<DGAdoc>\n",0,9);
                    } // else (if (selFile.exists()) ...)

                    // Copies the body from tempdga.tmp with the same character-reference rule as
                    // in the close handler.
                    fr= new FileReader(tempdga);
                    br= new BufferedReader(fr);
                    boolean sfarsit=false;
                    int ch;
                    do {
                        ch= br.read();
                        if (ch != -1) {
                            // a character beyond iso-8859-1, which the file declares, is a reference
                            if (Character.isHighSurrogate((char)ch))
                                ch= Character.toCodePoint((char)ch, (char)br.read());
                            if (ch > 255)
                                bw.write("&#"+ch+";");
                            else
                                bw.write(ch);
                        }
                        else
                            sfarsit= true;
                    } while (!sfarsit);
                    bw.write("</DGAdoc>\n",0,10);
                    br.close();
                    bw.close();
                    // the saved sentences leave tempdga.tmp, so a later save doesn't repeat them
                    tempdga.delete();
                    // This class only ever sets notsaved to false, so Save stays disabled until
                    // notsaved is set again elsewhere.
                    notsaved= false;
                    saveItem.setEnabled(false);
                    saveButton.setEnabled(false);
                } catch (Exception ex) {
                    try {
                        if (bw != null) bw.close();
                    } catch (Exception ex2) {
                    }
                    JOptionPane.showMessageDialog(null,"The annotations could not be saved in "+selFile.getPath()+"\n"+ex,"Save error",JOptionPane.ERROR_MESSAGE);
                } // catch (Exception ex)
            } // if retval ...

        } // Save Annotation
        else if (e.getActionCommand().equals("Save corpus")) {
            // Saves to the file the corpus came from and clears the flag; "Save corpus as" stays
            // enabled.
            corpusXML.save();
            saveCorpusItem.setEnabled(false);
            notsavedcorpus= false;
        } //Save corpus
        else if (e.getActionCommand().equals("Save corpus as")) {
            // The user is asked before an existing file is replaced. No, or a cancelled chooser,
            // writes nothing.
            JFileChooser fc= new JFileChooser(System.getProperty("user.dir"));
            XmlFilter xmlFilter= new XmlFilter();
            fc.addChoosableFileFilter(xmlFilter);
            int retval= fc.showSaveDialog(null);
            if (retval == JFileChooser.APPROVE_OPTION) {
                // selected file
                File selFile= fc.getSelectedFile();
                if(selFile.exists()) {
                    int answer= JOptionPane.showConfirmDialog(null,"The file "+selFile.getPath()+" allready exists.\nDo you want to overwrite it?","Overwrite",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                    if(answer == JOptionPane.YES_OPTION) {
                        corpusXML.saveto(selFile);
                    }
                } //if (selFile.exists())
                else
                    corpusXML.saveto(selFile);
            }
        } //Save corpus as
        else if (e.getActionCommand().equals("Annotate")) {
            // The selected text is passed to CorectDialog. The item is enabled only while the
            // selection is non-empty, so getSelectedText has something to return here.
            CorectDialog cdi= new CorectDialog(null, textArea.getSelectedText());
            cdi.setLocationRelativeTo(null);
            cdi.setVisible(true);
            // Collapsing the selection one place to the left of the caret fires caretUpdate with
            // dot equal to mark, which disables Annotate and Add Bookmark again. For example, with
            // the caret at 25 after selecting 10 to 25, the caret and the mark both become 24; a
            // caret at 0 stays at 0.
            textArea.setCaretPosition(Math.max(textArea.getCaretPosition()-1, 0));
            textArea.moveCaretPosition(textArea.getCaretPosition());
        } // Annotate
        else if (e.getActionCommand().equals("tags")) {
            ConfigDialog pdi= new ConfigDialog(null, 1);
            pdi.setLocationRelativeTo(null);
            pdi.setVisible(true);
        } // tags
        else if (e.getActionCommand().equals("deprels")) {
            ConfigDialog pdi= new ConfigDialog(null, 2);
            pdi.setLocationRelativeTo(null);
            pdi.setVisible(true);
        } // deprels
        else if (e.getActionCommand().equals("Add Bookmark")) {
            // At most 15 bookmarks are kept. The key is the current time formatted as
            // "yyyy.MM.dd_HH:mm:ss", and the value is "path|selectionStart|selectionEnd", for
            // example "C:\\t.txt|10|25". Two bookmarks added within the same second share a key,
            // so the later value replaces the earlier one in props.
            if (nBookmarks<15) {
                Date date= new Date();
                // The item's text is the same string as the props key, which the goto branch uses
                // to look up the stored value.
                String numeBkm= formatter.format(date);
                String proprietate= textFile.getPath() + "|" + textArea.getSelectionStart() + "|" + textArea.getSelectionEnd();
                props.setProperty(numeBkm, proprietate);
                propschanged= true;
                JMenuItem menuitem= new JMenuItem(numeBkm);
                menuitem.setActionCommand("goto");
                menuitem.addActionListener(this);
                bookmarksMenu.add(menuitem);
                nBookmarks++;
                delBookmarkItem.setEnabled(true);
                // Revalidating the menu lets the new item show without rebuilding the menu bar.
                bookmarksMenu.revalidate();
            } // if (nBookmarks<15)
            else
                JOptionPane.showMessageDialog(null,"Too many bookmarks. You must remove some old bookmarks\nand try to add onther one after.","Too many bookmarks",JOptionPane.WARNING_MESSAGE);
            // Collapses the selection as after Annotate, whether or not the bookmark was added.
            textArea.setCaretPosition(Math.max(textArea.getCaretPosition()-1, 0));
            textArea.moveCaretPosition(textArea.getCaretPosition());
        } // Add Bookmark
        else if (e.getActionCommand().equals("Remove Bookmark")) {
            // DelBookmarkDialog is shown by itself; this branch changes neither nBookmarks nor the
            // menu.
            DelBookmarkDialog dbdi= new DelBookmarkDialog(null);
            dbdi.setLocationRelativeTo(null);
            dbdi.setVisible(true);
        } // Remove Bookmark
        else if (e.getActionCommand().equals("goto")) {
            // The clicked item's text is the props key. For the value "C:\\t.txt|10|25" the three
            // tokens are the path, 10 and 25; any other token count prints a message and does
            // nothing else.
            JMenuItem mi= (JMenuItem) e.getSource();
            String s1= mi.getText();
            String s2= props.getProperty(s1);
            StringTokenizer st= new StringTokenizer(s2, "|");
            if(st.countTokens() != 3)  
                System.out.println("Internal error!");
            else {
                String cale= st.nextToken();
                // The selection is applied with setCaretPosition(start) followed by
                // moveCaretPosition(end), which sets the mark at start and moves the dot to end,
                // selecting 10 to 25 in the example.
                int start= Integer.parseInt(st.nextToken()); 
                int end= Integer.parseInt(st.nextToken());
                
                // no text file opened
                if (textFile==null) {
                // text file reopened and exists
                    textFile= new File(cale);
                    if(textFile.exists()) {
                        // Sets up the text view exactly as Open text does, then requests focus and
                        // applies the stored selection.
                        textArea= new JTextArea();
                        textFont= new Font("Serif", Font.PLAIN, 12);
                        textArea.setFont(textFont);
                        textArea.setLineWrap(true);
                        textArea.setWrapStyleWord(true);
                        textArea.setEditable(false);
                        textArea.setMargin(new Insets(5,5,5,5)); //inchipe 5 pt
                        textArea.addCaretListener(this);
                        FileReader fr;
                        try {
                            fr= new FileReader(textFile);
                            textArea.read(fr, null);
                            fr.close();
                        }  catch(Exception ex) {
                            JOptionPane.showMessageDialog(null,"The file "+textFile.getPath()+" could not be read.\n"+ex,"Open error",JOptionPane.ERROR_MESSAGE);
                        }
                        scrollText= new JScrollPane(textArea);
                        scrollText.setViewportBorder(BorderFactory.createLoweredBevelBorder());
                        scrollText.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
                        getContentPane().add(scrollText, BorderLayout.CENTER);
                        openItem.setEnabled(false);
                        openButton.setEnabled(false);
                        openCorpusItem.setEnabled(false);
                        closeItem.setEnabled(true);
                        validate();
                        repaint();
                        // avem textul reinsusit
                        textArea.requestFocus();
                        textArea.setCaretPosition(start);
                        textArea.moveCaretPosition(end);

                        
                    } // if(textFile.exists())
                    // text file reopened and no exists
                    else {
                        JOptionPane.showMessageDialog(null,"The bookmark points to a file that don't longer exists.","File not found",JOptionPane.WARNING_MESSAGE);
                        // Resetting textFile keeps the text closed, so the next bookmark again
                        // takes the open-the-file path.
                        textFile=null;
                    } // else (if(textFile.exists()))
                } // if (textFile==null) 
                
                // text file opened and bookmark the correct file
                else if (textFile.getPath().equals(cale)) {
                    textArea.setCaretPosition(start);
                    textArea.moveCaretPosition(end);
                } // if (textFile.getPath().equals(cale))
                // text file opened different file
                else {
                    int answer= JOptionPane.showConfirmDialog(null, "The bookmark points to a file that is not the current opened text file.\nDo you want to close the current text file and open " + cale,"Diferent text file",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                    if (answer == JOptionPane.YES_OPTION) {
                        // The current area is reused: read replaces its document with the new
                        // file, and the caret listener stays attached to it. Answering No leaves
                        // the current text and selection unchanged.
                        File fi2= new File(cale);
                        // exista fisierul vechi
                        if(fi2.exists()) {
                            textFile= fi2;
                            FileReader fr;
                            try {
                                fr= new FileReader(textFile);
                                textArea.read(fr, null);
                                fr.close();
                            } catch(Exception ex) {
                                JOptionPane.showMessageDialog(null,"The file "+textFile.getPath()+" could not be read.\n"+ex,"Open error",JOptionPane.ERROR_MESSAGE);
                            }
                            textArea.setCaretPosition(start);
                            textArea.moveCaretPosition(end);
                            textArea.revalidate();
                        }
                            // fisierul vechi nu mai exsta
                        else 
                            JOptionPane.showMessageDialog(null,"The bookmark points to a file that don't longer exists.","File not found",JOptionPane.WARNING_MESSAGE);
                    } 
                } //else (textFile.getPath().equals(cale))
            } //else (st.countTokens() != 3)  
            
        } // goto bookmark
        else if(e.getActionCommand().equals("Help")){
            // Only the path of the documentation is shown; no browser is started.
            String dir= System.getProperty("user.dir");
            String sep= System.getProperty("file.separator");
            JOptionPane.showMessageDialog(null,"To read the DGA documentation open in your browser the file:\n"+dir+sep+"Doc"+sep+"index.htm","Help",JOptionPane.WARNING_MESSAGE); 
        } // Help DGA
        else if(e.getActionCommand().equals("About")){
            // Opens a modal dialog holding about.jpg, centred on the screen; setVisible returns
            // only after the dialog is closed.
            JDialog jd= new JDialog(this, "About", true);
            JLabel jl= new JLabel (new ImageIcon("about.jpg"));
            jd.getContentPane().add(jl);
            jd.pack();
            jd.setLocationRelativeTo(null);
            jd.setVisible(true);
        } // About
        else if (e.getActionCommand().equals("Exit")) {
            // Follows the window-close handler step for step: dga.ini first, then the corpus
            // prompt, then the annotation merge.
            if(propschanged) {
                try {
                    FileOutputStream fos= new FileOutputStream("dga.ini");
                    props.store(fos,"");
                    fos.close();
                } catch (Exception ex) {
                    System.out.println("dga.ini"+ex);
                }
            }
            if(notsavedcorpus) {
                int answer= JOptionPane.showConfirmDialog(null,"There are unsaved chamges.\nDo you want to save them?","Unsaved Changes",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                if(answer == JOptionPane.YES_OPTION) {
                    corpusXML.save();
                } //if (answer == YES_OPTION)
            }

            if(notsaved) {
                int answer= JOptionPane.showConfirmDialog(null,"There are unsaved annotations.\nDo you want to save them?","Unsaved Annotations",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
                if(answer == JOptionPane.YES_OPTION) {
                    JFileChooser fc= new JFileChooser(System.getProperty("user.dir"));
                    XmlFilter xmlFilter= new XmlFilter();
                    fc.addChoosableFileFilter(xmlFilter);
                    int retval= fc.showSaveDialog(null);
                    if (retval == JFileChooser.APPROVE_OPTION) {
                        // selected file
                        File selFile= fc.getSelectedFile();
                        File tempdga = new File("tempdga.tmp");
                        File tmp = new File("tmptmp.tmp");
                        BufferedWriter bw= null;
                        try {
                            InputStreamReader fr;
                            OutputStreamWriter fw;
                            BufferedReader br;
                            // a missing tempdga.tmp fails here, before the chosen file loses its
                            // closing tag
                            if (!tempdga.exists())
                                throw new FileNotFoundException(tempdga.getPath());
                            if (selFile.exists()) {
                                fr= new InputStreamReader(new FileInputStream(selFile), "iso-8859-1");
                                br= new BufferedReader(fr);
                                fw= new OutputStreamWriter(new FileOutputStream(tmp), "iso-8859-1");
                                bw= new BufferedWriter(fw);
                                boolean sfarsit= false;
                                String line= null;
                                int index= -1;
                                do {
                                        line= br.readLine();
                                        if (line != null) 
                                            index= line.indexOf("</DGAdoc>");
                                        if (line == null || index >= 0) {
                                            if (line != null) {
                                                bw.write(line,0,index);
                                            } //if line != null
                                            sfarsit= true;
                                        } // if line
                                        else
                                            bw.write(line + "\n",0,line.length()+1);
                                } while (!sfarsit);
                                br.close();
                                bw.close();
                                selFile.delete();
                                tmp.renameTo(selFile);
                                fw= new OutputStreamWriter(new FileOutputStream(selFile.getPath(), true), "iso-8859-1");
                                bw= new BufferedWriter(fw);
                            } // if selFile.exists
                            else {
                                fw= new OutputStreamWriter(new FileOutputStream(selFile.getPath(), true), "iso-8859-1");
                                bw= new BufferedWriter(fw);
                                bw.write("<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>\n",0,44);
                                bw.write("<!DOCTYPE DGAdoc SYSTEM \"dga.dtd\">\n\n",0,36);
                                bw.write("<DGAdoc>\n",0,9);
                            } // else (if (selFile.exists()) ...)

                            fr= new FileReader(tempdga);
                            br= new BufferedReader(fr);
                            boolean sfarsit=false;
                            int ch;
                            do {
                                ch= br.read();
                                if (ch != -1) {
                                    // a character beyond iso-8859-1, which the file declares, is a reference
                                    if (Character.isHighSurrogate((char)ch))
                                        ch= Character.toCodePoint((char)ch, (char)br.read());
                                    if (ch > 255)
                                        bw.write("&#"+ch+";");
                                    else
                                        bw.write(ch);
                                }
                                else
                                    sfarsit= true;
                            } while (!sfarsit);
                            bw.write("</DGAdoc>\n",0,10);
                            br.close();
                            bw.close();
                        } catch (Exception ex) {
                            try {
                                if (bw != null) bw.close();
                            } catch (Exception ex2) {
                            }
                            // the program stays open, and tempdga.tmp with it
                            JOptionPane.showMessageDialog(null,"The annotations could not be saved in "+selFile.getPath()+"\n"+ex,"Save error",JOptionPane.ERROR_MESSAGE);
                            return;
                        } // catch (Exception ex)
                    } // if retval ...      
                } // answ == yes
            }
            // Reached after no save, a declined save, a cancelled chooser or a successful merge,
            // so tempdga.tmp is removed before the exit in each of these cases.
            File f= new File("tempdga.tmp");
            f.delete();
            System.exit(0);
        } //Exit
    } // actionPerformed(ActionEvent e

    /**
     * A selection exists exactly when dot and mark differ, and Annotate, its toolbar button and
     * Add Bookmark follow that state on every caret move in the text area.
     */
    public void caretUpdate(CaretEvent ce) {
        if(ce.getDot() == ce.getMark()) {
            annotateItem.setEnabled(false);
            annotateButton.setEnabled(false);
            addBookmarkItem.setEnabled(false);
        }
        else {
            annotateItem.setEnabled(true);
            annotateButton.setEnabled(true);
            addBookmarkItem.setEnabled(true);
        }

        
    }
    /**
     * Only ACTIVATED events open a dialog, and other hyperlink events are ignored. The link's
     * description is read as an integer; a description that doesn't parse falls back to 0 before
     * AnnotateDialog receives it.
     */
    public void hyperlinkUpdate(HyperlinkEvent evt) {
        HyperlinkEvent.EventType type= evt.getEventType();
        if (type == HyperlinkEvent.EventType.ACTIVATED) {
            int nrfrasa= 0;
            try {
                nrfrasa= Integer.parseInt(evt.getDescription());
            } catch(Exception e) {
            }
            AnnotateDialog adi= new AnnotateDialog(null, nrfrasa);
            adi.begin();
        }
    }

    /**
     * Sets the system look and feel before the frame is built and ignores any failure. The frame
     * then opens at 450x560 with its title.
     */
    public static void main(String [] args) {
        try {
          //Setting the Look & Feel like the System's.
          UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        }
        DGAnnotator dga= new DGAnnotator();
        dga.setTitle("Dependency Grammar Annotator");
        dga.setSize(450, 560);
        dga.setVisible(true);
    } //main
} // class DGAnnotator
