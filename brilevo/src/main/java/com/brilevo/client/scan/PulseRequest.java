package com.brilevo.client.scan;

import net.minecraft.client.multiplayer.ClientLevel;

/** Parameters of one pulse emission to be scanned. */
public record PulseRequest(ClientLevel level, int generation, int anchorId, double anchorX, double anchorY, double anchorZ, double originX, double originY, double originZ, float radius, int rays, float startTime, float waveSpeed, float intensity, boolean passive, Palette palette) {}
