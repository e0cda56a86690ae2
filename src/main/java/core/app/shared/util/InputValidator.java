package core.app.shared.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class InputValidator {
    /**
     * First two digits of a resident ID: the province-level region.
     */
    private static final List<String> REGION_CODES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82", "91");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * Only Chinese characters, letters and digits (the length is checked by the caller).
     */
    public static boolean isValidName(String name) {
        return name != null && name.matches("[\\u4e00-\\u9fa5a-zA-Z0-9]+");
    }

    /**
     * Checks a resident ID number (15 or 18 characters): digits, region, birth date and, for 18,
     * the ISO 7064 MOD 11-2 check character. Returns "" when valid, else the reason.
     */
    public static String validateIdCard(String idCard) {
        if (idCard == null || (idCard.length() != 15 && idCard.length() != 18)) {
            return "身份证号码长度应该为15位或18位。";
        }
        String body = idCard.length() == 18 ? idCard.substring(0, 17) : idCard.substring(0, 6) + "19" + idCard.substring(6);
        if (!body.matches("\\d+") || (idCard.length() == 15 && !idCard.matches("\\d+"))) {
            return "身份证15位号码都应为数字；18位号码除最后一位外，都应为数字。";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date birthday = format.parse(body.substring(6, 14));
            if (birthday.before(format.parse("19000101")) || birthday.after(new Date())) {
                return "身份证生日不在有效范围。";
            }
        } catch (ParseException e) {
            return "身份证生日无效。";
        }
        if (!REGION_CODES.contains(body.substring(0, 2))) {
            return "身份证地区编码错误。";
        }
        if (idCard.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (body.charAt(i) - '0') * WEIGHTS[i];
            }
            if (Character.toUpperCase(idCard.charAt(17)) != CHECK_CODES.charAt(sum % 11)) {
                return "身份证无效，不是合法的身份证号码。";
            }
        }
        return "";
    }
}
