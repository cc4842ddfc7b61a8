package eltabex;

/**
 * User-visible text; no translations ship, so the text is returned as given.
 */
public final class Intl {
    private Intl() {}

    public static String intl(String s) { return s; }
}
