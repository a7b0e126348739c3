/*
 * Holds one library entry whose feature is a single String, alongside a database id, picture,
 * extra info and database name. An object is filled either through setters after the no-arg
 * constructor, or through the Builder from newSurveilLibObject. None of the fields is checked, so
 * nulls pass through.
 */
package com.talromex.surveilsdk.model;

public class SurveilLibObject {
    private String dbId;

    private String objFeature;

    private String objPic;

    private String objExtendInfo;

    private String dbName;

    public SurveilLibObject() {
    }

    /**
     * Called only from Builder.build; it copies four builder values and leaves dbName null until
     * setDbName runs.
     */
    private SurveilLibObject(Builder builder) {
        dbId = builder.dbId;
        objFeature = builder.objFeature;
        objPic = builder.objPic;
        objExtendInfo = builder.objExtendInfo;
    }

    public static Builder newSurveilLibObject() {
        return new Builder();
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getObjFeature() {
        return objFeature;
    }

    public void setObjFeature(String objFeature) {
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

    @Override
    public String toString() {
        // dbName is left out of this text; each other field is quoted, so an unset dbId prints as
        // dbId='null'.
        return "SurveilLibObject{" +
                "dbId='" + dbId + '\'' +
                ", objFeature='" + objFeature + '\'' +
                ", objPic='" + objPic + '\'' +
                ", objExtendInfo='" + objExtendInfo + '\'' +
                '}';
    }

    /**
     * Setters return this so calls chain; for example,
     * newSurveilLibObject().dbId("a").objPic("p").build() yields an object whose objFeature and
     * objExtendInfo are null.
     */
    public static final class Builder {
        private String dbId;
        private String objFeature;
        private String objPic;
        private String objExtendInfo;

        private Builder() {
        }

        public SurveilLibObject build() {
            return new SurveilLibObject(this);
        }

        public Builder dbId(String val) {
            dbId = val;
            return this;
        }

        public Builder objFeature(String val) {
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
