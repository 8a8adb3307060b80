/*
 * Parses one location row into public fields. The row's five fields are separated by "#|", and the
 * record is marked usable only when all three numbers parse.
 */
package com.fenvotia.boerlbs;

// 一条位置记录：time#|longitude#|latitude#|radius#|address
public class Local {
    public String timeText = "";
    public double x = 0;
    public double y = 0;
    public float radius = 0;
    public String address = "";
    private boolean enabled = false;

    public Local(String row) {
        // The -1 limit keeps trailing empty fields, so an empty address still counts as the fifth
        // field. A row with fewer fields keeps the defaults and stays disabled.
        String[] attrs = row.split("#\\|", -1);
        if (attrs.length < 5) {
            return;
        }
        try {
            timeText = attrs[0];
            x = Double.parseDouble(attrs[1]);
            y = Double.parseDouble(attrs[2]);
            radius = Float.parseFloat(attrs[3]);
            address = attrs[4];
            enabled = true;
        } catch (NumberFormatException e) {
            // Fields parsed before the failing number keep their values, but enabled stays false.
            MyLog.e("Local", row);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}
