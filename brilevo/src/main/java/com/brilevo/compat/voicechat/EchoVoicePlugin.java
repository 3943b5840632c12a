package com.brilevo.compat.voicechat;

import com.brilevo.BrilevoMod;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientReceiveSoundEvent;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.EventRegistration;

/**
 * Simple Voice Chat plugin, discovered via {@link ForgeVoicechatPlugin}. It measures the loudness of
 * received and own voice audio and pushes each audible frame into {@link VoiceEvents} as a
 * {@link VoiceEvents.Speech}.
 */
@ForgeVoicechatPlugin
public final class EchoVoicePlugin implements VoicechatPlugin {

    @Override
    public String getPluginId() {
        return "brilevo";
    }

    @Override
    public void initialize(VoicechatApi api) {
        VoiceEvents.markPresent();
        BrilevoMod.LOGGER.info("Brilevo: Simple Voice Chat detected, voice brilevo enabled");
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        // Voice from an entity speaker → speech tied to that entity.
        registration.registerEvent(ClientReceiveSoundEvent.EntitySound.class, this::onEntitySound);
        // Voice from a fixed location → positional speech.
        registration.registerEvent(ClientReceiveSoundEvent.LocationalSound.class, this::onLocationalSound);
        // Our own microphone → speech with no speaker.
        registration.registerEvent(ClientSoundEvent.class, this::onOwnVoice);
    }

    private void onEntitySound(ClientReceiveSoundEvent.EntitySound e) {
        float loud = VoiceEvents.loudness(e.getRawAudio());
        // The cutoff applies to scaled loudness: 0.01 / 7 × 32768 ≈ 47, so frames whose RMS is
        // below about 47 sample units are dropped. The same cutoff is used in all three handlers.
        if (loud <= 0.01f) return; // near silence — skip
        // The position fields are zero and unused here, because the speaker id locates the sound.
        VoiceEvents.push(new VoiceEvents.Speech(e.getEntityId(), false, 0, 0, 0, loud, e.isWhispering()));
    }

    private void onLocationalSound(ClientReceiveSoundEvent.LocationalSound e) {
        float loud = VoiceEvents.loudness(e.getRawAudio());
        if (loud <= 0.01f) return;
        Position p = e.getPosition();
        // Locational sounds pass no whisper flag, so whisper is always false for them.
        VoiceEvents.push(new VoiceEvents.Speech(null, true, p.getX(), p.getY(), p.getZ(), loud, false));
    }

    private void onOwnVoice(ClientSoundEvent e) {
        float loud = VoiceEvents.loudness(e.getRawAudio());
        if (loud <= 0.01f) return;
        VoiceEvents.push(new VoiceEvents.Speech(null, false, 0, 0, 0, loud, e.isWhispering()));
    }
}
