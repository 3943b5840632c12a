/*
 * Holds the client settings that Gson saves to and reads from brilevo.json. load reads the file,
 * upgrades older files one revision step at a time, clamps every bounded value, and writes the
 * result back. If the file is absent, parses to null, or reading throws, load writes and returns a
 * fresh default instance instead. save always runs sanitize before writing. copy and applyFrom let
 * a caller edit a separate working instance and later copy it back, field by field.
 */
package com.brilevo.client;

import com.brilevo.BrilevoMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Gson writes every public field to brilevo.json in the loader's config directory. A new
 * field must also be copied in applyFrom, clamped in sanitize if it has bounds, and may need a
 * revision step in load.
 */
@Environment(EnvType.CLIENT)
public final class BrilevoConfig {
    /**
     * Pretty printing writes one indented field per line, so the JSON stays readable when edited
     * by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads, using the loader's config directory.
     */
    private static final Path CONFIG_PATH = FabricLoader.getInstance().getConfigDir().resolve("brilevo.json");

    /**
     * The default matches the newest migration step, so a new instance needs no upgrade. Gson
     * builds objects through the no-arg constructor, so a file with no configRevision key reads as
     * 156 and skips every migration step. sanitize keeps the value within 1..10000.
     */
    public int configRevision = 156;
    public boolean modEnabled = true;
    public boolean darkBackdrop = true;
    public boolean showScanResultMessage = true;
    public boolean soundEnabled = true;
    /**
     * sanitize clamps both volumes to 0..1.
     */
    public float pulseVolume = 0.7F;
    public float torchPulseVolume = 0.4F;

    /**
     * sanitize keeps this within 2..300 ticks.
     */
    public int cooldownTicks = 18;
    /**
     * sanitize allows 0..360, so 0 is a legal stored value.
     */
    public int fpsCapWhileActive = 120;
    public int viewDistanceCapWhileActive = 5;
    /**
     * Clamped to 1..24; the distance is clamped to 8..160.
     */
    public int rayStep = 6;
    public double maxDistance = 40.0D;
    /** Default point budget. */
    public int maxPoints = 11200;
    /** Slice of {@link #maxPoints} kept free for live entity afterglow points. */
    public int entityPointReserve = 2600;
    /**
     * sanitize keeps speed within 0.5..10 and thickness within 0.2..12.
     */
    public double waveSpeed = 2.2D;
    public double waveThickness = 1.35D;
    /** Afterglow length in ticks (~5.5 s default). */
    public int afterglowTicks = 110;
    public double dotBrightness = 1.5D;
    /**
     * Clamped as a double to 0.005..0.05, then cast back to float.
     */
    public float dotWorldSize = 0.02F;
    /** Live mob/player afterglow length in ticks (~3 s default). */
    public int mobAfterglowTicks = 60;

    /**
     * Every colour is stored as three separate ints, one per channel, and sanitize clamps each
     * channel to 0..255.
     */
    public int colorBlockR = 50;
    public int colorBlockG = 100;
    public int colorBlockB = 180;

    public int colorOreR = 206;
    public int colorOreG = 153;
    public int colorOreB = 64;

    /** Dedicated colour for valuable ores; gold by default. */
    public int colorValuableR = 255;
    public int colorValuableG = 215;
    public int colorValuableB = 0;

    public int colorPortalR = 95;
    public int colorPortalG = 162;
    public int colorPortalB = 236;

    public int colorHostileR = 218;
    public int colorHostileG = 72;
    public int colorHostileB = 72;

    public int colorPassiveR = 84;
    public int colorPassiveG = 186;
    public int colorPassiveB = 104;

    public int colorNeutralR = 178;
    public int colorNeutralG = 172;
    public int colorNeutralB = 102;

    public int colorPlayerR = 140;
    public int colorPlayerG = 220;
    public int colorPlayerB = 255;

    public int colorCrystalR = 30;
    public int colorCrystalG = 210;
    public int colorCrystalB = 175;

    public int colorItemR = 240;
    public int colorItemG = 235;
    public int colorItemB = 200;

    /** Water / lava colour. */
    public int colorLiquidR = 60;
    public int colorLiquidG = 190;
    public int colorLiquidB = 220;

    /** Dedicated cave-reverb echo colour (distinct from the generic outline). */
    public int colorReverbR = 70;
    public int colorReverbG = 150;
    public int colorReverbB = 198;

    public int colorEdgeR = 200;
    public int colorEdgeG = 220;
    public int colorEdgeB = 255;
    /**
     * Clamped to 1..20.
     */
    public int outlineEdgeSteps = 5;

    /**
     * Distance is clamped to 0..20; the persistent dot limit is clamped to 1000..200000.
     */
    public double minPointDistance = 2.4D;
    public int maxPersistentDots = 16000;

    public boolean portalLandmarkPulse = true;
    /**
     * Bounds in sanitize: interval 20..1200, radius 4..48, origins 1..24, distance 4..96, points
     * 200..12000. The boolean above them is not clamped.
     */
    public int portalPulseIntervalTicks = 100;
    public int portalPulseSearchRadius = 18;
    public int portalPulseMaxOrigins = 5;
    public double portalPulseDistance = 20.0D;
    public int portalPulsePoints = 1800;

    /**
     * Treated as a probability and clamped to 0..1. Distance is clamped to 2..64 and strength to
     * 0..2.
     */
    public double reverbChance = 0.28D;
    public double reverbDistance = 16.0D;
    public double reverbStrength = 0.8D;
    public boolean brokenBlockFadeEnabled = true;
    /**
     * Clamped to 0..40. A value of 0 survives sanitize even when the fade flag is true.
     */
    public int brokenBlockFadeTicks = 8;
    /** Whether scans sense through fluids. */
    public boolean fluidPenetration = true;

    /**
     * The result is either the parsed file after migration and sanitizing, or a default instance.
     * Both paths write the file before returning.
     */
    public static BrilevoConfig load() {
        try {
            if (Files.exists(CONFIG_PATH)) {
                String json = Files.readString(CONFIG_PATH);
                // Fields missing from the JSON keep their initializer values, because Gson uses
                // the no-arg constructor. An empty file parses to null, which falls through to the
                // defaults path.
                BrilevoConfig config = GSON.fromJson(json, BrilevoConfig.class);
                if (config != null) {
                    // The steps run in ascending order, and each raises configRevision to its own
                    // number. A file at revision 150 therefore passes through 153, 154, 155 and
                    // 156 in turn, while a file at 155 runs only the last step.
                    if (config.configRevision < 153) {
                        // The preset resets tuning and toggle values but leaves colours, the
                        // broken-block fade and fluidPenetration alone. Later steps cover those
                        // fields.
                        config.applyPreset153();
                        config.configRevision = 153;
                    }
                    if (config.configRevision < 154) {
                        config.brokenBlockFadeEnabled = true;
                        config.brokenBlockFadeTicks = 8;
                        config.configRevision = 154;
                    }
                    // Revision 155: valuable ores get their own gold colour.
                    if (config.configRevision < 155) {
                        config.colorValuableR = 255;
                        config.colorValuableG = 215;
                        config.colorValuableB = 0;
                        config.configRevision = 155;
                    }
                    // Revision 156: fluid penetration on by default.
                    if (config.configRevision < 156) {
                        config.fluidPenetration = true;
                        config.configRevision = 156;
                    }
                    // Clamps values read from the file before the object is returned. save would
                    // clamp again when it writes.
                    config.sanitize();
                    // Rewriting the file stores the migrated revision, so these steps do not run
                    // again on the next load.
                    config.save();
                    return config;
                }
            }
        } catch (Exception e) {
            BrilevoMod.LOGGER.warn("Failed to read config, using defaults", e);
        }
        // Also reached when the file does not exist or Gson returned null.
        BrilevoConfig defaults = new BrilevoConfig();
        defaults.save();
        return defaults;
    }

    /**
     * Every field is a primitive, so the copy shares no state with this instance.
     */
    public BrilevoConfig copy() {
        BrilevoConfig copy = new BrilevoConfig();
        copy.applyFrom(this);
        return copy;
    }

    /**
     * Copies every field as it stands, without sanitizing. A field left out here would keep its
     * old value through copy and resetDefaults.
     */
    public void applyFrom(BrilevoConfig other) {
        this.configRevision = other.configRevision;
        this.modEnabled = other.modEnabled;
        this.darkBackdrop = other.darkBackdrop;
        this.showScanResultMessage = other.showScanResultMessage;
        this.soundEnabled = other.soundEnabled;
        this.pulseVolume = other.pulseVolume;
        this.torchPulseVolume = other.torchPulseVolume;
        this.cooldownTicks = other.cooldownTicks;
        this.fpsCapWhileActive = other.fpsCapWhileActive;
        this.viewDistanceCapWhileActive = other.viewDistanceCapWhileActive;
        this.rayStep = other.rayStep;
        this.maxDistance = other.maxDistance;
        this.maxPoints = other.maxPoints;
        this.entityPointReserve = other.entityPointReserve;
        this.waveSpeed = other.waveSpeed;
        this.waveThickness = other.waveThickness;
        this.afterglowTicks = other.afterglowTicks;
        this.dotBrightness = other.dotBrightness;
        this.dotWorldSize = other.dotWorldSize;
        this.mobAfterglowTicks = other.mobAfterglowTicks;
        this.colorBlockR = other.colorBlockR;
        this.colorBlockG = other.colorBlockG;
        this.colorBlockB = other.colorBlockB;
        this.colorOreR = other.colorOreR;
        this.colorOreG = other.colorOreG;
        this.colorOreB = other.colorOreB;
        this.colorValuableR = other.colorValuableR;
        this.colorValuableG = other.colorValuableG;
        this.colorValuableB = other.colorValuableB;
        this.colorPortalR = other.colorPortalR;
        this.colorPortalG = other.colorPortalG;
        this.colorPortalB = other.colorPortalB;
        this.colorHostileR = other.colorHostileR;
        this.colorHostileG = other.colorHostileG;
        this.colorHostileB = other.colorHostileB;
        this.colorPassiveR = other.colorPassiveR;
        this.colorPassiveG = other.colorPassiveG;
        this.colorPassiveB = other.colorPassiveB;
        this.colorNeutralR = other.colorNeutralR;
        this.colorNeutralG = other.colorNeutralG;
        this.colorNeutralB = other.colorNeutralB;
        this.colorPlayerR = other.colorPlayerR;
        this.colorPlayerG = other.colorPlayerG;
        this.colorPlayerB = other.colorPlayerB;
        this.colorCrystalR = other.colorCrystalR;
        this.colorCrystalG = other.colorCrystalG;
        this.colorCrystalB = other.colorCrystalB;
        this.colorItemR = other.colorItemR;
        this.colorItemG = other.colorItemG;
        this.colorItemB = other.colorItemB;
        this.colorLiquidR = other.colorLiquidR;
        this.colorLiquidG = other.colorLiquidG;
        this.colorLiquidB = other.colorLiquidB;
        this.colorReverbR = other.colorReverbR;
        this.colorReverbG = other.colorReverbG;
        this.colorReverbB = other.colorReverbB;
        this.colorEdgeR = other.colorEdgeR;
        this.colorEdgeG = other.colorEdgeG;
        this.colorEdgeB = other.colorEdgeB;
        this.outlineEdgeSteps = other.outlineEdgeSteps;
        this.minPointDistance = other.minPointDistance;
        this.maxPersistentDots = other.maxPersistentDots;
        this.portalLandmarkPulse = other.portalLandmarkPulse;
        this.portalPulseIntervalTicks = other.portalPulseIntervalTicks;
        this.portalPulseSearchRadius = other.portalPulseSearchRadius;
        this.portalPulseMaxOrigins = other.portalPulseMaxOrigins;
        this.portalPulseDistance = other.portalPulseDistance;
        this.portalPulsePoints = other.portalPulsePoints;
        this.reverbChance = other.reverbChance;
        this.reverbDistance = other.reverbDistance;
        this.reverbStrength = other.reverbStrength;
        this.brokenBlockFadeEnabled = other.brokenBlockFadeEnabled;
        this.brokenBlockFadeTicks = other.brokenBlockFadeTicks;
        this.fluidPenetration = other.fluidPenetration;
    }

    /**
     * A new instance carries the initializer values, including configRevision 156. This object is
     * changed in place, and nothing is written to disk.
     */
    public void resetDefaults() {
        applyFrom(new BrilevoConfig());
    }

    /**
     * Clamps values in place. Booleans are left as they are. Example: a hand-edited rayStep of 0
     * becomes 1, and a maxDistance of 500 becomes 160.
     */
    public void sanitize() {
        configRevision = clamp(configRevision, 1, 10000);
        cooldownTicks = clamp(cooldownTicks, 2, 300);
        fpsCapWhileActive = clamp(fpsCapWhileActive, 0, 360);
        viewDistanceCapWhileActive = clamp(viewDistanceCapWhileActive, 0, 32);
        rayStep = clamp(rayStep, 1, 24);
        maxDistance = clamp(maxDistance, 8.0D, 160.0D);
        maxPoints = clamp(maxPoints, 500, 60000);
        entityPointReserve = clamp(entityPointReserve, 0, 30000);
        waveSpeed = clamp(waveSpeed, 0.5D, 10.0D);
        waveThickness = clamp(waveThickness, 0.2D, 12.0D);
        afterglowTicks = clamp(afterglowTicks, 4, 600);
        dotBrightness = clamp(dotBrightness, 0.2D, 6.0D);
        // Example: 0.1 comes back as 0.05F, and 0.001 comes back as 0.005F.
        dotWorldSize = (float) clamp(dotWorldSize, 0.005D, 0.05D);
        mobAfterglowTicks = clamp(mobAfterglowTicks, 20, 300);
        pulseVolume = (float) clamp(pulseVolume, 0.0D, 1.0D);
        torchPulseVolume = (float) clamp(torchPulseVolume, 0.0D, 1.0D);

        colorBlockR = clamp(colorBlockR, 0, 255);
        colorBlockG = clamp(colorBlockG, 0, 255);
        colorBlockB = clamp(colorBlockB, 0, 255);

        colorOreR = clamp(colorOreR, 0, 255);
        colorOreG = clamp(colorOreG, 0, 255);
        colorOreB = clamp(colorOreB, 0, 255);

        colorValuableR = clamp(colorValuableR, 0, 255);
        colorValuableG = clamp(colorValuableG, 0, 255);
        colorValuableB = clamp(colorValuableB, 0, 255);

        colorPortalR = clamp(colorPortalR, 0, 255);
        colorPortalG = clamp(colorPortalG, 0, 255);
        colorPortalB = clamp(colorPortalB, 0, 255);

        colorHostileR = clamp(colorHostileR, 0, 255);
        colorHostileG = clamp(colorHostileG, 0, 255);
        colorHostileB = clamp(colorHostileB, 0, 255);

        colorPassiveR = clamp(colorPassiveR, 0, 255);
        colorPassiveG = clamp(colorPassiveG, 0, 255);
        colorPassiveB = clamp(colorPassiveB, 0, 255);

        colorNeutralR = clamp(colorNeutralR, 0, 255);
        colorNeutralG = clamp(colorNeutralG, 0, 255);
        colorNeutralB = clamp(colorNeutralB, 0, 255);

        colorPlayerR = clamp(colorPlayerR, 0, 255);
        colorPlayerG = clamp(colorPlayerG, 0, 255);
        colorPlayerB = clamp(colorPlayerB, 0, 255);

        colorCrystalR = clamp(colorCrystalR, 0, 255);
        colorCrystalG = clamp(colorCrystalG, 0, 255);
        colorCrystalB = clamp(colorCrystalB, 0, 255);

        colorItemR = clamp(colorItemR, 0, 255);
        colorItemG = clamp(colorItemG, 0, 255);
        colorItemB = clamp(colorItemB, 0, 255);

        colorLiquidR = clamp(colorLiquidR, 0, 255);
        colorLiquidG = clamp(colorLiquidG, 0, 255);
        colorLiquidB = clamp(colorLiquidB, 0, 255);

        colorReverbR = clamp(colorReverbR, 0, 255);
        colorReverbG = clamp(colorReverbG, 0, 255);
        colorReverbB = clamp(colorReverbB, 0, 255);

        colorEdgeR = clamp(colorEdgeR, 0, 255);
        colorEdgeG = clamp(colorEdgeG, 0, 255);
        colorEdgeB = clamp(colorEdgeB, 0, 255);

        outlineEdgeSteps = clamp(outlineEdgeSteps, 1, 20);
        minPointDistance = clamp(minPointDistance, 0.0D, 20.0D);
        maxPersistentDots = clamp(maxPersistentDots, 1000, 200000);

        portalPulseIntervalTicks = clamp(portalPulseIntervalTicks, 20, 1200);
        portalPulseSearchRadius = clamp(portalPulseSearchRadius, 4, 48);
        portalPulseMaxOrigins = clamp(portalPulseMaxOrigins, 1, 24);
        portalPulseDistance = clamp(portalPulseDistance, 4.0D, 96.0D);
        portalPulsePoints = clamp(portalPulsePoints, 200, 12000);

        reverbChance = clamp(reverbChance, 0.0D, 1.0D);
        reverbDistance = clamp(reverbDistance, 2.0D, 64.0D);
        reverbStrength = clamp(reverbStrength, 0.0D, 2.0D);
        brokenBlockFadeTicks = clamp(brokenBlockFadeTicks, 0, 40);
    }

    /**
     * Because sanitize runs first, save also changes the values held in memory. A write failure is
     * logged and not rethrown, so callers keep running with the unsaved values.
     */
    public void save() {
        sanitize();
        try {
            // Creates the config directory if it does not exist yet.
            Files.createDirectories(CONFIG_PATH.getParent());
            Files.writeString(CONFIG_PATH, GSON.toJson(this));
        } catch (IOException e) {
            BrilevoMod.LOGGER.error("Failed to write config", e);
        }
    }

    /**
     * The values set here repeat the field initializers.
     */
    private void applyPreset153() {
        this.modEnabled = true;
        this.darkBackdrop = true;
        this.showScanResultMessage = true;
        this.soundEnabled = true;
        this.pulseVolume = 0.7F;
        this.torchPulseVolume = 0.4F;

        this.cooldownTicks = 18;
        this.fpsCapWhileActive = 120;
        this.viewDistanceCapWhileActive = 5;
        this.rayStep = 6;
        this.maxDistance = 40.0D;
        this.maxPoints = 11200;
        this.entityPointReserve = 2600;
        this.waveSpeed = 2.2D;
        this.waveThickness = 1.35D;
        this.afterglowTicks = 110;
        this.dotBrightness = 1.5D;
        this.dotWorldSize = 0.02F;
        this.mobAfterglowTicks = 60;

        this.outlineEdgeSteps = 5;
        this.minPointDistance = 2.4D;
        this.maxPersistentDots = 16000;

        this.portalLandmarkPulse = true;
        this.portalPulseIntervalTicks = 100;
        this.portalPulseSearchRadius = 18;
        this.portalPulseMaxOrigins = 5;
        this.portalPulseDistance = 20.0D;
        this.portalPulsePoints = 1800;

        this.reverbChance = 0.28D;
        this.reverbDistance = 16.0D;
        this.reverbStrength = 0.8D;
    }

    /**
     * The upper bound is applied first, then the lower one. Example with 0..255: 300 becomes 255
     * and -5 becomes 0.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
