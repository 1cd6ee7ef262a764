package net.minecraft.core;

/** Stand-in for the game's Direction: the six sides, indexed in this order. */
public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST;

    public int get3DDataValue() {
        return ordinal();
    }
}
