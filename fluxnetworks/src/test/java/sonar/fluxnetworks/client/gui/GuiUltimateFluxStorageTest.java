/*
 * Drives the ultimate storage screen over a FluxNetwork whose statistics the test sets by hand.
 * The test ticks the screen and renders it into a GuiGraphics whose drawn list records each text
 * and fill in order. The tests check when the figures refresh, the time-to-empty text and tooltip,
 * the placeholder for other block entities, and the level-up overlay.
 */
package sonar.fluxnetworks.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.common.connection.FluxMenu;
import sonar.fluxnetworks.common.connection.FluxNetwork;
import sonar.fluxnetworks.common.device.TileUltimateFluxStorage;
import sonar.fluxnetworks.register.ClientMessages;

class GuiUltimateFluxStorageTest {

    /**
     * The mouse point lies one pixel inside the time row at 141,133, which makes the screen add
     * that row's tooltip.
     */
    private static final int TIME_ROW_X = 141 + 1, TIME_ROW_Y = 133 + 1;

    private final FluxNetwork network = new FluxNetwork(1);
    private final TileUltimateFluxStorage storage = new TileUltimateFluxStorage(0);

    private GuiUltimateFluxStorage open(BlockEntity provider, long input, long output) {
        // The statistics are set before the screen opens; the screen shows them only after its
        // refresh.
        network.getStatistics().energyInputContainer = BigNumber.valueOf(input);
        network.getStatistics().energyOutputContainer = BigNumber.valueOf(output);
        GuiUltimateFluxStorage screen = new GuiUltimateFluxStorage(new FluxMenu(1, provider, network), new Player());
        screen.init(427, 240);
        return screen;
    }

    private static List<String> tickAndDraw(GuiUltimateFluxStorage screen, int ticks, int mouseX, int mouseY) {
        for (int i = 0; i < ticks; i++) screen.tick();
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, mouseX, mouseY, 0f);
        return graphics.drawn;
    }

    @Test
    void showsTheStoreAndTheNetworkOnceRefreshed() {
        storage.getTransferHandler().getUltimateHandler().setEnergy(BigInteger.valueOf(7_200_000));
        ClientMessages.sUpdateNetworkRequests = 0;
        GuiUltimateFluxStorage screen = open(storage, 100, 400);
        assertEquals(1, ClientMessages.sUpdateNetworkRequests);

        // After 19 ticks the screen still shows its initial zero input, so the refresh happens on
        // the twentieth tick.
        assertTrue(tickAndDraw(screen, 19, 0, 0).contains("Network input: 0 FE/t"));
        // 7,200,000 has seven digits, so the compact form is 7.20E6 and the exponent is 6. The net
        // drain is 400 - 100 = 300 FE/t, and 7,200,000 / 300 = 24,000 ticks, which is 1,200 s or
        // 20 minutes. The layer count is 1 digit for M, 1 for K, 7 for the amount, and 1 for the
        // overflow count of 0, which gives 10.
        assertEquals(List.of("Ultimate Flux Storage", "Stored", "7.20E6 FE", "fill 141,79 to 285,80 #FF34434A",
                "Energy level: 0", "Exponent: 6", "Network input: 100 FE/t", "Network output: 400 FE/t",
                "Time to empty: 20 minutes 0 seconds", "Exponent layers: 10 / 393216"), tickAndDraw(screen, 1, 0, 0));
        // Each refresh sends one more network update request, on top of the one sent on opening.
        assertEquals(2, ClientMessages.sUpdateNetworkRequests);

        network.getStatistics().energyInputContainer = BigNumber.valueOf(400);
        // With input equal to output there is no net drain, so no time is shown.
        assertTrue(tickAndDraw(screen, 20, 0, 0).contains("Not draining"));
    }

    @Test
    void timeToEmptyKeepsEveryUnitOnceOnePrints() {
        // At 1 FE/t, 72,020 FE lasts 72,020 ticks, which is 3,601 s or 1 h 0 min 1 s. The zero
        // minutes are still printed, because a larger unit came first.
        storage.getTransferHandler().getUltimateHandler().setEnergy(BigInteger.valueOf(72_020));
        List<String> drawn = tickAndDraw(open(storage, 0, 1), 20, TIME_ROW_X, TIME_ROW_Y);
        assertEquals(List.of("tooltip: At the current net drain of the network",
                "tooltip: Time to empty: 1 hours 0 minutes 1 seconds"), drawn.subList(drawn.size() - 2, drawn.size()));

        storage.getTransferHandler().getUltimateHandler().setEnergy(BigInteger.ZERO);
        // An empty store prints 0 seconds rather than an empty time.
        assertTrue(tickAndDraw(open(storage, 0, 1), 20, 0, 0).contains("Time to empty: 0 seconds"));
    }

    @Test
    void otherProvidersGetThePlaceholder() {
        // A block entity that is not an ultimate storage gets only the title and a zero line.
        assertEquals(List.of("Ultimate Flux Storage", "Stored: 0 FE"), tickAndDraw(open(new BlockEntity(), 0, 0), 20, 0, 0));
    }

    @Test
    void levelUpOverlayShowsOnlyWhenTheLevelRisesWhileOpen() {
        // 10^300 has K = 300, so the store opens already at level 300 / 300 = 1.
        storage.getTransferHandler().getUltimateHandler().setEnergy(BigNumber.THRESHOLD_1E300_BI);
        GuiUltimateFluxStorage screen = open(storage, 0, 0);
        // A level the store already had when the screen opened gives no overlay.
        assertFalse(tickAndDraw(screen, 1, 0, 0).contains("Energy level 1 reached!"));

        // The store becomes 10^600 + 10^300, so K = 600 and the level is 2, a rise while the
        // screen is open.
        storage.getTransferHandler().addToBufferContainer(new BigNumber(BigInteger.TEN.pow(600)));
        List<String> drawn = tickAndDraw(screen, 1, 0, 0);
        // The overlay dims the whole 427 by 240 screen.
        assertTrue(drawn.contains("fill 0,0 to 427,240 #99000000"));
        assertTrue(drawn.contains("Energy level 2 reached!"));
        // After 60 more ticks the overlay is gone.
        assertFalse(tickAndDraw(screen, 60, 0, 0).contains("Energy level 2 reached!"));
    }
}
