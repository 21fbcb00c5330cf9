/*
 * Ad types with fixed numbers shared with the game; Parse maps a number back to its type and falls
 * back to Null, so 2 gives Video and 7 gives Null.
 */
package com.games.gp.sdks.ad.models;

// 广告类型，value 是与游戏约定的数值
public enum PushType {
    Null(0), AD(1), Video(2), Banner(3), Native(4);

    public final int value;

    PushType(int value) {
        this.value = value;
    }

    // 未知的数值为 Null
    public static PushType Parse(int value) {
        for (PushType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return Null;
    }
}
