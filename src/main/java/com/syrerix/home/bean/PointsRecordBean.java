/*
 * Holds one points record: a title, a time kept as a String, a points amount, a points type and an
 * int project type. It declares no no-argument constructor, so every instance is built through one
 * of the two constructors with its values supplied.
 */
package com.syrerix.home.bean;

import java.io.Serializable;

public class PointsRecordBean implements Serializable {

    private String title;
    private String time;
    private int points;
    private String pointsType;
    private int projectType;

    /**
     * Leaves projectType at the int default 0; the five-argument constructor sets it as well.
     */
    public PointsRecordBean(String title, String time, int points, String pointsType) {
        this.title = title;
        this.time = time;
        this.points = points;
        this.pointsType = pointsType;
    }

    public PointsRecordBean(String title, String time, int points, String pointsType, int projectType) {
        this.title = title;
        this.time = time;
        this.points = points;
        this.pointsType = pointsType;
        this.projectType = projectType;
    }

    public int getPoints() {
        return points;
    }

    public String getPointsType() {
        return pointsType;
    }

    public int getProjectType() {
        return projectType;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setPointsType(String pointsType) {
        this.pointsType = pointsType;
    }

    public void setProjectType(int projectType) {
        this.projectType = projectType;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Renders title, time, points and pointsType; time is printed without the quotes placed around
     * the other strings.
     */
    @Override
    public String toString() {
        return "PointsRecord{" +
                "title='" + title + '\'' +
                ", time=" + time +
                ", points=" + points +
                ", pointsType='" + pointsType + '\'' +
                '}';
    }
}
