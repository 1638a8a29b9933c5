package com.rallerix.library;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small HTML/XML reader for portal pages. Each call takes the text and its lower-case copy, so
 * tags and attributes match in any case while values keep theirs.
 */
public class TemplateResolver {
    /** The first element named tag, with its tags. */
    public String getElement(String text, String lcText, String tag) {
        ArrayList<String> all = listValues(text, lcText, tag);
        return all.isEmpty() ? "" : all.get(0);
    }

    /** The text inside the first element named tag. */
    public String getText(String text, String lcText, String tag) {
        String lcTag = tag.toLowerCase();
        int open = lcText.indexOf("<" + lcTag + ">");
        if (open < 0) return "";
        int start = open + lcTag.length() + 2;
        int end = lcText.indexOf("</" + lcTag, start);
        return end < 0 ? "" : text.substring(start, end).trim();
    }

    /**
     * Every element named tag: from its opening tag to its closing tag, or the opening tag alone
     * when it is not closed before the next one opens.
     */
    public ArrayList<String> listValues(String text, String lcText, String tag) {
        ArrayList<String> result = new ArrayList<String>();
        String lcTag = tag.toLowerCase();
        int from = 0;
        while (true) {
            int open = lcText.indexOf("<" + lcTag, from);
            if (open < 0) break;
            int after = open + lcTag.length() + 1;
            if (after < lcText.length() && (Character.isLetterOrDigit(lcText.charAt(after)) || lcText.charAt(after) == '_')) {
                from = after;
                continue;
            }
            int tagEnd = lcText.indexOf(">", after);
            if (tagEnd < 0) break;
            int close = lcText.indexOf("</" + lcTag, after);
            int next = lcText.indexOf("<" + lcTag, after);
            int end = tagEnd + 1;
            if (close >= 0 && (next < 0 || close < next)) {
                int closeEnd = lcText.indexOf(">", close);
                end = closeEnd < 0 ? lcText.length() : closeEnd + 1;
            }
            result.add(text.substring(open, end));
            from = end;
        }
        return result;
    }

    /** The value of attribute name in the first tag of text. */
    public String getAttribute(String text, String lcText, String name) {
        int tagEnd = lcText.indexOf(">");
        String lcTag = tagEnd < 0 ? lcText : lcText.substring(0, tagEnd);
        Matcher m = Pattern.compile("\\s" + Pattern.quote(name.toLowerCase()) + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(lcTag);
        if (!m.find()) return "";
        int group = m.group(2) != null ? 2 : m.group(3) != null ? 3 : 4;
        return text.substring(m.start(group), m.end(group));
    }

    public String unescapeHtml(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
    }
}
