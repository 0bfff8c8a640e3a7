package com.dalvalin.appdisablemanager.widget;

/**
 * Provider for the small widget; all behavior comes from BaseWidgetProvider.
 */
public class WidgetSmall extends BaseWidgetProvider {

    public WidgetSmall() {
        super();
    }
}
