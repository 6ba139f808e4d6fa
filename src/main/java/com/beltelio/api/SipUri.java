/*
 * Parses a SIP contact string with one regular expression into a display name, user and domain.
 * getDisplayedSimpleContact picks the name to show from that parse, and toString rebuilds the
 * angle-bracket form.
 */
package com.beltelio.api;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SIP addresses as the calls carry them: "Display Name" <sip:user@domain>, or sip:user@domain.
 */
public class SipUri {

    /**
     * Group 1 is an optional display name, quoted or not, that stops at a quote or '<'. Group 2 is
     * the user, up to '@', '>' or ';'. Group 3 is the domain, up to '>' or ';'. Anything after ';'
     * falls into the trailing .* and is dropped. Traced: "\"Ann\" <sip:42@host>" gives Ann, 42,
     * host.
     */
    private static final Pattern CONTACT = Pattern.compile("^(?:\"?([^\"<]*?)\"?\\s*)?<?sips?:([^@>;]*)@?([^>;]*)>?.*$");

    public static class ParsedSipContactInfos {
        public String displayName = "";
        public String userName = "";
        public String domain = "";

        @Override
        public String toString() {
            // Always writes sip:, even when the parse came from sips:, and leaves out "@" when the
            // domain is empty.
            return (displayName.isEmpty() ? "" : "\"" + displayName + "\" ") + "<sip:" + userName
                    + (domain.isEmpty() ? "" : "@" + domain) + ">";
        }
    }

    public static ParsedSipContactInfos parseSipContact(String contact) {
        ParsedSipContactInfos infos = new ParsedSipContactInfos();
        // Null becomes "", which cannot match because a sip: or sips: scheme is required, so all
        // three fields stay "".
        Matcher m = CONTACT.matcher(contact == null ? "" : contact.trim());
        if (m.matches()) {
            infos.displayName = m.group(1) == null ? "" : m.group(1).trim();
            // Groups 2 and 3 always take part in a match, so they are never null. "sip:42" gives
            // user 42 and domain "".
            infos.userName = m.group(2);
            infos.domain = m.group(3);
        }
        return infos;
    }

    /** The display name of the contact, or else its user name. */
    public static String getDisplayedSimpleContact(CharSequence contact) {
        ParsedSipContactInfos infos = parseSipContact(contact == null ? null : contact.toString());
        return infos.displayName.isEmpty() ? infos.userName : infos.displayName;
    }
}
