/*
 * Defines modal slide directions, each tied to a fixed integer code from 1 to 6, read back through
 * getValue.
 */
package com.welnodor.logincenter.model;

public enum ModalDirection {
    LEFT(1),//左滑 右滑
    RIGHT(2),
    TOP(3),//上滑 下滑
    BOTTOM(4),
    TOP_BOTTOM(5),//上下滑
    CENTER(6)
    ;
    /**
     * The initializer of 1 is always replaced by the constructor's argument.
     */
    private int value = 1;
    private ModalDirection(int value) {
        this.value = value;
    }
    public int getValue(){
        return value;
    }
}
