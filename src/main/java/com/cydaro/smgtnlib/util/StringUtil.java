/*
 * Splits a string on spaces and rejoins the pieces with newlines.
 */
package com.cydaro.smgtnlib.util;

public class StringUtil {

    //解析名字
    public static String StringSplit(String names) {
        String result = "";
        String split = "";
        while (true) {
            // Trimming each remainder skips runs of spaces, e.g. " a  b " becomes "a\nb".
            String temp = names.trim();
            int index = temp.indexOf(" ");
            if (index < 0) {
                result = result + split + temp;
                break;
            }
            result = result + split + temp.substring(0, index);
            names = temp.substring(index + 1, temp.length());
            split = "\n";
        }
        return result;
    }

}
