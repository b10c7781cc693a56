/*
 * Stand-in for the device and the P2P relay server (not the real firmware or server): one path from
 * the device to an app, either an AP-mode TCP connection or a client session of the relay.
 */
package com.syrerix.standin.device;

import java.util.Map;

interface Link {
    /** A device message: AP mode wraps it as {code:502, content}, the relay as {code:301, target, content}. */
    void deviceMessage(Map<String, Object> content);

    /** A plain JSON text frame (cmd 0), as the SD-card replies go. */
    void message(Map<String, Object> msg);

    /** One whole media unit: cmd 1 a JPEG with its trailer, cmd 4 an A-law frame, cmd 10 a G-sensor sample. */
    void media(int cmd, byte[] data);

    /** One frame of data that is already cut to size (cmd 8 catalogue XML, cmd 7 playback bytes). */
    void data(int cmd, byte[] chunk);

    boolean isOpen();
}
