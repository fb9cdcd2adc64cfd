package unnamed;

/**
 * Runs once the in-app review request has ended, whatever its outcome.
 */
public interface ReviewFlowCallback {
    void onComplete();
}
