/*
 * Draws a status panel for an ultimate flux storage block: stored energy, state level, exponent,
 * network input and output, time to empty and exponent layer usage, each row with its own hover
 * tooltip. Rendering only reads cached strings. containerTick rebuilds the stored-energy strings
 * whenever the container's state signature changes. Every 20 ticks it also requests a network
 * update, then refreshes the flow strings and then the time to empty, in that order, because the
 * estimate reads the input and output just set. A rise in tower height shows a level-up overlay
 * for 60 ticks.
 */
package sonar.fluxnetworks.client.gui;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.client.gui.basic.GuiTabCore;
import sonar.fluxnetworks.common.connection.FluxMenu;
import sonar.fluxnetworks.common.connection.NetworkStatistics;
import sonar.fluxnetworks.common.device.TileUltimateFluxStorage;
import sonar.fluxnetworks.common.device.energy.container.ContainerState;
import sonar.fluxnetworks.register.ClientMessages;

public class GuiUltimateFluxStorage extends GuiTabCore {
    /**
     * Network input and output per tick, replaced only in updateNetworkIO every 20 ticks; both
     * stay zero until the first refresh.
     */
    private BigNumber mNetworkInput = BigNumber.ZERO;
    private BigNumber mNetworkOutput = BigNumber.ZERO;
    /**
     * Counts ticks from 0 to 19; reaching 20 triggers the periodic network refresh and resets it.
     */
    private int mInputUpdateTimer;
    /**
     * Stays empty while the network is not draining; it is drawn only when output exceeds input.
     */
    private String mTimeToEmpty = "";
    /**
     * Display strings shown until updateDisplayCache or updateNetworkIO first overwrites them.
     */
    private String mCachedStored = "0 FE";
    private String mCachedExponent = "0";
    private String mCachedLevel = "0";
    private String mCachedExactValue = "0 FE";
    private String mCachedExactExponent = "0";
    private String mCachedLowestEquivalent = "0 FE";
    private String mCachedInput = "0 FE/t";
    private String mCachedOutput = "0 FE/t";
    private String mCachedExactInput = "0 FE/t";
    private String mCachedExactOutput = "0 FE/t";
    /**
     * Signature of the last ContainerState rendered into the cache; the -1 starting values mark an
     * empty cache, and mCachedTowerHeight >= 0 is later used to tell that the cache has been
     * filled.
     */
    private long mCachedSymbolVersion = -1L;
    private int mCachedStateMaxK = -1;
    private int mCachedM = -1;
    private int mCachedK = -1;
    private int mCachedMaxCounter = -1;
    private int mCachedTowerHeight = -1;
    private long mCachedDigitsFingerprint;
    private BigNumber.ExponentLayerUsage mCachedLayerUsage = new BigNumber.ExponentLayerUsage(0, 0, 0, 0, 0, 0);
    /**
     * Counts down one per tick from 60, which is three seconds at 20 ticks per second, while the
     * overlay is drawn.
     */
    private int mLevelUpAnimationTicks;
    private int mLastEnergyLevel;

    /**
     * Requests network data as soon as the screen opens, but the flow strings still read "0 FE/t"
     * until updateNetworkIO first runs 20 ticks later.
     */
    public GuiUltimateFluxStorage(@Nonnull FluxMenu container, @Nonnull Player player) {
        super(container, player);
        if (getNetwork().isValid()) {
            ClientMessages.updateNetwork(getToken(), getNetwork(), (byte) 24);
        }
    }

    @Override
    public EnumNavigationTab getNavigationTab() {
        return EnumNavigationTab.TAB_HOME;
    }

    @Override
    protected void drawForegroundLayer(GuiGraphics gr, int mouseX, int mouseY, float partialTick) {
        // Rows are drawn top to bottom, advancing y by a fixed step; when rows overlap the cursor,
        // the tooltip of the last one wins, and it is drawn after the overlay so it stays on top.
        super.drawForegroundLayer(gr, mouseX, mouseY, partialTick);
        int x = leftPos + 16, y = topPos + 8;
        int contentWidth = imageWidth - 32;
        List<Component> tooltip = null;
        drawFittedString(gr, Component.translatable("gui.fluxnetworks.ultimate.title").getString(), x, y, 0x55FF88, contentWidth);
        y += 16;

        TileUltimateFluxStorage storage = getUltimateStorage();
        // A menu whose provider is not an ultimate storage shows only a zero stored line.
        if (storage == null) {
            drawFittedString(gr, Component.translatable("gui.fluxnetworks.ultimate.stored").getString() + ": 0 FE",
                    x, y, 0x55FF88, contentWidth);
            return;
        }
        gr.drawString(font, Component.translatable("gui.fluxnetworks.ultimate.stored"), x, y, 0xAEB8BF, false);
        y += 11;
        drawFittedString(gr, mCachedStored, x, y, 0xFFB84D, contentWidth);
        // The hover box is 22 pixels tall and starts at the label row, so it covers both the label
        // and the value under it.
        if (isAreaHovered(mouseX, mouseY, x, y - 11, contentWidth, 22))
            tooltip = storedTooltip();
        y += 14;

        // One-pixel separator line just above the state row.
        gr.fill(x, y - 2, x + contentWidth, y - 1, 0xFF34434A);
        String levelLabel = Component.translatable("gui.fluxnetworks.ultimate.state").getString() + ": " + mCachedLevel;
        drawFittedString(gr, levelLabel, x, y, 0x66E08A, contentWidth);
        if (isLineHovered(mouseX, mouseY, x, y, contentWidth))
            tooltip = levelTooltip(levelLabel);
        y += 13;

        String exponentLabel = Component.translatable("gui.fluxnetworks.ultimate.exponent").getString() + ": " + mCachedExponent;
        drawFittedString(gr, exponentLabel, x, y, 0xC6A6FF, contentWidth);
        if (isLineHovered(mouseX, mouseY, x, y, contentWidth))
            tooltip = exponentTooltip();
        y += 13;

        String inputLabel = Component.translatable("gui.fluxnetworks.ultimate.network_input").getString() + ": " + mCachedInput;
        drawFittedString(gr, inputLabel, x, y, 0x55FF88, contentWidth);
        if (isLineHovered(mouseX, mouseY, x, y, contentWidth))
            tooltip = flowTooltip(true);
        y += 13;
        String outputLabel = Component.translatable("gui.fluxnetworks.ultimate.network_output").getString() + ": " + mCachedOutput;
        drawFittedString(gr, outputLabel, x, y, 0xFF8A47, contentWidth);
        if (isLineHovered(mouseX, mouseY, x, y, contentWidth))
            tooltip = flowTooltip(false);
        y += 13;
        // Equal input and output count as not draining and show the never-full text.
        boolean draining = mNetworkOutput.compareTo(mNetworkInput) > 0;
        String timeLabel = draining
                ? Component.translatable("gui.fluxnetworks.ultimate.time_to_empty").getString() + ": " + mTimeToEmpty
                : Component.translatable("gui.fluxnetworks.ultimate.never_full").getString();
        drawFittedString(gr, timeLabel, x, y, draining ? 0xFF8A47 : 0xFFB84D, contentWidth);
        if (isLineHovered(mouseX, mouseY, x, y, contentWidth))
            tooltip = List.of(Component.translatable("gui.fluxnetworks.ultimate.time_help"), Component.literal(timeLabel));
        y += 13;
        // The cap equals 6 × 65536, matching the six per-layer counters that usageTooltip shows
        // out of 65536 each.
        int limit = 393216;
        String usageLabel = Component.translatable("gui.fluxnetworks.ultimate.exponent_usage_compact",
                mCachedLayerUsage.total(), limit).getString();
        drawFittedString(gr, usageLabel, x, y, 0xFFD24A, contentWidth);
        if (isLineHovered(mouseX, mouseY, x, y, contentWidth))
            tooltip = usageTooltip(usageLabel);

        // Darkens the whole screen, not just the panel, behind the centred level-up text.
        if (mLevelUpAnimationTicks > 0) {
            gr.fill(0, 0, width, height, 0x99000000);
            String label = Component.translatable("gui.fluxnetworks.ultimate.level_up", mLastEnergyLevel).getString();
            gr.drawCenteredString(font, label, width / 2, height / 2, 0xFFD700);
        }
        if (tooltip != null)
            gr.renderComponentTooltip(font, tooltip, mouseX, mouseY);
    }

    private List<Component> storedTooltip() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.fluxnetworks.ultimate.compact_help"));
        addWrapped(lines, Component.translatable("gui.fluxnetworks.ultimate.exact_value").getString() + ": " + mCachedExactValue);
        addWrapped(lines, Component.translatable("gui.fluxnetworks.ultimate.lowest_equivalent").getString() + ": " + mCachedLowestEquivalent);
        return lines;
    }

    private List<Component> levelTooltip(String levelText) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.fluxnetworks.ultimate.state_help"));
        lines.add(Component.translatable("gui.fluxnetworks.ultimate.level_unit_help",
                BigNumber.getEnergyLevelUnitCalculationString()));
        addWrapped(lines, levelText);
        return lines;
    }

    private List<Component> flowTooltip(boolean input) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable(input
                ? "gui.fluxnetworks.ultimate.network_input_help"
                : "gui.fluxnetworks.ultimate.network_output_help"));
        // Exact strings are wrapped because they can be far wider than the panel.
        addWrapped(lines, input ? mCachedExactInput : mCachedExactOutput);
        return lines;
    }

    private List<Component> exponentTooltip() {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.fluxnetworks.ultimate.exponent_help"));
        addWrapped(lines, Component.translatable("gui.fluxnetworks.ultimate.exact_exponent").getString() + ": " + mCachedExactExponent);
        return lines;
    }

    private List<Component> usageTooltip(String usageText) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("gui.fluxnetworks.ultimate.exponent_usage_help"));
        lines.add(Component.literal(usageText));
        lines.add(Component.literal("M: " + mCachedLayerUsage.m() + " / 65536"));
        lines.add(Component.literal("K: " + mCachedLayerUsage.k() + " / 65536"));
        lines.add(Component.literal("digits: " + mCachedLayerUsage.digits() + " / 65536"));
        lines.add(Component.literal("maxCounter: " + mCachedLayerUsage.maxCounter() + " / 65536"));
        lines.add(Component.literal("max+1: " + mCachedLayerUsage.maxPlus1() + " / 65536"));
        lines.add(Component.literal("max+2: " + mCachedLayerUsage.maxPlus2() + " / 65536"));
        return lines;
    }

    /**
     * Splits text into lines no wider than 280 pixels, or the screen width minus 24 if that is
     * smaller. On a 200-pixel screen the limit is 176, and a 400-pixel string becomes three lines.
     */
    private void addWrapped(List<Component> lines, String text) {
        int maxWidth = Math.min(280, this.width - 24);
        String remaining = text;
        while (!remaining.isEmpty()) {
            String line = font.plainSubstrByWidth(remaining, maxWidth);
            // always consume at least one character so the loop terminates
            if (line.isEmpty()) line = remaining.substring(0, 1);
            lines.add(Component.literal(line));
            remaining = remaining.substring(line.length());
        }
    }

    /**
     * Text that is too wide is cut to leave room for "..." and the ellipsis is appended; Math.max
     * keeps the cut width from going negative when maxWidth is narrower than the ellipsis.
     */
    private void drawFittedString(GuiGraphics gr, String text, int x, int y, int color, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            gr.drawString(font, text, x, y, color, false);
            return;
        }
        String ellipsis = "...";
        String shortened = font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width(ellipsis)));
        gr.drawString(font, shortened + ellipsis, x, y, color, false);
    }

    private static boolean isLineHovered(int mouseX, int mouseY, int x, int y, int width) {
        return isAreaHovered(mouseX, mouseY, x, y, width, 10);
    }

    /**
     * Uses half-open bounds, so the right and bottom edges are outside and two adjacent rows never
     * both match.
     */
    private static boolean isAreaHovered(int mouseX, int mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Returns null for any other provider type; every caller checks for this and falls back to
     * empty or zero output.
     */
    private TileUltimateFluxStorage getUltimateStorage() {
        return menu.mProvider instanceof TileUltimateFluxStorage storage ? storage : null;
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        updateDisplayCache();
        if (mLevelUpAnimationTicks > 0)
            mLevelUpAnimationTicks--;

        mInputUpdateTimer++;
        // After a network update is requested, the statistics read next come from whatever the
        // client holds now, which may still be from the previous request.
        if (mInputUpdateTimer >= 20) {
            mInputUpdateTimer = 0;
            if (getNetwork().isValid()) {
                ClientMessages.updateNetwork(getToken(), getNetwork(), (byte) 24);
            }
            updateNetworkIO();
            updateTimeToEmpty();
        }
    }

    /**
     * Compares seven fields of the current ContainerState with the cached copy. If all match,
     * nothing is formatted again; if any differs, every stored-energy string and the layer usage
     * are rebuilt, and then the signature is saved.
     */
    private void updateDisplayCache() {
        TileUltimateFluxStorage storage = getUltimateStorage();
        if (storage == null) return;
        ContainerState state = storage.getContainerState();
        if (state.version() == mCachedSymbolVersion
                && state.stateMaxK() == mCachedStateMaxK
                && state.M() == mCachedM
                && state.K() == mCachedK
                && state.maxCounter() == mCachedMaxCounter
                && state.towerHeight() == mCachedTowerHeight
                && state.digitsFingerprint() == mCachedDigitsFingerprint)
            return;

        BigNumber stored = storage.getContainer();
        // A rise above the level last shown starts the overlay; the first fill of the cache does not.
        if (mCachedTowerHeight >= 0 && state.towerHeight() > mLastEnergyLevel) mLevelUpAnimationTicks = 60;
        // The level is saved on every rebuild, so a drop followed by a rise to the same height
        // still starts the overlay.
        mLastEnergyLevel = state.towerHeight();

        mCachedStored = BigNumberDisplayFormatter.compactEnergy(stored);
        mCachedExponent = BigNumberDisplayFormatter.compactExponent(stored);
        mCachedLevel = BigNumberDisplayFormatter.compactEnergyLevel(stored);
        mCachedExactValue = stored.toCalculationString();
        mCachedExactExponent = stored.toExponentCalculationString();
        mCachedLowestEquivalent = stored.toLowestLevelEquivalentString();
        mCachedLayerUsage = stored.getExponentLayerUsage();
        mCachedSymbolVersion = state.version();
        mCachedStateMaxK = state.stateMaxK();
        mCachedM = state.M();
        mCachedK = state.K();
        mCachedMaxCounter = state.maxCounter();
        mCachedTowerHeight = state.towerHeight();
        mCachedDigitsFingerprint = state.digitsFingerprint();
    }

    /**
     * An invalid network resets both flows to zero, so the panel never shows stale rates from a
     * network it has left.
     */
    private void updateNetworkIO() {
        if (getNetwork().isValid()) {
            NetworkStatistics stats = getNetwork().getStatistics();
            mNetworkInput = stats.energyInputContainer;
            mNetworkOutput = stats.energyOutputContainer;
        } else {
            mNetworkInput = BigNumber.ZERO;
            mNetworkOutput = BigNumber.ZERO;
        }
        mCachedInput = BigNumberDisplayFormatter.compactEnergy(mNetworkInput) + "/t";
        mCachedOutput = BigNumberDisplayFormatter.compactEnergy(mNetworkOutput) + "/t";
        mCachedExactInput = mNetworkInput.toCalculationString() + "/t";
        mCachedExactOutput = mNetworkOutput.toCalculationString() + "/t";
    }

    /**
     * Estimates seconds until empty from the stored energy divided by the net drain per tick. For
     * example, 1,000,000 FE stored with a 500 FE/t drain gives 2000 ticks, which is 100 seconds
     * and is shown as "1 minutes 40 seconds".
     */
    private void updateTimeToEmpty() {
        if (mNetworkInput.compareTo(mNetworkOutput) >= 0) {
            mTimeToEmpty = "";
            return;
        }
        TileUltimateFluxStorage storage = getUltimateStorage();
        if (storage == null) {
            mTimeToEmpty = "";
            return;
        }

        Optional<BigInteger> container = storage.getContainer().getExactEnergy();
        // The net drain is computed on deepCopy() of the output minus the input.
        Optional<BigInteger> network = mNetworkOutput.deepCopy().subtract(mNetworkInput).getExactEnergy();
        // An empty Optional means the value has no exact BigInteger form, so the out-of-range text
        // is shown instead of a figure.
        if (container.isEmpty() || network.isEmpty()) {
            mTimeToEmpty = Component.translatable("gui.fluxnetworks.ultimate.time_out_of_range").getString();
            return;
        }

        // A storage with zero or negative stored energy reads as already empty.
        if (container.get().signum() <= 0) {
            mTimeToEmpty = "0 " + Component.translatable("gui.fluxnetworks.ultimate.seconds").getString();
            return;
        }
        if (network.get().signum() <= 0) {
            mTimeToEmpty = "";
            return;
        }
        // ticks until empty, converted to seconds (20 ticks per second)
        BigInteger seconds = container.get().divide(network.get()).divide(BigInteger.valueOf(20));
        mTimeToEmpty = formatTime(seconds);
    }

    /**
     * Breaks seconds into 365-day years, 30-day months, days, hours and minutes. Leading zero
     * units are skipped, but once a unit is nonzero, every smaller unit prints even when it is
     * zero. For example, 86400 gives "1 days 0 hours 0 minutes 0 seconds".
     */
    private String formatTime(BigInteger seconds) {
        BigInteger[] units = new BigInteger[]{
                BigInteger.valueOf(31536000), BigInteger.valueOf(2592000),
                BigInteger.valueOf(86400), BigInteger.valueOf(3600), BigInteger.valueOf(60)
        };
        String[] names = new String[]{"years", "months", "days", "hours", "minutes"};
        StringBuilder out = new StringBuilder();
        boolean started = false;
        BigInteger rest = seconds;
        for (int i = 0; i < units.length; i++) {
            BigInteger[] division = rest.divideAndRemainder(units[i]);
            if (started || division[0].signum() > 0) {
                if (!out.isEmpty()) out.append(' ');
                out.append(division[0]).append(' ').append(Component.translatable("gui.fluxnetworks.ultimate." + names[i]).getString());
                started = true;
            }
            rest = division[1];
        }
        // Seconds always print, so an input of 0 yields "0 seconds" and 3661 yields "1 hours 1
        // minutes 1 seconds".
        if (!out.isEmpty()) out.append(' ');
        out.append(rest).append(' ').append(Component.translatable("gui.fluxnetworks.ultimate.seconds").getString());
        return out.toString();
    }
}
