/*
 * Widget provider that inherits every callback from BaseWidgetProvider unchanged.
 */
package com.dalvalin.appdisablemanager.widget;

public class WidgetSingleLine extends BaseWidgetProvider {

    public WidgetSingleLine() {
        super();
    }
}
