/*
 * Reads XML files into trees whose node values are element objects. A tree has either one node per
 * element, with numbered copies for repeated tags, or one node per value of a key attribute, with
 * equal keys merged. A second file can be merged into such a tree. The tests also query a tree
 * with properties combined by and, or, not and context, and write a tree back to a file, checking
 * layout and escaping.
 */
package toolkit.xml;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import toolkit.BinaryRelation;
import toolkit.Tree;
import toolkit.xml.properties.AndProperty;
import toolkit.xml.properties.AttributeProperty;
import toolkit.xml.properties.AttributeValueProperty;
import toolkit.xml.properties.ContentProperty;
import toolkit.xml.properties.ContextProperty;
import toolkit.xml.properties.NameProperty;
import toolkit.xml.properties.NotProperty;
import toolkit.xml.properties.OrProperty;
import toolkit.xml.properties.PathProperty;
import toolkit.xml.properties.XmlElementProperty;

/**
 * XML read into trees, queried with properties, and written back.
 */
class XmlTest {

    /**
     * Equality relation handed to the name, attribute and content properties.
     */
    private static final BinaryRelation EQ = new BinaryRelation() {
        @Override
        public boolean inRelation(Object a, Object b) {
            return a.equals(b);
        }
    };

    /**
     * JUnit supplies a fresh folder for each test, and file writes the test inputs there.
     */
    @TempDir
    Path dir;

    private String file(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    /**
     * Shows elements as name:id so results compare as strings; an element without an id shows
     * null.
     */
    private static List<String> ids(List<XmlElement> l) {
        List<String> ids = new ArrayList<String>();
        for (XmlElement e : l) {
            ids.add(e.getName() + ":" + e.getAttrValue("id"));
        }
        return ids;
    }

    /** By tag, by key attribute (merging equal keys), and a second file merged in. */
    @Test
    void readByTagAndByKey() throws Exception {
        String f = file("a.xml", "<doc xmlns:p=\"urn:x\">\n<item id=\"a\" kind=\"x\">one</item>\n<item id=\"b\"><sub/></item>\n"
            + "<item id=\"a\" kind=\"y\"/>\n</doc>\n");
        // The nodes are doc, three items, sub and the text of the first item, 6 in all.
        Tree byTag = XmlToTreeReader.read(f);
        assertEquals(6, byTag.getSize());
        XmlElement doc = (XmlElement) byTag.getValueAt("/");
        assertEquals("doc", doc.getName());
        assertEquals("[item:a, item:b, item:a]", ids(doc.getChildren()).toString());
        // The single match is sub, which sits under the second item.
        assertEquals("[sub:null]", ids(doc.getRelativeElements("/item/sub")).toString());

        // Keyed by id, the two a items merge into one node, so the count drops to 5: doc, a, b,
        // sub and a's text.
        Tree byKey = XmlToTreeReader.read(f, "id");
        assertEquals(5, byKey.getSize());
        assertEquals("urn:x", ((XmlElement) byKey.getValueAt("/")).getAttrValue("xmlns:p"));
        XmlElement a = (XmlElement) byKey.getValueAt("/a");
        // In a merge the later attributes win (kind becomes y), while the earlier text one is
        // kept.
        assertEquals("y", a.getAttrValue("kind"));
        assertEquals("one", a.getPCDATA());
        // sub has no id attribute and is reached under b as 0.
        assertEquals("sub", ((XmlElement) byKey.getValueAt("/b/0")).getName());

        // Merging b.xml adds c as a sixth node. The newer attribute values win again, for a and
        // for the root's namespace, while a keeps its text.
        XmlToTreeReader.merge(file("b.xml", "<doc xmlns:p=\"urn:y\"><item id=\"c\"/><item id=\"a\" kind=\"z\"/></doc>"), "id", byKey);
        assertEquals(6, byKey.getSize());
        assertEquals("z", ((XmlElement) byKey.getValueAt("/a")).getAttrValue("kind"));
        assertEquals("item", ((XmlElement) byKey.getValueAt("/c")).getName());
        assertEquals("urn:y", ((XmlElement) byKey.getValueAt("/")).getAttrValue("xmlns:p"));
        assertEquals("one", ((XmlElement) byKey.getValueAt("/a")).getPCDATA());
    }

    /** Text split by the parser at references is one node; tabs and CRLF are blank. */
    @Test
    void readTextAsOneNode() throws Exception {
        // Tabs and CRLF between elements make no nodes, and the text split around &#65; is joined
        // into one node. That gives doc, a and its text, 3 in all.
        Tree t = XmlToTreeReader.read(file("t.xml", "<doc>\r\n\t<a>level &#65; plus</a>\r\n</doc>"));
        assertEquals(3, t.getSize());
        assertEquals("level A plus", t.getValueAt("/a/PCDATA0"));
    }

    /** Elements produced and filtered by combined properties. */
    @Test
    void queryWithProperties() throws Exception {
        XmlTree t = new XmlTree(file("q.xml", "<doc>\n<item id=\"a\">one</item>\n"
            + "<item id=\"b\"><sub n=\"1\">two</sub></item>\n<other id=\"b\"/>\n</doc>\n"));
        // NameProperty matches the tag, while AttributeValueProperty matches id b on any tag.
        XmlElementProperty item = new NameProperty("item", EQ);
        XmlElementProperty idB = new AttributeValueProperty("id", "b");
        assertEquals("[item:a, item:b]", ids(t.produce(item)).toString());
        assertEquals("[item:b, other:b]", ids(t.produce(idB)).toString());
        assertEquals("[item:b]", ids(t.produce(new AndProperty(item, idB))).toString());
        assertEquals("[item:a, item:b, other:b]", ids(t.produce(new OrProperty(item, idB))).toString());
        // And combined with Not keeps the elements with id b that are not items.
        assertEquals("[other:b]", ids(t.produce(new AndProperty(idB, new NotProperty(item)))).toString());
        // With "1" and item the result is sub, the only element whose parent is an item.
        assertEquals("[sub:null]", ids(t.produce(new ContextProperty("1", item))).toString());
        // With "/sub" item b is produced, because its sub child has an n attribute.
        assertEquals("[item:b]",
            ids(t.produce(new ContextProperty("/sub", new AttributeProperty("n", EQ)))).toString());
        // Only item a has the text one, and the empty string matches no element here.
        assertEquals("[item:a]", ids(t.produce(new ContentProperty("one", EQ))).toString());
        assertEquals("[]", ids(t.produce(new ContentProperty("", EQ))).toString());
        // The path names the second item by its copy name.
        LinkedList<XmlElement> items = t.produce(new PathProperty("/item-nameCopy-[1]"));
        // filter keeps the listed elements that satisfy idB, and intersection keeps the elements
        // found in both lists. Both give item b.
        assertEquals("[item:b]", ids(t.filter(items, idB)).toString());
        assertEquals("[item:b]", ids(t.intersection(items, t.produce(idB))).toString());
    }

    /** A tree read from a file written back as XML. */
    @Test
    void writeBack() throws Exception {
        // On reading, the prefix p is split off the tag; the writer puts it back together with the
        // xmlns attribute.
        Tree tree = XmlToTreeReader.read(file("w.xml", "<p:doc xmlns:p=\"urn:x\">\n<a x=\"1\">hi</a>\n<b y=\"2\"/>\n</p:doc>"));
        String out = dir.resolve("out.xml").toString();
        // The header is written first. Text content is followed by a line break and then the
        // closing tag, indented to the element's depth.
        new XmlTreeWriter(tree, "<?xml version=\"1.0\"?>\n", "").write(out);
        assertEquals("<?xml version=\"1.0\"?>\n<p:doc xmlns:p=\"urn:x\">\n  <a x=\"1\">hi\n  </a>\n  <b y=\"2\"/>\n</p:doc>",
            Files.readString(Path.of(out)));
        XmlElement doc = (XmlElement) XmlToTreeReader.read(out).getValueAt("/");
        // Reading the written file again gives the local name doc and the namespace urn:x.
        assertEquals("doc urn:x", doc.getName() + " " + doc.getUri());

        // Without a header argument the output starts at the element. & and < are escaped again on
        // writing, both in the attribute and in the text.
        new XmlTreeWriter(XmlToTreeReader.read(file("e.xml", "<d n=\"Fish &amp; Chips\">a &lt; b</d>"))).write(out);
        assertEquals("<d n=\"Fish &amp; Chips\">a &lt; b\n</d>", Files.readString(Path.of(out)));
    }
}
