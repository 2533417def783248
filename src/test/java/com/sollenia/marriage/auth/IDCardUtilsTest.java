/*
 * Tests IDCardUtils.checkIdCard, which returns an empty string for a valid number and a message
 * otherwise. It accepts 18 characters with a check character in either case, and 15 digits. A
 * birth date that cannot be parsed throws instead of returning a message.
 */
package com.sollenia.marriage.auth;

import com.sollenia.marriage.utils.IDCardUtils;

import org.junit.Test;

import java.text.ParseException;

import static org.junit.Assert.assertEquals;

/** IDCardUtils' rules for the number the real-name check starts with. */
public class IDCardUtilsTest {

    @Test
    public void eighteenCharactersWithTheirCheckCharacterAndFifteenDigitsPass() throws Exception {
        assertEquals("", IDCardUtils.checkIdCard("11010519491231002X"));
        assertEquals("", IDCardUtils.checkIdCard("11010519491231002x"));
        assertEquals("", IDCardUtils.checkIdCard("110105491231002"));
    }

    @Test
    public void refusedNumbersSayWhatIsWrong() throws Exception {
        // Sixteen characters fail on length before any other check.
        assertEquals("身份证号码长度应该为15位或18位", IDCardUtils.checkIdCard("1101051949123100"));
        assertEquals("身份证号码只能是数字，18位号码的最后一位可以是X", IDCardUtils.checkIdCard("11010519491231A02X"));
        // Only an 18-character number may end in X, so a 15-character one is refused as
        // non-numeric.
        assertEquals("身份证号码只能是数字，18位号码的最后一位可以是X", IDCardUtils.checkIdCard("11010549123100X"));
        assertEquals("身份证地区编码错误", IDCardUtils.checkIdCard("990105194912310021"));
        // Birth years 1899 and 2999 both fall outside the accepted range.
        assertEquals("身份证生日无效", IDCardUtils.checkIdCard("110105189912310021"));
        assertEquals("身份证生日无效", IDCardUtils.checkIdCard("110105299912310021"));
        // Area and date are valid but the check character is wrong.
        assertEquals("身份证无效，不是合法的身份证号码", IDCardUtils.checkIdCard("110105194912310021"));
    }

    /**
     * Month 13 throws a checked ParseException, so callers of checkIdCard must handle it rather
     * than rely on a returned message.
     */
    @Test(expected = ParseException.class)
    public void aBirthDateThatIsNoDateCannotBeRead() throws Exception {
        IDCardUtils.checkIdCard("110105194913310021");
    }
}
