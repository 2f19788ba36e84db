package tw.com.galberia.publib;

/**
 * An expected failure (empty input, cancelled work, no advertising id...): callers log it without
 * reporting it, handleException(e, !(e instanceof SuperBearException)).
 */
public class SuperBearException extends Exception {
    /**
     * Carries a message only. There is no constructor taking a cause.
     */
    public SuperBearException(String message) {
        super(message);
    }
}
