package com.belroto.partnerkukuli.models;

/**
 * The footer row of the poll: an info text.
 */
public class SurveyBottomItem {
public SurveyBottomItem(String text){
    this.text=text;
}

public String getText() {
    return text;
}

String text;
}
