package com.welnodor.logincenter.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class PhoneUtil {

    /**
     * 香港正确的手机号的规则为：
     * 由8位数字组成
     * 以4,5,6,7,8,9开头
     *
     * @param phoneNum 香港手机号码
     */
    public static boolean isHKPhoneLegal(String phoneNum) throws PatternSyntaxException {
        // ^ 匹配输入字符串的开始位置
        // \d 匹配一个数字，其中 \ 要转义，所以是 \\d
        // $ 匹配输入字符串的结尾位置
        String regExp = "^(4|5|6|7|8|9)\\d{7}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }

    /**
     * 澳门正确的手机号的规则为：
     * 由8位数字组成
     * 以6开头
     * 第二位则是：2, 3, 5, 6, 8, 9
     *
     * @param phoneNum 澳门手机号码
     */
    public static boolean isMOPhoneLegal(String phoneNum) throws PatternSyntaxException {
        // ^ 匹配输入字符串的开始位置
        // \d 匹配一个数字，其中 \ 要转义，所以是 \\d
        // $ 匹配输入字符串的结尾位置
        String regExp = "^(6)[235689]\\d{6}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(phoneNum);
        return m.matches();
    }

}
