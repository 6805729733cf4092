/*
 * Unchecked exception type for reconciliation errors, offering the four standard RuntimeException
 * constructors.
 */
package mirevel.chk;

public class TdChkException extends RuntimeException {

    private static final long serialVersionUID = 8361969385115094851L;

    public TdChkException() {
        super();
    }

    public TdChkException(String message, Throwable cause) {
        super(message, cause);
    }

    public TdChkException(String message) {
        super(message);
    }

    public TdChkException(Throwable cause) {
        super(cause);
    }
    
    
}
