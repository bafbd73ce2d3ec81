/*
 * Holds language codes as public string constants, one per supported language plus an
 * automatic-detection value, so callers can pass them as plain strings wherever a source or target
 * language is expected.
 */
package com.cyleto.smarttranslate.util;

//语种
public class Language {
    //语种
    public static final String AUTO  = "auto";          //自动检测
    /**
     * Codes are two or three letters long, so callers cannot assume a fixed width when parsing or
     * comparing them.
     */
    public static final String CHINESE  = "zh";         //中文
    public static final String TRADITIONAL  = "cht";    //繁体
    public static final String CLASSICAL_CHINESE  = "wyw";    //文言文
    public static final String CONTONESE  = "yue";     //粤语
    public static final String ENGLISH  = "en";        //英语
    public static final String JAPANESE = "jp";       //日语
    public static final String KOREAN  = "kor";         //韩语
    public static final String FRENCH = "fra";         //法语
    public static final String SPANISH = "spa";        //西班牙语
    public static final String THAI = "th";            //泰语
    public static final String ARABIC = "ara";         //阿拉伯语
    public static final String RUSSIAN = "ru";         //俄语
    public static final String PORTUGUESE = "pt";      //葡萄牙语
    public static final String GERMAN = "de";          //德语
    public static final String ILALIAN = "it";          //意大利语
    public static final String GREEK = "el";            //希腊语
    public static final String DUTCH = "nl";            //荷兰语
    public static final String POLISH = "pl";           //波兰语;
    public static final String BULGARIAN = "bul";       //保加利亚语;
    public static final String ESTONIA = "est";         //爱沙尼亚语;
    public static final String DANISH = "dan";          //丹麦语;
    public static final String FINLAND = "fin";        //芬兰语;
    public static final String CZECH = "cs";           //捷克语
    public static final String ROMANIAN = "rom";        //罗马尼亚
    public static final String SLOVENIA = "slo";        //斯洛文尼亚语
    public static final String SWEDISH = "swe";         //瑞典语;
    /**
     * Each value is a compile-time constant, so classes compiled against it copy the literal in;
     * changing a value needs those classes recompiled too.
     */
    public static final String HUNGARY = "hu";         //匈牙利语;
    public static final String VIETNAMESE = "vie";     //越南语;
}
