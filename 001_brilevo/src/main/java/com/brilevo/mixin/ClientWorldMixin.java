/*
 * Hooks the start of a class_638 method that receives a block position, a block state and an int
 * of flags. It passes the position and state to BrilevoClient.onBlockChanged whenever the mod is
 * enabled.
 */
package com.brilevo.mixin;

import com.brilevo.client.BrilevoClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public class ClientWorldMixin {

    @Inject(method = "method_41928(Lnet/minecraft/class_2338;Lnet/minecraft/class_2680;I)V", at = @At("HEAD"))
    private void brilevo$onHandleBlockUpdate(
            class_2338 pos,
            class_2680 state,
            int flags,
            CallbackInfo ci) {
        // The flags are not forwarded, and the hooked method still runs afterwards.
        if (BrilevoClient.isModEnabled()) {
            BrilevoClient.onBlockChanged(pos, state);
        }
    }
}
