/*
 * Builds the HTML sentences that describe a control: each public default method fixes a sentence
 * pattern and passes its parts to one of the private helpers dev, delay, atTime, exist and
 * deadband, which join localized words through link. Implementations supply only word(i); the
 * nested Strings classes take it from a fixed array, so the same sentences read in terms of
 * activating or of freezing. When e is false, link returns plain text and no part of the sentence
 * is a link.
 */
package eltabex.gui.controls;

import static eltabex.gui.controls.ControlDesc.*;

import eltabex.Intl;

import thunderheadeng.units.UnitDouble;
import thunderheadeng.util.Global;

/** The sentences ControlDesc shows for each kind of control, as HTML; when editable (e), the changeable parts
 * are links whose href is one of ControlDesc's HREF_ values. k is the sinks text (null leaves it out), s the
 * sources text. */
public interface ICtrlDescStringFormatter {
    /** The words for the sinks: 0 turn on ("Activate"), 1 turn off, 2 on, 3 off, 4 one sink is on, 5 several are. */
    String word(int i);

    /**
     * These 24 device sentences differ only in what they pass to dev: the sink verb, the logic
     * word, the count, and whether sources activate; the forms without a count pass -1.
     */
    default String formatActivateWhenActivate(boolean e, String k, String s) { return dev(e, true, k, null, -1, s, true); }
    default String formatActivateWhenDeactivate(boolean e, String k, String s) { return dev(e, true, k, null, -1, s, false); }
    default String formatActivateWhenAnyActivate(boolean e, String k, String s) { return dev(e, true, k, "any", -1, s, true); }
    default String formatActivateWhenAnyDeactivate(boolean e, String k, String s) { return dev(e, true, k, "any", -1, s, false); }
    default String formatActivateWhenAllActivate(boolean e, String k, String s) { return dev(e, true, k, "all", -1, s, true); }
    default String formatActivateWhenAllDeactivate(boolean e, String k, String s) { return dev(e, true, k, "all", -1, s, false); }
    default String formatActivateWhenNoMoreThanActivate(boolean e, String k, int n, String s) { return dev(e, true, k, "no more than", n, s, true); }
    default String formatActivateWhenNoMoreThanDeactivate(boolean e, String k, int n, String s) { return dev(e, true, k, "no more than", n, s, false); }
    default String formatActivateWhenAtLeastActivate(boolean e, String k, int n, String s) { return dev(e, true, k, "at least", n, s, true); }
    default String formatActivateWhenAtLeastDeactivate(boolean e, String k, int n, String s) { return dev(e, true, k, "at least", n, s, false); }
    default String formatActivateWhenExactlyActivate(boolean e, String k, int n, String s) { return dev(e, true, k, "exactly", n, s, true); }
    default String formatActivateWhenExactlyDeactivate(boolean e, String k, int n, String s) { return dev(e, true, k, "exactly", n, s, false); }
    default String formatDeactivateWhenActivate(boolean e, String k, String s) { return dev(e, false, k, null, -1, s, true); }
    default String formatDeactivateWhenDeactivate(boolean e, String k, String s) { return dev(e, false, k, null, -1, s, false); }
    default String formatDeactivateWhenAnyActivate(boolean e, String k, String s) { return dev(e, false, k, "any", -1, s, true); }
    default String formatDeactivateWhenAnyDeactivate(boolean e, String k, String s) { return dev(e, false, k, "any", -1, s, false); }
    default String formatDeactivateWhenAllActivate(boolean e, String k, String s) { return dev(e, false, k, "all", -1, s, true); }
    default String formatDeactivateWhenAllDeactivate(boolean e, String k, String s) { return dev(e, false, k, "all", -1, s, false); }
    default String formatDeactivateWhenNoMoreThanActivate(boolean e, String k, int n, String s) { return dev(e, false, k, "no more than", n, s, true); }
    default String formatDeactivateWhenNoMoreThanDeactivate(boolean e, String k, int n, String s) { return dev(e, false, k, "no more than", n, s, false); }
    default String formatDeactivateWhenAtLeastActivate(boolean e, String k, int n, String s) { return dev(e, false, k, "at least", n, s, true); }
    default String formatDeactivateWhenAtLeastDeactivate(boolean e, String k, int n, String s) { return dev(e, false, k, "at least", n, s, false); }
    default String formatDeactivateWhenExactlyActivate(boolean e, String k, int n, String s) { return dev(e, false, k, "exactly", n, s, true); }
    default String formatDeactivateWhenExactlyDeactivate(boolean e, String k, int n, String s) { return dev(e, false, k, "exactly", n, s, false); }
    /**
     * The verb is word 0 or word 1, so the localized delay pattern receives "Activate" or
     * "Deactivate" from ActivateStrings.
     */
    default String formatDelayActivation(boolean e, UnitDouble d) { return delay(e, word(0), d); }
    default String formatDelayDeactivation(boolean e, UnitDouble d) { return delay(e, word(1), d); }
    default String formatActivateAtTime(boolean e, String k, UnitDouble t) { return atTime(e, word(0), k, t); }
    default String formatDeactivateAtTime(boolean e, String k, UnitDouble t) { return atTime(e, word(1), k, t); }
    /**
     * Only the words naming the sequence link to HREF_CUSTOMINPUT; the timed-events form below has
     * no link to the events.
     */
    default String formatControlOnSequence(boolean e, String k) {
        return lead(e, Intl.intl("Control"), k) + " " + Intl.intl("with a") + " "
            + link(e, HREF_CUSTOMINPUT, Intl.intl("sequence of timed events"));
    }
    default String formatControlOnTimedEvents(boolean e, String k) {
        return lead(e, Intl.intl("Control"), k) + " " + Intl.intl("on timed events");
    }
    default String formatCustomActivation() { return Intl.intl("Custom control logic"); }
    /**
     * Words 4 and 5 are the singular and plural forms, chosen by how many sinks the caller has.
     */
    default String formatExistsWhenTrue(boolean e, String k, String c) { return exist(e, k, word(4), c); }
    default String formatExistWhenTrue(boolean e, String k, String c) { return exist(e, k, word(5), c); }
    /**
     * The two deadband forms only swap which of words 2 and 3 goes with the lower bound and which
     * with the upper.
     */
    default String formatTurnOffWhenBelowOnWhenAbove(boolean e, String k, String s, UnitDouble lo, UnitDouble hi) {
        return deadband(e, k, s, word(3), lo, word(2), hi);
    }
    default String formatTurnOnWhenBelowOffWhenAbove(boolean e, String k, String s, UnitDouble lo, UnitDouble hi) {
        return deadband(e, k, s, word(2), lo, word(3), hi);
    }

    private static String link(boolean e, String href, Object text) {
        // String.valueOf lets a number such as the count n be passed as the link text.
        return e ? "<a href=\"" + href + "\">" + text + "</a>" : String.valueOf(text);
    }

    /**
     * With k null only the verb remains, e.g. "Activate"; otherwise the sinks text follows as a
     * HREF_SINKS link.
     */
    private static String lead(boolean e, String verb, String k) { return verb + (k == null ? "" : " " + link(e, HREF_SINKS, k)); }

    /** "Activate sinks when [any of] sources activate[s]"; n is -1 where the logic has no count. */
    private String dev(boolean e, boolean act, String k, String logic, int n, String s, boolean srcAct) {
        // Parts join as verb, sinks, "when", then optional logic, count and "of", then sources and
        // the source verb; with keys untranslated, ActivateStrings, e false, k "Sprinkler", logic
        // "at least", n 2 and s "HD1, HD2" give "Activate Sprinkler when at least 2 of HD1, HD2
        // activate".
        String str = lead(e, word(act ? 0 : 1), k) + " " + Intl.intl("when") + " ";
        if (logic != null) {
            str += link(e, HREF_LOGIC, Intl.intl(logic)) + (n < 0 ? "" : " " + link(e, HREF_N, n)) + " " + Intl.intl("of") + " ";
        }
        String verb = srcAct ? "activate" : "deactivate";
        // Without logic the verb gets its "s" before translation, so the key looked up is
        // "activates"; with logic the plural form follows "of".
        return str + link(e, HREF_DETSOURCES, s) + " " + link(e, HREF_ACTIVATE, Intl.intl(logic == null ? verb + "s" : verb));
    }

    private static String delay(boolean e, String verb, UnitDouble d) {
        // The whole pattern is localized, so a translation may reorder the verb and the delay.
        return String.format(Intl.intl("%1$s after a delay of %2$s"), verb, link(e, HREF_DELAY, Global.format(d)));
    }

    private static String atTime(boolean e, String verb, String k, UnitDouble t) {
        // A null time shows TBEGIN in place of a formatted value.
        return lead(e, verb, k) + " " + Intl.intl("at") + " " + link(e, HREF_T, t == null ? TBEGIN : Global.format(t));
    }

    private static String exist(boolean e, String k, String verb, String c) {
        // The sinks part is optional; the condition text c links to HREF_CUSTOMINPUT.
        return (k == null ? "" : link(e, HREF_SINKS, k) + " ") + verb + " " + Intl.intl("when") + " "
            + link(e, HREF_CUSTOMINPUT, c) + " " + Intl.intl("is true");
    }

    /** "Set sinks off when source is below lower and on when above upper". */
    private static String deadband(boolean e, String k, String s, String low, UnitDouble lo, String up, UnitDouble hi) {
        // With ActivateStrings, formatTurnOnWhenBelowOffWhenAbove reads "Set k on when s is below
        // lo and off when above hi", with each changeable part linked when e is true.
        return lead(e, Intl.intl("Set"), k) + " " + link(e, HREF_DBLOWERL, low) + " " + Intl.intl("when") + " "
            + link(e, HREF_MSRSOURCE, s) + " " + Intl.intl("is below") + " " + link(e, HREF_DBLOWERV, Global.format(lo))
            + " " + Intl.intl("and") + " " + link(e, HREF_DBUPPERL, up) + " " + Intl.intl("when above") + " "
            + link(e, HREF_DBUPPERV, Global.format(hi));
    }

    /** A formatter with its words; activate is the verb turning a sink on. */
    abstract class Strings implements ICtrlDescStringFormatter {
        public final String activate;
        private final String[] d_words;

        protected Strings(String... words) {
            // The array order must match word(i): turn on, turn off, on, off, one sink is on,
            // several are; an index beyond the array throws ArrayIndexOutOfBoundsException.
            d_words = words;
            // Only the first word is kept translated in a field; word(i) translates again on every
            // call.
            activate = Intl.intl(words[0]);
        }

        @Override public String word(int i) { return Intl.intl(d_words[i]); }
    }

    class ActivateStrings extends Strings {
        /**
         * Words for controls that turn sinks on and off.
         */
        public ActivateStrings() { super("Activate", "Deactivate", "on", "off", "is active", "are active"); }
    }

    class FreezeStrings extends Strings {
        /**
         * The same sentences, reading as freezing and unfreezing sinks.
         */
        public FreezeStrings() { super("Freeze", "Unfreeze", "frozen", "unfrozen", "is frozen", "are frozen"); }
    }
}
