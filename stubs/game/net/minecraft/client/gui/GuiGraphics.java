package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/** Stand-in for the game's GuiGraphics: no renderer; it records, in order, what it is asked to draw. */
public class GuiGraphics {

    public final List<String> drawn = new ArrayList<>();

    /**
     * Font, position, colour and shadow are ignored here and only the text is kept, whereas the
     * game's GuiGraphics draws it on screen.
     */
    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        drawn.add(text);
    }

    public void drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        drawn.add(text.getString());
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawn.add(text);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        drawn.add(String.format("fill %d,%d to %d,%d #%08X", minX, minY, maxX, maxY, color));
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        for (Component line : lines) drawn.add("tooltip: " + line.getString());
    }
}
