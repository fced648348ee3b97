/*
 * Holds the colours for terminal drawing as one record of ARGB ints and picks between two fixed
 * palettes by the player's current preference.
 */
package com.minefen.scp5ktacz.tablet.client.ui;

/** ARGB colours of the terminal pages, dark or light by the player's preference. */
public record TerminalTheme(int background, int header, int text, int accent, int muted, int panel, int line,
                            int selected, int hover, int alternate, int button, int cursor, int mapBackground) {
    /**
     * Every entry has alpha 0xFF, so all theme colours draw fully opaque.
     */
    private static final TerminalTheme DARK = new TerminalTheme(0xFF0B1215, 0xFF111B1F, 0xFFE4ECE8, 0xFF7FCFA6,
            0xFF8A9B97, 0xFF142025, 0xFF2A3B41, 0xFF1E3A35, 0xFF192A2F, 0xFF101A1E, 0xFF1B2A2F, 0xFFF2F7F4,
            0xFF081014);
    private static final TerminalTheme LIGHT = new TerminalTheme(0xFFE8EEEB, 0xFFD3DDDA, 0xFF142024, 0xFF1D7555,
            0xFF56686A, 0xFFF6F8F7, 0xFFB4C3BF, 0xFFCBE5DA, 0xFFDCE6E2, 0xFFEDF2F0, 0xFFD6E0DD, 0xFF0E1A1D,
            0xFFCCD6D3);

    /**
     * Reads the preference on every call and caches nothing. A caller that keeps the returned
     * record will not see a later theme switch, so draw code fetches it per frame.
     */
    public static TerminalTheme current() {
        return TerminalPreferences.get().lightTheme ? LIGHT : DARK;
    }
}
