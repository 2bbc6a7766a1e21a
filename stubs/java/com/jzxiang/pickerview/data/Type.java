// Stand-in for jzxiang TimePickerDialog (not served by any registry): which fields are picked.
package com.jzxiang.pickerview.data;

public enum Type {
    YEAR_MONTH_DAY
}
