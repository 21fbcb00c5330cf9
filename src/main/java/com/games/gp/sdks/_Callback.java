/*
 * Single-method callback that hands back a string result; product detail queries use it.
 */
package com.games.gp.sdks;

public interface _Callback {
    void OnResult(String result);
}
