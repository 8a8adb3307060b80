/*
 * Pairs a float value with a title; a null title keeps the empty default.
 */
package com.fenvotia.chart;

public class GraphPoint {
    public float number = 0f;
    public String pointTitle = "";
    public GraphPoint(float number, String pointTitle)
    {
        this.number = number;
        if (pointTitle != null)
        {
            this.pointTitle = pointTitle;
        }
    }
}
