/*
 * Holds process-wide state shared by the app's screens as public fields on the Application object,
 * which Data reaches by casting the application context. Live readings, 24 hourly values and the
 * day, week and month history arrays live here. A count for each history kind says how many
 * entries at the front of its arrays are valid. Callers read and write the fields directly; the
 * getters and setters cover only a few of them.
 */
package com.brivora.canvaspointdrawer;

import android.app.Application;

public class GlobalVariable extends Application {

    public int Width;
    public int Height;
    public int DrawHeight;
    public int DrawStartY;
    public int DrawSize;
    public int ChartMode;
    public int BTConnect;
    public int BTLink;
    public int Language;
    public int BTRetry;
    public int ReceByte;
    public int BTRece;
    public int[] BTData = new int[8000];
    public String BTmessage;
    public int bYear;
    public int bMonth;
    public int bDay;
    public int bHour;
    public int bMinute;
    public int bSecond;
    public int Min10Count;
    /**
     * Number of valid entries at the front of DayDate and DayWhr; WeekCount and MonthCount do the
     * same for their own arrays.
     */
    public int DayCount;
    public int WeekCount;
    public int MonthCount;
    public int d0;
    public int d1;
    public int d2;
    public int d3;
    public int d4;
    public int d5;
    public int d6;
    public int d7;
    public int d8;
    public int d9;
    public int d10;
    public int d11;
    public int d12;
    public int d13;
    public int d14;
    public int d15;
    public int BTSend;
    public String BTSendData;

    public String BTmacAddress;
    public String BTdevicename;

    public float Voltage;
    public float Amp;
    public float Watt;
    public float TodayWhr;
    /**
     * Thirty slots, of which Data saves, loads and clears only indexes 0 to 23.
     */
    public float[] HourWhr = new float[30];
    /**
     * The day arrays hold 1000 entries, and Data accepts a loaded day count only below 1000, so
     * every index stays in range.
     */
    public int[] DayDate = new int[1000];
    public int[] DayWhr = new int[1000];
    /**
     * The week arrays hold 500 entries, matching Data's rule that a loaded week count stays below
     * 500.
     */
    public int[] WeekDate = new int[500];
    public int[] WeekWhr = new int[500];
    /**
     * The month arrays hold 200 entries, matching Data's rule that a loaded month count stays
     * below 200.
     */
    public int[] MonthDate = new int[200];
    public int[] MonthWhr = new int[200];

    public int bKW1;
    public int bKW2;
    public int bKW3;
    public int bKW4;
    public float KW1;
    public float KW2;
    public float KW3;
    public float KW4;
    public float TKW1;
    public float TKW2;
    public float TKW3;
    public float TKW4;

    /**
     * Sets defaults when the process starts; fields not named here, such as Voltage and the
     * counts, start at Java's default of zero or null.
     */
    public GlobalVariable() {
        Language = 0; // default is English
        DrawSize = 2; // default is 2
        DrawStartY = 500;
        ChartMode = 0;
        BTConnect = 0;
        BTRetry = 0;
        BTLink = 0;
        ReceByte = 0;
        BTRece = 0;
        BTmessage = "";

        Amp = 0f;
        Watt = 0f;
        TodayWhr = 0f;
}

    /**
     * Plain accessors over public fields, so callers can skip them, as Data does.
     */
    public int getChartMode(){
        return ChartMode;
    }

    public void setChartMode(int c){
        this.ChartMode = c;
    }

    public int getBTConnect(){
        return BTConnect;
    }

    public void setBTConnect(int c){
        this.BTConnect = c;
    }

    public int getBTLink(){
        return BTLink;
    }

    public void setBTLink(int c){
        this.BTLink = c;
    }

    public float getVoltage(){
        return Voltage;
    }

    public void setVoltage(float v){
        this.Voltage = v;
    }

    public float getAmp(){
        return Amp;
    }

    public void setAmp(float a){
        this.Amp = a;
    }

    public float getWatt(){
        return Watt;
    }

    public void setWatt(float w){
        this.Watt = w;
    }

    public float getTodayWhr(){
        return TodayWhr;
    }

    public void setTodayWhr(float wh){
        this.TodayWhr = wh;
    }

}
