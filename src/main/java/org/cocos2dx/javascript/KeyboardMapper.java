/*
 * Remaps key codes for the Cocos GL view: getMappedKey looks codes up in a static table that init
 * fills from JSON, and returns 0 when mapping is off or the code is unmapped.
 */
package org.cocos2dx.javascript;

import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

public class KeyboardMapper implements Cocos2dxGLSurfaceView.KeyboardMapperCallback {
    @Override
    public int getMappedKey(int keyCode) {
        if (!isActive)
            return 0;

        Integer value = mapping.get(keyCode);
        return value == null ? 0 : value;
    }

    static boolean isActive = true;
    public static void setActive(boolean isAct) {
        isActive = isAct;
    }

    static HashMap<Integer, Integer> mapping = new HashMap<Integer, Integer>();

    /**
     * Keys must be decimal integer strings. init adds to the table without clearing it, and a bad
     * entry stops parsing but keeps the entries added before it.
     */
    static public void init(String map) {
        try  {
            JSONObject obj = new JSONObject(map);
            Iterator<String> keys = obj.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                mapping.put(Integer.parseInt(key), obj.getInt(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
