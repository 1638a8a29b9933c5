package com.selnonia.generic.myaccountlibrary.restpojos;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Sorting of the history lists: an order is "DATE-", "TYPE-" or "STATUS-" followed by "INC" or
 * "DEC". Dates are "MM-dd-yyyy", optionally followed by a time.
 */
final class HistorySort {

    interface Fields<T> {
        String date(T item);

        String type(T item);

        String status(T item);
    }

    private HistorySort() {
    }

    static <T> void sort(List<T> list, String order, final Fields<T> fields) {
        if (list == null || order == null) return;
        Comparator<T> comparator;
        if (order.startsWith("DATE")) {
            comparator = new Comparator<T>() {
                @Override
                public int compare(T a, T b) {
                    return date(fields.date(a)).compareTo(date(fields.date(b)));
                }
            };
        } else {
            final boolean byType = order.startsWith("TYPE");
            comparator = new Comparator<T>() {
                @Override
                public int compare(T a, T b) {
                    return text(byType ? fields.type(a) : fields.status(a)).compareTo(text(byType ? fields.type(b) : fields.status(b)));
                }
            };
        }
        Collections.sort(list, order.endsWith("DEC") ? Collections.reverseOrder(comparator) : comparator);
    }

    private static Date date(String text) {
        try {
            return new SimpleDateFormat("MM-dd-yyyy", Locale.US).parse(text == null ? "" : text);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    private static String text(String text) {
        return text == null ? "" : text;
    }
}
