// Stand-in of Simple Voice Chat's plugin API (not available here): the API handed to a plugin.
package de.maxhenkel.voicechat.api;

public interface VoicechatApi {
}
