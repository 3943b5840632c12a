// Stand-in of Simple Voice Chat's plugin API (not available here): a position in the world.
package de.maxhenkel.voicechat.api;

public interface Position {

    double getX();

    double getY();

    double getZ();
}
