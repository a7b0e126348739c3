/*
 * Stand-in for the face-compare engine SDK's return codes (com.talromex.face.compare.sdk, not
 * served): the engine's success code and the failures its in-memory stand-in reports.
 */
package com.talromex.face.compare.sdk.common.constant;

public enum ReturnCodeEnum {

    SUCCESS(0),
    LIBRARY_EXIST(2001),
    LIBRARY_NOT_EXIST(2002),
    FACE_NOT_EXIST(2003);

    private final int code;

    ReturnCodeEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
