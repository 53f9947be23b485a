/*
 * Turns a string into per-character tokens, mapping Chinese characters to pinyin through pinyin4j.
 * One shared instance holds one output format: upper case, no tone marks, and v for ü. get applies
 * that format to each char in turn.
 */
package com.callatix.smasterFitment.utl;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 汉字转拼音，交给 pinyin4j 去做
 */
public class HanziToPinyin {

    /**
     * Created eagerly when the class loads; the format is set in the constructor and never changed
     * afterward.
     */
    private static HanziToPinyin instance = new HanziToPinyin();

    private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private HanziToPinyin() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin getInstance() {
        return instance;
    }

    /**
     * 每个字符一个 token：汉字为 PINYIN (大写拼音在 target)，其它字符为 UNKNOWN (原字符在 source)
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        // Works on UTF-16 chars, so a character outside the BMP splits into two surrogates, and
        // each becomes its own UNKNOWN token.
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String source = String.valueOf(c);
            String[] pinyins = null;
            try {
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // A format exception leaves pinyins null, so the character falls through to
                // UNKNOWN.
                e.printStackTrace();
            }
            // pinyin4j gives no reading for non-Chinese characters. For example, "A中" yields
            // UNKNOWN "A"/"A", then PINYIN "中"/"ZHONG".
            if (pinyins != null && pinyins.length > 0) {
                // 多音字取第一个读音
                tokens.add(new Token(Token.PINYIN, source, pinyins[0]));
            } else {
                tokens.add(new Token(Token.UNKNOWN, source, source));
            }
        }
        return tokens;
    }

    public static class Token {
        /**
         * Values stored in type; get produces only these two.
         */
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }
}
