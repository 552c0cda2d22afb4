// Stand-in for the cocos2d-x Lua bridge: there is no Lua engine here. Each call of a Lua callback
// and each release is printed and kept in order in LOG, so a test or run can read what Lua got.
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    /** "call <id> <value>" and "release <id>", in the order they came. */
    public static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        return record("call " + luaFunctionId + " " + value);
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        return record("release " + luaFunctionId);
    }

    private static int record(String entry) {
        System.out.println("Lua " + entry);
        LOG.add(entry);
        return 0;
    }
}
