package com.zalrelor.closeappbusiness.other;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonMethods {

    // Today as "yyyy-MM-dd", the date part of a chat time.
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
