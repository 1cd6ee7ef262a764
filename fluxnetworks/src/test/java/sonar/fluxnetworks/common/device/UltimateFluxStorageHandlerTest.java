/*
 * Tests UltimateFluxStorageHandler on its own. The tests check exact storage past the 10^300
 * ceiling and the figures derived from it, that non-positive or null amounts do nothing, and that
 * the state survives a tag, the stream codec and a tag with only a decimal energy_symbol.
 */
package sonar.fluxnetworks.common.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;

import io.netty.buffer.Unpooled;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import org.junit.jupiter.api.Test;

import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.common.device.energy.container.ContainerState;

class UltimateFluxStorageHandlerTest {

    /**
     * 2 × 10^310 is past the ceiling by a factor of 2 × 10^10, so every derived figure is nonzero.
     */
    private static final BigInteger TWO_E310 = BigInteger.TWO.multiply(BigInteger.TEN.pow(310));

    @Test
    void storesQuotesAndExtractsExactly() {
        UltimateFluxStorageHandler handler = new UltimateFluxStorageHandler();
        handler.addEnergyLong(5000);
        handler.addEnergyContainer(new BigNumber(TWO_E310));
        // 5,000 + 2E310 - 1,200 leaves 2E310 + 3,800.
        assertEquals(1200, handler.extractChunk(1200));

        BigInteger expected = TWO_E310.add(BigInteger.valueOf(3800));
        assertEquals(expected, handler.getStoredEnergyBigInteger());
        // K = 310 and 310 / 300 = 1, so the tower height is 1.
        assertEquals(1, handler.getContainerState().towerHeight());
        assertEquals(310, handler.getContainerState().K());
        // 2E310 / 10^300 = 2 × 10^10 = 20,000,000,000 overflows.
        assertEquals(20_000_000_000L, handler.getOverflowCount());
        // Only 3,800 is left below the ceiling once the overflows are taken out.
        assertEquals(BigInteger.valueOf(3800), handler.getDisplayEnergyBigInteger());
        assertEquals("20000000000 × (10^300)^1 FE", handler.getContainer().toLowestLevelEquivalentString());
        // The leading digit 2 takes 1 digit, K = 310 takes 3, the amount takes 311, and the
        // overflow count of 20,000,000,000 takes 11.
        assertEquals(new BigNumber.ExponentLayerUsage(1, 3, 311, 11, 0, 0), handler.getContainer().getExponentLayerUsage());

        assertEquals(BigInteger.TEN, handler.quoteBigInteger(BigInteger.TEN));
        // The store is far above Long.MAX_VALUE, so the quote gives the full request.
        assertEquals(Long.MAX_VALUE, handler.quoteChunk(Long.MAX_VALUE));
        // Quoting leaves the store unchanged.
        assertEquals(expected, handler.getStoredEnergyBigInteger());
    }

    @Test
    void extractsAtMostWhatIsStoredAndIgnoresNonPositiveAmounts() {
        UltimateFluxStorageHandler handler = new UltimateFluxStorageHandler(BigInteger.valueOf(700));
        // A negative long, a null and a zero container each add nothing.
        handler.addEnergyLong(-5);
        handler.addEnergyContainer(null);
        handler.addEnergyContainer(new BigNumber(0L));
        assertEquals(0, handler.extractChunk(0));
        // A negative maximum extracts nothing instead of adding energy.
        assertEquals(BigInteger.ZERO, handler.extractBigInteger(BigInteger.valueOf(-3)));
        assertEquals(0, handler.extractContainer(null).signum());

        // A maximum far above the store extracts exactly the 700 held and empties it.
        assertEquals(BigInteger.valueOf(700), handler.extractContainer(new BigNumber(TWO_E310)).toBigInteger());
        assertEquals(BigInteger.ZERO, handler.getStoredEnergyBigInteger());
    }

    @Test
    void tagAndStreamCodecGiveBackTheSameState() {
        UltimateFluxStorageHandler handler = new UltimateFluxStorageHandler(TWO_E310);
        // The extraction changes the state, so the version compared below is not the initial one.
        handler.extractChunk(5);
        ContainerState state = handler.getContainerState();

        CompoundTag tag = new CompoundTag();
        handler.writeCustomTag(tag);
        UltimateFluxStorageHandler loaded = new UltimateFluxStorageHandler();
        loaded.readCustomTag(tag);
        assertEquals(state, loaded.getContainerState());

        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        ContainerState.STREAM_CODEC.encode(buf, state);
        UltimateFluxStorageHandler synced = new UltimateFluxStorageHandler();
        // The client path decodes a ContainerState and sets it whole, without using a tag.
        synced.setContainerState(ContainerState.STREAM_CODEC.decode(buf));
        assertEquals(state, synced.getContainerState());

        CompoundTag symbolOnly = new CompoundTag();
        symbolOnly.putString("energy_symbol", "123456789012345678901234567890");
        loaded.readCustomTag(symbolOnly);
        // A tag without container_state is read from energy_symbol as decimal digits, and the
        // 30-digit value comes back exactly.
        assertEquals(new BigInteger("123456789012345678901234567890"), loaded.getStoredEnergyBigInteger());
    }
}
