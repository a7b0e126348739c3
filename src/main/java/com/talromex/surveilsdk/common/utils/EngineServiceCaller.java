/*
 * Sends face-library commands to the face comparison engine through
 * FaceOperationManager.runOperation and turns a non-success result into a SurveilSdkException.
 * Each public method builds a request map keyed by "libraryId" plus the operation's own entries.
 * It runs that map with one FaceOperationEnum value and hands the returned CollisionResult to
 * assertEngineSuccess, so callers either return normally or get an ENGINE_PROCESS_ERROR.
 */
package com.talromex.surveilsdk.common.utils;

import com.talromex.face.compare.sdk.common.constant.ReturnCodeEnum;
import com.talromex.face.compare.sdk.common.constant.operation.FaceOperationEnum;
import com.talromex.face.compare.sdk.model.CollisionResult;
import com.talromex.face.compare.sdk.service.manage.FaceOperationManager;
import com.talromex.surveilsdk.SurveilSdkException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class EngineServiceCaller {


    /**
     * Read once when the class loads; assertEngineSuccess compares each engine result code against
     * it with plain int equality.
     */
    private static int FACE_COMP_SDK_SUCCESS_CODE = ReturnCodeEnum.SUCCESS.getCode();

    /**
     * 创建库
     *
     * @Title: createLib
     * @param dbId
     * @throws SurveilSdkException
     */
    public static void createLib(String dbId)
            throws SurveilSdkException {
        // The result is checked right after the call, so a failed create reaches the caller as an
        // exception, never as a return value.
        CollisionResult createResult = FaceOperationManager.runOperation(new HashMap<String, Object>() {
            {
                put("libraryId", dbId);
            }
        }, FaceOperationEnum.FACEDB_CREATE);
        assertEngineSuccess(createResult);
    }


    /**
     * 删除库
     *
     * @Title: delLib
     * @param dbId
     * @throws SurveilSdkException
     */
    public static void delLib(String dbId)
            throws SurveilSdkException {
        CollisionResult delResult = FaceOperationManager.runOperation(new HashMap<String, Object>() {
            {
                put("libraryId", dbId);
            }
        }, FaceOperationEnum.FACEDB_DELETE);
        assertEngineSuccess(delResult);
    }

    /**
     * 注册人脸
     *
     * @Title: registerFace
     * @param dbId
     * @param faceId
     * @param faceFeature
     * @throws SurveilSdkException
     */
    public static void registerFace(String dbId, long faceId, String faceFeature)
            throws SurveilSdkException {
        // The engine takes features as a map from face id to feature string, so a single
        // registration still wraps them in a one-entry map.
        Map<Long, String> faceMap = new HashMap<Long, String>() {
            {
                put(faceId, faceFeature);
            }
        };
        Map<String, Object> reqMap = new HashMap<String, Object>() {
            {
                put("libraryId", dbId);
                put("features", faceMap);
            }
        };
        CollisionResult registFace = FaceOperationManager.runOperation(reqMap, FaceOperationEnum.FACEDB_REGISTER);
        assertEngineSuccess(registFace);
    }

    /**
     * 删除人脸
     *
     * @Title: unregisterFace
     * @param dbId
     * @param faceIdList
     * @throws SurveilSdkException
     */
    public static void unregisterFace(String dbId, List<Long> faceIdList)
            throws SurveilSdkException {
        // The engine receives ids as one comma-separated string, e.g. the list [3, 7] becomes
        // "3,7".
        String ids = StringUtils.join(faceIdList, ",");
        Map<String, Object> reqMap = new HashMap<String, Object>() {
            {
                put("libraryId", dbId);
                put("ids", ids);
            }
        };
        CollisionResult delFaceResult = FaceOperationManager.runOperation(reqMap, FaceOperationEnum.FACEDB_LOGOUT);
        assertEngineSuccess(delFaceResult);
    }

    /**
     * 断言对引擎操作是否成功
     *
     * @Title: assertEngineSuccess
     * @param result
     * @throws SurveilSdkException
     */
    private static void assertEngineSuccess(CollisionResult result) {
        if (result.getCode() != FACE_COMP_SDK_SUCCESS_CODE) {
            // Fully qualified because the imported ReturnCodeEnum belongs to the face compare SDK,
            // while this one is the surveillance SDK's own code set; the message carries the
            // engine's code for diagnosis.
            throw new SurveilSdkException(com.talromex.surveilsdk.common.constant.ReturnCodeEnum.ENGINE_PROCESS_ERROR,
                    "引擎返回码表示操作失败，引擎返回码：" + result.getCode());
        }
    }

}
