/*
 * An empty interface with no methods or constants.
 */
package com.syrerix.rtc.net;

public interface ProtocolMarker
{
}
