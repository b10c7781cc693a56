/*
 * Holds a constant flag set to true in a static block, so checks written as !assertionsOff never
 * fire.
 */
package com.syrerix.rtc.net;

public abstract class AssertionFlags
{
    public static final boolean assertionsOff;

    static
    {
        assertionsOff = true;
    }
}
