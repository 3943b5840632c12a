/*
 * Builds the mod when the game constructs it. It registers the client config spec and the network,
 * and hooks five VisionCommand handlers onto the game-wide Forge bus. On the client only, it hands
 * the mod bus to ClientSetup so the client half can attach its own listeners there.
 */
package com.brilevo;

import com.brilevo.client.ClientSetup;
import com.brilevo.common.EchoNetwork;
import com.brilevo.common.VisionCommand;
import com.brilevo.config.EchoConfig;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Entry point the game constructs: config, network, server events, and the client half. */
@Mod(BrilevoMod.MOD_ID)
public final class BrilevoMod {

    public static final String MOD_ID = "brilevo";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public BrilevoMod() {
        // The mod bus is taken once up front because ClientSetup.init needs it and only receives
        // it through the lambda below.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, EchoConfig.SPEC);
        EchoNetwork.register();

        // These listeners go on MinecraftForge.EVENT_BUS, not the mod bus, because command
        // registration, login, respawn, dimension change and player clone are game events.
        MinecraftForge.EVENT_BUS.addListener(VisionCommand::onRegisterCommands);
        MinecraftForge.EVENT_BUS.addListener(VisionCommand::onLogin);
        MinecraftForge.EVENT_BUS.addListener(VisionCommand::onRespawn);
        MinecraftForge.EVENT_BUS.addListener(VisionCommand::onChangeDimension);
        MinecraftForge.EVENT_BUS.addListener(VisionCommand::onClone);

        // The supplier-of-runnable shape means ClientSetup is only reached when the outer lambda
        // runs, which happens only on the client dist, so a dedicated server never loads that
        // class.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientSetup.init(modBus));
    }
}
