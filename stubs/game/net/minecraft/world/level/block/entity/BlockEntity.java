package net.minecraft.world.level.block.entity;

/** Stand-in for the game's BlockEntity: a block with data of its own in the world. */
public class BlockEntity {
}
