/*
 * Holds one recognition result as thirteen public byte fields and renders them as a single
 * brace-wrapped line of name = value pairs.
 */
package com.velriren.mms;

import java.util.Locale;

public class AonRecogResult {
    public byte bboxType;
    public byte centerX;
    public byte centerY;
    public byte bboxConfidence;
    public byte angle;
    public byte angleConfidence;
    public byte age;
    public byte ageConfidence;
    public byte bboxWidth;
    public byte bboxHeight;
    public byte offsetX;
    public byte offsetY;
    public byte angleCorrect;

    public AonRecogResult() {
    }

    /**
     * To String method.
     * @return String of AonRecogResult
     */
    public String toString() {
        String format = new StringBuilder()
                .append("{.bboxType = %d, ")
                .append(".centerX = %d, ")
                .append(".centerY = %d, ")
                .append(".bboxConfidence = %d, ")
                .append(".angle = %d, ")
                .append(".angleConfidence = %d, ")
                .append(".age = %d, ")
                .append(".ageConfidence = %d, ")
                .append(".bboxWidth = %d, ")
                .append(".bboxHeight = %d, ")
                .append(".offsetX = %d, ")
                .append(".offsetY = %d, ")
                .append(".angleCorrect = %d}")
                .toString();
        // The arguments must stay in the same order as the thirteen %d placeholders. Each byte
        // prints as a signed decimal, so a stored 0xC8 shows as -56. Locale.ROOT keeps the output
        // the same whatever the device locale.
        String str = String.format(Locale.ROOT, format, bboxType, centerX, centerY, bboxConfidence,
                angle, angleConfidence, age, ageConfidence,
                bboxWidth, bboxHeight, offsetX, offsetY, angleCorrect);

        return str;
    }
}
