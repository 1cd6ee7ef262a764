package net.minecraft.client.gui;

/** Stand-in for the game's Font: every character is the same width. */
public class Font {

    public static final int CHAR_WIDTH = 4;

    public int width(String text) {
        return text.length() * CHAR_WIDTH;
    }

    /** The longest start of text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, Math.min(text.length(), Math.max(0, maxWidth) / CHAR_WIDTH));
    }
}
