/*
 * Orders AppEntry objects by label, ignoring case.
 */
package com.dalvalin.appdisablemanager.launcher;

import java.util.Comparator;

public  class LabelComparator implements  Comparator {
public int compareLabels(AppEntry app1,AppEntry app2)
{int result;
  // A null label sorts before any non-null label; when app2's label is null the result is 1.
  if (app2.label == null) {
    result = 1;
  }
  else if (app1.label == null) {
    result =-1;}
  else{
    
      result = app1.label.compareToIgnoreCase(app2.label);
    
  }
    return result;
}

  @Override
  public int compare(Object a1, Object a2) {

    return compareLabels( (AppEntry)a1, ( AppEntry)a2);
  }
}
