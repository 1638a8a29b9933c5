/*
 * Builds a readable text report of a captive portal login page and picks the login configuration
 * to use for it. summarizePage gets WISPAccessGatewayParam blocks, the body tag, forms with their
 * inputs, links, areas and scripts from the page source through the TemplateResolver's listValues,
 * and appends each kind under its own heading to one output string. Form inputs are checked
 * against assignments found in the scripts by findAttribute. Scripts are reflowed by
 * normalizeBraces, joinKeywordParens and indentBraces in that order, since each later step relies
 * on the line layout the earlier one leaves. The report keeps growing across calls until clear()
 * is called.
 */
package com.rallerix.library;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CaptivePortalScraper {

    private BandwidthManager app = null;
    /**
     * Report text built up by summarizePage, appendSection and appendLine; only clear() empties
     * it.
     */
    private String output = "";

    /**
     * Built by getPresets on first use and kept for the life of the scraper.
     */
    ArrayList<Preset> presets = null;

    public CaptivePortalScraper(BandwidthManager app) {

        this.app = app;

    }

    public void clear() {
        this.output = "";
    }

    public String getOutput() {
        return this.output;
    }

    public void appendSection(String section) {
        // Headings get two blank lines before them and plain lines get one, but nothing is added
        // while the report is empty; e.g. appendSection("forms") on an empty report gives "---
        // FORMS ---".
        output += ((output.length() > 0) ? "\n\n\n" : "") + "--- " + section.toUpperCase() + " ---";
    }

    public void appendLine(String line) {
        output += ((output.length() > 0) ? "\n\n" : "") + line;
    }

    /**
     * Returns the config to use: the given one, or a preset's config when the given one equals the
     * manager's default and a preset name matches the SSID. Any exception stops the report where
     * it is, and the config held at that point is returned.
     */
    public String summarizePage(String topSeparator, String pageSource, String config) {

        try {

            TemplateResolver tr = app.getCaptivePortalManager().getTemplateResolver();

            output += ((output.length() > 0) ? "\n\n\n" : "") + "=== CAPTIVE =============\n\n";

            // The chosen config is inserted at this position at the end, so it appears between the
            // header and topSeparator.
            int captivePosition = output.length();

            output += ((output.length() > 0) ? "\n\n" : "") + topSeparator;

            String lc = pageSource.toLowerCase();

            ArrayList<String> wispr = tr.listValues(pageSource, lc, "WISPAccessGatewayParam");
            ArrayList<String> bodies = tr.listValues(pageSource, lc, "body");
            ArrayList<String> forms = tr.listValues(pageSource, lc, "form");
            ArrayList<String> anchors = tr.listValues(pageSource, lc, "a");
            ArrayList<String> areas = tr.listValues(pageSource, lc, "area");
            ArrayList<String> scripts = tr.listValues(pageSource, lc, "script");

            if (wispr.size() > 0) {

                output += ((output.length() > 0) ? "\n\n\n" : "") + "--- WISPR ---";

                for (String weapDOCTYPE : wispr) {

                    // Tabs and line breaks become spaces so each block prints on one line.
                    weapDOCTYPE = weapDOCTYPE.replace("\r", " ").replace("\n", " ").replace("\t", " ");

                    output += ((output.length() > 0) ? "\n\n" : "") + weapDOCTYPE;

                }

            }

            if (bodies.size() > 0) {

                // Only the first body element is looked at, and only its opening tag up to the
                // first '>' is kept. It is reported just when its lower-cased text contains onload
                // or javascript.
                String body = bodies.get(0);

                if (body.contains(">")) {

                    body = body.replace("\r", " ").replace("\n", " ").replace("\t", " ");

                    body = body.substring(0, body.indexOf(">") + 1);

                    String bodyLC = body.toLowerCase();

                    if (bodyLC.contains("onload") || bodyLC.contains("javascript")) {

                        output += ((output.length() > 0) ? "\n\n\n" : "") + "--- BODY ---";

                        output += ((output.length() > 0) ? "\n\n" : "") + body;

                    }

                }

            }

            if (forms.size() > 0) {

                output += ((output.length() > 0) ? "\n\n\n" : "") + "--- FORM ---";

                // Fragments without any '>' are skipped. For each other form the report shows the
                // opening tag, one line per input, the status markers, then the text from the last
                // closing form tag onward.
                for (String f : forms) {

                    if (f.contains(">")) {

                        f = f.replace("\r", " ").replace("\n", " ").replace("\t", " ");
                        String fc = f.toLowerCase();

                        tr.getAttribute(f, fc, "action");

                        String header = f.substring(0, f.indexOf(">")+1);

                        output += ((output.length() > 0) ? "\n\n" : "") + header;

                        Boolean hasInput = false;
                        Boolean hasSubmit = false;

                        // Searches every script for a '.action ' or '.action=' assignment. The
                        // search does not use the form, so each form gets the same result.
                        String scriptedFormAction = findAttribute(scripts, "", "action");

                        ArrayList<String> inputs = tr.listValues(f, fc, "input");

                        if (inputs.size() > 0) {

                            for (String input : inputs) {

                                // Line breaks and tabs become spaces, runs of spaces collapse to
                                // one, and spaces just inside the brackets are dropped. For
                                // example, '< input  type=text / >' prints as '<input
                                // type=text/>'.
                                input = input.replace("\r", " ").replace("\n", " ").replace("\t", " ");
                                while (input.contains("  ")) input = input.replace("  ", " ");
                                input = input.replace("< ", "<");
                                input = input.replace(" >", ">");
                                input = input.replace(" />", "/>");
                                String inputC = input.toLowerCase();

                                String type = tr.getAttribute(input, inputC, "type");
                                String name = tr.getAttribute(input, inputC, "name");
                                tr.getAttribute(input, inputC, "value");
                                tr.getAttribute(input, inputC, "onclick");
                                tr.getAttribute(input, inputC, "onsubmit");

                                // An input without a name falls back to its id, so scripts that
                                // refer to it by id can still be matched.
                                if (name.length() == 0) name = tr.getAttribute(input, inputC, "id");

                                if (name.length() > 0) {

                                    // A script assignment to this input's value marks the line,
                                    // e.g. '[SCRIPTED; set to "guest"] <input ...>', with the
                                    // value as findAttribute formatted it.
                                    String strScriptedValue = findAttribute(scripts, name, "value");

                                    if (strScriptedValue.length() > 0) {

                                        String temp = "";

                                        if (strScriptedValue.length() > 0) {
                                            temp = "; set to " + strScriptedValue;
                                        }

                                        input = "[SCRIPTED" + temp + "] " + input;

                                    }

                                }

                                // Types compare case-insensitively. A text, password or email
                                // field adds [INPUT REQUIRED]. Only an input of type submit keeps
                                // [NO SUBMIT] off the form.
                                if (type.equalsIgnoreCase("text") || type.equalsIgnoreCase("password") || type.equalsIgnoreCase("email")) hasInput = true;
                                if (type.equalsIgnoreCase("submit")) hasSubmit = true;

                                output += ((output.length() > 0) ? "\n" : "") + input;


                            }

                        }

                        if (!hasSubmit) output += ((output.length() > 0) ? "\n" : "") + "[NO SUBMIT]";

                        if (hasInput) output += ((output.length() > 0) ? "\n" : "") + "[INPUT REQUIRED]";

                        if (scriptedFormAction.length() > 0) {
                            output += ((output.length() > 0) ? "\n" : "") + "[SCRIPTED ACTION; set to " + scriptedFormAction + "]";
                        }

                        // Only a position above 0 is printed, so a fragment that begins with its
                        // closing tag adds nothing here.
                        int footerIndex = fc.lastIndexOf("</form>");

                        if (footerIndex > 0) {

                            output += ((output.length() > 0) ? "\n" : "") + f.substring(footerIndex, f.length());

                        }

                    }


                }

            }

            // Anchors and areas share one LINKS heading. Both are flattened to one line like
            // inputs, except that spaces are trimmed outside the tags ('> ' and ' <') rather than
            // inside them.
            if (anchors.size() > 0 || areas.size() > 0) {

                output += ((output.length() > 0) ? "\n\n\n" : "") + "--- LINKS ---";

                for (String a : anchors) {

                    a = a.replace("\r", " ").replace("\n", " ").replace("\t", " ");

                    while (a.contains("  ")) a = a.replace("  ", " ");

                    a = a.replace("> ", ">");

                    a = a.replace(" <", "<");

                    a = a.replace(" />", "/>");

                    output += ((output.length() > 0) ? "\n\n" : "") + a;

                }

                for (String a : areas) {

                    a = a.replace("\r", " ").replace("\n", " ").replace("\t", " ");

                    while (a.contains("  ")) a = a.replace("  ", " ");

                    a = a.replace("> ", ">");

                    a = a.replace(" <", "<");

                    a = a.replace(" />", "/>");

                    output += ((output.length() > 0) ? "\n\n" : "") + a;

                }

            }

            if (scripts.size() > 0) {

                output += ((output.length() > 0) ? "\n\n\n" : "") + "--- SCRIPTS ---";

                for (String script : scripts) {

                    // Line breaks are kept here. Carriage returns and tabs become spaces, spaces
                    // collapse, whitespace around line breaks is stripped and blank lines are
                    // removed.
                    script = script.replace("\r", " ").replace("\t", " ");

                    while (script.contains("  ")) script = script.replace("  ", " ");

                    while (script.contains(" \n")) script = script.replace(" \n", "\n");

                    while (script.contains("\n ")) script = script.replace("\n ", "\n");

                    while (script.contains("\n\n")) script = script.replace("\n\n", "\n");

                    String scriptLC = script.toLowerCase();

                    int tagEnd = scriptLC.indexOf(">");
                    int closeTagBegin = scriptLC.indexOf("</script>");

                    // When there is text between the end of the opening tag and </script>, it is
                    // trimmed and put on its own lines between the two tags. An empty body or a
                    // missing closing tag leaves the script as it is.
                    if (tagEnd + 1 < closeTagBegin) {
                        script = script.substring(0,tagEnd + 1) + "\n" + script.substring(tagEnd + 1, closeTagBegin).trim() + "\n" + script.substring(closeTagBegin);
                    }

                    // normalizeBraces breaks lines after every semicolon, which also splits for
                    // headers. The two joinKeywordParens calls rejoin for and if conditions before
                    // indentBraces works on the '\n{\n' layout.
                    script = normalizeBraces(script);

                    script = joinKeywordParens(script, "for", "(", ")");

                    script = joinKeywordParens(script, "if", "(", ")");

                    script = indentBraces(script);

                    output += ((output.length() > 0) ? "\n\n" : "") + script;

                }

            }

            // Presets are used only when the default config was passed in. Pipes around both
            // strings make only whole names match: SSID 'Students' gives '|Students|', which is
            // found in '|Students|', while 'Stud' gives '|Stud|', which matches no name.
            if (config.equals(app.getCaptivePortalManager().getDefaultConfig())) {

                String ls = "|" + app.getWifiController().getSsid() + "|";

                for (Preset p : getPresets()) {

                    String pn = "|" + p.name + "|";

                    if (pn.contains(ls)) {
                        config = p.config;
                        // The first preset that matches wins.
                        app.getCaptivePortalManager().setConfigSource("Preset");
                        break;
                    }

                }

            }

            // Attach generated config
            if (output.length() > captivePosition) {
                // The separator step always adds at least a blank line after captivePosition, so
                // the config goes right after the header.
                output = output.substring(0, captivePosition) + config + output.substring(captivePosition);
            }

            return config;

        }

        catch (Exception ex) {

            // Output is non-empty once the header has been written, so failures from that point on
            // are logged.
            if (output.length() > 0) Logger.log(ex);

        }

        return config;

    }

    /**
     * Looks through the scripts in order for an assignment to attribute, either of the element
     * called id or, with an empty id, of any object. Returns the right-hand side formatted for the
     * report, or an empty string.
     */
    private String findAttribute(ArrayList<String> scripts, String id, String attribute) {

        String attributeValue = "";

        try {

            for (String script : scripts) {

                String scriptLC = script.toLowerCase();

                // With an id, three patterns are tried in priority order: '.id.attribute' (e.g.
                // form.user.value), then the id in double quotes, then the id in single quotes.
                // Without an id, '.attribute ' and then '.attribute=' are searched for, and the
                // third pattern is a fixed punctuation string.
                String varSearch = (id.length() > 0) ? "." + id.toLowerCase() + "." + attribute : "." + attribute + " ";
                String userSearch = (id.length() > 0) ? "\"" + id.toLowerCase() + "\"" : "." + attribute + "=";
                String passSearch = (id.length() > 0) ? "'" + id.toLowerCase() + "'" : "!@#$%$#@!";

                int varLocation = scriptLC.indexOf(varSearch);
                int userLocation = scriptLC.indexOf(userSearch);
                int passLocation = scriptLC.indexOf(passSearch);

                int searchIndex = -1;

                if (varLocation < 0) {

                    if (userLocation >= 0) {

                        searchIndex = userLocation;

                    }

                    else {

                        searchIndex = passLocation;

                    }

                }

                else {

                    searchIndex = varLocation;

                }

                if (searchIndex < 0) {

                    continue;

                }

                // The value is the text between the first '=' and the first ';' after the match.
                // If either is missing, or ';' comes first, the whole search stops and later
                // scripts are not tried.
                int lastEqual = scriptLC.indexOf("=", searchIndex);
                int nextSemicolon = scriptLC.indexOf(";", searchIndex);

                if (lastEqual < 0) {

                    break;

                }

                if (nextSemicolon < 0) {

                    break;

                }

                if (!(lastEqual < nextSemicolon)) {

                    break;

                }

                if (!(nextSemicolon < script.length())) {

                    break;

                }

                attributeValue = script.substring(lastEqual + 1,nextSemicolon).trim();

                // Values are put into one form. Digits become a quoted string ('42' becomes
                // '"42"'). A double-quoted literal stays as it is. A single-quoted literal is
                // requoted ("'guest'" becomes '"guest"'). Anything else, or a literal that
                // contains its own quote character, is wrapped in angle brackets, e.g. 'x+1'
                // becomes '<x+1>'.
                if (Pattern.compile("[0-9]+").matcher(attributeValue).matches()) {

                    attributeValue = "\"" + attributeValue + "\"";

                }

                else if (attributeValue.startsWith("\"") && attributeValue.endsWith("\"")) {

                    String demarcatorFreeValue = attributeValue.substring(1,attributeValue.length() - 1);

                    if (demarcatorFreeValue.contains("\"")) {

                        attributeValue = "<" + attributeValue +  ">";

                    }

                }

                else if (attributeValue.startsWith("'") && attributeValue.endsWith("'")) {

                    String demarcatorFreeValue = attributeValue.substring(1,attributeValue.length() - 1);

                    if (demarcatorFreeValue.contains("'")) {

                        attributeValue = "<" + attributeValue +  ">";

                    }

                    else
                    {

                        attributeValue = "\"" + demarcatorFreeValue + "\"";

                    }

                }

                else {

                    attributeValue = "<" + attributeValue +  ">";

                }

                // The first script that yields a value ends the search.
                break;

            }

        }

        catch (Exception ex) {
        }

        return attributeValue;

    }

    /**
     * Puts each brace on its own line and ends a line after each semicolon. Line breaks next to
     * braces and semicolons are removed first, then added back the same way everywhere.
     * 'if(x){a;b;}' becomes 'if(x)\n{\na;\nb;\n}\n'. The last replace runs once, so three line
     * breaks in a row only shrink to two.
     */
    private String normalizeBraces(String input) {

        input = input.replace("\n{", "{");
        input = input.replace("\n}", "}");

        input = input.replace("{\n", "{");
        input = input.replace("}\n", "}");

        input = input.replace(";\n", ";");
        input = input.replace("\n;", ";");

        input = input.replace("{", "\n{\n");
        input = input.replace("}", "\n}\n");
        input = input.replace(";", ";\n");

        input = input.replace("\n ", "\n");
        input = input.replace(" \n", "\n");

        input = input.replace("\n\n", "\n");

        return input;

    }

    /**
     * Covers a keyword at a line start or after a space, with or without a space before the
     * parenthesis. For example, '\nfor(i=0;\ni<n;\ni++)' becomes '\nfor(i=0;i<n;i++)' again.
     */
    private String joinKeywordParens(String input, String keyword, String openParen, String closeParen) {

        input = joinParens(input, "\n" + keyword, openParen, closeParen);

        input = joinParens(input, "\n" + keyword + " ", openParen, closeParen);

        input = joinParens(input, " " + keyword, openParen, closeParen);

        input = joinParens(input, " " + keyword + " ", openParen, closeParen);

        return input;

    }

    // Removes line breaks inside the parenthesised part that follows each occurrence of the keyword
    private String joinParens(String input, String keyword, String openParen, String closeParen) {

        // Scanning starts just after the first keyword-plus-parenthesis, at level 1. Each step
        // finds the next '(' and ')', removes line breaks up to whichever comes first, and raises
        // or lowers the level, so nested calls inside the condition are joined too. At level 0 the
        // scan moves to the next occurrence of the keyword. The loop ends when no occurrence is
        // left or no ')' follows.
        int forSearchBegin = 0;

        if ((forSearchBegin = input.indexOf(keyword + openParen)) >= 0) forSearchBegin += (keyword + openParen).length();

        int parenLevel = 1;

        do {

            if (forSearchBegin < 0) break;

            else if (!(forSearchBegin < input.length())) break;

            int nextOpen = input.indexOf("(", forSearchBegin);

            int nextClose = input.indexOf(")", forSearchBegin);

            // Positions point just past each bracket so the bracket stays in the joined part. A
            // missing bracket counts as being at the end; if both are missing, line breaks are
            // removed through to the end of the input.
            if (nextOpen < 0) nextOpen = input.length();

            else nextOpen += 1;

            if (nextClose < 0) nextClose = input.length();

            else nextClose += 1;

            if (nextClose > nextOpen) {

                input = input.substring(0,forSearchBegin) + input.substring(forSearchBegin, nextOpen).replace("\n","") + input.substring(nextOpen);

                parenLevel += 1;

                forSearchBegin = input.indexOf("(",forSearchBegin);

                if (forSearchBegin >= 0) forSearchBegin += 1;

                continue;

            }

            if (parenLevel > 0) {

                input = input.substring(0,forSearchBegin) + input.substring(forSearchBegin, nextClose).replace("\n","") + input.substring(nextClose);

                parenLevel -= 1;

                forSearchBegin = input.indexOf(")",forSearchBegin);

                if (forSearchBegin >= 0) forSearchBegin += 1;

                else break;

            }

            if (parenLevel == 0) {

                if ((forSearchBegin = input.indexOf(keyword + openParen,forSearchBegin)) >= 0) {

                    forSearchBegin += (keyword + openParen).length();

                    parenLevel = 1;

                }

                else parenLevel = 1;

            }

        } while (true);

        return input;

    }

    // Indents the lines between braces by three spaces per nesting level
    private String indentBraces(String input) {

        // Needs the layout normalizeBraces leaves, with each brace alone on its line. Scanning
        // starts at the first '{' of a '\n{\n'. At level n, each line break before the next brace
        // line is followed by 3·n spaces, made by formatting one space at width 3·n (level 2 gives
        // '%6s', which is six spaces).
        int forSearchBegin = 0;

        if ((forSearchBegin = input.indexOf("\n{\n")) >= 0) forSearchBegin += 1;

        int bracketLevel = 1;

        do {

            if (forSearchBegin < 0) break;

            else if (!(forSearchBegin < input.length())) break;

            int nextOpen = input.indexOf("\n{\n", forSearchBegin+1);

            int nextClose = input.indexOf("\n}\n", forSearchBegin+1);

            if (nextOpen < 0) nextOpen = input.length();

            else nextOpen += 1;

            if (nextClose < 0) nextClose = input.length();

            else nextClose += 1;

            // When an opening brace comes next, the lines up to and including that brace's line
            // are indented at the current level, and then the level rises.
            if (nextClose > nextOpen) {

                if (bracketLevel > 0) {

                    input = input.substring(0,forSearchBegin + 1) + input.substring(forSearchBegin + 1, nextOpen).replace("\n", "\n" + String.format("%" + Integer.toString(bracketLevel*3) + "s"," ")) + input.substring(nextOpen);

                }

                bracketLevel += 1;

                forSearchBegin = input.indexOf("{\n",nextOpen);

                continue;

            }

            // When a closing brace comes next, the lines before its line are indented at the
            // current level and the level drops. The '}' itself is then indented at the new outer
            // level if that level is above 0.
            if (bracketLevel > 0) {

                input = input.substring(0,forSearchBegin + 1) + input.substring(forSearchBegin + 1, nextClose - 1).replace("\n", "\n" + String.format("%" + Integer.toString(bracketLevel*3) + "s"," ")) + input.substring(nextClose-1);

                bracketLevel -= 1;

            }

            forSearchBegin = input.indexOf("}\n", nextClose);

            if (forSearchBegin >= 0 && bracketLevel > 0) {

                input = input.substring(0,forSearchBegin) + String.format("%" + Integer.toString(bracketLevel*3) + "s"," ") + input.substring(forSearchBegin);

                forSearchBegin = input.indexOf("}\n",nextClose);

            }

        } while (true);

        return input;

    }

    /**
     * Each name lists one or more SSIDs separated by '|', which summarizePage matches as whole
     * names. The config is a JSON string that is returned to the caller in place of the default.
     */
    public ArrayList<Preset> getPresets() {

        if (presets == null) {

            presets = new ArrayList<Preset>();

            presets.add(new Preset("Students","{\"action\":\"post\",\"url\":\"/form@action\",\"post\":{\"*\":\"/form\",\"provider\":\"!Local DB\",\"username\":\"!guest\",\"password\":\"!guest\"}}"));

            presets.add(new Preset("Residence Inn_GUEST|Residence_Inn_Guest|ResidenceInn_PUBLIC","{\"action\":\"post\",\"url\":\"/form@action\",\"get\":{\"PROPERTY_CODE\":\"!ATWRI\",\"iZone\":\"!GUEST\",\"P_PLAN1\":\"!0.00\",\"CURRENCY\":\"!USD\",\"P_PLAN1_NAME\":\"!high speed internet\",\"SELECTED_PLAN\":\"!P_PLAN1\",\"PURCHASE_DURATION\":\"!0\"}}"));

        }

        return presets;

    }

    /**
     * Pairs a '|'-separated list of SSIDs with the config text used when one of them is the
     * current network. As an inner class, each instance needs an enclosing scraper.
     */
    public class Preset {

        public String name = "";
        public String config = "";

        public Preset(String n, String c) {

            name = n;
            config = c;

        }

    }

}
