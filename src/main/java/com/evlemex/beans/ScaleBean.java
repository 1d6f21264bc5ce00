/*
 * Holds one body-composition measurement as a row that ORMLite maps to a database table, with
 * every annotated field becoming a column. Apart from the owner id, the generated key and the
 * timestamp, every value is kept as a String, so nothing here parses, checks or converts numbers.
 * Callers fill the object through its setters before handing it to an ORMLite DAO, and read it
 * back through the getters after a query. No method depends on another or on call order, and the
 * object keeps no state beyond its columns.
 */
package com.evlemex.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * No tableName is given, so ORMLite builds the table name from the class name; renaming the class
 * changes which table it reads and writes. ORMLite also builds instances by reflection through the
 * implicit no-argument constructor, so adding a constructor with parameters needs an explicit
 * empty one beside it.
 */
@DatabaseTable
public class ScaleBean implements Comparable<ScaleBean> {

    // fields
    @DatabaseField(unique = true)
    private int userId;
    /**
     * The database assigns this key when a row is created, and ORMLite writes it back into the
     * field afterwards; code that needs the key of a new row has to read it after the create call,
     * not before.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * The unique flag makes the database reject a second row with the same timestamp value, so two
     * measurements saved with an identical long value cannot both be stored. It is a plain long
     * column, and nothing in this class fills or checks it.
     */
    @DatabaseField(unique = true)
    private long datetimestamp;

    /**
     * Measurement columns start here, and each one is a String rather than a number. A value such
     * as "172.5" is stored exactly as given, and an empty or non-numeric text is accepted just as
     * readily, because the class performs no parsing or validation.
     */
    @DatabaseField
    private String height;
    @DatabaseField
    private String weight;
    @DatabaseField
    private String waistline;
    @DatabaseField
    private String hipline;
    /**
     * From here on most measurement columns are followed by a matching column with the same stem
     * plus "assess". The two are independent strings, so setting one never updates the other, and
     * callers must keep each pair consistent themselves.
     */
    @DatabaseField
    private String weightassess;
    @DatabaseField
    private String bmi;
    @DatabaseField
    private String bmiassess;
    @DatabaseField
    private String fat;
    @DatabaseField
    private String fatassess;
    @DatabaseField
    private String fatpcnt;
    @DatabaseField
    private String fatpcntassess;
    @DatabaseField
    private String water;
    @DatabaseField
    private String waterassess;
    @DatabaseField
    private String waterpcnt;
    @DatabaseField
    private String waterpcntassess;
    @DatabaseField
    private String muscle;
    @DatabaseField
    private String muscleassess;
    @DatabaseField
    private String musclepcnt;
    @DatabaseField
    private String musclepcntassess;
    @DatabaseField
    private String protein;
    @DatabaseField
    private String proteinassess;
    @DatabaseField
    private String inorganicsalts;
    @DatabaseField
    private String inorganicsaltsassess;
    @DatabaseField
    private String bone;
    @DatabaseField
    private String boneassess;
    @DatabaseField
    private String ffm;
    @DatabaseField
    private String ffmassess;
    /**
     * This pair follows the same measurement-and-assess pattern, but nothing in the class says
     * whether these columns hold numbers or text; both are stored exactly as set.
     */
    @DatabaseField
    private String bodytype;
    @DatabaseField
    private String bodytypeassess;
    @DatabaseField
    private String whrf;
    @DatabaseField
    private String whrfassess;
    @DatabaseField
    private String vfa;
    @DatabaseField
    private String vfaassess;
    @DatabaseField
    private String bmr;
    @DatabaseField
    private String bmrassess;
    @DatabaseField
    private String bodyage;
    @DatabaseField
    private String bodyageassess;
    /**
     * Unlike the earlier columns, this one and the next stand alone with no paired measurement
     * column.
     */
    @DatabaseField
    private String comprehensiveassess;
    @DatabaseField
    private String chronicdiseaserisk;
    /**
     * These four columns hold stand-alone values next to the measured ones; as with every other
     * String column, a value left unset stays null in the row.
     */
    @DatabaseField
    private String idealweight;
    @DatabaseField
    private String weighttarget;
    @DatabaseField
    private String fattarget;
    @DatabaseField
    private String muscletarget;
    /**
     * The rest of the columns come in min/max pairs with matching stems. Since they are Strings,
     * comparing a reading against its range by String.compareTo is lexical and gives wrong answers
     * for numbers: "9".compareTo("10") is positive, so 9 would sort above 10. Parse both sides to
     * numbers before any range check.
     */
    @DatabaseField
    private String minnormalwater;
    @DatabaseField
    private String maxnormalwater;
    @DatabaseField
    private String minnormalwaterrate;
    @DatabaseField
    private String maxnormalwaterrate;
    @DatabaseField
    private String minnormalprotein;
    @DatabaseField
    private String maxnormalprotein;
    @DatabaseField
    private String minnormalsalt;
    @DatabaseField
    private String maxnormalsalt;
    @DatabaseField
    private String minnormalfat;
    @DatabaseField
    private String maxnormalfat;
    @DatabaseField
    private String minnormallbm;
    @DatabaseField
    private String maxnormallbm;
    @DatabaseField
    private String minnormalweight;
    @DatabaseField
    private String maxnormalweight;
    @DatabaseField
    private String minnormalmuscle;
    @DatabaseField
    private String maxnormalmuscle;
    @DatabaseField
    private String minnormalbone;
    @DatabaseField
    private String maxnormalbone;
    @DatabaseField
    private String minnormalbmi;
    @DatabaseField
    private String maxnormalbmi;
    @DatabaseField
    private String minnormalfatrate;
    @DatabaseField
    private String maxnormalfatrate;
    @DatabaseField
    private String minnormalwhr;
    @DatabaseField
    private String maxnormalwhr;
    @DatabaseField
    private String minnormalvfa;
    @DatabaseField
    private String maxnormalvfa;
    @DatabaseField
    private String minnormalbmr;
    @DatabaseField
    private String maxnormalbmr;
    @DatabaseField
    private String minnormalmusclerate;
    @DatabaseField
    private String maxnormalmusclerate;
    @DatabaseField
    private String minnormalbodyage;
    /**
     * ORMLite takes each column name from its field name, so renaming or removing any annotated
     * field here changes the expected schema, and an existing table built from the old names will
     * no longer match.
     */
    @DatabaseField
    private String maxnormalbodyage;


    // getters/setters
    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public int getId() { return id; }
    /**
     * Changing the key after a row has been saved makes later update or delete calls through a DAO
     * target whichever row has the new id, not the row this object was loaded from.
     */
    public void setId(int id) { this.id = id; }
    /**
     * The accessor is spelled getDateTimestamp while the field is datetimestamp. ORMLite reads and
     * writes the fields directly by default, so this naming difference does not change the column
     * name.
     */
    public long getDateTimestamp() { return datetimestamp; }
    public void setDateTimestamp(long datetimestamp) { this.datetimestamp = datetimestamp; }

    /**
     * The remaining accessors pass the stored String in and out without trimming, parsing or null
     * checks, so a value read back is exactly the one that was set or loaded.
     */
    public String getHeight() { return height; }
    public void setHeight(String height) { this.height = height; }
    public String getWeight() { return weight; }
    public void setWeight(String weight) { this.weight = weight; }
    public String getWaistline() { return waistline; }
    public void setWaistline(String waistline) { this.waistline = waistline; }
    public String getHipline() { return hipline; }
    public void setHipline(String hipline) { this.hipline = hipline; }
    /**
     * Each assess getter returns only its own column and never derives a value from the matching
     * measurement.
     */
    public String getWeightassess() { return weightassess; }
    public void setWeightassess(String weightassess) { this.weightassess = weightassess; }
    public String getBmi() { return bmi; }
    public void setBmi(String bmi) { this.bmi = bmi; }
    public String getBmiassess() { return bmiassess; }
    public void setBmiassess(String bmiassess) { this.bmiassess = bmiassess; }
    public String getFat() { return fat; }
    public void setFat(String fat) { this.fat = fat; }
    public String getFatassess() { return fatassess; }
    public void setFatassess(String fatassess) { this.fatassess = fatassess; }
    public String getFatpcnt() { return fatpcnt; }
    public void setFatpcnt(String fatpcnt) { this.fatpcnt = fatpcnt; }
    public String getFatpcntassess() { return fatpcntassess; }
    public void setFatpcntassess(String fatpcntassess) { this.fatpcntassess = fatpcntassess; }
    public String getWater() { return water; }
    public void setWater(String water) { this.water = water; }
    public String getWaterassess() { return waterassess; }
    public void setWaterassess(String waterassess) { this.waterassess = waterassess; }
    public String getWaterpcnt() { return waterpcnt; }
    public void setWaterpcnt(String waterpcnt) { this.waterpcnt = waterpcnt; }
    public String getWaterpcntassess() { return waterpcntassess; }
    public void setWaterpcntassess(String waterpcntassess) { this.waterpcntassess = waterpcntassess; }
    public String getMuscle() { return muscle; }
    public void setMuscle(String muscle) { this.muscle = muscle; }
    public String getMuscleassess() { return muscleassess; }
    public void setMuscleassess(String muscleassess) { this.muscleassess = muscleassess; }
    public String getMusclepcnt() { return musclepcnt; }
    public void setMusclepcnt(String musclepcnt) { this.musclepcnt = musclepcnt; }
    public String getMusclepcntassess() { return musclepcntassess; }
    public void setMusclepcntassess(String musclepcntassess) { this.musclepcntassess = musclepcntassess; }
    public String getProtein() { return protein; }
    public void setProtein(String protein) { this.protein = protein; }
    public String getProteinassess() { return proteinassess; }
    public void setProteinassess(String proteinassess) { this.proteinassess = proteinassess; }
    public String getInorganicsalts() { return inorganicsalts; }
    public void setInorganicsalts(String inorganicsalts) { this.inorganicsalts = inorganicsalts; }
    public String getInorganicsaltsassess() { return inorganicsaltsassess; }
    public void setInorganicsaltsassess(String inorganicsaltsassess) { this.inorganicsaltsassess = inorganicsaltsassess; }
    public String getBone() { return bone; }
    public void setBone(String bone) { this.bone = bone; }
    public String getBoneassess() { return boneassess; }
    public void setBoneassess(String boneassess) { this.boneassess = boneassess; }
    public String getFfm() { return ffm; }
    public void setFfm(String ffm) { this.ffm = ffm; }
    public String getFfmassess() { return ffmassess; }
    public void setFfmassess(String ffmassess) { this.ffmassess = ffmassess; }
    public String getBodytype() { return bodytype; }
    public void setBodytype(String bodytype) { this.bodytype = bodytype; }
    public String getBodytypeassess() { return bodytypeassess; }
    public void setBodytypeassess(String bodytypeassess) { this.bodytypeassess = bodytypeassess; }
    public String getWhrf() { return whrf; }
    public void setWhrf(String whrf) { this.whrf = whrf; }
    public String getWhrfassess() { return whrfassess; }
    public void setWhrfassess(String whrfassess) { this.whrfassess = whrfassess; }
    public String getVfa() { return vfa; }
    public void setVfa(String vfa) { this.vfa = vfa; }
    public String getVfaassess() { return vfaassess; }
    public void setVfaassess(String vfaassess) { this.vfaassess = vfaassess; }
    public String getBmr() { return bmr; }
    public void setBmr(String bmr) { this.bmr = bmr; }
    public String getBmrassess() { return bmrassess; }
    public void setBmrassess(String bmrassess) { this.bmrassess = bmrassess; }
    public String getBodyage() { return bodyage; }
    public void setBodyage(String bodyage) { this.bodyage = bodyage; }
    public String getBodyageassess() { return bodyageassess; }
    public void setBodyageassess(String bodyageassess) { this.bodyageassess = bodyageassess; }
    /**
     * This overall assess value is set independently as well; the class never builds it from the
     * individual assess fields.
     */
    public String getComprehensiveassess() { return comprehensiveassess; }
    public void setComprehensiveassess(String comprehensiveassess) { this.comprehensiveassess = comprehensiveassess; }
    public String getChronicdiseaserisk() { return chronicdiseaserisk; }
    public void setChronicdiseaserisk(String chronicdiseaserisk) { this.chronicdiseaserisk = chronicdiseaserisk; }
    public String getIdealweight() { return idealweight; }
    public void setIdealweight(String idealweight) { this.idealweight = idealweight; }
    public String getWeighttarget() { return weighttarget; }
    public void setWeighttarget(String weighttarget) { this.weighttarget = weighttarget; }
    public String getFattarget() { return fattarget; }
    public void setFattarget(String fattarget) { this.fattarget = fattarget; }
    public String getMuscletarget() { return muscletarget; }
    public void setMuscletarget(String muscletarget) { this.muscletarget = muscletarget; }
    /**
     * Min/max range values arrive as separate strings, and nothing here checks that min is below
     * max. A row with min "60" and max "50" is stored as given.
     */
    public String getMinnormalwater() { return minnormalwater; }
    public void setMinnormalwater(String minnormalwater) { this.minnormalwater = minnormalwater; }
    public String getMaxnormalwater() { return maxnormalwater; }
    public void setMaxnormalwater(String maxnormalwater) { this.maxnormalwater = maxnormalwater; }
    public String getMinnormalwaterrate() { return minnormalwaterrate; }
    public void setMinnormalwaterrate(String minnormalwaterrate) { this.minnormalwaterrate = minnormalwaterrate; }
    public String getMaxnormalwaterrate() { return maxnormalwaterrate; }
    public void setMaxnormalwaterrate(String maxnormalwaterrate) { this.maxnormalwaterrate = maxnormalwaterrate; }
    public String getMinnormalprotein() { return minnormalprotein; }
    public void setMinnormalprotein(String minnormalprotein) { this.minnormalprotein = minnormalprotein; }
    public String getMaxnormalprotein() { return maxnormalprotein; }
    public void setMaxnormalprotein(String maxnormalprotein) { this.maxnormalprotein = maxnormalprotein; }
    public String getMinnormalsalt() { return minnormalsalt; }
    public void setMinnormalsalt(String minnormalsalt) { this.minnormalsalt = minnormalsalt; }
    public String getMaxnormalsalt() { return maxnormalsalt; }
    public void setMaxnormalsalt(String maxnormalsalt) { this.maxnormalsalt = maxnormalsalt; }
    public String getMinnormalfat() { return minnormalfat; }
    public void setMinnormalfat(String minnormalfat) { this.minnormalfat = minnormalfat; }
    public String getMaxnormalfat() { return maxnormalfat; }
    public void setMaxnormalfat(String maxnormalfat) { this.maxnormalfat = maxnormalfat; }
    public String getMinnormallbm() { return minnormallbm; }
    public void setMinnormallbm(String minnormallbm) { this.minnormallbm = minnormallbm; }
    public String getMaxnormallbm() { return maxnormallbm; }
    public void setMaxnormallbm(String maxnormallbm) { this.maxnormallbm = maxnormallbm; }
    public String getMinnormalweight() { return minnormalweight; }
    public void setMinnormalweight(String minnormalweight) { this.minnormalweight = minnormalweight; }
    public String getMaxnormalweight() { return maxnormalweight; }
    public void setMaxnormalweight(String maxnormalweight) { this.maxnormalweight = maxnormalweight; }
    public String getMinnormalmuscle() { return minnormalmuscle; }
    public void setMinnormalmuscle(String minnormalmuscle) { this.minnormalmuscle = minnormalmuscle; }
    public String getMaxnormalmuscle() { return maxnormalmuscle; }
    public void setMaxnormalmuscle(String maxnormalmuscle) { this.maxnormalmuscle = maxnormalmuscle; }
    public String getMinnormalbone() { return minnormalbone; }
    public void setMinnormalbone(String minnormalbone) { this.minnormalbone = minnormalbone; }
    public String getMaxnormalbone() { return maxnormalbone; }
    public void setMaxnormalbone(String maxnormalbone) { this.maxnormalbone = maxnormalbone; }
    /**
     * The range pair for bmi is also independent of the bmi and bmiassess columns; setting a new
     * range does not re-grade the existing assess value.
     */
    public String getMinnormalbmi() { return minnormalbmi; }
    public void setMinnormalbmi(String minnormalbmi) { this.minnormalbmi = minnormalbmi; }
    public String getMaxnormalbmi() { return maxnormalbmi; }
    public void setMaxnormalbmi(String maxnormalbmi) { this.maxnormalbmi = maxnormalbmi; }
    public String getMinnormalfatrate() { return minnormalfatrate; }
    public void setMinnormalfatrate(String minnormalfatrate) { this.minnormalfatrate = minnormalfatrate; }
    public String getMaxnormalfatrate() { return maxnormalfatrate; }
    public void setMaxnormalfatrate(String maxnormalfatrate) { this.maxnormalfatrate = maxnormalfatrate; }
    public String getMinnormalwhr() { return minnormalwhr; }
    public void setMinnormalwhr(String minnormalwhr) { this.minnormalwhr = minnormalwhr; }
    public String getMaxnormalwhr() { return maxnormalwhr; }
    public void setMaxnormalwhr(String maxnormalwhr) { this.maxnormalwhr = maxnormalwhr; }
    public String getMinnormalvfa() { return minnormalvfa; }
    public void setMinnormalvfa(String minnormalvfa) { this.minnormalvfa = minnormalvfa; }
    public String getMaxnormalvfa() { return maxnormalvfa; }
    public void setMaxnormalvfa(String maxnormalvfa) { this.maxnormalvfa = maxnormalvfa; }
    public String getMinnormalbmr() { return minnormalbmr; }
    public void setMinnormalbmr(String minnormalbmr) { this.minnormalbmr = minnormalbmr; }
    public String getMaxnormalbmr() { return maxnormalbmr; }
    public void setMaxnormalbmr(String maxnormalbmr) { this.maxnormalbmr = maxnormalbmr; }
    public String getMinnormalmusclerate() { return minnormalmusclerate; }
    public void setMinnormalmusclerate(String minnormalmusclerate) { this.minnormalmusclerate = minnormalmusclerate; }
    public String getMaxnormalmusclerate() { return maxnormalmusclerate; }
    public void setMaxnormalmusclerate(String maxnormalmusclerate) { this.maxnormalmusclerate = maxnormalmusclerate; }
    /**
     * The final min/max pair follows the same rules as the others: independent strings with no
     * ordering check.
     */
    public String getMinnormalbodyage() { return minnormalbodyage; }
    public void setMinnormalbodyage(String minnormalbodyage) { this.minnormalbodyage = minnormalbodyage; }
    public String getMaxnormalbodyage() { return maxnormalbodyage; }
    public void setMaxnormalbodyage(String maxnormalbodyage) { this.maxnormalbodyage = maxnormalbodyage; }

    /**
     * The text includes only the weight, the owner id and the timestamp; every other column is
     * left out.
     */
    @Override
    public String toString() {
        // String concatenation prints a null weight as "null" instead of throwing. For example,
        // weight "60.5", userId 7 and datetimestamp 1000 give
        // "weight:60.5-userId:7-timestamp:1000".
        return "weight:" + weight + "-userId:" + userId + "-timestamp:" + datetimestamp;
    }

    @Override
    public int compareTo(ScaleBean scaleBean) {
        return 0;
    }
}
