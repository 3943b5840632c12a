// Stand-in (the game host is not available here).
package net.minecraft.world.level.block;

import java.util.Set;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BaseFireBlock extends Block {
    public BaseFireBlock(String id, VoxelShape shape, VoxelShape collision) { super(id, shape, collision, Fluid.EMPTY, Set.of()); }
}
