/*
 * Checks the XML text written by a content tree. It covers children ordered by their index, an
 * untagged group whose entries are written straight into its parent, a comment written before the
 * element, escaping of text, and a parallel root that writes its children with no wrapping
 * element.
 */
package lorlara.tresos.lib2.util.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ContentTest {

    @Test
    void writesChildrenSortedByIndex() throws Exception {
        Content root = new Content("ROOT");
        Content group = new Content(); // no tag: only groups its entries
        group.add(new Content("B", "b&", 2));
        group.add(new Content("A", "1", 1));
        root.add(group);
        root.addPreComment("pre");
        // Index 0 puts E first, ahead of A (index 1) and B (index 2) from the group. The ampersand
        // in B's text comes out as &amp;.
        root.add(new Content("E", null, Map.of("k", "v"), 0));
        assertEquals("<!-- pre -->\n<ROOT>\n  <E k=\"v\"/>\n  <A>1</A>\n  <B>b&amp;</B>\n</ROOT>\n", root.getXML(true));

        Content parallel = new Content(true);
        parallel.add(new Content("X", "1"));
        parallel.add(new Content("Y", "2"));
        assertEquals("<X>1</X>\n<Y>2</Y>\n", parallel.getXML(true));

        Content set = new Content("S");
        set.setAttributes(Map.of("k", "v"));
        Content added = new Content("A");
        added.addAttribute("k", "v");
        // Attributes set as a whole map or added one at a time both make an element count as
        // non-empty.
        assertFalse(set.isEmpty());
        assertFalse(added.isEmpty());
    }
}
