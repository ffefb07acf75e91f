/*
 * Gives the first pinyin letter of a string's first character, for example for alphabetic
 * indexing.
 */
package com.evlanix.shaiwei.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinUtil {
    /**
     * Returns the uppercase, toneless first pinyin letter of the first character. A character
     * whose code is 128 or below is returned as is; null or empty input gives defaultChar.
     */
    public static char getFirstChar(String chines,char defaultChar){
        char pinyinChar;
        if (chines!=null && chines.length() > 0){
            HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
            defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

            char first=chines.charAt(0);
            // Exactly 128 still counts as a plain character, and lowercase ASCII such as 'a' is
            // returned as is, not uppercased.
            if (first>128){
                try{
                    // A polyphonic character has several readings; only the first reading's first
                    // letter is used.
                    String s[] =  PinyinHelper.toHanyuPinyinStringArray(first, defaultFormat);
                    if(s!=null && s.length > 0){
                        pinyinChar = s[0].charAt(0);
                    }else{
                        // Characters that have no pinyin reading, such as symbols above 128, get
                        // defaultChar.
                        pinyinChar = defaultChar;
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    // On a conversion error the raw character is returned, not defaultChar.
                    pinyinChar = first;
                }
            }else{
                pinyinChar = first;
            }
        }else{
            pinyinChar = defaultChar;
        }
        return pinyinChar;
    }
}
