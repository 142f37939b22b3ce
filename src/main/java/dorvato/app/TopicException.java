/*
 * Checked exception that carries only a message string.
 */
package dorvato.app;

public class TopicException extends Exception {
    private static final long serialVersionUID = 7510575980358509605L;

    public TopicException(String msg) {
        super(msg);
    }
}
