/*
 * Another provider that inherits all behavior from BaseWidgetProvider unchanged.
 */
package com.dalvalin.appdisablemanager.widget;

public class WidgetThreeLine extends BaseWidgetProvider {

    public WidgetThreeLine() {
        super();
    }
}
