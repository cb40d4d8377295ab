package com.belroto.partnerkukuli.models;

/**
 * One answer of the channel's poll: its label, whether the user chose it (status) and its share of
 * the votes in percent.
 */
public class SurveyItem {
public SurveyItem(String id,String label,boolean status,int percentage){
    this.id=id;
    this.label=label;
    this.status=status;
    this.percentage=percentage;
}

public String getId() {
    return id;
}

public String getLabel() {
    return label;
}

public boolean isStatus() {
    return status;
}

public int getPercentage() {
    return percentage;
}

String id;
String label;
boolean status;
int percentage;
}
