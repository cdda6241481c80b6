/*
 * Envelope for update-server replies. parser reads bizCode into result, msg into info, and data
 * into data. A data object becomes an instance of cls, an array becomes a list of cls, and
 * anything else becomes its string form.
 */
package com.jaldanex.game123.updates;

import com.jaldanex.game123.utils.ConstantBBException;
import com.jaldanex.game123.utils.Utils;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameKayaResponse implements Serializable {
    public int result;
    public String info;
    public Object data;

    public static GameKayaResponse parser(String jsonString, Class cls) {
        GameKayaResponse res = new BangbetResponse();
        try {
            JSONObject json = new JSONObject(jsonString);
            res.result = json.optInt("bizCode");
            res.info = json.optString("msg");
            Object obj = json.opt("data");
            if (obj instanceof JSONObject) {
                res.data = JSON.parseObject(obj.toString(), cls);
            } else if (obj instanceof JSONArray) {
                res.data =  JSON.parseArray(obj.toString(), cls);
            } else {
                res.data = json.optString("data");
            }
            return res;
        } catch (Exception ex) {
            // Malformed JSON or a failed conversion is logged and gives null, which CheckVersion
            // reports as API_INTERFACE_ERROR.
            Utils.printBBException(ex, ConstantBBException.CONSTANT_NUM_248);
            return null;
        }
    }

}
