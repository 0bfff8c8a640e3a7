package com.dalvalin.appdisablemanager.widget;

/**
 * The provider WidgetService redraws; all behavior comes from BaseWidgetProvider.
 */
public class WidgetSmall extends BaseWidgetProvider {

    public WidgetSmall() {
        super();
    }
}
