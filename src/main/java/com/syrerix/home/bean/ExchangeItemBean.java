/*
 * An exchange item with an id, name, duration, remark, required points, a project type and a type
 * string. The only constructor sets all seven fields, so there is no no-argument constructor. The
 * setters allow later changes, and toString prints every field.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class ExchangeItemBean implements Serializable {

    private String id;
    private String projectName;
    private String projectDuration;
    private String projectRemark;
    /**
     * requiredPoints and projectType are ints, while type is a String. None of these is derived
     * from another, and no check keeps points non-negative.
     */
    private int requiredPoints;
    private int projectType;
    private String type;

    /**
     * Stores each argument with no validation. Swapping an int argument with a String one fails to
     * compile, but swapping two String arguments silently assigns them to the wrong fields.
     */
    public ExchangeItemBean(String id, String projectName, String projectDuration, String projectRemark, int requiredPoints, int projectType, String type) {
        this.id=id;
        this.projectName = projectName;
        this.projectDuration = projectDuration;
        this.projectRemark = projectRemark;
        this.requiredPoints = requiredPoints;
        this.projectType = projectType;
        this.type=type;
    }

    public String getId() {
        return id;
    }

    public String getProjectDuration() {
        return projectDuration;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectRemark() {
        return projectRemark;
    }

    public int getProjectType() {
        return projectType;
    }

    public int getRequiredPoints() {
        return requiredPoints;
    }

    public String getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProjectDuration(String projectDuration) {
        this.projectDuration = projectDuration;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setProjectRemark(String projectRemark) {
        this.projectRemark = projectRemark;
    }

    public void setProjectType(int projectType) {
        this.projectType = projectType;
    }

    public void setRequiredPoints(int requiredPoints) {
        this.requiredPoints = requiredPoints;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Override
    public String toString() {
        // String fields print in single quotes and ints print bare. A null name prints as
        // projectName='null'; an id of 7 with 100 points prints id='7' and requiredPoints=100.
        return "ExchangeItemBean{" +
                "id='" + id + '\'' +
                ", projectName='" + projectName + '\'' +
                ", projectDuration='" + projectDuration + '\'' +
                ", projectRemark='" + projectRemark + '\'' +
                ", requiredPoints=" + requiredPoints +
                ", projectType=" + projectType +
                ", type='" + type + '\'' +
                '}';
    }
}
