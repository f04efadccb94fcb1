import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileWriter;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class AnnotateDialog extends JDialog
    implements ActionListener, ListSelectionListener, PopupMenuListener {
    protected JButton okButton, cancelButton;
    protected MyDrawingPanel drawingArea;
    protected JScrollPane scroller;
    protected JList tagsList, depsList;
    protected JMenuItem delTagMenuItem, delDepMenuItem;
    protected JPopupMenu tagsPopup, depsPopup;
    protected SentenceModel sentenceModel;
    protected TagsModel tagsModel;
    protected DepsModel depsModel;
    protected boolean incorpus;
    protected int sid;

    class SentenceModel {
	int n;			//number of words
	String [] words;	//array of words
	int [] tags;		//array of POS tags
	int [] parents;		//array of relative positions of parents
	/* if parents[k]= 0 ->k-th word isn't annotated, otherwise words[k] depends from words [k+parents[k]] -
       words[k+parents[k]] is parent, if k+parents[k] == n -> words[k] is child of root node */
	int [] deps;		//array of dependency relations between words
	StringTokenizer st;
	Font wordsFont =  new Font("Serif", Font.PLAIN, 16);
	FontMetrics wordsFontMetrics = getFontMetrics(wordsFont);
	String theSpace = "  ";
	int iSpace = wordsFontMetrics.stringWidth(theSpace);
	int hw= wordsFontMetrics.getHeight(), ascw =  wordsFontMetrics.getAscent(),
	    descw = wordsFontMetrics.getDescent();
	int [] wl;
	// constructor, used when a reference corpus isn't used
	SentenceModel(String s) {
	    // Punctuation and whitespace are delimiters and are dropped, so the words hold letters and
	    // digits only, and punctuation never gets its own token.
	    st = new StringTokenizer(s, " ,;.:!?\"\n\t");	// delimeters (white spaces and punctuation)
	    n = st.countTokens();
	    words = new String[n];
	    tags = new int[n];
	    parents = new int[n];
	    deps = new int[n];
	    wl = new int [n];
	    for (int k=0; k<n; k++) {
		words[k] =  st.nextToken();
		tags[k] = -1;	//unknown POS
		parents[k] = 0;	//unconnected word
		deps[k] = -1;	//unknown relation
		wl[k] = wordsFontMetrics.stringWidth(words[k]);
	    }
	}
	// constructor, used when a reference corpus is used
	SentenceModel(Vector wvec, Vector tvec, Vector pvec, Vector rvec) {
	    n = wvec.size();
	    words = new String[n];
	    tags = new int[n];
	    parents = new int[n];
	    deps = new int[n];
	    wl = new int [n];
	    for (int k=0; k<n; k++) {
		words[k] =  (String)wvec.get(k);
		tags[k] = (Integer)tvec.get(k);
		parents[k] = (Integer)pvec.get(k);
		deps[k] = (Integer)rvec.get(k);
		wl[k] = wordsFontMetrics.stringWidth(words[k]);
	    }
	}
    }

    /**
     * Tag indexes stored in SentenceModel.tags index these arrays; -1 means no tag and has no
     * entry.
     */
    class TagsModel {
	int n;		//number of POS tags
	StringTokenizer st;
	String [] tags;	//the array of POS
	Font tagsFont = new Font("Serif", Font.BOLD, 14);
	FontMetrics tagsFontMetrics = getFontMetrics(tagsFont);
	int ht = tagsFontMetrics.getHeight();
	int [] tl;
	TagsModel() {
	    String ttags = DGAnnotator.props.getProperty("tags", "");
	    st = new StringTokenizer(ttags, "|");
	    n = st.countTokens();
	    tags = new String[n];
	    tl = new int[n];
	    for (int k=0; k<n; k++) {
		tags[k] = st.nextToken();
		tl[k] = tagsFontMetrics.stringWidth(tags[k]);
	    }
	}
	// constructor, used when a reference corpus is used
        TagsModel(Vector tv) {
	    n = tv.size();
	    tags = new String[n];
	    tl = new int[n];
	    for (int k=0; k<n; k++) {
		tags[k] = (String)tv.get(k);
		tl[k] = tagsFontMetrics.stringWidth(tags[k]);
	    }
        }
    }

    class DepsModel {
	int n;		//number of dependency relations 
	StringTokenizer st;
	String [] deprels;	//the array of dependency relations 
	Font depsFont = new Font("Serif", Font.BOLD, 12);
	FontMetrics depsFontMetrics = getFontMetrics(depsFont);
	int hd = depsFontMetrics.getHeight();
	int [] dl;
	/**
	 * Shown as the label of a line that has a parent but no relation type, and also used for its
	 * width.
	 */
	String emptyname = "?????";
	int emptyw;

	DepsModel() {
	    String tdeprels = DGAnnotator.props.getProperty("deprels", "");
	    st = new StringTokenizer(tdeprels, "|");
	    n = st.countTokens();
	    deprels = new String[n];
	    dl = new int[n];
	    for (int k=0; k<n; k++) {
		deprels[k] = st.nextToken();
		dl[k] = depsFontMetrics.stringWidth(deprels[k]);
	    }
	    emptyw = depsFontMetrics.stringWidth(emptyname);
	}

	// constructor, used when a reference corpus is used
        DepsModel(Vector dv) {
	    n = dv.size();
	    deprels = new String[n];
	    dl = new int[n];
	    for (int k=0; k<n; k++) {
		deprels[k] = (String)dv.get(k);
		dl[k] = depsFontMetrics.stringWidth(deprels[k]);
	    }
	    emptyw = depsFontMetrics.stringWidth(emptyname);
        }
    }
    
    static class MyDrawingPanel extends JPanel implements Scrollable {
	int hH, wW;	// height and width of scrollable viewport
	int wi, hi;	// width and height needed by the drawn sentence
	int hb;		// a position at which the vertical lines describing the dependencies start
	int curw;	// current word (I've in mind setting of a POS tag to this)
	int mword;	// marked word (I've in mind setting of a rootedness to this)
	int depw;	// current dependency relation (I've in mind setting of a relation type to this)
	int [] wb;	// left margins of the words
	int [] tb;	// left margins of the POS tags
	int [] wh;	// height of the dependency line of each word above hb
        int [] wdb, wdl;	// left margin and width of the dependency relation types (wdb are horisontal position of the name of the dependency type)
	int [] wdasc;	// vertical ascention of the dependency relations types (starting from lines)
	int [] wddesc;  //vertical descention of the dependency relations types (starting from lines)
	int [] wto;  //horisontal position of i-th word to which it depends
	int [] wchildl; //counters of offset of left margins of directed to left lines of the child words
	int [] wchildr; //counters of offset of right margins of directed to left lines of the child words
	boolean wordSelected;	// indicates whether the setting of the POS tag (for the current word) is perfoming	
	boolean wordmarked;	// indicates whether the setting of the rootedness (for the current word) is perfoming
	boolean depselected;	// indicates whether the setting of the dependency relation type is perfoming	

	private final AnnotateDialog dialog;
	MyDrawingPanel(AnnotateDialog dialog) {
		this.dialog = dialog;
	    // The arrays are sized from sentenceModel.n, so the sentence model must exist before the
	    // panel is built and must not change length afterwards.
	    wb = new int[dialog.sentenceModel.n];
	    tb = new int[dialog.sentenceModel.n];
	    wh = new int[dialog.sentenceModel.n];
	    wdb = new int[dialog.sentenceModel.n];
	    wdl = new int[dialog.sentenceModel.n];
	    wdasc = new int[dialog.sentenceModel.n];
	    wddesc = new int[dialog.sentenceModel.n];
	    wto = new int[dialog.sentenceModel.n];
	    wchildl = new int[dialog.sentenceModel.n];
	    wchildr = new int[dialog.sentenceModel.n];
	}

	/**
	 * Computes the content size from the current annotation; the result is at least the viewport
	 * size, so short sentences still fill it.
	 */
	protected void actualizeSize(int w, int h) {
	    int k;
	    // Calc. of the width of the horisontal strings of the words and the tags.
	    for (wi = 0, k=0; k<dialog.sentenceModel.n; k++) {
		// Each column is as wide as the wider of the word and its tag, plus a leading space.
		wi += dialog.sentenceModel.iSpace + (dialog.sentenceModel.tags[k]!=-1 && dialog.tagsModel.tl[dialog.sentenceModel.tags[k]]>dialog.sentenceModel.wl[k] ?
					     dialog.tagsModel.tl[dialog.sentenceModel.tags[k]] :
					     dialog.sentenceModel.wl[k]);
	    }
	    wi += dialog.sentenceModel.iSpace;	// a last space (after the last word)
	    // The case of words depended from the root node . It is necessary to check whether the string of words
	    // won't extend the scrollable viewport to the right
	    int rootPos = -1;	// the position of the root node
	    // Keeps the last root-dependent word found; the click handler allows only one, but corpus
	    // data is loaded as is.
	    for (int p=0; p<dialog.sentenceModel.n; p++) {	 
		if (p+dialog.sentenceModel.parents[p]==dialog.sentenceModel.n)
		    rootPos = p;	// the 'p' word depends from the root node
	    }
	    if (rootPos!=-1) {	// some words depend from the root node 
		int sumL=0, sumR=0, b=0;
		for (int p = rootPos+1; p<dialog.sentenceModel.n; p++) {	// calculates the word's string width for
                                                                // to the right from the root node
		    sumR += dialog.sentenceModel.iSpace + (dialog.sentenceModel.tags[p]!=-1 && dialog.tagsModel.tl[dialog.sentenceModel.tags[p]]>dialog.sentenceModel.wl[p] ?
							   dialog.tagsModel.tl[dialog.sentenceModel.tags[p]] :
							   dialog.sentenceModel.wl[p]);
		}
		//the width of the word depending from the root node
		sumL = dialog.sentenceModel.tags[rootPos]!=-1 && dialog.tagsModel.tl[dialog.sentenceModel.tags[rootPos]]>dialog.sentenceModel.wl[rootPos] ?
		    dialog.tagsModel.tl[dialog.sentenceModel.tags[rootPos]] :
		    dialog.sentenceModel.wl[rootPos];
		// The root label runs right from the root word's centre, over a width of label plus
		// margin. b goes negative when that runs past the right end of the string, and the layout
		// is widened by the shortfall.
		b = sumR + sumL/2 + dialog.sentenceModel.iSpace - 
		    (dialog.sentenceModel.deps[rootPos]!=-1 ? dialog.depsModel.dl[dialog.sentenceModel.deps[rootPos]] : dialog.depsModel.emptyw)-10; 
		if (b<0)
		    wi += -b;
	    }
	    // Calculation of the height of the lines in the dependency relations part
	    for (k=0; k<dialog.sentenceModel.n; k++) wh[k]=0;	// initial assumption: all words aren't situated at the above levels by respect to the 
                                                        // ground level
	    // The words depending from an adjacent word.
	    for (k=0; k<dialog.sentenceModel.n; k++) 
		if (dialog.sentenceModel.parents[k]==1 || dialog.sentenceModel.parents[k]==-1) wh[k]=dialog.depsModel.hd+3;
	    //simple way to compute the levels of dependence.
	    for (int gen = 2; gen<=dialog.sentenceModel.n; gen++) {
		for (k=0; k<dialog.sentenceModel.n; k++){
		    if (dialog.sentenceModel.parents[k]==gen) { 
               /***** 	words[k] depends from words[k+gen]. The line present words[k] will pass 
                        above the words located at indicies k+1 ... k+gen-1. *****/
			wh[k]=0;
			for (int p = k+1; p<k+gen; p++) 
			    if (wh[p]>wh[k]) wh[k]=wh[p];	// calc. max. of heights
                                                        // of the passed words
			wh[k] += dialog.depsModel.hd+3;
		    }
		    if (dialog.sentenceModel.parents[k]==-gen) { 
			wh[k]=0;
			for (int p = k-1; p>k-gen; p--) 
			    if (wh[p]>wh[k]) wh[k]=wh[p];	// calc. max. of heights
                                                        // of the passed words
			wh[k] += dialog.depsModel.hd+3;
		    }
		}	
	    }	// simple way

	    for (hi=0, k=0; k<dialog.sentenceModel.n; k++) if (wh[k]>hi) hi = wh[k];
	    // Extra room above the tallest line for the label row.
	    hi += dialog.depsModel.hd+3;	// line for the dependency relation types
	    hi += dialog.sentenceModel.hw + dialog.tagsModel.ht + 8;	// for the words
	    wW = (wi > w ? wi : w);	// wW and hH are the scollable viewport's dimensions
	    hH = (hi > h ? hi : h);
	}

	protected void paintComponent(Graphics g) {
	    super.paintComponent(g);	// clear out the panel
	    g.setFont(dialog.sentenceModel.wordsFont);
	    int wi_start, wi_tag, wi_word;

	    // Word baseline; the word and tag rows occupy the bottom ht+hw+8 pixels.
	    wi_word = hH-dialog.tagsModel.ht-8;	// height at wich a word started
	    wi_tag = hH-4;				// height at wich a tag started
	    int k;

	    // ((wW-wi)/2) is a left margin of the scrollable viewport.
	    for (k=0, wi_start=((wW-wi)/2)+dialog.sentenceModel.iSpace; k<dialog.sentenceModel.n; k++) { // outputing words and tags
		int tl = (dialog.sentenceModel.tags[k]!=-1 ?  dialog.tagsModel.tl[dialog.sentenceModel.tags[k]] : 0), wl = dialog.sentenceModel.wl[k];
		if (tl<wl) {	// outputing the tag(if it exists) from center to the right and the word from center to the left
		    wb[k] = wi_start;	// wl is a width of the word dialog.sentenceModel.words[k]
		    g.setFont(dialog.sentenceModel.wordsFont);      // restore font after output of the tags
		    Color oldColor = g.getColor();
		    if (wordSelected && curw == k) {
			g.setColor(Color.red);
			g.fill3DRect(wb[k]-2, hH-dialog.tagsModel.ht-8-dialog.sentenceModel.ascw,
				    dialog.sentenceModel.wl[k]+4, dialog.sentenceModel.ascw+dialog.sentenceModel.descw, true);
		    }
		    if (wordmarked && mword == k) {
			g.setColor(Color.blue);
			g.fill3DRect(wb[k]-2, hH-dialog.tagsModel.ht-8-dialog.sentenceModel.ascw,
				    dialog.sentenceModel.wl[k]+4, dialog.sentenceModel.ascw+dialog.sentenceModel.descw, true);
		    }
		    g.setColor(oldColor);
		    g.drawString(dialog.sentenceModel.words[k], wi_start, wi_word);	// output words[k] 
		    if (tl!=0) {	// outputing the tag if it exists
			g.setFont(dialog.tagsModel.tagsFont);
			g.drawString(dialog.tagsModel.tags[dialog.sentenceModel.tags[k]], wi_start+(wl-tl)/2, wi_tag);
			tb[k] = wi_start+(wl-tl)/2;
		    }
		    wi_start += wl+dialog.sentenceModel.iSpace;
		} else {	// output the tag from center to the left
                // and the word from center
                // to the right
		    wb[k] = wi_start+(tl-wl)/2;	//wl is a width of the word words[k]
		    g.setFont(dialog.sentenceModel.wordsFont);	// restore the font after output of the tags
		    Color oldColor = g.getColor();
		    if (wordSelected && curw == k) {
			g.setColor(Color.red);
			g.fill3DRect(wb[k]-2, hH-dialog.tagsModel.ht-8-dialog.sentenceModel.ascw, dialog.sentenceModel.wl[k]+4, dialog.sentenceModel.ascw+dialog.sentenceModel.descw, true);
		    }
		    if (wordmarked && mword == k) {
			g.setColor(Color.blue);
			g.fill3DRect(wb[k]-2, hH-dialog.tagsModel.ht-8-dialog.sentenceModel.ascw, dialog.sentenceModel.wl[k]+4, dialog.sentenceModel.ascw+dialog.sentenceModel.descw, true);
		    }
		    g.setColor(oldColor);
		    g.drawString(dialog.sentenceModel.words[k], wi_start+(tl-wl)/2, wi_word);
		    g.setFont(dialog.tagsModel.tagsFont);
		    g.drawString(dialog.tagsModel.tags[dialog.sentenceModel.tags[k]], wi_start, wi_tag); // outputing tags[k] 
		    tb[k]=wi_start;
		    wi_start += tl+dialog.sentenceModel.iSpace;
		}
	    }
	    // outputing the dependencies structures
	    // reset the counters wchildl,wchildr
	    for(k=0; k<dialog.sentenceModel.n; k++)
		wchildr[k] = wchildl[k] = 1;
	    // *** considering of all right-side trees***
	    for(k=0; k<dialog.sentenceModel.n; k++)
		if((dialog.sentenceModel.parents[k]>0) &&
		   ((k+dialog.sentenceModel.parents[k])<dialog.sentenceModel.n)){ //right-side tree
		    // Relies on wb having been filled by the word loop above in this same paint, so the
		    // word pass must stay first.
		    wto[k]=wb[k+dialog.sentenceModel.parents[k]]+dialog.sentenceModel.wl[k+dialog.sentenceModel.parents[k]]/2-(wchildl[k+dialog.sentenceModel.parents[k]])*4;
		    wchildl[k+dialog.sentenceModel.parents[k]]++;	// consider the counter of
                                                                // left lines parents
		}
		else 
		    if(k+dialog.sentenceModel.parents[k]==dialog.sentenceModel.n) wto[k]=0;//word = root
	    // **** considering of all left-side trees ****
	    for(k=dialog.sentenceModel.n-1; k>=0; k--)
		if (dialog.sentenceModel.parents[k]<0) //left-side trees
		    {
			wto[k]=wb[k+dialog.sentenceModel.parents[k]]+
			    dialog.sentenceModel.wl[k+dialog.sentenceModel.parents[k]]/2+(wchildr[k+dialog.sentenceModel.parents[k]])*4;
			wchildr[k+dialog.sentenceModel.parents[k]]++;	// consider the counter 
                                                                // of right 
                                                                // lines parents
		    }
	    //***************************************************************************************
	    // The lines will start at (wb[k]+dialog.sentenceModel.wl[k]/2,hb)
	    hb = (hH-(dialog.sentenceModel.hw+dialog.tagsModel.ht+9));	
	    g.setFont(dialog.depsModel.depsFont);
	    for (k=0; k<dialog.sentenceModel.n; k++)
		if (dialog.sentenceModel.parents[k]!=0) { //exclude the no-existence relations
		int dl =  (dialog.sentenceModel.deps[k]!=-1 ?  dialog.depsModel.dl[dialog.sentenceModel.deps[k]] : dialog.depsModel.emptyw);
		String dname = (dialog.sentenceModel.deps[k]!=-1 ? dialog.depsModel.deprels[dialog.sentenceModel.deps[k]] :  dialog.depsModel.emptyname);
		if(wto[k]==0) //the word=root
		    {
			g.drawLine(wb[k]+dialog.sentenceModel.wl[k]/2,hb,wb[k]+dialog.sentenceModel.wl[k]/2,hb-wh[k]);
			// The horizontal part runs 6px past the label and ends in a right-pointing arrowhead
			// that marks the root.
			g.drawLine(wb[k]+dialog.sentenceModel.wl[k]/2, hb-wh[k], wb[k]+dialog.sentenceModel.wl[k]/2+dl+3+3, hb-wh[k]);
			wdb[k] = wb[k]+dialog.sentenceModel.wl[k]/2+3;
			wdl[k] = dl;
			wdasc[k] = getFontMetrics(dialog.depsModel.depsFont).getAscent();
			wddesc[k] = getFontMetrics(dialog.depsModel.depsFont).getDescent();
			Color oldColor = g.getColor();
			if (depselected && depw == k){
			    g.setColor(Color.red);
			    g.fill3DRect(wdb[k]-2, hb-wh[k]-wdasc[k]-1, wdl[k]+4, wdasc[k]+wddesc[k], true);}
			g.setColor(oldColor);
			g.drawString(dname, wb[k]+dialog.sentenceModel.wl[k]/2+3, hb-wh[k]-1);
			int xPoly[] = {wb[k]+dialog.sentenceModel.wl[k]/2+dl+3+3,
				       wb[k]+dialog.sentenceModel.wl[k]/2+dl+3+3,
				       wb[k]+dialog.sentenceModel.wl[k]/2+dl+3+3+6};
			int yPoly[] = {hb-wh[k]+2, hb-wh[k]-2, hb-wh[k]};
			g.fillPolygon(new Polygon(xPoly,yPoly,3));
		    }
		else // the word is a child
		    {
			g.drawLine(wb[k]+dialog.sentenceModel.wl[k]/2,hb,
				   wb[k]+dialog.sentenceModel.wl[k]/2,hb-wh[k]);
			g.drawLine(wb[k]+dialog.sentenceModel.wl[k]/2,hb-wh[k],wto[k],hb-wh[k]);
			g.drawLine(wto[k],hb-wh[k],wto[k],hb);
			int xPoly[] = {wto[k]-2, wto[k]+2, wto[k]};
			int yPoly[] = {hb-5, hb-5, hb+1};
			g.fillPolygon(new Polygon(xPoly,yPoly,3));
			if(wto[k]> wb[k]+dialog.sentenceModel.wl[k]/2){	// directed to the right
			    // The label starts at 12pt, the size of depsFont, and shrinks one point at a time,
			    // never below 5pt, until it fits within the line span plus 4px.
			    int ds = 12; int l = dl; Font fs = dialog.depsModel.depsFont;
			    while ((l>wto[k]-wb[k]-dialog.sentenceModel.wl[k]/2+4) && (ds>5))
				{
				    ds--;
				    fs = dialog.depsModel.depsFont. deriveFont((float)ds);
				    l = getFontMetrics(fs).stringWidth(dname);
				}
			    g.setFont(fs);
			    int tx, lstr, ma, md;
			    lstr = l;
			    ma = getFontMetrics(fs).getAscent();
			    md = getFontMetrics(fs).getDescent();
			    // If the label still overflows the span, it is centred on the span and spills past
			    // both ends; otherwise it is centred inside the span.
			    if(l>wto[k]-wb[k]-dialog.sentenceModel.wl[k]/2)
				{
				    tx = wb[k]+dialog.sentenceModel.wl[k]/2-
					(lstr-(wto[k]-wb[k]-dialog.sentenceModel.wl[k]/2))/2;
				    // The label box is recorded here because maybeShowPopup uses
				    // wdb/wdl/wdasc/wddesc for hit-testing. It is valid only after a paint.
				    wdb[k] = tx;
				    wdl[k] = lstr;
				    wdasc[k] = ma;
				    wddesc[k] = md;
				    Color oldColor = g.getColor();
				    if (depselected && depw == k){
					g.setColor(Color.red);
					g.fill3DRect(wdb[k]-2, hb-wh[k]-wdasc[k]-1, wdl[k]+4, wdasc[k]+wddesc[k], true);}
				    g.setColor(oldColor);
				    g.drawString(dname, tx, hb-wh[k]-1);
				}
			    else
				{
				    tx = wb[k]+dialog.sentenceModel.wl[k]/2+
					(wto[k]-wb[k]-dialog.sentenceModel.wl[k]/2-lstr)/2;
				    wdb[k]=tx;
				    wdl[k] = lstr;
				    wdasc[k] = ma;
				    wddesc[k] = md;
				    Color oldColor = g.getColor();
				    if (depselected && depw == k){
					g.setColor(Color.red);
					g.fill3DRect(wdb[k]-2, hb-wh[k]-wdasc[k]-1, wdl[k]+4, wdasc[k]+wddesc[k], true);}
				    g.setColor(oldColor);
				    g.drawString(dname, tx, hb-wh[k]-1);
				}
			    g.setFont(dialog.depsModel.depsFont);
			}
			else	// directed to the left
			    {
				int ds = 12; int l = dl; Font fs = dialog.depsModel.depsFont;
				while ((l>(wb[k]+dialog.sentenceModel.wl[k]/2-wto[k]+4))&&(ds>5))
				    {
					ds--;
					fs = dialog.depsModel.depsFont. deriveFont((float)ds);
					l = getFontMetrics(fs).stringWidth(dname);
				    }
				g.setFont(fs);
				int tx, lstr, ma, md;
				lstr = l;
				ma = getFontMetrics(fs).getAscent();
				md = getFontMetrics(fs).getDescent();
				if(l> (wb[k]+dialog.sentenceModel.wl[k]/2-wto[k]))
				    {
					tx = wto[k]-
					    (lstr-(wb[k]+dialog.sentenceModel.wl[k]/2-wto[k]))/2;
					wdb[k]=tx;
					wdl[k] = lstr;
					wdasc[k] = ma;
					wddesc[k] = md;
					Color oldColor = g.getColor();
					if (depselected && depw == k){
					    g.setColor(Color.red);
					    g.fill3DRect(wdb[k]-2, hb-wh[k]-wdasc[k]-1, wdl[k]+4, wdasc[k]+wddesc[k], true);}
					g.setColor(oldColor);
					g.drawString(dname, tx, hb-wh[k]-1);
				    }
				else
				    {
					tx = wto[k]+(wb[k]+dialog.sentenceModel.wl[k]/2-wto[k]-lstr)/2;
					wdb[k]=tx;
					wdl[k] = lstr;
					wdasc[k] = ma;
					wddesc[k] = md;
					Color oldColor = g.getColor();
					if (depselected && depw == k){
					    g.setColor(Color.red);
					    g.fill3DRect(wdb[k]-2, hb-wh[k]-wdasc[k]-1, wdl[k]+4, wdasc[k]+wddesc[k], true);}
					g.setColor(oldColor);
					g.drawString(dname, tx, hb-wh[k]-1);
				    }
				g.setFont(dialog.depsModel.depsFont);
			    }
		    }	
	    }	
	}	// end of paintComponent

	// Scrollable interface
	public Dimension getPreferredScrollableViewportSize() {
	    return getPreferredSize();
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
	    if (orientation == SwingConstants.HORIZONTAL)
		return (dialog.sentenceModel.wordsFontMetrics.getMaxAdvance()-1);	
	    else
		return dialog.depsModel.hd;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation,int direction) {
	    if (orientation == SwingConstants.HORIZONTAL)
		return visibleRect.width-dialog.sentenceModel.wordsFontMetrics.getMaxAdvance();
	    else
		return visibleRect.height-dialog.depsModel.hd;
	}
	/**
	 * The panel keeps its own size instead of stretching, so the scrollbars reflect wW and hH.
	 */
	public boolean getScrollableTracksViewportWidth() { return false; }
	public boolean getScrollableTracksViewportHeight() { return false; }
    }

    
    static class PopupsListener extends MouseAdapter {
	private final AnnotateDialog dialog;

	PopupsListener(AnnotateDialog dialog) { 
		this.dialog = dialog;
	 }

	public void mouseClicked(MouseEvent e) {
        // Only single left clicks are handled here; popup triggers go to maybeShowPopup.
        if (e.isPopupTrigger() || !SwingUtilities.isLeftMouseButton(e) ||
		e.getClickCount() != 1)
			return;
		int x = e.getX();
		int y = e.getY();
		int k;
		// Are we located on panel of words or tags?
		if (y<=dialog.drawingArea.hH-dialog.tagsModel.ht-7 && dialog.drawingArea.hH-dialog.tagsModel.ht-7-dialog.sentenceModel.hw<=y) {
			// Finds the first word whose horizontal extent contains x, using the wb positions left
			// by the last paint. k==n means the click fell between words.
			for (k=0; k<dialog.sentenceModel.n && (dialog.drawingArea.wb[k]>x || x> dialog.drawingArea.wb[k]+dialog.sentenceModel.wl[k]); k++);
			if (k<dialog.sentenceModel.n) {
			if (dialog.drawingArea.wordmarked) {
				if (dialog.drawingArea.mword != k) {
				// Stores the parent as an offset from the marked word. For example, mword=4
				// clicked onto word 1 gives -3.
				dialog.sentenceModel.parents[dialog.drawingArea.mword] = k-dialog.drawingArea.mword;
				dialog.drawingArea.wordmarked = false;
				int w = dialog.scroller.getViewport().getSize().width;
				int h = dialog.scroller.getViewport().getSize().height;
				dialog.drawingArea.actualizeSize(w, h);
				// inform the drawing panel of a change in it's size
				dialog.drawingArea.setPreferredSize(new Dimension(dialog.drawingArea.wW, dialog.drawingArea.hH));
				dialog.drawingArea.revalidate(); // not esstental call, but a brief discription of the JScrollPane can shows incorrectly
				dialog.drawingArea.repaint();
				} else {
				// Make the word depend from the root node if no word does yet
				int p;
				// p stops at the first word already attached to the root; p==n means there is
				// none, so at most one root-dependent word can be created by clicking.
				for (p=0; p < dialog.sentenceModel.n && p+dialog.sentenceModel.parents[p] != dialog.sentenceModel.n; p++);
				if (p==dialog.sentenceModel.n) {
					// n-k is the offset that makes k+parents[k]==n, the root encoding.
					dialog.sentenceModel.parents[k] = dialog.sentenceModel.n-k;
					dialog.drawingArea.wordmarked = false;
					int w = dialog.scroller.getViewport().getSize().width;
					int h = dialog.scroller.getViewport().getSize().height;
					dialog.drawingArea.actualizeSize(w, h);
					// inform the drawing panel of a change in it's size
					dialog.drawingArea.setPreferredSize(new Dimension(dialog.drawingArea.wW, dialog.drawingArea.hH));
					dialog.drawingArea.revalidate(); // not esstental call, but a brief discription of the JScrollPane can
							// shows incorrectly
						dialog.drawingArea.repaint();
				}
				}
			}
			else {	// drawingArea.wordmarked=false ! 
				// Only unconnected words can be marked. A word that has a parent must have its
				// relation deleted first before it can be re-attached.
				if (dialog.sentenceModel.parents[k] == 0) {	// the word is unrooted, so stay this word and will waitng for connection to other word (or root)
				dialog.drawingArea.mword = k;
				dialog.drawingArea.wordmarked = true;
				dialog.drawingArea.repaint();
				}
			}
			}
			else 
			if (dialog.drawingArea.wordmarked) {
			dialog.drawingArea.wordmarked = false;
			dialog.drawingArea.repaint(); // to clear out the previously painted blue square
			}
			return;
		}
		if (dialog.drawingArea.wordmarked) {
		dialog.drawingArea.wordmarked = false;
		dialog.drawingArea.repaint(); // to clear out the previously painted blue square
		}
	}

	public void mousePressed(MouseEvent e) {
		// Popup triggers come on press on some platforms and on release on others, so both events
		// are checked.
		maybeShowPopup(e);
	}

	public void mouseReleased(MouseEvent e) {
		maybeShowPopup(e);
	}

	private void maybeShowPopup(MouseEvent e) {
	    int k;
	    if (e.isPopupTrigger()) {
		int x = e.getX();
		int y = e.getY();
		// point lies on the panel of words?
		if (y<=dialog.drawingArea.hH-dialog.tagsModel.ht-7 && dialog.drawingArea.hH-dialog.tagsModel.ht-7-dialog.sentenceModel.hw<=y) { 
		    for (k=0; k<dialog.sentenceModel.n && (dialog.drawingArea.wb[k]>x || x> dialog.drawingArea.wb[k]+dialog.sentenceModel.wl[k]); k++);
		    if (k<dialog.sentenceModel.n && !dialog.drawingArea.wordmarked) { // if not, just keep the click 
				dialog.drawingArea.curw = k; // word selected
				// adjust the enabled item of delTagMenuItem
				dialog.drawingArea.wordSelected = true;	// mark that setting of the POS tag is the perfomed action now
				if (dialog.sentenceModel.tags[k] != -1) 
					dialog.delTagMenuItem.setEnabled(true);
				else 
					dialog.delTagMenuItem.setEnabled(false);
				// Clearing first lets choosing the tag already held still count as a change. The
				// clear itself reaches valueChanged with index -1, which is ignored there.
				dialog.tagsList.clearSelection();
				dialog.drawingArea.repaint(); // to select the word
				dialog.tagsPopup.pack();
				dialog.tagsPopup.show(e.getComponent(), dialog.drawingArea.wb[k], dialog.drawingArea.hH-dialog.tagsModel.ht-5);
			}	
		}
		// Point lies on the panel of tags?
		if (y<=dialog.drawingArea.hH-3 && dialog.drawingArea.hH-3-dialog.tagsModel.ht<=y) {
		    // Untagged words are skipped before tl is indexed, since tags[k]==-1 has no width
		    // entry.
		    for (k=0; k<dialog.sentenceModel.n && (dialog.sentenceModel.tags[k] == -1 || dialog.drawingArea.tb[k]>x || x> dialog.drawingArea.tb[k]+dialog.tagsModel.tl[dialog.sentenceModel.tags[k]]); k++);
		    if (k<dialog.sentenceModel.n && !dialog.drawingArea.wordmarked) { // if not, just keep the click 
				dialog.drawingArea.curw = k; // word selected
				// adjust the enabled item of delTagMenuItem
				dialog.drawingArea.wordSelected = true;	// mark that setting of the POS tag is the perfom. 
									// action now
				if (dialog.sentenceModel.tags[k] != -1) 
					dialog.delTagMenuItem.setEnabled(true);
				else 
					dialog.delTagMenuItem.setEnabled(false);
				dialog.tagsList.clearSelection();
				dialog.drawingArea.repaint(); // to select a word
				dialog.tagsPopup.pack();
				dialog.tagsPopup.show(e.getComponent(), dialog.drawingArea.tb[k], dialog.drawingArea.hH-1);
			}	
		}
		// While a word is marked and waiting for its parent, no popup opens, so the marking is not
		// interrupted.
		if (!dialog.drawingArea.wordmarked) { 

		    /* Point lies on the panel of links, specifying the dependency relations types?*/
		    for (k=0; k<dialog.sentenceModel.n && (dialog.sentenceModel.parents[k]==0 ||
									      (y > dialog.drawingArea.hb-dialog.drawingArea.wh[k]-1) ||
									      (dialog.drawingArea.hb-dialog.drawingArea.wh[k]-dialog.drawingArea.wdasc[k]-3 > y)||	
									      dialog.drawingArea.wdb[k]>x || 
									      x>dialog.drawingArea.wdb[k]+dialog.drawingArea.wdl[k]); k++);
		    if (k<dialog.sentenceModel.n) {
				dialog.drawingArea.depselected=true;	// mark that we currently would like to set the dependency relation
										// type
				dialog.drawingArea.depw = k; 
						dialog.depsList.clearSelection();
						dialog.drawingArea.repaint(); // to select
										// dependency
										// relation
										// type
						dialog.depsPopup.pack();
						dialog.depsPopup.show(e.getComponent(), 
									  dialog.drawingArea.wdb[k], 
									  dialog.drawingArea.hb-dialog.drawingArea.wh[k]+1);
		    }
		}
	    }
	}	
    }

    // AnnotateDialog constructor
    // params: frame - the component which is the parent,
    // s - sentence presenting as string
    AnnotateDialog(Frame frame, String s) {
	super(frame, "Annotator", true);

	// creating the sentence model
	sentenceModel = new SentenceModel(s);

	// creating a tags model
	tagsModel = new TagsModel();

	// creating a deps model
	depsModel = new DepsModel();

	// incorpus = false -> it isn't a reference sentence
	incorpus = false;
	// creating the popup menu for the tags 
	tagsList = new JList(tagsModel.tags);
	tagsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	tagsList.setVisibleRowCount(5);
	tagsList.addListSelectionListener(this);
	JScrollPane tagsPane = new JScrollPane(tagsList);
	delTagMenuItem = new JMenuItem("Delete Part of Speech");
	
	delTagMenuItem.setActionCommand("deltag");
	delTagMenuItem.addActionListener(this);
	delTagMenuItem.setEnabled(false);
	tagsPopup = new JPopupMenu();
	tagsPopup.addPopupMenuListener(this);
	tagsPopup.addSeparator();
	tagsPopup.addSeparator();
	tagsPopup.add(tagsPane);
	tagsPopup.addSeparator();
	tagsPopup.addSeparator();
	tagsPopup.add(delTagMenuItem);
	Border lineB = BorderFactory.createMatteBorder(10,1,1,1, Color.gray);
	Border titledB = BorderFactory.createTitledBorder(lineB, "Part of Speech:", TitledBorder.LEFT, TitledBorder.TOP);
	tagsPopup.setBorder(titledB);

	// creating the popup menu for the deps (links between the words)
	depsList = new JList(depsModel.deprels);
	depsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	depsList.setVisibleRowCount(5);
	depsList.addListSelectionListener(this);
	JScrollPane depsPane = new JScrollPane(depsList);
	delDepMenuItem = new JMenuItem("Delete Relation");
	delDepMenuItem.setActionCommand("delrel");
	delDepMenuItem.addActionListener(this);
	depsPopup = new JPopupMenu();
	depsPopup.addPopupMenuListener(this);
	depsPopup.addSeparator();
	depsPopup.addSeparator();
	depsPopup.add(depsPane);
	depsPopup.addSeparator();
	depsPopup.addSeparator();
	depsPopup.add(delDepMenuItem);
	Border lineDB = BorderFactory.createMatteBorder(10,1,1,1, Color.gray);
	Border titledDB = BorderFactory.createTitledBorder(lineDB, "Relation Type:", TitledBorder.LEFT, TitledBorder.TOP);
	depsPopup.setBorder(titledDB);

	PopupsListener popupListener = new PopupsListener(this);
	
	// create buttons for the dialog
	cancelButton = new JButton("Cancel");
	cancelButton.setActionCommand("Cancel");
	cancelButton.addActionListener(this);

	okButton = new JButton("OK");
	okButton.setActionCommand("OK");
	okButton.addActionListener(this);
	JRootPane rp = this.getRootPane();
	// Cancel is the default button, so pressing Enter closes the dialog without keeping the
	// annotation.
	rp.setDefaultButton(cancelButton);

	// create drawing area for the words
	drawingArea = new MyDrawingPanel(this);
	drawingArea.setBackground(Color.white);
	drawingArea.addMouseListener(popupListener);

	// create scroller panel
	scroller = new JScrollPane(drawingArea,
				     JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
				     JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	scroller.setViewportBorder(BorderFactory.createLoweredBevelBorder());
	scroller.setPreferredSize(new Dimension(600, 200));
	scroller.setMinimumSize(new Dimension(600, 200));
	scroller.setAlignmentX(LEFT_ALIGNMENT);
	//Lay out the scroll pane from top to bottom.
	JPanel scrollPanePanel = new JPanel();
	scrollPanePanel.setLayout(new BoxLayout(scrollPanePanel, BoxLayout.Y_AXIS));
	scrollPanePanel.add(scroller);
	scrollPanePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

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
	contentPane.add(scrollPanePanel, BorderLayout.CENTER);
	contentPane.add(buttonPane, BorderLayout.SOUTH);

	// adjust size and set layout
	pack();
    }						

    // AnnotateDialog constructor (with reference to a corpus)
    // params: frame - the component which is the parent,
    //	       sid - sentence id in the document
    AnnotateDialog(Frame frame, int sid) {
	super(frame, "Annotator", true);
	// incorpus = true -> it is a reference sentence
	incorpus = true;
	int i;
	this.sid = sid;
	String ttags = DGAnnotator.props.getProperty("tags", "");
	StringTokenizer st = new StringTokenizer(ttags, "|");
	int nn = st.countTokens();
	Vector tv = new Vector(nn);
	for (i = 0; i < nn; i++)
	    tv.add(st.nextToken());

	String tdeprels = DGAnnotator.props.getProperty("deprels", "");
	st = new StringTokenizer(tdeprels, "|");
	nn = st.countTokens();
	Vector dv = new Vector(nn);
	for (i = 0; i < nn; i++)
	    dv.add(st.nextToken());

	// copy of the tags for the popup list
	Vector ttv = (Vector)tv.clone();
	// copy of the relations for the popup list
	Vector tdv = (Vector)dv.clone();
	// reading the sentence from the corpus
	Vector wordsv = new Vector(); 
	Vector tagsv = new Vector();
	Vector parentsv = new Vector();
	Vector depsv = new Vector();
	// Fills the four sentence vectors, which SentenceModel expects to be of equal length with
	// Integer tags, offsets and relation indexes.
	DGAnnotator.corpusXML.getsentence(sid, wordsv, tagsv, parentsv, depsv, tv, dv);

	// creating sentence model
	sentenceModel = new SentenceModel(wordsv, tagsv, parentsv, depsv);
	// creating a tags model
	tagsModel = new TagsModel(tv);
	// creating a deps model
	depsModel = new DepsModel(dv);
	
	// creating the popup menu for the tags 
	tagsList = new JList(ttv);
	tagsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	tagsList.setVisibleRowCount(5);
	tagsList.addListSelectionListener(this);
	JScrollPane tagsPane = new JScrollPane(tagsList);
	delTagMenuItem = new JMenuItem("Delete Part of Speech");
	
	delTagMenuItem.setActionCommand("deltag");
	delTagMenuItem.addActionListener(this);
	delTagMenuItem.setEnabled(false);
	tagsPopup = new JPopupMenu();
	tagsPopup.addPopupMenuListener(this);
	tagsPopup.addSeparator();
	tagsPopup.addSeparator();
	tagsPopup.add(tagsPane);
	tagsPopup.addSeparator();
	tagsPopup.addSeparator();
	tagsPopup.add(delTagMenuItem);
	Border lineB = BorderFactory.createMatteBorder(10,1,1,1, Color.gray);
	Border titledB = BorderFactory.createTitledBorder(lineB, "Part of Speech:", TitledBorder.LEFT, TitledBorder.TOP);
	tagsPopup.setBorder(titledB);

	// creating the popup menu for the deps (links between the words)
	depsList = new JList(tdv);
	depsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	depsList.setVisibleRowCount(5);
	depsList.addListSelectionListener(this);
	JScrollPane depsPane = new JScrollPane(depsList);
	delDepMenuItem = new JMenuItem("Delete Relation");
	delDepMenuItem.setActionCommand("delrel");
	delDepMenuItem.addActionListener(this);
	depsPopup = new JPopupMenu();
	depsPopup.addPopupMenuListener(this);
	depsPopup.addSeparator();
	depsPopup.addSeparator();
	depsPopup.add(depsPane);
	depsPopup.addSeparator();
	depsPopup.addSeparator();
	depsPopup.add(delDepMenuItem);
	Border lineDB = BorderFactory.createMatteBorder(10,1,1,1, Color.gray);
	Border titledDB = BorderFactory.createTitledBorder(lineDB, "Relation Type:", TitledBorder.LEFT, TitledBorder.TOP);
	depsPopup.setBorder(titledDB);

	PopupsListener popupListener = new PopupsListener(this);
	
	// create buttons for the dialog
	cancelButton = new JButton("Cancel");
	cancelButton.setActionCommand("Cancel");
	cancelButton.addActionListener(this);

	okButton = new JButton("OK");
	okButton.setActionCommand("OK");
	okButton.addActionListener(this);
	JRootPane rp = this.getRootPane();
	rp.setDefaultButton(cancelButton);

	// create drawing area for words
	drawingArea = new MyDrawingPanel(this);
	drawingArea.setBackground(Color.white);
	drawingArea.addMouseListener(popupListener);

	// create scroller panel
	scroller = new JScrollPane(drawingArea,
				     JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, 
				     JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	scroller.setViewportBorder(BorderFactory.createLoweredBevelBorder());
	scroller.setPreferredSize(new Dimension(600, 200));
	scroller.setMinimumSize(new Dimension(600, 200));
	scroller.setAlignmentX(LEFT_ALIGNMENT);
	//Lay out the scroll pane from top to bottom.
	JPanel scrollPanePanel = new JPanel();
	scrollPanePanel.setLayout(new BoxLayout(scrollPanePanel, BoxLayout.Y_AXIS));
	scrollPanePanel.add(scroller);
	scrollPanePanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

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
	contentPane.add(scrollPanePanel, BorderLayout.CENTER);
	contentPane.add(buttonPane, BorderLayout.SOUTH);

	// adjust size and set layout
	pack();
    }	
    
    // begin() is used for processing
    // after a AnnotateDialog instance was created
    void begin() {
	// A sentence made only of delimiters tokenizes to n=0 and is refused here, so the layout code
	// never runs on empty arrays.
	if (sentenceModel.n == 0) {
	    JOptionPane.showMessageDialog(null,
					  "It is imposible to annotate an empty sentence",
					  "Empty Sentence",
					  JOptionPane.WARNING_MESSAGE);
	} else {
	    setLocationRelativeTo(null); // center the window
	    // Read after pack() so the viewport has its real size. setVisible blocks until the dialog
	    // is hidden, because the dialog is modal.
	    int w = scroller.getViewport().getSize().width;
	    int h = scroller.getViewport().getSize().height;
	    drawingArea.actualizeSize(w, h);
	    // inform the drawing panel of a change in it's size
	    drawingArea.setPreferredSize(new Dimension(drawingArea.wW, drawingArea.hH));
	    drawingArea.revalidate(); // not esstental call, but a brief discription of the JScrollPane can shows incorrectly
	    // display the actual dialog
	    setVisible(true);
	}
	
    }	

    // manipulation of events
    public void actionPerformed(ActionEvent e) {
	// click on the Ok button
	if (e.getActionCommand().equals("OK")) {
	    if (!incorpus) {
		boolean bannotating = true;
		// Annotation is complete only when every word has a tag, a parent and a relation type.
		for (int k=0; k<sentenceModel.n; k++)
		    if (sentenceModel.tags[k]==-1 || sentenceModel.parents[k]==0 || sentenceModel.deps[k]==-1) 
			bannotating=false;
		if (bannotating || 
		    JOptionPane.showConfirmDialog(null,
						  "The sentence has an incomplete annotation.\nKeep it anyway?",
						  "Incomplete Annotation",
						  JOptionPane.YES_NO_OPTION,
						  JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
		    // let's write the sentence to the temporary file
		    try {
			// Opened in append mode, so every accepted sentence is added after earlier ones in the
			// same file in the working directory. A failure is shown and the dialog stays open, and
			// the Save controls below are enabled only after a write.
			FileWriter wout = new FileWriter("tempdga.tmp", true);
			wout.write("<s>\n", 0, 4);
			// Each write passes an explicit character count, so it must equal the fixed markup
			// plus the variable text. Here "   <tok>\n" is 3 spaces, 5 tag characters and a
			// newline, 9 in all.
			for (int k=0; k<sentenceModel.n; k++) {
			    wout.write("   <tok>\n", 0, 9);
			    // The fixed part "      <orth>" is 12 characters and "</orth>\n" is 8, hence the
			    // length of the escaped word plus 20; changing the indentation or tag means
			    // changing this count too.
			    String orth = sentenceModel.words[k].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			    wout.write("      <orth>"+orth+"</orth>\n",
					0, orth.length()+20);
			    String si = String.valueOf(k+1);
			    // "      <ordno>" is 13 characters and "</ordno>\n" is 9, hence 22. Positions are
			    // written 1-based, so word k=0 gets "1".
			    wout.write("      <ordno>"+si+"</ordno>\n",
					0, si.length()+22);
			    if (sentenceModel.tags[k]!=-1) {
				String t = tagsModel.tags[sentenceModel.tags[k]];
				// "      <ctag>" is 12 characters and "</ctag>\n" is 8, hence 20.
				wout.write("      <ctag>"+t+"</ctag>\n",
					    0, t.length()+20);
			    }
			    if (sentenceModel.parents[k]!=0 || sentenceModel.deps[k]!=-1) {
				wout.write("      <syn>\n", 0, 12);
				if (sentenceModel.parents[k]!=0) {
				    // Converts the relative parent offset to a 1-based position. For example, with
				    // n=5, k=1 and parents[k]=2 the head is "4". A root-dependent word has
				    // k+parents[k]==n, so its head is n+1, one past the last ordno.
				    si = String.valueOf(1+k+sentenceModel.parents[k]);
				    // "         <head>" is 15 characters and "</head>\n" is 8, hence 23.
				    wout.write("         <head>"+si+"</head>\n",
						0, si.length()+23);
				}
				if (sentenceModel.deps[k]!=-1) {
				    String t = depsModel.deprels[sentenceModel.deps[k]];
				    // "         <reltype>" is 18 characters and "</reltype>\n" is 11, hence 29.
				    wout.write("         <reltype>"+t+"</reltype>\n",
						0, t.length()+29);
				}
				wout.write("      </syn>\n", 0, 13);
			    }
			    wout.write("   </tok>\n", 0, 10);
			}
			wout.write("</s>\n", 0, 5);
			wout.close();
		    } catch (Exception ex) {
			System.out.println("tempdga.tmp " + ex);
			JOptionPane.showMessageDialog(null,
						      "The sentence could not be written to tempdga.tmp.\n" + ex,
						      "Write error",
						      JOptionPane.ERROR_MESSAGE);
			return;
		    }
		    // enable the 'Save' menu and toolbar button
		    DGAnnotator.notsaved = true;
		    DGAnnotator.saveItem.setEnabled(true);
		    DGAnnotator.saveButton.setEnabled(true);
		}
	    } else {
		String [] ctags = new String [sentenceModel.n];
		String [] ords = new String [sentenceModel.n];
		String [] reltypes = new String [sentenceModel.n];
		// Missing values become empty strings, so every array has exactly n entries.
		for (int k=0; k<sentenceModel.n; k++) {
		    if (sentenceModel.tags[k]!=-1)
			ctags[k] = tagsModel.tags[sentenceModel.tags[k]];
		    else
			ctags[k] = "";
		    if (sentenceModel.parents[k]!=0)
			ords[k] = String.valueOf(1+k+sentenceModel.parents[k]);
		    else
			ords[k] = "";
		    if (sentenceModel.deps[k]!=-1) 
			reltypes[k] = depsModel.deprels[sentenceModel.deps[k]];
		    else 
			reltypes[k] = "";
		}
		// The corpus Save item is enabled only when setsentence reports success; the dialog closes
		// either way.
		if (DGAnnotator.corpusXML.setsentence(sid, ctags, ords, reltypes)) {
		    // enable the 'Save' menu item
		    DGAnnotator.notsavedcorpus = true;
		    DGAnnotator.saveCorpusItem.setEnabled(true);
		}
	    }
	    setVisible(false);
	} else 
	// click on the Cancel button
	if (e.getActionCommand().equals("Cancel")) 
	    setVisible(false);
	else 
	// click on the 'Delete Part of Speech' button
	if (e.getActionCommand().equals("deltag")) {
	    // The tag is cleared before the size is recomputed, because actualizeSize takes each
	    // column's width from the word or its tag.
	    sentenceModel.tags[drawingArea.curw] = -1;
	    drawingArea.wordSelected = false; // unmark word - no longer process
	    tagsPopup.setVisible(false);
	    int w = scroller.getViewport().getSize().width;
	    int h = scroller.getViewport().getSize().height;
	    // Sizes are recomputed against the current viewport before setting the preferred size;
	    // revalidate then lets the scroll pane update its scrollbars.
	    drawingArea.actualizeSize(w, h);
	    // inform the drawing panel of a change in it's size
	    drawingArea.setPreferredSize(new Dimension(drawingArea.wW, drawingArea.hH));
	    drawingArea.revalidate();
	    drawingArea.repaint();
	} else
	// click on the 'Delete Relation' button
	if (e.getActionCommand().equals("delrel")) {
	    // Both the type and the parent are cleared, which makes the word unconnected and so
	    // markable again.
	    sentenceModel.deps[drawingArea.depw]=-1;
	    sentenceModel.parents[drawingArea.depw]=0;
	    drawingArea.depselected=false; // unmark word - no processing
									
	    depsPopup.setVisible(false);
	    int w = scroller.getViewport().getSize().width;
	    int h = scroller.getViewport().getSize().height;
	    drawingArea.actualizeSize(w, h);
	    // inform the drawing panel of a change in it's size
	    drawingArea.setPreferredSize(new Dimension(drawingArea.wW, drawingArea.hH));
	    drawingArea.revalidate();
	    drawingArea.repaint();
	} 
    }

    // Handles a selection in the tags or relations list.
    public void valueChanged(ListSelectionEvent e) {
	if (e.getValueIsAdjusting()) return;
	JList theList = (JList)e.getSource();
	// Skips the event caused by clearSelection before a popup is shown.
	if (theList.getSelectedIndex() == -1) 
	    return;
	if (theList == tagsList) {        
	    // The list index is stored directly as the tag index, which holds only while the list and
	    // the model keep the same entries in the same order.
	    sentenceModel.tags[drawingArea.curw] = theList.getSelectedIndex();
	    drawingArea.wordSelected = false;  // unmark the word
									
	    tagsPopup.setVisible(false);
	}else {
	    sentenceModel.deps[drawingArea.depw] = theList.getSelectedIndex();
	    drawingArea.depselected = false;
	    depsPopup.setVisible(false);

	}
	int w = scroller.getViewport().getSize().width;
	int h = scroller.getViewport().getSize().height;
	drawingArea.actualizeSize(w, h);
	// inform the drawing panel of a change in it's size
	drawingArea.setPreferredSize(new Dimension(drawingArea.wW, drawingArea.hH));
	drawingArea.revalidate();
	drawingArea.repaint();
    }

    /** 
     *	PopupMenuListener interface
     **/
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
	// Clears the selection highlight when a popup closes without a choice being made.
	if (drawingArea.wordSelected) {
	    drawingArea.wordSelected = false;
	    drawingArea.repaint();
	}
	if (drawingArea.depselected) {
	    drawingArea.depselected = false;
	    drawingArea.repaint();
	}
    }
    
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }
    
    public void popupMenuCanceled(PopupMenuEvent e) {
	if (drawingArea.wordSelected) {
	    drawingArea.wordSelected = false;
	    drawingArea.repaint();
	}
	if (drawingArea.depselected) {
	    drawingArea.depselected = false;
	    drawingArea.repaint();
	}

    }

}
