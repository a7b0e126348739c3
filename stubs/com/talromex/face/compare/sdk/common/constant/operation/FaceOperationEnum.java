/*
 * Stand-in for the face-compare engine SDK's operations (com.talromex.face.compare.sdk, not
 * served): the four this SDK runs.
 */
package com.talromex.face.compare.sdk.common.constant.operation;

public enum FaceOperationEnum {
    FACEDB_CREATE,
    FACEDB_DELETE,
    FACEDB_REGISTER,
    FACEDB_LOGOUT
}
