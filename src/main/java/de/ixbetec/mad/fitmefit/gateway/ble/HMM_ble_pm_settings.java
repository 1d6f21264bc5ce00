/*
 * Holds the raw settings bytes for a pedometer device and lets callers flip single flags inside
 * them. The plain getters and setters replace a whole field. Each boolean setter sets or clears
 * one bit with a mask from IBLE_PM_Service and leaves every other bit of that byte as it was.
 * Instances are the argument of the service's setSettings1 and setSettings2 calls.
 */
package de.ixbetec.mad.fitmefit.gateway.ble;

public class HMM_ble_pm_settings {
    byte Settings;
    byte beepMode;
    short dailyTarget;
    byte hbInterval;
    byte specificSettings;
    byte stepLength;
    byte weight;

    public byte getWeight() {
        return weight;
    }

    public void setWeight(byte weight) {
        this.weight = weight;
    }

    public byte getStepLength() {
        return stepLength;
    }

    public void setStepLength(byte stepLength) {
        this.stepLength = stepLength;
    }

    public byte getSpecificSettings() {
        return specificSettings;
    }

    public void setSpecificSettings(byte specificSettings) {
        this.specificSettings = specificSettings;
    }


    public byte getSettings() {
        return Settings;
    }

    public void setSettings(byte settings) {
        this.Settings = settings;
    }

    public short getDailyTarget() {
        return dailyTarget;
    }

    public void setDailyTarget(short dailyTarget) {
        this.dailyTarget = dailyTarget;
    }

    public byte getBeepMode() {
        return beepMode;
    }

    public void setBeepMode(byte beepMode) {
        this.beepMode = beepMode;
    }

    public byte getHbInterval() {
        return hbInterval;
    }

    public void setHbInterval(byte hbInterval) {
        this.hbInterval = hbInterval;
    }

    /**
     * Sets bit 0 of specificSettings on true and clears it on false, so 0x02 becomes 0x03 and then
     * 0x02 again. The compound operators narrow the int result back to byte implicitly, so no cast
     * is needed.
     */
    public void setBeepEnable(boolean enable){
        if (enable){
            specificSettings |= IBLE_PM_Service.FIRST_BITMASK;
        }else{
            specificSettings &= ~IBLE_PM_Service.FIRST_BITMASK;
        }
    }

    /**
     * The polarity is inverted: lb true clears bit 1 and false sets it. Starting from 0x01,
     * setUnit(false) gives 0x03 and setUnit(true) gives 0x01 again.
     */
    public void setUnit(boolean lb){
        if (lb){
            specificSettings &= ~IBLE_PM_Service.SECOND_BITMASK;
        }else{
            specificSettings |= IBLE_PM_Service.SECOND_BITMASK;
        }
    }
    /**
     * This is also inverted: amPm true clears bit 0 of Settings and false sets it.
     */
    public void setTimeformat(boolean amPm){
        if (amPm){
            Settings &= ~IBLE_PM_Service.FIRST_BITMASK;
        }else{
            Settings |= IBLE_PM_Service.FIRST_BITMASK;
        }
    }

    public void setDatD(boolean enable){
        if (enable){
            Settings |= IBLE_PM_Service.SECOND_BITMASK;
        }else{
            Settings &= ~IBLE_PM_Service.SECOND_BITMASK;
        }
    }

    public void setHeartbeat(boolean enable){
        if (enable){
            Settings |= IBLE_PM_Service.THIRD_BITMASK;
        }else{
            Settings &= ~IBLE_PM_Service.THIRD_BITMASK;
        }
    }

    /**
     * This changes beepMode, not Settings, and toggles bit 6 (0x40).
     */
    public void setMoveLED(boolean enable){
        if (enable){
            beepMode  |= IBLE_PM_Service.SEVENTH_BITMASK;
        }else{
            beepMode  &= ~IBLE_PM_Service.SEVENTH_BITMASK;
        }
    }
}
