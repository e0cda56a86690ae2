/*
 * Process-wide singleton tracking the one SwipeLayout that is open, so opening a row closes
 * another. Rows register through open, unregister through close, and ask isOtherOpen on each touch
 * down.
 */
package bravario.com.bravario.utils.swipe;

/**
 * 记住当前打开的SwipeLayout，同一时间只打开一个
 */
public class SwipeLayoutManager {
    private static final SwipeLayoutManager instance = new SwipeLayoutManager();
    private SwipeLayout openLayout;

    private SwipeLayoutManager() {
    }

    public static SwipeLayoutManager getInstance() {
        return instance;
    }

    /** 打开layout，并关闭之前打开的那个 */
    void setOpenLayout(SwipeLayout layout) {
        if (openLayout != null && openLayout != layout) {
            // close calls clear on the old row, which nulls openLayout just before the next line
            // stores the new one.
            openLayout.close();
        }
        openLayout = layout;
    }

    /** 其他条目正打开着 */
    boolean isOtherOpen(SwipeLayout layout) {
        return openLayout != null && openLayout != layout;
    }

    void clear(SwipeLayout layout) {
        if (openLayout == layout) {
            openLayout = null;
        }
    }

    /** 立即关闭打开的条目（不做动画） */
    public void closeInstantly() {
        if (openLayout != null) {
            // Jumps straight to 0 without going through close, so no animation runs.
            openLayout.scrollTo(0, 0);
            openLayout = null;
        }
    }
}
