/*
 * Provider with no behavior of its own beyond BaseWidgetProvider's.
 */
package com.dalvalin.appdisablemanager.widget;

public class WidgetTwoLine extends BaseWidgetProvider {

    public WidgetTwoLine() {
        super();
    }
}
