package com.oplus.engineercamera.utils.autofocus.af;

/**
 * DAC positions and step sizes for getOptimalFocusDac. The defaults run inf 100 < init 220 < mid
 * 450 < macro 923.
 */
public class ModuleDac {
    public int mInitDac = 220;    //module init(inf/mac) DAC
    public int mMacroDac = 923;   //macro DAC
    public int mInfDac = 100;     //inf DAC
    public int mMidDac = 450;    //mid DAC
    public int mMacroExtend = 100; //Macro offset for OOF macro
    /**
     * Negative by default, while mMacroExtend is positive.
     */
    public int mInfExtend = -100;  //Inf offset for OOF inf
    public int mMacroStep = 30;    //from mac to move 30 step for DCM_FoverDAC

    //lens direction and gravity 额外电流补偿量
    public int mInfDirection = 1;      //inf direction label
    public int mInfDacGravityComp = 0; //inf direction gravity probability for position sensor
    /**
     * Has the opposite sign to mInfDirection (1), so the pair marks the two lens directions.
     */
    public int mMacroDirection = -1;    //macro direction label
    public int mMacroDacGravityComp = 0; //macro direction gravity probability for position sensor

    //lens DAC step size
    public int mFullSweepStep = 10;
    public int mInfStep = 10; //step for progressing DAC step when locating the inf boundary
    public int mMacroLargeStep = 50; //find macro
    public int mMacrosmallStep = 10; //same as mFullSweepStep
    public int mInfLargeStep = 30; //find inf
    public int mInfSmallStep = 6; //find inf
    public int mAfMethod = 1;

    public float mFvDecreaseRatio = 1.00f;

    /**
     * Lists every field, so a newly added field must be added here too or logs will show an
     * incomplete spec.
     */
    @Override
    public String toString() {
        return "ModuleDac{" +
                "mInitDac=" + mInitDac +
                ", mMacroDac=" + mMacroDac +
                ", mInfDac=" + mInfDac +
                ", mMidDac=" + mMidDac +
                ", mMacroExtend=" + mMacroExtend +
                ", mInfExtend=" + mInfExtend +
                ", mMacroStep=" + mMacroStep +
                ", mInfDirection=" + mInfDirection +
                ", mInfDacGravityComp=" + mInfDacGravityComp +
                ", mMacroDirection=" + mMacroDirection +
                ", mMacroDacGravityComp=" + mMacroDacGravityComp +
                ", mFullSweepStep=" + mFullSweepStep +
                ", mInfStep=" + mInfStep +
                ", mMacroLargeStep=" + mMacroLargeStep +
                ", mMacrosmallStep=" + mMacrosmallStep +
                ", mInfLargeStep=" + mInfLargeStep +
                ", mInfSmallStep=" + mInfSmallStep +
                ", mAfMethod=" + mAfMethod +
                ", mFvDecreaseRatio=" + mFvDecreaseRatio +
                '}';
    }
}
