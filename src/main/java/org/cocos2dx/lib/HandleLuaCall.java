/*
 * Callback contract with one method that takes a string tag and returns a string result.
 */
package org.cocos2dx.lib;

public interface HandleLuaCall {
    String handleLuaCall(String eventTag);
}
