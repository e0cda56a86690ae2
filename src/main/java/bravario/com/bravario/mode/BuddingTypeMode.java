package bravario.com.bravario.mode;

/**
 * 是否是新人专区
 */

public class BuddingTypeMode {
    public String code;
    /**
     * Kept as a String, unlike the int code in CanExamMode, so compare it as text.
     */
    public boolean data;//true 新人专区  false 保护专区
}
