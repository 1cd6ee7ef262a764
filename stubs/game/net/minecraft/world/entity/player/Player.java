package net.minecraft.world.entity.player;

/** Stand-in for the game's Player: the one who opens a screen. */
public class Player {
}
