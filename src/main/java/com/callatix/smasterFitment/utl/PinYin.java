/*
 * Converts text through HanziToPinyin: each PINYIN token adds its target spelling and every other
 * token adds its source text. The joined string then keeps its first character as is and
 * lowercases the rest.
 */
package com.callatix.smasterFitment.utl;

import java.util.ArrayList;

/**
 * 汉字转化拼音
 */

public class PinYin {


    /**
     * 汉字转化成拼音(首字母大写）
     */

    public static String getPinYin(String src) {
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(src);
        StringBuilder pinyinName = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin.Token token : tokens) {
                if (HanziToPinyin.Token.PINYIN == token.type) {
                    pinyinName.append(token.target);
                } else {
                    pinyinName.append(token.source);
                }
            }
        }
        String pinYin = pinyinName.toString();
        if (pinYin.isEmpty()) {
            return pinYin;
        }
        // For example, tokens ZHANG and SAN join to ZHANGSAN, which becomes Zhangsan.
        pinYin = pinyinName.substring(0, 1) + pinYin.substring(1).toLowerCase();
        return pinYin;
    }

}
