/*
 * Holds one face-library entry: a database id, a feature map keyed by Integer, a picture string,
 * extra info and a database name. An instance comes either from the no-arg constructor plus
 * setters, or from the Builder returned by newSurveilFaceLibObject, whose build copies four of
 * those values into a new object. No field is validated, so any of them may be null.
 */
package com.talromex.surveilsdk.model;

import java.util.Map;

public class SurveilFaceLibObject {
    private String dbId;
    private Map<Integer, String> objFeature;
    private String objPic;
    private String objExtendInfo;
    private String dbName;


    /**
     * Lists dbId, objFeature, objPic and objExtendInfo; dbName is not part of this text, and a
     * null field prints as null.
     */
    @Override
    public String toString() {
        return "SurveilFaceLibObject{" +
                "dbId='" + dbId + '\'' +
                ", objFeature=" + objFeature +
                ", objPic='" + objPic + '\'' +
                ", objExtendInfo='" + objExtendInfo + '\'' +
                '}';
    }

    public SurveilFaceLibObject() {
    }

    /**
     * Only Builder.build calls this, and dbName is not among the copied values, so a built object
     * has a null dbName until setDbName is called.
     */
    private SurveilFaceLibObject(Builder builder) {
        dbId = builder.dbId;
        // The map reference is kept as given, so later changes to the caller's map show up in this
        // object.
        objFeature = builder.objFeature;
        objPic = builder.objPic;
        objExtendInfo = builder.objExtendInfo;
    }

    public static Builder newSurveilFaceLibObject() {
        return new Builder();
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public Map<Integer, String> getObjFeature() {
        return objFeature;
    }

    public void setObjFeature(Map<Integer, String> objFeature) {
        this.objFeature = objFeature;
    }

    public String getObjPic() {
        return objPic;
    }

    public void setObjPic(String objPic) {
        this.objPic = objPic;
    }

    public String getObjExtendInfo() {
        return objExtendInfo;
    }

    public void setObjExtendInfo(String objExtendInfo) {
        this.objExtendInfo = objExtendInfo;
    }

    public String getDbName() {
        return dbName;
    }

    public void setDbName(String dbName) {
        this.dbName = dbName;
    }


    /**
     * Each setter returns the same builder for chaining, and build may be called more than once,
     * each call making a new object from the current values.
     */
    public static final class Builder {
        private String dbId;
        private Map<Integer, String> objFeature;
        private String objPic;
        private String objExtendInfo;

        private Builder() {
        }

        public SurveilFaceLibObject build() {
            return new SurveilFaceLibObject(this);
        }

        public Builder dbId(String val) {
            dbId = val;
            return this;
        }

        public Builder objFeature(Map<Integer, String> val) {
            objFeature = val;
            return this;
        }

        public Builder objPic(String val) {
            objPic = val;
            return this;
        }

        public Builder objExtendInfo(String val) {
            objExtendInfo = val;
            return this;
        }
    }
}
