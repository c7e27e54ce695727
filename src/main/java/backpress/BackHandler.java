package backpress;

/**
 * A fragment that handles the back key itself.
 */
public interface BackHandler {
    /** True when the back key was handled. */
    boolean onBackPressed();
}
