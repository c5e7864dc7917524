/*
 * Converts phone numbers between the stored "countryCode:localNumber" text, PhoneNumber objects
 * and the "+countryCodelocalNumber" dialling form. The get methods join the parts with or without
 * the colon, and displayPhoneNumber and getPhoneNum split the colon form back apart.
 */
package com.oblerel.utils;

import com.oblerel.data.tracker.PhoneNumber;

public class PhoneUtil {

    /**
     * For example, "44:7000" gives "+447000". Input that does not split into exactly two parts
     * returns "".
     */
    public static String displayPhoneNumber(String oriNum) {

        String disPhoneNum = "";
        String[] temp = oriNum.split(":");

        if (temp.length == 2) {
            disPhoneNum = "+" + temp[0] + temp[1];
        }

        return disPhoneNum;
    }

    // delete leading '0'
    public static String delUnnecessaryDigit(String pNum) {

        // Only one leading zero is removed, so "0012" becomes "012". Text without a leading zero,
        // including "", comes back unchanged.
        String phoneNum = "";
        if (pNum.indexOf("0") == 0)
            phoneNum = pNum.substring(1);
        else
            phoneNum = pNum;

        return phoneNum;
    }

    // conuntryCode+":"+localNum
    public static String getEntirePhoneNum(String conuntryCode, String localNum) {
        StringBuffer sb = new StringBuffer().append(conuntryCode).append(":").append(localNum);
        return sb.toString();
    }

    // conuntryCode+":"+localNum
    public static String getEntirePhoneNum(PhoneNumber phoneNum) {
        StringBuffer sb = new StringBuffer().append(phoneNum.countryCode).append(":").append(phoneNum.localNumber);
        return sb.toString();
    }

    public static PhoneNumber getPhoneNum(String phoneNum) {
        String[] arr = phoneNum.split(":");
        // There is no length check: input without a colon, or with nothing after it such as "44:",
        // throws ArrayIndexOutOfBoundsException, and with a value like "a:b:c" only "a" and "b"
        // are kept.
        return new PhoneNumber(arr[0], arr[1]);
    }

    // "+"+conuntryCode+localNum
    public static String getEntirePhoneNumber(PhoneNumber phoneNum) {
        StringBuffer sb = new StringBuffer().append("+").append(phoneNum.countryCode).append(phoneNum.localNumber);
        return sb.toString();
    }
}
