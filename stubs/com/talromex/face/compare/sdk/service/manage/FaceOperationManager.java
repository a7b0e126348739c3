/*
 * Stand-in for the face-compare engine (com.talromex.face.compare.sdk, a server, not rebuilt):
 * keeps face libraries in memory, one per "libraryId" and "algoType", each mapping face ids to
 * features. Creating an existing library, using a missing one, or logging out a face that is
 * not registered fails with the codes of ReturnCodeEnum.
 */
package com.talromex.face.compare.sdk.service.manage;

import com.talromex.face.compare.sdk.common.constant.ReturnCodeEnum;
import com.talromex.face.compare.sdk.common.constant.operation.FaceOperationEnum;
import com.talromex.face.compare.sdk.model.CollisionResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FaceOperationManager {

    private static final Map<String, Map<Long, String>> LIBRARIES = new ConcurrentHashMap<>();

    /**
     * "features" is a map of face id to feature; "ids" is one Long or ids joined by commas.
     */
    @SuppressWarnings("unchecked")
    public static CollisionResult runOperation(Map<String, Object> params, FaceOperationEnum operation) {
        String key = params.get("libraryId") + "/" + params.get("algoType");
        if (operation == FaceOperationEnum.FACEDB_CREATE) {
            return result(LIBRARIES.putIfAbsent(key, new ConcurrentHashMap<>()) == null
                    ? ReturnCodeEnum.SUCCESS : ReturnCodeEnum.LIBRARY_EXIST);
        }
        Map<Long, String> library = operation == FaceOperationEnum.FACEDB_DELETE
                ? LIBRARIES.remove(key) : LIBRARIES.get(key);
        if (library == null) {
            return result(ReturnCodeEnum.LIBRARY_NOT_EXIST);
        }
        if (operation == FaceOperationEnum.FACEDB_REGISTER) {
            library.putAll((Map<Long, String>) params.get("features"));
        } else if (operation == FaceOperationEnum.FACEDB_LOGOUT) {
            for (String id : String.valueOf(params.get("ids")).split(",")) {
                if (!id.isEmpty() && library.remove(Long.valueOf(id.trim())) == null) {
                    return result(ReturnCodeEnum.FACE_NOT_EXIST);
                }
            }
        }
        return result(ReturnCodeEnum.SUCCESS);
    }

    private static CollisionResult result(ReturnCodeEnum code) {
        return new CollisionResult(code.getCode());
    }
}
