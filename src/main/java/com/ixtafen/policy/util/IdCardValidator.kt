/*
 * Checks 18-character identity numbers and reads the birth date and sex from them.
 * isValidIdCardFully checks only the pattern, and isBirthDateValid and hasValidChecksum are
 * separate checks the caller combines. getBirthdayMillis and isFemale depend on the pattern check
 * alone, and isMinor takes the millis that getBirthdayMillis returns.
 */
package com.ixtafen.policy.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object IdCardValidator {
    fun getBirthdayMillis(idCardNo: String): Long? {
        if (!isValidIdCardFully(idCardNo)) return null
        // Indexes 6 to 13 hold yyyyMMdd; non-lenient parsing makes an impossible date throw, and
        // the method then returns null.
        val birthday = idCardNo.substring(6, 14)
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        sdf.isLenient = false
        return try {
            sdf.parse(birthday)?.time
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Adds 18 years to the birth instant in the default time zone; the holder is still a minor
     * while that anniversary lies after the current time.
     */
    fun isMinor(millis: Long): Boolean {
        val birthday = Calendar.getInstance().apply { time = Date(millis) }
        birthday.add(Calendar.YEAR, 18)
        return birthday.time.after(Date())
    }


    /**
     * 用正则校验18位身份证号码的格式。
     * 校验项包括：
     * <ol>
     * <li>长度为18位，首位不为0。</li>
     * <li>第七至十四位出生年月日在 1900~2039 年、01~12 月、01~31 日的形式范围内。</li>
     * <li>第十八位为数字或 X/x。</li>
     * </ol>
     *
     * @param idCardNo 待验证的身份证号码。
     * @return 如果格式符合，返回 true；否则返回 false。
     */
    fun isValidIdCardFully(idCardNo: String): Boolean {
        // The day group accepts 01–09, 11–19 and 21–29 through [0-2][1-9], plus 10, 20, 30 and 31,
        // so day 31 passes for every month.
        val basicRegex = Regex("^[1-9]\\d{5}(19\\d{2}|20[0-3]\\d)((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$")
        return basicRegex.matches(idCardNo)
    }

    /**
     * 检查日期部分是否是一个真实存在的日期，并且不是未来的日期。
     */
    fun isBirthDateValid(idCardNo: String): Boolean {
        val birthDateStr = idCardNo.substring(6, 14)
        // This formatter is lenient by default, so only the round-trip comparison below rejects
        // rolled-over dates.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        return try {
            val birthDate = sdf.parse(birthDateStr)
            if (birthDate == null) {
                false
            } else {
                // 条件1：日期不能是未来时间
                val now = Date()
                if (birthDate.after(now)) {
                    return false
                }
                // 条件2：解析后,再格式化回来，如果和原字符串一致，说明日期有效 (如 20230229 会被修正为 20230301，从而校验失败)
                val formattedDateStr = sdf.format(birthDate)
                return formattedDateStr == birthDateStr
            }
        } catch (e: ParseException) {
            return false
        }
    }

    /**
     * 校验码计算与校验
     */
    fun hasValidChecksum(idCardNo: String): Boolean {
        // The weighted sum of the first 17 digits, taken modulo 11, picks the expected check
        // value: a sum of 189 gives 189 % 11 = 2, validationCodes[2] = 10, so the last character
        // must be X or x.
        val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
        // 余数对应的校验值，10 表示 X
        val validationCodes = intArrayOf(1, 0, 10, 9, 8, 7, 6, 5, 4, 3, 2)

        var sum = 0
        for (i in 0 until 17) {
            try {
                sum += idCardNo[i].toString().toInt() * weights[i]
            } catch (e: NumberFormatException) {
                return false
            }
        }

        val calculatedChecksum = validationCodes[sum % 11]
        val checkChar = idCardNo[17]
        return if (checkChar == 'x' || checkChar == 'X') {
            calculatedChecksum == 10
        } else {
            try {
                checkChar.toString().toInt() == calculatedChecksum
            } catch (e: NumberFormatException) {
                false
            }
        }
    }

    // --- 其他可选的工具方法 ---

    /**
     * 从身份证号码中判断性别。
     * @return Boolean? - 如果是女性，返回 true；如果是男性，返回 false；如果身份证无效，返回 null。
     */
    fun isFemale(idCardNo: String): Boolean? {
        if (!isValidIdCardFully(idCardNo)) {
            return null
        }
        // Index 16 decides sex; it is a digit because the pattern check has passed.
        val genderCode = Character.getNumericValue(idCardNo[16])
        return genderCode % 2 == 0 // 偶数为女，奇数为男
    }
}
