/*
 * Holds one recognition result with float scores, box corners and a ten-slot landmark array, and
 * builds a readable single-line string from them.
 */
package com.velriren.mms;

public class AonRecogResultFloat {
    public static final int AON_DETECT_LANDMARK_SIZE = 10;
    public byte bboxType;
    public float score;
    public float angle;
    public float angle_confidence;
    public byte age;
    public float age_confidence;
    public float bbox_x1;
    public float bbox_y1;
    public float bbox_x2;
    public float bbox_y2;
    /**
     * toString reads this as five consecutive pairs, indexes 2i and 2i+1. The array is public and
     * can be replaced, but toString needs at least ten entries.
     */
    public float[] ldmark = new float[AON_DETECT_LANDMARK_SIZE];

    /**
     * To String method.
     * @return String of AonRecogResultFloat's java object.
     */
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("{");
        str.append(".bboxType = ");
        str.append(bboxType);
        str.append(", .score = ");
        str.append(score);
        str.append(", .angle = ");
        str.append(angle);
        str.append(", .angle_confidence = ");
        str.append(angle_confidence);
        str.append(", .age = ");
        str.append(age);
        str.append(", .age_confidence = ");
        str.append(age_confidence);
        str.append(", .bbox_x1 = ");
        str.append(bbox_x1);
        str.append(", .bbox_y1 = ");
        str.append(bbox_y1);
        str.append(", .bbox_x2 = ");
        str.append(bbox_x2);
        str.append(", .bbox_y2 = ");
        str.append(bbox_y2);
        str.append(", .landmark = ");
        // Five pairs cover indexes 0 to 9; for example, i = 4 reads ldmark[8] and ldmark[9]. An
        // array shorter than ten would throw ArrayIndexOutOfBoundsException in this loop.
        int LANDMARK_COUNT = 5;
        for (int i = 0; i < LANDMARK_COUNT; i++) {
            str.append("[");
            str.append(ldmark[i * 2]);
            str.append(",");
            str.append(ldmark[i * 2 + 1]);
            str.append("]");
        }
        str.append("}");

        return str.toString();
    }
}
