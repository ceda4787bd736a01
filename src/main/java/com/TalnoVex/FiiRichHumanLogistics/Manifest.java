/*
 * Holds the custom permission name as a string constant for code to reference.
 */
package com.TalnoVex.FiiRichHumanLogistics;

public final class Manifest {
  public static final class permission {
    public static final String FiiRichHumanLogistics="getui.permission.GetuiService.com.TalnoVex.FiiRichHumanLogistics";
  }
}
