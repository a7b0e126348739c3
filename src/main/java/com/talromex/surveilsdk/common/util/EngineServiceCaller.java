/*
 * Wraps face-comparison SDK operations on a library: create and delete a library, and register or
 * remove one face. Each method sends one FaceOperationManager.runOperation request per algorithm
 * type. It checks each result code against the SDK's success code and throws through
 * ParamAssert.assertTrue on the first mismatch. Requests sent earlier in a loop are not undone
 * when a later one fails.
 */
package com.talromex.surveilsdk.common.util;

import com.talromex.face.compare.sdk.common.constant.ReturnCodeEnum;
import com.talromex.face.compare.sdk.common.constant.operation.FaceOperationEnum;
import com.talromex.face.compare.sdk.model.CollisionResult;
import com.talromex.face.compare.sdk.service.manage.FaceOperationManager;
import com.talromex.surveilsdk.SurveilSdkException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说明:
 *     封装引擎操作,不做对外通用接口处理
 *
 */
public class EngineServiceCaller {


    /**
     * Taken from the face-comparison SDK's own ReturnCodeEnum, not the surveil SDK's, so results
     * are compared with that SDK's success value.
     */
    private static int FACE_COMP_SDK_SUCCESS_CODE = ReturnCodeEnum.SUCCESS.getCode();


    /**
     * 建库
     * @param dbId
     * @param algoTypeList
     * @throws SurveilSdkException
     */
    public static void createLib(String dbId
            , List<Integer> algoTypeList) throws SurveilSdkException {
        // An empty algoTypeList sends no request and returns normally.
        for (Integer algoType : algoTypeList) {
            CollisionResult createResult = FaceOperationManager.runOperation(new HashMap<String, Object>() {{
                put("libraryId", dbId);
                put("algoType",algoType);
            }}, FaceOperationEnum.FACEDB_CREATE);
            // A failed check throws SurveilSdkException with PARAMETER_INLEGAL, and the message
            // carries the engine's code.
            ParamAssert.assertTrue(createResult.getCode() == FACE_COMP_SDK_SUCCESS_CODE,"建库处理异常，异常码：" + createResult.getCode());
        }
    }

    /**
     * 删库
     * @param dbId
     * @param algoTypeList
     */
    public static void delLib(String dbId,List<Integer> algoTypeList) throws SurveilSdkException{
        for (Integer algoType : algoTypeList) {
            CollisionResult delResult = FaceOperationManager.runOperation(new HashMap<String, Object>() {{
                put("libraryId", dbId);
                put("algoType", algoType);
            }}, FaceOperationEnum.FACEDB_DELETE);
            ParamAssert.assertTrue(delResult.getCode() == FACE_COMP_SDK_SUCCESS_CODE,"删库处理异常，异常码：" + delResult.getCode());
        }
    }

    /**
     * 注册人脸
     * @param dbId
     * @param faceId
     * @param faceFeatureInfos key = alogoType ,value = feature
     */
    public static void registerFace(String dbId,Long faceId
            ,Map<Integer,String> faceFeatureInfos) throws SurveilSdkException {
        // Each map entry becomes its own register request; for two algorithm types, two requests
        // go out, each with a one-entry features map of faceId to that type's feature.
        for (Map.Entry<Integer,String> faceFeature : faceFeatureInfos.entrySet()) {
            Integer algoType = faceFeature.getKey();
            String feature = faceFeature.getValue();

            Map<Long,String> faceMap = new HashMap<Long,String>(){{
                put(faceId,feature);
            }};

            Map<String,Object> reqMap = new HashMap<String,Object>() {{
                put("libraryId",dbId);
                put("features",faceMap);
                put("algoType",algoType);
            }};

            CollisionResult registFace = FaceOperationManager.
                    runOperation(reqMap, FaceOperationEnum.FACEDB_REGISTER);
            ParamAssert.assertTrue(registFace.getCode() == FACE_COMP_SDK_SUCCESS_CODE,"注册人脸处理异常，异常码：" + registFace.getCode());
        }
    }

    /**
     * 注销人脸
     * @param dbId
     * @param faceId
     * @param algoTypeList
     */
    public static void unregisterFace(String dbId,Long faceId
            ,List<Integer> algoTypeList) throws SurveilSdkException {
        for (Integer algoType : algoTypeList) {
            Map<String,Object> reqMap = new HashMap<String,Object>() {{
                put("libraryId", dbId);
                // ids holds the single faceId itself, not a collection.
                put("ids", faceId);
                put("algoType", algoType);
            }};

            CollisionResult delFaceResult = FaceOperationManager.
                    runOperation(reqMap, FaceOperationEnum.FACEDB_LOGOUT);

            // The first failing algorithm type stops the loop, so later types keep the face
            // registered.
            ParamAssert.assertTrue(delFaceResult.getCode() == FACE_COMP_SDK_SUCCESS_CODE,"注销人脸处理异常，异常码：" + delFaceResult.getCode());
        }
    }


}
