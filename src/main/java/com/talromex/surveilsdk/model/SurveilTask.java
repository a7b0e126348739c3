/*
 * Describes a task with a scene id, task name, Integer task type and Integer threshold. It is
 * built either with the no-arg constructor and setters, or through the Builder from
 * newSurveilTask; unlike the two library classes, this builder covers every field. No value is
 * range-checked.
 */
package com.talromex.surveilsdk.model;

public class SurveilTask {
    private String sceneId;
    private String taskName;
    /**
     * Boxed Integer, so an unset type stays null rather than 0; unboxing a null getter result into
     * an int throws NullPointerException.
     */
    private Integer taskType;
    private Integer threshold;

    public SurveilTask() {
    }

    private SurveilTask(Builder builder) {
        sceneId = builder.sceneId;
        taskName = builder.taskName;
        taskType = builder.taskType;
        threshold = builder.threshold;
    }

    public static Builder newSurveilTask() {
        return new Builder();
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public Integer getTaskType() {
        return taskType;
    }

    public void setTaskType(Integer taskType) {
        this.taskType = taskType;
    }

    public Integer getThreshold() {
        return threshold;
    }

    public void setThreshold(Integer threshold) {
        this.threshold = threshold;
    }

    @Override
    public String toString() {
        // Prints taskName first, then sceneId, taskType and threshold; unset Integers print as
        // null.
        return "SurveilTask{" +
                "taskName='" + taskName + '\'' +
                ", sceneId='" + sceneId + '\'' +
                ", taskType=" + taskType +
                ", threshold=" + threshold +
                '}';
    }

    /**
     * Each setter returns this for chaining, and build copies all four values into a new
     * SurveilTask.
     */
    public static final class Builder {
        private String sceneId;
        private String taskName;
        private Integer taskType;
        private Integer threshold;

        private Builder() {
        }

        public SurveilTask build() {
            return new SurveilTask(this);
        }

        public Builder sceneId(String val) {
            sceneId = val;
            return this;
        }

        public Builder taskName(String val) {
            taskName = val;
            return this;
        }

        public Builder taskType(Integer val) {
            taskType = val;
            return this;
        }

        public Builder threshold(Integer val) {
            threshold = val;
            return this;
        }
    }
}
