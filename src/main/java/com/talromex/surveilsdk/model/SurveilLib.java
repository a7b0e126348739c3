/*
 * Mutable bean for one library that SurveilLibManager.addLib reads. The tests show that addLib
 * also writes the generated dbId back into the same object. Every field is boxed and starts null.
 * addLib rejects a null type or capacity, so callers must set both. toString prints every field
 * and is what the example's output shows.
 */
package com.talromex.surveilsdk.model;

/**
 * One surveillance library: its ID, name, type, the number of objects it may hold and its alarm
 * threshold.
 */
public class SurveilLib {
    /**
     * A null or empty dbId makes addLib generate one. An ID that already has a library is rejected
     * with PARAMETER_INLEGAL.
     */
    private String dbId;
    private String name;
    private Integer type;
    private Integer capacity;
    private Integer threshold;

    public SurveilLib() {
    }

    public String getDbId() {
        return dbId;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getCapacity() {
        return capacity;
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    public Integer getThreshold() {
        return threshold;
    }

    public void setThreshold(Integer threshold) {
        this.threshold = threshold;
    }

    @Override
    public String toString() {
        return "SurveilLib{" +
                "dbId='" + dbId + '\'' +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", capacity=" + capacity +
                ", threshold=" + threshold +
                '}';
    }
}
