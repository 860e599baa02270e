/*
 * Visitor that builds plain text from a node tree. head appends text nodes and collapses
 * whitespace runs to one space, unless the node is CDATA or an element up to six levels above
 * preserves whitespace. head also adds a space before block elements and br. tail adds a space
 * after a block element that is followed by text or by an element that is not block-formatted.
 */
package unnamed;

public final class TextAccumulator implements NodeVisitor {
    public final StringBuilder builder;

    @Override
    public final void head(Node node, int depth) {
        boolean isText = node instanceof TextNode;
        StringBuilder builder = this.builder;
        if (isText) {
            TextNode textNode = (TextNode) node;
            String s = textNode.getWholeText();
            Node parentNode = textNode.parentNode;
            int preserve;
            // Checks the parent and up to five more ancestors, six elements in all, for a tag that
            // preserves whitespace.
            check: {
                if (parentNode instanceof Element) {
                    Element element = (Element) parentNode;
                    int level = 0;
                    do {
                        if (element.tag.preserveWhitespace) {
                            preserve = 1;
                            break check;
                        }
                        element = (Element) element.parentNode;
                    } while (++level < 6 && element != null);
                }
                preserve = 0;
            }
            if (preserve == 0 && !(textNode instanceof CDataNode)) {
                boolean lastWasWhite = TextNode.lastCharIsWhitespace(builder);
                String[] whitespace = StringUtil.WHITESPACE;
                int length = s.length();
                int hasText = 0;
                int appendedSpace = 0;
                int codePointAt;
                for (int index = 0; index < length; index += Character.charCount(codePointAt)) {
                    codePointAt = s.codePointAt(index);
                    // Whitespace here means space, tab, LF, FF, CR and no-break space (160).
                    // Zero-width space (8203) and soft hyphen (173) are dropped entirely.
                    if ((codePointAt != 32 && codePointAt != 9 && codePointAt != 10 && codePointAt != 12 && codePointAt != 13 && codePointAt != 160 ? 0 : 1) != 0) {
                        // Each whitespace run becomes one space. Leading whitespace is dropped
                        // when the builder already ends in whitespace and this node has added no
                        // text yet. For example, "  a  b " after "x " yields "x a b ".
                        if ((!lastWasWhite || hasText != 0) && appendedSpace == 0) {
                            builder.append(' ');
                            appendedSpace = 1;
                        }
                    } else if ((codePointAt != 8203 && codePointAt != 173 ? 0 : 1) == 0) {
                        builder.appendCodePoint(codePointAt);
                        hasText = 1;
                        appendedSpace = 0;
                    }
                }
            } else {
                builder.append(s);
            }
        } else if (node instanceof Element) {
            Element element = (Element) node;
            // Separates a block element or br from earlier text with one space, unless the builder
            // is empty or already ends in whitespace.
            if (builder.length() > 0 && (element.tag.block || element.tagName().equals("br")) && !TextNode.lastCharIsWhitespace(builder))
                builder.append(' ');
        }
    }

    @Override
    public final void tail(Node node, int depth) {
        if (node instanceof Element) {
            Element element = (Element) node;
            Node next = node.nextSibling();
            // After a block element, a space is added only if the next sibling is a text node or
            // an element that is not block-formatted, and the builder does not already end in
            // whitespace.
            if (element.tag.block && (next instanceof TextNode || next instanceof Element && !((Element) next).tag.formatAsBlock)) {
                StringBuilder builder = this.builder;
                if (!TextNode.lastCharIsWhitespace(builder))
                    builder.append(' ');
            }
        }
    }

    public TextAccumulator(StringBuilder builder) {
        this.builder = builder;
    }
}
