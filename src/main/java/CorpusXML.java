import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A corpus is a DGAdoc file: sentences "s" made of tokens "tok", each holding "orth", "ordno" and
 * optionally "ctag" and "syn" (with "head" and "reltype"). A sentence id is the position of its
 * "s" in the document, starting from 0.
 */
class CorpusXML {
    private File file;
    private Document doc;
    private NodeList sentences;

    // CorpusXML constructor
    // params: f - the DGAdoc file; if it can't be read, the corpus is empty
    CorpusXML(File f) {
	file = f;
	DocumentBuilder db = null;
	try {
	    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    // dga.dtd isn't fetched, so a corpus opens from any folder
	    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    db = dbf.newDocumentBuilder();
	    doc = db.parse(f);
	} catch (Exception e) {
	    System.out.println(f.getPath() + " " + e);
	    doc = db.newDocument();
	    doc.appendChild(doc.createElement("DGAdoc"));
	}
	sentences = doc.getElementsByTagName("s");
    }

    // the first child element of e with this name, or null
    private Element child(Element e, String name) {
	for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
	    if (c.getNodeName().equals(name))
		return (Element)c;
	return null;
    }

    // the text of the first child element of e with this name, or null
    private String text(Element e, String name) {
	Element c = (e == null ? null : child(e, name));
	return (c == null ? null : c.getTextContent().trim());
    }

    // index of a label in the list; a label that the list doesn't hold is appended first
    private Integer index(String label, Vector list) {
	if (label == null)
	    return -1;
	if (!list.contains(label))
	    list.add(label);
	return list.indexOf(label);
    }

    // one link a sentence, its href is the sentence id
    String toHTML() {
	StringBuffer html = new StringBuffer("<html><body>\n");
	for (int i = 0; i < sentences.getLength(); i++) {
	    NodeList toks = ((Element)sentences.item(i)).getElementsByTagName("tok");
	    String s = "";
	    for (int k = 0; k < toks.getLength(); k++)
		s += (k > 0 ? " " : "") + text((Element)toks.item(k), "orth");
	    s = s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	    html.append("<p><a href=\"" + i + "\">" + s + "</a></p>\n");
	}
	return html.append("</body></html>").toString();
    }

    // fills the words, the indexes in tv of the tags, the offsets of the parents and the indexes
    // in dv of the relations of the sentence sid; for a missing sentence they stay empty
    void getsentence(int sid, Vector wordsv, Vector tagsv, Vector parentsv, Vector depsv,
		     Vector tv, Vector dv) {
	Element s = (Element)sentences.item(sid);
	if (s == null)
	    return;
	NodeList toks = s.getElementsByTagName("tok");
	for (int k = 0; k < toks.getLength(); k++) {
	    Element tok = (Element)toks.item(k);
	    Element syn = child(tok, "syn");
	    String head = text(syn, "head");
	    wordsv.add(text(tok, "orth"));
	    tagsv.add(index(text(tok, "ctag"), tv));
	    // the parent is kept relative to the word, as SentenceModel does
	    parentsv.add(head == null ? 0 : Integer.parseInt(head) - Integer.parseInt(text(tok, "ordno")));
	    depsv.add(index(text(syn, "reltype"), dv));
	}
    }

    // sets or adds the element name of e to value, before the node before (null: at the end);
    // an empty value removes it
    private void set(Element e, String name, String value, Node before) {
	Element c = child(e, name);
	if (value.length() == 0) {
	    if (c != null)
		e.removeChild(c);
	} else {
	    if (c == null)
		c = (Element)e.insertBefore(doc.createElement(name), before);
	    c.setTextContent(value);
	}
    }

    // writes the annotation of the sentence sid (one entry a word, "" where missing)
    boolean setsentence(int sid, String [] ctags, String [] ords, String [] reltypes) {
	Element s = (Element)sentences.item(sid);
	if (s == null)
	    return false;
	NodeList toks = s.getElementsByTagName("tok");
	int n = toks.getLength();
	if (ctags.length != n || ords.length != n || reltypes.length != n)
	    return false;
	for (int k = 0; k < n; k++) {
	    Element tok = (Element)toks.item(k);
	    set(tok, "ctag", ctags[k], child(tok, "ordno").getNextSibling());
	    Element syn = child(tok, "syn");
	    if (syn == null)
		syn = (Element)tok.appendChild(doc.createElement("syn"));
	    set(syn, "head", ords[k], child(syn, "reltype"));
	    set(syn, "reltype", reltypes[k], null);
	    // a syn without head and reltype is dropped
	    if (child(syn, "head") == null && child(syn, "reltype") == null)
		tok.removeChild(syn);
	}
	return true;
    }

    void save() {
	saveto(file);
    }

    // writes the whole document to f
    void saveto(File f) {
	try {
	    FileOutputStream fos = new FileOutputStream(f);
	    Transformer t = TransformerFactory.newInstance().newTransformer();
	    t.setOutputProperty(OutputKeys.ENCODING, "iso-8859-1");
	    t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "dga.dtd");
	    t.transform(new DOMSource(doc), new StreamResult(fos));
	    fos.close();
	} catch (Exception e) {
	    System.out.println(f.getPath() + " " + e);
	}
    }
}
