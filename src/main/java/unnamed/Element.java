/*
 * An element in an HTML node tree that holds a tag, lazily created attributes and a list of child
 * nodes, and writes itself out as an opening and a closing tag. The child list starts as the
 * shared empty list and is replaced by a ChildNodeList the first time it is needed. That list's
 * onChange hook clears the cached list of child elements. The base URI is kept as an attribute
 * under baseUriKey and is found by walking up the parents. text() walks the subtree with a
 * TextAccumulator to collect normalized text.
 */
package unnamed;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

public class Element extends Node {
    /**
     * Attribute key under which the base URI is stored; it is built with a leading slash in the
     * static initializer.
     */
    public static final String baseUriKey;
    public static final List<Element> emptyElements = Collections.emptyList();

    public final Tag tag;
    /**
     * Weakly held list of only the Element children; childElements rebuilds it once it is cleared
     * or collected.
     */
    @Nullable public WeakReference<List<Element>> childElementsCache;
    @Nullable public Attributes attributes;
    public List<Node> childNodes;

    public Element(Tag tag, @Nullable String baseUri, @Nullable Attributes attributes) {
        Validate.notNull(tag);
        // The shared empty list means childless elements allocate nothing; ensureChildNodes must
        // replace it before anything is added.
        childNodes = Node.EMPTY_NODES;
        this.attributes = attributes;
        this.tag = tag;
        if (baseUri != null)
            setBaseUri(baseUri);
    }

    public static final class ChildNodeList extends NodeList<Node> {
        public final Element owner;

        public ChildNodeList(Element element, int i) {
            super(i);
            owner = element;
        }

        @Override
        public final void onChange() {
            // Forces the next childElements call to rebuild its list from the changed nodes.
            owner.childElementsCache = null;
        }
    }

    static {
        Pattern.compile("\\s+");
        baseUriKey = "/".concat("baseUri");
    }

    @Override
    public final Attributes attributes() {
        if (attributes == null)
            attributes = new Attributes();

        return attributes;
    }

    @Override
    public final String baseUri() {
        // Returns the first base URI attribute found on this element or its ancestors, so a child
        // with no attributes inherits its parent's value. The result is an empty string when no
        // element in the chain has one.
        for (Element element = this; element != null; element = (Element) element.parentNode) {
            Attributes attrs = element.attributes;
            if (attrs != null) {
                String key = baseUriKey;
                if ((attrs.indexOfKey(key) != -1 ? 1 : 0) != 0)
                    return element.attributes.get(key);
            }
        }
        return "";
    }

    @Override
    public final Node doClone(@Nullable Node parent) {
        Element clone = (Element) super.doClone(parent);
        Attributes attrs = attributes;
        // The clone gets its own Attributes object through clone() rather than sharing this
        // element's reference.
        clone.attributes = attrs != null ? attrs.clone() : null;
        // The new list is owned by the clone, so later changes clear the clone's cache and not
        // this element's; it starts with the same child nodes.
        NodeList<Node> list = new ChildNodeList(clone, childNodes.size());
        clone.childNodes = list;
        list.addAll(childNodes);
        return clone;
    }

    @Override
    public final int childNodeSize() {
        return childNodes.size();
    }

    @Override
    public final List<Node> ensureChildNodes() {
        // This is an identity check against the shared empty list; on first need it swaps in a
        // mutable list with initial capacity 4.
        if (childNodes == EMPTY_NODES)
            childNodes = new ChildNodeList(this, 4);

        return childNodes;
    }

    @Override
    public final boolean hasAttributes() {
        return attributes != null;
    }

    /**
     * Indents only when pretty printing and either this tag or its parent formats as block. An
     * inline (non-block) tag is still not indented when its parent is block and a previous sibling
     * exists. For example, a span that follows a sibling inside a div is not indented, while a
     * span that is the div's first child is.
     */
    public final boolean shouldIndent(Document.OutputSettings out) {
        boolean prettyPrint = out.prettyPrint;
        boolean indent = false;
        if (prettyPrint) {
            Tag tag = this.tag;
            int formatAsBlock;
            if (!tag.formatAsBlock) {
                Element parent = (Element) this.parentNode;
                if (parent == null || !parent.tag.formatAsBlock) {
                    formatAsBlock = 0;
                } else {
                    formatAsBlock = 1;
                }
            } else {
                formatAsBlock = 1;
            }
            if (formatAsBlock != 0) {
                int inline;
                if (!tag.block) {
                    Node parent = this.parentNode;
                    Element parentElement = (Element) parent;
                    if ((parentElement == null || parentElement.tag.block) && (parent != null && siblingIndex > 0 ? (Node) parent.ensureChildNodes().get(siblingIndex - 1) : null) != null) {
                        inline = 1;
                    } else {
                        inline = 0;
                    }
                } else {
                    inline = 0;
                }
                if (inline == 0) {
                    indent = true;
                }
            }
        }
        return indent;
    }

    @Override
    public final void outerHtmlHead(Appendable appendable, int depth, Document.OutputSettings out) throws IOException {
        // When writing into a StringBuilder that is still empty, indentation is skipped, so
        // nothing is written before the first tag.
        if (shouldIndent(out)) {
            if (appendable instanceof StringBuilder) {
                if (((StringBuilder) appendable).length() > 0)
                    Node.indent(appendable, depth, out);
            } else {
                Node.indent(appendable, depth, out);
            }
        }
        Appendable openTag = appendable.append('<');
        Tag tag = this.tag;
        openTag.append(tag.name);
        Attributes attrs = attributes;
        if (attrs != null)
            attrs.html(appendable, out);

        // A childless element whose tag is self-closing or empty closes inside its opening tag
        // with " />". When syntax is 1 and the tag is self-closing, it ends with a plain ">"
        // instead.
        if (childNodes.isEmpty()) {
            boolean selfClosing = tag.selfClosing;
            if ((!selfClosing && !tag.empty ? 0 : 1) != 0) {
                if (out.syntax == 1 && selfClosing) {
                    appendable.append('>');
                    return;
                }
                appendable.append(" />");
                return;
            }
        }
        appendable.append('>');
    }

    @Override
    public final void outerHtmlTail(Appendable appendable, int depth, Document.OutputSettings out) throws IOException {
        boolean empty = childNodes.isEmpty();
        Tag tag = this.tag;
        // Mirrors outerHtmlHead: no closing tag is written for a childless self-closing or empty
        // tag. The closing tag is indented only for a block-formatted element with children while
        // pretty printing.
        if (!empty || (!tag.selfClosing && !tag.empty ? 0 : 1) == 0) {
            if (out.prettyPrint && !childNodes.isEmpty() && tag.formatAsBlock) {
                Node.indent(appendable, depth, out);
            }
            appendable.append("</").append(tag.name).append('>');
        }
    }

    public final String text() {
        StringBuilder builder = StringUtil.borrowBuilder();
        NodeTraversor.traverse(new TextAccumulator(builder), this);
        // releaseBuilder hands back the text of the borrowed builder; leading and trailing
        // whitespace is then trimmed.
        return StringUtil.releaseBuilder(builder).trim();
    }

    public final void appendChild(Node child) {
        // The child is detached from its former parent first, so it is never listed under two
        // parents.
        Node parent = child.parentNode;
        if (parent != null)
            parent.removeChild(child);

        child.parentNode = this;
        // This must run before the add, because the shared empty list must not be written to.
        ensureChildNodes();
        childNodes.add(child);
        // The new child is always last, so its sibling index is the final position in the list.
        child.siblingIndex = childNodes.size() - 1;
    }

    @Override
    public final Node empty() {
        childNodes.clear();
        return this;
    }

    /**
     * Returns the Element-only children from the weak cache while it is still held. Otherwise it
     * filters childNodes in order and caches the result. A childless element gets the shared empty
     * list, and callers share whatever list is returned.
     */
    public final List<Element> childElements() {
        if (childNodeSize() == 0)
            return emptyElements;

        Reference cached = childElementsCache;
        List list;
        if (cached != null) {
            list = (List) cached.get();
            if (list != null)
                return list;
        }

        int size = childNodes.size();
        ArrayList elements = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            Node node = childNodes.get(i);
            if (node instanceof Element)
                elements.add((Element) node);
        }

        childElementsCache = new WeakReference<>(elements);
        list = elements;

        return list;
    }

    public final void setBaseUri(String baseUri) {
        attributes().put(baseUriKey, baseUri);
    }

    @Override
    @Nullable
    public final Node parent() {
        return (Element) parentNode;
    }

    @Override
    public String nodeName() {
        return tag.name;
    }

    @Override
    public final String tagName() {
        return tag.normalName;
    }

    @Override
    public final Node root() {
        return (Element) super.root();
    }

    @Override
    public Object clone() {
        return cloneElement();
    }

    public Element cloneElement() {
        return (Element) super.copy();
    }

    @Override
    public Node copy() {
        return cloneElement();
    }

    /**
     * Always throws a NullPointerException, so elements can only be built through the tag
     * constructor.
     */
    public Element() {
        throw null;
    }
}
