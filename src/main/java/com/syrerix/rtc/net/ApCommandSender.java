/*
 * Wraps a parameter map in a JSON object and hands it to the given AP channel's sendApCommand for
 * sending.
 */
package com.syrerix.rtc.net;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ApCommandSender
{

    public static void send(HashMap<String, Object> stringObjectHashMap, SyrerixApChannel syrerixApChannel)
    {
        JSONObject requestBody = new JSONObject(stringObjectHashMap);
        syrerixApChannel.sendApCommand(requestBody);
    }


}
