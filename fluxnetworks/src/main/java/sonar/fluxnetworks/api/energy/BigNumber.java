package sonar.fluxnetworks.api.energy;

import java.math.BigInteger;
import java.util.Optional;

/**
 * A mutable, non-negative amount of FE held exactly as one BigInteger. Every derived figure (the
 * decimal exponent K, the leading digit M, the energy level) is computed from that amount.
 */
public class BigNumber implements Comparable<BigNumber> {

    public static final BigNumber ZERO = new BigNumber(0L);
    public static final BigInteger THRESHOLD_1E300_BI = BigInteger.TEN.pow(300);
    /** Each energy level is one factor of 10^300, so the level is K / 300. */
    private static final int LEVEL_EXPONENT = 300;

    private BigInteger amount;

    public BigNumber(long amount) {
        this(BigInteger.valueOf(amount));
    }

    public BigNumber(BigInteger amount) {
        this.amount = amount;
    }

    public static BigNumber valueOf(long amount) {
        return new BigNumber(amount);
    }

    public static String getEnergyLevelUnitCalculationString() {
        return "10^" + LEVEL_EXPONENT + " FE";
    }

    public BigNumber addEnergy(BigNumber energy) {
        amount = amount.add(energy.amount);
        return this;
    }

    public BigNumber addEnergy(long energy) {
        amount = amount.add(BigInteger.valueOf(energy));
        return this;
    }

    /** Stops at 0. */
    public BigNumber subtract(BigNumber energy) {
        amount = amount.subtract(energy.amount).max(BigInteger.ZERO);
        return this;
    }

    /** A new BigNumber of min(this, max). */
    public BigNumber quote(BigNumber max) {
        return new BigNumber(amount.min(max.amount));
    }

    public BigNumber deepCopy() {
        return new BigNumber(amount);
    }

    public int signum() {
        return amount.signum();
    }

    public boolean isEmpty() {
        return amount.signum() == 0;
    }

    @Override
    public int compareTo(BigNumber other) {
        return amount.compareTo(other.amount);
    }

    /** Saturates at Long.MAX_VALUE. */
    public long getEnergyStoredLong() {
        return amount.bitLength() < Long.SIZE ? amount.longValue() : Long.MAX_VALUE;
    }

    /** Always present in this exact model. */
    public Optional<BigInteger> getExactEnergy() {
        return Optional.of(amount);
    }

    public BigInteger toBigInteger() {
        return amount;
    }

    /** The decimal exponent: digit count - 1, so 0 below 10. */
    public int getK() {
        return amount.toString().length() - 1;
    }

    /** The leading digit, 0 when empty. */
    public int getM() {
        return amount.toString().charAt(0) - '0';
    }

    public int getEnergyLevel() {
        return getK() / LEVEL_EXPONENT;
    }

    public String toCalculationString() {
        return amount + " FE";
    }

    public String toExponentCalculationString() {
        return String.valueOf(getK());
    }

    /** At level L >= 1, "q × (10^300)^L FE" with q = amount / 10^(300·L), the rest dropped. */
    public String toLowestLevelEquivalentString() {
        int level = getEnergyLevel();
        if (level == 0) return toCalculationString();
        BigInteger quotient = amount.divide(THRESHOLD_1E300_BI.pow(level));
        return quotient + " × (10^" + LEVEL_EXPONENT + ")^" + level + " FE";
    }

    /** The decimal digits each part takes; the plain model fills no layer past the overflow count. */
    public ExponentLayerUsage getExponentLayerUsage() {
        return new ExponentLayerUsage(digits(BigInteger.valueOf(getM())), digits(BigInteger.valueOf(getK())),
                digits(amount), digits(amount.divide(THRESHOLD_1E300_BI)), 0, 0);
    }

    private static int digits(BigInteger value) {
        return value.toString().length();
    }

    public record ExponentLayerUsage(int m, int k, int digits, int maxCounter, int maxPlus1, int maxPlus2) {
        public int total() {
            return m + k + digits + maxCounter + maxPlus1 + maxPlus2;
        }
    }
}
