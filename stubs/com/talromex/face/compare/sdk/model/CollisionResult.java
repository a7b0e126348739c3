/*
 * Stand-in for the face-compare engine SDK's operation result (com.talromex.face.compare.sdk,
 * not served): the return code alone.
 */
package com.talromex.face.compare.sdk.model;

public class CollisionResult {

    private final int code;

    public CollisionResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
