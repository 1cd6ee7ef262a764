package sonar.fluxnetworks.client.gui.basic;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;

import sonar.fluxnetworks.client.gui.EnumNavigationTab;
import sonar.fluxnetworks.common.connection.FluxMenu;
import sonar.fluxnetworks.common.connection.FluxNetwork;

/**
 * Stand-in for the base mod's tab screen: its menu, its size and place on the game's screen, and
 * its device's network. The host sizes it with init, then calls tick each game tick and render
 * each frame.
 */
public abstract class GuiTabCore {

    protected final FluxMenu menu;
    protected final Font font = new Font();
    protected int imageWidth = 176;
    protected int imageHeight = 176;
    protected int width;
    protected int height;
    protected int leftPos;
    protected int topPos;

    protected GuiTabCore(FluxMenu menu, Player player) {
        this.menu = menu;
    }

    public void init(int width, int height) {
        this.width = width;
        this.height = height;
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    public FluxNetwork getNetwork() {
        return menu.mNetwork;
    }

    public int getToken() {
        return menu.containerId;
    }

    public abstract EnumNavigationTab getNavigationTab();

    public void tick() {
        containerTick();
    }

    public void render(GuiGraphics gr, int mouseX, int mouseY, float partialTick) {
        drawForegroundLayer(gr, mouseX, mouseY, partialTick);
    }

    protected void drawForegroundLayer(GuiGraphics gr, int mouseX, int mouseY, float partialTick) {
    }

    protected void containerTick() {
    }
}
