package sonar.fluxnetworks.client.gui;

import java.math.BigInteger;

import sonar.fluxnetworks.api.energy.BigNumber;

/**
 * Short forms for the screen: a figure below 10^6 is written whole, a larger one as three digits
 * and its decimal exponent, e.g. 1.23E45.
 */
public final class BigNumberDisplayFormatter {

    private BigNumberDisplayFormatter() {
    }

    public static String compactEnergy(BigNumber energy) {
        return compact(energy.toBigInteger()) + " FE";
    }

    public static String compactExponent(BigNumber energy) {
        return compact(BigInteger.valueOf(energy.getK()));
    }

    public static String compactEnergyLevel(BigNumber energy) {
        return compact(BigInteger.valueOf(energy.getEnergyLevel()));
    }

    private static String compact(BigInteger value) {
        String digits = value.toString();
        if (digits.length() <= 6) return digits;
        return digits.charAt(0) + "." + digits.substring(1, 3) + "E" + (digits.length() - 1);
    }
}
